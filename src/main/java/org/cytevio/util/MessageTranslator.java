package org.cytevio.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Turns a message key into its text from org/cytevio/util/messages.properties and formats the
 * arguments into it. An unknown key is returned as it is.
 */
public class MessageTranslator
{
	private static ResourceBundle bundle;

	static
	{
		try
		{
			// A missing bundle is tolerated: bundle stays null and every key comes back unchanged.
			bundle = ResourceBundle.getBundle("org.cytevio.util.messages");
		}
		catch (MissingResourceException e)
		{
			bundle = null;
		}
	}

	public static String translate(String key, Object[] args)
	{
		if (key == null || bundle == null || !bundle.containsKey(key))
			return key;
		String message = bundle.getString(key);
		// With null args the text is returned as is, so MessageFormat never processes its quotes
		// and braces.
		return args == null ? message : MessageFormat.format(message, args);
	}
}
