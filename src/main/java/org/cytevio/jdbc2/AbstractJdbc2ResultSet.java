/*
 * Walks a forward-only, read-only result row by row, refilling the one rows Vector in place from
 * the connection's query executor as each batch runs out. next() moves current_row inside the
 * batch and row_number across batches, stopping early at the statement's maximum rows, and the
 * position methods read only those two counters and this_row. close() and the maximum-rows stop
 * both hand the rest to the executor's discard; setting rows to null is what marks the result
 * closed for next() and checkResultSet. Column reads by name resolve the index with findColumn and
 * call the by-index form.
 */
package org.cytevio.jdbc2;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

import org.cytevio.Driver;
import org.cytevio.Field;
import org.cytevio.jdbc1.AbstractJdbc1Connection;
import org.cytevio.util.PSQLException;
import org.cytevio.util.PSQLState;

/**
 * A forward-only, read-only result. rows holds the current batch of rows, each an array of one
 * byte array per column (null for NULL); next() asks the query executor for the next batch when
 * this one is used up. A command's result has no fields and carries the update count and OID.
 */
public abstract class AbstractJdbc2ResultSet implements ResultSet
{
	/**
	 * Supplies query_exec for fetching and discarding rows and LOGGER for notImplemented; never
	 * reassigned after construction.
	 */
	protected AbstractJdbc1Connection connection;
	protected Statement statement;
	/**
	 * Column descriptions; null for a command's result, which is what reallyResultSet tests and
	 * what makes findColumn fail for any name.
	 */
	protected Field[] fields;
	/**
	 * The current batch; null once closed, the state next(), close() and checkResultSet test
	 * first.
	 */
	protected Vector rows;
	/**
	 * The row under the cursor, one byte array per column; null before the first next(), after the
	 * last row and after close.
	 */
	protected byte[][] this_row;
	protected boolean wasNullFlag = false;
	protected String status;
	protected int updateCount;
	protected long insertOID;
	protected boolean binaryCursor;

	/**
	 * Starts at -1 so the first pre-increment in next() lands on index 0.
	 */
	protected int current_row = -1;		// index in rows
	/**
	 * Unlike current_row it is never reset between batches, so it is the 1-based position reported
	 * by getRow and compared with the statement's maximum rows.
	 */
	protected int row_number = 0;		// rows handed out so far
	/**
	 * Copied from the statement once at construction; later changes on the statement do not reach
	 * here.
	 */
	private int fetchSize = 0;

	public AbstractJdbc2ResultSet(AbstractJdbc1Connection conn, Statement statement, Field[] fields, Vector tuples,
			String status, int updateCount, long insertOID, boolean binaryCursor) throws SQLException
	{
		this.connection = conn;
		this.statement = statement;
		this.fields = fields;
		this.rows = tuples;
		this.status = status;
		this.updateCount = updateCount;
		this.insertOID = insertOID;
		this.binaryCursor = binaryCursor;
		// A result may have no statement, leaving fetchSize at 0 and, in next(), no row limit.
		if (statement != null)
			fetchSize = statement.getFetchSize();
	}

	/**
	 * Replaces the statement only: fetchSize keeps the value read from the earlier one, while
	 * next() reads the new one's maximum rows.
	 */
	public void setStatement(Statement statement)
	{
		this.statement = statement;
	}

	public boolean reallyResultSet()
	{
		return fields != null;
	}

	public int getResultCount()
	{
		// The update count given at construction, meaningful for a command's result.
		return updateCount;
	}

	public long getLastOID()
	{
		return insertOID;
	}

	protected SQLException notImplemented(String name)
	{
		SQLException e = Driver.notImplemented(this.getClass(), name);
		connection.LOGGER.fatal(e);
		return e;
	}

