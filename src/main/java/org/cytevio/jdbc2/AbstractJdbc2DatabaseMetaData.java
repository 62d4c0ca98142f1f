/*
 * Answers JDBC capability questions with fixed values, except the few that read the wrapped
 * connection (URL, user, read-only flag, server version, the connection itself) or the Driver
 * class (version text and numbers). The connection given to the constructor is the only state, and
 * each catalog query builds its exception through notImplemented, which also logs it on that
 * connection's LOGGER. So the connection must be non-null before getURL, getUserName, isReadOnly,
 * getDatabaseProductVersion, getConnection's callers or any catalog query use it. Nothing is
 * cached, so each delegating call reads the connection afresh.
 */
package org.cytevio.jdbc2;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.cytevio.Driver;
import org.cytevio.jdbc1.AbstractJdbc1Connection;

/**
 * What the driver and the server connected to can do, as JDBC 1 and 2 ask it. The answers on SQL
 * are those of the server; the catalog queries are not offered.
 */
public abstract class AbstractJdbc2DatabaseMetaData implements DatabaseMetaData
{
	/**
	 * Shared by the delegating getters and by notImplemented for logging; getConnection hands this
	 * same object back.
	 */
	protected AbstractJdbc1Connection connection;

	/**
	 * Keeps the reference as given with no null check, so a null connection only shows up when a
	 * delegating getter or notImplemented runs.
	 */
	public AbstractJdbc2DatabaseMetaData(AbstractJdbc1Connection conn)
	{
		this.connection = conn;
	}

	/* Facts about the driver and the connection. */
	public boolean allProceduresAreCallable() throws SQLException
	{
		return false;
	}

	public boolean allTablesAreSelectable() throws SQLException
	{
		return true;
	}

	public String getURL() throws SQLException
	{
		return connection.getURL();
	}

	public String getUserName() throws SQLException
	{
		// Two steps: the connection's data source, then its user, so the connection must have a
		// data source for this to answer.
		return connection.getDataSource().getUser();
	}

	public boolean isReadOnly() throws SQLException
	{
		return connection.isReadOnly();
	}

	public String getDatabaseProductName() throws SQLException
	{
		return "Cytevio";
	}

	/**
	 * The server's own answer to select version().
	 */
	public String getDatabaseProductVersion() throws SQLException
	{
		return connection.getDBVersionNumber();
	}

	public String getDriverName() throws SQLException
	{
		return "Cytevio JDBC Driver";
	}

	public String getDriverVersion() throws SQLException
	{
		// The full version text comes from a static Driver method, while the major and minor
		// numbers below come from instance methods.
		return Driver.getVersion();
	}

	public int getDriverMajorVersion()
	{
		// A new Driver is built on every call just to read the number; unlike most methods here,
		// this one and the next declare no SQLException.
		return new Driver().getMajorVersion();
	}

	public int getDriverMinorVersion()
	{
		return new Driver().getMinorVersion();
	}

	public boolean usesLocalFiles() throws SQLException
	{
		return false;
	}

	public boolean usesLocalFilePerTable() throws SQLException
	{
		return false;
	}

	public Connection getConnection() throws SQLException
	{
		// Returns the wrapped object itself, not a copy, so closing it through this reference
		// closes the caller's connection.
		return connection;
	}

	/* How the server treats SQL. Unquoted names are folded to lower case, quoted ones kept. */
	public boolean nullsAreSortedHigh() throws SQLException
	{
		// Only this of the four null-ordering answers is true: NULL ranks above every value, so it
		// comes last in an ascending sort and first in a descending one, which is why AtStart and
		// AtEnd, fixed positions whatever the direction, are both false.
		return true;
	}

	public boolean nullsAreSortedLow() throws SQLException
	{
		return false;
	}

	public boolean nullsAreSortedAtStart() throws SQLException
	{
		return false;
	}

	public boolean nullsAreSortedAtEnd() throws SQLException
	{
		return false;
	}

	public boolean supportsMixedCaseIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean storesUpperCaseIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean storesLowerCaseIdentifiers() throws SQLException
	{
		// With the fold to lower case, a table created as Orders is stored as orders, so callers
		// matching names pass the lower-case form; a quoted name such as "Orders" keeps its case.
		return true;
	}

	public boolean storesMixedCaseIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
	{
		return true;
	}

	public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
	{
		return false;
	}

	public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
	{
		return false;
	}

	public String getIdentifierQuoteString() throws SQLException
	{
		// A double quote: names wrapped in it keep their case or may be reserved words, for
		// example "Order".
		return "\"";
	}

