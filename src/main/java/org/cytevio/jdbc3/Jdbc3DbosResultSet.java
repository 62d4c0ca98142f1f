/*
 * Decodes the values of the current result row from the raw binary column bytes, choosing the
 * decoding by the per-column type code in the tuple descriptor rather than by the JDBC type the
 * caller asks for. Every column getter follows one pattern: check the index, shift it from 1-based
 * to 0-based, record nullness in wasNullFlag, then switch on m_dtd.field_type. Dates and
 * timestamps are counted from 2000-01-01 and turned into calendar fields through Julian day
 * numbers, using one Calendar and scratch array that resetCalendar creates once and resets before
 * each use. The getters call one another: getString and getObject use the date, time, interval and
 * zone getters, getTime and getDate use getTimestamp for timestamp columns, and getTimestamp uses
 * getDate for date columns. Interval values are split into year-to-second fields and then written
 * as text.
 */
package org.cytevio.jdbc3;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import org.cytevio.Field;
import org.cytevio.core.NzNumeric;
import org.cytevio.core.NzTypes;
import org.cytevio.core.dbosTupleDesc;
import org.cytevio.util.PSQLException;
import org.cytevio.util.PSQLState;

/**
 * The row data (this_row), column metadata, connection, wasNullFlag and checkResultSet are
 * inherited from AbstractJdbc3ResultSet; only the type-driven decoding is defined here.
 */
public class Jdbc3DbosResultSet extends AbstractJdbc3ResultSet implements ResultSet {

	/**
	 * Per-column descriptor: field_type selects the decoding branch, and for numerics field_size
	 * packs precision and scale while field_trueSize gives the stored byte length.
	 */
	private dbosTupleDesc m_dtd;
	/**
	 * Created lazily by resetCalendar and then shared by every date and time getter, so its zone
	 * and fields are overwritten on each call.
	 */
	private Calendar m_clndr = null;
	private SimpleDateFormat m_sdf = null;
	/**
	 * Filled by j2date as year, month 1 to 12, and day.
	 */
	private int[] m_ymd;
	private long[] m_hmsf;
	/**
	 * The only style encodeTimeSpan formats; any other style value yields just "0".
	 */
	private static final int USE_ISO_DATES = 1;

	public Jdbc3DbosResultSet(Jdbc3Connection c, Statement s, Field[] fields, Vector tuples, String status,
			int updateCount, long insertOID, boolean binaryResultSet, dbosTupleDesc tupdesc) throws SQLException {

		super(c, s, fields, tuples, status, updateCount, insertOID, binaryResultSet);
		// Every getter reads m_dtd.field_type, so the descriptor must be present and must describe
		// the same columns as the row arrays.
		m_dtd = tupdesc;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		// Metadata is built anew on each call from the row count, the field list and the tuple
		// descriptor.
		return new Jdbc3DbosResultSetMetaData(rows, fields, m_dtd);
	}

	public Clob getClob(int i) throws SQLException {
		checkResultSet(i);
		// Always throws; the column contents are never read.
		throw org.cytevio.Driver.notImplemented(this.getClass(), "getClob(int)");
	}

	public Blob getBlob(int i) throws SQLException {
		checkResultSet(i);
		throw org.cytevio.Driver.notImplemented(this.getClass(), "getBlob(int)");
	}

	public int getInt(int columnIndex) throws SQLException {

		checkResultSet(columnIndex);

		// JDBC indices start at 1 while the row array starts at 0; any later call back into
		// another public getter must pass columnIndex + 1.
		--columnIndex;

		// The assignment records nullness for wasNull(); a null column yields 0.
		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return 0;

		try {

			switch (m_dtd.field_type[columnIndex]) {

			case NzTypes.NzTypeInt1:
				// The single signed byte is widened, so a stored 0xFF reads as -1.
				return this_row[columnIndex][0];

			case NzTypes.NzTypeChar:
			case NzTypes.NzTypeVarChar:
			case NzTypes.NzTypeVarFixedChar:
				// Text is trimmed and parsed as a whole integer; text such as "1.5" raises
				// NumberFormatException, which is not an SQLException and so passes through the
				// catch below untouched.
				return Integer.parseInt((new String(this_row[columnIndex])).trim());

			case NzTypes.NzTypeInt2:
				return NzTypes.byteArrToInt16(this_row[columnIndex]);

			case NzTypes.NzTypeInt:
				return NzTypes.byteArrToInt32(this_row[columnIndex]);

			case NzTypes.NzTypeInt8:
				// The narrowing cast keeps the low 32 bits, so 4294967297 reads as 1.
				return (int) NzTypes.byteArrToInt64(this_row[columnIndex]);

			case NzTypes.NzTypeFloat:
				// The float is rebuilt from its bit pattern and truncated toward zero: 2.9 gives 2
				// and -2.9 gives -2.
				return (int) Float.intBitsToFloat(NzTypes.byteArrToInt32(this_row[columnIndex]));

			case NzTypes.NzTypeDouble:
				{
					return (int) Double.longBitsToDouble(NzTypes.byteArrToInt64(this_row[columnIndex]));
				}

			case NzTypes.NzTypeNumeric:
				{
					// field_size holds precision in bits 8 to 14 and scale in the low 8 bits; for
					// example 0x0A02 gives precision 10 and scale 2.
					int prec = ((m_dtd.field_size[columnIndex] >> 8) & 0x7F);
					int scale = ((m_dtd.field_size[columnIndex]) & 0xFF);
					// numParts is the count of digit words in the stored value, derived from its
					// byte length.
					int numParts = (m_dtd.field_trueSize[columnIndex] / NzNumeric.NUMERIC_DIGIT_SIZE);

					String s = NzNumeric.decodeNumeric(this_row[columnIndex], prec, scale, numParts);
					// The decoded text is cut at the decimal point rather than rounded, so "12.75"
					// gives 12 and "-0.5" gives 0.
					return Integer.parseInt((s.indexOf('.') == -1) ? s : s.substring(0, s.indexOf('.')));
				}

			case NzTypes.NzTypeBool:
				// The stored byte is returned as is, without mapping it to 0 or 1.
				return this_row[columnIndex][0];

			default:
				// Types without a branch here, such as dates and intervals, are rejected.
				throw new org.cytevio.util.PSQLException("cytevio.res.badint", new String(this_row[columnIndex]),
						org.cytevio.util.PSQLState.UNKNOWN_STATE);

			}

		}
		catch (SQLException e) {
			// Only SQLExceptions are caught and they are rethrown unchanged; parse and index
			// errors propagate as runtime exceptions.
			throw e;
		}
	}

