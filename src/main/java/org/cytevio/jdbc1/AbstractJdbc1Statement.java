/*
 * Builds SQL text from fragments and literal binds, runs it through the connection's query
 * executor, and keeps the last outcome in result. The setters turn each Java value into an SQL
 * literal and a type word through bind, which checks the 1-based index. execute splices fragment,
 * bind, fragment and refuses any bind left unset. Every execution first closes the previous
 * result, and executeQuery and executeUpdate differ only in whether the result must have rows.
 * result is cast to AbstractJdbc2ResultSet to ask whether it has rows and for the update count and
 * OID.
 */
package org.cytevio.jdbc1;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

import org.cytevio.Driver;
import org.cytevio.PGStatement;
import org.cytevio.jdbc2.AbstractJdbc2ResultSet;
import org.cytevio.util.PSQLException;
import org.cytevio.util.PSQLState;

/**
 * A statement runs m_sqlFragments interleaved with m_binds. A plain statement has one fragment
 * and no binds; a prepared one has its SQL cut at each ? outside quotes. m_binds hold SQL
 * literals (a string between single quotes with ' doubled, NULL as the word null), which the
 * bulk load of AbstractJdbc2Statement also sends as they are; m_bindTypes names each bind's type,
 * "TEXT" for strings.
 */
public abstract class AbstractJdbc1Statement implements Statement, PGStatement
{
	protected AbstractJdbc1Connection connection;

	protected String[] m_sqlFragments;
	protected Object[] m_binds = new Object[0];
	protected String[] m_bindTypes = new String[0];

	// set by the bulk load around its executeUpdate: the response then stops at 'L'
	protected boolean bulkLoad = false;
	/**
	 * setMaxRows checks that it is not negative before storing it, and getMaxRows returns it.
	 */
	protected int maxrows = 0;
	// the outcome of the last execution: a result set, also for commands (no fields, the count)
	protected ResultSet result = null;
	// the value of a function call's out parameter; nothing prepares a call, so it stays null
	protected Object callResult = null;

	private SQLWarning warnings = null;
	/**
	 * Once set, execute refuses to run. close can be called again, since closeResult does nothing
	 * when result is already null.
	 */
	private boolean closed = false;

	public AbstractJdbc1Statement(AbstractJdbc1Connection connection)
	{
		this.connection = connection;
	}

	/**
	 * The prepared form: parseSqlStmt sizes m_binds one shorter than the fragments, so each ? gets
	 * a slot.
	 */
	public AbstractJdbc1Statement(AbstractJdbc1Connection connection, String sql) throws SQLException
	{
		this(connection);
		parseSqlStmt(sql);
	}

	/**
	 * Cuts sql at each ? that is outside single and double quotes.
	 */
	private void parseSqlStmt(String sql)
	{
		Vector v = new Vector();
		boolean inSingle = false;
		boolean inDouble = false;
		int last = 0;
		// Quote state toggles on each quote character, so a doubled '' inside a string flips twice
		// and leaves the state unchanged. Example: select ? where a = '?' gives the fragments
		// "select " and " where a = '?'" and one bind.
		for (int i = 0; i < sql.length(); i++)
		{
			char c = sql.charAt(i);
			if (c == '\'' && !inDouble)
				inSingle = !inSingle;
			else if (c == '"' && !inSingle)
				inDouble = !inDouble;
			else if (c == '?' && !inSingle && !inDouble)
			{
				v.addElement(sql.substring(last, i));
				last = i + 1;
			}
		}
		v.addElement(sql.substring(last));
		m_sqlFragments = new String[v.size()];
		v.copyInto(m_sqlFragments);
		// With no ? there is one fragment and a zero-length bind array, the same shape setSql
		// gives a plain statement.
		m_binds = new Object[m_sqlFragments.length - 1];
		m_bindTypes = new String[m_binds.length];
	}

