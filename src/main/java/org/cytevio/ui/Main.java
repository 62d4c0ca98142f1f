/*
 * Picks the interface from the argument count. No arguments opens the GUI, and any arguments go
 * unchanged to the command-line interface. An exception from either is printed to stderr and not
 * rethrown, so main returns normally.
 */
package org.cytevio.ui;

import java.sql.SQLException;

import org.cytevio.ui.cli.CLIMain;
import org.cytevio.ui.gui.GUIMain;

/**
 * Module :         java ui <BR>
 * Description :    Main class that starts the User Interface. <BR>
 *
 */

public class Main
{


    public static void main(String[] args)
    {
        try
        {
            if (args.length == 0)
                launchGUI(null);
            else
                launchCLI(args);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Both exit overloads stop the JVM with status 0, even when a message is printed first.
     */
    public static void exit()
    {
        System.exit(0);
    }

    public static void exit(String message)
    {
        System.out.println(message);
        System.exit(0);
    }

    private static void launchGUI(String[] args) throws SQLException
    {
        GUIMain gui = new GUIMain();
        gui.start(args);
    }

    private static void launchCLI(String[] args) throws SQLException
    {
        CLIMain cli = new CLIMain();
        cli.start(args);
    }

}
