/*
 * Drives RuleAppExtractorTask through its setters and execute() against a repository of folders
 * and property files that setUp rebuilds in a temporary folder before each test. run fills in
 * defaults that pass every check, lets the test change them, and captures what the task prints to
 * standard out; fails instead returns the BuildException message. Tests then check the printed
 * text, the entries of the jar written to the working directory, and the baseline folders left
 * under ds/loan.
 */
package com.torrotix.air.plugin.odm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.tools.ant.BuildException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the task as Ant does on a stand-in repository; the jars land in target/. */
public class RuleAppExtractorTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Before
    public void setUp() throws IOException {
        // Jars go to the working directory, not the temporary folder, so leftovers from earlier
        // runs are deleted; otherwise a dated or baseline name would already exist and get a "(1)"
        // counter the tests do not expect.
        for (File file : new File(".").listFiles()) {
            if (file.getName().startsWith("loan-1.0-")) {
                file.delete();
            }
        }
        // The login that run passes; any other password makes connect fail.
        write("users.properties", "deployer=secret");
        // The two servers differ only in kind: the test expects a deploy to prod to succeed and
        // one to sandbox to fail.
        write("servers.properties", "prod=RES\nsandbox=SSP");
        // Both branches hold the same deployment configuration, so the jar is always named
        // loan-1.0, plus one rule named after the branch, so a jar's single entry shows which
        // branch was read.
        for (String branch : new String[] {"main", "release"}) {
            write("loan/" + branch + "/loan-deploy.deployment", "ruleAppName=loan\nruleAppVersion=1.0");
            write("loan/" + branch + "/" + branch + "Rule.brl", "if the loan is large then reject the loan");
        }
    }

    /**
     * Paths are relative to the "ds" folder, which run names as the datasource.
     */
    private void write(String path, String text) throws IOException {
        File file = new File(folder.getRoot(), "ds/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * The consumer runs after the defaults, so a test can replace or null any attribute.
     */
    private String run(Consumer<RuleAppExtractorTask> attributes) {
        RuleAppExtractorTask task = new RuleAppExtractorTask();
        task.setServer(folder.getRoot().toURI().toString());
        task.setDatasource("ds");
        task.setUser("deployer");
        task.setPassword("secret");
        task.setProject("loan");
        task.setBranch("");
        task.setDeployment("loan-deploy");
        task.setTarget("");
        attributes.accept(task);
        // Cleared on each run, so after fails the buffer holds only the failed run's output.
        out.reset();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            task.execute();
        } finally {
            System.setOut(stdout);
        }
        return out.toString();
    }

    /**
     * The AssertionError is not caught by the BuildException handler, so a run that succeeds fails
     * the test.
     */
    private String fails(Consumer<RuleAppExtractorTask> attributes) {
        try {
            run(attributes);
        } catch (BuildException e) {
            return e.getMessage();
        }
        throw new AssertionError("the task did not fail");
    }

    private Set<String> entries(String jar) throws IOException {
        try (ZipFile zip = new ZipFile(jar)) {
            return zip.stream().map(ZipEntry::getName).collect(Collectors.toSet());
        }
    }

    /**
     * Folder names under the project: the two branches plus any baseline the task created.
     */
    private Set<String> baselines() {
        return new HashSet<String>(Arrays.asList(new File(folder.getRoot(), "ds/loan").list()));
    }

    @Test
    public void extractsCurrentBranchToNewBaseline() throws IOException {
        // A baseline name gives the jar name ruleAppName-ruleAppVersion-baseline, here
        // loan-1.0-snap1.jar, and copies the branch's rules into a new folder snap1.
        assertTrue(run(t -> { t.setBranch("main"); t.setBaseline("snap1"); }).contains("loan-1.0-snap1.jar created"));
        assertEquals(Collections.singleton("loan/mainRule.brl"), entries("loan-1.0-snap1.jar"));
        assertTrue(new File(folder.getRoot(), "ds/loan/snap1/mainRule.brl").isFile());
        assertTrue(run(t -> { t.setBranch(null); t.setBaseline("snap2"); }).contains("loan-1.0-snap2.jar created"));
    }

    @Test
    public void extractsOtherBranch() throws IOException {
        run(t -> t.setBranch("release"));
        // Without a baseline, the suffix is today's date as yyyyMMdd.
        String jar = "loan-1.0-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".jar";
        assertEquals(Collections.singleton("loan/releaseRule.brl"), entries(jar));
        fails(t -> t.setBranch("nope"));
        assertTrue(out.toString().contains("ERROR: Could not locate managed branch: 'nope'"));
    }

    @Test
    public void datedArchiveNamesGetACounter() {
        run(t -> { });
        run(t -> { });
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(new File("loan-1.0-" + day + ".jar").isFile());
        // The second run on the same day gets "(1)" before .jar instead of overwriting the first
        // jar.
        assertTrue(new File("loan-1.0-" + day + "(1).jar").isFile());
    }

    @Test
    public void redeploysExistingBaseline() throws IOException {
        run(t -> t.setBaseline("snap1"));
        write("loan/main/laterRule.brl", "if the loan is small then accept the loan");
        // laterRule was written after snap1 was made, so a jar holding only mainRule shows the
        // rules come from the baseline; "(1)" appears because loan-1.0-snap1.jar already exists.
        assertTrue(run(t -> t.setFromBaseline("snap1")).contains("loan-1.0-snap1(1).jar created"));
        assertEquals(Collections.singleton("loan/mainRule.brl"), entries("loan-1.0-snap1(1).jar"));
        assertEquals(new HashSet<String>(Arrays.asList("main", "release", "snap1")), baselines());
    }

    @Test
    public void deploysToTargetServer() {
        assertTrue(run(t -> t.setTarget("prod")).contains("Deploying to target server: prod"));
        // On the server the jar has no baseline or date suffix.
        assertTrue(new File(folder.getRoot(), "ds/deployed/prod/loan-1.0.jar").isFile());
        assertTrue(run(t -> t.setTarget(null)).contains(" created"));
        fails(t -> t.setTarget("sandbox"));
        assertTrue(out.toString().contains("ERROR: "));
        // The failure comes before anything is written for sandbox.
        assertFalse(new File(folder.getRoot(), "ds/deployed/sandbox").exists());
    }

    @Test
    public void reportsRuleErrors() throws IOException {
        // A rule with no "if" part only draws a warning, so the jar is still created; a rule with
        // no "then" part stops the run with no jar and no new baseline.
        write("loan/main/note.brl", "then add a note to the loan");
        String result = run(t -> t.setBaseline("snap1"));
        assertTrue(result.contains("[WARNING] note(ActionRule): "));
        assertTrue(result.contains("loan-1.0-snap1.jar created"));
        write("loan/main/broken.brl", "if the loan is large");
        result = run(t -> t.setBaseline("snap2"));
        assertTrue(result.contains(" Unable to generate ruleapp:\n[ERROR] broken(ActionRule): "));
        assertFalse(new File("loan-1.0-snap2.jar").exists());
        assertFalse(baselines().contains("snap2"));
    }

    @Test
    public void checksItsAttributes() {
        assertEquals("Server URL is required.", fails(t -> t.setServer(null)));
        assertEquals("Datasource JNDI name is required.", fails(t -> t.setDatasource(null)));
        assertEquals("Administrator user name is required.", fails(t -> t.setUser(null)));
        assertEquals("Password for the administrator is required.", fails(t -> t.setPassword(null)));
        assertEquals("Project Name is required.", fails(t -> t.setProject((String) null)));
        assertEquals("Deployment Configuration is required.", fails(t -> t.setDeployment(null)));
        assertEquals("Use only one of baseline or fromBaseline option.",
                fails(t -> { t.setBaseline("snap1"); t.setFromBaseline("snap1"); }));
    }

    @Test
    public void failsOnWrongPasswordOrUnknownProject() {
        // A wrong password fails at connect; only the unknown project's message is checked.
        fails(t -> t.setPassword("wrong"));
        fails(t -> t.setProject("nope"));
        assertTrue(out.toString().contains("ERROR: Could not locate project: 'nope'"));
    }
}
