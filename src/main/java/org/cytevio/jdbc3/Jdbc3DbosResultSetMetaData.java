/*
 * Answers column questions for one result set by reading two parallel arrays: fields, which give
 * the names, and desc, which gives the server type code, size and nullability at the same index.
 * Every per-column method first calls type(i), which checks the 1-based index and returns the
 * code. The switches then map that code to a JDBC type, a type name, a Java class, a precision, a
 * scale or a display width. Precision and scale for NUMERIC are unpacked from one size word, and
 * getColumnDisplaySize builds on getPrecision and isSigned.
 */
package org.cytevio.jdbc3;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import org.cytevio.Field;
import org.cytevio.core.NzTypes;
import org.cytevio.core.dbosTupleDesc;
import org.cytevio.util.PSQLException;
import org.cytevio.util.PSQLState;

/**
 * Describes the columns of a Jdbc3DbosResultSet from its fields (names) and its dbosTupleDesc
 * (NzTypes codes, sizes, nullability). Class names are those of getObject's values.
 */
public class Jdbc3DbosResultSetMetaData implements ResultSetMetaData
{
	private Vector rows;
	private Field[] fields;
	private dbosTupleDesc desc;

	public Jdbc3DbosResultSetMetaData(Vector rows, Field[] fields, dbosTupleDesc desc)
	{
		this.rows = rows;
		this.fields = fields;
		this.desc = desc;
	}

	// the NzTypes code of column i (1-based), after checking i
	private int type(int i) throws SQLException
	{
		// Column numbers are 1-based, so i=0 or i=n+1 throws with the cytevio.res.colrange key.
		// When fields is null every index is rejected, and getColumnCount returns 0. The bound
		// uses fields.length while the lookup indexes desc.field_type, so the two arrays must have
		// the same length.
		if (fields == null || i < 1 || i > fields.length)
			throw new PSQLException("cytevio.res.colrange", Integer.valueOf(i), PSQLState.INVALID_PARAMETER_VALUE);
		return desc.field_type[i - 1];
	}

	public int getColumnCount() throws SQLException
	{
		return fields == null ? 0 : fields.length;
	}

	public String getColumnName(int i) throws SQLException
	{
		// The result is discarded; the call only rejects a bad index before fields[i - 1] is read.
		type(i);
		return fields[i - 1].getName();
	}

	public String getColumnLabel(int i) throws SQLException
	{
		return getColumnName(i);
	}

	public int getColumnType(int i) throws SQLException
	{
		// Any code not listed, including INTERVAL and TIME WITH TIME ZONE, falls to OTHER.
		// getColumnTypeName still names those two.
		switch (type(i))
		{
			case NzTypes.NzTypeInt1: return Types.TINYINT;
			case NzTypes.NzTypeInt2: return Types.SMALLINT;
			case NzTypes.NzTypeInt: return Types.INTEGER;
			case NzTypes.NzTypeInt8: return Types.BIGINT;
			case NzTypes.NzTypeFloat: return Types.REAL;
			case NzTypes.NzTypeDouble: return Types.DOUBLE;
			case NzTypes.NzTypeNumeric: return Types.NUMERIC;
			case NzTypes.NzTypeDate: return Types.DATE;
			case NzTypes.NzTypeTime: return Types.TIME;
			case NzTypes.NzTypeTimestamp: return Types.TIMESTAMP;
			case NzTypes.NzTypeBool: return Types.BOOLEAN;
			case NzTypes.NzTypeChar: return Types.CHAR;
			case NzTypes.NzTypeVarChar:
			case NzTypes.NzTypeVarFixedChar: return Types.VARCHAR;
			case NzTypes.NzTypeNChar: return Types.NCHAR;
			case NzTypes.NzTypeNVarChar: return Types.NVARCHAR;
			case NzTypes.NzTypeBinary: return Types.VARBINARY;
			default: return Types.OTHER;		// INTERVAL and TIMETZ read as text
		}
	}

	public String getColumnTypeName(int i) throws SQLException
	{
		switch (type(i))
		{
			case NzTypes.NzTypeInt1: return "INT1";
			case NzTypes.NzTypeInt2: return "SMALLINT";
			case NzTypes.NzTypeInt: return "INTEGER";
			case NzTypes.NzTypeInt8: return "BIGINT";
			case NzTypes.NzTypeFloat: return "REAL";
			case NzTypes.NzTypeDouble: return "DOUBLE PRECISION";
			case NzTypes.NzTypeNumeric: return "NUMERIC";
			case NzTypes.NzTypeDate: return "DATE";
			case NzTypes.NzTypeTime: return "TIME";
			case NzTypes.NzTypeTimestamp: return "TIMESTAMP";
			case NzTypes.NzTypeInterval: return "INTERVAL";
			case NzTypes.NzTypeTimeTz: return "TIME WITH TIME ZONE";
			case NzTypes.NzTypeBool: return "BOOLEAN";
			case NzTypes.NzTypeChar: return "CHAR";
			case NzTypes.NzTypeVarChar: return "VARCHAR";
			case NzTypes.NzTypeVarFixedChar: return "VARCHAR";
			case NzTypes.NzTypeNChar: return "NCHAR";
			case NzTypes.NzTypeNVarChar: return "NVARCHAR";
			case NzTypes.NzTypeBinary: return "VARBINARY";
			default: return "UNKNOWN";
		}
	}