	public String getSQLKeywords() throws SQLException
	{
		// An empty string reports no extra keywords; the four function lists below are empty the
		// same way, advertising no escape functions.
		return "";
	}

	public String getNumericFunctions() throws SQLException
	{
		return "";
	}

	public String getStringFunctions() throws SQLException
	{
		return "";
	}

	public String getSystemFunctions() throws SQLException
	{
		return "";
	}

	public String getTimeDateFunctions() throws SQLException
	{
		return "";
	}

	public String getSearchStringEscape() throws SQLException
	{
		// The Java literal holds one backslash; in a name pattern, a\_b then matches only the
		// literal a_b instead of treating _ as any one character.
		return "\\";
	}

	public String getExtraNameCharacters() throws SQLException
	{
		return "";
	}

	public boolean supportsAlterTableWithAddColumn() throws SQLException
	{
		return true;
	}

	public boolean supportsAlterTableWithDropColumn() throws SQLException
	{
		return true;
	}

	public boolean supportsColumnAliasing() throws SQLException
	{
		return true;
	}

	public boolean nullPlusNonNullIsNull() throws SQLException
	{
		// Reports that combining NULL with any value gives NULL, so 1 + NULL is NULL.
		return true;
	}

	/**
	 * The driver rewrites no {fn convert} escapes.
	 */
	public boolean supportsConvert() throws SQLException
	{
		return false;
	}

	public boolean supportsConvert(int fromType, int toType) throws SQLException
	{
		// Gives false for every pair of types, matching the no-argument form above.
		return false;
	}

	public boolean supportsTableCorrelationNames() throws SQLException
	{
		return true;
	}

	public boolean supportsDifferentTableCorrelationNames() throws SQLException
	{
		// Correlation names are reported as allowed without having to differ from the table names.
		return false;
	}

	public boolean supportsExpressionsInOrderBy() throws SQLException
	{
		return true;
	}

	public boolean supportsOrderByUnrelated() throws SQLException
	{
		return true;
	}

	public boolean supportsGroupBy() throws SQLException
	{
		return true;
	}

	public boolean supportsGroupByUnrelated() throws SQLException
	{
		return true;
	}

	public boolean supportsGroupByBeyondSelect() throws SQLException
	{
		return true;
	}

	public boolean supportsLikeEscapeClause() throws SQLException
	{
		return true;
	}

	public boolean supportsMultipleResultSets() throws SQLException
	{
		return false;
	}

	public boolean supportsMultipleTransactions() throws SQLException
	{
		return true;
	}

	public boolean supportsNonNullableColumns() throws SQLException
	{
		return true;
	}

	public boolean supportsMinimumSQLGrammar() throws SQLException
	{
		// Of the three ODBC grammar levels only the minimum one is claimed, and further down only
		// the ANSI-92 entry level.
		return true;
	}

	public boolean supportsCoreSQLGrammar() throws SQLException
	{
		return false;
	}

	public boolean supportsExtendedSQLGrammar() throws SQLException
	{
		return false;
	}

	public boolean supportsANSI92EntryLevelSQL() throws SQLException
	{
		return true;
	}

	public boolean supportsANSI92IntermediateSQL() throws SQLException
	{
		return false;
	}

	public boolean supportsANSI92FullSQL() throws SQLException
	{
		return false;
	}

	public boolean supportsIntegrityEnhancementFacility() throws SQLException
	{
		return false;
	}

	public boolean supportsOuterJoins() throws SQLException
	{
		// All three outer-join answers are true, full outer joins included.
		return true;
	}

	public boolean supportsFullOuterJoins() throws SQLException
	{
		return true;
	}

	public boolean supportsLimitedOuterJoins() throws SQLException
	{
		return true;
	}

	public String getSchemaTerm() throws SQLException
	{
		return "schema";
	}

	public String getProcedureTerm() throws SQLException
	{
		return "procedure";
	}

	public String getCatalogTerm() throws SQLException
	{
		// Catalogs are called databases and would come first, joined by a dot; yet the
		// supportsCatalogsIn answers below are false for every kind of statement, as are the
		// schema ones.
		return "database";
	}

	public boolean isCatalogAtStart() throws SQLException
	{
		return true;
	}

	public String getCatalogSeparator() throws SQLException
	{
		return ".";
	}

	public boolean supportsSchemasInDataManipulation() throws SQLException
	{
		return false;
	}

	public boolean supportsSchemasInProcedureCalls() throws SQLException
	{
		return false;
	}

