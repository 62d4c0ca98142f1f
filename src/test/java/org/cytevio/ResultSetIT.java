/*
 * Runs queries over a connection from TestSupport.connect and checks what the result set gives
 * back. It covers typed getters by index and by name, NULL handling through wasNull, and the
 * metadata's types, classes, precision and nullability. It also checks numerics at several widths
 * and dates before 2000. The batch tests connect with ;batchSize=2 so that rows come over more
 * than one fetch. They check that fetch size, setMaxRows, early close and a second query on the
 * same connection keep every row in order. The helpers longs and range build the lists those tests
 * compare.
 */
package org.cytevio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Rows read back through Jdbc3DbosResultSet, its metadata, and rows pulled batch by batch. */
class ResultSetIT {

	/**
	 * Drains rs from its current position, collecting column 1 of each remaining row as a long, so
	 * a result already moved past some rows yields only the rest.
	 */
	private static List<Long> longs(ResultSet rs) throws SQLException {
		List<Long> l = new ArrayList<>();
		while (rs.next())
			l.add(rs.getLong(1));
		return l;
	}

	/**
	 * Inclusive at both ends: range(1, 3) gives [1, 2, 3], and from greater than to gives an empty
	 * list.
	 */
	private static List<Long> range(int from, int to) {
		List<Long> l = new ArrayList<>();
		for (long i = from; i <= to; i++)
			l.add(i);
		return l;
	}

	/**
	 * The first row holds a value at or near the edge of each type, and the second holds only i4.
	 * Ordering by i4 desc puts the full row (70000) before the sparse one (0).
	 */
	@Test
	void everyTypeReadsBackWithMetaData() throws Exception {
		try (Connection c = TestSupport.connect(""); Statement st = c.createStatement()) {
			st.execute("create table rs_types (i1 tinyint, i2 smallint, i4 int not null, i8 bigint, f4 real,"
					+ " f8 double precision, n numeric(12,3), d date, t time, ts timestamp(6),"
					+ " iv interval day to second, tz time with time zone, b boolean, ch char(5), v varchar(10),"
					+ " bin varbinary(4))");
			st.executeUpdate("insert into rs_types values (-5, -300, 70000, 9223372036854775807, -1.17549435E-38,"
					+ " -2.2250738585072014E-308, -123456789.125, '2024-02-29', '13:14:15', '2024-02-29 13:14:15.123456',"
					+ " interval '1 02:03:04.000005' day to second,"
					+ " time with time zone '10:11:12+05:30', true, 'ab', 'h\u00e9llo', X'00ff10')");
			// Only i4 gets a value, so every other column of this row is NULL.
			st.executeUpdate("insert into rs_types (i4) values (0)");
			ResultSet rs = st.executeQuery("select * from rs_types order by i4 desc");
			assertTrue(rs.next());
			assertEquals(-5, rs.getByte(1));
			// Names resolve ignoring case: I2 and i4 both match columns created in lower case.
			assertEquals(-300, rs.getShort("I2"));
			assertEquals(70000, rs.getInt("i4"));
			assertEquals(Long.MAX_VALUE, rs.getLong(4));
			// The BIGINT column also reads as an exact BigDecimal, with no loss at Long.MAX_VALUE.
			assertEquals(BigDecimal.valueOf(Long.MAX_VALUE), rs.getBigDecimal(4));
			// The negative smallest normal float and double must come back unchanged.
			assertEquals(-1.17549435E-38f, rs.getFloat("f4"));
			assertEquals(-2.2250738585072014E-308, rs.getDouble(6));
			assertEquals(new BigDecimal("-123456789.125"), rs.getBigDecimal("n"));
			assertEquals(Date.valueOf("2024-02-29"), rs.getDate("d"));
			assertEquals(Time.valueOf("13:14:15"), rs.getTime(9));
			assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.123456"), rs.getTimestamp("ts"));
			// The interval reads back as text in days plus a clock time, keeping all six fraction
			// digits.
			assertEquals("1 day 02:03:04.000005", rs.getString("iv"));
			assertEquals("10:11:12+05:30", rs.getString(12));
			assertTrue(rs.getBoolean("b"));
			// CHAR(5) pads 'ab' with three spaces to its declared width.
			assertEquals("ab   ", rs.getString("ch"));
			assertEquals("h\u00e9llo", rs.getString("v"));
			assertArrayEquals(new byte[] { 0, -1, 16 }, rs.getBytes("bin"));
			// A binary column read as a string gives two lower-case hex digits per byte: 0 as 00,
			// -1 as ff, 16 as 10.
			assertEquals("00ff10", rs.getString("bin"));
			// wasNull reflects only the last getter, here the non-null binary column.
			assertFalse(rs.wasNull());

			ResultSetMetaData md = rs.getMetaData();
			assertEquals(16, md.getColumnCount());
			assertEquals("I4", md.getColumnName(3));
			// The expected JDBC type of each of the 16 columns in order. The interval and the time
			// with time zone both map to Types.OTHER.
			int[] types = { Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.REAL, Types.DOUBLE,
					Types.NUMERIC, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.OTHER, Types.OTHER, Types.BOOLEAN,
					Types.CHAR, Types.VARCHAR, Types.VARBINARY };
			for (int i = 1; i <= 16; i++) {
				assertEquals(types[i - 1], md.getColumnType(i), md.getColumnName(i));
				// The class of getObject must match getColumnClassName, and the display size must
				// fit the string form. Both are checked on the full row so that no value is null,
				// with the column name as the failure message.
				assertEquals(md.getColumnClassName(i), rs.getObject(i).getClass().getName(), md.getColumnName(i));
				assertTrue(md.getColumnDisplaySize(i) >= rs.getString(i).length(), md.getColumnName(i));
			}
			assertEquals("NUMERIC", md.getColumnTypeName(7));
			assertEquals(12, md.getPrecision(7));
			assertEquals(3, md.getScale(7));
			// Column 15 is varchar(10), so its precision is the declared length.
			assertEquals(10, md.getPrecision(15));
			// i4 was declared not null, and i1 has no constraint.
			assertEquals(ResultSetMetaData.columnNoNulls, md.isNullable(3));
			assertEquals(ResultSetMetaData.columnNullable, md.isNullable(1));

			// the second row: NULL everywhere but i4, in fixed and in varying columns
			assertTrue(rs.next());
			// A NULL int reads as 0 and sets wasNull, and the non-null 0 in i4 must clear it
			// again.
			assertEquals(0, rs.getInt(1));
			assertTrue(rs.wasNull());
			assertEquals(0, rs.getInt(3));
			assertFalse(rs.wasNull());
			assertEquals(0.0, rs.getDouble("f8"));
			assertTrue(rs.wasNull());
			// Index 7 is numeric, 8 date, 10 timestamp, 11 interval, 14 char, 15 varchar and 16
			// varbinary, and getObject returns null for each.
			for (int i : new int[] { 7, 8, 10, 11, 14, 15, 16 }) {
				assertNull(rs.getObject(i));
				assertTrue(rs.wasNull());
			}
			assertNull(rs.getString("v"));
			// A NULL boolean reads as false.
			assertFalse(rs.getBoolean("b"));
			// Only the two inserted rows exist.
			assertFalse(rs.next());
		}
	}