	public String getColumnClassName(int i) throws SQLException
	{
		switch (type(i))
		{
			case NzTypes.NzTypeInt1: return "java.lang.Byte";
			case NzTypes.NzTypeInt2: return "java.lang.Short";
			case NzTypes.NzTypeInt: return "java.lang.Integer";
			case NzTypes.NzTypeInt8: return "java.lang.Long";
			case NzTypes.NzTypeFloat: return "java.lang.Float";
			case NzTypes.NzTypeDouble: return "java.lang.Double";
			case NzTypes.NzTypeNumeric: return "java.math.BigDecimal";
			case NzTypes.NzTypeDate: return "java.sql.Date";
			case NzTypes.NzTypeTime: return "java.sql.Time";
			case NzTypes.NzTypeTimestamp: return "java.sql.Timestamp";
			case NzTypes.NzTypeBool: return "java.lang.Boolean";
			// "[B" is the JVM name of byte[], which matches the VARBINARY mapping.
			case NzTypes.NzTypeBinary: return "[B";
			default: return "java.lang.String";
		}
	}

	/**
	 * NUMERIC: the precision packed in field_size; text and binary: their declared size; the
	 * others: their number of digits or characters.
	 */
	public int getPrecision(int i) throws SQLException
	{
		switch (type(i))
		{
			case NzTypes.NzTypeInt1: return 3;
			case NzTypes.NzTypeInt2: return 5;
			case NzTypes.NzTypeInt: return 10;
			case NzTypes.NzTypeInt8: return 19;
			case NzTypes.NzTypeFloat: return 7;
			case NzTypes.NzTypeDouble: return 15;
			// Bits 8 to 14 of the size word hold the precision. For example, field_size 0x0C02
			// gives (0x0C02 >> 8) & 0x7F = 12.
			case NzTypes.NzTypeNumeric: return (desc.field_size[i - 1] >> 8) & 0x7F;
			case NzTypes.NzTypeDate: return 10;
			case NzTypes.NzTypeTime: return 8;
			case NzTypes.NzTypeTimestamp: return 26;
			case NzTypes.NzTypeBool: return 1;
			// Character, binary, INTERVAL, TIME WITH TIME ZONE and unknown types report the raw
			// field_size.
			default: return desc.field_size[i - 1];
		}
	}

	public int getScale(int i) throws SQLException
	{
		switch (type(i))
		{
			// The low byte holds the scale: 0x0C02 & 0xFF = 2, so that column is NUMERIC(12,2).
			case NzTypes.NzTypeNumeric: return desc.field_size[i - 1] & 0xFF;
			// Six fractional-second digits, consistent with the precision of 26.
			case NzTypes.NzTypeTimestamp: return 6;
			default: return 0;
		}
	}

	/**
	 * The width of the widest text getString gives for the column; REAL, DOUBLE PRECISION and
	 * TIME WITH TIME ZONE as the connection's getDTDisplaySize.
	 */
	public int getColumnDisplaySize(int i) throws SQLException
	{
		switch (type(i))
		{
			// NUMERIC(12,2) gives 12 + 2 = 14.
			case NzTypes.NzTypeNumeric: return getPrecision(i) + 2;	// sign and point
			case NzTypes.NzTypeBool: return 1;
			case NzTypes.NzTypeFloat: return 15;
			case NzTypes.NzTypeDouble: return 25;
			case NzTypes.NzTypeTimeTz: return 21;
			case NzTypes.NzTypeInterval: return 58;	// -178956969 years -11 mons -106751991 days -23:59:59.999999
			// A VARBINARY of size 16 displays as 32 characters.
			case NzTypes.NzTypeBinary: return 2 * getPrecision(i);	// two hex digits a byte
			// INTEGER is 10 + 1 = 11 for the sign. DATE stays at 10, and CHAR(20) stays at 20
			// because text is unsigned.
			default: return getPrecision(i) + (isSigned(i) ? 1 : 0);
		}
	}

	public int isNullable(int i) throws SQLException
	{
		type(i);
		// Any non-zero flag means nullable. The JDBC state columnNullableUnknown is never
		// returned.
		return desc.field_nullAllowed[i - 1] != 0 ? columnNullable : columnNoNulls;
	}

	public boolean isSigned(int i) throws SQLException
	{
		switch (type(i))
		{
			case NzTypes.NzTypeInt1:
			case NzTypes.NzTypeInt2:
			case NzTypes.NzTypeInt:
			case NzTypes.NzTypeInt8:
			case NzTypes.NzTypeFloat:
			case NzTypes.NzTypeDouble:
			case NzTypes.NzTypeNumeric:
				return true;
			default:
				return false;
		}
	}

	public boolean isCaseSensitive(int i) throws SQLException
	{
		// This is true for every column read as a String: character types, INTERVAL, TIME WITH
		// TIME ZONE and unknown codes.
		return getColumnClassName(i).equals("java.lang.String");
	}

	public boolean isAutoIncrement(int i) throws SQLException
	{
		// In this and the following fixed answers, type(i) runs only so that a bad column number
		// still throws.
		type(i);
		return false;
	}

	public boolean isSearchable(int i) throws SQLException
	{
		type(i);
		return true;
	}

	public boolean isCurrency(int i) throws SQLException
	{
		type(i);
		return false;
	}

	public boolean isReadOnly(int i) throws SQLException
	{
		type(i);
		return false;
	}

	public boolean isWritable(int i) throws SQLException
	{
		type(i);
		return true;
	}

	public boolean isDefinitelyWritable(int i) throws SQLException
	{
		type(i);
		return false;
	}

	// The server tells no table, schema or catalog of a column.
	public String getSchemaName(int i) throws SQLException
	{
		type(i);
		return "";
	}

	public String getTableName(int i) throws SQLException
	{
		type(i);
		return "";
	}

	public String getCatalogName(int i) throws SQLException
	{
		type(i);
		return "";
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		throw org.cytevio.Driver.notImplemented(this.getClass(), "unwrap(Class)");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}
