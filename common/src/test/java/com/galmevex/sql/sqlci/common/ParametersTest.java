/*
 * Unit tests for ArgumentFormatting and for the build, sync and test parameter classes, each built
 * directly from a settings map. Each test checks some of three outputs: the argument list from
 * getSQLCIargs (which also fills the environment map it is passed), the toString summary, and the
 * getInvalidProperties map of setting key to message. Several tests change the map after the
 * object is built and expect the next call to see the change.
 */
package com.galmevex.sql.sqlci.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The rules that the steps' arguments, summaries and validation rest on. */
public class ParametersTest {

    /**
     * Takes alternating keys and values, so an odd count throws ArrayIndexOutOfBoundsException,
     * and a repeated key keeps its last value. It returns a mutable HashMap, so tests can put,
     * remove or store null, which Map.of rejects.
     */
    private static Map<String, String> settings(String... keysAndValues) {
        Map<String, String> result = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return result;
    }

    @Test
    public void valueStartingWithADashGetsACommaBeforeIt() {
        List<String> args = new ArrayList<>();
        // A value that begins with a dash gets a comma in front of it, so -x becomes ,-x, while a
        // dash inside a value, as in a-b, is left alone.
        ArgumentFormatting.addParameter(args, "filter", "-x");
        ArgumentFormatting.addParameter(args, "options", "a-b");
        // An optional parameter with an empty value adds neither its name nor a value.
        ArgumentFormatting.addOptionalParameter(args, "runOnly", "");
        assertEquals(Arrays.asList("-filter", ",-x", "-options", "a-b"), args);
    }

    @Test
    public void dlmDashboardPortMustBeANumberInRangeUnlessItIsAVariable() {
        // Each pair is a port and the expected verdict. Values holding a %...% reference pass,
        // even after digits as in 80%x%. Numbers pass up to 65535 but not 65536 or -1.
        // 99999999999, beyond int range, must be reported invalid. Empty and null values are
        // invalid too.
        String[][] ports = {{"%env.PORT%", "valid"}, {"80%x%", "valid"}, {"65535", "valid"},
                {"8080a", "invalid"}, {"-1", "invalid"}, {"65536", "invalid"}, {"99999999999", "invalid"}, {"", "invalid"}, {null, "invalid"}};
        for (String[] port : ports) {
            // Rebuilt on each pass with the dashboard enabled and a host set, so the port is
            // judged in each case.
            Map<String, String> map = settings("common.use.local.db", "common.local.db", "common.galmeVex.package.id", "Db",
                    "build.galmeVex.dlmDashboardEnabled", "true", "build.galmeVex.dlmDashboardHost", "dash");
            map.put("build.galmeVex.dlmDashboardPort", port[0]);
            // The port itself is the assertion message, so a failure names the case, including
            // null.
            assertEquals(port[0], port[1].equals("invalid"),
                    new BuildParameters(map).getInvalidProperties().containsKey("build.galmeVex.dlmDashboardPort"));
        }
    }

    @Test
    public void localDbAndAuthenticationChooseTheConnectionArgumentsSummaryAndChecks() {
        // LocalDB is chosen while a server and SQL authentication are also set, to show those
        // settings being ignored.
        Map<String, String> localDb = settings("common.use.local.db", "common.local.db", "common.galmeVex.targetServer", "sql01",
                "common.galmeVex.auth.type", "common.galmeVex.use.sql.server.auth", "common.galmeVex.package.id", "Db",
                "common.galmeVex.targetCredentialsSqlUsername", "sa", "build.galmeVex.sourceScriptsFolderRadio", "build.galmeVex.sourceScriptsFolderVcsRoot");
        BuildParameters build = new BuildParameters(localDb);
        Map<String, String> environment = new HashMap<>();
        // Under LocalDB neither the server nor credential arguments appear, and nothing is added
        // to the environment.
        assertFalse(build.getSQLCIargs("1", environment).contains("-temporaryDatabaseServer"));
        assertTrue(environment.isEmpty());
        assertTrue(build.toString().contains("Temporary database server: SQL LocalDB\n"));
        // No password is required under LocalDB, even with SQL authentication selected.
        assertEquals(Map.of(), build.getInvalidProperties());

        // A copy, so the LocalDB map above stays as it was.
        Map<String, String> sqlAuth = new HashMap<>(localDb);
        sqlAuth.put("common.use.local.db", "common.local.sql.server");
        sqlAuth.put("common.galmeVex.temporaryDatabaseName", "Temp");
        build = new BuildParameters(sqlAuth);
        // The user name comes before the server, then the temporary database name. The VCS-root
        // scripts-folder choice gives the scripts folder as a dot.
        assertEquals(Arrays.asList("build", "-temporaryDatabaseUserName", "sa", "-temporaryDatabaseServer", "sql01",
                "-temporaryDatabaseName", "Temp", "-scriptsFolder", "."), build.getSQLCIargs("1", environment).subList(0, 9));
        // The password key is added even though no password was set; environment is still the
        // empty map from the LocalDB call.
        assertTrue(environment.containsKey("temporaryDatabasePassword"));
        assertTrue(build.toString().contains("sql01 Database: Temp using SQL Server authentication, username: sa"));
        // Once SQL Server authentication applies, the missing password is the only problem
        // reported.
        assertEquals(Map.of("common.galmeVex.targetCredentialsSqlPassword", "You must specify a password"), build.getInvalidProperties());

        Map<String, String> windowsAuth = new HashMap<>(sqlAuth);
        windowsAuth.put("common.galmeVex.auth.type", "common.galmeVex.use.windows.auth");
        windowsAuth.put("common.galmeVex.encryptConnection", "true");
        windowsAuth.put("galmeVex.targetDatabase", "Orders");
        environment.clear();
        SyncParameters sync = new SyncParameters(windowsAuth);
        // Windows authentication adds no user name, and -encryptConnection is a bare switch with
        // no value after it.
        assertEquals(Arrays.asList("sync", "-databaseServer", "sql01", "-encryptConnection"), sync.getSQLCIargs("1", environment).subList(0, 4));
        assertTrue(environment.isEmpty());
        assertTrue(sync.toString().contains("sql01 using Windows authentication"));
        // Removed after the SyncParameters was built, yet the next check reports it, so the object
        // reads the map it was given rather than a snapshot.
        windowsAuth.remove("common.galmeVex.targetServer");
        assertEquals("You must specify a SQL Server", sync.getInvalidProperties().get("common.galmeVex.targetServer"));
    }

