/*
 * Gives URLs to URLParser.parseURL with user bob and password pw in the properties, and checks the
 * DataSource it builds or the message of the SQLException it throws. It covers options after ? and
 * ;, defaults for a missing port and database, a named source registered with
 * Driver.addDatasource, and rejected forms and credentials.
 */
package org.cytevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.Properties;

import org.cytevio.dsn.DataSource;
import org.cytevio.enums.LogLevel;
import org.junit.jupiter.api.Test;

/** The URL forms the driver takes, parsed in-process (no server needed). */
class URLParserIT {
	/**
	 * Every parse gets the same credentials in the properties, so a user given in the URL or a
	 * source can be seen to lose against them.
	 */
	private static DataSource parse(String url) throws SQLException {
		Properties p = new Properties();
		p.setProperty("user", "bob");
		p.setProperty("password", "pw");
		return new URLParser().parseURL(url, p);
	}

	/**
	 * Returns the message of the SQLException that parseURL throws, and fails with the URL as
	 * message if none is thrown.
	 */
	private static String rejected(String url) {
		return assertThrows(SQLException.class, () -> parse(url), url).getMessage();
	}

	@Test
	void hostPortDatabaseAndOptions() throws Exception {
		// batchSize and READONLY match ignoring case, and & and ; both separate options. unknown,
		// empty and user do not stop the parse, and user stays bob.
		DataSource ds = parse("jdbc:cytevio://db.example:5481/sales?batchSize=7&READONLY=true;loglevel=debug;unknown=1;empty=;user=eve");
		assertEquals("db.example", ds.getHost());
		assertEquals(5481, ds.getPort());
		assertEquals("sales", ds.getDatabase());
		assertEquals("cytevio", ds.getProtocol());
		assertEquals(7, ds.getBatchSize());
		assertTrue(ds.isReadOnly());
		assertEquals(LogLevel.DEBUG, ds.getLogLevel());
		assertEquals("bob", ds.getUser());
		assertEquals("pw", ds.getPassword());
		// With neither port nor database, the port is 5480 and the database is empty.
		ds = parse("jdbc:cytevio://db.example");
		assertEquals(5480, ds.getPort());
		assertEquals("", ds.getDatabase());
	}

	@Test
	void dsnFormsTakeTheNamedSourceAndThePathWins() throws Exception {
		DataSource named = new DataSource("urlit_dsn");
		named.setHost("h1");
		named.setPort(1111);
		named.setDatabase("d1");
		named.setBatchSize(42);
		named.setUser("stored");
		Driver.addDatasource(named);
		try {
			// The source name matches ignoring case. The source gives host, port, database and
			// batch size 42, logintimeout 5 comes from the URL, and the user stays bob.
			DataSource ds = parse("jdbc:cytevio://DSN=URLIT_DSN;logintimeout=5");
			assertEquals("h1:1111/d1 42 5 bob", ds.getHost() + ":" + ds.getPort() + "/" + ds.getDatabase() + " "
					+ ds.getBatchSize() + " " + ds.getLoginTimeout() + " " + ds.getUser());
			// Host, port and database from the path win, but the source's batch size 42 beats
			// batchSize=1 in the URL.
			ds = parse("jdbc:cytevio://h2:2222/d2;batchSize=1;dsn=urlit_dsn");
			assertEquals("h2:2222/d2 42", ds.getHost() + ":" + ds.getPort() + "/" + ds.getDatabase() + " " + ds.getBatchSize());
			// Only what the path gives wins: h2 takes the host, while port 1111 and d1 come from
			// the source.
			ds = parse("jdbc:cytevio://h2;dsn=urlit_dsn");
			assertEquals("h2:1111/d1", ds.getHost() + ":" + ds.getPort() + "/" + ds.getDatabase());
			assertEquals("DSN not found 'nosuch'.", rejected("jdbc:cytevio://dsn=nosuch"));
			assertEquals("DSN not found 'nosuch'.", rejected("jdbc:cytevio://h/d;dsn=nosuch"));
			assertEquals("Invalid URL format", rejected("jdbc:cytevio://dsn=urlit_dsn/d1"));
		} finally {
			// The source is removed even on failure, so the registry held by Driver stays free of
			// it for other tests.
			Driver.removeDatasource("urlit_dsn");
		}
	}

	@Test
	void malformedUrlsAndMissingCredentialsAreRejected() throws Exception {
		for (String url : new String[] { "jdbc:other://h/d", "odbc:cytevio://h/d", "jdbc:cytevio:x://h/d", "jdbc:cytevio://h:1:2/d",
				"jdbc:cytevio://h/d/x", "jdbc:cytevio://name=x" })
			assertEquals("Invalid URL format", rejected(url), url);
		assertEquals("Invalid value for port 'p'.", rejected("jdbc:cytevio://h:p/d"));
		assertEquals("Invalid integer value 'x'.", rejected("jdbc:cytevio://h/d;batchsize=x"));
		// A missing user and password are rejected, and so is a password of one space.
		assertThrows(SQLException.class, () -> new URLParser().parseURL("jdbc:cytevio://h/d", new Properties()));
		Properties blank = new Properties();
		blank.setProperty("user", "bob");
		blank.setProperty("password", " ");
		assertThrows(SQLException.class, () -> new URLParser().parseURL("jdbc:cytevio://h/d", blank));
		assertFalse(new Driver().acceptsURL("jdbc:other://h/d"));
		assertTrue(new Driver().acceptsURL("jdbc:cytevio://h/d"));
	}
}
