/*
 * Runs statements over a connection from TestSupport.connect and checks updates, counts and error
 * text, warnings for result-set options the driver refuses, prepared parameters of each type with
 * and without a calendar, statement batches and prepared batches, transactions, cancel and
 * notifications. Each result is checked by reading the rows back, sometimes through a second
 * connection that sees only committed data. The prepared batch tests use the session id from
 * unwrap. Creating a table named bulkETL_<session>_1 by hand shows the load dropped its own, or
 * makes the load fall back to one entry at a time.
 */
package org.cytevio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FilterReader;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.cytevio.jdbc1.AbstractJdbc1Connection;
import org.cytevio.jdbc2.AbstractJdbc2Statement;
import org.junit.jupiter.api.Test;

/** Statements, prepared statements, batches and the bulk load, transactions, cancel, notifications. */
class StatementIT {

	/**
	 * Reads column 1 of each remaining row as a string, so a NULL enters the list as null.
	 */
	private static List<String> strings(ResultSet rs) throws SQLException {
		List<String> l = new ArrayList<>();
		while (rs.next())
			l.add(rs.getString(1));
		return l;
	}

	/**
	 * The table name is concatenated into the SQL, so callers pass only fixed names. The single
	 * row of count(*) is read and returned.
	 */
	private static long count(Statement st, String table) throws SQLException {
		ResultSet rs = st.executeQuery("select count(*) from " + table);
		rs.next();
		return rs.getLong(1);
	}

