package org.cytevio.util;

import java.sql.SQLException;

/**
 * The driver's SQLException. The message is looked up as a key by MessageTranslator, with the
 * arguments formatted in; a text that is no key is kept as given.
 */
public class PSQLException extends SQLException
{
	public PSQLException(String msg, PSQLState state)
	{
		// The cast selects the Object[] constructor; a bare null would match three constructors
		// and not compile.
		this(msg, (Object[])null, state);
	}

	public PSQLException(String msg, Object arg, PSQLState state)
	{
		this(msg, new Object[] { arg }, state);
	}

	public PSQLException(String msg, Exception cause, PSQLState state)
	{
		this(msg, new Object[] { cause }, state);
		// The cause both fills {0} in the message and becomes the exception's cause. initCause
		// succeeds because the super constructor set no cause.
		initCause(cause);
	}

	public PSQLException(String msg, Object[] args, PSQLState state)
	{
		// A null state gives a null SQLSTATE.
		super(MessageTranslator.translate(msg, args), state == null ? null : state.getState());
	}
}
