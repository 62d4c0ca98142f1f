/*
 * Runs the packaged command-line tool as a separate process, from a fresh copy of the jar in a
 * temporary folder, and checks both its output and the nzjdbc.ini it writes beside the jar. Every
 * test must call jar() first, because it sets the field that ini() and run() depend on, and it can
 * optionally seed the file. Answers go in through stdin, one per line, so each input string
 * follows the order in which the tool asks its questions. run() returns stdout for the assertions
 * and fails the test if anything reaches stderr.
 */
package org.cytevio.ui.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.cytevio.TestSupport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The command-line tool run as a user runs it: the packaged jar with nzjdbc.ini beside it. */
class ConfigureDsnIT {
	/** Two sections written by hand; every other property takes its default. */
	private static final String TWO = "; hand-written\n[alpha]\nhost=h1\ndatabase=d1\n[beta]\nhost=h2\ndatabase=d2\nport=5481\n";

	/**
	 * JUnit gives each test a new empty folder, so no test sees another test's ini file.
	 */
	@TempDir
	File tmp;

	/**
	 * Set by jar() and null until then, so ini() works only after jar() has run.
	 */
	private File jar;

	private File jar(String ini) throws Exception {
		jar = TestSupport.jarCopy(tmp);
		// With null, the folder has no ini file, for tests that start from nothing.
		if (ini != null)
			Files.writeString(ini().toPath(), ini);
		return jar;
	}

	private File ini() {
		// The tool keeps its ini file in the folder that holds the jar.
		return new File(jar.getParentFile(), "nzjdbc.ini");
	}

	/** Runs the jar and returns its stdout; nothing may reach stderr (no stack trace). */
	private String run(String stdin, String... args) throws Exception {
		String[] out = TestSupport.runJar(jar, stdin, args);
		// out[1] is stderr and must be empty; stdout is the failure message, so a failed check
		// shows what the tool printed.
		assertEquals("", out[1], out[0]);
		return out[0];
	}

	@Test
	void versionPrintsTheRelease() throws Exception {
		jar(null);
		assertTrue(run("", "--version").contains("Release 4.5 jdbc3 driver [build 7731]"));
	}

	@Test
	void helpPrintsEveryCommandAndAnUnknownOptionFallsBackToIt() throws Exception {
		jar(null);
		String help = run("", "--help");
		for (String usage : new String[] { "[-v | --version]", "[-c | --conf]", "[--help]", "--dsn, -n" })
			assertTrue(help.contains(usage), usage);
		// An unknown option prints an error and then the same usage text as --help.
		String unknown = run("", "--bogus");
		assertTrue(unknown.startsWith("Invalid command '--bogus'."), unknown);
		assertTrue(unknown.contains("[-c | --conf]"), unknown);
	}

	@Test
	void addAsksEveryPropertySavesItAndTheNextRunReadsItBack() throws Exception {
		jar(null);
		// description, batch size, timeout, log level, logger type, log dir, user, password,
		// database, host, port, read only, auto commit (empty = the default, true), security, cert
		String out = run("sales box\n100\n30\ndebug\nhtml\n/tmp/logs\nbob\nsecret\nsales\ndb.example\n5481\ntrue\n\nonlySecured\n/tmp/ca.pem\n",
				"--conf", "--add", "--dsn", "mydsn");
		assertTrue(out.contains("Success:Data source added successfully."), out);
		String ini = Files.readString(ini().toPath());
		// The file stores the logger type in upper case (html typed, HTML saved) and uses
		// camel-case keys.
		for (String line : new String[] { "[mydsn]", "loggerType=HTML", "logDirPath=/tmp/logs", "autocommit=true",
				"securityLevel=onlySecured", "caCertFile=/tmp/ca.pem" })
			assertTrue(ini.contains(line), line);
		// MYDSN finds mydsn, so names match without regard to case; the info block uses display
		// labels, not ini keys.
		String info = run("", "--conf", "--info", "--dsn", "MYDSN");
		assertTrue(info.contains("[mydsn]\nDescription=sales box\nBatch Size=100\nLogin Timeout=30\nLog Level=DEBUG\n"
				+ "Logger Type=HTML\nLogger Directory=/tmp/logs\nUser=bob\nPassword=secret\nDatabase=sales\n"
				+ "Host=db.example\nPort=5481\nRead Only=true\nAuto Commit=true\n"), info);
	}