	/** The date and time of d as the calendar's time zone shows them. */
	private static LocalDateTime shown(java.util.Date d, Calendar cal) {
		// Turns the instant of d into the wall-clock date and time in the zone of cal. Tests
		// compare against this where a value was sent in a zone other than the default.
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(d.getTime()), cal.getTimeZone().toZoneId());
	}

	/**
	 * The session id as the driver reports it, used to name the load's external table and matched
	 * as a notification's PID.
	 */
	private static int sessionId(Connection c) throws SQLException {
		return c.unwrap(AbstractJdbc1Connection.class).getSessionId();
	}

	@Test
	void updatesCountsResultsAndErrors() throws Exception {
		try (Connection c = TestSupport.connect(""); Statement st = c.createStatement()) {
			assertEquals(0, st.executeUpdate("create table st_upd (id int, v varchar(10))"));
			assertEquals(3, st.executeUpdate("insert into st_upd values (1, 'a'), (2, 'b'), (3, 'c')"));
			assertEquals(2, st.executeUpdate("update st_upd set v = 'x' where id > 1"));
			// execute returns false for a row count. The count then sits in getUpdateCount, and
			// getResultSet is null.
			assertFalse(st.execute("delete from st_upd where id = 3"));
			assertEquals(1, st.getUpdateCount());
			assertNull(st.getResultSet());

			assertTrue(st.execute("select v from st_upd order by id"));
			// With a result set current the update count is -1. After getMoreResults finds nothing
			// more, both getters report no result.
			assertEquals(-1, st.getUpdateCount());
			assertEquals(List.of("a", "x"), strings(st.getResultSet()));
			assertFalse(st.getMoreResults());
			assertNull(st.getResultSet());
			assertEquals(-1, st.getUpdateCount());

			// The error text carries the table name in upper case.
			SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("select * from st_nosuch"));
			assertTrue(e.getMessage().contains("ST_NOSUCH"), e.getMessage());
			// A non-query through executeQuery and a query through executeUpdate both fail, and
			// the table still holds the two rows left after deleting id 3.
			assertThrows(SQLException.class, () -> st.executeQuery("delete from st_upd where id = 9"));
			assertThrows(SQLException.class, () -> st.executeUpdate("select id from st_upd"));
			assertEquals(2, count(st, "st_upd"));
		}
	}

	/**
	 * Scrollable and updatable are set through the driver's statement class. Each is refused with
	 * a warning chained in call order, and the type stays forward-only.
	 */
	@Test
	void unsupportedResultSetOptionsWarn() throws Exception {
		try (Connection c = TestSupport.connect(""); Statement st = c.createStatement()) {
			AbstractJdbc2Statement s2 = st.unwrap(AbstractJdbc2Statement.class);
			s2.setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);
			s2.setResultSetConcurrency(ResultSet.CONCUR_UPDATABLE);
			SQLWarning w = st.getWarnings();
			assertTrue(w.getMessage().contains("ResultSetType"), w.getMessage());
			assertTrue(w.getNextWarning().getMessage().contains("ResultSetConcurrency"));
			assertEquals(ResultSet.TYPE_FORWARD_ONLY, st.getResultSetType());
			// clearWarnings empties the whole chain, so getWarnings returns null.
			st.clearWarnings();
			assertNull(st.getWarnings());
		}
	}

	@Test
	void preparedStatementsSendTheirValues() throws Exception {
		try (Connection c = TestSupport.connect(""); Statement st = c.createStatement()) {
			st.execute("create table st_prep (id int, s varchar(20), n numeric(6,2), d date, t time, ts timestamp(6),"
					+ " b boolean, bin varbinary(3))");
			PreparedStatement ps = c.prepareStatement("insert into st_prep values (?, ?, ?, ?, ?, ?, ?, ?)");
			assertEquals(8, ps.getParameterMetaData().getParameterCount());
			assertEquals(ResultSet.TYPE_FORWARD_ONLY, ps.getResultSetType());
			// a zone far from the default: values are sent as this calendar shows them
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TimeZone.getDefault().getRawOffset() < 0 ? "GMT+10:00" : "GMT-10:00"));
			ps.setInt(1, 1);
			// The reader hands out at most one char per read call, so all six chars of "it's ?"
			// arrive only over six reads. The quote and question mark must reach the table as
			// data.
			ps.setCharacterStream(2, new FilterReader(new StringReader("it's ?")) {
				public int read(char[] b, int off, int len) throws IOException {
					return super.read(b, off, Math.min(len, 1));
				}
			}, 6);
			ps.setBigDecimal(3, new BigDecimal("-1.25"));
			ps.setDate(4, Date.valueOf("1999-02-03"), cal);
			// The time goes without a calendar here while the date and timestamp use cal. The
			// second row reverses this for the time.
			ps.setTime(5, Time.valueOf("04:05:06"));
			ps.setTimestamp(6, Timestamp.valueOf("2001-02-03 04:05:06.000007"), cal);
			ps.setBoolean(7, true);
			ps.setBytes(8, new byte[] { 1, -2 });
			assertEquals(1, ps.executeUpdate());

			// After clearParameters nothing is bound, so execution fails naming parameter 1.
			ps.clearParameters();
			SQLException e = assertThrows(SQLException.class, ps::executeUpdate);
			assertTrue(e.getMessage().contains("parameter 1"), e.getMessage());
			ps.setObject(1, 2);
			ps.setNull(2, Types.VARCHAR);
			// setObject with a target type converts the string: "7" stores as 7.00 in
			// numeric(6,2), and the text timestamp stores as midnight 1970-01-01.
			ps.setObject(3, "7", Types.NUMERIC);
			ps.setDate(4, Date.valueOf("2020-01-01"));
			ps.setTime(5, Time.valueOf("00:00:01"), cal);
			ps.setObject(6, "1970-01-01 00:00:00", Types.TIMESTAMP);
			// A null through setObject or setString stores NULL in the boolean and binary columns.
			ps.setObject(7, null);
			ps.setString(8, null);
			assertEquals(1, ps.executeUpdate());

			// The ? inside the quoted literal is not a parameter. Only the one in the where clause
			// takes index 1, and setInt(2, 0) fails.
			PreparedStatement q = c.prepareStatement("select s, n, d, t, ts, b, bin, '?' from st_prep where id = ?");
			q.setInt(1, 1);
			ResultSet rs = q.executeQuery();
			assertTrue(rs.next());
			assertEquals("it's ?", rs.getString(1));
			assertEquals(new BigDecimal("-1.25"), rs.getBigDecimal(2));
			// A date sent with cal is stored as cal shows that instant, which can be a day off
			// from 1999-02-03.
			assertEquals(shown(Date.valueOf("1999-02-03"), cal).toLocalDate().toString(), rs.getString(3));
			assertEquals(Time.valueOf("04:05:06"), rs.getTime(4));
			Timestamp ts = Timestamp.valueOf("2001-02-03 04:05:06.000007");
			// Read with the same calendar, the timestamp comes back as sent. Read without it, the
			// value is the wall time that cal's zone showed.
			assertEquals(ts, rs.getTimestamp(5, cal));
			assertEquals(Timestamp.valueOf(LocalDateTime.ofInstant(ts.toInstant(), cal.getTimeZone().toZoneId())), rs.getTimestamp(5));
			assertTrue(rs.getBoolean(6));
			assertArrayEquals(new byte[] { 1, -2 }, rs.getBytes(7));
			assertEquals("?", rs.getString(8));
			q.setInt(1, 2);
			rs = q.executeQuery();
			assertTrue(rs.next());
			assertNull(rs.getString(1));
			assertEquals(new BigDecimal("7.00"), rs.getBigDecimal(2));
			// The time sent with cal reads back as cal's zone shows 00:00:01.
			assertEquals(shown(Time.valueOf("00:00:01"), cal).toLocalTime().toString(), rs.getString(4));
			assertEquals(Timestamp.valueOf("1970-01-01 00:00:00"), rs.getTimestamp(5));
			assertNull(rs.getObject(6));
			assertNull(rs.getBytes(7));
			assertThrows(SQLException.class, () -> q.setInt(2, 0));
		}
	}

	@Test
	void statementBatchRunsEachEntry() throws Exception {
		try (Connection c = TestSupport.connect(""); Statement st = c.createStatement()) {
			st.execute("create table st_sbatch (id int primary key)");
			st.addBatch("insert into st_sbatch values (1)");
			st.addBatch("insert into st_sbatch values (2), (3)");
			st.addBatch("delete from st_sbatch where id > 1");
			// Counts come per entry: 1 insert, 2 inserts, and a delete of ids 2 and 3.
			assertArrayEquals(new int[] { 1, 2, 2 }, st.executeBatch());
			st.addBatch("insert into st_sbatch values (5)");
			// This entry repeats key 1. The message counts entries from zero, and the count of 2
			// (ids 1 and 5) shows entry 0 was kept.
			st.addBatch("insert into st_sbatch values (1)");
			BatchUpdateException e = assertThrows(BatchUpdateException.class, st::executeBatch);
			assertTrue(e.getMessage().startsWith("Batch entry 1 "), e.getMessage());
			assertEquals(2, count(st, "st_sbatch"));
		}
	}

	@Test
	void preparedBatchGoesThroughTheBulkLoad() throws Exception {
		try (Connection c = TestSupport.connect(""); Statement st = c.createStatement()) {
			st.execute("create table st_bulk (id int, s varchar(30), n numeric(5,1))");
			// A quote, tab, backslash, newline, a real NULL and the text "null" must all pass
			// through the load as data and read back unchanged.
			String[] values = { "it's", "tab\there", "back\\slash", "new\nline", null, "null", "'quoted'" };
			PreparedStatement ps = c.prepareStatement("insert into st_bulk values (?, ?, ?)");
			for (int i = 0; i < values.length; i++) {
				ps.setInt(1, i);
				ps.setString(2, values[i]);
				// Row 2 gets a NULL numeric, and the others get i plus .5, e.g. 3.5 for row 3.
				if (i == 2)
					ps.setNull(3, Types.NUMERIC);
				else
					ps.setBigDecimal(3, new BigDecimal(i + ".5"));
				ps.addBatch();
			}
			// A batch through the load gives SUCCESS_NO_INFO for each entry in place of row
			// counts.
			int[] counts = ps.executeBatch();
			assertEquals(values.length, counts.length);
			for (int n : counts)
				assertEquals(Statement.SUCCESS_NO_INFO, n);
			ResultSet rs = st.executeQuery("select s, n from st_bulk order by id");
			for (int i = 0; i < values.length; i++) {
				assertTrue(rs.next());
				assertEquals(values[i], rs.getString(1));
				assertEquals(i == 2 ? null : new BigDecimal(i + ".5"), rs.getBigDecimal(2));
			}
			assertFalse(rs.next());
			// the external table of the load is gone: one of that name can be made again
			st.execute("create external table bulkETL_" + sessionId(c) + "_1 (c0 varchar(1)) using (remotesource 'jdbc')");
		}
	}

	@Test
	void batchFallbacksAndFailures() throws Exception {
		try (Connection c = TestSupport.connect(""); Statement st = c.createStatement()) {
			st.execute("create table st_fall (id int primary key, s varchar(9))");
			PreparedStatement ps = c.prepareStatement("insert into st_fall values (?, ?)");
			// Parameter 2 is set once and stays bound across every addBatch and executeBatch
			// below.
			ps.setString(2, "a\\b\tc");
			// one entry runs as it is, without a load
			ps.setInt(1, 1);
			ps.addBatch();
			// A single entry gives a real count of 1.
			assertArrayEquals(new int[] { 1 }, ps.executeBatch());
			// the load's external table can't be made: the entries run one by one
			st.execute("create external table bulkETL_" + sessionId(c) + "_1 (c0 varchar(1)) using (remotesource 'jdbc')");
			for (int i = 2; i <= 3; i++) {
				ps.setInt(1, i);
				ps.addBatch();
			}
			// Run one by one, the entries give a count of 1 each, and the backslash and tab arrive
			// intact.
			assertArrayEquals(new int[] { 1, 1 }, ps.executeBatch());
			assertEquals(List.of("a\\b\tc"), strings(st.executeQuery("select s from st_fall where id = 3")));
			// a load the server rejects fails as a whole and the connection goes on
			for (int i = 4; i >= 3; i--) {
				ps.setInt(1, i);
				ps.addBatch();
			}
			SQLException e = assertThrows(SQLException.class, ps::executeBatch);
			assertTrue(e.getMessage().contains("bulk load failed"), e.getMessage());
			assertEquals(3, count(st, "st_fall"));
			// A batch against a missing table fails, and st_fall is unchanged.
			PreparedStatement bad = c.prepareStatement("insert into st_nosuch values (?)");
			for (int i = 0; i < 2; i++) {
				bad.setInt(1, i);
				bad.addBatch();
			}
			assertThrows(SQLException.class, bad::executeBatch);
			assertEquals(3, count(st, "st_fall"));
		}
	}

	@Test
	void transactionsCommitAndRollBack() throws Exception {
		try (Connection setup = TestSupport.connect(""); Statement s0 = setup.createStatement()) {
			s0.execute("create table st_tx (id int)");
			// Inserts on this connection stay unseen by setup until commit.
			try (Connection c = TestSupport.connect(";autocommit=false"); Statement st = c.createStatement()) {
				assertFalse(c.getAutoCommit());
				st.executeUpdate("insert into st_tx values (1)");
				assertEquals(0, count(s0, "st_tx"));
				c.rollback();
				assertEquals(0, count(st, "st_tx"));
				st.executeUpdate("insert into st_tx values (2)");
				c.commit();
				assertEquals(1, count(s0, "st_tx"));
				st.executeUpdate("insert into st_tx values (3)");
				// Rows 1 and 3 are rolled back, so only the committed row 2 survives the close.
				c.rollback();
			}
			assertEquals(1, count(s0, "st_tx"));
			// With autocommit turned off on an open connection, rollback undoes the delete.
			setup.setAutoCommit(false);
			s0.executeUpdate("delete from st_tx");
			setup.rollback();
			assertEquals(1, count(s0, "st_tx"));
		}
	}

	@Test
	void cancelStopsALongQuery() throws Exception {
		try (Connection c = TestSupport.connect(""); Statement st = c.createStatement()) {
			// Sends a cancel every 200 ms and keeps going until the sleep is interrupted, so the
			// query is stopped whenever it starts running.
			Thread canceller = new Thread(() -> {
				try {
					while (true) {
						Thread.sleep(200);
						st.cancel();
					}
				} catch (Exception e) {
					// interrupted: the query has ended
				}
			});
			canceller.start();
			try {
				// The cross join has 10^10 pairs and no product equals -1, so only a cancel ends
				// it. The 30 second limit fails the test if no cancel lands.
				assertTimeoutPreemptively(Duration.ofSeconds(30), () -> assertThrows(SQLException.class,
						() -> st.executeQuery("select count(*) from system_range(1, 100000) a, system_range(1, 100000) b"
								+ " where a.x * b.x = -1")));
			} finally {
				// Interrupt and join before the next query, so the canceller thread has stopped by
				// then.
				canceller.interrupt();
				canceller.join();
			}
			Thread.sleep(300);	// a cancel still on its way must not meet the next query
			// The statement stays usable after the cancel.
			assertEquals(List.of("1"), strings(st.executeQuery("select 1")));
		}
	}

	@Test
	void notificationsArriveOnce() throws Exception {
		try (Connection listener = TestSupport.connect(""); Connection sender = TestSupport.connect("");
				Statement ls = listener.createStatement(); Statement ss = sender.createStatement()) {
			PGConnection pg = listener.unwrap(PGConnection.class);
			ls.execute("LISTEN st_channel");
			ss.execute("NOTIFY st_channel");
			// The listener runs a query before reading. The single NOTIFY then yields exactly one
			// entry, with the channel and the sender's session id.
			ls.execute("select 1");
			PGNotification[] n = pg.getNotifications();
			assertNotNull(n);
			assertEquals(1, n.length);
			assertEquals("st_channel", n[0].getName());
			assertEquals(sessionId(sender), n[0].getPID());
			// After a further query nothing new has come, and getNotifications returns null rather
			// than an empty array.
			ls.execute("select 1");
			assertNull(pg.getNotifications());
		}
	}
}
