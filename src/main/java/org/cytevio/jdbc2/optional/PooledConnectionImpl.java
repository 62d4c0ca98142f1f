/*
 * Lends one physical JDBC connection out repeatedly through dynamic proxies. getConnection closes
 * any earlier handle, resets auto-commit and returns a proxy whose ConnectionHandler forwards
 * calls to the shared con field; statements it creates are wrapped by StatementHandler. Both
 * handlers call through forward, which unwraps reflection errors and reports SQLStates starting
 * with 08 to the listeners. After close, connection handles throw on forwarded calls.
 */
package org.cytevio.jdbc2.optional;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

import org.cytevio.PGConnection;
import org.cytevio.PGStatement;
import org.cytevio.util.PSQLException;
import org.cytevio.util.PSQLState;

/**
 * One physical connection handed out as a series of logical handles. Closing a handle tells the
 * listeners and keeps the physical connection open; a new handle closes the previous one.
 */
public class PooledConnectionImpl
    implements PooledConnection {
    /**
     * This is a raw list: adding the same listener twice makes it hear every event twice, and
     * remove drops one occurrence.
     */
    private final List listeners = new ArrayList();
    /**
     * close() sets this to null, and null is how the other methods tell that this pooled
     * connection is finished.
     */
    private Connection con;
    /**
     * Holds the handler of the newest handle only; older handles were closed when it replaced
     * them.
     */
    private ConnectionHandler last;
    private final boolean autoCommit;

    public PooledConnectionImpl(Connection con, boolean autoCommit) {
        this.con = con;
        this.autoCommit = autoCommit;
    }

    public Connection getConnection()
        throws SQLException {
        if(con == null)
            throw new PSQLException("cytevio.pool.closed", PSQLState.CONNECTION_DOES_NOT_EXIST);
        // Closing the earlier handle rolls back its open work but fires no connectionClosed event,
        // and its proxy stays closed for good.
        if(last != null)
            last.close();
        // Puts back the auto-commit mode given to the constructor, so a change made through an
        // earlier handle does not carry over.
        if(con.getAutoCommit() != autoCommit)
            con.setAutoCommit(autoCommit);
        last = new ConnectionHandler();
        // The proxy also implements PGConnection, so callers can cast a handle to that interface.
        return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { Connection.class, PGConnection.class }, last);
    }

    /**
     * Closing the physical connection drops open work, so the handle is only marked closed.
     */
    public void close()
        throws SQLException {
        if(last != null)
            last.closed = true;
        last = null;
        if(con != null) {
            Connection c = con;
            // Nulling con before c.close() leaves this object closed even if the physical close
            // throws.
            con = null;
            c.close();
        }
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        listeners.add(listener);
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Statements are not pooled, so no statement event is ever sent.
     */
    public void addStatementEventListener(StatementEventListener listener) {
    }

    public void removeStatementEventListener(StatementEventListener listener) {
    }

    private void fire(boolean closed, SQLException e) {
        ConnectionEvent event = new ConnectionEvent(this, e);
        // Iterates over a copy, so a listener may remove itself from inside its callback.
        Object[] ls = listeners.toArray();
        for(int i = 0; i < ls.length; i++) {
            if(closed)
                ((ConnectionEventListener) ls[i]).connectionClosed(event);
            else
                ((ConnectionEventListener) ls[i]).connectionErrorOccurred(event);
        }
    }

    /**
     * Connection-class states (08...) mean the physical connection is no longer usable.
     */
    private static boolean isFatal(SQLException e) {
        // A null SQLState is never fatal; for example 08006 fires an error event, while 42601 does
        // not.
        return e.getSQLState() != null && e.getSQLState().startsWith("08");
    }

    /**
     * The logical handle: forwards to the physical connection until closed.
     */
    private class ConnectionHandler
        implements InvocationHandler {
        /**
         * Set once and never cleared, so a closed handle cannot be reopened; getConnection makes a
         * new one instead.
         */
        private boolean closed;

        /**
         * Rolls back work left open so that the next handle starts clean.
         */
        void close()
            throws SQLException {
            if(closed)
                return;
            closed = true;
            // Nothing is rolled back when the physical connection is gone or in auto-commit mode.
            if(con != null && !con.isClosed() && !con.getAutoCommit())
                con.rollback();
        }

        public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
            String name = method.getName();
            if(name.equals("equals"))
                return Boolean.valueOf(proxy == args[0]);
            if(name.equals("hashCode"))
                return Integer.valueOf(System.identityHashCode(proxy));
            if(name.equals("toString"))
                return "Pooled connection handle on " + con;
            // True when this handle, the pooled connection or the physical connection is closed.
            if(name.equals("isClosed"))
                return Boolean.valueOf(closed || con == null || con.isClosed());
            if(name.equals("close")) {
                // A second close is a no-op and sends no second event.
                if(!closed) {
                    try {
                        close();
                    } catch(SQLException e) {
                        // If the rollback fails with a fatal state, listeners get an error event
                        // and the exception propagates, so connectionClosed is not sent, though
                        // the handle is already marked closed.
                        if(isFatal(e))
                            fire(false, e);
                        throw e;
                    }
                    fire(true, null);
                }
                return null;
            }
            // Every other method fails once the handle or the pooled connection is closed.
            if(closed || con == null)
                throw new PSQLException("cytevio.pool.closed", PSQLState.CONNECTION_DOES_NOT_EXIST);
            Object result = forward(con, method, args);
            // Statements are wrapped too, so that their errors are seen and their getConnection
            // gives this handle, not the physical connection.
            if(result instanceof Statement) {
                // Checks the most specific interface first, since CallableStatement extends
                // PreparedStatement, which extends Statement; the proxy then exposes the caller's
                // full statement type.
                Class type = result instanceof CallableStatement ? CallableStatement.class
                    : result instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
                return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type, PGStatement.class },
                    new StatementHandler((Statement) result, (Connection) proxy));
            }
            return result;
        }
    }

    /**
     * Calls the method on the target and reports a fatal SQLException to the listeners.
     */
    private Object forward(Object target, Method method, Object[] args)
        throws Throwable {
        try {
            return method.invoke(target, args);
        } catch(InvocationTargetException ite) {
            // Rethrowing the target's own exception hides the reflection wrapper. Non-fatal
            // SQLExceptions and other throwables pass through without an event.
            Throwable t = ite.getTargetException();
            if(t instanceof SQLException && isFatal((SQLException) t))
                fire(false, (SQLException) t);
            throw t;
        }
    }

    private class StatementHandler
        implements InvocationHandler {
        private final Statement st;
        private final Connection handle;

        StatementHandler(Statement st, Connection handle) {
            this.st = st;
            this.handle = handle;
        }

        public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
            String name = method.getName();
            if(name.equals("equals"))
                return Boolean.valueOf(proxy == args[0]);
            if(name.equals("hashCode"))
                return Integer.valueOf(System.identityHashCode(proxy));
            if(name.equals("getConnection"))
                return handle;
            return forward(st, method, args);
        }
    }
}
