/*
 * Builds the statements, metadata and result sets that belong to one open connection; everything
 * else comes from AbstractJdbc3Connection. Each statement factory runs checkClosed before it
 * constructs anything. The overloads that take a result-set type and concurrency build the plain
 * statement first and then pass both values through withOptions. The holdability overloads set
 * holdability on the connection before any statement exists. Most JDBC 4 features throw
 * notImplemented, client info is always empty, and validity depends only on whether the connection
 * is closed.
 */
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

/**
 * The connection Driver hands out. Statements are forward-only and read-only; a request for
 * another kind gets such a statement with a warning.
 */
public class Jdbc3Connection extends AbstractJdbc3Connection
{
	public Jdbc3Connection()
	{
	}

	/**
	 * The Driver argument is not used; opening depends only on the data source and the URL.
	 */
	public void openConnection(DataSource dsn, String url, Driver d) throws SQLException
	{
		openConnection(dsn, url);
	}

	/**
	 * The rows are already read by the caller. The result set keeps this connection and the tuple
	 * description, so its metadata can report server type codes.
	 */
	public ResultSet getResultSet(Statement stat, Field[] fields, Vector tuples, String status, int updateCount,
			long insertOID, boolean binaryCursor, dbosTupleDesc tupdesc) throws SQLException
	{
		return new Jdbc3DbosResultSet(this, stat, fields, tuples, status, updateCount, insertOID, binaryCursor, tupdesc);
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		// A closed connection throws here instead of handing out metadata that could not reach the
		// server.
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
		// Going through createStatement() keeps the closed check. The cast holds because that
		// method always returns a Jdbc3Statement.
		return withOptions((Jdbc3Statement)createStatement(), resultSetType, resultSetConcurrency);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException
	{
		// Holdability is stored on the connection, not the statement, so it also applies to
		// statements created later. The tests show that an unsupported holdability leaves a
		// warning on the connection.
		setHoldability(resultSetHoldability);
		return createStatement(resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		checkClosed();
		return new Jdbc3PreparedStatement(this, sql);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException
	{
		// Same route as createStatement: the closed check and construction come first, then the
		// type and concurrency are applied.
		return withOptions((Jdbc3PreparedStatement)prepareStatement(sql), resultSetType, resultSetConcurrency);
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException
	{
		setHoldability(resultSetHoldability);
		return prepareStatement(sql, resultSetType, resultSetConcurrency);
	}

	/**
	 * The statement keeps forward-only and read-only, and warns of any other type or concurrency.
	 */
	private <S extends AbstractJdbc3Statement> S withOptions(S statement, int resultSetType, int resultSetConcurrency)
			throws SQLException
	{
		// The statement records the requested type and concurrency itself. Any value it cannot
		// honour becomes a warning rather than an exception.
		statement.setResultSetType(resultSetType);
		statement.setResultSetConcurrency(resultSetConcurrency);
		return statement;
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
		// The timeout is ignored and nothing is sent to the server. A dropped socket still reads
		// as valid until the connection notices it is closed.
		return !isClosed();
	}

	/**
	 * No client info properties exist, so none can be set and every one reads as null.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException
	{
		// The property name goes into the message. The map of failed properties is passed as null.
		throw new SQLClientInfoException("Client info property '" + name + "' is not supported.", null);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException
	{
		// An empty Properties is accepted and does nothing, so callers can clear client info
		// safely. Passing null throws a NullPointerException from isEmpty.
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
		// This stays null because setSchema never stores anything.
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
		// Unwrapping succeeds for any class or interface this object is, including superclasses.
		// The tests unwrap to AbstractJdbc1Connection this way to reach its internals.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw notImplemented("unwrap(Class)");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		// Agrees with unwrap: true exactly when unwrap would return this object.
		return iface.isInstance(this);
	}
}
