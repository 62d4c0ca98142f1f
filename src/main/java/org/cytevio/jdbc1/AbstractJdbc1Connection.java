/*
 * Opens and holds one session with the server. openConnection connects the socket through
 * PG_Stream, runs PgHandshake, creates the QueryExecutor and asks the server's version; every
 * query after that goes through ExecSQL to that executor. pg_stream doubles as the open flag:
 * checkClosed, isClosed and close treat null as closed, and abort and close set it so. The
 * executor calls back into addWarning, addNotification and getResultSet while it reads responses,
 * so warnings and notifications pile up here until they are read. Transactions are driven by
 * sending begin, commit and rollback as plain SQL, and the type look-ups answer from fixed tables
 * without asking the server.
 */
package org.cytevio.jdbc1;

import java.io.IOException;
import java.net.ConnectException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cytevio.Driver;
import org.cytevio.Field;
import org.cytevio.PGConnection;
import org.cytevio.PGNotification;
import org.cytevio.PG_Stream;
import org.cytevio.core.Encoding;
import org.cytevio.core.Oid;
import org.cytevio.core.PgHandshake;
import org.cytevio.core.QueryExecutor;
import org.cytevio.core.dbosTupleDesc;
import org.cytevio.dsn.DataSource;
import org.cytevio.enums.LogLevel;
import org.cytevio.enums.PgProtocol;
import org.cytevio.fastpath.Fastpath;
import org.cytevio.logging.Logger;
import org.cytevio.logging.Param;
import org.cytevio.util.PSQLException;
import org.cytevio.util.PSQLState;

/**
 * The session with the server: the socket, the handshake, the query executor, transactions,
 * warnings and notifications, and the type look-ups of PGConnection.
 */
public abstract class AbstractJdbc1Connection implements Connection, PGConnection
{
	/**
	 * Silent until openConnection replaces it with the logger the DataSource asks for.
	 */
	public Logger LOGGER = Logger.getLogger(LogLevel.OFF, null, null);

	public int comProtocolVersion = 3;
	/**
	 * Returned by getSessionId and sent, with ckey, in the cancel request.
	 */
	public int pid;
	public int ckey;
	public PG_Stream pg_stream;
	public QueryExecutor query_exec;
	/**
	 * Starts true, so openConnection's setAutoCommit sends begin only when the DataSource asks for
	 * auto-commit off.
	 */
	public boolean autoCommit = true;

	private DataSource dsn;
	private String url;
	private PgProtocol protocol;
	/**
	 * getEncoding returns it, and the query executor encodes every query and decodes every string
	 * with it.
	 */
	private Encoding encoding = Encoding.utf8();
	private boolean readOnly;
	private String dbVersionNumber;
	private int dbMajorVersion;
	private int dbMinorVersion;
	private SQLWarning firstWarning;
	private Vector notifications = new Vector();

	/**
	 * Takes the first Release N.M in the version() text; for Release 7.2 the major version is 7
	 * and the minor 2. With no match both stay 0.
	 */
	private static final Pattern RELEASE = Pattern.compile("Release\\s+(\\d+)\\.(\\d+)");

