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
			md.update(salt.getBytes());
			byte[] digest = md.digest(password.getBytes());
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < digest.length; i++)
				hex.append(Character.forDigit((digest[i] >> 4) & 0xF, 16)).append(Character.forDigit(digest[i] & 0xF, 16));
			return hex.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new PSQLException(e.getMessage(), PSQLState.UNKNOWN_STATE);
		}
	}
}
