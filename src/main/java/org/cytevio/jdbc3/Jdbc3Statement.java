package org.cytevio.jdbc3;

import java.sql.Statement;

/**
 * The Jdbc3Statement class.
 * 
 *  Jdbc3Statement is a Jdbc3 specific implementation of the AbstractJdbc3Statement
 * 
 *
 */
public class Jdbc3Statement extends AbstractJdbc3Statement  implements Statement 
{
	/**
	 * Default constructor.
	 * 
	 * @param connection the Connection that created this Jdbc3Statement
	 */
    public Jdbc3Statement(Jdbc3Connection connection)
    {
    	// All statement behaviour lives in AbstractJdbc3Statement; this class only binds it to a
    	// Jdbc3Connection.
    	super(connection);
    }
}
