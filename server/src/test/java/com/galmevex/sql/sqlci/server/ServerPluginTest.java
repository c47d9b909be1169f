/*
 * Drives the server side of the plug-in through the beans its bean file creates on top of a host
 * context holding a plug-in descriptor, a run type registry and an event dispatcher. The run-type
 * tests check, for each step type, its display name, page paths, default settings, validation and
 * summary. The queue tests check that a listener rewrites a queued configuration's parameters into
 * one Requires Exclusive Use Of entry per distinct synced server and database, and that the start
 * precondition holds back a build sharing such a value. The last test checks when the status
 * builder rewrites a failed build's text. All tests share the static registry, dispatcher and
 * context filled once in loadBeanFile.
 */
package com.galmevex.sql.sqlci.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jetbrains.buildServer.BuildAgent;
import jetbrains.buildServer.messages.Status;
import jetbrains.buildServer.serverSide.BuildServerListener;
import jetbrains.buildServer.serverSide.InvalidProperty;
import jetbrains.buildServer.serverSide.RunType;
import jetbrains.buildServer.serverSide.RunTypeRegistry;
import jetbrains.buildServer.serverSide.SBuild;
import jetbrains.buildServer.serverSide.SBuildRunnerDescriptor;
import jetbrains.buildServer.serverSide.SBuildType;
import jetbrains.buildServer.serverSide.SimpleParameter;
import jetbrains.buildServer.serverSide.TextStatusBuilder;
import jetbrains.buildServer.serverSide.buildDistribution.QueuedBuildInfo;
import jetbrains.buildServer.serverSide.buildDistribution.RunningBuildInfo;
import jetbrains.buildServer.serverSide.buildDistribution.StartBuildPrecondition;
import jetbrains.buildServer.serverSide.buildDistribution.WaitReason;
import jetbrains.buildServer.serverSide.buildLog.BlockLogMessage;
import jetbrains.buildServer.serverSide.buildLog.BuildLog;
import jetbrains.buildServer.serverSide.buildLog.LogMessage;
import jetbrains.buildServer.util.EventDispatcher;
import jetbrains.buildServer.web.openapi.PluginDescriptor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/** Drives the server side as TeamCity does, through the beans that the plug-in's bean file creates. */
public class ServerPluginTest {

    /**
     * Runner type ids for the three steps; runType checks the display name each one maps to.
     */
    private static final String BUILD = "{47497b2b-4c0f-4117-8da7-f745d6cf2f12}";
    private static final String TEST = "{47497b2b-4c0f-4117-8da7-f745d6cf2f13}";
    private static final String SYNC = "{47497b2b-4c0f-4117-8da7-f745d6cf2f14}";

    private static final RunTypeRegistry registry = new RunTypeRegistry();
    private static final EventDispatcher<BuildServerListener> dispatcher = new EventDispatcher<>();
    private static ClassPathXmlApplicationContext plugin;

    @BeforeClass
    public static void loadBeanFile() {
        GenericApplicationContext host = new GenericApplicationContext();
        // The name sca is the one the page paths are expected under, as /plugins/sca/.
        host.getBeanFactory().registerSingleton("pluginDescriptor", new PluginDescriptor("sca"));
        // Registered before refresh so the plug-in's beans can be given them; run types register
        // into registry and listeners join dispatcher.
        host.getBeanFactory().registerSingleton("runTypeRegistry", registry);
        host.getBeanFactory().registerSingleton("eventDispatcher", dispatcher);
        host.refresh();
        plugin = new ClassPathXmlApplicationContext(
                new String[]{"META-INF/build-server-plugin-galmevex-sql-change-automation.xml"}, host);
    }

    /**
     * Checks a registered run type's display name and both page paths, then checks that each page
     * exists on the classpath under /buildServerResources/, using the page as the assertion
     * message.
     */
    private static RunType runType(String type, String name, String editPage, String viewPage) {
        RunType runType = registry.findRunType(type);
        assertEquals("Galmevex SQL Change Automation " + name, runType.getDisplayName());
        assertEquals("/plugins/sca/" + editPage, runType.getEditRunnerParamsJspFilePath());
        assertEquals("/plugins/sca/" + viewPage, runType.getViewRunnerParamsJspFilePath());
        for (String page : new String[]{editPage, viewPage}) {
            assertNotNull(page, ServerPluginTest.class.getResource("/buildServerResources/" + page));
        }
        return runType;
    }

