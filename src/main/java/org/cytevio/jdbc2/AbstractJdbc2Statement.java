package org.cytevio.jdbc2;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Vector;

import org.cytevio.ConnectionConstants;
import org.cytevio.PG_Stream;
import org.cytevio.core.Encoding;
import org.cytevio.jdbc1.AbstractJdbc1Statement;

public abstract class AbstractJdbc2Statement extends AbstractJdbc1Statement
{

    protected Vector batch = null;
    protected int resultsettype;  // the resultset type to return
    protected int concurrency;  // is it updateable or not?
    protected int curdirection;  // fetch direction for result
    protected int fetchsize = 0; // fetch size for results
    private int loadnumber = 0;


    public AbstractJdbc2Statement(AbstractJdbc2Connection connection)
    {
        super(connection);
        resultsettype = ResultSet.TYPE_FORWARD_ONLY;
        concurrency = ResultSet.CONCUR_READ_ONLY;
        curdirection = ResultSet.FETCH_FORWARD;
    }

    public AbstractJdbc2Statement(AbstractJdbc2Connection connection, String sql) throws SQLException
    {
        super(connection,sql);
        resultsettype = ResultSet.TYPE_FORWARD_ONLY;
        concurrency = ResultSet.CONCUR_READ_ONLY;
        curdirection = ResultSet.FETCH_FORWARD;
    }

    // Executes the SQL statement (possibly with bind parameters)
    public boolean execute() throws SQLException
    {
        boolean b = super.execute();
        ((AbstractJdbc2ResultSet)result).setStatement(this);
        return b;
    }

    // ** JDBC 2 Extensions **
    public void addBatch(String sql) throws SQLException
    {
        // Create the batch on first use.
        if (batch==null)
            batch = new Vector();

        String s[] = new String[1];
        s[0] = sql;
        Object data[] = new Object[3];
        data[0] = s;
        data[1] = new Object[0];
        data[2] = new String[0];

        batch.addElement(data);
    }

    public void clearBatch() throws SQLException
    {
        batch = null;
    }

    // Cytevio SQL bulk load
    //
    // This method converts insert statements into Cytevio SQL external table load. Note
    // this method doesn't cover "copy" case
    //

