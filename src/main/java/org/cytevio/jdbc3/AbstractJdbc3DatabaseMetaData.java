/*
 * Answers JDBC 3.0 metadata questions for a connection, mostly with fixed values: no savepoints,
 * named parameters, multiple open results, generated keys or statement pooling, and only
 * close-at-commit holdability. Database version numbers come from the connection. Conversion
 * checks map BOOLEAN to BIT and defer to the inherited logic. Queries about supertypes,
 * supertables, attributes and locator copying log a fatal entry on the connection's logger and
 * then throw.
 */
package org.cytevio.jdbc3;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.cytevio.Driver;
import org.cytevio.jdbc2.AbstractJdbc2DatabaseMetaData;

/**
 * This class defines methods of the jdbc3 specification.
 */
public abstract class AbstractJdbc3DatabaseMetaData
        extends AbstractJdbc2DatabaseMetaData
{
    public AbstractJdbc3DatabaseMetaData(AbstractJdbc3Connection conn)
    {
        super( conn );
    }

    public boolean supportsConvert(int fromType, int toType)
            throws SQLException
    {
        // BOOLEAN is folded into BIT on both sides, so a query such as BOOLEAN to VARCHAR is
        // answered by the inherited check as BIT to VARCHAR.
        if ( fromType == Types.BOOLEAN )
            fromType = Types.BIT;
        if ( toType == Types.BOOLEAN )
            toType = Types.BIT;

        return super.supportsConvert( fromType, toType );
    }

    public boolean supportsSavepoints() throws SQLException
    {
        return false;
    }

    // For now, not supported
    public boolean supportsNamedParameters() throws SQLException
    {
        return false;
    }

    public boolean supportsMultipleOpenResults() throws SQLException
    {
        return false;
    }

    public boolean supportsGetGeneratedKeys() throws SQLException
    {
        return false;
    }



    // no support for UDT's with inheritance
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
            throws SQLException
    {
        // The exception is built once, logged as fatal through the connection's logger and then
        // thrown, so each call leaves a log entry.
        SQLException e = Driver.notImplemented(this.getClass(), "getSuperTypes(String,String,String)");
        connection.LOGGER.fatal(e);
        throw e;
    }

    // no support for table inheritance
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
            throws SQLException
    {
        SQLException e = Driver.notImplemented(this.getClass(), "getSuperTables(String,String,String)");
        connection.LOGGER.fatal(e);
        throw e;
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern,
                                   String attributeNamePattern)
            throws SQLException
    {
        SQLException e = Driver.notImplemented(this.getClass(), "getAttributes(String,String,String,String)");
        connection.LOGGER.fatal(e);
        throw e;
    }

    public boolean supportsResultSetHoldability(int holdability)
            throws SQLException
    {
        // Only CLOSE_CURSORS_AT_COMMIT is accepted; HOLD_CURSORS_OVER_COMMIT gives false, matching
        // the fixed value from getResultSetHoldability.
        return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public int getResultSetHoldability()
            throws SQLException
    {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    public int getDatabaseMajorVersion()
            throws SQLException
    {
        return connection.getDbMajorVersion();
    }

    public int getDatabaseMinorVersion()
            throws SQLException
    {
        return connection.getDbMinorVersion();
    }

    public int getJDBCMajorVersion() throws SQLException
    {
        // Together with getJDBCMinorVersion, this reports JDBC 3.0.
        return 3;
    }

    public int getJDBCMinorVersion() throws SQLException
    {
        return 0;
    }

    public int getSQLStateType() throws SQLException
    {
        // SQLSTATE codes are reported as the SQL standard type rather than X/Open.
        return DatabaseMetaData.sqlStateSQL;
    }

    public boolean locatorsUpdateCopy() throws SQLException
    {
        SQLException e = Driver.notImplemented(this.getClass(), "locatorsUpdateCopy()");
        connection.LOGGER.fatal(e);
        throw e;
    }

    public boolean supportsStatementPooling() throws SQLException
    {
        return false;
    }
}