	public boolean supportsSchemasInTableDefinitions() throws SQLException
	{
		return false;
	}

	public boolean supportsSchemasInIndexDefinitions() throws SQLException
	{
		return false;
	}

	public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
	{
		return false;
	}

	public boolean supportsCatalogsInDataManipulation() throws SQLException
	{
		return false;
	}

	public boolean supportsCatalogsInProcedureCalls() throws SQLException
	{
		return false;
	}

	public boolean supportsCatalogsInTableDefinitions() throws SQLException
	{
		return false;
	}

	public boolean supportsCatalogsInIndexDefinitions() throws SQLException
	{
		return false;
	}

	public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
	{
		return false;
	}

	public boolean supportsPositionedDelete() throws SQLException
	{
		// Positioned update and delete and SELECT FOR UPDATE are all reported unsupported, in line
		// with the read-only result sets described further down.
		return false;
	}

	public boolean supportsPositionedUpdate() throws SQLException
	{
		return false;
	}

	public boolean supportsSelectForUpdate() throws SQLException
	{
		return false;
	}

	/**
	 * prepareCall is not offered.
	 */
	public boolean supportsStoredProcedures() throws SQLException
	{
		return false;
	}

	public boolean supportsSubqueriesInComparisons() throws SQLException
	{
		// Subqueries are claimed in comparisons, EXISTS, IN, quantified predicates and correlated
		// form alike.
		return true;
	}

	public boolean supportsSubqueriesInExists() throws SQLException
	{
		return true;
	}

	public boolean supportsSubqueriesInIns() throws SQLException
	{
		return true;
	}

	public boolean supportsSubqueriesInQuantifieds() throws SQLException
	{
		return true;
	}

	public boolean supportsCorrelatedSubqueries() throws SQLException
	{
		return true;
	}

	public boolean supportsUnion() throws SQLException
	{
		return true;
	}

	public boolean supportsUnionAll() throws SQLException
	{
		return true;
	}

	/**
	 * Result sets close at commit (see AbstractJdbc3Connection.setHoldability); statements stay usable.
	 */
	public boolean supportsOpenCursorsAcrossCommit() throws SQLException
	{
		return false;
	}

	public boolean supportsOpenCursorsAcrossRollback() throws SQLException
	{
		return false;
	}

	public boolean supportsOpenStatementsAcrossCommit() throws SQLException
	{
		// Statements, unlike their open cursors, survive both commit and rollback.
		return true;
	}

	public boolean supportsOpenStatementsAcrossRollback() throws SQLException
	{
		return true;
	}

	/* Limits: 0 means none or not known. */
	public int getMaxBinaryLiteralLength() throws SQLException
	{
		return 0;
	}

	public int getMaxCharLiteralLength() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnsInGroupBy() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnsInIndex() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnsInOrderBy() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnsInSelect() throws SQLException
	{
		return 0;
	}

	public int getMaxColumnsInTable() throws SQLException
	{
		return 0;
	}

	public int getMaxConnections() throws SQLException
	{
		return 0;
	}

	public int getMaxCursorNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxIndexLength() throws SQLException
	{
		return 0;
	}

	public int getMaxSchemaNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxProcedureNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxCatalogNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxRowSize() throws SQLException
	{
		return 0;
	}

	public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
	{
		// Moot while getMaxRowSize reports 0.
		return false;
	}

	public int getMaxStatementLength() throws SQLException
	{
		return 0;
	}

	public int getMaxStatements() throws SQLException
	{
		return 0;
	}

	public int getMaxTableNameLength() throws SQLException
	{
		return 0;
	}

	public int getMaxTablesInSelect() throws SQLException
	{
		return 0;
	}

	public int getMaxUserNameLength() throws SQLException
	{
		return 0;
	}

	/* Transactions: serializable only (see AbstractJdbc1Connection.setTransactionIsolation). */
	public int getDefaultTransactionIsolation() throws SQLException
	{
		// The default equals the only level supportsTransactionIsolationLevel accepts just below.
		return Connection.TRANSACTION_SERIALIZABLE;
	}

	public boolean supportsTransactions() throws SQLException
	{
		return true;
	}

	public boolean supportsTransactionIsolationLevel(int level) throws SQLException
	{
		// Exact match on the constant: TRANSACTION_SERIALIZABLE (8) gives true, while
		// TRANSACTION_READ_COMMITTED (2) or TRANSACTION_NONE (0) gives false.
		return level == Connection.TRANSACTION_SERIALIZABLE;
	}

	public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
	{
		// DDL and DML may share a transaction; the next three answers follow, as DDL neither
		// commits the transaction nor is ignored in it.
		return true;
	}

