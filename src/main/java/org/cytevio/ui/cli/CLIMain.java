/*
 * Entry point for the command-line tool. start maps the first argument to a Command, hands it the
 * remaining arguments as parameters in order, and runs it through execute. The static print
 * helpers turn a null message into empty text, and every Command writes its output through them.
 */
package org.cytevio.ui.cli;

import java.sql.SQLException;

import org.cytevio.Driver;
import org.cytevio.ui.Main;
import org.cytevio.ui.UIConstants;

public class CLIMain implements UIConstants {
    public void start(String[] args) throws SQLException {
        // args must hold at least one element, and the first one is the option. For example, "-c
        // -n mydsn -i" gives a ConfigureDsnCommand with the parameters "-n", "mydsn" and "-i".
        String option = args[0];
        Command command = getCommand(option);
        if (command == null) {
            System.out.println("Invalid command '" + option + "'.");
            (new HelpCommand()).help();
            Main.exit();
        }
        for (int i = 1; i < args.length; i++) {
            command.addParameter(args[i]);
        }
        command.execute();
    }

    public static void print(String msg) {
        System.out.print((msg == null) ? "" : msg);
    }

    public static void println(String msg) {
        System.out.println((msg == null) ? "" : msg);
    }

    /**
     * Blank lines frame the message: printError("bad") prints an empty line, then "Error:bad",
     * then another empty line.
     */
    public static void printError(String msg) {
        nextLine();
        println("Error:" + ((msg == null) ? "" : msg));
        nextLine();
    }

    public static void printSuccess(String msg) {
        println("Success:" + ((msg == null) ? "" : msg));
    }

    public static void nextLine() {
        System.out.println();
    }

    /**
     * Matching is exact and case-sensitive, so "-C" or "-h" yield null. Help has only the long
     * form.
     */
    private Command getCommand(String arg) {
        if (arg.equals("--test") || arg.equals("-t"))
            return new TestConnectionCommand();
        if (arg.equals("--conf") || arg.equals("-c"))
            return new ConfigureDsnCommand();
        if (arg.equals("--help"))
            return new HelpCommand();
        if (arg.equals("--version") || arg.equals("-v"))
            return new VersionCommand();
        return null;
    }

    static class VersionCommand extends Command {
        public VersionCommand() {
            // With an empty name, execute prints a blank line where the header would go.
            super("");
        }

        public void help() {
            println("DESCRIPTION:\n\tDisplays the version of the JDBC driver.\n\nUSAGE: \n\t[-v | --version]\n\n");
        }

        protected void start() {
            println(Driver.getVersion());
        }
    }
}
