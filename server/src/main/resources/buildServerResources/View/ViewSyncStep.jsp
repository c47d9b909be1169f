<div>Database to update: <strong>${propertiesBean.properties['galmeVex.targetDatabase']}</strong></div>
<div>Transaction isolation level: <strong>${propertiesBean.properties['common.galmeVex.isolationLevel']}</strong></div>
<%@ include file="common.jspf" %>
<div>Update script file: <strong>${propertiesBean.properties['sync.galmeVex.scriptFile']}</strong></div>
<div>Abort on warnings: <strong>${propertiesBean.properties['sync.galmeVex.abortOnWarnings']}</strong></div>