	/**
	 * Fails unless the result is open, positioned on a row and has column i (1-based).
	 */
	protected void checkResultSet(int column) throws SQLException
	{
		// Checked in this order, so a closed result reports closed even with a bad column; with
		// three columns, 0 and 4 fail the range test and 1 through 3 pass.
		if (rows == null)
			throw new PSQLException("cytevio.res.closed", PSQLState.OBJECT_NOT_IN_STATE);
		if (this_row == null)
			throw new PSQLException("cytevio.res.norow", PSQLState.NO_DATA);
		if (column < 1 || column > fields.length)
			throw new PSQLException("cytevio.res.colrange", Integer.valueOf(column), PSQLState.INVALID_PARAMETER_VALUE);
	}

	/**
	 * Moves to the next row, fetching the next batch from the server when this one is used up;
	 * stops at the statement's maximum number of rows and reads away what is left.
	 */
	public boolean next() throws SQLException
	{
		if (rows == null)
			throw new PSQLException("cytevio.res.closed", PSQLState.OBJECT_NOT_IN_STATE);
		// A maximum of 0, or no statement, means no limit.
		int max = statement == null ? 0 : statement.getMaxRows();
		// Example: with maxRows 10, the eleventh call finds row_number 10, hands the remaining
		// rows to discard and returns false without moving current_row; each later call repeats
		// the discard.
		if (max > 0 && row_number >= max)
		{
			connection.query_exec.discard(this);
			this_row = null;
			return false;
		}
		// Pre-increment: stepping past the batch's last index asks fetch to refill the same rows
		// Vector, and a false return is taken as the end of the result.
		if (++current_row >= rows.size())
		{
			if (!connection.query_exec.fetch(this, rows))
			{
				// Pinned at the batch size so the cursor stays past the end and the next call
				// tries fetch again.
				current_row = rows.size();
				this_row = null;
				return false;
			}
			// The new batch is read from index 0, so fetch must leave it at the start of rows.
			current_row = 0;
		}
		this_row = (byte[][])rows.elementAt(current_row);
		// Counted only when a row is handed out; with batches of 100, the third row of the second
		// batch has current_row 2 and row_number 103.
		row_number++;
		return true;
	}

	public void close() throws SQLException
	{
		// A second close returns at once, as rows is already null.
		if (rows == null)
			return;
		try
		{
			// In finally, so even if discard throws, the result ends closed and the exception
			// still reaches the caller.
			connection.query_exec.discard(this);
		}
		finally
		{
			rows = null;
			this_row = null;
		}
	}

	public boolean wasNull() throws SQLException
	{
		return wasNullFlag;
	}

	public SQLWarning getWarnings() throws SQLException
	{
		// No warnings are kept, so this is always null and clearWarnings has nothing to clear.
		return null;
	}

	public void clearWarnings() throws SQLException
	{
	}

	public Statement getStatement() throws SQLException
	{
		return statement;
	}

