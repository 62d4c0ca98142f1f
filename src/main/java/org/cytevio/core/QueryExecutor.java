package org.cytevio.core;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Vector;

import org.cytevio.ConnectionConstants;
import org.cytevio.Field;
import org.cytevio.PG_Stream;
import org.cytevio.jdbc1.AbstractJdbc1Connection;
import org.cytevio.jdbc1.AbstractJdbc1Statement;
import org.cytevio.util.PSQLException;
import org.cytevio.util.PSQLState;

/**
 * Sends queries and reads the responses into result sets. At most one
 * response at a time is left unread on the connection: the one whose result set still has rows
 * on the wire. Before the next query goes out its rest is read into that result set's own rows,
 * which it goes on giving; it is read away when that result set is closed.
 */
public class QueryExecutor
{
	private static final int LIMIT = 0;		// the batch is full, the rest stays on the wire
	private static final int READY = 1;		// 'Z' read, the response is over
	private static final int LOAD = 2;		// 'L' read in bulk mode

	private AbstractJdbc1Connection connection;

	// the response being read
	private Statement stmt;
	private boolean bulk;
	private Field[] fields;
	private dbosTupleDesc tupdesc;
	private String status;
	private int updateCount;
	private long insertOID;
	private String error;

	// the result set whose rows are still on the wire, its batch size and its rows
	private ResultSet pending;
	private int pendingBatch;
	private Vector pendingRows;

	public QueryExecutor(AbstractJdbc1Connection connection)
	{
		this.connection = connection;
	}

	/**
	 * Sends sql and reads the response. In bulk mode (stmt.getBulkLoad()) it returns right after
	 * the frame header of 'L', leaving the load to the caller.
	 */
	public ResultSet execute(String sql, AbstractJdbc1Statement stmt, int batchSize) throws SQLException
	{
		// pending is cleared before the drain, so a failing read does not leave it pointing at a
		// half-read response.
		if (pending != null)
		{
			pending = null;
			// Integer.MAX_VALUE as the limit means read on to 'Z'.
			read(pendingRows, Integer.MAX_VALUE);
			// An error in the drained response is thrown here, before the new query is sent.
			if (error != null)
				throw serverError();
		}
		connection.LOGGER.debug("Query: " + sql);
		PG_Stream stream = connection.pg_stream;
		try
		{
			stream.SendChar('Q');
			stream.Send(connection.getEncoding().encode(sql));
			stream.SendChar(0);
			stream.flush();
		}
		catch (IOException e)
		{
			throw new PSQLException("postgresql.con.ioerror", e, PSQLState.CONNECTION_FAILURE);
		}
		// stmt and bulk describe only this response. The finally resets them even on a throw, so a
		// later fetch is never read in bulk mode.
		this.stmt = stmt;
		bulk = stmt != null && stmt.getBulkLoad();
		try
		{
			return newResultSet(batchSize);
		}
		finally
		{
			this.stmt = null;
			bulk = false;
		}
	}

	/**
	 * Reads one response up to its first batchSize rows; a command gives a result set without
	 * fields holding the tag's update count and OID.
	 */
	public ResultSet newResultSet(int batchSize) throws SQLException
	{
		// 0 or a negative size means the whole result in one batch.
		if (batchSize < 1)
			batchSize = Integer.MAX_VALUE;
		// Reset per response, so nothing of the previous response leaks into this result set.
		fields = null;
		tupdesc = null;
		status = null;
		updateCount = 0;
		insertOID = 0;
		error = null;
		Vector rows = new Vector();
		int end = read(rows, batchSize);
		if (error != null)
			throw serverError();
		ResultSet rs = connection.getResultSet(stmt, fields, rows, status, updateCount, insertOID, false, tupdesc);
		// Only a response cut short at the limit stays pending. After READY or LOAD nothing of it
		// is left for fetch.
		if (end == LIMIT)
		{
			pending = rs;
			pendingBatch = batchSize;
			pendingRows = rows;
		}
		return rs;
	}

