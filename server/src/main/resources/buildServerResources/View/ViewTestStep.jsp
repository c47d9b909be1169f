<div>Tests source: <strong>${propertiesBean.properties['test.galmeVex.sourceRadio']}</strong></div>
<div>SQL Change Automation project: <strong>${propertiesBean.properties['test.galmeVex.sourceSqlProjPath']}</strong></div>
<div>Tests to run: <strong>${propertiesBean.properties['test.galmeVex.runRadio']}</strong></div>
<div>Test or test class: <strong>${propertiesBean.properties['test.galmeVex.testName']}</strong></div>
<div>Temporary database name: <strong>${propertiesBean.properties['common.galmeVex.temporaryDatabaseName']}</strong></div>
<%@ include file="common.jspf" %>
<div>Generate test data: <strong>${propertiesBean.properties['test.galmeVex.data.generation']}</strong></div>
<div>SQL Data Generator project: <strong>${propertiesBean.properties['test.galmeVex.data.generation.project']}</strong></div>
