/*
 * Handles the datasource configuration command. start parses the parameters into a datasource
 * name, flags for list and info, and one action code, then runs list, info and the chosen action
 * in that order. Add and edit walk the same field-by-field prompts, where "." keeps the shown
 * value, and then persist through Driver.save; delete asks for confirmation first. The numeric,
 * boolean and enum getters each loop until the input passes their check. The dsnName field is
 * shared by all steps, so a name entered during info is reused by the action that follows.
 */
package org.cytevio.ui.cli;

import java.sql.SQLException;

import org.cytevio.ConnectionConstants;
import org.cytevio.Driver;
import org.cytevio.dsn.DataSource;
import org.cytevio.enums.LogLevel;
import org.cytevio.enums.LoggerType;
import org.cytevio.enums.SecurityLevel;
import org.cytevio.ui.Main;

public class ConfigureDsnCommand extends Command {
    /**
     * Holds the name from --dsn/-n or from a later prompt. Null means no name has been chosen yet,
     * and each step prompts until it holds a usable one.
     */
    private String dsnName;

    private boolean info;

    private boolean list;

    public ConfigureDsnCommand() {
        super("Configure Datasource");
        // -1 means no action chosen; EDIT, ADD and DELETE are the codes stored below and tested
        // in the switch.
        this.whatToDo = -1;
    }

    /**
     * Holds -1 or one of EDIT, ADD and DELETE. Any positive value means an action has already been
     * chosen.
     */
    private byte whatToDo;

    private final byte EDIT = 1;

    private final byte ADD = 2;

    private final byte DELETE = 3;

    protected void start() {
        // At least one parameter is required; with none, the error and help are printed before
        // Main.exit is called.
        int noOfParams = numberOfParameters();
        String errorMsg = null;
        if (noOfParams == 0) {
            printError("Invalid command");
            help();
            Main.exit();
        }
        for (int i = 0; i < noOfParams; i++) {
            String option = getOption(i);
            // The name is the next parameter, consumed by the extra i++. A missing, blank or
            // dash-prefixed value is rejected, so "-n -a" reports an invalid name and -a is not
            // read as the add flag.
            if (option.equals("--dsn") || option.equals("-n")) {
                i++;
                if (i == noOfParams || (this.dsnName = getOption(i)) == null || this.dsnName.trim().length() == 0 || this.dsnName.startsWith("-"))
                    errorMsg = "Invalid Datasource name";
                continue;
            }
            if (option.equals("--info") || option.equals("-i")) {
                this.info = true;
                continue;
            }
            if (option.equals("--edit") || option.equals("-e")) {
                // A second action flag keeps the first code and records the error. For example,
                // "-a -e" leaves ADD in place and reports the exclusivity message.
                if (this.whatToDo > 0) {
                    errorMsg = "The options add, delete, edit are mutually exclusive.";
                    continue;
                }
                this.whatToDo = EDIT;
                continue;
            }
            if (option.equals("--delete") || option.equals("-d")) {
                if (this.whatToDo > 0) {
                    errorMsg = "The options add, delete, edit are mutually exclusive.";
                    continue;
                }
                this.whatToDo = DELETE;
                continue;
            }
            if (option.equals("--add") || option.equals("-a")) {
                if (this.whatToDo > 0) {
                    errorMsg = "The options add, delete, edit are mutually exclusive.";
                    continue;
                }
                this.whatToDo = ADD;
                continue;
            }
            if (option.equals("--list") || option.equals("-l")) {
                this.list = true;
                continue;
            }
            if (option.equals("--help")) {
                help();
                Main.exit();
                continue;
            }
            // Only the last error is kept, because each new one overwrites errorMsg. Parsing runs
            // to the end before anything is reported.
            errorMsg = "Invalid option '" + option + "'.";
        }
        if (errorMsg != null) {
            printError(errorMsg);
            Main.exit();
        }
        // List and info run before the action whatever order the flags were given in, matching the
        // order stated in help.
        if (this.list)
            list();
        if (this.info)
            info();
        // The initial -1 matches no case, so with only the list or info flags nothing further
        // runs.
        switch (this.whatToDo) {
        case ADD:
            add();
            return;
        case DELETE:
            delete();
            return;
        case EDIT:
            edit();
            return;
        }
    }

