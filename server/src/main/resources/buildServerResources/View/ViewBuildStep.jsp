<div>Database source: <strong>${propertiesBean.properties['build.galmeVex.sourceScriptsFolderRadio']}</strong></div>
<div>SQL Change Automation project: <strong>${propertiesBean.properties['build.galmeVex.sourceSqlProjPath']}</strong></div>
<div>Scripts subfolder: <strong>${propertiesBean.properties['build.galmeVex.sourceScriptsFolder']}</strong></div>
<div>Temporary database name: <strong>${propertiesBean.properties['common.galmeVex.temporaryDatabaseName']}</strong></div>
<div>Transaction isolation level: <strong>${propertiesBean.properties['common.galmeVex.isolationLevel']}</strong></div>
<%@ include file="common.jspf" %>
<div>Publish to DLM Dashboard: <strong>${propertiesBean.properties['build.galmeVex.dlmDashboardEnabled']}</strong></div>
<div>DLM Dashboard host: <strong>${propertiesBean.properties['build.galmeVex.dlmDashboardHost']}</strong></div>
<div>DLM Dashboard port: <strong>${propertiesBean.properties['build.galmeVex.dlmDashboardPort']}</strong></div>
<div>Include documentation: <strong>${propertiesBean.properties['build.galmeVex.sqlDocEnabled']}</strong></div>
