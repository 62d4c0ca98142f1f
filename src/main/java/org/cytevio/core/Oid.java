/*
 * Lists named int identifiers for data types, one constant per type name, with no methods or
 * state. The values ascend in declaration order but skip ranges, so code must match each one by
 * name rather than compute or iterate over them. As compile-time constants they can serve as
 * switch case labels. They are also inlined into callers, which must be recompiled if a value
 * changes.
 */
package org.cytevio.core;

/**
 * Only the implicit public constructor exists. Every member is static, so an instance adds
 * nothing.
 */
public class Oid {

	/*
	 * Fields for data type identifiers.
	 */
	public final static int PG_TYPE_BOOL        = 16;
	public final static int PG_TYPE_BYTEA       = 17;
	public final static int PG_TYPE_CHAR        = 18;
	public final static int PG_TYPE_NAME        = 19;
	public final static int PG_TYPE_INT8        = 20;
	public final static int PG_TYPE_INT2        = 21;
	public final static int PG_TYPE_INT2VECTOR  = 22;
	public final static int PG_TYPE_INT4        = 23;
	public final static int PG_TYPE_REGPROC     = 24;
	public final static int PG_TYPE_TEXT        = 25;
	public final static int PG_TYPE_OID         = 26;
	public final static int PG_TYPE_TID         = 27;
	public final static int PG_TYPE_XID         = 28;
	public final static int PG_TYPE_CID         = 29;
	public final static int PG_TYPE_OIDVECTOR   = 30;
	/**
	 * The sequence jumps from 30 to 32 here, so 31 has no name in this class.
	 */
	public final static int PG_TYPE_SET         = 32;
	public final static int PG_TYPE_CHAR2       = 409;
	public final static int PG_TYPE_CHAR4       = 410;
	public final static int PG_TYPE_CHAR8       = 411;
	public final static int PG_TYPE_POINT       = 600;
	public final static int PG_TYPE_LSEG        = 601;
	public final static int PG_TYPE_PATH        = 602;
	public final static int PG_TYPE_BOX         = 603;
	public final static int PG_TYPE_POLYGON     = 604;
	public final static int PG_TYPE_FILENAME    = 605;
	public final static int PG_TYPE_FLOAT4      = 700;
	public final static int PG_TYPE_FLOAT8      = 701;
	public final static int PG_TYPE_ABSTIME     = 702;
	public final static int PG_TYPE_RELTIME     = 703;
	public final static int PG_TYPE_TINTERVAL   = 704;
	public final static int PG_TYPE_UNKNOWN     = 705;
	public final static int PG_TYPE_MONEY       = 790;
	public final static int PG_TYPE_OIDINT2     = 810;
	public final static int PG_TYPE_OIDINT4     = 910;
	public final static int PG_TYPE_OIDNAME     = 911;
	public final static int PG_TYPE_BPCHAR      = 1042;
	public final static int PG_TYPE_VARCHAR     = 1043;
	public final static int PG_TYPE_DATE        = 1082;
	public final static int PG_TYPE_TIME        = 1083;
	public final static int PG_TYPE_DATETIME    = 1184;
	public final static int PG_TYPE_INTERVAL    = 1186;
	public final static int PG_TYPE_TIMETZ      = 1266;
	public final static int PG_TYPE_TIMESTAMP   = 1296;
	public final static int PG_TYPE_NUMERIC     = 1700;

	/**
	 * Starts a separate block at 2500 whose values are not contiguous either: they run 2500, 2522,
	 * 2530, then 2568 to 2570.
	 */
	public final static int PG_TYPE_INT1        = 2500;
	public final static int PG_TYPE_NCHAR       = 2522;
	public final static int PG_TYPE_NVARCHAR    = 2530;
	public final static int PG_TYPE_BLOB        = 2568;
	public final static int PG_TYPE_NUCL        = 2569;
	public final static int PG_TYPE_PROT        = 2570;
}
