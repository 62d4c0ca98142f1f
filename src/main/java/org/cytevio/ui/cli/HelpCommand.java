/*
 * Prints the help text of the version, test-connection and configuration commands, then its own.
 * It runs both for --help and when CLIMain meets an unknown option.
 */
package org.cytevio.ui.cli;

public class HelpCommand extends Command {
    /**
     * Shared static instances, called here only for their help text.
     */
    private static final Command VERS = new CLIMain.VersionCommand();

    private static final Command TEST = new TestConnectionCommand();

    private static final Command CONF = new ConfigureDsnCommand();

    public HelpCommand() {
        super("");
    }

    public void help() {
        VERS.help();
        TEST.help();
        CONF.help();
        println("DESCRIPTION:\n\tDisplays this help.\n\nUSAGE: \n\t[--help]\n\n");
    }

    protected void start() {
        help();
    }
}
