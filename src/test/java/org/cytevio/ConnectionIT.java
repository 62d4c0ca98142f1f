/*
 * Integration tests that load the driver, connect through DriverManager, and check what the
 * connection, its metadata, authentication, login timeout, SSL, logging and the jar's --test
 * command do. Most tests share the server that TestSupport runs. The authentication and SSL tests
 * start their own StandInServer with a chosen auth method and key store, and close it with
 * try-with-resources. Two tests run a copy of the jar in a child JVM: one for the ini-file DSN and
 * one for the command-line tool. Internal state such as the session id, the socket and the logger
 * is reached by unwrapping to AbstractJdbc1Connection.
 */
package org.cytevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.net.ssl.SSLSocket;

import org.cytevio.jdbc1.AbstractJdbc1Connection;
import org.cytevio.server.StandInServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Connecting through DriverManager to the stand-in server, the connection's own calls and --test. */
class ConnectionIT {
	private static final String USER = TestSupport.USER, PW = TestSupport.PASSWORD;

	@TempDir
	File tmp;

	@BeforeAll
	static void loadDriver() throws Exception {
		// Loading the class registers the driver with DriverManager before any test calls
		// getConnection.
		Class.forName("org.cytevio.Driver");
	}

	private static AbstractJdbc1Connection raw(Connection c) throws SQLException {
		return c.unwrap(AbstractJdbc1Connection.class);
	}

	private static StandInServer server(String auth, String keystore) {
		// Port 0 lets start() pick and return a free port. A null keystore leaves the server
		// without SSL; otherwise the store password matches the one keystore() uses.
		return new StandInServer(0, USER, PW, List.of("system"), auth, keystore, keystore == null ? null : "changeit");
	}

	private static String url(int port) {
		return "jdbc:cytevio://localhost:" + port + "/system";
	}

	private static SQLException failure(String url, String password) {
		// Every failing connect goes through DriverManager with the shared user, so only the URL
		// and password vary.
		return assertThrows(SQLException.class, () -> DriverManager.getConnection(url, USER, password));
	}

	// ---- job 1 and 6: connect, the connection's calls, metadata --------------------------------

	@Test
	void connectsAndAnswersMetaDataFromTheServer() throws Exception {
		Connection c = TestSupport.connect("");
		DatabaseMetaData md = c.getMetaData();
		// The expected version comes from the server itself, so this checks that the driver
		// forwards the server's string.
		assertEquals(StandInServer.version(), md.getDatabaseProductVersion());
		assertEquals(7, md.getDatabaseMajorVersion());
		assertEquals(2, md.getDatabaseMinorVersion());
		// The message names the unimplemented method with its parameter types.
		SQLException e = assertThrows(SQLException.class, () -> md.getTables(null, null, "%", null));
		assertTrue(e.getMessage().contains("getTables(String,String,String,String[])"), e.getMessage());
		assertTrue(raw(c).getSessionId() > 0);
		assertFalse(c.isClosed());
		c.close();
		assertTrue(c.isClosed());
		// A second close must not throw; only creating a statement on a closed connection does.
		c.close();
		assertThrows(SQLException.class, c::createStatement);
	}

	@Test
	void optionsAfterSemicolonQuestionMarkOrAmpersandApply() throws Exception {
		// Each of the three separators introduces one option, and all three must take effect.
		try (Connection c = TestSupport.connect(";batchSize=3?readonly=true&autocommit=false")) {
			assertEquals(3, raw(c).batch_size());
			assertTrue(c.isReadOnly());
			assertFalse(c.getAutoCommit());
		}
	}

	/** A DSN written to nzjdbc.ini beside a copy of the jar, read by a JVM that loads the driver from that copy. */
	@Test
	void dsnFromTheIniFileBesideTheJar() throws Exception {
		File jar = TestSupport.jarCopy(tmp);
		Files.writeString(new File(jar.getParentFile(), "nzjdbc.ini").toPath(),
				"[inidsn]\nhost=localhost\nport=" + TestSupport.port() + "\ndatabase=system\n");
		// The jar copy comes first on the class path, so the driver looks for nzjdbc.ini beside
		// that copy. test-classes is added only so the child JVM can find Probe.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				jar + File.pathSeparator + new File("target/test-classes"), Probe.class.getName(), "jdbc:cytevio://dsn=inidsn")
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		// A non-zero exit means the DSN lookup or the connect failed, and the child's output
		// becomes the assertion message.
		assertEquals(0, p.waitFor(), out);
		assertTrue(out.contains("Release 7.2"), out);
	}

	/** Run in a child JVM by dsnFromTheIniFileBesideTheJar: connects to args[0], prints the server version. */
	public static class Probe {
		public static void main(String[] args) throws Exception {
			Class.forName("org.cytevio.Driver");
			try (Connection c = DriverManager.getConnection(args[0], USER, PW)) {
				System.out.println(c.getMetaData().getDatabaseProductVersion());
			}
		}
	}