    @Test
    public void testStepTakesAProjectOrAPackageAndAllTestsOrOne() {
        Map<String, String> map = settings("common.use.local.db", "common.local.db",
                "test.galmeVex.sourceRadio", "test.galmeVex.sourceSqlProj", "test.galmeVex.sourceSqlProjPath", "Db/Db.sqlproj",
                "test.galmeVex.runRadio", "test.galmeVex.runAll");
        TestParameters test = new TestParameters(map);
        // With a project source, -package carries the project path, and no -runOnly is added when
        // all tests run.
        assertEquals(Arrays.asList("test", "-package", "Db/Db.sqlproj"), test.getSQLCIargs("7", new HashMap<>()).subList(0, 3));
        assertEquals(Map.of(), test.getInvalidProperties());

        // The same TestParameters sees these changes on its next call.
        map.put("test.galmeVex.sourceRadio", "test.galmeVex.sourceBuildArtifact");
        map.put("test.galmeVex.runRadio", "test.galmeVex.runOnly");
        // An artifact source needs a package id, and running one test needs its name; both are
        // reported together.
        assertEquals(Map.of("common.galmeVex.package.id", "You must specify a package id",
                "test.galmeVex.testName", "You must specify a single test or test class"), test.getInvalidProperties());
        map.put("common.galmeVex.package.id", "Db");
        map.put("test.galmeVex.testName", "[T].[t1]");
        // -runOnly comes before -package, and the package name uses build number 7.
        assertEquals(Arrays.asList("test", "-runOnly", "[T].[t1]", "-package", "Db.7.nupkg"), test.getSQLCIargs("7", new HashMap<>()).subList(0, 5));
        // The summary has no build number, so the version between the dots is empty.
        assertTrue(test.toString().contains("\nRun Only: [T].[t1]\nTest source: Db..nupkg"));
    }

    @Test
    public void packageVersionFallsBackToTheBuildNumberOnlyWhenMissing() {
        // No packageVersion key at all.
        Map<String, String> map = settings("common.use.local.db", "common.local.db", "common.galmeVex.package.id", "Db",
                "galmeVex.targetDatabase", "Orders", "build.galmeVex.sourceScriptsFolder", "db");
        assertTrue(new SyncParameters(map).getSQLCIargs("42", new HashMap<>()).contains("Db.42.nupkg"));
        assertTrue(new BuildParameters(map).getSQLCIargs("42", new HashMap<>()).contains("42"));
        // The key is present but empty, and the empty value is used as it is, giving Db..nupkg.
        // The build number replaces the version only when the key is absent.
        map.put("common.galmeVex.packageVersion", "");
        assertTrue(new SyncParameters(map).getSQLCIargs("42", new HashMap<>()).contains("Db..nupkg"));
        map.put("common.galmeVex.packageVersion", "1.2");
        List<String> args = new BuildParameters(map).getSQLCIargs("42", new HashMap<>());
        // An explicit version wins over the build number 42.
        assertEquals("1.2", args.get(args.indexOf("-packageVersion") + 1));
    }
}
