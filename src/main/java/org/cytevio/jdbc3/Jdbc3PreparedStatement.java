package org.cytevio.jdbc3;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The prepared statement of a Jdbc3Connection: its SQL is cut at each ? and run with the values
 * set; all behaviour lives in the abstract statement classes.
 */
public class Jdbc3PreparedStatement extends AbstractJdbc3Statement implements PreparedStatement
{
	public Jdbc3PreparedStatement(Jdbc3Connection connection, String sql) throws SQLException
	{
		// The superclass constructor takes the SQL and may throw SQLException.
		super(connection, sql);
	}
}