	public boolean getBulkLoad()
	{
		return bulkLoad;
	}

	protected SQLException notImplemented(String name)
	{
		SQLException e = Driver.notImplemented(this.getClass(), name);
		connection.LOGGER.fatal(e);
		return e;
	}

	// ** Execution **

	public ResultSet executeQuery(String sql) throws SQLException
	{
		setSql(sql);
		return executeQuery();
	}

	public int executeUpdate(String sql) throws SQLException
	{
		setSql(sql);
		return executeUpdate();
	}

	public boolean execute(String sql) throws SQLException
	{
		setSql(sql);
		return execute();
	}

	private void setSql(String sql)
	{
		// Replaces any prepared fragments and binds, so calling the String forms on a prepared
		// statement discards its parameters.
		m_sqlFragments = new String[] { sql };
		m_binds = new Object[0];
		m_bindTypes = new String[0];
	}

	public ResultSet executeQuery() throws SQLException
	{
		// The query has already run when this check fails, so a command without rows still takes
		// effect before the error is thrown.
		if (!execute())
		{
			SQLException e = new PSQLException("cytevio.stat.noresult", PSQLState.NO_DATA);
			connection.LOGGER.fatal(e);
			throw e;
		}
		return result;
	}

	public int executeUpdate() throws SQLException
	{
		if (execute())
		{
			// The result is closed before the error is thrown, so it is not kept as this
			// statement's result.
			closeResult();
			SQLException e = new PSQLException("cytevio.stat.result", PSQLState.UNKNOWN_STATE);
			connection.LOGGER.fatal(e);
			throw e;
		}
		return getUpdateCount();
	}

	/**
	 * Sends the fragments interleaved with the binds; true when the result has rows.
	 */
	public boolean execute() throws SQLException
	{
		if (closed)
			throw new PSQLException("cytevio.stat.closed", PSQLState.OBJECT_NOT_IN_STATE);
		// Starts with fragment 0, then adds bind i and fragment i+1 for each i. With the fragments
		// "select * from t where a = " and "" and setInt(1, 5), the text sent is select * from t
		// where a = 5.
		StringBuffer sql = new StringBuffer(m_sqlFragments[0]);
		for (int i = 0; i < m_binds.length; i++)
		{
			if (m_binds[i] == null)
				throw new PSQLException("postgresql.prep.param", Integer.valueOf(i + 1), PSQLState.INVALID_PARAMETER_VALUE);
			sql.append(m_binds[i]).append(m_sqlFragments[i + 1]);
		}
		// Closed before sending, so if the execution fails, result is left null rather than
		// holding the old outcome.
		closeResult();
		// Passes this statement so the executor can see bulkLoad, and passes getFetchSize as the
		// number of rows read per batch.
		result = connection.query_exec.execute(sql.toString(), this, getFetchSize());
		return ((AbstractJdbc2ResultSet)result).reallyResultSet();
	}

	private void closeResult() throws SQLException
	{
		if (result != null)
			result.close();
		result = null;
	}

	public ResultSet getResultSet() throws SQLException
	{
		// Null when there is no result, or when the result is a command's count rather than rows.
		if (result != null && ((AbstractJdbc2ResultSet)result).reallyResultSet())
			return result;
		return null;
	}

	public int getUpdateCount() throws SQLException
	{
		// Gives -1 both with no result and with a row result, which are the cases where
		// getResultSet does not return null or does.
		if (result == null || ((AbstractJdbc2ResultSet)result).reallyResultSet())
			return -1;
		return ((AbstractJdbc2ResultSet)result).getResultCount();
	}

	// One statement gives one result, so there never are more.
	public boolean getMoreResults() throws SQLException
	{
		// The current result is closed even though no next one follows.
		closeResult();
		return false;
	}

	public long getLastOID() throws SQLException
	{
		// Gives 0 when nothing has run, or when the result was closed by getMoreResults,
		// executeUpdate or close.
		if (result == null)
			return 0;
		return ((AbstractJdbc2ResultSet)result).getLastOID();
	}

