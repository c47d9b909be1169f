/*
 * Turns the build runner's raw property map into three things: validation messages, a readable
 * summary and the argument list for a build command. The constructor wraps the map in a single
 * ParameterBag, and this class, CommonParameters and ScaVersionParameters all read from it, so
 * every getter sees the same values. Radio-style settings store the name of the chosen option
 * constant as their value, and flag settings count as on whenever they are non-empty. getSQLCIargs
 * expects the values that getInvalidProperties checks to be present: ArgumentFormatting calls
 * startsWith on each value, so a null required value throws NullPointerException.
 */
package com.galmevex.sql.sqlci.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class BuildParameters implements Parameters {

    public static final String RUNNER_TYPE = "{47497b2b-4c0f-4117-8da7-f745d6cf2f12}";
    public static final String RUNNER_NAME = "Galmevex SQL Change Automation Build";
    /**
     * The PROPERTY_USE_* constants below are values this radio can hold, compared with equals,
     * rather than keys read from the bag.
     */
    public static final String PROPERTY_PROJECT_RADIO = "build.galmeVex.sourceScriptsFolderRadio";
    public static final String PROPERTY_USE_SCA_PROJECT = "build.galmeVex.sourceSqlProj";
    public static final String PROPERTY_USE_SOC_PROJECT_IN_ROOT = "build.galmeVex.sourceScriptsFolderVcsRoot";
    public static final String PROPERTY_USE_SOC_PROJECT_IN_SUBFOLDER = "build.galmeVex.sourceScriptsFolderVcsSubfolder";
    public static final String PROPERTY_SCA_PROJECT_PATH = "build.galmeVex.sourceSqlProjPath";
    public static final String PROPERTY_SOC_PROJECT_PATH = "build.galmeVex.sourceScriptsFolder";
    public static final String PROPERTY_DLM_DASHBOARD_ENABLED = "build.galmeVex.dlmDashboardEnabled";
    public static final String PROPERTY_DLM_DASHBOARD_HOST = "build.galmeVex.dlmDashboardHost";
    public static final String PROPERTY_DLM_DASHBOARD_PORT = "build.galmeVex.dlmDashboardPort";
    public static final String PROPERTY_SQL_DOC_ENABLED = "build.galmeVex.sqlDocEnabled";

    private final CommonParameters commonParameters;
    private final ScaVersionParameters scaVersionParameters;
    private ParameterBag parameterBag;

    public BuildParameters(Map<String, String> parameters) {
        this.parameterBag = new ParameterBag(parameters);
        this.commonParameters = new CommonParameters(parameterBag);
        this.scaVersionParameters = new ScaVersionParameters(parameterBag);
    }

    @Override
    public String toString() {
        // The server line gets the database name and authentication mode only when LocalDB is off;
        // every later line appears only when its setting is enabled or non-empty. The password is
        // never added to the summary.
        StringBuilder sb = new StringBuilder();

        sb.append(String.format("Database project path: %s", getProjectPath()));
        sb.append(String.format("\nTemporary database server: %s", commonParameters.getTargetServerDisplayString()));
        if (!commonParameters.isLocalDB()) {
            String tempDbName = commonParameters.getTemporaryDatabaseName();
            if (StringUtils.isNotEmpty(tempDbName))
                sb.append(String.format(" Database: %s", tempDbName));
            if (commonParameters.isWindowsAuth()) {
                sb.append(" using Windows authentication");
            } else {
                sb.append(String.format(" using SQL Server authentication, username: %s", commonParameters.getDatabaseUsername()));
            }
        }

        sb.append(String.format("\nBuild artifact package Id: %s", commonParameters.getPackageId()));

        if (getDlmDashboardEnabled()) {
            sb.append(String.format("\nDLM Dashboard host: %s", getDlmDashboardHost()));
            sb.append(String.format("\nDLM Dashboard port: %s", getDlmDashboardPort()));
        }

        if (getSqlDocEnabled()) {
            sb.append("\nDocumentation included");
        }

        if (commonParameters.getFilterIsOverridden()) {
            sb.append(String.format("\nFilter path: %s", commonParameters.getFilterPath()));
        }

        if (commonParameters.getCompareOptionsAreOverridden()) {
            sb.append(String.format("\nCompare options: %s", commonParameters.getCompareOptions()));
        }

        if (commonParameters.getDataCompareOptionsAreOverridden()) {
            sb.append(String.format("\nData Compare options: %s", commonParameters.getDataCompareOptions()));
        }

        if (commonParameters.getQueryTimeoutIsSet()) {
            sb.append(String.format("\nQuery Batch Timeout: %s", commonParameters.getQueryTimeout()));
        }

        if (commonParameters.getIsolationLevelIsSet()) {
            sb.append(String.format("\nTransaction isolation level: %s", commonParameters.getIsolationLevel()));
        }

        return sb.toString();
    }

    /**
     * A radio equal to the SCA constant returns the SCA path and the root constant returns ".";
     * any other value, including an unset radio, falls through to the subfolder path, which may
     * itself be null.
     */
    public String getProjectPath() {
        if(useScaProject())
            return getScaProjectPath();
        return useSocProjectInRoot() ? "." : getSocProjectInSubFolderPath();
    }

    public boolean useScaProject() {
        return PROPERTY_USE_SCA_PROJECT.equals(parameterBag.get(PROPERTY_PROJECT_RADIO));
    }

    public boolean useSocProjectInRoot() {
        return PROPERTY_USE_SOC_PROJECT_IN_ROOT.equals(parameterBag.get(PROPERTY_PROJECT_RADIO));
    }

    private String getScaProjectPath() {
        return parameterBag.get(PROPERTY_SCA_PROJECT_PATH);
    }

    private String getSocProjectInSubFolderPath() {
        return parameterBag.get(PROPERTY_SOC_PROJECT_PATH);
    }

    private boolean getDlmDashboardEnabled() {
        // Any non-empty value enables the dashboard, whatever its text, so even "false" turns it
        // on.
        return StringUtils.isNotEmpty(parameterBag.get(PROPERTY_DLM_DASHBOARD_ENABLED));
    }

    private String getDlmDashboardHost() {
        return parameterBag.get(PROPERTY_DLM_DASHBOARD_HOST);
    }

    private String getDlmDashboardPort() {
        return parameterBag.get(PROPERTY_DLM_DASHBOARD_PORT);
    }

    private boolean getSqlDocEnabled() {
        return StringUtils.isNotEmpty(parameterBag.get(PROPERTY_SQL_DOC_ENABLED));
    }

    /**
     * Starts from the fresh map that CommonParameters builds, adds the "latest version" radio
     * default, then selects the SCA project option.
     */
    public static Map<String, String> getDefaults() {
        Map<String, String> result = CommonParameters.getDefaults();

        ScaVersionParameters.addDefaults(result);

        result.put(PROPERTY_PROJECT_RADIO, PROPERTY_USE_SCA_PROJECT);

        return result;
    }

    /**
     * Collects messages keyed by property name from the common settings, the version settings and
     * this class. A later put on the same key replaces the earlier message.
     */
    public Map<String, String> getInvalidProperties() {
        Map<String, String> result = commonParameters.getInvalidProperties();

        scaVersionParameters.addInvalidProperties(result);

        // The package id is required only here and not in CommonParameters, because getSQLCIargs
        // always passes it on.
        parameterBag.requireNonNullAndNonEmpty(CommonParameters.PROPERTY_PACKAGE_ID, "You must specify a package id", result);

        if (getDlmDashboardEnabled()) {
            parameterBag.requireNonNullAndNonEmpty(PROPERTY_DLM_DASHBOARD_HOST, "You must specify a DLM Dashboard host", result);

            Integer port = null;
            String dlmDashboardPort = getDlmDashboardPort();
            boolean isValidPort = false;

            // An empty or missing port skips this block, so isValidPort stays false and the error
            // below is recorded.
            if (StringUtils.isNotEmpty(dlmDashboardPort)) {
                // Strips %...% variable references before the numeric check. "%port%" becomes ""
                // and is accepted without a number, "80%x%" becomes "80" and passes, and "70000"
                // parses but fails the range check.
                String dlmDashboardPortWithoutVariables = dlmDashboardPort.replaceAll("%[^%]*%", "");
                boolean onlyContainedVariables = StringUtils.isEmpty(dlmDashboardPortWithoutVariables);
                if (!onlyContainedVariables) {
                    // isNumeric accepts only digits, so "-1" and "8080a" leave port null and fail;
                    // digits beyond int range become -1 and fail too.
                    if (StringUtils.isNumeric(dlmDashboardPortWithoutVariables)) {
                        port = NumberUtils.toInt(dlmDashboardPortWithoutVariables, -1);
                    }
                    isValidPort = port != null && port >= 0 && port <= 65535;
                } else {
                    isValidPort = true;
                }
            }

            if (!isValidPort) {
                result.put(PROPERTY_DLM_DASHBOARD_PORT, "You must specify a port between 0 and 65535");
            }
        }

        return result;
    }

    /**
     * Returns the arguments and, with SQL Server authentication, also writes the password into
     * additionalEnvironment. That map must therefore be non-null and mutable in that case.
     */
    public List<String> getSQLCIargs(String defaultPackageVersion, Map<String, String> additionalEnvironment) {
        List<String> args = new ArrayList<>();

        // The command word comes first; every later entry is a -name switch, either alone or
        // followed by its value.
        args.add("build");

        if (!commonParameters.isLocalDB()) {
            if (!commonParameters.isWindowsAuth()) {
                ArgumentFormatting.addParameter(args, "temporaryDatabaseUserName", commonParameters.getDatabaseUsername());
                // The password is passed through the environment rather than as an argument
                additionalEnvironment.put("temporaryDatabasePassword", commonParameters.getDatabasePassword());
            }
            // Skipped when the server is null or empty, unlike the calls that use addParameter.
            ArgumentFormatting.addOptionalParameter(args, "temporaryDatabaseServer", commonParameters.getTargetServer());
            String temporaryDatabaseName = commonParameters.getTemporaryDatabaseName();
            // Only null is tested here, so an empty name is still passed as
            // "-temporaryDatabaseName" followed by "".
            if (temporaryDatabaseName != null) {
                ArgumentFormatting.addParameter(args, "temporaryDatabaseName", temporaryDatabaseName);
            }
            if (commonParameters.getEncryptConnection()) {
                ArgumentFormatting.addSwitch(args, "temporaryDatabaseEncryptConnection");
            }
            if (commonParameters.getTrustServerCertificate()) {
                ArgumentFormatting.addSwitch(args, "temporaryDatabaseTrustServerCertificate");
            }
        }
        ArgumentFormatting.addParameter(args, "scriptsFolder", getProjectPath());
        ArgumentFormatting.addParameter(args, "packageId", commonParameters.getPackageId());

        // A configured version wins over the caller's default; if both are null, addParameter
        // throws NullPointerException.
        String packageVersion = commonParameters.getPackageVersion();
        if (packageVersion != null){
            ArgumentFormatting.addParameter(args, "packageVersion", packageVersion);
        }
        else {
            ArgumentFormatting.addParameter(args, "packageVersion", defaultPackageVersion);
        }

        if (getDlmDashboardEnabled()) {
            ArgumentFormatting.addParameter(args, "dlmDashboardHost", getDlmDashboardHost());
            ArgumentFormatting.addParameter(args, "dlmDashboardPort", getDlmDashboardPort());
        }

        if (getSqlDocEnabled()) {
            ArgumentFormatting.addSwitch(args, "includeDocs");
        }

        if (commonParameters.getFilterIsOverridden()) {
            ArgumentFormatting.addParameter(args, "filter", commonParameters.getFilterPath());
        }

        if (commonParameters.getCompareOptionsAreOverridden()) {
            ArgumentFormatting.addParameter(args, "options", commonParameters.getCompareOptions());
        }

        if (commonParameters.getDataCompareOptionsAreOverridden()) {
            ArgumentFormatting.addParameter(args, "dataOptions", commonParameters.getDataCompareOptions());
        }

        if (commonParameters.getIsolationLevelIsSet()) {
            ArgumentFormatting.addParameter(args, "transactionIsolationLevel", commonParameters.getIsolationLevel());
        }

        if (commonParameters.getQueryTimeoutIsSet()) {
            ArgumentFormatting.addParameter(args, "queryBatchTimeout", commonParameters.getQueryTimeout());
        }

        // The RequiredProductVersion pair always comes last and is always present.
        scaVersionParameters.addSqlChangeAutomationArguments(args);

        return args;
    }

    /**
     * For example, ("Db", "1.2.0") gives "Db.1.2.0.nupkg".
     */
    public static String getPackageFileName(String packageId, String packageVersion) {
        return String.format("%s.%s.nupkg", packageId, packageVersion);
    }

    public String getDebugString()
    {
        return commonParameters.getDebugString();
    }
}