    private void add() {
        printHeader("add");
        DataSource dsn = null;
        nextLine();
        print("List of Data Sources: ");
        println(Driver.getDatasourceNames());
        nextLine();
        // A name given on the command line that already exists is dropped, so the loop below
        // prompts for a new one.
        if (this.dsnName != null && this.dsnName.trim().length() > 0 && Driver.isPresent(this.dsnName.trim())) {
            printError("Datasource already exists: " + this.dsnName);
            this.dsnName = null;
        }
        // Repeats until the name is non-blank and not already present.
        while (this.dsnName == null || this.dsnName.trim().length() == 0) {
            this.dsnName = getDatasourceName();
            if (this.dsnName != null && this.dsnName.trim().length() > 0 && Driver.isPresent(this.dsnName.trim())) {
                printError("Datasource already exists: " + this.dsnName);
                this.dsnName = null;
            }
        }
        // The new DataSource's own values are offered as the defaults at each prompt, so entering
        // "." keeps them.
        dsn = new DataSource(this.dsnName);
        dsn.setDescription(getString("Description", dsn.getDescription()));
        dsn.setBatchSize(getBatchSize(dsn.getBatchSize()));
        dsn.setLoginTimeout(getLoginTimeout(dsn.getLoginTimeout()));
        dsn.setLogLevel(getLogLevel(dsn.getLogLevel()));
        // Logger type and directory are asked for only when the chosen log level is not OFF;
        // otherwise the DataSource keeps its values.
        if (dsn.getLogLevel() != LogLevel.OFF)
            dsn.setLoggerType(getLoggerType(dsn.getLoggerType()));
        if (dsn.getLogLevel() != LogLevel.OFF)
            dsn.setLogDirPath(getString("Logger Directory", dsn.getLogDirPath()));
        dsn.setUser(getString("User", dsn.getUser()));
        dsn.setPassword(getString("Password", dsn.getPassword()));
        dsn.setDatabase(getDatabaseName(dsn.getDatabase()));
        dsn.setHost(getHost(dsn.getHost()));
        dsn.setPort(getPort(dsn.getPort()));
        dsn.setReadOnly(getReadOnly(dsn.isReadOnly()));
        dsn.setAutoCommit(getAutoCommit(dsn.isAutoCommit()));
        dsn.setSecurityLevel(getSecurityLevel(dsn.getSecurityLevel()));
        dsn.setCaCertificate(getString("Certificate File", dsn.getCaCertificate()));
        try {
            nextLine();
            // Adding and saving share one try block, so a failure in either goes to Main.exit with
            // the exception's message and no success line is printed.
            Driver.addDatasource(dsn);
            Driver.save();
            nextLine();
            printSuccess("Data source added successfully.");
        } catch (SQLException e) {
            nextLine();
            Main.exit(e.getMessage());
        }
    }

    private void delete() {
        printHeader("delete");
        // A name from --dsn is used as it is; otherwise the prompt repeats until a non-blank name
        // is entered.
        while (this.dsnName == null || this.dsnName.trim().length() == 0)
            this.dsnName = getValue("Data Source");
        DataSource dsn = Driver.getDatasource(this.dsnName);
        nextLine();
        if (dsn == null) {
            printError("Datasource does not exist.");
            Main.exit();
        }
        // ask returns only "y" or "n", in either case, so anything but "n" confirms the deletion.
        if (ask("Are you sure you want to delete ?", new String[] { "y", "n" }).equalsIgnoreCase("n"))
            return;
        try {
            Driver.removeDatasource(this.dsnName);
            Driver.save();
            printSuccess("Data source removed successfully.");
        } catch (SQLException e) {
            Main.exit(e.getMessage());
        }
    }