	/**
	 * Opens the socket, runs the handshake, asks the server's version and applies auto-commit and
	 * read-only from the DataSource. On a failure the socket and the log are closed.
	 */
	protected void openConnection(DataSource dsn, String url) throws SQLException
	{
		this.dsn = dsn;
		this.url = url;
		// The log is opened before anything else, so the connection attempt and any abort are
		// logged; abort closes the log again.
		LOGGER = Logger.getLogger(dsn.getLogLevel(), dsn.getLoggerType(), dsn.getLogDirPath());
		LOGGER.entry(new Param("url", url));
		try
		{
			pg_stream = new PG_Stream(dsn.getHost(), dsn.getPort());
			new PgHandshake(pg_stream, encoding, this).connect(dsn);
			// The executor is created only after the handshake returns, so no query can go out
			// before it.
			query_exec = new QueryExecutor(this);

			ResultSet rs = ExecSQL("select version()");
			if (rs.next())
				dbVersionNumber = rs.getString(1);
			rs.close();
			// If the server sends no row, dbVersionNumber stays null and the matcher runs on an
			// empty string, which leaves both version numbers at 0.
			Matcher m = RELEASE.matcher(dbVersionNumber == null ? "" : dbVersionNumber);
			if (m.find())
			{
				dbMajorVersion = Integer.parseInt(m.group(1));
				dbMinorVersion = Integer.parseInt(m.group(2));
			}
			LOGGER.info("Server version: " + dbVersionNumber);

			// setAutoCommit sends begin when the DataSource wants auto-commit off; readOnly is
			// only stored here and is not sent to the server.
			setAutoCommit(dsn.isAutoCommit());
			readOnly = dsn.isReadOnly();
		}
		catch (SQLException e)
		{
			// An SQLException from any step is logged, the socket is closed, and the same
			// exception is rethrown.
			abort(e);
			throw e;
		}
		catch (ConnectException e)
		{
			// ConnectException is caught before IOException, its superclass, so a refused
			// connection gets its own message with host, port and the cause's message.
			throw abort(new PSQLException("cytevio.con.refused", new Object[] { dsn.getHost(), "" + dsn.getPort(), e.getMessage() },
					PSQLState.CONNECTION_UNABLE_TO_CONNECT));
		}
		catch (IOException e)
		{
			throw abort(new PSQLException("cytevio.con.failed", new Object[] { dsn.getHost(), "" + dsn.getPort(), e.toString() },
					PSQLState.CONNECTION_UNABLE_TO_CONNECT));
		}
		LOGGER.exit();
	}

	/**
	 * Called on the failure paths of openConnection. It logs e, closes the socket quietly, nulls
	 * pg_stream so the connection counts as closed, closes the log, and returns e so callers can
	 * write throw abort(...).
	 */
	private SQLException abort(SQLException e)
	{
		LOGGER.fatal(e);
		if (pg_stream != null)
		{
			try
			{
				pg_stream.close();
			}
			catch (IOException ioe)
			{
			}
			pg_stream = null;
		}
		LOGGER.close();
		return e;
	}

	/**
	 * Builds the result set of every response the query executor reads.
	 */
	public abstract ResultSet getResultSet(Statement stat, Field[] fields, Vector tuples, String status, int updateCount,
			long insertOID, boolean binaryCursor, dbosTupleDesc tupdesc) throws SQLException;

	public DataSource getDataSource()
	{
		return dsn;
	}

	public String getURL()
	{
		return url;
	}

	public void setProtocol(PgProtocol protocol)
	{
		this.protocol = protocol;
	}

	/**
	 * Passes no statement, so the response is never read in bulk mode, and uses the DataSource's
	 * batch size rather than a fetch size.
	 */
	public ResultSet ExecSQL(String sql) throws SQLException
	{
		checkClosed();
		return query_exec.execute(sql, null, batch_size());
	}

	public int batch_size()
	{
		return dsn.getBatchSize();
	}

	public int getSessionId()
	{
		return pid;
	}

	public Encoding getEncoding() throws SQLException
	{
		return encoding;
	}

	public Encoding getUtf8Encoding() throws SQLException
	{
		return Encoding.utf8();
	}

	public int getDbMajorVersion()
	{
		return dbMajorVersion;
	}

	public int getDbMinorVersion()
	{
		return dbMinorVersion;
	}

	public String getDBVersionNumber()
	{
		return dbVersionNumber;
	}

	/**
	 * Asks the server, over a socket of its own, to stop the statement this session runs.
	 */
	public void cancelQuery() throws SQLException
	{
		LOGGER.entry();
		PG_Stream cancelStream = null;
		try
		{
			cancelStream = new PG_Stream(dsn.getHost(), dsn.getPort());
			// Sends four big-endian int32 values: the total length 16, a fixed code, then pid and
			// ckey. Nothing is read back before the socket is closed.
			cancelStream.SendInteger(16, 4);
			cancelStream.SendInteger(80877102, 4);
			cancelStream.SendInteger(pid, 4);
			cancelStream.SendInteger(ckey, 4);
			cancelStream.flush();
		}
		catch (IOException e)
		{
			SQLException se = new PSQLException("postgresql.con.ioerror", e, PSQLState.COMMUNICATION_ERROR);
			LOGGER.fatal(se);
			throw se;
		}
		finally
		{
			// A failure to close the cancel socket is ignored, so it cannot hide how the send
			// went.
			try
			{
				if (cancelStream != null)
					cancelStream.close();
			}
			catch (IOException e)
			{
			}
		}
		LOGGER.exit();
	}