	@Test
	void holdabilityWarningStaysUntilCleared() throws Exception {
		try (Connection c = TestSupport.connect("")) {
			assertNull(c.getWarnings());
			// Asking for HOLD_CURSORS_OVER_COMMIT is not an error; it leaves a warning that stays
			// until clearWarnings.
			c.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT);
			assertTrue(c.getWarnings().getMessage().contains("ResultSetHoldability"));
			c.clearWarnings();
			assertNull(c.getWarnings());
		}
	}

	// ---- job 2: authentication and what makes a connect fail -----------------------------------

	@ParameterizedTest
	@ValueSource(strings = { "md5", "crypt", "cleartext" })
	void eachAuthMethodAcceptsTheRightPasswordOnly(String auth) throws Exception {
		try (StandInServer s = server(auth, null)) {
			int port = s.start();
			try (Connection c = DriverManager.getConnection(url(port), USER, PW)) {
				assertFalse(c.isClosed());
			}
			// The same server rejects a wrong password under each method, so acceptance is not
			// simply unconditional.
			SQLException e = failure(url(port), "wrong");
			assertTrue(e.getMessage().contains("wrong password"), e.getMessage());
		}
	}

	@Test
	void unknownDatabaseAndClosedPortNameTheCause() throws Exception {
		SQLException e = failure("jdbc:cytevio://localhost:" + TestSupport.port() + "/nosuchdb", PW);
		assertTrue(e.getMessage().contains("nosuchdb"), e.getMessage());
		int closed;
		// The socket is opened only to borrow a free port and is closed at once, so nothing is
		// listening when the driver connects.
		try (ServerSocket ss = new ServerSocket(0)) {
			closed = ss.getLocalPort();
		}
		e = failure(url(closed), PW);
		assertTrue(e.getMessage().contains("localhost:" + closed) && e.getMessage().contains("refused"), e.getMessage());
	}

	// ---- job 3: login timeout ------------------------------------------------------------------

	@Test
	void loginTimeoutGivesUpOnASilentServer() throws Exception {
		// This socket accepts connections at the TCP level but never answers, so the handshake
		// stalls until loginTimeout fires.
		try (ServerSocket silent = new ServerSocket(0)) {
			long start = System.nanoTime();
			SQLException e = failure(url(silent.getLocalPort()) + ";loginTimeout=2", PW);
			long ms = (System.nanoTime() - start) / 1_000_000;
			assertEquals("loginTimeout occured.", e.getMessage());
			// loginTimeout=2 must take about two seconds: 1900 ms allows for timer slack, and 5000
			// ms catches a timeout that never fires.
			assertTrue(ms >= 1900 && ms < 5000, "took " + ms + " ms");
		}
	}

	// ---- job 4: SSL ----------------------------------------------------------------------------

	/** A key store for the host, with its certificate in host.pem. */
	private File keystore(String host) throws Exception {
		File ks = new File(tmp, host + ".p12");
		// The certificate's CN is the host name, which is what the driver checks against the host
		// in the URL.
		keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname",
				"CN=" + host, "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "changeit", "-keypass", "changeit");
		keytool("-exportcert", "-rfc", "-alias", "server", "-keystore", ks.getPath(), "-storepass", "changeit", "-file",
				new File(tmp, host + ".pem").getPath());
		return ks;
	}

	private static void keytool(String... args) throws Exception {
		// keytool from the running JDK is used, so the test needs no tool on the PATH.
		List<String> cmd = new java.util.ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/keytool").getPath()));
		cmd.addAll(List.of(args));
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(0, p.waitFor(), out);
	}

	@Test
	void securedLevelsRunOverSslAndOnlyUnsecuredStaysPlain() throws Exception {
		File ks = keystore("localhost");
		String cert = ";caCertFile=" + new File(tmp, "localhost.pem").getPath();
		try (StandInServer s = server("md5", ks.getPath())) {
			int port = s.start();
			try (Connection c = DriverManager.getConnection(url(port) + ";securityLevel=onlySecured" + cert, USER, PW)) {
				// The socket under the connection shows whether SSL was really negotiated, not
				// just requested.
				assertTrue(raw(c).pg_stream.getSocket() instanceof SSLSocket);
				assertTrue(c.getMetaData().getDatabaseProductVersion().startsWith("Release"));
			}
			// onlyUnSecured stays on plain TCP even when the server offers SSL and a CA file is
			// given.
			try (Connection c = DriverManager.getConnection(url(port) + ";securityLevel=onlyUnSecured" + cert, USER, PW)) {
				assertFalse(raw(c).pg_stream.getSocket() instanceof SSLSocket);
			}
		}
		// a certificate for another host is refused
		try (StandInServer s = server("md5", keystore("otherhost").getPath())) {
			SQLException e = failure(url(s.start()) + ";securityLevel=onlySecured;caCertFile=" + new File(tmp, "otherhost.pem"), PW);
			assertTrue(e.getMessage().contains("localhost"), e.getMessage());
		}
		// The shared TestSupport server is expected to refuse SSL, so onlySecured must fail with a
		// message naming SSL.
		SQLException e = failure(TestSupport.url() + ";securityLevel=onlySecured", PW);
		assertTrue(e.getMessage().contains("SSL"), e.getMessage());
	}

	// ---- job 5: logging ------------------------------------------------------------------------

	private File[] logs(String options) throws Exception {
		// Each option string gets its own directory, so each call lists only the files that its
		// own connection wrote.
		File dir = new File(tmp, "logs" + options.hashCode());
		dir.mkdir();
		try (Connection c = TestSupport.connect(";logDirPath=" + dir.getPath() + options)) {
			raw(c).LOGGER.info("before close");
			c.close();
			// Logging after close must not reach the file, which the assertions on "after close"
			// depend on.
			raw(c).LOGGER.info("after close");
		}
		return dir.listFiles();
	}

	@Test
	void logLevelsWriteTheHandshakeIntoTextOrHtmlFilesAndOffWritesNothing() throws Exception {
		File[] debug = logs(";logLevel=DEBUG;loggerType=TEXT");
		assertEquals(1, debug.length);
		assertTrue(debug[0].getName().matches("nzjdbc_.*\\.log"), debug[0].getName());
		String text = Files.readString(debug[0].toPath());
		assertTrue(text.contains("Negotiating The Communication protocol version") && text.contains("Pid :"), text);
		assertTrue(text.contains("before close") && !text.contains("after close"), text);

		File[] entry = logs(";logLevel=ENTRY_EXIT;loggerType=HTML");
		assertTrue(entry.length == 1 && entry[0].getName().matches("nzjdbc_.*\\.html"));
		String html = Files.readString(entry[0].toPath());
		// ENTRY_EXIT records method names such as negotiateVersion but not the DEBUG text.
		assertTrue(html.contains("negotiateVersion") && !html.contains("Negotiating The"), html);

		String info = Files.readString(logs(";logLevel=INFO")[0].toPath());
		assertTrue(info.contains("Authenticating") && !info.contains("Pid :"), info);
		String fatal = Files.readString(logs(";logLevel=FATAL;loggerType=TEXT")[0].toPath());
		assertTrue(fatal.contains("Driver Version") && !fatal.contains("Authenticating"), fatal);
		// With logLevel=OFF no file is created at all.
		assertEquals(0, logs(";logLevel=OFF").length);

		// a connect that fails: the HTML log ends whole, and the data source's password is hidden
		File dir = new File(tmp, "failed");
		dir.mkdir();
		// Both the user's "wrong" password and the log's masking are checked against this one
		// failed connect.
		failure(TestSupport.url() + ";logDirPath=" + dir.getPath() + ";logLevel=DEBUG;loggerType=HTML", "wrong");
		String failed = Files.readString(dir.listFiles()[0].toPath());
		assertTrue(failed.contains("wrong password") && failed.trim().endsWith("</html>"), failed);
		assertTrue(failed.contains("password=****") && !failed.contains("password=wrong"), failed);
	}

	// ---- job 7: the tool's --test --------------------------------------------------------------

	@Test
	void testCommandPrintsTheVersionsOrTheServersReason() throws Exception {
		File jar = TestSupport.jarCopy(tmp);
		String port = "" + TestSupport.port();
		// The lone newline answers the tool's single prompt, presumably the certificate file,
		// since every other value is given as a flag.
		String[] out = TestSupport.runJar(jar, "\n", "--test", "-h", "localhost", "-p", port, "-db", "system", "-u", USER,
				"-pw", PW, "-s", "preferredUnSecured");
		assertTrue(out[0].contains("Success\n") && out[0].contains("Product Version: Release 7.2.1 (stand-in)\n"
				+ "Cytevio JDBC Driver Version: Release 4.5 jdbc3 driver [build 7731]"), out[0] + out[1]);
		out = TestSupport.runJar(jar, "", "--test", "-h", "localhost", "-p", port, "-db", "system", "-u", USER, "-pw", "bad",
				"-s", "preferredUnSecured", "-f", "none.pem");
		assertTrue(out[0].contains("Error:") && out[0].contains("wrong password"), out[0] + out[1]);
		// host, database, user take their defaults; password, level and certificate file are typed
		out = TestSupport.runJar(jar, "\n\n\n" + PW + "\n\n\n", "--test", "-p", port);
		assertTrue(out[0].contains("Success"), out[0] + out[1]);
	}
}
