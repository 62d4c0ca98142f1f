/*
 * Writes log records to a text file as fixed-width lines. init opens the file and writes a header
 * with the OS, the JRE version and the driver version. start, both publish variants and end each
 * write one record: a timestamp, the class, the method and a bracketed tag, then a message, with
 * two spaces between columns. finish closes the file. Every record method checks the writer first,
 * so logging does nothing until init has opened the file, and nothing at all if opening failed.
 */
package org.cytevio.logging;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.cytevio.Driver;
import org.cytevio.enums.LogLevel;

/**
 * <B>Module Description :</B> Text logger that logs in a text file.
 *
 */
class TextLogger extends Logger
{
    /**
     * Stays null until init opens the file, and each output method treats null as "logging off".
     */
    private PrintWriter writer;

    private static final String TAB               = "  ";
    /**
     * Widths are in characters. With a two-space separator after each of the four columns, the
     * message starts after 20+25+18+8+4*2 = 79 characters, as long as every column is printed.
     */
    private static final int    TIMESTAMP_LENGTH  = 20;
    private static final int    CLASS_LENGTH      = 25;
    private static final int    METHOD_LENGTH     = 18;
    private static final int    LEVEL_LENGTH      = 8;

    protected TextLogger (LogLevel logLevel)
    {
        super(logLevel);
    }

    protected void init()
    {
        // A null or blank name is replaced by a generated one before the file is opened.
        if(fileName == null || fileName.trim().length() == 0)
            generateFileName(null);

        try
        {
            // Autoflush is on, so each println reaches the file even if finish is never called.
            writer = new PrintWriter(new FileOutputStream(fileName), true);
            writer.println("Operating System: " + OS);
            writer.println("JRE version: " + JRE_VERSION);
            writer.println("Driver Version: " + Driver.getVersion());
            writer.println();
        }catch (FileNotFoundException e)
        {
            // logging stays disabled when the file cannot be opened
        }
    }

    protected void start(String className, String methodName, Param[] params)
    {
        if(writer == null)
            return;
        print(timeStamp(), TIMESTAMP_LENGTH);
        writer.print(TAB);
        print(className, CLASS_LENGTH);
        writer.print(TAB);
        print(methodName, METHOD_LENGTH);
        writer.print(TAB);
        // The tag "[ENTRY]" is 7 characters, so print pads it to 8 with one space.
        print("[ENTRY]",LEVEL_LENGTH);
        writer.print(TAB);
        writer.println(parameters(params));
    }

    protected void publish(String className, String methodName, LogLevel logLevel, String msg)
    {
        if(writer == null)
            return;
        print(timeStamp(), TIMESTAMP_LENGTH);
        writer.print(TAB);
        print(className, CLASS_LENGTH);
        writer.print(TAB);
        print(methodName, METHOD_LENGTH);
        writer.print(TAB);
        print("[" + logLevel + "]",LEVEL_LENGTH);
        writer.print(TAB);
        writer.println(msg);
    }

    protected void publish(String className, String methodName, LogLevel logLevel, Throwable exception)
    {
        if(writer == null)
            return;
        print(timeStamp(), TIMESTAMP_LENGTH);
        writer.print(TAB);
        print(className, CLASS_LENGTH);
        writer.print(TAB);
        print(methodName, METHOD_LENGTH);
        writer.print(TAB);
        print("[" + logLevel + "]",LEVEL_LENGTH);
        writer.print(TAB);
        writer.println("\n\n");
        exception.printStackTrace(writer);
        writer.println("\n\n");
    }

    protected void end(String className, String methodName, Param retVal)
    {
        if(writer == null)
            return;
        print(timeStamp(), TIMESTAMP_LENGTH);
        writer.print(TAB);
        print(className, CLASS_LENGTH);
        writer.print(TAB);
        print(methodName, METHOD_LENGTH);
        writer.print(TAB);
        print("[EXIT]",LEVEL_LENGTH);
        writer.print(TAB);
        // A null return value still writes the record, with an empty message.
        writer.println(retVal != null ? retVal.toString() : "");
    }

    protected void finish()
    {
        if(writer != null)
            writer.close();
    }

    protected String getExtension ()
    {
        return "log";
    }

    private String parameters(Param[] params)
    {
        // Null or empty params give an empty message, so an entry with no arguments shows nothing,
        // not "[]".
        if(params == null || params.length <= 0)
            return "";

        if(params == null || params.length == 0 )
            return "[]";

        StringBuffer buffer = new StringBuffer();
        buffer.append("[");

        // Each param's toString is appended with no separator between them.
        for (int i = 0; i < params.length; i++)
            buffer.append(params[i]);

        buffer.append("]");

        return buffer.toString();
    }

    // Prints the trimmed text padded with spaces or cut with ".." to the given width
    private void print(String text, int length)
    {
        if(text == null)
            return;

        text = text.trim();
        int textLen = text.length();

        // Example: a 30-character class name at width 25 keeps 23 characters and adds "..", giving
        // exactly 25. Null text prints nothing, so every later column shifts left.
        if(textLen > length)
        {
            text = text.substring(0, length - 2);
            writer.print(text + "..");
        }
        else
            if(textLen < length)
            {
             // Example: "[EXIT]" is 6 characters, so at width 8 it gets 2 trailing spaces.
             int diff = length -  textLen;
             writer.print(text);
             for (int i = 0; i < diff; i++)
            	 writer.print(" ");
            }
        else
            writer.print(text);

    }

}