	/**
	 * Each new warning is chained after the first through setNextWarning, which appends at the end
	 * of the chain, so warnings keep their arrival order.
	 */
	public void addWarning(String msg)
	{
		SQLWarning w = new SQLWarning(msg);
		if (firstWarning == null)
			firstWarning = w;
		else
			firstWarning.setNextWarning(w);
	}

	public SQLWarning getWarnings() throws SQLException
	{
		return firstWarning;
	}

	public void clearWarnings() throws SQLException
	{
		firstWarning = null;
	}

	public void addNotification(PGNotification n)
	{
		notifications.addElement(n);
	}

	/**
	 * Returns the notifications received so far and forgets them; null when there are none.
	 */
	public PGNotification[] getNotifications()
	{
		// Returns null rather than an empty array when nothing arrived. The copy is taken before
		// clearing, so each notification is returned only once.
		if (notifications.isEmpty())
			return null;
		PGNotification[] ret = new PGNotification[notifications.size()];
		notifications.copyInto(ret);
		notifications.removeAllElements();
		return ret;
	}

	protected void checkClosed() throws SQLException
	{
		if (pg_stream == null)
			throw new PSQLException("cytevio.con.closed", PSQLState.CONNECTION_DOES_NOT_EXIST);
	}

	/**
	 * Sends X, closes the socket and then the log. A second call does nothing.
	 */
	public void close() throws SQLException
	{
		// pg_stream is null when the connection was never opened, failed to open, or is already
		// closed.
		if (pg_stream == null)
			return;
		LOGGER.entry();
		// X and the flush are best effort: a failure to send them is ignored, so the socket is
		// still closed and pg_stream cleared.
		try
		{
			pg_stream.SendChar('X');
			pg_stream.flush();
		}
		catch (IOException | SQLException e)
		{
		}
		try
		{
			pg_stream.close();
		}
		catch (IOException e)
		{
		}
		pg_stream = null;
		LOGGER.exit();
		LOGGER.close();
	}

	public boolean isClosed() throws SQLException
	{
		return pg_stream == null;
	}

	/**
	 * Turning auto-commit off opens a transaction; turning it on commits the open one.
	 */
	public void setAutoCommit(boolean autoCommit) throws SQLException
	{
		LOGGER.entry(new Param("autoCommit", "" + autoCommit));
		// Only a change sends SQL. The field is updated after ExecSQL returns, so a failing commit
		// or begin leaves the old mode in place.
		if (this.autoCommit != autoCommit)
		{
			ExecSQL(autoCommit ? "commit" : "begin").close();
			this.autoCommit = autoCommit;
		}
		LOGGER.exit();
	}

	public boolean getAutoCommit() throws SQLException
	{
		return autoCommit;
	}

	/**
	 * While auto-commit is off a new transaction begins right after the commit.
	 */
	public void commit() throws SQLException
	{
		LOGGER.entry();
		if (!autoCommit)
		{
			// Commit and begin go as two separate queries, each through ExecSQL.
			ExecSQL("commit").close();
			ExecSQL("begin").close();
		}
		LOGGER.exit();
	}

	public void rollback() throws SQLException
	{
		LOGGER.entry();
		if (!autoCommit)
		{
			ExecSQL("rollback").close();
			ExecSQL("begin").close();
		}
		LOGGER.exit();
	}

