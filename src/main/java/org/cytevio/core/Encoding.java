package org.cytevio.core;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

/**
 * Turns strings into the bytes the server reads and back, in one Java charset.
 */
public class Encoding
{
	/**
	 * One shared instance, since an Encoding holds nothing but its charset.
	 */
	private static final Encoding UTF8 = new Encoding(StandardCharsets.UTF_8);

	private final Charset charset;

	private Encoding(Charset charset)
	{
		this.charset = charset;
	}

	public static Encoding utf8()
	{
		return UTF8;
	}

	public byte[] encode(String s) throws SQLException
	{
		return s.getBytes(charset);
	}

	public String decode(byte[] data) throws SQLException
	{
		// Malformed bytes become replacement characters rather than an exception.
		return new String(data, charset);
	}
}