    private void edit() {
        printHeader("edit");
        // With no datasources configured there is nothing to edit, so the method returns before
        // prompting.
        if (Driver.getDatasources().size() == 0) {
            printError("No Datasource found");
            return;
        }
        print("List of Data Sources: ");
        println(Driver.getDatasourceNames());
        DataSource dsn = null;
        // An unknown name, whether from the command line or typed, is cleared and asked for again.
        // The loop ends only on an existing datasource.
        while (dsn == null) {
            if (this.dsnName == null || this.dsnName.trim().length() == 0)
                this.dsnName = getDatasourceName();
            dsn = Driver.getDatasource(this.dsnName);
            if (dsn == null) {
                printError("Datasource does not exist.");
                nextLine();
                this.dsnName = null;
            }
        }
        // Fields are changed on the object returned by Driver.getDatasource, with its current
        // values as defaults. No add call follows, only Driver.save.
        dsn.setDescription(getString("Description", dsn.getDescription()));
        dsn.setBatchSize(getBatchSize(dsn.getBatchSize()));
        dsn.setLoginTimeout(getLoginTimeout(dsn.getLoginTimeout()));
        dsn.setLogLevel(getLogLevel(dsn.getLogLevel()));
        if (dsn.getLogLevel() != LogLevel.OFF)
            dsn.setLoggerType(getLoggerType(dsn.getLoggerType()));
        if (dsn.getLogLevel() != LogLevel.OFF)
            dsn.setLogDirPath(getString("Logger Directory", dsn.getLogDirPath()));
        dsn.setUser(getString("User", dsn.getUser()));
        dsn.setPassword(getString("Password", dsn.getPassword()));
        dsn.setDatabase(getDatabaseName(dsn.getDatabase()));
        dsn.setHost(getHost(dsn.getHost()));
        dsn.setPort(getPort(dsn.getPort()));
        dsn.setReadOnly(getReadOnly(dsn.isReadOnly()));
        dsn.setAutoCommit(getAutoCommit(dsn.isAutoCommit()));
        dsn.setSecurityLevel(getSecurityLevel(dsn.getSecurityLevel()));
        dsn.setCaCertificate(getString("Certificate File", dsn.getCaCertificate()));
        try {
            nextLine();
            Driver.save();
            nextLine();
            printSuccess("Data source modified successfully.");
        } catch (SQLException e) {
            Main.exit(e.getMessage());
        }
    }

    private void info() {
        printHeader("info");
        println("List of Data Sources :");
        println(Driver.getDatasourceNames());
        // The error is printed only when a name was given and not found; with no name, the loop
        // below prompts without one.
        DataSource dsn = Driver.getDatasource(this.dsnName);
        if (this.dsnName != null && dsn == null)
            printError("Datasource does not exist.");
        // Keeps prompting until Driver.getDatasource returns a datasource for the typed name.
        while (dsn == null) {
            this.dsnName = getValue("Data Source");
            dsn = Driver.getDatasource(this.dsnName);
            if (dsn == null)
                printError("Datasource does not exist.");
        }
        nextLine();
        printDSN(dsn);
    }

    private void list() {
        printHeader("list");
        String[] names = Driver.getDatasourceNames();
        if (names == null || names.length == 0) {
            printError("No Datasource found");
            return;
        }
        // Prints the count, then each datasource's block preceded by a blank line.
        System.out.println("Total Number Of Datasources present:" + names.length);
        for (int i = 0; i < names.length; i++) {
            nextLine();
            printDSN(Driver.getDatasource(names[i]));
        }
    }

    private String getDatasourceName() {
        String name = null;
        // The empty default hides the parentheses, so the prompt is "Data Source>". The loop
        // repeats on blank input.
        for (name = null; name == null || name.trim().length() == 0; name = getString("Data Source", ""));
        return name;
    }

    private String getDatabaseName(String value) {
        String name = null;
        while (name == null || name.trim().length() == 0) {
            // "." yields the current value, so a blank current value still fails the check and the
            // prompt repeats.
            name = getString("Database", value);
            if (name == null || name.trim().length() == 0)
                printError("Database name not specified.");
        }
        return name;
    }

