/*
 * Checks, through the agent bean file, that each step's command-line service builds the expected
 * PowerShell call to the runner script. loadBeanFile puts a plug-in descriptor rooted at the
 * plugin directory into a parent context, loads the bean file as its child, and indexes each
 * CommandLineBuildServiceFactory by runner type in the static factories map. Each test hands
 * settings to run, which creates a service, initializes it for build number 42 with PATH set and
 * work as its directory, and returns its ProgramCommandLine. stepArguments checks the fixed
 * five-argument prefix and returns what follows it. The map is filled once before any test and
 * only read afterwards.
 */
package com.galmevex.sql.sqlci.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jetbrains.buildServer.agent.AgentRunningBuild;
import jetbrains.buildServer.agent.BuildParametersMap;
import jetbrains.buildServer.agent.BuildRunnerContext;
import jetbrains.buildServer.agent.plugins.beans.PluginDescriptor;
import jetbrains.buildServer.agent.runner.CommandLineBuildService;
import jetbrains.buildServer.agent.runner.CommandLineBuildServiceFactory;
import jetbrains.buildServer.agent.runner.ProgramCommandLine;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/** Runs the steps as the agent does: the bean file creates the factories, which create the services. */
public class AgentPluginTest {

    /**
     * Resolved against the working directory when the class loads, so the tests must run from the
     * directory that holds plugin. Both the descriptor and the expected script path come from this
     * one absolute file.
     */
    private static final File PLUGIN_ROOT = new File("plugin").getAbsoluteFile();
    /**
     * If two factories reported the same runner type, the one met later in getBeansOfType order
     * would replace the earlier one.
     */
    private static final Map<String, CommandLineBuildServiceFactory> factories = new HashMap<>();

    @BeforeClass
    public static void loadBeanFile() {
        GenericApplicationContext host = new GenericApplicationContext();
        host.getBeanFactory().registerSingleton("pluginDescriptor", new PluginDescriptor(PLUGIN_ROOT));
        // The parent has to be refreshed before the child context can read beans from it.
        host.refresh();
        // This constructor refreshes at once, so the bean file's beans can be given
        // pluginDescriptor from the parent as they are created.
        ClassPathXmlApplicationContext plugin = new ClassPathXmlApplicationContext(
                new String[]{"META-INF/build-agent-plugin-galmevex-sql-change-automation.xml"}, host);
        for (CommandLineBuildServiceFactory factory : plugin.getBeansOfType(CommandLineBuildServiceFactory.class).values()) {
            factories.put(factory.getBuildRunnerInfo().getType(), factory);
        }
    }

    /**
     * A runner type with no factory makes factories.get return null, and the test fails with a
     * NullPointerException. Build number 42 is the value the tests later expect as -packageVersion
     * and inside Db.42.nupkg.
     */
    private static ProgramCommandLine run(String runnerType, Map<String, String> settings) throws Exception {
        CommandLineBuildService service = factories.get(runnerType).createService();
        service.initialize(new AgentRunningBuild("42"),
                new BuildRunnerContext(settings, new BuildParametersMap(Map.of("PATH", "/bin")), new File("work")));
        return service.makeProgramCommandLine();
    }

    /**
     * Returns a subList view of the command line's argument list, without the PowerShell switches
     * and script path that every step shares.
     */
    private static List<String> stepArguments(ProgramCommandLine commandLine) {
        List<String> arguments = commandLine.getArguments();
        String script = new File(PLUGIN_ROOT, "SqlChangeAutomationRunner.ps1").getPath();
        // The script path is expected wrapped in double quotes: for a root of /x/plugin, the fifth
        // argument is "/x/plugin/SqlChangeAutomationRunner.ps1" with the quotes included.
        assertEquals(Arrays.asList("-NonInteractive", "-ExecutionPolicy", "Bypass", "-File", "\"" + script + "\""), arguments.subList(0, 5));
        assertTrue("the runner script ships at the plug-in root", new File(script).isFile());
        return arguments.subList(5, arguments.size());
    }

