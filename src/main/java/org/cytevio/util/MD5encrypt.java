package org.cytevio.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The md5 answer of the handshake: the MD5 digest of the salt followed by the password, as 32
 * lower-case hex digits.
 */
public class MD5encrypt
{
	public static String md5encryption(String salt, String password) throws PSQLException
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			// The salt goes in first and digest appends the password, so the hash covers salt then
			// password.
			md.update(salt.getBytes());
			// getBytes uses the platform default charset; HexFormat.of() writes lower-case digits.
			return java.util.HexFormat.of().formatHex(md.digest(password.getBytes()));
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java platform must provide MD5, so this is not expected to run.
			throw new PSQLException(e.getMessage(), PSQLState.UNKNOWN_STATE);
		}
	}
}
