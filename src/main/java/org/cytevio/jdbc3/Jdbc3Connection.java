package org.cytevio.jdbc3;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

import org.cytevio.Driver;
import org.cytevio.Field;
import org.cytevio.core.dbosTupleDesc;
import org.cytevio.dsn.DataSource;
import org.cytevio.util.PSQLException;
import org.cytevio.util.PSQLState;

/**
 * The connection Driver hands out. Statements are forward-only and read-only; a request for
 * another kind gets such a statement and a warning on the connection.
 */
public class Jdbc3Connection extends AbstractJdbc3Connection
{
	public Jdbc3Connection()
	{
	}

	public void openConnection(DataSource dsn, String url, Driver d) throws SQLException
	{
		openConnection(dsn, url);
	}

	public ResultSet getResultSet(Statement stat, Field[] fields, Vector tuples, String status, int updateCount,
			long insertOID, boolean binaryCursor, dbosTupleDesc tupdesc) throws SQLException
	{
		return new Jdbc3DbosResultSet(this, stat, fields, tuples, status, updateCount, insertOID, binaryCursor, tupdesc);
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		checkClosed();
		return new Jdbc3DatabaseMetaData(this);
	}

	public Statement createStatement() throws SQLException
	{
		checkClosed();
		return new Jdbc3Statement(this);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		checkOptions(resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
		return createStatement();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException
	{
		checkOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
		return createStatement();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		checkClosed();
		return new Jdbc3PreparedStatement(this, sql);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException
	{
		checkOptions(resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
		return prepareStatement(sql);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException
	{
		checkOptions(resultSetType, resultSetConcurrency, resultSetHoldability);
		return prepareStatement(sql);
	}

	private void checkOptions(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
	{
		if (resultSetType != ResultSet.TYPE_FORWARD_ONLY)
			addWarning("Result set type " + resultSetType + " not supported; TYPE_FORWARD_ONLY is used.");
		if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY)
			addWarning("Result set concurrency " + resultSetConcurrency + " not supported; CONCUR_READ_ONLY is used.");
		if (resultSetHoldability != ResultSet.CLOSE_CURSORS_AT_COMMIT)
			addWarning("Option value " + resultSetHoldability + " for ResultSetHoldability not supported.");
	}

	/* JDBC 4 and later methods. */

	public Clob createClob() throws SQLException
	{
		throw notImplemented("createClob()");
	}

	public Blob createBlob() throws SQLException
	{
		throw notImplemented("createBlob()");
	}

	public NClob createNClob() throws SQLException
	{
		throw notImplemented("createNClob()");
	}

	public SQLXML createSQLXML() throws SQLException
	{
		throw notImplemented("createSQLXML()");
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException
	{
		throw notImplemented("createArrayOf(String,Object[])");
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException
	{
		throw notImplemented("createStruct(String,Object[])");
	}

	public boolean isValid(int timeout) throws SQLException
	{
		if (timeout < 0)
			throw new PSQLException("cytevio.con.timeout", Integer.valueOf(timeout), PSQLState.INVALID_PARAMETER_VALUE);
		return !isClosed();
	}

	/**
	 * No client info properties exist, so none can be set and every one reads as null.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException
	{
		throw new SQLClientInfoException("Client info property '" + name + "' is not supported.", null);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException
	{
		if (!properties.isEmpty())
			throw new SQLClientInfoException("Client info properties are not supported.", null);
	}

	public String getClientInfo(String name) throws SQLException
	{
		return null;
	}

	public Properties getClientInfo() throws SQLException
	{
		return new Properties();
	}

	/**
	 * Schemas cannot be chosen; setSchema is ignored as JDBC allows.
	 */
	public void setSchema(String schema) throws SQLException
	{
	}

	public String getSchema() throws SQLException
	{
		return null;
	}

	public void abort(Executor executor) throws SQLException
	{
		throw notImplemented("abort(Executor)");
	}

	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
	{
		throw notImplemented("setNetworkTimeout(Executor,int)");
	}

	public int getNetworkTimeout() throws SQLException
	{
		throw notImplemented("getNetworkTimeout()");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new PSQLException("cytevio.unwrap", iface.getName(), PSQLState.INVALID_PARAMETER_VALUE);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}

	private SQLException notImplemented(String name)
	{
		SQLException e = Driver.notImplemented(this.getClass(), name);
		LOGGER.fatal(e);
		return e;
	}
}