    private String getHost(String value) {
        String name = null;
        while (name == null || name.trim().length() == 0) {
            name = getString("Host", value);
            if (name == null || name.trim().length() == 0)
                printError("Host name not specified");
        }
        return name;
    }

    /**
     * Empty input gives ConnectionConstants.DEFAULT_BATCH_SIZE and "." keeps the value. Negative
     * or non-numeric input prints an error and asks again: with a value of 50, "-5" and "x" are
     * rejected and "." returns 50.
     */
    private int getBatchSize(int value) {
        int batchSize = -1;
        while (true) {
            try {
                batchSize = getInt("Batch Size", value, ConnectionConstants.DEFAULT_BATCH_SIZE);
                if (batchSize < 0) {
                    printError("Invalid value for Batch Size.");
                } else {
                    break;
                }
            } catch (NumberFormatException e) {
                batchSize = -1;
                printError("Invalid value for Batch Size.");
            }
        }
        return batchSize;
    }

    /**
     * Follows the same rules as batch size, with ConnectionConstants.DEFAULT_LOGIN_TIMEOUT for
     * empty input; zero is accepted.
     */
    private int getLoginTimeout(int value) {
        int loginTimeout = -1;
        while (true) {
            try {
                loginTimeout = getInt("Login Timeout", value, ConnectionConstants.DEFAULT_LOGIN_TIMEOUT);
                if (loginTimeout < 0) {
                    printError("Invalid value for Login Timeout.");
                } else {
                    break;
                }
            } catch (NumberFormatException e) {
                loginTimeout = -1;
                printError("Invalid value for Login Timeout.");
            }
        }
        return loginTimeout;
    }

    /**
     * Uses the same loop for the port: empty input gives ConnectionConstants.DEFAULT_PORT, and
     * only negative numbers and non-numeric text are rejected.
     */
    private int getPort(int value) {
        int port = -1;
        while (true) {
            try {
                port = getInt("Port", value, ConnectionConstants.DEFAULT_PORT);
                if (port < 0) {
                    printError("Invalid value for Port.");
                } else {
                    break;
                }
            } catch (NumberFormatException e) {
                port = -1;
                printError("Invalid value for Port.");
            }
        }
        return port;
    }

    private LogLevel getLogLevel(LogLevel value) {
        // A null current value is replaced by LogLevel.DEFAULT so it can be shown as the prompt
        // default.
        if (value == null)
            value = LogLevel.DEFAULT;
        LogLevel level = null;
        while (level == null) {
            String str = getString("Log Level", value.toString());
            // Empty input means LogLevel.DEFAULT, while "." returns the current value's text,
            // which valueOf parses back. While valueOf yields null, the valid values are listed
            // and the prompt repeats.
            level = (str.length() == 0) ? LogLevel.DEFAULT : LogLevel.valueOf(str);
            if (level == null) {
                nextLine();
                printError("Invalid value for Log Level.");
                print("Possible Values: ");
                print(LogLevel.values());
                nextLine();
            }
        }
        return level;
    }

    private LoggerType getLoggerType(LoggerType value) {
        if (value == null)
            value = LoggerType.DEFAULT;
        LoggerType logger = null;
        while (logger == null) {
            String str = getString("Logger Type", value.toString());
            // Empty input maps to LoggerType.DEFAULT, as in the log level prompt.
            logger = (str.length() == 0) ? LoggerType.DEFAULT : LoggerType.valueOf(str);
            if (logger == null) {
                nextLine();
                printError("Invalid value for Logger Type.");
                print("Possible Values: ");
                print(LoggerType.values());
                nextLine();
            }
        }
        return logger;
    }

