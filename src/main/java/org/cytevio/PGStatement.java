package org.cytevio;

import java.sql.SQLException;

/**
 * Driver-specific statement extensions beyond JDBC.
 */
public interface PGStatement
{
	/*
     * Returns the Last inserted/updated oid.
     */
  long getLastOID() throws SQLException;
  
  /*
   * Enables or disables server-side prepare.
   */
  void setUseServerPrepare(boolean flag) throws SQLException;
  
  /*
   * Whether server-side prepare is in use.
   */
  boolean isUseServerPrepare();
}
