# Runs one Build, Sync or Test step of the plug-in through the SQL Change Automation PowerShell module.
# SqlCiRunner calls it as: [DebugString<text>EndDebugString] build|sync|test -name value ... -switch ...
# A value that starts with a dash comes with a comma before it. The SQL password comes from the
# environment: temporaryDatabasePassword for build and test, databasePassword for sync.
# Exit code: 0 on success, 1 when the step fails, 402 when the module is not licensed.
$ErrorActionPreference = 'Stop'

$arguments = [System.Collections.Generic.List[string]]$args
if ($arguments.Count -gt 0 -and $arguments[0] -match '^DebugString(.*)EndDebugString$') {
    Write-Host "Debug: $($Matches[1])"
    $arguments.RemoveAt(0)
}
$verb = $arguments[0]
$options = @{}
for ($i = 1; $i -lt $arguments.Count; $i++) {
    $name = $arguments[$i].Substring(1)
    if ($i + 1 -lt $arguments.Count -and -not $arguments[$i + 1].StartsWith('-')) {
        $value = $arguments[++$i]
        if ($value.StartsWith(',-')) { $value = $value.Substring(1) }
        $options[$name] = $value
    } else {
        $options[$name] = $true
    }
}

# A connection from the <prefix>Server, <prefix>Name and <prefix>UserName arguments and the
# <switchPrefix>EncryptConnection and <switchPrefix>TrustServerCertificate switches.
function New-Connection([string]$prefix, [string]$switchPrefix, [string]$password) {
    $connection = @{ ServerInstance = $options["${prefix}Server"] }
    if (-not $connection.ServerInstance) { $connection.ServerInstance = '(localdb)\MSSQLLocalDB' }
    if ($options["${prefix}Name"]) { $connection.Database = $options["${prefix}Name"] }
    if ($options["${prefix}UserName"]) {
        $connection.Username = $options["${prefix}UserName"]
        $connection.Password = $password
    }
    if ($options["${switchPrefix}EncryptConnection"]) { $connection.Encrypt = $true }
    if ($options["${switchPrefix}TrustServerCertificate"]) { $connection.TrustServerCertificate = $true }
    New-DatabaseConnection @connection
}

try {
    $version = $options['RequiredProductVersion']
    if ($version -and $version -ne 'Latest') {
        Import-Module SqlChangeAutomation -RequiredVersion $version
    } else {
        # Without a version, the newest installed module is loaded.
        Import-Module SqlChangeAutomation
    }

    $compare = @{}
    if ($options['filter']) { $compare.FilterPath = $options['filter'] }
    if ($options['options']) { $compare.SQLCompareOptions = $options['options'] }
    if ($options['dataOptions']) { $compare.DataCompareOptions = $options['dataOptions'] }
    if ($options['transactionIsolationLevel']) { $compare.TransactionIsolationLevel = $options['transactionIsolationLevel'] }
    if ($options['queryBatchTimeout']) { $compare.QueryBatchTimeout = $options['queryBatchTimeout'] }

    # Build and test use LocalDB when no temporary database server is given.
    $temporary = @{}
    if ($options['temporaryDatabaseServer']) {
        $temporary.TemporaryDatabase = New-Connection 'temporaryDatabase' 'temporaryDatabase' $env:temporaryDatabasePassword
    }

    switch ($verb) {
        'build' {
            $validatedProject = Invoke-DatabaseBuild $options['scriptsFolder'] @temporary @compare
            $artifactOptions = @{ PackageId = $options['packageId']; PackageVersion = $options['packageVersion'] }
            if ($options['includeDocs']) {
                $artifactOptions.Documentation = New-DatabaseDocumentation $validatedProject @temporary
            }
            $artifact = New-DatabaseBuildArtifact $validatedProject @artifactOptions
            # Writes <packageId>.<packageVersion>.nupkg to the working directory.
            Export-DatabaseBuildArtifact $artifact -Path (Get-Location).Path
            if ($options['dlmDashboardHost']) {
                Publish-DatabaseBuildArtifact $artifact -DlmDashboardHostname $options['dlmDashboardHost'] -DlmDashboardPort $options['dlmDashboardPort']
            }
        }
        'test' {
            # The source is an SCA project path or a package file that a Build step made.
            $source = $options['package']
            if ($source -like '*.nupkg') { $source = Import-DatabaseBuildArtifact $source }
            $testOptions = @{}
            if ($options['runOnly']) { $testOptions.RunOnly = $options['runOnly'] }
            if ($options['sqlDataGeneratorProject']) {
                $testOptions.SQLDataGeneratorProject = $options['sqlDataGeneratorProject']
            } elseif ($options['sqlDataGenerator']) {
                $testOptions.IncludeTestData = $true
            }
            $results = Invoke-DatabaseTests $source @temporary @testOptions @compare
            Export-DatabaseTestResults $results -OutputFile (Join-Path (Get-Location).Path 'TestResults.junit.xml') -Format JUnit -Force
            if ($results.FailedTests -or $results.ErroredTests) { throw 'Some tests failed.' }
        }
        'sync' {
            $target = New-Connection 'database' '' $env:databasePassword
            $package = Import-DatabaseBuildArtifact $options['package']
            if ($options['scriptFile']) {
                $release = New-DatabaseReleaseArtifact -Source $package -Target $target @compare
                $release.UpdateSQL | Out-File $options['scriptFile']
            }
            $syncOptions = @{}
            if ($options['abortOnWarnings']) { $syncOptions.AbortOnWarningLevel = $options['abortOnWarnings'] }
            Sync-DatabaseSchema -Source $package -Target $target @syncOptions @compare
        }
        default { throw "Unknown step '$verb': expected build, sync or test." }
    }
} catch {
    Write-Host $_.Exception.Message
    if ($_.Exception.Message -match 'licen[cs]') { exit 402 }
    exit 1
}
exit 0
