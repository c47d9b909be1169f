/*
 * Drives the plug-in end to end from the console. Both bean files are loaded into child contexts
 * of host contexts that hold the objects the plug-in expects. Each step file is read, checked by
 * its run type and, if valid, turned into a one-step build configuration that the queue listeners
 * may edit. main then repeats rounds: in each round every StartBuildPrecondition judges every
 * queued build, and the builds it lets through run one after another and leave the queue. run
 * starts the agent service's process and, on a nonzero exit, hands a finished build to each
 * TextStatusBuilder. The registry, dispatcher and both contexts are static state that main fills
 * before save and run read it.
 */
package com.galmevex.sql.sqlci.example;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import jetbrains.buildServer.BuildAgent;
import jetbrains.buildServer.agent.AgentRunningBuild;
import jetbrains.buildServer.agent.BuildParametersMap;
import jetbrains.buildServer.agent.BuildRunnerContext;
import jetbrains.buildServer.agent.runner.CommandLineBuildService;
import jetbrains.buildServer.agent.runner.CommandLineBuildServiceFactory;
import jetbrains.buildServer.agent.runner.ProgramCommandLine;
import jetbrains.buildServer.messages.Status;
import jetbrains.buildServer.serverSide.BuildServerListener;
import jetbrains.buildServer.serverSide.InvalidProperty;
import jetbrains.buildServer.serverSide.RunType;
import jetbrains.buildServer.serverSide.RunTypeRegistry;
import jetbrains.buildServer.serverSide.SBuild;
import jetbrains.buildServer.serverSide.SBuildRunnerDescriptor;
import jetbrains.buildServer.serverSide.SBuildType;
import jetbrains.buildServer.serverSide.TextStatusBuilder;
import jetbrains.buildServer.serverSide.buildDistribution.BuildPromotionInfo;
import jetbrains.buildServer.serverSide.buildDistribution.QueuedBuildInfo;
import jetbrains.buildServer.serverSide.buildDistribution.StartBuildPrecondition;
import jetbrains.buildServer.serverSide.buildDistribution.WaitReason;
import jetbrains.buildServer.serverSide.buildLog.BlockLogMessage;
import jetbrains.buildServer.serverSide.buildLog.BuildLog;
import jetbrains.buildServer.serverSide.buildLog.LogMessage;
import jetbrains.buildServer.util.EventDispatcher;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Plays TeamCity's part, and no more: loads the plug-in's server and agent bean files, then saves,
 * queues, starts and runs one build configuration for each step file named on the command line.
 * Run from the project's root, where agent/plugin is the agent plug-in's root.
 */
public class Host {

    private static final String PLUGIN_NAME = "galmevex-sql-change-automation";

    /**
     * Handed to the server bean file as a host object. save looks step types up in it, so the run
     * types must be registered there while the server context loads.
     */
    private static final RunTypeRegistry runTypeRegistry = new RunTypeRegistry();
    /**
     * save notifies each of its listeners when a build configuration is queued.
     */
    private static final EventDispatcher<BuildServerListener> eventDispatcher = new EventDispatcher<>();
    /**
     * Both contexts are set once at the start of main, before any step file is read.
     */
    private static ApplicationContext server;
    private static ApplicationContext agent;

    /** A queued build: its number and its configuration, which has one step. */
    private static class QueuedBuild implements QueuedBuildInfo {
        /**
         * One more than the count of builds already queued, so a rejected file uses no number: if
         * the second file is rejected, the third becomes build 2.
         */
        final int number;
        final SBuildType buildType;

        QueuedBuild(int number, SBuildType buildType) {
            this.number = number;
            this.buildType = buildType;
        }

        /**
         * Hands preconditions a view of the configuration's parameters at the time of the call,
         * including those the queue listeners wrote in save.
         */
        public BuildPromotionInfo getBuildPromotionInfo() {
            return buildType::getConfigParameters;
        }
    }