	public String getString(int columnIndex) throws SQLException {
		checkResultSet(columnIndex);

		--columnIndex;

		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return null;

		try {
			switch (m_dtd.field_type[columnIndex]) {

			case NzTypes.NzTypeBool:
				// Only a stored byte of exactly 1 gives "t"; any other value, including other
				// nonzero bytes, gives "f".
				if (this_row[columnIndex][0] == 1) {
					return (new String("t"));
				} else {
					return (new String("f"));
				}

			case NzTypes.NzTypeChar:
			case NzTypes.NzTypeVarChar:
			case NzTypes.NzTypeVarFixedChar:
				// Text columns use the connection's encoding, while NChar and NVarChar below always decode
				// as UTF-8.
				return connection.getEncoding().decode(this_row[columnIndex]);

			case NzTypes.NzTypeInt1:
				// The byte is printed signed, so 0xFF prints as "-1".
				return String.valueOf(this_row[columnIndex][0]);

			case NzTypes.NzTypeInt2:
				return String.valueOf(NzTypes.byteArrToInt16(this_row[columnIndex]));

			case NzTypes.NzTypeInt:
				return String.valueOf(NzTypes.byteArrToInt32(this_row[columnIndex]));

			case NzTypes.NzTypeInt8:
				return String.valueOf(NzTypes.byteArrToInt64(this_row[columnIndex]));

			case NzTypes.NzTypeFloat:
				// Java float formatting is used, so large values appear in exponent form such as
				// "1.0E10".
				return String.valueOf(Float.intBitsToFloat(NzTypes.byteArrToInt32(this_row[columnIndex])));

			case NzTypes.NzTypeDouble:
				return String.valueOf(Double.longBitsToDouble(NzTypes
						.byteArrToInt64(this_row[columnIndex])));

			case NzTypes.NzTypeNumeric:
				{
					int prec = ((m_dtd.field_size[columnIndex] >> 8) & 0x7F);
					int scale = ((m_dtd.field_size[columnIndex]) & 0xFF);
					int numParts = (m_dtd.field_trueSize[columnIndex] / NzNumeric.NUMERIC_DIGIT_SIZE);

					// The decoded numeric text is returned as produced, keeping its scale.
					return (NzNumeric.decodeNumeric(this_row[columnIndex], prec, scale, numParts));
				}
			case NzTypes.NzTypeInterval:
				// The helper decrements the index itself, so the 1-based form is passed back.
				return (getInterval(columnIndex + 1));

			case NzTypes.NzTypeTimeTz:
				return (getTimeTzStr(columnIndex + 1));

			case NzTypes.NzTypeTimestamp:
				// Timestamp.toString renders yyyy-mm-dd hh:mm:ss.f in the JVM default zone.
				return getTimestamp(columnIndex + 1).toString();
			case NzTypes.NzTypeDate:
				return getDate(columnIndex + 1).toString();
			case NzTypes.NzTypeTime:
				return getTime(columnIndex + 1).toString();

			case NzTypes.NzTypeNChar:
			case NzTypes.NzTypeNVarChar:
				// National character columns decode as UTF-8 whatever the connection encoding is.
				return connection.getUtf8Encoding().decode(this_row[columnIndex]);

			case NzTypes.NzTypeBinary:
				// hex digits, the form setBytes writes
				return java.util.HexFormat.of().formatHex(this_row[columnIndex]);

			default:
				// Types without a branch here are rejected with the raw bytes in the message.
				throw new PSQLException("Unknown DataType", new String(this_row[columnIndex]),
						PSQLState.UNKNOWN_STATE);
			}

		}
		catch (SQLException e) {

			throw e;
		}
	}

