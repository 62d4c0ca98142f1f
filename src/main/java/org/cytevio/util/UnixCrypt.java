package org.cytevio.util;

/**
 * crypt(3) of the password with the two-character salt, for the crypt answer of the handshake.
 */
public class UnixCrypt
{
	public static String crypt(String salt, String password)
	{
		// This method takes the salt first, the reverse of the commons-codec argument order.
		return org.apache.commons.codec.digest.UnixCrypt.crypt(password, salt);
	}
}