	public void close() throws SQLException
	{
		closeResult();
		closed = true;
	}

	public boolean isClosed() throws SQLException
	{
		return closed;
	}

	// ** Limits and options **

	public int getMaxRows() throws SQLException
	{
		return maxrows;
	}

	public void setMaxRows(int max) throws SQLException
	{
		// 0 is allowed; a negative value is refused and leaves the old value unchanged.
		if (max < 0)
			throw new PSQLException("cytevio.stat.maxrows", PSQLState.INVALID_PARAMETER_VALUE);
		maxrows = max;
	}

	public int getMaxFieldSize() throws SQLException
	{
		return 0;
	}

	public void setMaxFieldSize(int max) throws SQLException
	{
		throw notImplemented("setMaxFieldSize(int)");
	}

	public int getQueryTimeout() throws SQLException
	{
		return 0;
	}

	public void setQueryTimeout(int seconds) throws SQLException
	{
		// 0 is accepted and means no timeout; any other value is refused.
		if (seconds != 0)
			throw notImplemented("setQueryTimeout(int)");
	}

	// No escape processing is done, whatever is asked.
	public void setEscapeProcessing(boolean enable) throws SQLException
	{
	}

	public void setCursorName(String name) throws SQLException
	{
		throw notImplemented("setCursorName(String)");
	}

	public void setUseServerPrepare(boolean flag) throws SQLException
	{
		if (flag)
			throw notImplemented("setUseServerPrepare(boolean)");
	}

	public boolean isUseServerPrepare()
	{
		return false;
	}

	// ** Warnings **

	public void addWarning(String msg)
	{
		SQLWarning w = new SQLWarning(msg);
		if (warnings == null)
			warnings = w;
		else
			warnings.setNextWarning(w);
	}

	public SQLWarning getWarnings() throws SQLException
	{
		return warnings;
	}

	public void clearWarnings() throws SQLException
	{
		warnings = null;
	}

	// ** Parameters: each is kept as an SQL literal **

	private void bind(int i, String s, String type) throws SQLException
	{
		// Indexes are 1-based: with three ? the valid values are 1 to 3. A plain statement has no
		// binds, so it rejects every index.
		if (i < 1 || i > m_binds.length)
			throw new PSQLException("cytevio.prep.range", Integer.valueOf(i), PSQLState.INVALID_PARAMETER_VALUE);
		m_binds[i - 1] = s;
		m_bindTypes[i - 1] = type;
	}

	public void clearParameters() throws SQLException
	{
		for (int i = 0; i < m_binds.length; i++)
		{
			m_binds[i] = null;
			m_bindTypes[i] = null;
		}
	}

	// The unquoted word null: SQL NULL in a statement and in the bulk load data alike.
	public void setNull(int i, int sqlType) throws SQLException
	{
		// The type word NULL is stored the same way whatever sqlType is given.
		bind(i, "null", "NULL");
	}

	public void setBoolean(int i, boolean x) throws SQLException
	{
		bind(i, x ? "true" : "false", "BOOL");
	}

	public void setByte(int i, byte x) throws SQLException
	{
		// Byte and short are widened and printed in decimal, so a byte of -1 binds as -1.
		bind(i, Integer.toString(x), "INT1");
	}

	public void setShort(int i, short x) throws SQLException
	{
		bind(i, Integer.toString(x), "INT2");
	}

	public void setInt(int i, int x) throws SQLException
	{
		bind(i, Integer.toString(x), "INT4");
	}

	public void setLong(int i, long x) throws SQLException
	{
		bind(i, Long.toString(x), "INT8");
	}

	public void setFloat(int i, float x) throws SQLException
	{
		// Float.toString may give exponent form, such as 1.0E10, or NaN and Infinity; these are
		// bound as they are.
		bind(i, Float.toString(x), "FLOAT4");
	}