    private int[] execBatchasLoad() throws SQLException{

        // Converts the pending batch into one external-table load: measures the widest value per
        // column, creates an external table of varchar columns, rebinds every parameter to a
        // column of that table, runs the statement once and streams all rows as tab-delimited
        // text. Every entry is assumed to have the same number and order of bind types as the
        // first.
        int batchsize = 0;
        int[] result = null;

        batchsize = batch.size();
        int[] maxlen = null;
        // the values the load sends, escaped; the entries keep their own for a row-by-row fallback
        String[][] loadvals = new String[batchsize][];
        Object data[] = null;
        String[] bindTypes = null;
        StringBuffer tmp = new StringBuffer();
        //find out the max length of every column
        for (int i=0; i < batchsize; i++) {
            data = (Object[])batch.elementAt(i);
            bindTypes = (String[])data[2];
            // Sized from the first entry only; a later entry with more bind types would index past
            // the end.
            if (maxlen == null) {
                maxlen = new int[bindTypes.length];
            }

            String[] svals = loadvals[i] = ((String[])data[1]).clone();
            String strVal = null;
            for (int j = 0; j < bindTypes.length; j++) {
                //escape only text
                if (bindTypes[j].equalsIgnoreCase("TEXT")) {
                    strVal = svals[j];
                    tmp.setLength(0);
                    // escape backslash, newline and tab
                    for (int k = 0; k < strVal.length(); k++) {
                        char ch = strVal.charAt(k);
                        if (ch == '\\') {
                            tmp.append('\\');
                        } else if (ch == '\n') {
                            tmp.append('\\');
                        } else if ( ch == '\t') {
                            tmp.append('\\');
                        }
                        tmp.append(ch);
                    }
                    svals[j] = tmp.toString();
                    // this length is the escaped one: "a\tb" (3 chars) becomes 4 chars and the
                    // column gets varchar(4).
                    if (svals[j].length() > maxlen[j]) {
                        maxlen[j] = svals[j].length();
                    }
                } else {
                    strVal = svals[j];
                    if (strVal.length() > maxlen[j]) {
                        maxlen[j] = strVal.length();
                    }
                }
            }
        } //end for
        // A new suffix per load keeps table names in one session distinct, e.g.
        // bulkETL_<session>_1, then _2.
        loadnumber++;
        //construct external table
        String tablePrefix = "create external table ";
        String tableName = "bulkETL_" + connection.getSessionId() + "_" + loadnumber;
        String tableDefine = tablePrefix + tableName + " (";
        //construct external table definition
        for (int i = 0; i < maxlen.length; i++) {
            // Columns are named c0, c1, ... in bind order, and the rebinding below uses the same
            // names.
            tableDefine = tableDefine + "c" + i + " varchar(" + maxlen[i] + ")";
            if (i < maxlen.length - 1)
                tableDefine = tableDefine + ",";
        }
        String tableFull = tableDefine + ") using (dataobject('/tmp/junk') " +
                "remotesource 'jdbc' delimiter '\t' escapechar '\\' ctrlchars 'yes' " +
            "crinstring 'yes' encoding 'internal' maxerrors 1 quotedvalue 'yes')";
        try {
            connection.ExecSQL(tableFull);
        } catch (Exception ex) {
            // executeBatch matches this exact message text to fall back to row-by-row execution,
            // so the two strings must stay identical.
            throw (new org.cytevio.util.PSQLException("failed to create external table for bulk load",org.cytevio.util.PSQLState.UNKNOWN_STATE));
        }

        //replace columns name in original sql
        for (int i = 0; i < m_binds.length; i++) {
            // Each placeholder becomes a column reference, so the statement reads its values from
            // the external table; executeBatch restores the original binds afterwards.
            m_binds[i] = tableName + ".c" + i;
        }
        // the bulkLoad flag only set before executeUpdate and reset after executeUpdate
        bulkLoad=true;
        try {
            // execute the statement with substitued table name
            executeUpdate();
        } catch (SQLException e) {
            // Without autocommit the external table is left for the open transaction to handle;
            // with it, the table is dropped here.
            if (connection.autoCommit) {
                connection.ExecSQL("drop table " + tableName);
            }
            bulkLoad=false;
            throw(e);
        }
        //begin to bulk load data
        Encoding encoder = connection.getEncoding();
        PG_Stream dataStream = connection.pg_stream;
        //read result
        dataStream.ReceiveString(encoder);
        dataStream.ReceiveIntegerR(4);
        //ack the begining of load
        int ackbeg = 1;
        try {
            connection.pg_stream.SendInteger(ackbeg,4);
        } catch (java.io.IOException e){
            throw (new org.cytevio.util.PSQLException("postgresql.con.ioerror", e, org.cytevio.util.PSQLState.UNKNOWN_STATE));
        }
        //send ok msg to server
        dataStream.flush();
        //read the buffer size for the data packets
        dataStream.ReceiveIntegerR(4);
        int bufferSize = dataStream.ReceiveIntegerR(4);
        //create the buffered data writer
        bulkWrite dataWriter = new bulkWrite(dataStream,bufferSize);

        String[] objvals = null;
        int i, j;

        for (i = 0; i < batchsize; i++) {
            objvals = loadvals[i];
            for (j = 0; j < objvals.length ; j++) {

                //use the encoding
                byte[] b = encoder.encode(objvals[j]);
                dataWriter.write(b, 0, b.length);
                //send delimeter
                if (j < objvals.length - 1) {
                    byte[] tb = encoder.encode("\t");
                    dataWriter.write(tb, 0, tb.length);
                }
            }
            byte[] bnl = encoder.encode("\n");
            dataWriter.write(bnl, 0, bnl.length);
        }
        //commit 
        dataWriter.commit();
        //read result from server
        try {
            // Reads the server's outcome of the load; a failure here still clears bulkLoad and
            // drops the table under autocommit.
            connection.query_exec.newResultSet(ConnectionConstants.DEFAULT_BATCH_SIZE);
        } catch (SQLException ex) {
            if (connection.autoCommit) {
                connection.ExecSQL("drop table " + tableName);
            }
            bulkLoad = false;
            throw(ex);
        }
        // now reset bulkLoad flag
        bulkLoad = false;

        // return results array to all -2 (JDBC 3)
        result = new int[batchsize];
        // the load gives no per-row update counts
        for (i=0; i < batchsize; i++) result[i] = SUCCESS_NO_INFO;

        // drop the external table last
        connection.ExecSQL("drop table " + tableName);

        return result;
    }

    // Buffers the bulk load data and sends it over the connection stream
    // in data packets.  The method "commit" is then used, by the caller,
    // to flush the rest and signal that the data is done.

    private class bulkWrite
    {
        private byte[] buf;
        private int    count = 0;

        private PG_Stream pgStream = null;

