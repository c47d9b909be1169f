<%@ taglib prefix="props" tagdir="/WEB-INF/tags/props" %>
<tr><th>Tests source:</th>
<td><props:radioButtonProperty name="test.galmeVex.sourceRadio" value="test.galmeVex.sourceSqlProj" id="test.galmeVex.sourceSqlProj"/><label for="test.galmeVex.sourceSqlProj">SQL Change Automation project:</label>
<props:textProperty name="test.galmeVex.sourceSqlProjPath"/><span class="error" id="error_test.galmeVex.sourceSqlProjPath"></span><br/>
<props:radioButtonProperty name="test.galmeVex.sourceRadio" value="test.galmeVex.sourceBuildArtifact" id="test.galmeVex.sourceBuildArtifact"/><label for="test.galmeVex.sourceBuildArtifact">Package built by a Build step (the package id below)</label></td></tr>
<tr><th>Tests to run:</th>
<td><props:radioButtonProperty name="test.galmeVex.runRadio" value="test.galmeVex.runAll" id="test.galmeVex.runAll"/><label for="test.galmeVex.runAll">All tests</label>
<props:radioButtonProperty name="test.galmeVex.runRadio" value="test.galmeVex.runOnly" id="test.galmeVex.runOnly"/><label for="test.galmeVex.runOnly">Only this test or test class:</label>
<props:textProperty name="test.galmeVex.testName"/><span class="error" id="error_test.galmeVex.testName"></span></td></tr>
<tr><th><label for="common.galmeVex.temporaryDatabaseName">Temporary database name:</label></th>
<td><props:textProperty name="common.galmeVex.temporaryDatabaseName"/></td></tr>
<%@ include file="common.jspf" %>
<tr><th><label for="test.galmeVex.data.generation">Generate test data:</label></th>
<td><props:checkboxProperty name="test.galmeVex.data.generation"/></td></tr>
<tr><th><label for="test.galmeVex.data.generation.project">SQL Data Generator project:</label></th>
<td><props:textProperty name="test.galmeVex.data.generation.project"/></td></tr>
