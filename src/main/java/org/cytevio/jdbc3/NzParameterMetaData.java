package org.cytevio.jdbc3;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

import org.cytevio.util.PSQLException;
import org.cytevio.util.PSQLState;

/**
 * This is the Nz implementation of java.sql.ParameterMetaData defined in the JDBC API. 
 * <p>
 * A <code>NzParameterMetaData</code> object can be used to get information about types 
 * and properties for prepared statement's parameters.  
 * </p>
 * <p>
 * Variables which are not initialized explicitly will have their default values as defined on 
 * the Java Language Specification.
 * </p>
 */
public class NzParameterMetaData implements ParameterMetaData
{
	/**
	 * Private variable used in initializing a <code>NzParameterMetaData</code> object
	 * with the values. 
	 */
	private final Object[] l_binds;
	
	/**
	 * @param l_binds the parameters
	 */
	NzParameterMetaData(Object[] l_binds)
	{
		// The array is kept as given, so the parameter count follows its length; a null array
		// makes every method here throw NullPointerException.
		this.l_binds = l_binds;
	}

	/**
	 * This method checks whether the position of a parameter is within the range of the available parameters or not 
	 * and if fails to throws a <code>SQLException</code> explaining the range available.
	 * 
	 * @param position the parameter's position which is to be checked
	 * @throws SQLException  the parameter is out of range
	 * 
	 * @see SQLException
	 */
	private void checkParamPosition(int position) throws SQLException 
	{
		// Positions are 1-based as in JDBC: with three binds, 1 to 3 pass, while 0 and 4 throw
		// with INVALID_PARAMETER_VALUE.
		if (position < 1 || position > l_binds.length) {
			throw new PSQLException("Specified parameter index " + position  + " is out of range",
									PSQLState.INVALID_PARAMETER_VALUE);
		}		
	}
	
	/**
	 * This method retrievs the number of parameters in the PreparedStatement.
	 * @return number of parameters in the PreparedStatement
	 */
	public int getParameterCount()
	{
		// Counts every slot of the array, including ones still holding null.
		return l_binds.length;
	}
	
	/**
	 * Not in use.
	 */
	public int getParameterType(int position) throws SQLException 
	{
		// Every parameter is reported as CHAR whatever was bound, but only after the position
		// passed the range check.
		checkParamPosition(position);
		return Types.CHAR;
	}

	/**
	 * Not in use.
	 */
	public String getParameterTypeName(int position) throws SQLException 
	{
		checkParamPosition(position);
		// No type name is known, so callers must handle null even for a valid position.
		return null;
	}
	
	/**
	 * Not in use.
	 */
	public String getParameterClassName(int position) throws SQLException 
	{
		checkParamPosition(position);
		return null;
	}

	/**
	 * Not in use.
	 */
	public int getParameterMode(int position) throws SQLException 
	{
		checkParamPosition(position);
		// Only input parameters are reported.
		return ParameterMetaData.parameterModeIn ;
	}

	/**
	 * Not in use.
	 */
	public int isNullable(int position) throws SQLException 
	{
		checkParamPosition(position);
		// Nullability is reported as unknown, never as nullable or not nullable.
		return ParameterMetaData.parameterNullableUnknown;
	}

	/**
	 * Not in use.
	 */
	public boolean isSigned(int position) throws SQLException 
	{
		checkParamPosition(position);
		return true;
	}

	/**
	 * Not in use.
	 */
	public int getPrecision(int position) throws SQLException 
	{
		checkParamPosition(position);
		// Zero precision and scale are returned for every valid position.
		return 0;
	}

	/**
	 * Not in use.
	 */
	public int getScale(int position) throws SQLException 
	{
		checkParamPosition(position);
		return 0;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		throw org.cytevio.Driver.notImplemented(this.getClass(), "unwrap(Class)");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}
