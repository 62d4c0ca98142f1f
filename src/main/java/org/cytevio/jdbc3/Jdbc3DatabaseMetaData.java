/*
 * Adds the JDBC 4 and later metadata methods to AbstractJdbc3DatabaseMetaData, which supplies the
 * rest and receives the connection. Capability questions answer with fixed values. Catalogue
 * queries added in these versions throw notImplemented instead of returning empty result sets.
 */
package org.cytevio.jdbc3;

import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;


/**
 * The metadata Jdbc3Connection.getMetaData hands out, with the methods JDBC 4 and later add.
 */
public class Jdbc3DatabaseMetaData extends AbstractJdbc3DatabaseMetaData
{
	public Jdbc3DatabaseMetaData(Jdbc3Connection conn)
	{
		// The connection is handed up so that the inherited methods can query the server through
		// it.
		super(conn);
	}

	public RowIdLifetime getRowIdLifetime() throws SQLException
	{
		// Row identifiers are not offered, so callers should not ask for RowId columns.
		return RowIdLifetime.ROWID_UNSUPPORTED;
	}

	public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
	{
		return false;
	}

	public boolean autoCommitFailureClosesAllResultSets() throws SQLException
	{
		return false;
	}

	public boolean generatedKeyAlwaysReturned() throws SQLException
	{
		return false;
	}

	public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
	{
		// This throws rather than returning an empty result set, so callers cannot mistake it for
		// "no schemas".
		throw notImplemented("getSchemas(String,String)");
	}

	public ResultSet getClientInfoProperties() throws SQLException
	{
		throw notImplemented("getClientInfoProperties()");
	}

	public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
	{
		throw notImplemented("getFunctions(String,String,String)");
	}

	public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern,
			String columnNamePattern) throws SQLException
	{
		throw notImplemented("getFunctionColumns(String,String,String,String)");
	}

	public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
			String columnNamePattern) throws SQLException
	{
		throw notImplemented("getPseudoColumns(String,String,String,String)");
	}

	/**
	 * Same contract as the connection's unwrap: only this object itself, under any type it has,
	 * can be unwrapped.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		throw notImplemented("unwrap(Class)");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}
