package org.cytevio.jdbc2;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.cytevio.jdbc1.AbstractJdbc1Connection;

/**
 * The JDBC 2 methods of a connection that do not depend on the concrete statement classes.
 */
public abstract class AbstractJdbc2Connection extends AbstractJdbc1Connection
{
	/**
	 * No user-defined type mappings are kept, so the map is always empty.
	 */
	public Map<String, Class<?>> getTypeMap() throws SQLException
	{
		// A new map is built on every call, so entries a caller puts into it are never seen again.
		return new HashMap<String, Class<?>>();
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException
	{
		throw notImplemented("setTypeMap(Map)");
	}

	/**
	 * Always throws, in line with the metadata answering false to supportsStoredProcedures().
	 */
	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	{
		throw notImplemented("prepareCall(String,int,int)");
	}
}
