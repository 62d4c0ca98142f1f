/*
 * Base class for CLI commands. execute prints the upper-cased name between blank lines, calls the
 * subclass's start, and ends with a blank line. Parameters collected by addParameter are read back
 * by position through getOption. Interactive input goes through getValue, which prompts and reads
 * one trimmed line from System.in; getString, getInt and ask add defaults and choice loops on top
 * of it. Output is delegated to CLIMain's static helpers.
 */
package org.cytevio.ui.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.cytevio.ui.Main;
import org.cytevio.ui.UIConstants;

public abstract class Command implements UIConstants {
    protected static final int LENGTH = 25;

    protected static final int SEPARATOR_LENGTH = 80;

    public static final int HELP_ITEM_LENGTH = 15;

    public static final int HELP_DESC_LENGTH = 35;

    protected BufferedReader commandLineReader;

    private List parameters = new ArrayList();

    /**
     * Holds the upper-cased display name, or empty text when the given name is null or blank. For
     * example, "Configure Datasource" becomes "CONFIGURE DATASOURCE".
     */
    private final String NAME;

    public Command(String name) {
        NAME = (name != null && name.trim().length() != 0) ? name.toUpperCase() : "";
        // Each Command wraps System.in in its own buffered reader.
        this.commandLineReader = new BufferedReader(new InputStreamReader(System.in));
    }

    protected void println(Object[] items) {
        print(items);
        nextLine();
    }

    /**
     * Items are joined by commas with no spaces, so {"a","b"} prints "a,b". toString is called on
     * each item, so elements must be non-null.
     */
    protected void print(Object[] items) {
        for (int i = 0; i < items.length; i++)
            print(items[i].toString() + ((i == items.length - 1) ? "" : ","));
    }

    protected void print(String msg) {
        CLIMain.print(msg);
    }

    protected void println(String msg) {
        CLIMain.println(msg);
    }

    public void addParameter(String param) {
        this.parameters.add(param);
    }

    public void execute() {
        nextLine();
        println(this.NAME);
        nextLine();
        start();
        nextLine();
    }

    protected void printHeader(String header) {
        nextLine();
        println(header.toUpperCase() + ":");
        nextLine();
    }

    /**
     * A position past the last parameter returns null rather than throwing.
     */
    protected String getOption(int i) {
        if (i >= this.parameters.size())
            return null;
        return (String) this.parameters.get(i);
    }

    /**
     * A prompt of "Host" prints as "Host>" with no line break, so the input follows on the same
     * line.
     */
    public void prompt(String prompt) {
        print(prompt + '>');
    }

    public void prompt() {
        prompt("");
    }

    public void nextLine() {
        CLIMain.nextLine();
    }

    public void printError(String msg) {
        CLIMain.printError(msg);
    }

    /**
     * Prints, for example, ">>> Delete?  (y|n)  " and repeats until the trimmed line equals an
     * option, ignoring case. The input is returned as typed, so "Y" comes back as "Y" and callers
     * must compare ignoring case.
     */
    public String ask(String question, String[] options) {
        // Locking on the reader keeps each prompt paired with the line read for it when several
        // callers use this command.
        synchronized (this.commandLineReader) {
            String input = null;
            while (true) {
                print(">>> " + question + "  (");
                for (int i = 0; i < options.length; i++)
                    print(options[i] + ((i == options.length - 1) ? "" : "|"));
                print(")  ");
                try {
                    // readLine() returns null at end of input, which ends the program.
                    String line = this.commandLineReader.readLine();
                    if (line == null)
                        Main.exit();
                    input = line.trim();
                } catch (IOException e) {
                    // Main.exit is called with the read error's message.
                    Main.exit(e.getMessage());
                }
                for (int j = 0; j < options.length; j++) {
                    if (options[j].equalsIgnoreCase(input))
                        return input;
                }
            }
        }
    }

    public String getValue(String message) {
        synchronized (this.commandLineReader) {
            prompt(message);
            String value = null;
            try {
                String line = this.commandLineReader.readLine();
                if (line == null)
                    Main.exit();
                value = line.trim();
            } catch (IOException e) {
                Main.exit();
            }
            return value;
        }
    }

    protected String getString(String label, String defaultValue) {
        // A non-blank default is shown in parentheses, so label "Host" with default "localhost"
        // prompts "Host(localhost)>". A blank default adds nothing to the prompt.
        String str = getValue(label + (((defaultValue == null || defaultValue.trim().length() == 0) ? "" : ("(" + defaultValue + ")"))));
        str = str.trim();
        // A single "." keeps the default; any other input, including empty input, is returned as
        // entered.
        return str.equals(".") ? defaultValue : str;
    }

    /**
     * With a default of 100, "." comes back from getString as "100" and parses to 100. Empty input
     * returns nullDefaultValue. Non-numeric text such as "abc" lets Integer.parseInt throw
     * NumberFormatException to the caller.
     */
    protected int getInt(String label, int defaultValue, int nullDefaultValue) {
        String str = getString(label, String.valueOf(defaultValue));
        if (str.length() == 0)
            return nullDefaultValue;
        if (str.equals("."))
            return defaultValue;
        return Integer.parseInt(str);
    }

    protected void printSuccess(String msg) {
        CLIMain.printSuccess(msg);
    }

    protected int numberOfParameters() {
        return this.parameters.size();
    }

    /**
     * Called by execute between the header and the trailing blank line; each subclass does its
     * work here.
     */
    protected abstract void start();

    public abstract void help();
}