    public static void main(String[] stepFiles) throws IOException {
        // The server descriptor takes only the plug-in name, while the agent descriptor takes the
        // plug-in's root directory, resolved against the current directory.
        server = load("META-INF/build-server-plugin-" + PLUGIN_NAME + ".xml",
                new jetbrains.buildServer.web.openapi.PluginDescriptor(PLUGIN_NAME), runTypeRegistry, eventDispatcher);
        agent = load("META-INF/build-agent-plugin-" + PLUGIN_NAME + ".xml",
                new jetbrains.buildServer.agent.plugins.beans.PluginDescriptor(new File("agent/plugin").getAbsoluteFile()));

        Collection<StartBuildPrecondition> preconditions = server.getBeansOfType(StartBuildPrecondition.class).values();
        List<QueuedBuild> queue = new ArrayList<>();
        for (String stepFile : stepFiles) {
            QueuedBuild build = save(stepFile, queue.size() + 1);
            if (build != null) {
                queue.add(build);
            }
        }

        while (!queue.isEmpty()) {
            // Insertion order keeps builds running in queue order. Each later canStart call
            // receives this map, so a build is judged against those already chosen in the same
            // round. The values are null because no agent is assigned.
            Map<QueuedBuildInfo, BuildAgent> canBeStarted = new LinkedHashMap<>();
            for (QueuedBuild build : queue) {
                WaitReason waitReason = null;
                // The first precondition to give a reason decides, and the rest are not asked.
                for (StartBuildPrecondition precondition : preconditions) {
                    // No build runs while a round is chosen: the builds of a round finish before it ends.
                    waitReason = precondition.canStart(build, canBeStarted, () -> List.of(), false);
                    if (waitReason != null) {
                        break;
                    }
                }
                if (waitReason != null) {
                    System.out.printf("Build %d stays queued: %s%n", build.number, waitReason.getDescription());
                } else {
                    canBeStarted.put(build, null);
                }
            }
            // Iterates the round's map, not the queue, so removing from the queue here is allowed.
            // Removal finds the same QueuedBuild object.
            for (QueuedBuildInfo build : canBeStarted.keySet()) {
                run((QueuedBuild) build);
                queue.remove(build);
            }
        }
    }

    /**
     * Each host object is registered under its class's full name. The parent is refreshed first,
     * and the XML context is then created and refreshed as its child.
     */
    private static ApplicationContext load(String beanFile, Object... hostObjects) {
        GenericApplicationContext host = new GenericApplicationContext();
        for (Object hostObject : hostObjects) {
            host.getBeanFactory().registerSingleton(hostObject.getClass().getName(), hostObject);
        }
        host.refresh();
        return new ClassPathXmlApplicationContext(new String[]{beanFile}, host);
    }

