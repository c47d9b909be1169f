<%@ taglib prefix="props" tagdir="/WEB-INF/tags/props" %>
<tr><th>Database source:</th>
<td><props:radioButtonProperty name="build.galmeVex.sourceScriptsFolderRadio" value="build.galmeVex.sourceSqlProj" id="build.galmeVex.sourceSqlProj"/><label for="build.galmeVex.sourceSqlProj">SQL Change Automation project:</label>
<props:textProperty name="build.galmeVex.sourceSqlProjPath"/><br/>
<props:radioButtonProperty name="build.galmeVex.sourceScriptsFolderRadio" value="build.galmeVex.sourceScriptsFolderVcsRoot" id="build.galmeVex.sourceScriptsFolderVcsRoot"/><label for="build.galmeVex.sourceScriptsFolderVcsRoot">Scripts folder at the VCS root</label><br/>
<props:radioButtonProperty name="build.galmeVex.sourceScriptsFolderRadio" value="build.galmeVex.sourceScriptsFolderVcsSubfolder" id="build.galmeVex.sourceScriptsFolderVcsSubfolder"/><label for="build.galmeVex.sourceScriptsFolderVcsSubfolder">Scripts folder in a subfolder:</label>
<props:textProperty name="build.galmeVex.sourceScriptsFolder"/></td></tr>
<tr><th><label for="common.galmeVex.temporaryDatabaseName">Temporary database name:</label></th>
<td><props:textProperty name="common.galmeVex.temporaryDatabaseName"/></td></tr>
<tr><th><label for="common.galmeVex.isolationLevel">Transaction isolation level:</label></th>
<td><props:textProperty name="common.galmeVex.isolationLevel"/></td></tr>
<%@ include file="common.jspf" %>
<tr><th><label for="build.galmeVex.dlmDashboardEnabled">Publish to DLM Dashboard:</label></th>
<td><props:checkboxProperty name="build.galmeVex.dlmDashboardEnabled"/></td></tr>
<tr><th><label for="build.galmeVex.dlmDashboardHost">DLM Dashboard host:</label></th>
<td><props:textProperty name="build.galmeVex.dlmDashboardHost"/><span class="error" id="error_build.galmeVex.dlmDashboardHost"></span></td></tr>
<tr><th><label for="build.galmeVex.dlmDashboardPort">DLM Dashboard port:</label></th>
<td><props:textProperty name="build.galmeVex.dlmDashboardPort"/><span class="error" id="error_build.galmeVex.dlmDashboardPort"></span></td></tr>
<tr><th><label for="build.galmeVex.sqlDocEnabled">Include documentation:</label></th>
<td><props:checkboxProperty name="build.galmeVex.sqlDocEnabled"/></td></tr>