	public void setReadOnly(boolean readOnly) throws SQLException
	{
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() throws SQLException
	{
		return readOnly;
	}

	/**
	 * The catalog is the database connected to; another one cannot be chosen, so setCatalog is
	 * ignored.
	 */
	public void setCatalog(String catalog) throws SQLException
	{
	}

	public String getCatalog() throws SQLException
	{
		return dsn.getDatabase();
	}

	/**
	 * Transactions are serializable; no other level can be chosen.
	 */
	public void setTransactionIsolation(int level) throws SQLException
	{
		// Any level other than TRANSACTION_SERIALIZABLE is refused with a logged not-implemented
		// error; serializable itself is accepted and changes nothing.
		if (level != Connection.TRANSACTION_SERIALIZABLE)
			throw notImplemented("setTransactionIsolation(" + level + ")");
	}

	public int getTransactionIsolation() throws SQLException
	{
		return Connection.TRANSACTION_SERIALIZABLE;
	}

	public String nativeSQL(String sql) throws SQLException
	{
		return sql;
	}

	public java.sql.CallableStatement prepareCall(String sql) throws SQLException
	{
		throw notImplemented("prepareCall(String)");
	}

	public Fastpath getFastpathAPI() throws SQLException
	{
		throw notImplemented("getFastpathAPI()");
	}

	public Object getObject(String type, String value) throws SQLException
	{
		throw notImplemented("getObject(String,String)");
	}

	/**
	 * Logs the exception and returns it rather than throwing it, so callers write throw
	 * notImplemented(...).
	 */
	protected SQLException notImplemented(String name)
	{
		SQLException e = Driver.notImplemented(this.getClass(), name);
		LOGGER.fatal(e);
		return e;
	}

	/*
	 * Type look-ups over core.Oid: the type names, their oids and java.sql.Types, index by index.
	 */
	private static final String[] TYPE_NAMES = { "bool", "bytea", "char", "name", "int8", "int2", "int4", "text", "oid",
			"float4", "float8", "money", "bpchar", "varchar", "date", "time", "timestamptz", "interval", "timetz",
			"timestamp", "numeric", "int1", "nchar", "nvarchar" };
	/**
	 * TYPE_NAMES, TYPE_OIDS and SQL_TYPES must keep the same length and order, because index i of
	 * each describes one type. For example, index 6 is int4, Oid.PG_TYPE_INT4 and Types.INTEGER.
	 */
	private static final int[] TYPE_OIDS = { Oid.PG_TYPE_BOOL, Oid.PG_TYPE_BYTEA, Oid.PG_TYPE_CHAR, Oid.PG_TYPE_NAME,
			Oid.PG_TYPE_INT8, Oid.PG_TYPE_INT2, Oid.PG_TYPE_INT4, Oid.PG_TYPE_TEXT, Oid.PG_TYPE_OID, Oid.PG_TYPE_FLOAT4,
			Oid.PG_TYPE_FLOAT8, Oid.PG_TYPE_MONEY, Oid.PG_TYPE_BPCHAR, Oid.PG_TYPE_VARCHAR, Oid.PG_TYPE_DATE,
			Oid.PG_TYPE_TIME, Oid.PG_TYPE_DATETIME, Oid.PG_TYPE_INTERVAL, Oid.PG_TYPE_TIMETZ, Oid.PG_TYPE_TIMESTAMP,
			Oid.PG_TYPE_NUMERIC, Oid.PG_TYPE_INT1, Oid.PG_TYPE_NCHAR, Oid.PG_TYPE_NVARCHAR };
	private static final int[] SQL_TYPES = { Types.BIT, Types.BINARY, Types.CHAR, Types.VARCHAR, Types.BIGINT,
			Types.SMALLINT, Types.INTEGER, Types.VARCHAR, Types.INTEGER, Types.REAL, Types.DOUBLE, Types.DOUBLE,
			Types.CHAR, Types.VARCHAR, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.OTHER, Types.TIME,
			Types.TIMESTAMP, Types.NUMERIC, Types.TINYINT, Types.CHAR, Types.VARCHAR };

	/**
	 * A linear scan that returns the first matching index, or -1 when none matches; each look-up
	 * below maps -1 to its own unknown value.
	 */
	private static int indexOf(int oid)
	{
		for (int i = 0; i < TYPE_OIDS.length; i++)
			if (TYPE_OIDS[i] == oid)
				return i;
		return -1;
	}

	public int getSQLType(String pgTypeName) throws SQLException
	{
		// Maps the name to an oid first, ignoring case, then maps that oid to a java.sql.Types
		// code.
		return getSQLType(getPGType(pgTypeName));
	}

	/**
	 * Types.OTHER for an oid the driver does not know.
	 */
	public int getSQLType(int pgOID) throws SQLException
	{
		int i = indexOf(pgOID);
		return i < 0 ? Types.OTHER : SQL_TYPES[i];
	}

	/**
	 * "unknown" for an oid the driver does not know.
	 */
	public String getPGType(int oid) throws SQLException
	{
		int i = indexOf(oid);
		return i < 0 ? "unknown" : TYPE_NAMES[i];
	}

	/**
	 * Oid.PG_TYPE_UNKNOWN for a name the driver does not know.
	 */
	public int getPGType(String typename) throws SQLException
	{
		// The comparison ignores case, so INT4 and int4 both give Oid.PG_TYPE_INT4.
		for (int i = 0; i < TYPE_NAMES.length; i++)
			if (TYPE_NAMES[i].equalsIgnoreCase(typename))
				return TYPE_OIDS[i];
		return Oid.PG_TYPE_UNKNOWN;
	}

	public boolean getDTAutoIncrement(int oid)
	{
		return false;
	}

	public int getDTNullable(int oid)
	{
		return ResultSetMetaData.columnNullableUnknown;
	}

	public boolean getDTSearchable(int oid)
	{
		return true;
	}

	public boolean getDTCaseSensitive(int oid)
	{
		switch (oid)
		{
			case Oid.PG_TYPE_CHAR:
			case Oid.PG_TYPE_NAME:
			case Oid.PG_TYPE_TEXT:
			case Oid.PG_TYPE_BPCHAR:
			case Oid.PG_TYPE_VARCHAR:
			case Oid.PG_TYPE_NCHAR:
			case Oid.PG_TYPE_NVARCHAR:
				return true;
			default:
				return false;
		}
	}

	public boolean getDTSigned(int oid)
	{
		switch (oid)
		{
			case Oid.PG_TYPE_INT1:
			case Oid.PG_TYPE_INT2:
			case Oid.PG_TYPE_INT4:
			case Oid.PG_TYPE_INT8:
			case Oid.PG_TYPE_FLOAT4:
			case Oid.PG_TYPE_FLOAT8:
			case Oid.PG_TYPE_MONEY:
			case Oid.PG_TYPE_NUMERIC:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Characters a value needs at most: the precision plus a sign for the signed types; -1 for
	 * types without a fixed width.
	 */
	public int getDTDisplaySize(int oid)
	{
		switch (oid)
		{
			case Oid.PG_TYPE_BOOL:
				return 1;
			case Oid.PG_TYPE_OID:
				return 10;
			case Oid.PG_TYPE_DATE:
				return 10;
			case Oid.PG_TYPE_TIME:
				return 15;
			case Oid.PG_TYPE_TIMETZ:
				return 21;
			case Oid.PG_TYPE_TIMESTAMP:
			case Oid.PG_TYPE_DATETIME:
				return 26;
			case Oid.PG_TYPE_FLOAT4:
				return 15;
			case Oid.PG_TYPE_FLOAT8:
				return 25;
			default:
				// Of the types getDTPrecision knows, only int1, int2, int4 and int8 reach this
				// branch, and each gets one extra character for the sign: int4 gives 10 + 1 = 11
				// and int1 gives 3 + 1 = 4. A precision of 0 gives -1.
				int p = getDTPrecision(oid);
				return p == 0 ? -1 : p + 1;
		}
	}

	/**
	 * Decimal digits of the integer types and significant digits of the floating ones; 0 where
	 * the column decides.
	 */
	public int getDTPrecision(int oid)
	{
		switch (oid)
		{
			case Oid.PG_TYPE_INT1:
				return 3;
			case Oid.PG_TYPE_INT2:
				return 5;
			case Oid.PG_TYPE_INT4:
			case Oid.PG_TYPE_OID:
				return 10;
			case Oid.PG_TYPE_INT8:
				return 19;
			case Oid.PG_TYPE_FLOAT4:
				return 8;
			case Oid.PG_TYPE_FLOAT8:
				return 17;
			case Oid.PG_TYPE_BOOL:
				return 1;
			default:
				return 0;
		}
	}

	/**
	 * The floating types report the same count as their precision; every other type, numeric
	 * included, gives 0.
	 */
	public int getDTScale(int oid)
	{
		switch (oid)
		{
			case Oid.PG_TYPE_FLOAT4:
				return 8;
			case Oid.PG_TYPE_FLOAT8:
				return 17;
			default:
				return 0;
		}
	}
}
