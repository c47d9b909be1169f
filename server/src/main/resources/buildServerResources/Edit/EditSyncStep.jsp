<%@ taglib prefix="props" tagdir="/WEB-INF/tags/props" %>
<tr><th><label for="galmeVex.targetDatabase">Database to update:</label></th>
<td><props:textProperty name="galmeVex.targetDatabase"/><span class="error" id="error_galmeVex.targetDatabase"></span></td></tr>
<tr><th><label for="common.galmeVex.isolationLevel">Transaction isolation level:</label></th>
<td><props:textProperty name="common.galmeVex.isolationLevel"/></td></tr>
<%@ include file="common.jspf" %>
<tr><th><label for="sync.galmeVex.scriptFile">Update script file:</label></th>
<td><props:textProperty name="sync.galmeVex.scriptFile"/></td></tr>
<tr><th><label for="sync.galmeVex.abortOnWarnings">Abort on warnings:</label></th>
<td><props:textProperty name="sync.galmeVex.abortOnWarnings"/></td></tr>