    /** Saves the step as the server would, and queues it as a build configuration of its own. */
    private static QueuedBuild save(String stepFile, int number) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = new FileReader(stepFile)) {
            properties.load(reader);
        }
        // runnerType picks the run type and is removed, so it is not passed on as a setting; every
        // other property becomes a setting.
        String type = (String) properties.remove("runnerType");
        Map<String, String> settings = new HashMap<>();
        properties.stringPropertyNames().forEach(name -> settings.put(name, properties.getProperty(name)));

        System.out.printf("%n== %s%n", stepFile);
        RunType runType = runTypeRegistry.findRunType(type);
        // An unknown type is reported and the file is skipped.
        if (runType == null) {
            System.out.printf("No run type has the type %s%n", type);
            return null;
        }
        System.out.printf("%s: %s%n%s%n", runType.getDisplayName(), runType.getDescription(), runType.describeParameters(settings));
        // Any invalid property keeps the step from being queued, as a server refuses to save it.
        Collection<InvalidProperty> invalidProperties = runType.getRunnerPropertiesProcessor().process(settings);
        for (InvalidProperty invalidProperty : invalidProperties) {
            System.out.printf("Invalid %s: %s%n", invalidProperty.getPropertyName(), invalidProperty.getInvalidReason());
        }
        if (!invalidProperties.isEmpty()) {
            System.out.println("Not saved, so not run.");
            return null;
        }

        SBuildType buildType = new SBuildType();
        buildType.addBuildRunner(new SBuildRunnerDescriptor(type, settings));
        // Listeners get the new configuration before it is queued, so the parameters printed next
        // may already include theirs.
        for (BuildServerListener listener : eventDispatcher.getListeners()) {
            listener.buildTypeAddedToQueue(buildType);
        }
        System.out.printf("Build %d queued with %s%n", number, buildType.getConfigParameters());
        return new QueuedBuild(number, buildType);
    }

    /** Runs the build's step on the agent, then lets the server set its status. */
    private static void run(QueuedBuild build) {
        System.out.printf("%n== Build %d starts%n", build.number);
        // Each queued configuration holds exactly one runner, added in save.
        SBuildRunnerDescriptor step = build.buildType.getBuildRunners().get(0);
        CommandLineBuildService service = null;
        // If several factories share the step's type, the last one found creates the service.
        for (CommandLineBuildServiceFactory factory : agent.getBeansOfType(CommandLineBuildServiceFactory.class).values()) {
            if (factory.getBuildRunnerInfo().getType().equals(step.getType())) {
                service = factory.createService();
            }
        }
        // The host's own environment stands in for the build parameters, so the command line's
        // environment starts from it.
        Map<String, String> buildEnvironment = System.getenv();
        File workingDirectory = new File(".").getAbsoluteFile();
        service.initialize(new AgentRunningBuild(String.valueOf(build.number)),
                new BuildRunnerContext(step.getParameters(), new BuildParametersMap(buildEnvironment), workingDirectory));
        int exitCode;
        try {
            ProgramCommandLine commandLine = service.makeProgramCommandLine();
            List<String> command = new ArrayList<>(commandLine.getArguments());
            // The executable goes first, as ProcessBuilder expects a command followed by its
            // arguments.
            command.add(0, commandLine.getExecutablePath());
            System.out.printf("Command line: %s%n", String.join(" ", command));
            // Lists names that are new or whose values differ from the host environment, such as a
            // password variable, and prints only the names, never the values.
            List<String> added = new ArrayList<>();
            commandLine.getEnvironment().forEach((name, value) -> {
                if (!Objects.equals(value, buildEnvironment.get(name))) {
                    added.add(name);
                }
            });
            System.out.printf("Environment variables added: %s%n", added);

            ProcessBuilder processBuilder = new ProcessBuilder(command).directory(new File(commandLine.getWorkingDirectory())).inheritIO();
            // Cleared first so the child gets exactly the command line's environment; otherwise
            // ProcessBuilder's copy of the host environment would keep any variable the service
            // left out.
            processBuilder.environment().clear();
            processBuilder.environment().putAll(commandLine.getEnvironment());
            // Blocks until the process ends, so the builds of a round run one at a time. inheritIO
            // sends the script's output to this console.
            exitCode = processBuilder.start().waitFor();
        } catch (Exception e) {
            System.out.printf("Build %d failed: its process could not be started: %s%n", build.number, e.getMessage());
            return;
        }
        System.out.printf("Build %d: process exited with code %d%n", build.number, exitCode);
        // A zero exit code leaves the status text alone, and no status builder is asked.
        if (exitCode == 0) {
            return;
        }

        // A Build block holding a warning of the form Process exited with code N, with the build
        // marked ERROR, is the shape ServerPluginTest shows the status builder acting on.
        BuildLog log = new BuildLog();
        BlockLogMessage buildBlock = new BlockLogMessage("Build", "Build", null, null);
        log.addMessage(buildBlock);
        log.addMessage(new LogMessage("Process exited with code " + exitCode, Status.WARNING, buildBlock));
        SBuild finished = new SBuild(build.buildType, Status.ERROR, log);
        // Each builder edits this text in place, so the before and after lines show what the
        // server beans changed.
        StringBuilder statusLine = new StringBuilder("Process exited with code " + exitCode);
        System.out.printf("Status before: %s%n", statusLine);
        for (TextStatusBuilder textStatusBuilder : server.getBeansOfType(TextStatusBuilder.class).values()) {
            textStatusBuilder.updateStatusText(statusLine, finished, false);
        }
        System.out.printf("Status after: %s%n", statusLine);
    }
}