	/**
	 * Replaces the rows of rs by its next batch from the wire. False when rs has no more rows.
	 */
	public boolean fetch(ResultSet rs, Vector rows) throws SQLException
	{
		// Only the pending result set reads from the wire; any other already holds all its rows.
		if (rs == null || rs != pending)
			return false;
		rows.removeAllElements();
		// If read throws, end stays READY and pending is cleared as if the response were over.
		int end = READY;
		try
		{
			end = read(rows, pendingBatch);
		}
		finally
		{
			if (end != LIMIT)
				pending = null;
		}
		if (error != null)
			throw serverError();
		// Example: 100 rows with batch 40 give 40 in newResultSet, then fetch gives 40, then 20
		// and true, then false without reading.
		return rows.size() > 0;
	}

	/**
	 * Reads away what is left of the response of rs, if it is the pending one.
	 */
	public void discard(ResultSet rs) throws SQLException
	{
		if (rs == null || rs != pending)
			return;
		pending = null;
		Vector rows = new Vector();
		// A limit of 1 keeps at most one row in memory while skipping.
		while (read(rows, 1) == LIMIT)
			rows.removeAllElements();
		// an error after the reader gave up the rows concerns no one any more
		error = null;
	}

	private PSQLException serverError()
	{
		PSQLException e = new PSQLException(error, PSQLState.UNKNOWN_STATE);
		error = null;
		connection.LOGGER.fatal(e);
		return e;
	}

	/**
	 * Returns LIMIT with the rest left on the wire, READY after 'Z', LOAD after 'L' in bulk mode.
	 * The limit is checked before each frame, so a full batch never reads the next header.
	 */
	private int read(Vector rows, int limit) throws SQLException
	{
		PG_Stream stream = connection.pg_stream;
		Encoding encoding = connection.getEncoding();
		while (rows.size() < limit)
		{
			int type = stream.ReceiveChar();
			// Every frame is a type byte, an int32 length and a second int32 that is skipped. The
			// length is used only to size a DBOS_ROW body.
			int length = stream.ReceiveIntegerR(4);
			stream.ReceiveIntegerR(4);
			switch (type)
			{
				case ConnectionConstants.PORTAL_NAME:
					stream.ReceiveString(encoding);
					break;
				case ConnectionConstants.COLUMN_METADATA:
					readFields(stream, encoding);
					break;
				case ConnectionConstants.DBOS_TABLE_DESCRIPTION:
					readTupleDesc(stream);
					break;
				case ConnectionConstants.DBOS_ROW:
					rows.addElement(readRow(stream.Receive(length)));
					break;
				case ConnectionConstants.RESPONSE_MESSAGE:
					status = stream.ReceiveString(encoding);
					readStatus();
					break;
				case ConnectionConstants.EMPTY_QUERY_RESPONSE:
					break;
				case ConnectionConstants.NOTICE:
					connection.addWarning(stream.ReceiveString(encoding));
					break;
				case ConnectionConstants.ASYNCHRONOUS_NOTIFY:
					int pid = stream.ReceiveIntegerR(4);
					connection.addNotification(new Notification(stream.ReceiveString(encoding), pid));
					break;
				case ConnectionConstants.ERROR:
					// Kept, not thrown, so reading goes on through the response. The callers throw
					// it once read returns.
					error = stream.ReceiveString(encoding);
					break;
				case ConnectionConstants.READY_FOR_QUERY:
					return READY;
				case 'L':
					if (bulk)
						return LOAD;
					// fall through: a load nobody asked for cannot be served
				default:
					PSQLException e = new PSQLException("postgresql.con.type", Character.valueOf((char)type),
							PSQLState.CONNECTION_FAILURE);
					connection.LOGGER.fatal(e);
					throw e;
			}
		}
		return LIMIT;
	}

	private void readFields(PG_Stream stream, Encoding encoding) throws SQLException
	{
		// Cast to short: the count is a signed int16.
		int count = (short)stream.ReceiveIntegerR(2);
		fields = new Field[count];
		// the name, then type oid, size and modifier: the tuple descriptor gives the types
		for (int i = 0; i < count; i++)
		{
			fields[i] = new Field(stream.ReceiveString(encoding));
			stream.ReceiveIntegerR(4);
			stream.ReceiveIntegerR(2);
			stream.ReceiveIntegerR(4);
		}
	}

