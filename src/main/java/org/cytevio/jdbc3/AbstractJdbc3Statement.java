/*
 * Fills in the JDBC 3 and later statement methods over the JDBC 2 base class. Parameter metadata
 * comes from the inherited m_binds, setNString reuses setString, and getMoreResults with a flag
 * falls back to the plain form. Every generated-key variant of execute and executeUpdate throws
 * not-implemented, and so does every stream, LOB, URL, RowId and SQLXML setter here.
 */
package org.cytevio.jdbc3;

import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;

import org.cytevio.jdbc2.AbstractJdbc2Statement;

/**
 * The JDBC 3 and later methods of statements and prepared statements. What the driver does not
 * offer throws not-implemented.
 */
public abstract class AbstractJdbc3Statement extends AbstractJdbc2Statement
{
	public AbstractJdbc3Statement(AbstractJdbc3Connection c)
	{
		// Both constructors only pass their arguments to the base class; the second also takes the
		// SQL text.
		super(c);
	}

	public AbstractJdbc3Statement(AbstractJdbc3Connection c, String sql) throws SQLException
	{
		super(c, sql);
	}

	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		// Each call gives a new object, built over the statement's m_binds.
		return new NzParameterMetaData(m_binds);
	}

	// One statement gives one result, so there never are more.
	public boolean getMoreResults(int current) throws SQLException
	{
		// The current flag, such as KEEP_CURRENT_RESULT, is ignored; the result is exactly that of
		// getMoreResults().
		return getMoreResults();
	}

	public int getResultSetHoldability() throws SQLException
	{
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public ResultSet getGeneratedKeys() throws SQLException
	{
		throw notImplemented("getGeneratedKeys()");
	}

	public int executeUpdate(String sql, int keys) throws SQLException
	{
		// Throws before the SQL is sent, so nothing runs when keys are asked for; the other key
		// and column variants below do the same.
		throw notImplemented("executeUpdate(String,int)");
	}

	public int executeUpdate(String sql, int[] columns) throws SQLException
	{
		throw notImplemented("executeUpdate(String,int[])");
	}

	public int executeUpdate(String sql, String[] columns) throws SQLException
	{
		throw notImplemented("executeUpdate(String,String[])");
	}

	public boolean execute(String sql, int keys) throws SQLException
	{
		throw notImplemented("execute(String,int)");
	}

	public boolean execute(String sql, int[] columns) throws SQLException
	{
		throw notImplemented("execute(String,int[])");
	}

	public boolean execute(String sql, String[] columns) throws SQLException
	{
		throw notImplemented("execute(String,String[])");
	}

	/**
	 * The hint is accepted and dropped, and isPoolable reports false whatever was set.
	 */
	public void setPoolable(boolean poolable) throws SQLException
	{
	}

	public boolean isPoolable() throws SQLException
	{
		return false;
	}

	public void closeOnCompletion() throws SQLException
	{
		// Asking for close-on-completion throws, and isCloseOnCompletion reports false to match.
		throw notImplemented("closeOnCompletion()");
	}

	public boolean isCloseOnCompletion() throws SQLException
	{
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// Only this object can be unwrapped, and isWrapperFor gives true in the same cases.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw notImplemented("unwrap(Class)");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}

	// ** Parameters **

	public void setNString(int i, String x) throws SQLException
	{
		// There is no national-character handling of its own; the value is bound exactly as
		// setString binds it.
		setString(i, x);
	}

	public void setURL(int i, URL x) throws SQLException
	{
		// URL, RowId, NClob and SQLXML values cannot be bound.
		throw notImplemented("setURL(int,URL)");
	}

	public void setRowId(int i, RowId x) throws SQLException
	{
		throw notImplemented("setRowId(int,RowId)");
	}

	public void setNClob(int i, NClob x) throws SQLException
	{
		throw notImplemented("setNClob(int,NClob)");
	}

	public void setSQLXML(int i, SQLXML x) throws SQLException
	{
		throw notImplemented("setSQLXML(int,SQLXML)");
	}

	public void setNCharacterStream(int i, Reader x, long length) throws SQLException
	{
		// Throws before reading, so the reader or stream stays with the caller, who must still
		// close it; every stream setter here works this way.
		throw notImplemented("setNCharacterStream(int,Reader,long)");
	}

	public void setClob(int i, Reader x, long length) throws SQLException
	{
		throw notImplemented("setClob(int,Reader,long)");
	}

	public void setBlob(int i, InputStream x, long length) throws SQLException
	{
		throw notImplemented("setBlob(int,InputStream,long)");
	}

	public void setNClob(int i, Reader x, long length) throws SQLException
	{
		throw notImplemented("setNClob(int,Reader,long)");
	}

	public void setAsciiStream(int i, InputStream x, long length) throws SQLException
	{
		throw notImplemented("setAsciiStream(int,InputStream,long)");
	}

	public void setBinaryStream(int i, InputStream x, long length) throws SQLException
	{
		throw notImplemented("setBinaryStream(int,InputStream,long)");
	}

	public void setCharacterStream(int i, Reader x, long length) throws SQLException
	{
		throw notImplemented("setCharacterStream(int,Reader,long)");
	}

	public void setAsciiStream(int i, InputStream x) throws SQLException
	{
		// The length-free stream setters are refused the same way, with nothing read from x.
		throw notImplemented("setAsciiStream(int,InputStream)");
	}

	public void setBinaryStream(int i, InputStream x) throws SQLException
	{
		throw notImplemented("setBinaryStream(int,InputStream)");
	}

	public void setCharacterStream(int i, Reader x) throws SQLException
	{
		throw notImplemented("setCharacterStream(int,Reader)");
	}

	public void setNCharacterStream(int i, Reader x) throws SQLException
	{
		throw notImplemented("setNCharacterStream(int,Reader)");
	}

	public void setClob(int i, Reader x) throws SQLException
	{
		throw notImplemented("setClob(int,Reader)");
	}

	public void setBlob(int i, InputStream x) throws SQLException
	{
		throw notImplemented("setBlob(int,InputStream)");
	}

	public void setNClob(int i, Reader x) throws SQLException
	{
		// Last of the refused setters: an NClob from a Reader is no more supported than the NClob
		// object form above.
		throw notImplemented("setNClob(int,Reader)");
	}
}