	public void setDouble(int i, double x) throws SQLException
	{
		bind(i, Double.toString(x), "FLOAT8");
	}

	public void setBigDecimal(int i, BigDecimal x) throws SQLException
	{
		// toPlainString avoids exponent form: new BigDecimal("1E+3") binds as 1000.
		if (x == null)
			setNull(i, Types.NUMERIC);
		else
			bind(i, x.toPlainString(), "NUMERIC");
	}

	/**
	 * Between single quotes, each ' doubled. The bulk load reads the same text as a quoted value.
	 */
	public void setString(int i, String x) throws SQLException
	{
		// O'Brien binds as 'O''Brien'. A null string becomes the word null, not an empty literal.
		if (x == null)
			setNull(i, Types.VARCHAR);
		else
			bind(i, "'" + x.replace("'", "''") + "'", "TEXT");
	}

	// A hex literal, X'0aff'
	public void setBytes(int i, byte[] x) throws SQLException
	{
		if (x == null)
		{
			setNull(i, Types.VARBINARY);
			return;
		}
		// HexFormat writes two lowercase digits per byte, and an empty array gives X''.
		bind(i, "X'" + java.util.HexFormat.of().formatHex(x) + "'", "BINARY");
	}

	public void setDate(int i, java.sql.Date x) throws SQLException
	{
		// java.sql.Date prints as yyyy-mm-dd; Time prints hh:mm:ss and Timestamp adds fractional
		// seconds. Each is wrapped in single quotes.
		if (x == null)
			setNull(i, Types.DATE);
		else
			bind(i, "'" + x + "'", "DATE");
	}

	public void setTime(int i, java.sql.Time x) throws SQLException
	{
		if (x == null)
			setNull(i, Types.TIME);
		else
			bind(i, "'" + x + "'", "TIME");
	}

	public void setTimestamp(int i, java.sql.Timestamp x) throws SQLException
	{
		if (x == null)
			setNull(i, Types.TIMESTAMP);
		else
			bind(i, "'" + x + "'", "TIMESTAMP");
	}

	public void setAsciiStream(int i, InputStream x, int length) throws SQLException
	{
		if (x == null)
		{
			setNull(i, Types.VARCHAR);
			return;
		}
		try
		{
			// Reads at most length bytes, so a shorter stream gives fewer without error. A
			// negative length makes readNBytes throw IllegalArgumentException, which is not caught
			// here.
			byte[] data = x.readNBytes(length);
			setString(i, new String(data, "ASCII"));
		}
		catch (IOException e)
		{
			throw new PSQLException("postgresql.unusual", e, PSQLState.UNKNOWN_STATE);
		}
	}

	public void setUnicodeStream(int i, InputStream x, int length) throws SQLException
	{
		throw notImplemented("setUnicodeStream(int,InputStream,int)");
	}

	public void setBinaryStream(int i, InputStream x, int length) throws SQLException
	{
		throw notImplemented("setBinaryStream(int,InputStream,int)");
	}

	public void setObject(int i, Object x) throws SQLException
	{
		// All integral boxes bind as INT8 whatever their width, and a Character binds as a
		// one-character string. Any other class is refused with its class name.
		if (x == null)
			setNull(i, Types.OTHER);
		else if (x instanceof String)
			setString(i, (String)x);
		else if (x instanceof BigDecimal)
			setBigDecimal(i, (BigDecimal)x);
		else if (x instanceof Byte || x instanceof Short || x instanceof Integer || x instanceof Long)
			bind(i, x.toString(), "INT8");
		else if (x instanceof Float)
			setFloat(i, ((Float)x).floatValue());
		else if (x instanceof Double)
			setDouble(i, ((Double)x).doubleValue());
		else if (x instanceof Boolean)
			setBoolean(i, ((Boolean)x).booleanValue());
		else if (x instanceof java.sql.Date)
			setDate(i, (java.sql.Date)x);
		else if (x instanceof java.sql.Time)
			setTime(i, (java.sql.Time)x);
		else if (x instanceof java.sql.Timestamp)
			setTimestamp(i, (java.sql.Timestamp)x);
		else if (x instanceof byte[])
			setBytes(i, (byte[])x);
		else if (x instanceof Character)
			setString(i, x.toString());
		else
			throw new PSQLException("cytevio.prep.type", x.getClass().getName(), PSQLState.INVALID_PARAMETER_VALUE);
	}