	/**
	 * The casts span precisions from 4 to 38 digits, with negative values, a fraction below one
	 * and a fully used numeric(38,0).
	 */
	@Test
	void numericsKeepSignAndScaleAtEveryWidth() throws Exception {
		try (Connection c = TestSupport.connect(""); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("select cast(-0.05 as numeric(5,2)), cast(5 as numeric(4,2)),"
					+ " cast(-12345678901234.567 as numeric(18,3)), cast(-12345678901234567890.1234 as numeric(30,4)),"
					+ " cast(99999999999999999999999999999999999999 as numeric(38,0)), cast(-12.75 as numeric(4,2))");
			assertTrue(rs.next());
			// -0.05 keeps its sign and leading zero, and a non-zero numeric reads as true.
			assertEquals("-0.05", rs.getString(1));
			assertTrue(rs.getBoolean(1));
			// The scale is kept: 5 cast to numeric(4,2) reads as 5.00.
			assertEquals("5.00", rs.getString(2));
			assertEquals(new BigDecimal("-12345678901234.567"), rs.getBigDecimal(3));
			assertEquals(new BigDecimal("-12345678901234567890.1234"), rs.getObject(4));
			assertEquals("99999999999999999999999999999999999999", rs.getString(5));
			// getInt truncates -12.75 to -12, getDouble is exact, and getBigDecimal(6, 1) gives
			// -12.8 at scale one.
			assertEquals(-12, rs.getInt(6));
			assertEquals(-12.75, rs.getDouble(6));
			assertEquals(new BigDecimal("-12.8"), rs.getBigDecimal(6, 1));
		}
	}