	public boolean supportsDataManipulationTransactionsOnly() throws SQLException
	{
		return false;
	}

	public boolean dataDefinitionCausesTransactionCommit() throws SQLException
	{
		return false;
	}

	public boolean dataDefinitionIgnoredInTransactions() throws SQLException
	{
		return false;
	}

	/* Result sets are forward-only and read-only; batches are sent (as a bulk load where it can). */
	public boolean supportsResultSetType(int type) throws SQLException
	{
		// Only TYPE_FORWARD_ONLY passes; either scrollable type gives false.
		return type == ResultSet.TYPE_FORWARD_ONLY;
	}

	public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
	{
		// Both parts must match: TYPE_FORWARD_ONLY with CONCUR_READ_ONLY gives true, while the
		// same type with CONCUR_UPDATABLE gives false.
		return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
	}

	public boolean ownUpdatesAreVisible(int type) throws SQLException
	{
		// The type argument is ignored here and in the eight methods below, each of which answers
		// false.
		return false;
	}

	public boolean ownDeletesAreVisible(int type) throws SQLException
	{
		return false;
	}

	public boolean ownInsertsAreVisible(int type) throws SQLException
	{
		return false;
	}

	public boolean othersUpdatesAreVisible(int type) throws SQLException
	{
		return false;
	}

	public boolean othersDeletesAreVisible(int type) throws SQLException
	{
		return false;
	}

	public boolean othersInsertsAreVisible(int type) throws SQLException
	{
		return false;
	}

	public boolean updatesAreDetected(int type) throws SQLException
	{
		return false;
	}

	public boolean deletesAreDetected(int type) throws SQLException
	{
		return false;
	}

	public boolean insertsAreDetected(int type) throws SQLException
	{
		return false;
	}

	public boolean supportsBatchUpdates() throws SQLException
	{
		return true;
	}

	/* Catalog queries are not offered. */
	public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
	{
		// Each catalog query throws the exception built by notImplemented, so the caller gets an
		// SQLException and the log gets a fatal entry on every call, repeated calls included.
		throw notImplemented("getProcedures(String,String,String)");
	}

	public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
	{
		throw notImplemented("getProcedureColumns(String,String,String,String)");
	}

	public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
	{
		throw notImplemented("getTables(String,String,String,String[])");
	}

	public ResultSet getSchemas() throws SQLException
	{
		throw notImplemented("getSchemas()");
	}

	public ResultSet getCatalogs() throws SQLException
	{
		throw notImplemented("getCatalogs()");
	}

	public ResultSet getTableTypes() throws SQLException
	{
		throw notImplemented("getTableTypes()");
	}

	public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
	{
		throw notImplemented("getColumns(String,String,String,String)");
	}

	public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException
	{
		throw notImplemented("getColumnPrivileges(String,String,String,String)");
	}

	public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
	{
		throw notImplemented("getTablePrivileges(String,String,String)");
	}

	public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
	{
		throw notImplemented("getBestRowIdentifier(String,String,String,int,boolean)");
	}

	public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
	{
		throw notImplemented("getVersionColumns(String,String,String)");
	}

	public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
	{
		throw notImplemented("getPrimaryKeys(String,String,String)");
	}

	public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
	{
		throw notImplemented("getImportedKeys(String,String,String)");
	}

	public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
	{
		throw notImplemented("getExportedKeys(String,String,String)");
	}

	public ResultSet getCrossReference(String primaryCatalog, String primarySchema, String primaryTable, String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException
	{
		throw notImplemented("getCrossReference(String,String,String,String,String,String)");
	}

	public ResultSet getTypeInfo() throws SQLException
	{
		throw notImplemented("getTypeInfo()");
	}

	public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
	{
		throw notImplemented("getIndexInfo(String,String,String,boolean,boolean)");
	}

	public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException
	{
		throw notImplemented("getUDTs(String,String,String,int[])");
	}

	/**
	 * Logs the not-implemented error for the named method and returns it.
	 */
	protected SQLException notImplemented(String functionName)
	{
		// this.getClass() names the concrete subclass in the error, not this abstract class.
		// Returning the exception instead of throwing it lets callers write throw
		// notImplemented(...), so the compiler sees those methods end there and asks for no return
		// value.
		SQLException e = Driver.notImplemented(this.getClass(), functionName);
		// Logged before the caller throws, so the entry exists even if the caller catches and
		// drops the exception.
		connection.LOGGER.fatal(e);
		return e;
	}
}
