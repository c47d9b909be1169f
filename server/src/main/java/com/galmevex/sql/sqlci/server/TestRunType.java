/*
 * Defines the runner that runs tSQLt tests, handing its texts, type id, pages, parser and defaults
 * to SqlCiRunType.
 */
package com.galmevex.sql.sqlci.server;

import com.galmevex.sql.sqlci.common.TestParameters;
import com.galmevex.sql.sqlci.common.TestParametersParser;

import jetbrains.buildServer.serverSide.RunTypeRegistry;
import jetbrains.buildServer.web.openapi.PluginDescriptor;

public class TestRunType extends SqlCiRunType {

    public TestRunType(PluginDescriptor pluginDescriptor, RunTypeRegistry runTypeRegistry) {
        super("Run tSQLt tests using " + ServerConstants.RUNNER_NAME,
                ServerConstants.RUNNER_NAME + " Test",
                TestParameters.RUNNER_TYPE,
                pluginDescriptor,
                "View/ViewTestStep.jsp",
                "Edit/EditTestStep.jsp",
                new TestParametersParser(),
                TestParameters.getDefaults());
        // Registers itself once construction is done, like the build and sync run types.
        runTypeRegistry.registerRunType(this);
    }
}
