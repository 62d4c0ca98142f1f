/*
 * Turns a JNDI Reference back into a configured data source. The Reference's class name picks
 * SimpleDataSource or ConnectionPool, and each stored string address is then copied onto the new
 * object through its setters.
 */
package org.cytevio.jdbc2.optional;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * JNDI factory that rebuilds a SimpleDataSource or ConnectionPool from the Reference made by
 * BaseDataSource.getReference. Any other object gives null, as ObjectFactory asks.
 */
public class PGObjectFactory
    implements ObjectFactory {

    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment)
        throws Exception {
        if(!(obj instanceof Reference))
            return null;
        Reference ref = (Reference) obj;
        BaseDataSource ds;
        // This is an exact name match, so a Reference naming a subclass of either type yields
        // null.
        if(ref.getClassName().equals(SimpleDataSource.class.getName()))
            ds = new SimpleDataSource();
        else if(ref.getClassName().equals(ConnectionPool.class.getName()))
            ds = new ConnectionPool();
        else
            return null;
        ds.setServerName(getProperty(ref, "serverName"));
        String port = getProperty(ref, "portNumber");
        // Without a portNumber address the data source keeps whatever port it was built with. A
        // value that is not a decimal integer makes parseInt throw out of this method.
        if(port != null)
            ds.setPortNumber(Integer.parseInt(port));
        ds.setDatabaseName(getProperty(ref, "databaseName"));
        ds.setUser(getProperty(ref, "user"));
        ds.setPassword(getProperty(ref, "password"));
        return ds;
    }

    private static String getProperty(Reference ref, String name) {
        RefAddr addr = ref.get(name);
        return addr == null ? null : (String) addr.getContent();
    }
}
