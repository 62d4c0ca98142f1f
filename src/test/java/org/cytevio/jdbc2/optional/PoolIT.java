/*
 * Integration tests for the optional JDBC data sources, run against the server at
 * TestSupport.port(). The configure helper gives any BaseDataSource the same host, port, database
 * and credentials and returns it with its own type. The tests cover three areas: non-pooled
 * connections and their log lines; how a PooledConnection hands out and revokes logical handles
 * and which events its listeners receive; and rebuilding each data source from its JNDI Reference
 * through PGObjectFactory.
 */
package org.cytevio.jdbc2.optional;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.naming.Reference;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;

import org.cytevio.TestSupport;
import org.junit.jupiter.api.Test;

class PoolIT {

	/**
	 * Generic so that a ConnectionPool comes back typed for calls such as getPooledConnection and
	 * setDefaultAutoCommit.
	 */
	private static <T extends BaseDataSource> T configure(T ds, int port) {
		ds.setServerName("localhost");
		ds.setPortNumber(port);
		ds.setDatabaseName("system");
		ds.setUser(TestSupport.USER);
		ds.setPassword(TestSupport.PASSWORD);
		return ds;
	}

	/** Records the events a pooled connection sends. */
	private static class Events implements ConnectionEventListener {
		final List<String> seen = new ArrayList<>();

		public void connectionClosed(ConnectionEvent e) {
			seen.add("closed");
		}

		public void connectionErrorOccurred(ConnectionEvent e) {
			// Keeps the SQLState so a test can tell an error in the connection class (states
			// starting 08) from any other.
			seen.add("error " + e.getSQLException().getSQLState());
		}
	}

	@Test
	void simpleDataSourceConnectsAndLogs() throws Exception {
		SimpleDataSource ds = configure(new SimpleDataSource(), TestSupport.port());
		StringWriter log = new StringWriter();
		ds.setLogWriter(new PrintWriter(log, true));
		// Both getConnection overloads are used, and each call must give a distinct connection.
		try (Connection a = ds.getConnection(); Connection b = ds.getConnection(TestSupport.USER, TestSupport.PASSWORD)) {
			assertFalse(a.isClosed());
			assertNotSame(a, b);
		}
		// A wrong password must fail with the driver's own exception class, checked by name
		// because that class is not imported here.
		SQLException e = assertThrows(SQLException.class, () -> ds.getConnection(TestSupport.USER, "wrong"));
		assertEquals("org.cytevio.util.PSQLException", e.getClass().getName());
		String lines = log.toString();
		// Both the success and the failure must reach the log writer.
		assertTrue(lines.contains("Created a non-pooled connection for admin"), lines);
		assertTrue(lines.contains("Failed to create a non-pooled connection for admin"), lines);
	}

	@Test
	void pooledConnectionHandsOutHandles() throws Exception {
		ConnectionPool pool = configure(new ConnectionPool(), TestSupport.port());
		PooledConnection pc = pool.getPooledConnection();
		Events events = new Events();
		pc.addConnectionEventListener(events);

		Connection first = pc.getConnection();
		// With no default set on the pool, a handle starts with auto-commit off; the error test
		// below sets it to true.
		assertFalse(first.getAutoCommit());
		// The physical connection under the handle is kept to show that it outlives the handle.
		Connection physical = first.unwrap(Connection.class);
		first.close();
		// Closing a handle sends one closed event, and the handle then refuses further use.
		assertEquals(List.of("closed"), events.seen);
		assertTrue(first.isClosed());
		assertThrows(SQLException.class, first::createStatement);
		assertFalse(physical.isClosed());

		Connection second = pc.getConnection();
		second.createStatement().executeQuery("select 1").close();
		// Taking a new handle while one is open closes the old one rather than failing.
		Connection third = pc.getConnection();
		assertTrue(second.isClosed());
		assertFalse(third.isClosed());
		// Closing the PooledConnection closes the live handle and the physical connection, but no
		// second closed event is sent.
		pc.close();
		assertTrue(third.isClosed());
		assertTrue(physical.isClosed());
		assertEquals(List.of("closed"), events.seen);
	}

	@Test
	void onlyConnectionErrorsReachTheListeners() throws Exception {
		// Copy-on-write because the relay thread adds the sockets while the test thread later
		// iterates over them.
		List<Socket> sockets = new CopyOnWriteArrayList<>();
		try (ServerSocket relay = new ServerSocket(0)) {
			// A relay to the stand-in that the test can cut, as a lost network would.
			new Thread(() -> {
				try {
					Socket client = relay.accept();
					Socket server = new Socket("localhost", TestSupport.port());
					sockets.add(client);
					sockets.add(server);
					// One pump thread for each direction; closing the sockets ends each transferTo
					// with an IOException, which is ignored.
					pipe(client, server);
					pipe(server, client);
				} catch (IOException e) {
				}
			}).start();
			ConnectionPool pool = configure(new ConnectionPool(), relay.getLocalPort());
			pool.setDefaultAutoCommit(true);
			PooledConnection pc = pool.getPooledConnection();
			Events events = new Events();
			pc.addConnectionEventListener(events);
			Connection handle = pc.getConnection();
			assertTrue(handle.getAutoCommit());

			// A savepoint fails while auto-commit is on, but this is not a connection error, so
			// listeners hear nothing.
			assertThrows(SQLException.class, handle::setSavepoint);
			assertEquals(List.of(), events.seen);

			// Cutting both ends of the relay makes the next round trip fail.
			for (Socket s : sockets)
				s.close();
			assertThrows(SQLException.class, () -> handle.createStatement().executeQuery("select 1"));
			// Exactly one event is expected: an error in class 08, with no closed event.
			assertEquals(1, events.seen.size(), events.seen.toString());
			assertTrue(events.seen.get(0).startsWith("error 08"), events.seen.toString());
		}
	}

	private static void pipe(Socket from, Socket to) {
		new Thread(() -> {
			try {
				from.getInputStream().transferTo(to.getOutputStream());
			} catch (IOException e) {
			}
		}).start();
	}

	@Test
	void referenceRebuildsTheDataSource() throws Exception {
		for (BaseDataSource ds : List.of(new SimpleDataSource(), new ConnectionPool())) {
			configure(ds, TestSupport.port());
			Reference ref = ds.getReference();
			assertEquals(PGObjectFactory.class.getName(), ref.getFactoryClassName());
			// The name, context and environment arguments are null, so the copy is built from the
			// Reference alone.
			Object o = new PGObjectFactory().getObjectInstance(ref, null, null, null);
			assertSame(ds.getClass(), o.getClass());
			BaseDataSource copy = (BaseDataSource) o;
			assertEquals(List.of("localhost", TestSupport.port(), "system", TestSupport.USER, TestSupport.PASSWORD),
					List.of(copy.getServerName(), copy.getPortNumber(), copy.getDatabaseName(), copy.getUser(), copy.getPassword()));
			try (Connection c = copy.getConnection()) {
				assertFalse(c.isClosed());
			}
		}
		// A Reference to a class that the factory does not handle yields null rather than an
		// exception.
		assertNull(new PGObjectFactory().getObjectInstance(new Reference("java.lang.String"), null, null, null));
	}
}