	private void readTupleDesc(PG_Stream stream) throws SQLException
	{
		// Read strictly in wire order; moving a line shifts every later value.
		dbosTupleDesc d = new dbosTupleDesc();
		d.version = stream.ReceiveIntegerR(4);
		d.nullsAllowed = stream.ReceiveIntegerR(4);
		d.sizeWord = stream.ReceiveIntegerR(4);
		d.sizeWordSize = stream.ReceiveIntegerR(4);
		d.numFixedFields = stream.ReceiveIntegerR(4);
		d.numVaryingFields = stream.ReceiveIntegerR(4);
		d.fixedFieldsSize = stream.ReceiveIntegerR(4);
		d.maxRecordSize = stream.ReceiveIntegerR(4);
		d.numFields = stream.ReceiveIntegerR(4);
		int n = d.numFields;
		d.field_type = new int[n];
		d.field_size = new int[n];
		d.field_trueSize = new int[n];
		d.field_offset = new int[n];
		d.field_physField = new int[n];
		d.field_logField = new int[n];
		d.field_nullAllowed = new int[n];
		d.field_fixedSize = new int[n];
		d.field_springField = new int[n];
		for (int i = 0; i < n; i++)
		{
			d.field_type[i] = stream.ReceiveIntegerR(4);
			d.field_size[i] = stream.ReceiveIntegerR(4);
			d.field_trueSize[i] = stream.ReceiveIntegerR(4);
			d.field_offset[i] = stream.ReceiveIntegerR(4);
			d.field_physField[i] = stream.ReceiveIntegerR(4);
			d.field_logField[i] = stream.ReceiveIntegerR(4);
			d.field_nullAllowed[i] = stream.ReceiveIntegerR(4);
			d.field_fixedSize[i] = stream.ReceiveIntegerR(4);
			d.field_springField[i] = stream.ReceiveIntegerR(4);
		}
		d.DateStyle = stream.ReceiveIntegerR(4);
		d.EuroDates = stream.ReceiveIntegerR(4);
		d.dbCharset = stream.ReceiveIntegerR(4);
		tupdesc = d;
	}

	/**
	 * Cuts a DBOS row into one byte array per column, null for NULL: the null bitmap, the fixed
	 * part at the columns' offsets, then the varying columns, each an int16 LE length and bytes.
	 */
	private byte[][] readRow(byte[] body)
	{
		dbosTupleDesc d = tupdesc;
		byte[][] row = new byte[d.numFields][];
		// Example: 10 columns with nulls allowed give a 2-byte bitmap. Bit i%8 of byte i/8 set
		// means column i is NULL.
		int fixed = d.nullsAllowed != 0 ? (d.numFields + 7) / 8 : 0;
		// Varying columns follow the fixed part and are read in column order, each advancing pos.
		// A NULL one takes no bytes.
		int pos = fixed + d.fixedFieldsSize;
		for (int i = 0; i < d.numFields; i++)
		{
			if (fixed > 0 && (body[i / 8] & (1 << (i % 8))) != 0)
				continue;
			if (d.field_fixedSize[i] != 0)
			{
				int start = fixed + d.field_offset[i];
				row[i] = Arrays.copyOfRange(body, start, start + d.field_fixedSize[i]);
			}
			else
			{
				// Little-endian, unlike the frame integers. Example: bytes 05 01 give length
				// 0x0105 = 261.
				int len = (body[pos] & 0xFF) | ((body[pos + 1] & 0xFF) << 8);
				row[i] = Arrays.copyOfRange(body, pos + 2, pos + 2 + len);
				pos += 2 + len;
			}
		}
		return row;
	}

	/**
	 * The update count is the last number of an INSERT, UPDATE or DELETE tag; the middle number
	 * of INSERT is the inserted OID.
	 */
	private void readStatus()
	{
		// Example: "INSERT 0 5" gives updateCount 5 and insertOID 0, "UPDATE 3" gives 3, and
		// "SELECT 7" leaves both 0.
		String[] words = status.trim().split(" +");
		boolean insert = words[0].equals("INSERT");
		if (words.length < 2 || !(insert || words[0].equals("UPDATE") || words[0].equals("DELETE")))
			return;
		try
		{
			updateCount = Integer.parseInt(words[words.length - 1]);
			if (insert && words.length > 2)
				insertOID = Long.parseLong(words[1]);
		}
		catch (NumberFormatException e)
		{
			// A count parsed before the failure stays; the other value stays 0.
			connection.LOGGER.debug("Unexpected command tag: " + status);
		}
	}
}