        private final int EXTAB_SOCK_DATA = 1;
        private final int EXTAB_SOCK_DONE = 3;

        public bulkWrite(PG_Stream pgStream, int bufferLength)
        {
            super();
            this.pgStream = pgStream;
            buf = new byte[bufferLength];
        }

        /**
         * Copies length bytes from output, starting at offset, into the buffer and sends a
         * packet each time the buffer fills. With a 10-byte buffer holding 4 bytes, writing 25
         * bytes sends 10, then 10, and leaves 9 buffered.
         */
        public void write(byte[] output, int offset, int length) throws SQLException
        {

            if (length > buf.length) {

                // If the data to be written is larger than the buffer size,
                // fill and flush the buffer until the rest fits into it.

                while (length > buf.length) {

                    System.arraycopy(output, offset, buf, count, buf.length - count);
                    offset += buf.length - count;
                    length -= buf.length - count;
                    count = buf.length;

                    flushBufferedData();

                }

            }

            // If the remaining data doesn't fit into the free part of the buffer,
            // fill the buffer and flush it.
            //
            if (length > buf.length - count) {

                // At the end of this block we're guaranteed to have length <= buf.length - this.count

                System.arraycopy(output, offset, buf, count, buf.length-count);
                offset += buf.length - count;
                length -= buf.length - count;
                count = buf.length;

                flushBufferedData();

            }

            // At this point we're guaranteed to have length in output <= buf.length - this.count

            System.arraycopy(output, offset, buf, count, length);
            count += length;


        }

        private void flushBufferedData() throws SQLException {

            try {

                // An empty buffer sends nothing, so commit right after a flush sends no
                // zero-length packet.
                if (count > 0) {

                    pgStream.SendInteger(EXTAB_SOCK_DATA, 4);
                    pgStream.SendInteger(count, 4);
                    pgStream.Send(buf, count);
                    pgStream.flush();

                    // Reset only after a successful send; after an IOException the buffer keeps
                    // its content.
                    count = 0;

                }

            } catch (java.io.IOException e){

                throw (new org.cytevio.util.PSQLException("postgresql.con.ioerror", e, org.cytevio.util.PSQLState.UNKNOWN_STATE));

            }

        }

        public void commit() throws SQLException {

            flushBufferedData();

            try
                {
                    pgStream.SendInteger(EXTAB_SOCK_DONE, 4);
                    pgStream.flush();

                }
            catch (java.io.IOException e){

                throw (new org.cytevio.util.PSQLException("postgresql.con.ioerror", e, org.cytevio.util.PSQLState.UNKNOWN_STATE));


            }

        }

    }

    /**
     * Returns one update count per entry. For more than one entry with binds, it first tries a
     * single bulk load and falls back to one executeUpdate per entry only when the external table
     * cannot be created. The batch is cleared in either case.
     */
    public int[] executeBatch() throws SQLException
    {

        // If we got nothing, we got nothing.
        if (batch==null)
            batch = new Vector();
        int nbatch = batch.size();
        int[] result = new int[nbatch];
        boolean bulkLoaded = false;
        int i = 0;
        Object data[] = null;

        // Cytevio bulk load
        //
        // make a copy of binds that will overwrite by execBatchasLoad
        String[] orig_binds = null;
        orig_binds = new String[m_binds.length];
        System.arraycopy(m_binds, 0, orig_binds, 0, orig_binds.length);
        try {
            // test if this a potential Cytevio SQL bulk load
            if ((nbatch > 1) && (m_binds.length > 0)) {
                bulkLoaded = true;
                return execBatchasLoad();
            }
        }  catch (SQLException ex) {
            // fall back to executing the entries one by one
            if (ex.getMessage().equals("failed to create external table for bulk load"))
                bulkLoaded = false;
            else
                throw ex;
        } finally {
            // After a fallback bulkLoaded is false, so the batch survives for the row-by-row loop
            // below.
            if (bulkLoaded) {
                batch.removeAllElements();
                // restore binds
                m_binds = orig_binds;
            }
        }

        //
        // execute insert sql one by one
        //

        try {
            for (i=0;i<nbatch;i++) {
                data = (Object[])batch.elementAt(i);
                m_sqlFragments = (String[])data[0];
                m_binds = (Object[])data[1];
                m_bindTypes = (String[])data[2];
                result[i] = executeUpdate();
            }
        } catch (SQLException sqe) {
            // The counts of the entries run before the failing one are passed on.
            int[] newresult = new int[i];
            System.arraycopy(result, 0, newresult, 0, i);
            throw new PBatchUpdateException("postgresql.stat.batch.error",
                    new Integer(i), sqe.getMessage(), newresult);
        } finally {
            // Clean up.
            batch.removeAllElements();
        }

        return result;

    }

