/*
 * Holds the connection settings shared by the data source classes and turns them into either a
 * jdbc:cytevio URL for DriverManager or a JNDI Reference. The URL is rebuilt from serverName,
 * portNumber and databaseName on every connection request, so a setter takes effect on the next
 * connection. getReference writes the same fields as string address entries. Subclasses add only a
 * description.
 */
package org.cytevio.jdbc2.optional;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

import org.cytevio.Driver;

/**
 * Shared JDBC DataSource state: server, port, database and credentials, turned into a jdbc:cytevio
 * URL and a JNDI Reference. Subclasses supply only getDescription().
 */
public abstract class BaseDataSource implements Referenceable {
    /**
     * Transient, so a deserialized subclass instance has no log writer; every logging call checks
     * it for null first.
     */
    private transient PrintWriter logger;
    private String serverName = "localhost";
    private String databaseName;
    private String user;
    private String password;
    private int portNumber;

    static {
        try {
            // Loading the driver class runs its static initialization before any DriverManager
            // lookup. If the class is missing, only a message is printed, and the failure appears
            // later when getConnection asks DriverManager for the URL.
            Class.forName("org.cytevio.Driver");
        } catch (ClassNotFoundException e) {
            System.err.println("Cytevio DataSource unable to load Cytevio JDBC Driver");
        }
    }

    public BaseDataSource() {
    }

    public Connection getConnection()
        throws SQLException {
        // Uses the stored credentials, which stay null if setUser or setPassword was never called.
        return getConnection(user, password);
    }

    public Connection getConnection(String user, String password)
        throws SQLException {
    	try {
            // The given credentials are used only for this call. A failure is logged with the URL
            // and then rethrown unchanged.
            Connection con = DriverManager.getConnection(this.getUrl(), user, password);
            if(logger != null)
                logger.println("Created a non-pooled connection for " + user + " at " + this.getUrl());
            return con;
        }
        
        catch(SQLException sqle)
        {
            if(logger != null)
                logger.println("Failed to create a non-pooled connection for " + user + " at " + this.getUrl() + ": " + sqle);
            throw sqle;
        } 
    }

    public int getLoginTimeout()
        throws SQLException {
        // Always reports no timeout, because setLoginTimeout discards its argument.
        return 0;
    }

    public void setLoginTimeout(int seconds)
        throws SQLException {
        return;
    }

    public PrintWriter getLogWriter()
        throws SQLException {
        return logger;
    }

    public void setLogWriter(PrintWriter out)
        throws SQLException {
        logger = out;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        // A null or empty name falls back to localhost, so serverName is never null.
        if(serverName != null && !serverName.equals(""))
            this.serverName = serverName;
        else
            this.serverName = "localhost";
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public abstract String getDescription();

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

	private String getUrl() {
         /*
         * jdbc:cytevio                      jdbc:cytevio://<hostname>:<port>/<databasename>
         */       
		String url = "jdbc:cytevio://" + serverName  ;
        
		if( portNumber != 0 )
			url += ":" + portNumber;
		
        // A database name that was never set is concatenated as the text null.
        url += "/"+ databaseName;    

        
        return url;
    }    
    
    protected Reference createReference() {
        // Names the concrete subclass as the reference class and PGObjectFactory as the factory
        // class, with no factory location.
        return new Reference(getClass().getName(), PGObjectFactory.class.getName(), null);
    }

    public Reference getReference()
        throws NamingException {
        Reference reference = createReference();
        // serverName and databaseName are always added, even a null database name. The port is
        // added only when nonzero, and user and password only when non-null.
        reference.add(new StringRefAddr("serverName", serverName));
        if(portNumber != 0)
            reference.add(new StringRefAddr("portNumber", Integer.toString(portNumber)));
        reference.add(new StringRefAddr("databaseName", databaseName));
        if(user != null)
            reference.add(new StringRefAddr("user", user));
        if(password != null)
            reference.add(new StringRefAddr("password", password));
        return reference;
    }

    public java.util.logging.Logger getParentLogger()
        throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger()");
    }

    public <T> T unwrap(Class<T> iface)
        throws SQLException {
        if(iface.isInstance(this))
            return iface.cast(this);
        // Reached only when this object is not an instance of iface.
        throw Driver.notImplemented(this.getClass(), "unwrap(Class)");
    }

    public boolean isWrapperFor(Class<?> iface)
        throws SQLException {
        return iface.isInstance(this);
    }


}
