/*
 * Rewrites the status text of a failed build when one of its runner steps stopped with the licence
 * exit code. Only builds with ERROR status whose build type has one of three listed runner type
 * ids are checked. The log is then scanned for the matching warning, and the status line is
 * replaced once if that warning sits in a qualifying parent block.
 */
package com.galmevex.sql.sqlci.server;

import jetbrains.buildServer.messages.Status;
import jetbrains.buildServer.serverSide.SBuild;
import jetbrains.buildServer.serverSide.SBuildRunnerDescriptor;
import jetbrains.buildServer.serverSide.SBuildType;
import jetbrains.buildServer.serverSide.TextStatusBuilder;
import jetbrains.buildServer.serverSide.TextStatusBuilderUtil;
import jetbrains.buildServer.serverSide.buildLog.BlockLogMessage;
import jetbrains.buildServer.serverSide.buildLog.LogMessage;
import jetbrains.buildServer.serverSide.buildLog.LogMessageFilter;

public class NotLicensedTextStatusBuilder implements TextStatusBuilder {

    @Override
    public void updateStatusText(StringBuilder statusLine, SBuild build, boolean isRunning) {
        if (build.getBuildStatus() == Status.ERROR && usesOurRunner(build.getBuildType())) {
            // Exit code 402 from one of our steps marks a missing licence
            LogMessageFilter logMessageFilter = new LogMessageFilter() {
                @Override
                public boolean acceptMessage(LogMessage message, boolean lastMessageInParent) {
                    return message.getStatus() == Status.WARNING &&
                            "Process exited with code 402".equals(message.getText());
                }
            };
            for (LogMessage logMessage : build.getBuildLog().getFilteredMessages(logMessageFilter)) {
                if (logMessageFilter.acceptMessage(logMessage, false)) {
                    BlockLogMessage parent = logMessage.getParent();
                    final String parentBlockType = parent.getBlockType();
                    // Because && binds tighter than ||, a message qualifies when its parent block
                    // type is "Build", or when it is a build step block whose rendering hint
                    // equals the given text; any other parent is skipped.
                    if (!("Build".equals(parentBlockType) || "teamcity-build-step-type".equals(parentBlockType) && "{Galmevex SQL Change Automation".equals(parent.getRenderingHint()))) {
                        continue;
                    }
                    TextStatusBuilderUtil.replace(statusLine, "Galmevex not licensed");
                    // Only the first qualifying message matters, so the scan stops once the status
                    // has been replaced.
                    break;
                }
            }
        }
    }

    /**
     * Returns true as soon as any runner of the build type has one of the three listed type ids,
     * and false for a build type with no runners.
     */
    private static boolean usesOurRunner(SBuildType buildType) {
        for (SBuildRunnerDescriptor buildRunnerDescriptor : buildType.getBuildRunners()) {
            final String build = buildRunnerDescriptor.getType();
            if ("{47497b2b-4c0f-4117-8da7-f745d6cf2f12}".equals(build) ||
                    "{47497b2b-4c0f-4117-8da7-f745d6cf2f13}".equals(build) ||
                    "{47497b2b-4c0f-4117-8da7-f745d6cf2f14}".equals(build)) {
                return true;
            }
        }
        return false;
    }
}
