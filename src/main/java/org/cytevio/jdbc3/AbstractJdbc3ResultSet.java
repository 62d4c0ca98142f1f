/*
 * Fills in the JDBC 3 and later result-set methods on top of the JDBC 2 base class. Readers that
 * can be served map onto existing getters: the N-variants reuse getString and getCharacterStream,
 * and typed getObject checks getObject's result. Every column-label method resolves the label with
 * findColumn and calls the index form, so behavior lives in the index methods only. Every update
 * method ends in a throw, as do URL, RowId, NClob and SQLXML reads.
 */
package org.cytevio.jdbc3;

import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.util.Vector;

import org.cytevio.Field;
import org.cytevio.jdbc1.AbstractJdbc1Connection;
import org.cytevio.jdbc2.AbstractJdbc2ResultSet;

/**
 * The JDBC 3 and later methods of a result set. What the driver does not offer throws
 * not-implemented.
 */
public abstract class AbstractJdbc3ResultSet extends AbstractJdbc2ResultSet
{
	public AbstractJdbc3ResultSet(AbstractJdbc1Connection conn, Statement statement, Field[] fields, Vector tuples,
			String status, int updateCount, long insertOID, boolean binaryCursor) throws SQLException
	{
		// All state, including the rows field this class tests for closure, is kept by the JDBC 2
		// base class.
		super(conn, statement, fields, tuples, status, updateCount, insertOID, binaryCursor);
	}