	@Test
	void editKeepsDotAnswersAndAsksAgainAfterAnInvalidNumberLevelOrBoolean() throws Exception {
		// Answers in order: description kept; batch size abc and -1 refused, then 64; timeout
		// kept; log level loud refused, then kept; user, password kept; database newdb; host kept;
		// port 70x refused, then kept; read only maybe refused, then kept; auto commit false;
		// security secure refused, then kept; certificate kept.
		jar(TWO);
		// logging stays off, so logger type and directory are not asked
		String out = run(".\nabc\n-1\n64\n.\nloud\n.\n.\n.\nnewdb\n.\n70x\n.\nmaybe\n.\nfalse\nsecure\n.\n.\n",
				"--conf", "--edit", "--dsn", "beta");
		for (String error : new String[] { "Error:Invalid value for Batch Size.", "Error:Invalid value for Log Level.",
				"Error:Invalid value for Port.", "Error:Invalid value for Read Only.", "Error:Invalid value for security level." })
			assertTrue(out.contains(error), error);
		assertTrue(out.contains("Success:Data source modified successfully."), out);
		String info = run("", "--conf", "--info", "--dsn", "beta");
		// Login Timeout 0 proves that -1 was refused; if it had been taken, 64 would have landed
		// in the timeout.
		assertTrue(info.contains("Batch Size=64\nLogin Timeout=0\nLog Level=OFF\n"), info);
		assertTrue(info.contains("Database=newdb\nHost=h2\nPort=5481\nRead Only=false\nAuto Commit=false\n"), info);
		// Editing beta leaves alpha untouched.
		assertTrue(run("", "--conf", "--info", "--dsn", "alpha").contains("Database=d1\n"));
	}

	@Test
	void deleteAsksUntilYesOrNoAndRemovesOnYes() throws Exception {
		jar(TWO);
		String kept = run("maybe\nn\n", "--conf", "--delete", "--dsn", "alpha");
		// Splitting on the prompt gives one more piece than there are prompts, so 2 shows that
		// maybe was refused and the question was asked again before n.
		assertEquals(2, kept.split("Are you sure").length - 1, kept);
		assertTrue(Files.readString(ini().toPath()).contains("[alpha]"));
		// -d and -n act as the short forms of --delete and --dsn.
		assertTrue(run("y\n", "--conf", "-d", "-n", "alpha").contains("Success:Data source removed successfully."));
		String list = run("", "--conf", "--list");
		assertTrue(list.contains("Total Number Of Datasources present:1") && !list.contains("[alpha]"), list);
	}

	@Test
	void listShowsEverySourceOrSaysNoneFound() throws Exception {
		jar(null);
		assertTrue(run("", "--conf", "--list").contains("Error:No Datasource found"));
		Files.writeString(ini().toPath(), TWO);
		String list = run("", "-c", "-l");
		assertTrue(list.contains("Total Number Of Datasources present:2"), list);
		// Properties missing from a hand-written section show defaults, such as an empty
		// description and a batch size of 256.
		assertTrue(list.contains("[alpha]\nDescription=\nBatch Size=256\n") && list.contains("Host=h2\nPort=5481\n"), list);
	}

	@Test
	void infoWithoutNameAsksUntilAnExistingOne() throws Exception {
		jar(TWO);
		// Without --dsn the tool lists the names and keeps asking until it gets an existing one.
		String out = run("nosuch\nbeta\n", "--conf", "--info");
		assertTrue(out.contains("List of Data Sources :\nalpha,beta\n"), out);
		assertTrue(out.contains("Error:Datasource does not exist.") && out.contains("[beta]\n"), out);
	}

	@Test
	void badOptionsStopBeforeAnyAction() throws Exception {
		jar(null);
		assertTrue(run("", "--conf").contains("Error:Invalid command"));
		assertTrue(run("", "--conf", "--add", "--delete", "--dsn", "x").contains("Error:The options add, delete, edit are mutually exclusive."));
		assertTrue(run("", "--conf", "--info", "--dsn").contains("Error:Invalid Datasource name"));
		assertTrue(run("", "--conf", "--add", "--dsn", "-x").contains("Error:Invalid Datasource name"));
		assertTrue(run("", "--conf", "--list", "extra").contains("Error:Invalid option 'extra'."));
		// None of the refused commands may create the ini file.
		assertFalse(ini().exists());
	}

	@Test
	void existingOrMissingNamesAreRefused() throws Exception {
		jar(TWO);
		// ALPHA clashes with alpha, so the tool asks for another name; gamma then gets d3 and h3
		// as database and host, with defaults elsewhere.
		String add = run("gamma\n\n\n\n\n\n\nd3\nh3\n\n\n\n.\n\n", "--conf", "--add", "--dsn", "ALPHA");
		assertTrue(add.contains("Error:Datasource already exists: ALPHA") && add.contains("Success:"), add);
		assertTrue(Files.readString(ini().toPath()).contains("[gamma]"));
		// After nosuch the tool asks for a name, and alpha takes dot answers that keep each
		// property.
		String edit = run("alpha\n.\n.\n.\n.\n.\n.\n.\n.\n.\n.\n.\n.\n.\n", "--conf", "--edit", "--dsn", "nosuch");
		assertTrue(edit.contains("Error:Datasource does not exist.") && edit.contains("Success:"), edit);
		String delete = run("y\n", "--conf", "--delete", "--dsn", "nosuch");
		// A missing name on delete ends in an error before any confirmation is asked.
		assertTrue(delete.contains("Error:Datasource does not exist.") && !delete.contains("Are you sure"), delete);
		// Only gamma was added, so alpha, beta and gamma make three.
		assertTrue(run("", "--conf", "--list").contains("Total Number Of Datasources present:3"));
	}
}