    @Test
    public void buildStepRunsTheScriptWithThePasswordInTheEnvironment() throws Exception {
        // SQL Server rather than LocalDB, SQL authentication, and a database project as the
        // source.
        ProgramCommandLine commandLine = run("{47497b2b-4c0f-4117-8da7-f745d6cf2f12}", Map.of(
                "common.use.local.db", "common.local.sql.server",
                "common.galmeVex.targetServer", "sql01",
                "common.galmeVex.auth.type", "common.galmeVex.use.sql.server.auth",
                "common.galmeVex.targetCredentialsSqlUsername", "sa",
                "common.galmeVex.targetCredentialsSqlPassword", "secret",
                "build.galmeVex.sourceScriptsFolderRadio", "build.galmeVex.sourceSqlProj",
                "build.galmeVex.sourceSqlProjPath", "Db/Db.sqlproj",
                "common.galmeVex.package.id", "Db"));

        // The scripts folder argument carries the sqlproj path. -packageVersion falls back to the
        // build number 42, and with no product-version setting the required version is Latest.
        assertEquals(Arrays.asList("build", "-temporaryDatabaseUserName", "sa", "-temporaryDatabaseServer", "sql01",
                "-scriptsFolder", "Db/Db.sqlproj", "-packageId", "Db", "-packageVersion", "42",
                "-RequiredProductVersion", "Latest"), stepArguments(commandLine));
        // The password travels in the environment under its own name, not as an argument.
        assertEquals("secret", commandLine.getEnvironment().get("temporaryDatabasePassword"));
        // Variables from the build parameters map pass through to the process environment
        // unchanged.
        assertEquals("/bin", commandLine.getEnvironment().get("PATH"));
        assertEquals(new File("work").getPath(), commandLine.getWorkingDirectory());
    }

    @Test
    public void syncStepRunsTheScript() throws Exception {
        ProgramCommandLine commandLine = run("{47497b2b-4c0f-4117-8da7-f745d6cf2f14}", Map.of(
                "common.use.local.db", "common.local.sql.server",
                "common.galmeVex.targetServer", "sql01",
                "common.galmeVex.auth.type", "common.galmeVex.use.sql.server.auth",
                "common.galmeVex.targetCredentialsSqlUsername", "sa",
                "common.galmeVex.targetCredentialsSqlPassword", "secret",
                "galmeVex.targetDatabase", "Orders",
                "common.galmeVex.package.id", "Db",
                "sync.galmeVex.abortOnWarnings", "High"));

        // The package name is packageId, a dot, the build number, then .nupkg: Db + . + 42 +
        // .nupkg gives Db.42.nupkg.
        assertEquals(Arrays.asList("sync", "-databaseUserName", "sa", "-databaseServer", "sql01",
                "-abortOnWarnings", "High", "-package", "Db.42.nupkg", "-databaseName", "Orders",
                "-RequiredProductVersion", "Latest"), stepArguments(commandLine));
        assertEquals("secret", commandLine.getEnvironment().get("databasePassword"));
        // Checked against the full argument list, prefix included.
        assertFalse(commandLine.getArguments().contains("secret"));
    }

    @Test
    public void testStepRunsTheScript() throws Exception {
        // A LocalDB test step run from a build artifact, running one test class and requiring a
        // specific product version.
        ProgramCommandLine commandLine = run("{47497b2b-4c0f-4117-8da7-f745d6cf2f13}", Map.of(
                "common.use.local.db", "common.local.db",
                "test.galmeVex.sourceRadio", "test.galmeVex.sourceBuildArtifact",
                "common.galmeVex.package.id", "Db",
                "test.galmeVex.runRadio", "test.galmeVex.runOnly",
                "test.galmeVex.testName", "[OrderTests]",
                "productVersion.galmeVex.requiredVersion", "productVersion.galmeVex.useSpecific",
                "productVersion.galmeVex.specificVersion", "4.2"));

        // LocalDB adds no server or user arguments. -runOnly comes before -package, and
        // RequiredProductVersion takes specificVersion, here 4.2.
        assertEquals(Arrays.asList("test", "-runOnly", "[OrderTests]", "-package", "Db.42.nupkg",
                "-RequiredProductVersion", "4.2"), stepArguments(commandLine));
    }
}