	public int getHoldability() throws SQLException
	{
		// The answer is fixed whatever the statement asked for: cursors are always reported as
		// closing at commit.
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public boolean isClosed() throws SQLException
	{
		// Closed means the inherited rows field has been set to null; a result with no rows but a
		// non-null rows field still counts as open.
		return rows == null;
	}

	public String getNString(int i) throws SQLException
	{
		// There is no separate national-character handling; the value is whatever getString gives.
		return getString(i);
	}

	public Reader getNCharacterStream(int i) throws SQLException
	{
		return getCharacterStream(i);
	}

	/**
	 * Gives getObject's value when it is of the asked type.
	 */
	public <T> T getObject(int i, Class<T> type) throws SQLException
	{
		Object o = getObject(i);
		// Null matches any requested type. A value of another type is not converted: if getObject
		// gives an Integer, asking for Number.class returns it, while asking for String.class
		// throws not-implemented.
		if (o == null || type.isInstance(o))
			return type.cast(o);
		throw notImplemented("getObject(int,Class)");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// Only this object itself can be unwrapped; there is no inner delegate to return.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw notImplemented("unwrap(Class)");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		// Agrees with unwrap: true exactly when unwrap would succeed.
		return iface.isInstance(this);
	}

	public URL getURL(int i) throws SQLException
	{
		// Column values are never offered as URLs, and the label form below ends here too.
		throw notImplemented("getURL(int)");
	}

	public RowId getRowId(int i) throws SQLException
	{
		throw notImplemented("getRowId(int)");
	}

	public NClob getNClob(int i) throws SQLException
	{
		throw notImplemented("getNClob(int)");
	}

	public SQLXML getSQLXML(int i) throws SQLException
	{
		throw notImplemented("getSQLXML(int)");
	}

	public URL getURL(String c) throws SQLException
	{
		// The label is looked up first, so a subclass that overrides getURL(int) also serves this
		// form.
		return getURL(findColumn(c));
	}

	public RowId getRowId(String c) throws SQLException
	{
		return getRowId(findColumn(c));
	}

	public NClob getNClob(String c) throws SQLException
	{
		return getNClob(findColumn(c));
	}

	public SQLXML getSQLXML(String c) throws SQLException
	{
		return getSQLXML(findColumn(c));
	}

	public String getNString(String c) throws SQLException
	{
		return getNString(findColumn(c));
	}

	public Reader getNCharacterStream(String c) throws SQLException
	{
		return getNCharacterStream(findColumn(c));
	}

	public <T> T getObject(String c, Class<T> type) throws SQLException
	{
		return getObject(findColumn(c), type);
	}

	public void updateRef(int i, Ref x) throws SQLException
	{
		// Row updates of these types are refused; the index forms throw, and the label forms below
		// delegate to them.
		throw notImplemented("updateRef(int,Ref)");
	}

	public void updateBlob(int i, Blob x) throws SQLException
	{
		throw notImplemented("updateBlob(int,Blob)");
	}

	public void updateClob(int i, Clob x) throws SQLException
	{
		throw notImplemented("updateClob(int,Clob)");
	}

	public void updateArray(int i, Array x) throws SQLException
	{
		throw notImplemented("updateArray(int,Array)");
	}

	public void updateRowId(int i, RowId x) throws SQLException
	{
		throw notImplemented("updateRowId(int,RowId)");
	}

	public void updateNString(int i, String x) throws SQLException
	{
		throw notImplemented("updateNString(int,String)");
	}

	public void updateNClob(int i, NClob x) throws SQLException
	{
		throw notImplemented("updateNClob(int,NClob)");
	}

	public void updateSQLXML(int i, SQLXML x) throws SQLException
	{
		throw notImplemented("updateSQLXML(int,SQLXML)");
	}

	public void updateNCharacterStream(int i, Reader x, long length) throws SQLException
	{
		// Throws before touching the stream, so the caller still owns x and must close it; the
		// same holds for every stream-taking update here.
		throw notImplemented("updateNCharacterStream(int,Reader,long)");
	}

	public void updateAsciiStream(int i, InputStream x, long length) throws SQLException
	{
		throw notImplemented("updateAsciiStream(int,InputStream,long)");
	}

	public void updateBinaryStream(int i, InputStream x, long length) throws SQLException
	{
		throw notImplemented("updateBinaryStream(int,InputStream,long)");
	}

	public void updateCharacterStream(int i, Reader x, long length) throws SQLException
	{
		throw notImplemented("updateCharacterStream(int,Reader,long)");
	}

	public void updateBlob(int i, InputStream x, long length) throws SQLException
	{
		throw notImplemented("updateBlob(int,InputStream,long)");
	}

	public void updateClob(int i, Reader x, long length) throws SQLException
	{
		throw notImplemented("updateClob(int,Reader,long)");
	}

	public void updateNClob(int i, Reader x, long length) throws SQLException
	{
		throw notImplemented("updateNClob(int,Reader,long)");
	}

	public void updateNCharacterStream(int i, Reader x) throws SQLException
	{
		// The forms without a length behave like those with one: nothing is read from x.
		throw notImplemented("updateNCharacterStream(int,Reader)");
	}

	public void updateAsciiStream(int i, InputStream x) throws SQLException
	{
		throw notImplemented("updateAsciiStream(int,InputStream)");
	}

	public void updateBinaryStream(int i, InputStream x) throws SQLException
	{
		throw notImplemented("updateBinaryStream(int,InputStream)");
	}

	public void updateCharacterStream(int i, Reader x) throws SQLException
	{
		throw notImplemented("updateCharacterStream(int,Reader)");
	}

	public void updateBlob(int i, InputStream x) throws SQLException
	{
		throw notImplemented("updateBlob(int,InputStream)");
	}

	public void updateClob(int i, Reader x) throws SQLException
	{
		throw notImplemented("updateClob(int,Reader)");
	}

	public void updateNClob(int i, Reader x) throws SQLException
	{
		throw notImplemented("updateNClob(int,Reader)");
	}

	public void updateRef(String c, Ref x) throws SQLException
	{
		// Resolves the label before delegating, so a subclass that implements updateRef(int,Ref)
		// gains this form without change.
		updateRef(findColumn(c), x);
	}

	public void updateBlob(String c, Blob x) throws SQLException
	{
		updateBlob(findColumn(c), x);
	}

	public void updateClob(String c, Clob x) throws SQLException
	{
		updateClob(findColumn(c), x);
	}

	public void updateArray(String c, Array x) throws SQLException
	{
		updateArray(findColumn(c), x);
	}

	public void updateRowId(String c, RowId x) throws SQLException
	{
		updateRowId(findColumn(c), x);
	}

	public void updateNString(String c, String x) throws SQLException
	{
		updateNString(findColumn(c), x);
	}

	public void updateNClob(String c, NClob x) throws SQLException
	{
		updateNClob(findColumn(c), x);
	}

	public void updateSQLXML(String c, SQLXML x) throws SQLException
	{
		updateSQLXML(findColumn(c), x);
	}

	public void updateNCharacterStream(String c, Reader x, long length) throws SQLException
	{
		// The length is passed through unchanged to the index form.
		updateNCharacterStream(findColumn(c), x, length);
	}

	public void updateAsciiStream(String c, InputStream x, long length) throws SQLException
	{
		updateAsciiStream(findColumn(c), x, length);
	}

	public void updateBinaryStream(String c, InputStream x, long length) throws SQLException
	{
		updateBinaryStream(findColumn(c), x, length);
	}

	public void updateCharacterStream(String c, Reader x, long length) throws SQLException
	{
		updateCharacterStream(findColumn(c), x, length);
	}

	public void updateBlob(String c, InputStream x, long length) throws SQLException
	{
		updateBlob(findColumn(c), x, length);
	}

	public void updateClob(String c, Reader x, long length) throws SQLException
	{
		updateClob(findColumn(c), x, length);
	}

	public void updateNClob(String c, Reader x, long length) throws SQLException
	{
		updateNClob(findColumn(c), x, length);
	}

	public void updateNCharacterStream(String c, Reader x) throws SQLException
	{
		// The length-free label forms delegate the same way as those with a length.
		updateNCharacterStream(findColumn(c), x);
	}

	public void updateAsciiStream(String c, InputStream x) throws SQLException
	{
		updateAsciiStream(findColumn(c), x);
	}

	public void updateBinaryStream(String c, InputStream x) throws SQLException
	{
		updateBinaryStream(findColumn(c), x);
	}

	public void updateCharacterStream(String c, Reader x) throws SQLException
	{
		updateCharacterStream(findColumn(c), x);
	}

	public void updateBlob(String c, InputStream x) throws SQLException
	{
		updateBlob(findColumn(c), x);
	}

	public void updateClob(String c, Reader x) throws SQLException
	{
		updateClob(findColumn(c), x);
	}

	public void updateNClob(String c, Reader x) throws SQLException
	{
		// Last of the label forms; like the rest, it adds no check of its own beyond findColumn.
		updateNClob(findColumn(c), x);
	}
}