	public Time getTime(int columnIndex) throws SQLException {
		// A null calendar makes the value be read in the JVM default time zone.
		return getTime(columnIndex, null);
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {

		checkResultSet(columnIndex);

		--columnIndex;

		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return null;

		try {

			switch (m_dtd.field_type[columnIndex]) {

			case NzTypes.NzTypeTime:
				{
					// The value is microseconds since midnight; dividing by 1,000,000 drops the
					// fraction. For example 45296000000 gives 45296 seconds, which splits into
					// 12:34:56.
					long val = NzTypes.byteArrToInt64(this_row[columnIndex]);

					int seconds = (int) (val / 1000000);
					int hours, minutes;

					// Must precede the field arithmetic and set() so the shared calendar starts
					// from zero milliseconds in the right zone.
					resetCalendar(cal);

					hours = seconds / 3600;
					seconds -= hours * 3600;
					minutes = seconds / 60;
					seconds -= minutes * 60;
					// The time is placed on 1970-01-01 in the calendar's time zone, or the default
					// one. resetCalendar has already zeroed the milliseconds that set() leaves
					// untouched.
					m_clndr.set(1970, Calendar.JANUARY, 1, hours, minutes, seconds);

					return new Time(m_clndr.getTimeInMillis());
				}
			case NzTypes.NzTypeTimestamp:
				{
					Timestamp ts = getTimestamp(columnIndex + 1, cal);
					// The Time keeps the full millisecond value, including the date part of the
					// timestamp.
					return new Time(ts.getTime());
				}
			case NzTypes.NzTypeChar:
			case NzTypes.NzTypeVarChar:
			case NzTypes.NzTypeVarFixedChar:
				{
					String s = new String(this_row[columnIndex]);
					try {
						String sTime = s.trim();
						// Time.valueOf accepts only hh:mm:ss, so "12:34:56.789" is cut to
						// "12:34:56" when the dot sits right after the seconds.
						if (sTime.indexOf('.') == 8)
							sTime = sTime.substring(0, 8);
						return (Time.valueOf(sTime));
					} catch (Exception e) {
						// If the string we are trying to conver to Time is
						// coming in as a Timestamp, try converting it to
						// Timestamp type first and get Time.
						try {
							// Full timestamp text such as "2020-05-01 12:00:00" is accepted as a
							// second try.
							Timestamp ts = Timestamp.valueOf(s.trim());
							return new Time(ts.getTime());
						} catch (Exception e2) {
							// Panic : Couldn't convert to Time or Timestamp
							throw new PSQLException("cytevio.res.badTime", new String(this_row[columnIndex]),
									PSQLState.UNKNOWN_STATE);
						}

					}
				}
			default:
				// Types other than time, timestamp or text cannot be read as a Time.
				throw new PSQLException("cytevio.res.badTime", new String(this_row[columnIndex]),
						PSQLState.UNKNOWN_STATE);

			}

		}
		catch (SQLException e) {

			throw e;
		}
	}

	public Date getDate(int columnIndex) throws SQLException {
		// A null calendar means the default time zone.
		return getDate(columnIndex, null);
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {

		checkResultSet(columnIndex);

		--columnIndex;

		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return null;

		try {

			switch (m_dtd.field_type[columnIndex]) {

			case NzTypes.NzTypeDate:
				{
					// The stored value counts days from 2000-01-01 and is negative for earlier
					// dates.
					int val = NzTypes.byteArrToInt32(this_row[columnIndex]);
					resetCalendar(cal);

					// The day offset becomes a Julian day number and then calendar fields; 0 gives
					// 2000-01-01 and 31 gives 2000-02-01.
					j2date((val + date2j(2000, 1, 1)), m_ymd);

					// Calendar months are 0-based, hence the minus one; the time is midnight in
					// the chosen zone.
					m_clndr.set(m_ymd[0], m_ymd[1] - 1, m_ymd[2], 0, 0, 0);

					return new Date(m_clndr.getTimeInMillis());
				}

			case NzTypes.NzTypeTimestamp:
				{
					Timestamp ts = getTimestamp(columnIndex + 1, cal);

					// The time of day from the timestamp is kept in the Date's millisecond value.
					return new Date(ts.getTime());
				}

			case NzTypes.NzTypeChar:
			case NzTypes.NzTypeVarChar:
			case NzTypes.NzTypeVarFixedChar:
				{
					String s = new String(this_row[columnIndex]);

					try {
						// Date.valueOf accepts yyyy-[m]m-[d]d; full timestamp text falls through
						// to the second attempt.
						return (Date.valueOf(s.trim()));
					} catch (Exception e) {
						// If the string we are trying to conver to Date is
						// coming in as a Timestamp, try converting it to
						// Timestamp type first and get Date.
						try {
							Timestamp ts = Timestamp.valueOf(s.trim());
							return new Date(ts.getTime());
						} catch (Exception e2) {
							// Panic : Couldn't convert to Date or Timestamp
							throw new PSQLException("cytevio.res.badDate", new String(this_row[columnIndex]),
									PSQLState.UNKNOWN_STATE);
						}

					}

				}
			default:
				// Types other than date, timestamp or text cannot be read as a Date.
				throw new PSQLException("cytevio.res.badTime", new String(this_row[columnIndex]),
						PSQLState.UNKNOWN_STATE);

			}
		}
		catch (SQLException e) {

			throw e;
		}

	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		// A null calendar means the default time zone.
		return getTimestamp(columnIndex, null);
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {

		checkResultSet(columnIndex);

		--columnIndex;

		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return null;

		try {
			switch (m_dtd.field_type[columnIndex]) {

			case NzTypes.NzTypeTimestamp:
				{
					// The value is microseconds since 2000-01-01 00:00, signed.
					long val = NzTypes.byteArrToInt64(this_row[columnIndex]);
					// value is in microseconds since 2000-01-01
					long day = val / 86400000000L;
					long date = 0;
					long time = 0;
					long trem = 0;
					int nanos = 0;
					int hr = 0;
					int mn = 0;
					int sec = 0;
					Timestamp ts;

					// compute hours/min/sec/nanos.
					time = (val % 86400000000L);
					// Java's remainder keeps the dividend's sign, so a negative time of day is
					// moved into the previous day; for val = -1, day becomes -1 and time
					// 86399999999, which is 1999-12-31 23:59:59.999999.
					if (time < 0) {
						time += 86400000000L;
						day -= 1;
					}

					// Days before Julian day 0, that is day below -2451545, are rejected because
					// j2date assumes a non-negative day number.
					if (day < -date2j(2000, 1, 1))

						throw new PSQLException("Cannot handle negative Julian days", "", PSQLState.UNKNOWN_STATE);

					// compute julian date
					date = date2j(2000, 1, 1) + day;
					// Resets the shared calendar before the fields are set, so no prior zone or
					// millisecond value carries over.
					resetCalendar(cal);

					j2date((int) date, m_ymd);

					// Sub-second microseconds become nanoseconds; a remainder of 123456 gives
					// 123456000.
					nanos = (int) ((time % 1000000) * 1000);

					// Whole seconds of the day are split into hours, minutes and seconds; 3723
					// gives 1, 2 and 3.
					trem = (time / 1000000);
					hr = (int) (trem / 3600);
					trem -= (hr * 3600);
					mn = (int) (trem / 60);
					trem -= (mn * 60);
					sec = (int) trem;
					m_clndr.set(m_ymd[0], m_ymd[1] - 1, m_ymd[2], hr, mn, sec);
					// The calendar's milliseconds are zero, so this holds whole seconds only and
					// setNanos then supplies the fraction.
					ts = new Timestamp(m_clndr.getTimeInMillis());
					ts.setNanos(nanos);
					return ts;

				}

			case NzTypes.NzTypeDate:
				{
					// A date column becomes a timestamp at midnight in the chosen zone.
					Date d = getDate(columnIndex + 1, cal);

					return (new Timestamp(d.getTime()));
				}

			case NzTypes.NzTypeChar:
			case NzTypes.NzTypeVarChar:
			case NzTypes.NzTypeVarFixedChar:
				{
					String s = new String(this_row[columnIndex]);

					try {
						// Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss[.f]; date-only text falls
						// through to Date.valueOf.
						return Timestamp.valueOf(s.trim());
					} catch (Exception e) {
						// If the string we are trying to conver to Timestamp
						// is coming in as a Date, try converting it to
						// Date type first and get Timestamp.
						try {
							Date d = Date.valueOf(s.trim());
							return new Timestamp(d.getTime());
						} catch (Exception e2) {

							throw new PSQLException("cytevio.res.badTimeStamp", new String(this_row[columnIndex]),
									PSQLState.UNKNOWN_STATE);
						}

					}

				}
			default:
				throw new PSQLException("cytevio.res.badTimeStamp", new String(this_row[columnIndex]),
						PSQLState.UNKNOWN_STATE);
			}
		} catch (SQLException e) {

			throw e;
		}

	}

	public java.math.BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		checkResultSet(columnIndex);

		--columnIndex;

		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return null;

		switch (m_dtd.field_type[columnIndex]) {

		case NzTypes.NzTypeChar:
		case NzTypes.NzTypeVarChar:
		case NzTypes.NzTypeVarFixedChar:
			// The text goes to the BigDecimal constructor untrimmed, so it must be a plain decimal
			// literal as stored.
			return new java.math.BigDecimal((new String(this_row[columnIndex])));

		case NzTypes.NzTypeInt1:
			// Small integer values convert through double exactly.
			return new java.math.BigDecimal((double) this_row[columnIndex][0]);

		case NzTypes.NzTypeBool:
			return new java.math.BigDecimal((double) this_row[columnIndex][0]);
		case NzTypes.NzTypeInt2:
			return new java.math.BigDecimal((double) NzTypes.byteArrToInt16(this_row[columnIndex]));
		case NzTypes.NzTypeInt:
			return new java.math.BigDecimal((double) NzTypes.byteArrToInt32(this_row[columnIndex]));
		case NzTypes.NzTypeInt8:
			// valueOf keeps all 64 bits, with no pass through double.
			return java.math.BigDecimal.valueOf(NzTypes.byteArrToInt64(this_row[columnIndex]));
		case NzTypes.NzTypeFloat:
			// new BigDecimal(double) keeps the exact binary value, so 0.1f becomes
			// 0.100000001490116119384765625.
			return new java.math.BigDecimal(Float.intBitsToFloat(NzTypes.byteArrToInt32(this_row[columnIndex])));
		case NzTypes.NzTypeDouble:
			{
				return new java.math.BigDecimal(Double.longBitsToDouble(NzTypes.byteArrToInt64(this_row[columnIndex])));
			}
		case NzTypes.NzTypeNumeric:
			{

				int prec = ((m_dtd.field_size[columnIndex] >> 8) & 0x7F);
				int scale = ((m_dtd.field_size[columnIndex]) & 0xFF);
				int numParts = (m_dtd.field_trueSize[columnIndex] / NzNumeric.NUMERIC_DIGIT_SIZE);

				String s = NzNumeric.decodeNumeric(this_row[columnIndex], prec, scale, numParts);
				// The BigDecimal keeps the scale of the decoded text, so "12.50" has scale 2.
				return new java.math.BigDecimal(s);
			}
		default:
			throw new PSQLException("postgresql.res.badbigdec", new String(this_row[columnIndex]),
					PSQLState.UNKNOWN_STATE);

		}
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {

		checkResultSet(columnIndex);

		--columnIndex;

		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return null;

		switch (m_dtd.field_type[columnIndex]) {

		case NzTypes.NzTypeBinary:
		case NzTypes.NzTypeChar:
		case NzTypes.NzTypeVarChar:
		case NzTypes.NzTypeVarFixedChar:
			{
				try {
					// Goes through getString, so binary columns stream their hex digits;
					// characters outside ASCII become '?'.
					return new ByteArrayInputStream(getString(columnIndex + 1).getBytes("ASCII"));
				} catch (UnsupportedEncodingException e) {

					throw new PSQLException("cytevio.res.AsciiStream", e, PSQLState.UNKNOWN_STATE);
				}
			}
		default:
			throw new PSQLException("cytevio.res.AsciiStream", new String(this_row[columnIndex]),
					PSQLState.UNKNOWN_STATE);
		}

	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		checkResultSet(columnIndex);

		--columnIndex;

		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return null;

		switch (m_dtd.field_type[columnIndex]) {

		case NzTypes.NzTypeBinary:
			{
				try {
					// The stream reads the row's own byte array directly, not a copy.
					return (new ByteArrayInputStream(this_row[columnIndex]));
				} catch (Exception e) {
					throw new PSQLException("cytevio.res.BinaryStream", e, PSQLState.UNKNOWN_STATE);
				}
			}
		default:
			throw new PSQLException("cytevio.res.BinaryStream", new String(this_row[columnIndex]),
					PSQLState.UNKNOWN_STATE);
		}
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		checkResultSet(columnIndex);

		--columnIndex;

		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return null;

		switch (m_dtd.field_type[columnIndex]) {

		case NzTypes.NzTypeBinary:
		case NzTypes.NzTypeChar:
		case NzTypes.NzTypeVarChar:
		case NzTypes.NzTypeVarFixedChar:
			{
				try {
					// The reader reads over the text from getString, so binary columns yield hex
					// digits here too.
					return new CharArrayReader((getString(columnIndex + 1)).toCharArray());
				} catch (Exception e) {
					throw new PSQLException("cytevio.res.CharacterStream", e, PSQLState.UNKNOWN_STATE);
				}
			}
		default:
			throw new PSQLException("cytevio.res.CharacterStream", new String(this_row[columnIndex]),
					PSQLState.UNKNOWN_STATE);

		}
	}

	public Object getObject(int columnIndex) throws SQLException {
		checkResultSet(columnIndex);

		--columnIndex;

		if (wasNullFlag = (this_row[columnIndex] == null))
			return null;

		switch (m_dtd.field_type[columnIndex]) {

		case NzTypes.NzTypeInt1:
			// Each integer width is boxed in the matching Java wrapper type.
			return new Byte(this_row[columnIndex][0]);

		case NzTypes.NzTypeInt2:
			return new Short(NzTypes.byteArrToInt16(this_row[columnIndex]));

		case NzTypes.NzTypeInt:
			return new Integer(NzTypes.byteArrToInt32(this_row[columnIndex]));

		case NzTypes.NzTypeInt8:
			return new Long(NzTypes.byteArrToInt64(this_row[columnIndex]));

		case NzTypes.NzTypeBool:
			{
				// As in getString, only a stored byte of 1 is true.
				if (this_row[columnIndex][0] == 1) {
					return Boolean.valueOf(true);
				} else {
					return Boolean.valueOf(false);
				}

			}

		case NzTypes.NzTypeChar:
		case NzTypes.NzTypeVarChar:
		case NzTypes.NzTypeVarFixedChar:
			// getString picks the connection encoding for these types and UTF-8 for the national
			// types below.
			return getString(columnIndex + 1);

		case NzTypes.NzTypeNChar:
		case NzTypes.NzTypeNVarChar:
			return getString(columnIndex + 1);

		case NzTypes.NzTypeFloat:
			{
				return new Float(Float.intBitsToFloat(NzTypes.byteArrToInt32(this_row[columnIndex])));
			}
		case NzTypes.NzTypeDouble:
			{
				return new Double(Double.longBitsToDouble(NzTypes.byteArrToInt64(this_row[columnIndex])));
			}

		case NzTypes.NzTypeNumeric:
			{
				int prec = ((m_dtd.field_size[columnIndex] >> 8) & 0x7F);
				int scale = ((m_dtd.field_size[columnIndex]) & 0xFF);
				int numParts = (m_dtd.field_trueSize[columnIndex] / NzNumeric.NUMERIC_DIGIT_SIZE);

				String s = NzNumeric.decodeNumeric(this_row[columnIndex], prec, scale, numParts);
				// Numerics are returned as BigDecimal with the decoded scale.
				return (new BigDecimal(s));
			}

		case NzTypes.NzTypeInterval:
			// Intervals and zoned times are returned as text, not as temporal objects.
			return (getInterval(columnIndex + 1));

		case NzTypes.NzTypeTimeTz:
			return (getTimeTzStr(columnIndex + 1));

		case NzTypes.NzTypeTimestamp:
			return getTimestamp(columnIndex + 1);
		case NzTypes.NzTypeDate:
			return getDate(columnIndex + 1);
		case NzTypes.NzTypeTime:
			return getTime(columnIndex + 1);
		case NzTypes.NzTypeBinary:
			// Binary columns come back as a copy of the raw bytes.
			return getBytes(columnIndex + 1);

		default:
			throw new PSQLException("Unknown DataType", new String(this_row[columnIndex]), PSQLState.UNKNOWN_STATE);
		}

	}

	public byte getByte(int columnIndex) throws SQLException {

		checkResultSet(columnIndex);

		--columnIndex;

		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return 0;

		try {
			switch (m_dtd.field_type[columnIndex]) {

			case NzTypes.NzTypeBool:
			case NzTypes.NzTypeInt1:
				return this_row[columnIndex][0];

			case NzTypes.NzTypeChar:
			case NzTypes.NzTypeVarChar:
			case NzTypes.NzTypeVarFixedChar:
				// parseByte accepts only -128 to 127, so "200" raises NumberFormatException.
				return Byte.parseByte((new String(this_row[columnIndex])).trim());

			case NzTypes.NzTypeInt2:
				// Narrowing keeps the low 8 bits, so 300 reads as 44.
				return (byte) NzTypes.byteArrToInt16(this_row[columnIndex]);

			case NzTypes.NzTypeInt:
				return (byte) NzTypes.byteArrToInt32(this_row[columnIndex]);

			case NzTypes.NzTypeInt8:
				return (byte) NzTypes.byteArrToInt64(this_row[columnIndex]);

			case NzTypes.NzTypeFloat:
				{
					// The float is first truncated to int and then narrowed, so 300.7 gives 300
					// and then 44.
					return (byte) Float.intBitsToFloat(NzTypes.byteArrToInt32(this_row[columnIndex]));
				}
			case NzTypes.NzTypeDouble:
				{
					return (byte) Double.longBitsToDouble(NzTypes.byteArrToInt64(this_row[columnIndex]));
				}

			case NzTypes.NzTypeNumeric:
				{
					int prec = ((m_dtd.field_size[columnIndex] >> 8) & 0x7F);
					int scale = ((m_dtd.field_size[columnIndex]) & 0xFF);
					int numParts = (m_dtd.field_trueSize[columnIndex] / NzNumeric.NUMERIC_DIGIT_SIZE);

					String s = NzNumeric.decodeNumeric(this_row[columnIndex], prec, scale, numParts);

					// The integer part is parsed strictly, so a numeric outside byte range raises
					// NumberFormatException.
					return Byte.parseByte((s.indexOf('.') == -1) ? s : s.substring(0, s.indexOf('.')));
				}

			default:
				throw new org.cytevio.util.PSQLException("postgresql.res.badbyte", new String(this_row[columnIndex]),
						PSQLState.UNKNOWN_STATE);
			}
		} catch (SQLException e) {
			throw e;
		}
	}

	public short getShort(int columnIndex) throws SQLException {

		checkResultSet(columnIndex);

		--columnIndex;

		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return 0;

		try {
			switch (m_dtd.field_type[columnIndex]) {

			case NzTypes.NzTypeBool:
			case NzTypes.NzTypeInt1:
				return this_row[columnIndex][0];

			case NzTypes.NzTypeChar:
			case NzTypes.NzTypeVarChar:
			case NzTypes.NzTypeVarFixedChar:
				return Short.parseShort((new String(this_row[columnIndex])).trim());

			case NzTypes.NzTypeInt2:
				return NzTypes.byteArrToInt16(this_row[columnIndex]);

			case NzTypes.NzTypeInt:
				// Narrowing keeps the low 16 bits, so 70000 reads as 4464.
				return ((short) NzTypes.byteArrToInt32(this_row[columnIndex]));

			case NzTypes.NzTypeInt8:
				return (short) NzTypes.byteArrToInt64(this_row[columnIndex]);

			case NzTypes.NzTypeFloat:
				{
					return (short) Float.intBitsToFloat(NzTypes.byteArrToInt32(this_row[columnIndex]));
				}
			case NzTypes.NzTypeDouble:
				{
					return (short) Double.longBitsToDouble(NzTypes.byteArrToInt64(this_row[columnIndex]));
				}

			case NzTypes.NzTypeNumeric:
				{
					int prec = ((m_dtd.field_size[columnIndex] >> 8) & 0x7F);
					int scale = ((m_dtd.field_size[columnIndex]) & 0xFF);
					int numParts = (m_dtd.field_trueSize[columnIndex] / NzNumeric.NUMERIC_DIGIT_SIZE);

					String s = NzNumeric.decodeNumeric(this_row[columnIndex], prec, scale, numParts);

					// The integer part only; values outside short range raise
					// NumberFormatException.
					return Short.parseShort((s.indexOf('.') == -1) ? s : s.substring(0, s.indexOf('.')));
				}

			default:
				throw new org.cytevio.util.PSQLException("postgresql.res.badshort",
						new String(this_row[columnIndex]), PSQLState.UNKNOWN_STATE);
			}
		} catch (SQLException e) {
			throw e;
		}
	}

	public long getLong(int columnIndex) throws SQLException {

		checkResultSet(columnIndex);

		--columnIndex;

		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return 0;

		try {
			switch (m_dtd.field_type[columnIndex]) {

			case NzTypes.NzTypeBool:
			case NzTypes.NzTypeInt1:
				// The byte is sign-extended to long.
				return this_row[columnIndex][0];

			case NzTypes.NzTypeChar:
			case NzTypes.NzTypeVarChar:
			case NzTypes.NzTypeVarFixedChar:
				return Long.parseLong((new String(this_row[columnIndex])).trim());

			case NzTypes.NzTypeInt2:
				return NzTypes.byteArrToInt16(this_row[columnIndex]);

			case NzTypes.NzTypeInt:
				return NzTypes.byteArrToInt32(this_row[columnIndex]);

			case NzTypes.NzTypeInt8:
				return NzTypes.byteArrToInt64(this_row[columnIndex]);

			case NzTypes.NzTypeFloat:
				{
					// Java clamps out-of-range floats to Long.MIN_VALUE or Long.MAX_VALUE and maps
					// NaN to 0.
					return (long) Float.intBitsToFloat(NzTypes.byteArrToInt32(this_row[columnIndex]));
				}

			case NzTypes.NzTypeDouble:
				{
					return (long) Double.longBitsToDouble(NzTypes.byteArrToInt64(this_row[columnIndex]));
				}

			case NzTypes.NzTypeNumeric:
				{
					int prec = ((m_dtd.field_size[columnIndex] >> 8) & 0x7F);
					int scale = ((m_dtd.field_size[columnIndex]) & 0xFF);
					int numParts = (m_dtd.field_trueSize[columnIndex] / NzNumeric.NUMERIC_DIGIT_SIZE);

					String s = NzNumeric.decodeNumeric(this_row[columnIndex], prec, scale, numParts);

					// The fraction is dropped, not rounded, before parsing.
					return Long.parseLong((s.indexOf('.') == -1) ? s : s.substring(0, s.indexOf('.')));
				}

			default:
				throw new org.cytevio.util.PSQLException("postgresql.res.badlong", new String(this_row[columnIndex]),
						PSQLState.UNKNOWN_STATE);
			}
		} catch (SQLException e) {
			throw e;
		}
	}

	public float getFloat(int columnIndex) throws SQLException {

		checkResultSet(columnIndex);

		--columnIndex;

		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return 0;

		try {
			switch (m_dtd.field_type[columnIndex]) {

			case NzTypes.NzTypeBool:
			case NzTypes.NzTypeInt1:
				return this_row[columnIndex][0];

			case NzTypes.NzTypeChar:
			case NzTypes.NzTypeVarChar:
			case NzTypes.NzTypeVarFixedChar:
				return Float.valueOf((new String(this_row[columnIndex])).trim()).floatValue();

			case NzTypes.NzTypeInt2:
				return NzTypes.byteArrToInt16(this_row[columnIndex]);

			case NzTypes.NzTypeInt:
				return NzTypes.byteArrToInt32(this_row[columnIndex]);

			case NzTypes.NzTypeInt8:
				// Longs beyond 2^24 may lose low digits in the float conversion.
				return NzTypes.byteArrToInt64(this_row[columnIndex]);

			case NzTypes.NzTypeFloat:
				return Float.intBitsToFloat(NzTypes.byteArrToInt32(this_row[columnIndex]));

			case NzTypes.NzTypeDouble:
				{
					return (float) Double.longBitsToDouble(NzTypes.byteArrToInt64(this_row[columnIndex]));
				}

			case NzTypes.NzTypeNumeric:
				{
					int prec = ((m_dtd.field_size[columnIndex] >> 8) & 0x7F);
					int scale = ((m_dtd.field_size[columnIndex]) & 0xFF);
					int numParts = (m_dtd.field_trueSize[columnIndex] / NzNumeric.NUMERIC_DIGIT_SIZE);

					String value = NzNumeric.decodeNumeric(this_row[columnIndex], prec, scale, numParts);
					// Parsing the decoded text may round values with more digits than a float
					// holds.
					return Float.valueOf(value).floatValue();
				}

			default:
				throw new org.cytevio.util.PSQLException("postgresql.res.badfloat", new String(
						this_row[columnIndex]), PSQLState.UNKNOWN_STATE);
			}
		} catch (SQLException e) {
			throw e;
		}
	}

	public double getDouble(int columnIndex) throws SQLException {
		checkResultSet(columnIndex);

		--columnIndex;

		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return 0;

		try {
			switch (m_dtd.field_type[columnIndex]) {

			case NzTypes.NzTypeBool:
			case NzTypes.NzTypeInt1:
				return this_row[columnIndex][0];

			case NzTypes.NzTypeChar:
			case NzTypes.NzTypeVarChar:
			case NzTypes.NzTypeVarFixedChar:
				return Double.valueOf((new String(this_row[columnIndex])).trim()).doubleValue();

			case NzTypes.NzTypeInt2:
				return NzTypes.byteArrToInt16(this_row[columnIndex]);

			case NzTypes.NzTypeInt:
				return NzTypes.byteArrToInt32(this_row[columnIndex]);

			case NzTypes.NzTypeInt8:
				// Longs beyond 2^53 may lose low digits in the double conversion.
				return NzTypes.byteArrToInt64(this_row[columnIndex]);

			case NzTypes.NzTypeFloat:
				return Float.intBitsToFloat(NzTypes.byteArrToInt32(this_row[columnIndex]));

			case NzTypes.NzTypeDouble:

				return Double.longBitsToDouble(NzTypes.byteArrToInt64(this_row[columnIndex]));

			case NzTypes.NzTypeNumeric:
				{
					int prec = ((m_dtd.field_size[columnIndex] >> 8) & 0x7F);
					int scale = ((m_dtd.field_size[columnIndex]) & 0xFF);
					int numParts = (m_dtd.field_trueSize[columnIndex] / NzNumeric.NUMERIC_DIGIT_SIZE);

					String value = NzNumeric.decodeNumeric(this_row[columnIndex], prec, scale, numParts);
					// Numerics with more than about 15 to 17 significant digits are rounded by the
					// double parse.
					return Double.valueOf(value).doubleValue();
				}

			default:
				throw new org.cytevio.util.PSQLException("postgresql.res.baddouble", new String(
						this_row[columnIndex]), PSQLState.UNKNOWN_STATE);
			}
		} catch (SQLException e) {
			throw e;
		}
	}

	public boolean getBoolean(int columnIndex) throws SQLException {

		checkResultSet(columnIndex);

		--columnIndex;

		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return false;

		try {
			switch (m_dtd.field_type[columnIndex]) {

			case NzTypes.NzTypeBool:
			case NzTypes.NzTypeInt1:
				// Any nonzero byte is true here, unlike getString and getObject, which test for
				// exactly 1.
				return (this_row[columnIndex][0] != 0);

			case NzTypes.NzTypeChar:
			case NzTypes.NzTypeVarChar:
			case NzTypes.NzTypeVarFixedChar:
				// The text must be a whole integer, untrimmed; text such as "true" raises
				// NumberFormatException.
				return Long.parseLong((new String(this_row[columnIndex]))) != 0;

			case NzTypes.NzTypeInt2:
				return NzTypes.byteArrToInt16(this_row[columnIndex]) != 0;

			case NzTypes.NzTypeInt:
				return NzTypes.byteArrToInt32(this_row[columnIndex]) != 0;

			case NzTypes.NzTypeInt8:
				return NzTypes.byteArrToInt64(this_row[columnIndex]) != 0;

			case NzTypes.NzTypeFloat:
				return Float.intBitsToFloat(NzTypes.byteArrToInt32(this_row[columnIndex])) != 0.0f;

			case NzTypes.NzTypeDouble:
				{
					return (Double.longBitsToDouble(NzTypes.byteArrToInt64(this_row[columnIndex])) != 0.0);
				}

			case NzTypes.NzTypeNumeric:
				{
					int prec = ((m_dtd.field_size[columnIndex] >> 8) & 0x7F);
					int scale = ((m_dtd.field_size[columnIndex]) & 0xFF);
					int numParts = (m_dtd.field_trueSize[columnIndex] / NzNumeric.NUMERIC_DIGIT_SIZE);

					String value = NzNumeric.decodeNumeric(this_row[columnIndex], prec, scale, numParts);
					// signum ignores scale, so "0.00" is false.
					return new BigDecimal(value).signum() != 0;
				}

			default:
				throw new org.cytevio.util.PSQLException("postgresql.res.badbool", new String(
						this_row[columnIndex]), PSQLState.UNKNOWN_STATE);
			}
		} catch (SQLException e) {
			throw e;
		}
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		checkResultSet(columnIndex);

		--columnIndex;

		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return null;

		byte[] b;
		// A copy is returned so that changes by the caller cannot alter the row; no type check is
		// made, so any column's raw bytes come back.
		b = new byte[this_row[columnIndex].length];

		System.arraycopy(this_row[columnIndex], 0, b, 0, b.length);

		return b;

	}

	/**
	 * The input is divided by 1,000,000 after dropping the remainder, then split into hours,
	 * minutes and seconds in result[0..2]; 1,000,000,000 gives 1000 seconds, that is 0, 16 and 40.
	 * Because the input is an int, it covers at most about 2147 seconds.
	 */
	void getHMSinMillis(int millis, int[] result) {
		int trem;

		trem = millis % 1000000;
		millis -= trem;
		millis /= 1000000;

		result[0] = (int) (millis / (3600));
		trem = (millis - result[0] * 3600);
		result[1] = (int) (trem / 60);
		trem -= result[1] * 60;
		result[2] = (int) (trem);
	}

	public String getTimeTzStr(int columnIndex) throws SQLException {
		// This getter does not call checkResultSet; through getString and getObject the index has
		// already been checked there.
		--columnIndex;

		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return null;

		try {
			String TimeStr;

			switch (m_dtd.field_type[columnIndex]) {

			case NzTypes.NzTypeTimeTz:
				{
					// The first 8 bytes hold microseconds since midnight, and the 4 bytes after
					// them hold the zone offset.
					long val = NzTypes.byteArrToInt64(this_row[columnIndex]);
					int seconds = (int) (val / 1000000);
					int hours, minutes;

					// The time is always laid out in the JVM default zone.
					resetCalendar(null);

					hours = seconds / 3600;
					seconds -= hours * 3600;
					minutes = seconds / 60;
					seconds -= minutes * 60;
					m_clndr.set(1970, Calendar.JANUARY, 1, hours, minutes, seconds);

					Time t = new Time(m_clndr.getTimeInMillis());
					// Time.toString gives hh:mm:ss, so sub-second digits are dropped.
					TimeStr = t.toString();
					// zone offset in seconds follows the 8-byte time value
					byte tempArr[] = new byte[4];
					// The value must be at least 12 bytes long for this copy.
					System.arraycopy(this_row[columnIndex], 8, tempArr, 0, 4);

					int tz = NzTypes.byteArrToInt32(tempArr);
					TimeStr = TimeStr + tzValue(tz);
					break;

				}
			case NzTypes.NzTypeChar:
			case NzTypes.NzTypeVarChar:
			case NzTypes.NzTypeVarFixedChar:
				// Text is decoded with the platform default charset and returned as stored.
				TimeStr = new String(this_row[columnIndex]);
				break;
			default:
				throw new org.cytevio.util.PSQLException("cytevio.res.badTimetz", new String(this_row[columnIndex]),
						PSQLState.UNKNOWN_STATE);
			}
			return TimeStr;
		} catch (SQLException e) {
			throw e;

		}

	}

	/**
	 * Writes an offset in seconds as a signed "hh" or "hh:mm", with seconds of offset dropped. The
	 * sign is inverted: a positive tz gets '-', zero or negative gets '+'. So -19800 gives
	 * "+05:30" and 3600 gives "-01".
	 */
	private String tzValue(int tz) {

		int hr = Math.abs(tz) / 3600;
		int min = ((Math.abs(tz) / 60) % 60);
		StringBuffer tempTz = new StringBuffer(16);

		// Hours are padded to two digits; a zero hour prints "00".
		if (hr != 0) {
			if ((hr / 10) != 0) {
				tempTz.append(hr);
			} else {
				tempTz.append("0");
				tempTz.append(hr);

			}
		} else
			tempTz.append("00");

		// Minutes are added only when nonzero, padded to two digits.
		if (min != 0) {
			if ((min / 10) != 0) {
				tempTz.append(":");
				tempTz.append(min);
			} else {
				tempTz.append(":0");
				tempTz.append(min);

			}
		}

		if (tz <= 0)
			tempTz.insert(0, '+');
		else
			tempTz.insert(0, '-');

		return new String(tempTz);

	}

	public String getInterval(int columnIndex) throws SQLException {

		--columnIndex;

		if ((wasNullFlag = (this_row[columnIndex] == null)))
			return null;

		try {
			String intervalStr;

			switch (m_dtd.field_type[columnIndex]) {

			case NzTypes.NzTypeInterval:

				// The first 8 bytes hold the day-and-time part in microseconds, and bytes 8 to 11
				// hold a month count.
				long val = NzTypes.byteArrToInt64(this_row[columnIndex]);

				byte tempArr[] = new byte[4];
				System.arraycopy(this_row[columnIndex], 8, tempArr, 0, 4);
				int month = NzTypes.byteArrToInt32(tempArr);
				// Only ISO-style output is produced here.
				intervalStr = intervalToText(val, month, USE_ISO_DATES);

				break;

			default:
				throw new org.cytevio.util.PSQLException("cytevio.res.badTimetz", new String(this_row[columnIndex]),
						PSQLState.UNKNOWN_STATE);
			}
			return intervalStr;
		} catch (SQLException e) {
			throw e;

		}

	}

	String intervalToText(long time, int month, int style) {

		int tm[] = new int[6];
		StringBuffer IntervalStr = new StringBuffer(50);
		double fsec[] = new double[1];

		// Null is returned if either helper reports a nonzero status; both shown helpers always
		// return 0.
		if (interval2tm(time, month, tm, fsec) != 0)
			return null;
		if (encodeTimeSpan(tm, fsec[0], style, IntervalStr) != 0)
			return null;

		return IntervalStr.toString();

	}

	/**
	 * Fills tm with years, months, days, hours, minutes and whole seconds, and leaves the
	 * remaining microseconds in fsec[0]. Java division truncates, so 14 months gives 1 year 2
	 * months and -14 gives -1 and -2.
	 */
	private int interval2tm(long span, int month, int tm[], double fsec[]) {

		double total;

		total = span;

		tm[0] = month / 12;
		tm[1] = month % 12;
		// split microseconds into days, hours, minutes and seconds
		total = timecheck(total, 8.64E10, tm, 2);
		// Each step removes whole units from the total; 90061000001 microseconds gives 1 day, 1
		// hour, 1 minute, 1 second and 1 microsecond.
		total = timecheck(total, 3.6E09, tm, 3);
		total = timecheck(total, 6E07, tm, 4);
		total = timecheck(total, 1E06, tm, 5);

		// What is left is under one second, in microseconds, and has the same sign as the span.
		fsec[0] = total;

		return (0);
	}

	/**
	 * Stores the whole number of divisor units in ar[index] and returns the remainder. The
	 * quotient is rounded toward zero for both signs, so every field shares the span's sign;
	 * -90000000000 with a one-day divisor gives -1 and a remainder of -3600000000.
	 */
	double timecheck(double total, double divisor, int ar[], int index) {

		double timeval;

		timeval = total < 0.0 ? Math.ceil(total / divisor) : Math.floor(total / divisor);

		if (timeval != 0.0)
			total -= Math.rint(timeval * divisor);

		ar[index] = (int) timeval;
		return (total);
	}

	/**
	 * Writes text such as "1 year 2 mons 3 days 04:05:06.000007", printing only the nonzero date
	 * fields.
	 */
	private int encodeTimeSpan(int[] tm, double fsec, int style, StringBuffer IntervalStr) {

		boolean is_before = false;
		boolean is_zero = true;

		switch (style) {

		case USE_ISO_DATES:

			if (tm[0] != 0) {
				IntervalStr.append(tm[0]).append(" year");
				if ((tm[0] != 1) && (tm[0] != -1))
					IntervalStr.append("s");
				// is_before tracks the sign of the last field printed; a positive field after a
				// negative one gets "+", as in "-1 mons +3 days".
				is_before = ((tm[0]) < 0);
				is_zero = false;
			}
			if (tm[1] != 0) {
				if (!is_zero)
					IntervalStr.append(" ");
				if ((is_before) && (tm[1] > 0))
					IntervalStr.append("+");
				IntervalStr.append(tm[1]).append(" mon");
				if ((tm[1] != 1) && (tm[1] != -1))
					IntervalStr.append("s");
				is_before = ((tm[1]) < 0);
				is_zero = false;
			}

			if (tm[2] != 0) {
				if (!is_zero)
					IntervalStr.append(" ");
				if ((is_before) && (tm[2] > 0))
					IntervalStr.append("+");
				IntervalStr.append(tm[2]).append(" day");
				if ((tm[2] != 1) && (tm[2] != -1))
					IntervalStr.append("s");
				is_before = ((tm[2]) < 0);
				is_zero = false;
			}

			// The time part is written when any time field or the fraction is nonzero, or when
			// nothing has been printed yet, so a zero interval becomes "00:00:00".
			if ((is_zero) || (tm[3] != 0) || (tm[4] != 0) || (tm[5] != 0) || (fsec != 0)) {
				// One leading "-" covers the whole time part, and the fields below are printed as
				// absolute values.
				boolean minus = ((tm[3] < 0) || (tm[4] < 0) || (tm[5] < 0) || (fsec < 0));

				if (!is_zero)
					IntervalStr.append(" ");
				if (minus)
					IntervalStr.append("-");
				else if (is_before)
					IntervalStr.append("+");

				if (tm[3] != 0) {

					// A value under 10 in magnitude gets a leading 0; the division also works for
					// negatives, since -5 / 10 is 0.
					if ((tm[3] / 10) != 0)
						IntervalStr.append(Math.abs(tm[3]));
					else {
						IntervalStr.append("0");
						IntervalStr.append(Math.abs(tm[3]));
					}
				} else
					IntervalStr.append("00");
				IntervalStr.append(":");

				if (tm[4] != 0) {
					if ((tm[4] / 10) != 0)
						IntervalStr.append(Math.abs(tm[4]));
					else {
						IntervalStr.append("0");
						IntervalStr.append(Math.abs(tm[4]));
					}
				} else
					IntervalStr.append("00");
				// The time part has now been written, so the trailing "0" below is skipped for ISO
				// style.
				is_zero = false;

				if (tm[5] != 0) {
					if ((tm[5] / 10) != 0)
						IntervalStr.append(":").append(Math.abs(tm[5]));
					else {
						IntervalStr.append(":0");
						IntervalStr.append(Math.abs(tm[5]));
					}
				} else
					IntervalStr.append(":00");
				if (fsec != 0) {
					// fsec holds the leftover microseconds, padded to six digits, so 7 prints
					// ".000007".
					long micros = (long) Math.abs(fsec);
					IntervalStr.append(".").append(String.format("%06d", micros));
				}

			}

			break;
		default:
			break;
		}
		// Only true when the style is not USE_ISO_DATES, giving "0".
		if (is_zero)
			IntervalStr.append("0");
		return 0;
	}

	/**
	 * The calendar and scratch arrays are created once and then reused by every date and time
	 * getter of this result set. Its time zone is the given calendar's, or the default one.
	 */
	private void resetCalendar(Calendar cal) {

		// The calendar and scratch arrays are allocated on first use only.
		if (m_clndr == null) {
			m_clndr = Calendar.getInstance();
			m_ymd = new int[3];
			m_hmsf = new long[3];

		}
		m_clndr.setTimeInMillis(0);
		// The zone is set on every call so that a calendar passed to one call does not carry over
		// to the next call made without one.
		m_clndr.setTimeZone(cal == null ? TimeZone.getDefault() : cal.getTimeZone());

	}

	// Gregorian calendar date to Julian day number
	private int date2j(int y, int m, int d) {
		int a;

		// a is -1 for January and February and 0 otherwise, which moves those months to the end of
		// the prior year. For example, 2000-01-01 gives 2451545.
		a = (m - 14) / 12;

		return 1461 * (y + 4800 + a) / 4 + 367 * (m - 2 - 12 * a) / 12 - 3 * ((y + 4900 + a) / 100) / 4 + d
				- 32075;
	}

	// Julian day number to Gregorian year, month, day
	private void j2date(int jd, int[] ymd) {
		int l;
		int n;
		int i;
		int j;
		int day;
		int month;

		// This is the inverse of date2j, using only integer arithmetic; 2451545 gives year 2000,
		// month 1, day 1 in ymd.
		l = jd + 68569;
		n = 4 * l / 146097;
		l = l - (146097 * n + 3) / 4;
		i = 4000 * (l + 1) / 1461001;
		l = l + (31 - 1461 * i / 4);
		j = 80 * l / 2447;
		day = l - 2447 * j / 80;
		l = j / 11;
		month = j + 2 - 12 * l;
		// The month is 1-based here, while callers pass month - 1 to Calendar.
		ymd[0] = 100 * (n - 49) + i + l;
		ymd[1] = month;
		ymd[2] = day;

		return;
	}

}
