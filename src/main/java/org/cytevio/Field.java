package org.cytevio;

/**
 * One column of a COLUMN_METADATA message: its name, type oid, size (-1 when varying) and type
 * modifier (-1 when none).
 */
public class Field
{
	private String name;
	private int oid;
	private int length;
	private int mod;

	public Field(String name, int oid, int length, int mod)
	{
		this.name = name;
		this.oid = oid;
		this.length = length;
		this.mod = mod;
	}

	public String getName()
	{
		return name;
	}

	public int getOID()
	{
		return oid;
	}

	public int getLength()
	{
		return length;
	}

	public int getMod()
	{
		return mod;
	}
}
