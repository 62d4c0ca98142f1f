package org.cytevio.fastpath;

/**
 * The fast-path function call interface. The driver does not offer it:
 * PGConnection.getFastpathAPI names this type and throws.
 */
public class Fastpath
{
	/**
	 * With the constructor private, no instance can be made outside this class.
	 */
	private Fastpath()
	{
	}
}
