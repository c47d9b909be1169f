/*
 * Turns a map of test step settings into command-line arguments for the test verb, a set of
 * validation errors and a readable summary. Two radio settings drive the choices. One picks
 * between a SQL Change Automation project path and a built package as the test source, and the
 * other picks between running all tests and running a single named test or class. Connection,
 * filter, option and version settings come from CommonParameters and ScaVersionParameters, which
 * share one ParameterBag with this class. getSQLCIargs, getInvalidProperties and toString all read
 * the radio values through useScaProject and runAll.
 */
package com.galmevex.sql.sqlci.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class TestParameters implements Parameters {

  public static final String RUNNER_TYPE = "{47497b2b-4c0f-4117-8da7-f745d6cf2f13}";
  public static final String RUNNER_NAME = "Galmevex SQL Change Automation Test";

  /**
   * The radio key stores one of the two property names below rather than a boolean; useScaProject
   * compares it against the first.
   */
  public static final String PROPERTY_PROJECT_RADIO = "test.galmeVex.sourceRadio";
  public static final String PROPERTY_USE_SCA_PROJECT = "test.galmeVex.sourceSqlProj";
  public static final String PROPERTY_USE_SOC_PROJECT = "test.galmeVex.sourceBuildArtifact";
  public static final String PROPERTY_SCA_PROJECT_PATH = "test.galmeVex.sourceSqlProjPath";

  /**
   * runAll compares this radio's value with PROPERTY_TEST_TO_RUN_ALL; any other value, or none,
   * means a single test.
   */
  public static final String PROPERTY_TEST_TO_RUN_RADIO = "test.galmeVex.runRadio";
  public static final String PROPERTY_TEST_TO_RUN_ALL = "test.galmeVex.runAll";
  public static final String PROPERTY_TEST_TO_RUN_RUN_ONLY = "test.galmeVex.runOnly";
  public static final String PROPERTY_TEST_TO_RUN_TEST_NAME = "test.galmeVex.testName";

  /**
   * Any value under this key turns data generation on; the project key below then chooses between
   * a project and the plain switch.
   */
  public static final String PROPERTY_TARGET_DATABASE_DATA_GENERATION = "test.galmeVex.data.generation";
  public static final String PROPERTY_TARGET_DATABASE_DATA_GENERATION_PROJECT = "test.galmeVex.data.generation.project";


  private final CommonParameters commonParameters;
  private final ScaVersionParameters scaVersionParameters;
  /**
   * Shared with both helpers through the constructor, where it is built first because they take it
   * as an argument.
   */
  private ParameterBag parameterBag;

  
  public TestParameters(Map<String, String> parameters) {
    parameterBag = new ParameterBag(parameters);
    commonParameters = new CommonParameters(parameterBag);
    this.scaVersionParameters = new ScaVersionParameters(parameterBag);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // The summary begins with a newline, unlike the sync summary.
    sb.append(String.format("\nTest database server: %s", commonParameters.getTargetServerDisplayString()));

    // For LocalDB, the temporary database name and authentication are not shown, matching the
    // arguments that getSQLCIargs skips.
    if (!commonParameters.isLocalDB()) {

      String tempDbName = commonParameters.getTemporaryDatabaseName();
      if (StringUtils.isNotEmpty(tempDbName)) {
        sb.append(String.format(" Database: %s", tempDbName));
      }

      if (commonParameters.isWindowsAuth()) {
        sb.append(" using Windows authentication");
      } else {
        sb.append(String.format(" using SQL Server authentication, username: %s", commonParameters.getDatabaseUsername()));
      }
    }

    // Empty when all tests run, so this line appears only for a single-test run with a non-empty
    // name.
    String runOnly = getRunOnly();
    if (StringUtils.isNotEmpty(runOnly)) {
      sb.append(String.format("\nRun Only: %s", runOnly));
    }

    if (isGenerateDataSpecified()) {
      // A named project takes precedence over the plain flag, and getSQLCIargs checks them in the
      // same order.
      if (isDataGeneratorProjectSpecified()) {
        sb.append(String.format("\nData Generation Project: %s", getDataGeneratorProject()));
      } else {
        sb.append("\nGenerate data: true");
      }
    }

    if (commonParameters.getFilterIsOverridden()) {
      sb.append(String.format("\nFilter path: %s", commonParameters.getFilterPath()));
    }

    if (commonParameters.getDataCompareOptionsAreOverridden()) {
      sb.append(String.format("\nData Compare options: %s", commonParameters.getDataCompareOptions()));
    }

    if (commonParameters.getQueryTimeoutIsSet()) {
      sb.append(String.format("\nQuery Batch Timeout: %s", commonParameters.getQueryTimeout()));
    }

    // Passes an empty version, so for a package source the displayed file name is built without a
    // version.
    sb.append(String.format("\nTest source: %s", this.getSourcePath("")));

    return sb.toString();
  }

  public static Map<String, String> getDefaults() {
    Map<String, String> result = CommonParameters.getDefaults();

    ScaVersionParameters.addDefaults(result);

    // Stores the property names themselves as radio values, so by default useScaProject and runAll
    // are both true.
    result.put(PROPERTY_PROJECT_RADIO, PROPERTY_USE_SCA_PROJECT);
    result.put(PROPERTY_TEST_TO_RUN_RADIO, PROPERTY_TEST_TO_RUN_ALL);

    return result;
  }

  public Map<String, String> getInvalidProperties() {
    Map<String, String> invalidProperties = commonParameters.getInvalidProperties();
    scaVersionParameters.addInvalidProperties(invalidProperties);

    // A test name is required only when run-all is not selected, and a missing radio value also
    // counts as not run-all.
    if (!this.runAll()) {
      parameterBag.requireNonNullAndNonEmpty(PROPERTY_TEST_TO_RUN_TEST_NAME, "You must specify a single test or test class", invalidProperties);
    }

    // Exactly one source field is required, matching whichever source getSourcePath would use.
    if (useScaProject()) {
      parameterBag.requireNonNullAndNonEmpty(PROPERTY_SCA_PROJECT_PATH, "You must specify the path to a SQL Change Automation project", invalidProperties);
    } else {
      parameterBag.requireNonNullAndNonEmpty(CommonParameters.PROPERTY_PACKAGE_ID, "You must specify a package id", invalidProperties);
    }

    return invalidProperties;
  }

  /**
   * Connection values use temporaryDatabase-prefixed names, and for SQL Server authentication the
   * password goes into additionalEnvironment rather than the returned list.
   */
  public List<String> getSQLCIargs(String defaultPackageVersion, Map<String, String> additionalEnvironment) {
    List<String> args = new ArrayList<String>();

    args.add("test");

    if (!commonParameters.isLocalDB()) {
      if (!commonParameters.isWindowsAuth()) {
        ArgumentFormatting.addParameter(args, "temporaryDatabaseUserName", commonParameters.getDatabaseUsername());
        additionalEnvironment.put("temporaryDatabasePassword", commonParameters.getDatabasePassword());
      }
      ArgumentFormatting.addOptionalParameter(args, "temporaryDatabaseServer", commonParameters.getTargetServer());
      String temporaryDatabaseName = commonParameters.getTemporaryDatabaseName();
      // Only null is skipped here, so an empty name is still passed as an argument, whereas
      // toString hides empty names.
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

    // Receives an empty string when all tests run and the test name otherwise.
    ArgumentFormatting.addOptionalParameter(args, "runOnly", this.getRunOnly());

    if (isGenerateDataSpecified()) {
      if (isDataGeneratorProjectSpecified()) {
        ArgumentFormatting.addParameter(args, "sqlDataGeneratorProject", getDataGeneratorProject());
      } else {
        ArgumentFormatting.addSwitch(args, "sqlDataGenerator");
      }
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
    if (commonParameters.getQueryTimeoutIsSet()) {
      ArgumentFormatting.addParameter(args, "queryBatchTimeout", commonParameters.getQueryTimeout());
    }

    // Only null falls back to defaultPackageVersion, and the version is ignored entirely when the
    // source is an SCA project.
    String packageVersion = commonParameters.getPackageVersion();
    if (packageVersion == null) {
      packageVersion = defaultPackageVersion;
    }

    ArgumentFormatting.addParameter(args, "package", getSourcePath(packageVersion));

    scaVersionParameters.addSqlChangeAutomationArguments(args);

    return args;
  }

  /**
   * Example: with the package choice selected, package id Db and version 2.0, the result is the
   * package file name built from those two; with the SCA project choice, the version is ignored
   * and the project path is returned, which is null if unset.
   */
  public String getSourcePath(String packageVersion) {
    if (useScaProject()) {
      return getScaProjectPath();
    } else {
      return BuildParameters.getPackageFileName(commonParameters.getPackageId(), packageVersion);
    }
  }

  public boolean useScaProject() {
    // The constant is placed first so that a missing radio value gives false instead of failing,
    // which selects the package source.
    return TestParameters.PROPERTY_USE_SCA_PROJECT.equals(parameterBag.get(PROPERTY_PROJECT_RADIO));
  }

  private String getScaProjectPath() {
    return parameterBag.get(PROPERTY_SCA_PROJECT_PATH);
  }

  public String getRunOnly() {
    // Whenever run-all is not selected this returns the raw test name, which is null if unset.
    return this.runAll() ? "" : getTestName();
  }

  private String getTestName() {
    return parameterBag.get(TestParameters.PROPERTY_TEST_TO_RUN_TEST_NAME);
  }

  public boolean runAll() {
    return TestParameters.PROPERTY_TEST_TO_RUN_ALL.equals(parameterBag.get(PROPERTY_TEST_TO_RUN_RADIO));
  }

  private String getDataGeneratorProject() {
    return parameterBag.get(TestParameters.PROPERTY_TARGET_DATABASE_DATA_GENERATION_PROJECT);
  }

  private boolean isDataGeneratorProjectSpecified() {
    return StringUtils.isNotEmpty(getDataGeneratorProject());
  }

  /**
   * Checks only for null, so any stored value, even an empty string or the text false, turns
   * generation on.
   */
  private boolean isGenerateDataSpecified() {
    return parameterBag.get(TestParameters.PROPERTY_TARGET_DATABASE_DATA_GENERATION) != null;
  }

  /**
   * Delegates to the common helper, so test-only settings such as the source and test name are not
   * part of it.
   */
  public String getDebugString() {
    return commonParameters.getDebugString();
  }
}