	/**
	 * Dates before 1970, the last microsecond of 1999 and a negative interval must all read back
	 * unchanged.
	 */
	@Test
	void datesAndTimestampsBefore2000() throws Exception {
		try (Connection c = TestSupport.connect(""); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("select cast('1969-07-20' as date), cast('1950-06-15 08:09:10.000001' as"
					+ " timestamp(6)), cast('1999-12-31 23:59:59.999999' as timestamp(6)), cast('1999-12-31' as date),"
					+ " cast(interval '-3' hour as interval day to second)");
			assertTrue(rs.next());
			assertEquals(Date.valueOf("1969-07-20"), rs.getDate(1));
			assertEquals(Timestamp.valueOf("1950-06-15 08:09:10.000001"), rs.getTimestamp(2));
			assertEquals(Timestamp.valueOf("1999-12-31 23:59:59.999999"), rs.getTimestamp(3));
			assertEquals("1999-12-31", rs.getString(4));
			// getDate on a timestamp column keeps only its date part.
			assertEquals("1950-06-15", rs.getDate(2).toString());
			// Minus three hours reads as -03:00:00, with no day part.
			assertEquals("-03:00:00", rs.getString(5));
		}
	}

	/**
	 * With batchSize=2 the 7 rows span several fetches and the last fetch is only partly filled.
	 * setFetchSize(3) then applies to the next result, and getFetchSize reports it.
	 */
	@Test
	void rowsArriveBatchByBatch() throws Exception {
		try (Connection c = TestSupport.connect(";batchSize=2"); Statement st = c.createStatement()) {
			assertEquals(range(1, 7), longs(st.executeQuery("select x from system_range(1, 7) order by x")));
			st.setFetchSize(3);
			ResultSet rs = st.executeQuery("select x from system_range(1, 10) order by x");
			assertEquals(3, rs.getFetchSize());
			assertEquals(range(1, 10), longs(rs));
		}
	}

	/**
	 * Nine rows match, but setMaxRows(3) stops the result after the third.
	 */
	@Test
	void maxRowsCapsAndTheRestIsReadAway() throws Exception {
		try (Connection c = TestSupport.connect(";batchSize=2"); Statement st = c.createStatement()) {
			st.setMaxRows(3);
			assertEquals(range(1, 3), longs(st.executeQuery("select x from system_range(1, 9) order by x")));
		}
	}

	@Test
	void closingReadsAwayTheRestAndAnotherQueryKeepsIt() throws Exception {
		try (Connection c = TestSupport.connect(";batchSize=2")) {
			Statement st = c.createStatement();
			ResultSet rs = st.executeQuery("select x from system_range(1, 9) order by x");
			assertTrue(rs.next());
			// Closed after one of nine rows. Any further next() fails, and isClosed stays true.
			rs.close();
			assertThrows(SQLException.class, rs::next);
			assertTrue(rs.isClosed());

			// Closing the statement while its new result is still mid-read must succeed.
			rs = st.executeQuery("select x from system_range(1, 9) order by x");
			assertTrue(rs.next());
			st.close();
			assertTrue(st.isClosed());

			// Two statements on one connection, where b runs its query while the result of a is
			// still open after one row.
			Statement a = c.createStatement(), b = c.createStatement();
			ResultSet first = a.executeQuery("select x from system_range(1, 9) order by x");
			assertTrue(first.next());
			assertEquals(range(5, 6), longs(b.executeQuery("select x from system_range(5, 6) order by x")));
			// the rest of the first result was read into its rows before the second query went out
			assertEquals(range(2, 9), longs(first));
			// Statement a can run a new query once its first result is drained.
			assertEquals(range(1, 3), longs(a.executeQuery("select x from system_range(1, 3) order by x")));
		}
	}

	/**
	 * getInt before next() fails since there is no current row. Index 2, an unknown name, metadata
	 * column 0 and previous() on a forward-only result all fail too, while ONE matches the alias
	 * one.
	 */
	@Test
	void badColumnsAndPositionsFail() throws Exception {
		try (Connection c = TestSupport.connect(""); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("select 1 as one");
			assertThrows(SQLException.class, () -> rs.getInt(1));
			assertTrue(rs.next());
			assertThrows(SQLException.class, () -> rs.getInt(2));
			assertThrows(SQLException.class, () -> rs.getInt("two"));
			assertThrows(SQLException.class, () -> rs.getMetaData().getColumnType(0));
			assertThrows(SQLException.class, rs::previous);
			assertEquals(1, rs.getInt("ONE"));
			assertFalse(rs.next());
		}
	}
}