    /**
     * The prompt reads, for example, "Read Only(false)>". Empty input means false whatever the
     * current value, "." keeps the current value, and "true" or "false" in any case set it.
     * Anything else is rejected and asked for again.
     */
    private boolean getReadOnly(boolean value) {
        Boolean b = null;
        while (b == null) {
            String str = getValue("Read Only(" + value + ")");
            if (str.length() == 0) {
                b = Boolean.FALSE;
                continue;
            }
            if (str.equalsIgnoreCase(".")) {
                b = value;
                continue;
            }
            if (str.equalsIgnoreCase(Boolean.TRUE.toString())) {
                b = Boolean.TRUE;
                continue;
            }
            if (str.equalsIgnoreCase(Boolean.FALSE.toString())) {
                b = Boolean.FALSE;
                continue;
            }
            printError("Invalid value for Read Only.");
        }
        return b.booleanValue();
    }

    /**
     * Same rules as Read Only, but empty means true, the default auto commit, and "." keeps the
     * current value.
     */
    private boolean getAutoCommit(boolean value) {
        Boolean b = null;
        while (b == null) {
            // The prompt shows the current value, for example "Auto Commit(true)>". Any input
            // other than empty, ".", "true" or "false" prints an error and repeats.
            String str = getValue("Auto Commit(" + value + ")");
            if (str.length() == 0) {
                b = Boolean.TRUE;
                continue;
            }
            if (str.equalsIgnoreCase(".")) {
                b = value;
                continue;
            }
            if (str.equalsIgnoreCase(Boolean.TRUE.toString())) {
                b = Boolean.TRUE;
                continue;
            }
            if (str.equalsIgnoreCase(Boolean.FALSE.toString())) {
                b = Boolean.FALSE;
                continue;
            }
            printError("Invalid value for Auto Commit.");
        }
        return b.booleanValue();
    }

    private SecurityLevel getSecurityLevel(SecurityLevel value) {
        if (value == null)
            value = SecurityLevel.DEFAULT;
        SecurityLevel level = null;
        while (level == null) {
            String str = getString("Security Level", value.toString());
            // Unlike the log level and logger type prompts, empty input is passed to valueOf
            // rather than mapped to DEFAULT.
            level = SecurityLevel.valueOf(str);
            if (level == null) {
                nextLine();
                printError("Invalid value for security level.");
                print("Possible Values: ");
                print(SecurityLevel.values());
                nextLine();
            }
        }
        return level;
    }

    public void help() {
        // Writes through System.out directly rather than through the CLIMain helpers.
        System.out.println("DESCRIPTION:\n\tAdds, edits or removes specified datasource from the configuration file.\n\nUSAGE: \n\t[-c | --conf] [option] [value] \n\nOPTIONS: \n\t--dsn, -n \n\t\tName of the data source (Mandatory)\n\n\t--add, -a \n\t\tAdd datasource to the file\n\n\t--edit, -e \n\t\tEdit the given datasource\n\n\t--delete, -d \n\t\tDelete the given datasource\n\n\t--info, -i \n\t\tShow details for the given datasource\n\n\t--list, -l \n\t\tList all the datasources\n\n\t--help \n\t\tPrint this help\n\n\t\n\tNotes:\n\tThe options -add, -edit and -delete are mutually exclusive. \n\tThe sequence of execution will be -list, -info, (-add |-edit |-delete) \n");
    }

    private void printDSN(DataSource dsn) {
        // A null from Driver.getDatasource, as list may pass in, is reported as an error instead
        // of printed.
        if (dsn == null) {
            printError("Datasource does not exist.");
        } else {
            // Each datasource prints as a "[name]" line followed by key=value lines.
            println("[" + dsn.getName() + "]");
            println("Description=" + dsn.getDescription());
            println("Batch Size=" + dsn.getBatchSize());
            println("Login Timeout=" + dsn.getLoginTimeout());
            println("Log Level=" + dsn.getLogLevel());
            println("Logger Type=" + dsn.getLoggerType());
            println("Logger Directory=" + dsn.getLogDirPath());
            println("User=" + dsn.getUser());
            println("Password=" + dsn.getPassword());
            println("Database=" + dsn.getDatabase());
            println("Host=" + dsn.getHost());
            println("Port=" + dsn.getPort());
            println("Read Only=" + dsn.isReadOnly());
            println("Auto Commit=" + dsn.isAutoCommit());
        }
    }
}
