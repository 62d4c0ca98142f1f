/*
 * Wraps one SQLSTATE string that a PSQLException passes to SQLException. The shared constants name
 * the states the driver reports, and callers compare or pass these instances instead of raw
 * strings.
 */
package org.cytevio.util;

/**
 * Holds the SQLSTATE code that a PSQLException reports.
 */
public class PSQLState
{
	private String state;

	public PSQLState(String state)
	{
		// The string is stored as given, with no check of its length or class.
		this.state = state;
	}

	public String getState()
	{
		return this.state;
	}

	public static final PSQLState UNKNOWN_STATE = new PSQLState("");
	public static final PSQLState NO_DATA = new PSQLState("02000");
	public static final PSQLState CONNECTION_UNABLE_TO_CONNECT = new PSQLState("08001");
	public static final PSQLState CONNECTION_DOES_NOT_EXIST = new PSQLState("08003");
	public static final PSQLState CONNECTION_REJECTED = new PSQLState("08004");
	public static final PSQLState CONNECTION_FAILURE = new PSQLState("08006");
	public static final PSQLState COMMUNICATION_ERROR = new PSQLState("08S01");
	public static final PSQLState NOT_IMPLEMENTED = new PSQLState("0A000");
	/**
	 * type(i) in the result-set metadata uses this state for a column number out of range.
	 */
	public static final PSQLState INVALID_PARAMETER_VALUE = new PSQLState("22023");
	public static final PSQLState OBJECT_NOT_IN_STATE = new PSQLState("55000");
}