    // Cancel can be used by one thread to cancel a statement that
    // is being executed by another thread.
    public void cancel() throws SQLException
    {
        connection.cancelQuery();
    }

    public Connection getConnection() throws SQLException
    {
        return this.connection;
    }

    // Returns the fetch direction for this statement
    public int getFetchDirection() throws SQLException
    {

        return this.curdirection;

    }

    // Returns the fetch size for this statement
    public int getFetchSize() throws SQLException
    {

        // A fetch size of 0 means unset, and then the connection's batch size is reported.
        return fetchsize>0?fetchsize:connection.batch_size();

    }


    // Returns the result set concurrency for this statement
    public int getResultSetConcurrency() throws SQLException
    {

        return this.concurrency;

    }

    // Returns the type of result sets we generate from this statement
    public int getResultSetType() throws SQLException
    {

        return this.resultsettype;

    }

    public void setFetchDirection(int direction) throws SQLException
    {

        // Only fetch forward direction is supported.
        switch (direction)
            {
            case ResultSet.FETCH_FORWARD:
                this.curdirection = direction;
                break;
            case ResultSet.FETCH_REVERSE:
            case ResultSet.FETCH_UNKNOWN:
                throw org.cytevio.Driver.notImplemented(this.getClass(),"setFetchDirection(int)");
            default:
                throw new org.cytevio.util.PSQLException("Invalid fetch direction constant",
                                                         org.cytevio.util.PSQLState.INVALID_PARAMETER_VALUE);
            }

    }

    public void setFetchSize(int size) throws SQLException
    {

        if (size<0)
            throw new org.cytevio.util.PSQLException("postgresql.stmt.negfetchsize",
                    org.cytevio.util.PSQLState.INVALID_PARAMETER_VALUE);

        // With a row limit set, the fetch size may not exceed it; a maxrows of 0 means no limit.
        if (maxrows > 0 && size > maxrows)
            throw new org.cytevio.util.PSQLException("postgresql.stmt.maxfetchsize",
                    org.cytevio.util.PSQLState.INVALID_PARAMETER_VALUE);

        this.fetchsize = size;

    }

    // Updateable results are not supported, so any other
    // value produces a warning.

    public void setResultSetConcurrency(int value) throws SQLException
    {

        if (value != ResultSet.CONCUR_READ_ONLY) {
            addWarning("Option value " + value + " for ResultSetConcurrency not supported.");
        }

        // Always stays read-only whatever was requested.
        concurrency = ResultSet.CONCUR_READ_ONLY;

    }

    // Scrollable result sets are not supported, so any other
    // value produces a warning.

    public void setResultSetType(int value) throws SQLException
    {

        if (value != ResultSet.TYPE_FORWARD_ONLY)
            addWarning("Option value " + value + " for ResultSetType not supported.");

        // Always stays forward-only whatever was requested.
        resultsettype = ResultSet.TYPE_FORWARD_ONLY;

    }

    // add a set of current parameters to the batch list.
    public void addBatch() throws SQLException
    {
        if (batch==null)
            batch = new Vector();

        String s[] = null;
        // Entries store copies, so later parameter changes on this statement do not alter entries
        // already queued.
        if (m_sqlFragments != null) {
            s = new String[m_sqlFragments.length];
            System.arraycopy(m_sqlFragments, 0, s, 0, m_sqlFragments.length);
        }

        // Validation code.  It raises an error if a parameter is unbound.
        for (int i = 0 ; i < m_binds.length ; i++)
            if (m_binds[i] == null)
                throw new org.cytevio.util.PSQLException("postgresql.prep.param",new Integer(i+1),
                                                         org.cytevio.util.PSQLState.UNKNOWN_STATE);

        // Copying into String[] throws ArrayStoreException if a bind holds a non-String value; the
        // bulk load reads these as strings.
        String[] binds = new String[m_binds.length];
        System.arraycopy(m_binds, 0, binds, 0, m_binds.length);

        String[] bindTypes = new String[m_bindTypes.length];
        System.arraycopy(m_bindTypes, 0, bindTypes, 0, m_bindTypes.length);

        Object data[] = new Object[3];

        data[0] = s;
        data[1] = binds;
        data[2] = bindTypes;

        // Add this entry to the pending batch.
        batch.addElement(data);
    }

    public ResultSetMetaData getMetaData() throws SQLException {

        ResultSet rs = getResultSet();
        if (rs != null)
            return rs.getMetaData();
        return null;

    }