	public int findColumn(String columnName) throws SQLException
	{
		// Linear, case-insensitive search returning the first match as a 1-based index; with
		// columns id and Name, NAME gives 2, and a duplicate name always resolves to its first
		// column. Without fields every name fails.
		if (fields != null)
			for (int i = 0; i < fields.length; i++)
				if (fields[i].getName().equalsIgnoreCase(columnName))
					return i + 1;
		throw new PSQLException("cytevio.res.colname", columnName, PSQLState.INVALID_PARAMETER_VALUE);
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
	{
		// Rounds half up to the requested scale: 2.345 at scale 2 gives 2.35 and 2.344 gives 2.34;
		// a NULL column stays null instead of throwing.
		BigDecimal b = getBigDecimal(columnIndex);
		return b == null ? null : b.setScale(scale, RoundingMode.HALF_UP);
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException
	{
		throw notImplemented("getUnicodeStream(int)");
	}

	public Object getObject(int i, Map map) throws SQLException
	{
		throw notImplemented("getObject(int,Map)");
	}

	public Ref getRef(int i) throws SQLException
	{
		throw notImplemented("getRef(int)");
	}

	public Array getArray(int i) throws SQLException
	{
		throw notImplemented("getArray(int)");
	}

	public String getCursorName() throws SQLException
	{
		throw notImplemented("getCursorName()");
	}

	// ** Getters by column name **

	public String getString(String c) throws SQLException
	{
		// Each by-name reader resolves the index first, so an unknown name fails before any row or
		// range check.
		return getString(findColumn(c));
	}

	public boolean getBoolean(String c) throws SQLException
	{
		return getBoolean(findColumn(c));
	}

	public byte getByte(String c) throws SQLException
	{
		return getByte(findColumn(c));
	}

	public short getShort(String c) throws SQLException
	{
		return getShort(findColumn(c));
	}

	public int getInt(String c) throws SQLException
	{
		return getInt(findColumn(c));
	}

	public long getLong(String c) throws SQLException
	{
		return getLong(findColumn(c));
	}

	public float getFloat(String c) throws SQLException
	{
		return getFloat(findColumn(c));
	}

	public double getDouble(String c) throws SQLException
	{
		return getDouble(findColumn(c));
	}

	public BigDecimal getBigDecimal(String c, int scale) throws SQLException
	{
		return getBigDecimal(findColumn(c), scale);
	}

	public BigDecimal getBigDecimal(String c) throws SQLException
	{
		return getBigDecimal(findColumn(c));
	}

	public byte[] getBytes(String c) throws SQLException
	{
		return getBytes(findColumn(c));
	}

	public Date getDate(String c) throws SQLException
	{
		return getDate(findColumn(c));
	}

	public Time getTime(String c) throws SQLException
	{
		return getTime(findColumn(c));
	}

	public Timestamp getTimestamp(String c) throws SQLException
	{
		return getTimestamp(findColumn(c));
	}

	public Date getDate(String c, Calendar cal) throws SQLException
	{
		return getDate(findColumn(c), cal);
	}

	public Time getTime(String c, Calendar cal) throws SQLException
	{
		return getTime(findColumn(c), cal);
	}

	public Timestamp getTimestamp(String c, Calendar cal) throws SQLException
	{
		return getTimestamp(findColumn(c), cal);
	}

	public InputStream getAsciiStream(String c) throws SQLException
	{
		return getAsciiStream(findColumn(c));
	}

	public InputStream getUnicodeStream(String c) throws SQLException
	{
		return getUnicodeStream(findColumn(c));
	}

	public InputStream getBinaryStream(String c) throws SQLException
	{
		return getBinaryStream(findColumn(c));
	}

	public Reader getCharacterStream(String c) throws SQLException
	{
		return getCharacterStream(findColumn(c));
	}

	public Object getObject(String c) throws SQLException
	{
		return getObject(findColumn(c));
	}

	public Object getObject(String c, Map map) throws SQLException
	{
		return getObject(findColumn(c), map);
	}

	public Ref getRef(String c) throws SQLException
	{
		return getRef(findColumn(c));
	}

	public Blob getBlob(String c) throws SQLException
	{
		return getBlob(findColumn(c));
	}

	public Clob getClob(String c) throws SQLException
	{
		return getClob(findColumn(c));
	}

	public Array getArray(String c) throws SQLException
	{
		return getArray(findColumn(c));
	}

	// ** Position: the result only goes forward **

	public boolean isBeforeFirst() throws SQLException
	{
		// True only when nothing has been handed out and the current batch holds rows; an empty
		// result answers false even before the first next().
		return row_number == 0 && rows != null && rows.size() > 0;
	}

	public boolean isAfterLast() throws SQLException
	{
		// Needs at least one row handed out, so an empty result never reports after-last; also
		// true after close, since close clears this_row.
		return row_number > 0 && this_row == null;
	}

	public boolean isFirst() throws SQLException
	{
		// True only while the first row handed out is current; false again once next() moves on.
		return row_number == 1 && this_row != null;
	}

	public boolean isLast() throws SQLException
	{
		throw notImplemented("isLast()");
	}

	public int getRow() throws SQLException
	{
		// 0 before the first row, after the end and after close; otherwise the running count kept
		// across batches.
		return this_row == null ? 0 : row_number;
	}

	public void beforeFirst() throws SQLException
	{
		throw notImplemented("beforeFirst()");
	}

	public void afterLast() throws SQLException
	{
		throw notImplemented("afterLast()");
	}

	public boolean first() throws SQLException
	{
		throw notImplemented("first()");
	}

	public boolean last() throws SQLException
	{
		throw notImplemented("last()");
	}

	public boolean absolute(int row) throws SQLException
	{
		throw notImplemented("absolute(int)");
	}

	public boolean relative(int rows) throws SQLException
	{
		throw notImplemented("relative(int)");
	}

	public boolean previous() throws SQLException
	{
		throw notImplemented("previous()");
	}

	public void setFetchDirection(int direction) throws SQLException
	{
		// FETCH_FORWARD is accepted and changes nothing; reverse or unknown directions throw.
		if (direction != ResultSet.FETCH_FORWARD)
			throw notImplemented("setFetchDirection(int)");
	}

	public int getFetchDirection() throws SQLException
	{
		return ResultSet.FETCH_FORWARD;
	}

	// A hint only: the batch size was fixed when the statement ran.
	public void setFetchSize(int rows) throws SQLException
	{
		// Zero is accepted; only negative sizes are rejected.
		if (rows < 0)
			throw new PSQLException("postgresql.stmt.negfetchsize", PSQLState.INVALID_PARAMETER_VALUE);
		fetchSize = rows;
	}

	public int getFetchSize() throws SQLException
	{
		return fetchSize;
	}

	public int getType() throws SQLException
	{
		return ResultSet.TYPE_FORWARD_ONLY;
	}

	public int getConcurrency() throws SQLException
	{
		return ResultSet.CONCUR_READ_ONLY;
	}

	// ** Updates: the result is read-only **

	public boolean rowUpdated() throws SQLException
	{
		// The row-state queries and update methods below throw the logged not-implemented error,
		// matching the CONCUR_READ_ONLY that getConcurrency reports.
		throw notImplemented("rowUpdated()");
	}

	public boolean rowInserted() throws SQLException
	{
		throw notImplemented("rowInserted()");
	}

	public boolean rowDeleted() throws SQLException
	{
		throw notImplemented("rowDeleted()");
	}

	public void insertRow() throws SQLException
	{
		throw notImplemented("insertRow()");
	}

	public void updateRow() throws SQLException
	{
		throw notImplemented("updateRow()");
	}

	public void deleteRow() throws SQLException
	{
		throw notImplemented("deleteRow()");
	}

	public void refreshRow() throws SQLException
	{
		throw notImplemented("refreshRow()");
	}

	public void cancelRowUpdates() throws SQLException
	{
		throw notImplemented("cancelRowUpdates()");
	}

	public void moveToInsertRow() throws SQLException
	{
		throw notImplemented("moveToInsertRow()");
	}

	public void moveToCurrentRow() throws SQLException
	{
		throw notImplemented("moveToCurrentRow()");
	}

	public void updateNull(int i) throws SQLException
	{
		throw notImplemented("updateNull(int)");
	}

	public void updateBoolean(int i, boolean x) throws SQLException
	{
		throw notImplemented("updateBoolean(int,boolean)");
	}

	public void updateByte(int i, byte x) throws SQLException
	{
		throw notImplemented("updateByte(int,byte)");
	}

	public void updateShort(int i, short x) throws SQLException
	{
		throw notImplemented("updateShort(int,short)");
	}

	public void updateInt(int i, int x) throws SQLException
	{
		throw notImplemented("updateInt(int,int)");
	}

	public void updateLong(int i, long x) throws SQLException
	{
		throw notImplemented("updateLong(int,long)");
	}

	public void updateFloat(int i, float x) throws SQLException
	{
		throw notImplemented("updateFloat(int,float)");
	}

	public void updateDouble(int i, double x) throws SQLException
	{
		throw notImplemented("updateDouble(int,double)");
	}

	public void updateBigDecimal(int i, BigDecimal x) throws SQLException
	{
		throw notImplemented("updateBigDecimal(int,BigDecimal)");
	}

	public void updateString(int i, String x) throws SQLException
	{
		throw notImplemented("updateString(int,String)");
	}

	public void updateBytes(int i, byte[] x) throws SQLException
	{
		throw notImplemented("updateBytes(int,byte[])");
	}

	public void updateDate(int i, Date x) throws SQLException
	{
		throw notImplemented("updateDate(int,Date)");
	}

	public void updateTime(int i, Time x) throws SQLException
	{
		throw notImplemented("updateTime(int,Time)");
	}

	public void updateTimestamp(int i, Timestamp x) throws SQLException
	{
		throw notImplemented("updateTimestamp(int,Timestamp)");
	}

	public void updateAsciiStream(int i, InputStream x, int length) throws SQLException
	{
		throw notImplemented("updateAsciiStream(int,InputStream,int)");
	}

	public void updateBinaryStream(int i, InputStream x, int length) throws SQLException
	{
		throw notImplemented("updateBinaryStream(int,InputStream,int)");
	}

	public void updateCharacterStream(int i, Reader x, int length) throws SQLException
	{
		throw notImplemented("updateCharacterStream(int,Reader,int)");
	}

	public void updateObject(int i, Object x, int scale) throws SQLException
	{
		throw notImplemented("updateObject(int,Object,int)");
	}

	public void updateObject(int i, Object x) throws SQLException
	{
		throw notImplemented("updateObject(int,Object)");
	}

	public void updateNull(String c) throws SQLException
	{
		// Name forms resolve the column first, so an unknown name gives the column-name error and
		// a known one reaches the index form, which throws not-implemented.
		updateNull(findColumn(c));
	}

	public void updateBoolean(String c, boolean x) throws SQLException
	{
		updateBoolean(findColumn(c), x);
	}

	public void updateByte(String c, byte x) throws SQLException
	{
		updateByte(findColumn(c), x);
	}

	public void updateShort(String c, short x) throws SQLException
	{
		updateShort(findColumn(c), x);
	}

	public void updateInt(String c, int x) throws SQLException
	{
		updateInt(findColumn(c), x);
	}

	public void updateLong(String c, long x) throws SQLException
	{
		updateLong(findColumn(c), x);
	}

	public void updateFloat(String c, float x) throws SQLException
	{
		updateFloat(findColumn(c), x);
	}

	public void updateDouble(String c, double x) throws SQLException
	{
		updateDouble(findColumn(c), x);
	}

	public void updateBigDecimal(String c, BigDecimal x) throws SQLException
	{
		updateBigDecimal(findColumn(c), x);
	}

	public void updateString(String c, String x) throws SQLException
	{
		updateString(findColumn(c), x);
	}

	public void updateBytes(String c, byte[] x) throws SQLException
	{
		updateBytes(findColumn(c), x);
	}

	public void updateDate(String c, Date x) throws SQLException
	{
		updateDate(findColumn(c), x);
	}

	public void updateTime(String c, Time x) throws SQLException
	{
		updateTime(findColumn(c), x);
	}

	public void updateTimestamp(String c, Timestamp x) throws SQLException
	{
		updateTimestamp(findColumn(c), x);
	}

	public void updateAsciiStream(String c, InputStream x, int length) throws SQLException
	{
		updateAsciiStream(findColumn(c), x, length);
	}

	public void updateBinaryStream(String c, InputStream x, int length) throws SQLException
	{
		updateBinaryStream(findColumn(c), x, length);
	}

	public void updateCharacterStream(String c, Reader x, int length) throws SQLException
	{
		updateCharacterStream(findColumn(c), x, length);
	}

	public void updateObject(String c, Object x, int scale) throws SQLException
	{
		updateObject(findColumn(c), x, scale);
	}

	public void updateObject(String c, Object x) throws SQLException
	{
		updateObject(findColumn(c), x);
	}
}
