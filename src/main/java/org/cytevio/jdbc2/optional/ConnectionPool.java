/*
 * Supplies pooled connections by opening a physical connection through the inherited
 * getConnection, with stored or given credentials. Each one is wrapped in a PooledConnectionImpl
 * together with defaultAutoCommit. That flag starts false, and changing it affects only pooled
 * connections created afterwards.
 */
package org.cytevio.jdbc2.optional;

import java.io.Serializable;
import java.sql.SQLException;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

import org.cytevio.Driver;

public class ConnectionPool
    extends BaseDataSource
    implements Serializable, ConnectionPoolDataSource {
    private boolean defaultAutoCommit;

    public ConnectionPool() {
        defaultAutoCommit = false;
    }

    public String getDescription() {
        return "ConnectionPoolDataSource from " + Driver.getVersion();
    }

    public PooledConnection getPooledConnection()
        throws SQLException {
        return new PooledConnectionImpl(getConnection(), defaultAutoCommit);
    }

    public PooledConnection getPooledConnection(String user, String password)
        throws SQLException {
        return new PooledConnectionImpl(getConnection(user, password), defaultAutoCommit);
    }

    public boolean isDefaultAutoCommit() {
        return defaultAutoCommit;
    }

    public void setDefaultAutoCommit(boolean defaultAutoCommit) {
        this.defaultAutoCommit = defaultAutoCommit;
    }
}
