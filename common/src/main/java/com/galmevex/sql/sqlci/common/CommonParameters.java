/*
 * Reads the settings shared by the runners from a ParameterBag: target server and authentication,
 * temporary database, package id and version, and comparison, timeout and isolation options. Radio
 * settings match when their value equals an option constant. Flag and "is set" checks are true for
 * any non-empty value. The class also accumulates a debug string on the instance. Validation
 * requires SQL credentials only for SQL Server authentication without LocalDB, and it requires a
 * server whenever LocalDB is off.
 */
package com.galmevex.sql.sqlci.common;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CommonParameters {

    public static final String PROPERTY_TARGET_SERVER = "common.galmeVex.targetServer";
    public static final String PROPERTY_TARGET_AUTH_TYPE = "common.galmeVex.auth.type";
    public static final String PROPERTY_TARGET_USE_WINDOWS_AUTH = "common.galmeVex.use.windows.auth";
    public static final String PROPERTY_TARGET_USE_SQL_SERVER_AUTH = "common.galmeVex.use.sql.server.auth";
    public static final String PROPERTY_TARGET_CREDENTIALS_SQL_USERNAME = "common.galmeVex.targetCredentialsSqlUsername";
    public static final String PROPERTY_TARGET_CREDENTIALS_SQL_PASSWORD = "common.galmeVex.targetCredentialsSqlPassword";
    public static final String PROPERTY_TARGET_ENCRYPT_CONNECTION = "common.galmeVex.encryptConnection";
    public static final String PROPERTY_TARGET_TRUST_SERVER_CERTIFICATE = "common.galmeVex.trustServerCertificate";
    public static final String PROPERTY_TARGET_TEMPORARY_DATABASE_NAME = "common.galmeVex.temporaryDatabaseName";

    public static final String PROPERTY_PACKAGE_ID = "common.galmeVex.package.id";
    public static final String PROPERTY_USE_LOCALDB = "common.use.local.db";
    public static final String PROPERTY_LOCALDB = "common.local.db";
    public static final String PROPERTY_SQL_SERVER = "common.local.sql.server";
    public static final String PROPERTY_FILTER_PATH = "common.galmeVex.filterPath";
    public static final String PROPERTY_COMPARE_OPTIONS = "common.galmeVex.compareOptions";
    public static final String PROPERTY_DATA_COMPARE_OPTIONS = "common.galmeVex.dataCompareOptions";
    public static final String PROPERTY_ISOLATION_LEVEL = "common.galmeVex.isolationLevel";
    public static final String PROPERTY_PACKAGE_VERSION = "common.galmeVex.packageVersion";
    public static final String PROPERTY_TIMEOUT = "common.galmeVex.timeout";
    /**
     * Starts empty and only grows, through addToDebugString.
     */
    private String debugString = "";

    private ParameterBag parameters;

    public CommonParameters(ParameterBag parameters) {
        this.parameters = parameters;
    }

    /**
     * The defaults are Windows authentication, LocalDB and Serializable isolation. As a result,
     * getIsolationLevelIsSet is true unless the user clears that value.
     */
    public static Map<String, String> getDefaults() {
        Map<String, String> result = new HashMap<>(2);

        result.put(PROPERTY_TARGET_AUTH_TYPE, PROPERTY_TARGET_USE_WINDOWS_AUTH);
        result.put(PROPERTY_USE_LOCALDB, PROPERTY_LOCALDB);
        result.put(PROPERTY_ISOLATION_LEVEL, "Serializable");

        return result;
    }

    public Map<String, String> getInvalidProperties() {
        Map<String, String> result = new HashMap<>();

        // Credentials matter only when a real server is used with SQL Server authentication. Under
        // LocalDB, both checks are skipped whatever the authentication type.
        if(!isWindowsAuth() && !isLocalDB()) {
            parameters.requireNonNullAndNonEmpty(PROPERTY_TARGET_CREDENTIALS_SQL_USERNAME, "You must specify a username", result);
            parameters.requireNonNullAndNonEmpty(PROPERTY_TARGET_CREDENTIALS_SQL_PASSWORD, "You must specify a password", result);
        }
        if(!isLocalDB()) {
            parameters.requireNonNullAndNonEmpty(PROPERTY_TARGET_SERVER, "You must specify a SQL Server", result);
        }
        return result;
    }

    public String getPackageId() {
        return parameters.get(PROPERTY_PACKAGE_ID);
    }

    public String getDatabaseUsername() { return parameters.get(PROPERTY_TARGET_CREDENTIALS_SQL_USERNAME); }

    public String getTargetServer() {
        return parameters.get(PROPERTY_TARGET_SERVER);
    }

    /**
     * Under LocalDB this returns a fixed label; otherwise it returns the raw server value, which
     * may be null.
     */
    public String getTargetServerDisplayString() {
        return isLocalDB() ? "SQL LocalDB" : getTargetServer();
    }

    public String getDatabasePassword() {
        return parameters.get(PROPERTY_TARGET_CREDENTIALS_SQL_PASSWORD);
    }

    /**
     * Only the Windows option constant counts as Windows authentication. Any other value,
     * including null, is treated as SQL Server authentication by the callers.
     */
    public boolean isWindowsAuth() {
        return PROPERTY_TARGET_USE_WINDOWS_AUTH.equals(parameters.get(PROPERTY_TARGET_AUTH_TYPE));
    }

    public boolean getEncryptConnection() {
        return StringUtils.isNotEmpty(parameters.get(PROPERTY_TARGET_ENCRYPT_CONNECTION));
    }

    public boolean getTrustServerCertificate() {
        return StringUtils.isNotEmpty(parameters.get(PROPERTY_TARGET_TRUST_SERVER_CERTIFICATE));
    }

    public String getTemporaryDatabaseName() {
        return parameters.get(PROPERTY_TARGET_TEMPORARY_DATABASE_NAME);
    }

    /**
     * True only when the value is exactly the LocalDB constant; the SQL Server option or an unset
     * value means a real server.
     */
    public boolean isLocalDB() {
        return PROPERTY_LOCALDB.equals(parameters.get(PROPERTY_USE_LOCALDB));
    }

    public boolean getFilterIsOverridden() {
        return StringUtils.isNotEmpty(parameters.get(PROPERTY_FILTER_PATH));
    }

    public String getFilterPath() {return parameters.get(PROPERTY_FILTER_PATH);}

    public boolean getCompareOptionsAreOverridden() {
        return StringUtils.isNotEmpty(parameters.get(PROPERTY_COMPARE_OPTIONS));
    }

    public boolean getDataCompareOptionsAreOverridden() {
        return StringUtils.isNotEmpty(parameters.get(PROPERTY_DATA_COMPARE_OPTIONS));
    }

    public String getCompareOptions() {return parameters.get(PROPERTY_COMPARE_OPTIONS);}

    public String getDataCompareOptions() {return parameters.get(PROPERTY_DATA_COMPARE_OPTIONS);}

    public boolean getQueryTimeoutIsSet() {
        return StringUtils.isNotEmpty(parameters.get(PROPERTY_TIMEOUT));
    }

    public String getQueryTimeout() {
        return parameters.get(PROPERTY_TIMEOUT);
    }

    public String getIsolationLevel()
    {
        return parameters.get(PROPERTY_ISOLATION_LEVEL);
    }

    public boolean getIsolationLevelIsSet()
    {
        return StringUtils.isNotEmpty(parameters.get(PROPERTY_ISOLATION_LEVEL));
    }

    public String getPackageVersion() {
        return parameters.get(PROPERTY_PACKAGE_VERSION);
    }

    public String getDebugString()
    {
        return debugString;
    }

    /**
     * Appends with no separator, so callers supply any spacing or newlines themselves.
     */
    public void addToDebugString(String addition)
    {
        debugString += addition;
    }

}