    public void setArray(int i, Array x) throws SQLException
    {

        this.setString(i, x.toString());

    }

    public void setBlob(int i, Blob x) throws SQLException
    {

        throw org.cytevio.Driver.notImplemented(this.getClass(),"setBlob(int,Blob)");

    }

    public void setCharacterStream(int i, java.io.Reader x, int length) throws SQLException
    {

        try
            {
                // At most length chars are taken, read on while a stream returns fewer per call.
                char data[] = new char[length];
                int l = x.read(data,0,length);
                // an empty stream gives an empty string
                if (l < 0)
                    l = 0;
                for (int n; l < length && (n = x.read(data, l, length - l)) > 0; )
                    l += n;
                this.setString(i, new String(data,0,l));
            }
        catch (java.io.IOException ie)
            {
                throw new org.cytevio.util.PSQLException("postgresql.unusual",ie,
                                                         org.cytevio.util.PSQLState.UNKNOWN_STATE);
            }

    }

    public void setClob(int i, Clob x) throws SQLException
    {

        throw org.cytevio.Driver.notImplemented(this.getClass(),"setClob(int,Clob)");

    }

    public void setNull(int i, int t, String s) throws SQLException
    {

        //ignore the string
        setNull(i,t);

    }

    public void setRef(int i, Ref x) throws SQLException
    {

        throw org.cytevio.Driver.notImplemented(this.getClass(),"setRef(int,Ref)");

    }

    public void setDate(int i, java.sql.Date x,Calendar cal) throws SQLException
    {

        if (cal==null)
            this.setDate(i, x);
        else
            {
                // The date as the calendar's time zone shows it
                this.setDate(i, new java.sql.Date(inZone(x, cal)));
            }

    }

    public void setTime(int i, java.sql.Time x, Calendar cal) throws SQLException
    {

        if (cal==null)
            this.setTime(i, x);
        else
            {
                this.setTime(i, new java.sql.Time(inZone(x, cal)));
            }

    }

    public void setTimestamp(int i, java.sql.Timestamp x, Calendar cal) throws SQLException
    {

        if (cal==null)
            this.setTimestamp(i, x);
        else
            {
                java.sql.Timestamp ts = new java.sql.Timestamp(inZone(x, cal));
                ts.setNanos(x.getNanos());
                this.setTimestamp(i, ts);
            }

    }

    // The time whose fields in the default time zone are those of x in the calendar's zone
    private static long inZone(java.util.Date x, Calendar cal)
    {

        long t = x.getTime();
        return t + cal.getTimeZone().getOffset(t) - java.util.TimeZone.getDefault().getOffset(t);

    }

    public Array getArray(int i) throws SQLException
    {

        throw org.cytevio.Driver.notImplemented(this.getClass(),"getArray(int)");

    }

    public BigDecimal getBigDecimal(int i) throws SQLException
    {

        checkIndex(i, java.sql.Types.NUMERIC, "BigDecimal");
        return (BigDecimal)callResult;

    }

    public Blob getBlob(int i) throws SQLException
    {

        throw org.cytevio.Driver.notImplemented(this.getClass(),"getBlob(int)");

    }

    public Clob getClob(int i) throws SQLException
    {

        throw org.cytevio.Driver.notImplemented(this.getClass(),"getClob(int)");

    }

    public Object getObject(int i, java.util.Map map) throws SQLException
    {

        throw org.cytevio.Driver.notImplemented(this.getClass(),"getObject(int,Map)");

    }

    public Ref getRef(int i) throws SQLException
    {

        throw org.cytevio.Driver.notImplemented(this.getClass(),"getRef(int)");

    }

    public java.sql.Date getDate(int i, Calendar cal) throws SQLException
    {

        throw org.cytevio.Driver.notImplemented(this.getClass(),"getDate(int,Calendar)");

    }

    public java.sql.Time getTime(int i, Calendar cal) throws SQLException
    {

        throw org.cytevio.Driver.notImplemented(this.getClass(),"getTime(int,Calendar)");

    }

    public Timestamp getTimestamp(int i, Calendar cal) throws SQLException
    {

        throw org.cytevio.Driver.notImplemented(this.getClass(),"getTimestamp(int,Calendar)");

    }

    public void registerOutParameter(int i, int t, String s) throws SQLException
    {

        throw org.cytevio.Driver.notImplemented(this.getClass(),"registerOutParameter(int,int,String)");

    }

    protected String[] getSqlFragments(){
        return m_sqlFragments;
    }

}
