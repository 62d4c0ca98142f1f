package org.cytevio;

/**
 * One column of a COLUMN_METADATA message: its name.
 */
public class Field
{
	/**
	 * Only the name is kept; the column types come from the tuple descriptor.
	 */
	private String name;

	public Field(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
