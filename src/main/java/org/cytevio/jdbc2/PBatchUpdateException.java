/*
 * Carries a batch failure whose text is built once in the constructor by MessageTranslator from an
 * error key and two arguments; getMessage, getLocalizedMessage and toString all return that stored
 * text.
 */
package org.cytevio.jdbc2;

import java.sql.BatchUpdateException;

import org.cytevio.util.MessageTranslator;

class PBatchUpdateException extends BatchUpdateException
{

    private String message;

    public PBatchUpdateException (String error, Object arg1, Object arg2, int[] updCounts)
    {
        // Holds the update counts of the entries that ran before the failure.
        super(updCounts);

        Object args[] = new Object[2];
        args[0] = arg1;
        args[1] = arg2;

        translate(error, args);
    }

    private void translate (String error, Object args[])
    {
        message = MessageTranslator.translate(error,args);
    }

    public String getLocalizedMessage ()
    {
        return message;
    }

    public String getMessage ()
    {
        return message;
    }

    public String toString ()
    {
        return message;
    }

}