	public void setObject(int i, Object x, int targetSqlType) throws SQLException
	{
		setObject(i, x, targetSqlType, 0);
	}

	/**
	 * Converts x to the target type first; the scale is not applied.
	 */
	public void setObject(int i, Object x, int targetSqlType, int scale) throws SQLException
	{
		if (x == null)
		{
			setNull(i, targetSqlType);
			return;
		}
		try
		{
			switch (targetSqlType)
			{
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
				case Types.NCHAR:
				case Types.NVARCHAR:
					setString(i, x.toString());
					break;
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
				case Types.BIGINT:
				case Types.REAL:
				case Types.FLOAT:
				case Types.DOUBLE:
				case Types.DECIMAL:
				case Types.NUMERIC:
					// Numbers go through their text: "12" or Integer 12 become NUMERIC 12, and a
					// Boolean becomes INT4 1 or 0. Text that is not a number makes BigDecimal
					// throw NumberFormatException, an IllegalArgumentException caught below.
					if (x instanceof Boolean)
						setInt(i, ((Boolean)x).booleanValue() ? 1 : 0);
					else
						setBigDecimal(i, new BigDecimal(x.toString()));
					break;
				case Types.BIT:
				case Types.BOOLEAN:
					// A value that is not a Boolean is true for a non-zero number, truncated by
					// intValue so 0.5 is false, or for the text true in any case or exactly 1.
					if (x instanceof Boolean)
						setBoolean(i, ((Boolean)x).booleanValue());
					else if (x instanceof Number)
						setBoolean(i, ((Number)x).intValue() != 0);
					else
						setBoolean(i, x.toString().equalsIgnoreCase("true") || x.toString().equals("1"));
					break;
				case Types.DATE:
					// A java.util.Date, its subclasses included, is converted through its
					// millisecond time; anything else must parse from yyyy-mm-dd text.
					setDate(i, x instanceof java.util.Date ? new java.sql.Date(((java.util.Date)x).getTime())
							: java.sql.Date.valueOf(x.toString()));
					break;
				case Types.TIME:
					setTime(i, x instanceof java.util.Date ? new java.sql.Time(((java.util.Date)x).getTime())
							: java.sql.Time.valueOf(x.toString()));
					break;
				case Types.TIMESTAMP:
					setTimestamp(i, x instanceof java.sql.Timestamp ? (java.sql.Timestamp)x
							: x instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date)x).getTime())
							: java.sql.Timestamp.valueOf(x.toString()));
					break;
				default:
					// Other target types ignore the target and bind by the class of x.
					setObject(i, x);
			}
		}
		catch (IllegalArgumentException e)
		{
			// Parse failures from valueOf and BigDecimal come out as an invalid-parameter error
			// naming the value.
			throw new PSQLException("cytevio.prep.type", x.toString(), PSQLState.INVALID_PARAMETER_VALUE);
		}
	}

	/**
	 * Checks an out parameter of a function call before it is read. Nothing prepares a call, so
	 * there is never one to read.
	 */
	protected void checkIndex(int parameterIndex, int type, String getName) throws SQLException
	{
		// Logs and throws for every index and type.
		SQLException e = new PSQLException("cytevio.call.noout", getName, PSQLState.OBJECT_NOT_IN_STATE);
		connection.LOGGER.fatal(e);
		throw e;
	}
}
