package org.cytevio.logging;

/**
 * Class to contain parameters for functions to write to the
 * log files.
 *
 */
public class Param
{
    /**
     * Name parameter
     */
    public final String NAME;

    /**
     * Value parameter
     */
    public final Object VALUE;

    /**
     * Construct and initialize instances of the
     * Param class.
     *
     * @param name name portion of parameter
     * @param value value portion of parameter
     */
    public Param(String name, Object value)
    {
        NAME  = name;
        VALUE = value;
    }

    /**
     * Converts the instance of the param class
     * into a string containing the name and value
     * portions of the parameter.
     *
     * @return String containing parameter name and value
     */
    public String toString()
    {
        // A null name or value is printed as "null", for example "id=null".
        return NAME + "=" + VALUE;
    }
}
