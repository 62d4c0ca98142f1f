package org.cytevio.core;

/*
 * Class definition of dbosTupleDesc. Used to hold a tuple schema.
 */
public class dbosTupleDesc
{

/**
 * Plain holder with public fields and no logic. The field_ arrays stay null until assigned
 * elsewhere.
 */
public int version; /* Version */
public int nullsAllowed; /* 0 ==> no nullable fields in this tuple desc else some nullable values exist in the tuple */
/**
 * Example: a sizeWord of 3 with a sizeWordSize of 4 means 12 bytes.
 */
public int sizeWord; /* Size word: bytes = converted_sizeWord * sizeWordSize */
public int sizeWordSize; /*
						 * to get the actual size in bytes, multiply the converted_sizeWord by sizeWordSize
						 */
public int numFixedFields; /* Number of fields that are not varying in length */
public int numVaryingFields; /* Number of fields that are varying in length */
public int fixedFieldsSize; /* total size in bytes of all the non-varying size fields */
public int maxRecordSize; /* Largest possible size for a tuple of this type */
public int numFields; /* total count of fields */

public int field_type[];
public int field_size[];
public int field_trueSize[];
public int field_offset[];
public int field_physField[];
public int field_logField[];
public int field_nullAllowed[];
public int field_fixedSize[]; /* 0 == not fixed */
public int field_springField[];

public int DateStyle;
public int EuroDates;

public int dbCharset;

} /* end of dbosTupleDesc() */
