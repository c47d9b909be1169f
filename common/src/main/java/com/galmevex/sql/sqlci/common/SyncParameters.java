/*
 * Turns a map of sync step settings into command-line arguments, a validation result and a
 * readable summary for a sync run. The constructor wraps the map in one ParameterBag that
 * CommonParameters and ScaVersionParameters also read. Connection, filter, option and version
 * settings come from those helpers, while the database name, script file and abort-on-warnings
 * values are read here directly. getInvalidProperties gathers errors from both helpers and then
 * adds its own required-field checks. getSQLCIargs and toString test the same conditions in the
 * same order, the first building arguments and the second display text.
 */
package com.galmevex.sql.sqlci.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SyncParameters implements Parameters {
  /**
   * The only key here without the sync. prefix; getInvalidProperties requires it and getSQLCIargs
   * passes it as databaseName.
   */
  public static final String PROPERTY_TARGET_DATABASE_TO_UPDATE = "galmeVex.targetDatabase";
  public static final String PROPERTY_SCRIPT_FILE = "sync.galmeVex.scriptFile";
  public static final String PROPERTY_ABORT_ON_WARNINGS = "sync.galmeVex.abortOnWarnings";

  public static final String RUNNER_TYPE = "{47497b2b-4c0f-4117-8da7-f745d6cf2f14}";
  public static final String RUNNER_NAME = "Galmevex SQL Change Automation Sync";
  /**
   * One bag is shared with both helper objects built in the constructor, so every getter reads the
   * same map.
   */
  private final ParameterBag parameterBag;
  private final CommonParameters commonParameters;
  private final ScaVersionParameters scaVersionParameters;

  public SyncParameters(Map<String, String> parameters) {
    // Built first because the two helpers below take it as their constructor argument.
    parameterBag = new ParameterBag(parameters);
    commonParameters = new CommonParameters(parameterBag);
    this.scaVersionParameters = new ScaVersionParameters(parameterBag);
  }

  /**
   * Starts from the map CommonParameters returns and passes that same map to the version helper
   * and to each check below, so they all report into one result.
   */
  public Map<String, String> getInvalidProperties() {
    Map<String,String> invalidProperties = commonParameters.getInvalidProperties();
    scaVersionParameters.addInvalidProperties(invalidProperties);
    parameterBag.requireNonNullAndNonEmpty(CommonParameters.PROPERTY_PACKAGE_ID, "You must specify a package id", invalidProperties);
    parameterBag.requireNonNullAndNonEmpty(PROPERTY_TARGET_DATABASE_TO_UPDATE, "You must supply a database name to sync", invalidProperties);
    parameterBag.requireNonNullAndNonEmpty(CommonParameters.PROPERTY_TARGET_SERVER, "You must specify a SQL Server", invalidProperties);

    return invalidProperties;
  }

  /**
   * additionalEnvironment is written to only for SQL Server authentication on a non-LocalDB
   * target; otherwise only the returned list changes.
   */
  public List<String> getSQLCIargs(String defaultPackageVersion, Map<String, String> additionalEnvironment) {
    List<String> args = new ArrayList<String>();

    // The verb must stay first, ahead of every parameter added below.
    args.add("sync");

    // Server, credentials and connection switches are skipped entirely for LocalDB, so no
    // databaseServer argument is added in that case.
    if (!commonParameters.isLocalDB()) {
      // SQL destination
      if (!commonParameters.isWindowsAuth()) {
        ArgumentFormatting.addParameter(args, "databaseUserName", commonParameters.getDatabaseUsername());
        // The password goes into the caller's environment map, so it is never part of the returned
        // argument list or of toString.
        additionalEnvironment.put("databasePassword", commonParameters.getDatabasePassword());
      }
      ArgumentFormatting.addParameter(args, "databaseServer", commonParameters.getTargetServer());
      if (commonParameters.getEncryptConnection()) {
        ArgumentFormatting.addSwitch(args, "encryptConnection");
      }
      if (commonParameters.getTrustServerCertificate()) {
        ArgumentFormatting.addSwitch(args, "trustServerCertificate");
      }
    }

    // Filter and compare options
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

    // Misc sync options
    if (this.getHasScriptFilePath()) {
      ArgumentFormatting.addParameter(args, "scriptFile", getScriptFilePath());
    }
    // True for any non-empty value, including the High default from getDefaults, so a map seeded
    // from getDefaults always yields this argument.
    if (getAbortOnWarningsIsOverridden()) {
      ArgumentFormatting.addParameter(args, "abortOnWarnings", getAbortOnWarnings());
    }

    // Package to deploy
    String packageVersion = commonParameters.getPackageVersion();
    // Only null falls back to the default version; an empty string is kept as given. Example: with
    // the version unset and a default of 1.0.5, the package file name is built from the package id
    // and 1.0.5.
    if (packageVersion == null) {
      packageVersion = defaultPackageVersion;
    }

    ArgumentFormatting.addParameter(args, "package", BuildParameters.getPackageFileName(commonParameters.getPackageId(), packageVersion));

    // Database name
    ArgumentFormatting.addParameter(args, "databaseName", getDatabaseName());

    // Version-related arguments are appended last, after the database name.
    scaVersionParameters.addSqlChangeAutomationArguments(args);

    return args;
  }

  /**
   * Mirrors the conditions in getSQLCIargs but leaves out the password; the authentication note is
   * added only when the target is not LocalDB.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(String.format("Database name: %s", getDatabaseName()));
    sb.append(String.format("\nDatabase server: %s", commonParameters.getTargetServerDisplayString()));
    if (!commonParameters.isLocalDB()) {
      if (commonParameters.isWindowsAuth()) {
        sb.append(" using Windows authentication");
      } else {
        sb.append(String.format(" using SQL Server authentication, username: %s", commonParameters.getDatabaseUsername()));
      }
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

    if (commonParameters.getIsolationLevelIsSet()) {
      sb.append(String.format("\nTransaction isolation level: %s", commonParameters.getIsolationLevel()));
    }

    if (commonParameters.getQueryTimeoutIsSet()) {
      sb.append(String.format("\nQuery Batch Timeout: %s", commonParameters.getQueryTimeout()));
    }

    if (this.getHasScriptFilePath()) {
      sb.append(String.format("\nScript file: %s", getScriptFilePath()));
    }
    if (getAbortOnWarningsIsOverridden()) {
      sb.append(String.format("\nAbort on warnings: %s", getAbortOnWarnings()));
    }

    // Shows only the package id, without the version that getSQLCIargs resolves.
    sb.append(String.format("\nInput package id: %s", commonParameters.getPackageId()));

    return sb.toString();
  }

  private String getDatabaseName() {
    return parameterBag.get(PROPERTY_TARGET_DATABASE_TO_UPDATE);
  }

  /**
   * An empty script file value counts as not set, so neither a scriptFile argument nor a summary
   * line is produced.
   */
  private boolean getHasScriptFilePath() {
    return StringUtils.isNotEmpty(parameterBag.get(PROPERTY_SCRIPT_FILE));
  }

  private String getScriptFilePath() {
    return parameterBag.get(PROPERTY_SCRIPT_FILE);
  }

  private boolean getAbortOnWarningsIsOverridden() {
    return StringUtils.isNotEmpty(parameterBag.get(SyncParameters.PROPERTY_ABORT_ON_WARNINGS));
  }

  private String getAbortOnWarnings() {
    return parameterBag.get(SyncParameters.PROPERTY_ABORT_ON_WARNINGS);
  }

  /**
   * Starts from the common defaults, adds the version helper's defaults, then sets
   * abort-on-warnings to High, replacing any value the earlier steps put under that key.
   */
  public static Map<String, String> getDefaults() {
    Map<String, String> result = CommonParameters.getDefaults();

    ScaVersionParameters.addDefaults(result);

    result.put(SyncParameters.PROPERTY_ABORT_ON_WARNINGS, "High");

    return result;
  }

  /**
   * Delegates entirely to the common helper, so sync-only settings are not part of it.
   */
  public String getDebugString() {
    return commonParameters.getDebugString();
  }
}