    /**
     * Turns the processor's InvalidProperty list into a map of name to reason; a name reported
     * twice keeps its last reason.
     */
    private static Map<String, String> invalid(RunType runType, Map<String, String> settings) {
        Map<String, String> result = new HashMap<>();
        for (InvalidProperty property : runType.getRunnerPropertiesProcessor().process(settings)) {
            result.put(property.getPropertyName(), property.getInvalidReason());
        }
        return result;
    }

    @Test
    public void buildStepTypeIsRegisteredChecksAndDescribesItsSettings() {
        RunType runType = runType(BUILD, "Build", "Edit/EditBuildStep.jsp", "View/ViewBuildStep.jsp");
        // A mutable copy, so the test can add settings to the defaults.
        Map<String, String> settings = new HashMap<>(runType.getDefaultRunnerProperties());
        // With defaults alone, the package id is the only setting reported missing.
        assertEquals(Set.of("common.galmeVex.package.id"), invalid(runType, settings).keySet());

        settings.put("build.galmeVex.sourceSqlProjPath", "Db/Db.sqlproj");
        settings.put("common.galmeVex.package.id", "Db");
        assertEquals(Map.of(), invalid(runType, settings));
        // Lines appear in a fixed order with no trailing newline; LocalDB and Serializable come
        // from the defaults.
        assertEquals("Database project path: Db/Db.sqlproj\nTemporary database server: SQL LocalDB\n"
                + "Build artifact package Id: Db\nTransaction isolation level: Serializable", runType.describeParameters(settings));
    }

    @Test
    public void syncStepTypeIsRegisteredChecksAndDescribesItsSettings() {
        RunType runType = runType(SYNC, "Sync", "Edit/EditSyncStep.jsp", "View/ViewSyncStep.jsp");
        // Sync defaults leave out the package id, the database and the server.
        assertEquals(Set.of("common.galmeVex.package.id", "galmeVex.targetDatabase", "common.galmeVex.targetServer"),
                invalid(runType, runType.getDefaultRunnerProperties()).keySet());
        assertTrue(runType.describeParameters(Map.of("galmeVex.targetDatabase", "Orders")).startsWith("Database name: Orders"));
    }

    @Test
    public void testStepTypeIsRegisteredChecksAndDescribesItsSettings() {
        RunType runType = runType(TEST, "Test", "Edit/EditTestStep.jsp", "View/ViewTestStep.jsp");
        assertEquals(Set.of("test.galmeVex.sourceSqlProjPath"), invalid(runType, runType.getDefaultRunnerProperties()).keySet());
        // The test step's summary starts with a newline before its first line.
        assertTrue(runType.describeParameters(runType.getDefaultRunnerProperties()).startsWith("\nTest database server: SQL LocalDB"));
    }

    private static SBuildRunnerDescriptor sync(String server, String database) {
        return new SBuildRunnerDescriptor(SYNC, Map.of("common.galmeVex.targetServer", server, "galmeVex.targetDatabase", database));
    }

