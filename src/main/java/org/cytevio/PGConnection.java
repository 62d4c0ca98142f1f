/*
 * Connection-level services: text encodings, conversion between type names and integer OIDs in
 * both directions, per-OID type attributes, the Fastpath interface, building an object from a type
 * name and string value, and collecting pending notifications.
 */
package org.cytevio;

import java.sql.SQLException;

import org.cytevio.core.Encoding;
import org.cytevio.fastpath.Fastpath;

public interface PGConnection
{
  Encoding getEncoding() throws SQLException;
  Encoding getUtf8Encoding() throws SQLException;
  int getSQLType(String pgTypeName) throws SQLException;

  int getSQLType(int pgOID) throws SQLException;
  String getPGType(int oid) throws SQLException;
  int getPGType(String typename) throws SQLException;

  // Type information
  boolean	getDTAutoIncrement(int oid);
  int		getDTNullable(int oid);
  boolean	getDTSearchable(int oid);
  boolean	getDTCaseSensitive(int oid);
  boolean	getDTSigned(int oid);
  int		getDTDisplaySize(int oid);
  int		getDTPrecision(int oid);
  int		getDTScale(int oid);

  // Fastpath API
  Fastpath getFastpathAPI() throws SQLException;

  Object getObject(String type, String value) throws SQLException;

  // Notification API
  PGNotification[] getNotifications();

}