    @Test
    public void queuedBuildTypeRequiresExclusiveUseOfEachSyncedDatabase() {
        // Four steps: the same sync twice, a build step naming another server, and a second sync.
        // The parameters include a stale numbered entry and an unrelated one.
        SBuildType buildType = new SBuildType();
        buildType.addBuildRunner(sync("sql01", "Orders"));
        buildType.addBuildRunner(new SBuildRunnerDescriptor(BUILD, Map.of("common.galmeVex.targetServer", "sql09")));
        buildType.addBuildRunner(sync("sql01", "Orders"));
        buildType.addBuildRunner(sync("sql02", "Sales"));
        buildType.addConfigParameter(new SimpleParameter("Requires Exclusive Use Of 7", "old Db"));
        buildType.addConfigParameter(new SimpleParameter("env.OTHER", "kept"));

        for (BuildServerListener listener : dispatcher.getListeners()) {
            listener.buildTypeAddedToQueue(buildType);
        }

        Map<String, String> parameters = buildType.getConfigParameters();
        // The stale entry is gone, the repeated sync counts once, the build step's server adds
        // nothing, numbering starts at 1, and the unrelated parameter is kept.
        assertEquals(Set.of("Requires Exclusive Use Of 1", "Requires Exclusive Use Of 2", "env.OTHER"), parameters.keySet());
        // Compared as a set, because which pair gets which number is not fixed.
        assertEquals(Set.of("sql01 Orders", "sql02 Sales"),
                new HashSet<>(List.of(parameters.get("Requires Exclusive Use Of 1"), parameters.get("Requires Exclusive Use Of 2"))));
    }

    @Test
    public void queuedBuildWaitsWhileItsDatabaseIsInUse() {
        StartBuildPrecondition precondition = plugin.getBean(StartBuildPrecondition.class);
        // Nested lambdas: a queued build gives promotion info, which gives its parameter map.
        QueuedBuildInfo queued = () -> () -> Map.of("Requires Exclusive Use Of 1", "sql01 Orders");
        // Same value under a different number, so builds conflict by value, not by key.
        RunningBuildInfo sameDatabase = () -> () -> Map.of("Requires Exclusive Use Of 2", "sql01 Orders");
        RunningBuildInfo otherDatabase = () -> () -> Map.of("Requires Exclusive Use Of 1", "sql01 Sales");
        Map<QueuedBuildInfo, BuildAgent> none = Collections.emptyMap();

        // The conflicting build is second in the running list, so the whole list is checked, and
        // the reason names the shared value.
        WaitReason running = precondition.canStart(queued, none, () -> List.of(otherDatabase, sameDatabase), false);
        assertEquals("Waiting for sql01 Orders", running.getDescription());
        // A build already chosen this round counts like a running one.
        QueuedBuildInfo chosen = sameDatabase::getBuildPromotionInfo;
        WaitReason chosenThisRound = precondition.canStart(queued, Collections.singletonMap(chosen, null), () -> List.of(), false);
        assertEquals("Waiting for sql01 Orders", chosenThisRound.getDescription());
        // A running build on another database does not block, so null means the build may start.
        assertNull(precondition.canStart(queued, none, () -> List.of(otherDatabase), false));
    }

    /**
     * Builds a finished build with one step of the given type and a Build block holding one
     * warning, then returns the text after the status builder has run. The starting text already
     * contains 402, so it is the warning and the status that matter.
     */
    private static String statusAfter(Status status, String warning, String runnerType) {
        SBuildType buildType = new SBuildType();
        buildType.addBuildRunner(new SBuildRunnerDescriptor(runnerType, Map.of()));
        BuildLog log = new BuildLog();
        BlockLogMessage block = new BlockLogMessage("Build", "Build", null, null);
        log.addMessage(block);
        log.addMessage(new LogMessage(warning, Status.WARNING, block));
        StringBuilder statusLine = new StringBuilder("Exit code 402");
        plugin.getBean(TextStatusBuilder.class).updateStatusText(statusLine, new SBuild(buildType, status, log), false);
        return statusLine.toString();
    }

    @Test
    public void buildExitingWith402IsMarkedNotLicensed() {
        // Only an ERROR build with a step of one of the plug-in's types and an exit-402 warning
        // gets the not-licensed text. Changing the code, the status or the runner type each leaves
        // the text as it was.
        assertEquals("Galmevex not licensed", statusAfter(Status.ERROR, "Process exited with code 402", TEST));
        assertEquals("Exit code 402", statusAfter(Status.ERROR, "Process exited with code 1", TEST));
        assertEquals("Exit code 402", statusAfter(Status.NORMAL, "Process exited with code 402", SYNC));
        assertEquals("Exit code 402", statusAfter(Status.ERROR, "Process exited with code 402", "simpleRunner"));
    }
}
