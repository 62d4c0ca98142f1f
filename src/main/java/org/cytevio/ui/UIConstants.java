/*
 * Constant strings for the data source configuration tool: command words, long and short option
 * spellings, tooltips, captions, help texts and messages. Fields of an interface are compile-time
 * constants, so any class that uses one embeds the value when it is compiled, and changing a
 * string means recompiling those classes. Many texts appear more than once, as a tooltip and again
 * inside a tab help text, and nothing here links the copies.
 */
package org.cytevio.ui;

/**
 * <B>Module Description :</B> holds all the static constants used in the UI.
 * <BR>
 */
public interface UIConstants {

    // command options
    public static final String HEADER_ADD = "add";
    /**
     * Command words are bare, with no leading dash, unlike the dashed OPTION_ spellings below.
     */
    public static final String HEADER_EDIT = "edit";
    public static final String HEADER_DELETE = "delete";
    public static final String HEADER_LIST = "list";
    public static final String HEADER_INFO = "info";
    public static final String HEADER_HELP = "help";
    /**
     * Each option is a pair: _1 is the long double-dash form and _2 the short single-dash form.
     * The help texts below spell these options out by hand, so renaming one means editing that
     * text too.
     */
    public static final String OPTION_DSN_1 = "--dsn";
    public static final String OPTION_DSN_2 = "-n";
    public static final String OPTION_INFO_1 = "--info";
    public static final String OPTION_INFO_2 = "-i";
    public static final String OPTION_EDIT_1 = "--edit";
    public static final String OPTION_EDIT_2 = "-e";
    public static final String OPTION_DELETE_1 = "--delete";
    public static final String OPTION_DELETE_2 = "-d";
    public static final String OPTION_ADD_1 = "--add";
    public static final String OPTION_ADD_2 = "-a";
    public static final String OPTION_LIST_1 = "--list";
    public static final String OPTION_LIST_2 = "-l";
    /**
     * "-h" means host here. Help has only the long form "--help", with no short twin. Every short
     * form in this list is distinct.
     */
    public static final String OPTION_HOST_1 = "--host";
    public static final String OPTION_HOST_2 = "-h";
    /**
     * Short forms are not all one letter: port is "-p", while password is "-pw" and database is
     * "-db".
     */
    public static final String OPTION_PORT_1 = "--port";
    public static final String OPTION_PORT_2 = "-p";
    public static final String OPTION_DATABASE_1 = "--database";
    public static final String OPTION_DATABASE_2 = "-db";
    public static final String OPTION_USER_1 = "--user";
    public static final String OPTION_USER_2 = "-u";
    public static final String OPTION_PASSWORD_1 = "--password";
    public static final String OPTION_PASSWORD_2 = "-pw";
    public static final String OPTION_TEST_CONNECTION_1 = "--test";
    public static final String OPTION_TEST_CONNECTION_2 = "-t";
    /**
     * These two pairs name the two commands whose help texts quote them as "[-c | --conf]" and
     * "[-t | --test]".
     */
    public static final String OPTION_CONFIGURE_DATA_SOURCE_1 = "--conf";
    public static final String OPTION_CONFIGURE_DATA_SOURCE_2 = "-c";
    /**
     * The security level and CA certificate options appear only in TEST_CONNECTION_COMMAND_HELP,
     * not in the configure help.
     */
    public static final String OPTION_SECURITY_LEVEL_1 = "--securitylevel";
    public static final String OPTION_SECURITY_LEVEL_2 = "-s";
    public static final String OPTION_CA_CERT_FILE_1 = "--cacertfile";
    public static final String OPTION_CA_CERT_FILE_2 = "-f";
    /**
     * VERSION_COMMAND_HELP gives its usage as "[-v | --version]".
     */
    public static final String OPTION_VERSION_1 = "--version";
    public static final String OPTION_VERSION_2 = "-v";
    /**
     * HELP_COMMAND_HELP gives its usage as "[--help]".
     */
    public static final String OPTION_HELP = "--help";

    // Toolbar Tool Tips
    public static final String TOOL_TIP_ADD = "Displays a dialog box to add a new data source.";
    /**
     * The edit and remove tooltips refer to the data source currently selected in the list.
     */
    public static final String TOOL_TIP_EDIT = "Displays a dialog box to modify the selected data source.";
    public static final String TOOL_TIP_REMOVE = "Displays a dialog box to remove the selected data source.";
    public static final String TOOL_TIP_HELP = "Displays Help dialog.";
    public static final String TOOL_TIP_EXIT = "Closes the window.";


    // Data source frame Buttons Tooltips
    public static final String TOOL_TIP_DATASOURCE_OK = "Validates and saves the datasource.";
    /**
     * The OK tooltip promises validation before saving, and Cancel closes without saving.
     */
    public static final String TOOL_TIP_DATASOURCE_CANCEL = "Closes the dialog without saving the data source.";
    public static final String TOOL_TIP_TEST_CONNECTION = "Tests the connection with the given parameters.";

    // Connection options Tab Tool Tips
    public static final String TOOL_TIP_DATA_SOURCE = "Name of the data source (Mandatory).";
    /**
     * Only data source, host, port and database are marked Mandatory. CONNECTION_OPTIONS_TAB_HELP
     * repeats these sentences word for word, so edit both together.
     */
    public static final String TOOL_TIP_DESCRIPTION = "Description for the data source.";
    public static final String TOOL_TIP_HOST = "Name of the host to connect to (Mandatory).";
    public static final String TOOL_TIP_PORT = "Port number (Mandatory).";
    public static final String TOOL_TIP_DATABASE = "Database (Catalog) name (Mandatory).";
    public static final String TOOL_TIP_USER = "Username to connect to the database.";
    public static final String TOOL_TIP_PASSWORD = "Password for authentication.";

    // Advanced options Tab Tool Tips
    public static final String TOOL_TIP_BATCH_SIZE = "Batch size for the connection. (Number of rows to be fetched in a cycle) Default - 256.";

    /**
     * ADVANCED_OPTIONS_TAB_HELP repeats these tooltips verbatim, including the stated defaults of
     * 256, infinite, false, true, OFF and TEXT. Those defaults are only text here; nothing in this
     * interface sets them.
     */
    public static final String TOOL_TIP_LOGIN_TIMEOUT = "Maximum wait time to make a connection. Default - infinite.";
    public static final String TOOL_TIP_READ_ONLY = "Read Only property for the connection. Default - false.";
    public static final String TOOL_TIP_AUTO_COMMIT = "Auto Commit property for the connection. Default - true.";
    /**
     * Log level and logger type have matching error texts, INVALID_LOG_LEVEL_ERROR and
     * INVALID_LOGGER_TYPE_ERROR.
     */
    public static final String TOOL_TIP_LOG_LEVEL = "Log Level for the connection. Default - OFF";
    public static final String TOOL_TIP_LOGGER_TYPE = "Logger Type used for logging. Default - TEXT";
    public static final String TOOL_TIP_LOG_DIR_PATH = "Log directory where the log files will be dumped.";
    public static final String TOOL_TIP_DEFAULTS = "Reset the advanced options to default values.";

    // Security Options Tab Tool Tips
    public static final String TOOL_TIP_SECURITY_LEVEL = "Security level while establishing secured connection. Default - PREFERRED UNSECURED";
    /**
     * SECURITY_OPTIONS_TAB_HELP repeats the security level and certificate tooltips word for word.
     */
    public static final String TOOL_TIP_CERTIFICATE_FILE = "CA certificate to validate server certificate.";
    public static final String TOOL_TIP_BROWSE_CA_CERT_FILE = "Browse to get Path to CA certificate file.";

    // Captions, Labels and Parameters values
    public static final String DATA_SOURCE = "Data Source";
    /**
     * Captions double as headings inside the tab help texts. LOG_DIR_PATH reads "Logger
     * Directory", the same heading ADVANCED_OPTIONS_TAB_HELP uses.
     */
    public static final String DESCRIPTION = "Description";
    public static final String BATCH_SIZE = "Batch Size";
    public static final String LOGIN_TIME_OUT = "Login Timeout";
    public static final String LOG_LEVEL = "Log Level";
    public static final String LOGGER_TYPE = "Logger Type";
    public static final String LOG_DIR_PATH = "Logger Directory";
    public static final String USER = "User";
    public static final String PASSWORD = "Password";

    public static final String DATABASE = "Database";
    public static final String HOST = "Host";
    public static final String PORT = "Port";
    public static final String READ_ONLY = "Read Only";
    public static final String AUTO_COMMIT = "Auto Commit";
    public static final String SECURITY_LEVEL = "Security Level";
    /**
     * The four security level captions. The tooltip's stated default "PREFERRED UNSECURED" matches
     * PREFERRED_UNSECURED only when case is ignored.
     */
    public static final String PREFERRED_UNSECURED = "Preferred Unsecured";
    public static final String ONLY_UNSECURED = "Only Unsecured";
    public static final String PREFERRED_SECURED = "Preferred Secured";
    public static final String ONLY_SECURED = "Only Secured";
    public static final String CERTIFICATE_FILE = "Certificate File";
    public static final String BROWSE = "Browse";
    // Button names
    public static final String DATASOURCES = "List of Data Sources";
    /**
     * The button caption REMOVE reads "Remove", while the command word and option for the same
     * action use "delete".
     */
    public static final String ADD = "Add";
    public static final String REMOVE = "Remove";
    public static final String EDIT = "Edit";
    public static final String EXIT = "Exit";
    public static final String HELP = "Help";

    /**
     * TEST_CONNECTION and TEST_CONNECTION_COMMAND_TITLE hold the same text but are separate
     * constants, so changing one leaves the other as it is.
     */
    public static final String OK = "Ok";
    public static final String APPLY = "Apply";
    public static final String TEST_CONNECTION = "Test Connection";
    public static final String CANCEL = "Cancel";
    public static final String DEFAULTS = "Defaults";

    // help text messages
    public static final String CONFIGURE_DSN_COMMAND_HELP = "DESCRIPTION:\n"
            + "\tAdds, edits or removes specified datasource from the configuration file.\n"
            + "\nUSAGE: \n\t[-c | --conf] [option] [value] \n"
            + "\nOPTIONS: \n" + "\t--dsn, -n \n"
            + "\t\tName of the data source (Mandatory)\n\n"
            + "\t--add, -a \n" + "\t\tAdd datasource to the file\n\n"
            + "\t--edit, -e \n" + "\t\tEdit the given datasource\n\n"
            + "\t--delete, -d \n" + "\t\tDelete the given datasource\n\n"
            + "\t--info, -i \n"
            + "\t\tShow details for the given datasource\n\n"
            + "\t--list, -l \n" + "\t\tList all the datasources\n\n"
            + "\t--help \n" + "\t\tPrint this help\n\n"
            + "\t\n\tNotes:\n\t"
            + "The options -add, -edit and -delete are "
            + "mutually exclusive. \n"
            + "\tThe sequence of execution will be -list, "
            + "-info, (-add |-edit |-delete) \n";

    /**
     * Lists host, port, database, user, password, security level and CA certificate, with long and
     * short spellings matching the OPTION_ constants above.
     */
    public static final String TEST_CONNECTION_COMMAND_HELP = "DESCRIPTION:\n"
            + "\tTests a connection with a given database, user and password.\n"
            + "\nUSAGE: \n\t[-t | --test] [option] [value] \n"
            + "\nOPTIONS: \n" + "\t--host, -h \n"
            + "\t\tName of the host to connect to\n\n" + "\t--port, -p \n"
            + "\t\tPort number\n\n" + "\t--database, -db \n"
            + "\t\tDatabase (Catalog) name\n\n" + "\t--user, -u \n"
            + "\t\tUsername to connect to the database\n\n"
            + "\t--password, -pw \n" + "\t\tPassword for authentication\n\n"
            + "\t--securitylevel, -s \n"
            + "\t\tSecurity Level, used for secured connection.\n\n"
            + "\t--cacertfile, -f \n"
            + "\t\tCA certificate used for server certificate validation.\n\n"
            + "\t--help\n" + "\t\tPrint this help\n\n";

    /**
     * Short usage text; the version itself is not part of this string.
     */
    public static final String VERSION_COMMAND_HELP = "DESCRIPTION:\n"
            + "\tDisplays the version of the JDBC driver.\n"
            + "\nUSAGE: \n\t[-v | --version]\n\n";

    /**
     * The string uses the same DESCRIPTION and USAGE layout as the other command help texts.
     */
    public static final String HELP_COMMAND_HELP = "DESCRIPTION:\n"
            + "\tDisplays this help.\n" + "\nUSAGE: \n\t[--help]\n\n";

    /**
     * Describes the GUI steps for adding, removing and editing. Editing can also start with a
     * double click on a name, so this text names both ways.
     */
    public static final String DATA_SOURCES_TAB_HELP = "Users can add, edit or remove data sources by using this panel. Data sources are "
            + "stored in the file \"nzjdbc.ini\" which is located in the same directory "
            + "where driver's jar file is located.\n"
            + "List of all data sources present in the configuration file is displayed in left pane. \n"
            + "\nFollowing are the steps to manage Data sources:\n"
            + "Add:\n1. Click \"Add\" button. A pop up dialog box will appear.\n"
            + "2. Enter the properties for the new data source in the popped dialog box. \n"
            + "3. Click \"Ok\" button to save the data source. \n"
            + "4. Click \"Cancel\" button to discard the changes. \n"
            + "\nRemove:\n1. Select data source name to be removed, from the list of data sources.\n"
            + "2. Click \"Remove\" button to remove the selected data source. \n"
            + "\n Edit:\n1. Select data source to be modified from the list of data sources. \n"
            + "2. Click \"Edit\" button or double click on the data source name. A pop up dialog box will appear. \n"
            + "3. The dialog box shows all the properties for the selected data source. \n"
            + "4. Modify the properties for the data source. \n"
            + "5. Click \"Ok\" button to save the changes. \n"
            + "6. Click \"Cancel\" button to discard the changes.";

    /**
     * Built from the same sentences as the connection tooltips above, with each caption as a
     * heading.
     */
    public static final String CONNECTION_OPTIONS_TAB_HELP = "Connection Options " + "\n\n"
            + "Data Source:\n" + "Name of the data source (Mandatory).\n\n"
            + "Description:\n" + "Description for the data source.\n\n"
            + "Host:\n" + "Name of the host to connect to (Mandatory).\n\n"
            + "Port:\n" + "Port number (Mandatory).\n\n" + "Database:\n"
            + "Database (Catalog) name (Mandatory).\n\n" + "User:\n"
            + "Username to connect to the database.\n\n" + "Password:\n"
            + "Password for authentication.\n\n" + "Test Connection:\n"
            + "Tests the connection with the given parameters.";

    /**
     * A change to any advanced tooltip or stated default should be made here as well.
     */
    public static final String ADVANCED_OPTIONS_TAB_HELP = "Advanced Options " + "\n\n"
            + "Batch Size:\n" + "Batch size for the connection. (Number of rows to be fetched in a cycle) Default - 256.\n\n"
            + "Login Timeout:\n" + "Maximum wait time to make a connection. Default - infinite.\n\n"
            + "Read Only:\n" + "Read Only property for the connection. Default - false.\n\n"
            + "Auto Commit:\n" + "Auto Commit property for the connection. Default - true.\n\n"
            + "Log Level:\n" + "Log Level for the connection. Default - OFF\n\n"
            + "Logger Type:\n" + "Logger Type used for logging. Default - TEXT\n\n"
            + "Logger Directory:\n" + "Log directory where the log files will be dumped.";
    /**
     * Security level and certificate file only, with the same sentences as their tooltips.
     */
    public static final String SECURITY_OPTIONS_TAB_HELP =  "Security Options " + "\n\n" +
    		"Security Level:\nSecurity level while establishing secured connection. Default - PREFERRED UNSECURED\n\n" +
    		"Certificate File:\nCA certificate to validate server certificate.";

    // Error Message
    public static final String UNKNOWN_ERROR = "Unknown Error";
    /**
     * Selection errors for remove and edit, for when no data source is chosen.
     */
    public static final String DATASOURCE_REMOVE_ERROR = "Please select a data source to remove.";
    public static final String DATASOURCE_EDIT_ERROR = "Please select a data source to edit.";
    public static final String INVALID_BATCH_SIZE_ERROR = "Invalid value for Batch Size.";
    public static final String INVALID_LOGIN_TIMEOUT_ERROR = "Invalid value for Login Timeout.";

    /**
     * Generic parse errors for an unknown option or command word.
     */
    public static final String INVALID_OPTION_ERROR = "Invalid option";
    public static final String INVALID_COMMAND_ERROR = "Invalid command";
    public static final String DSN_NAME_ERROR = "Invalid Datasource name";
    /**
     * Joined literals are folded into one compile-time string: "The options add, delete, edit are
     * mutually exclusive."
     */
    public static final String MUTUALLY_EXCLUSIVE_OPTIONS_ERROR = "The options"
            + " add, delete, edit"
            + " are mutually exclusive.";
    /**
     * Folds to the single constant "Datasource already exists".
     */
    public static final String DATASOURCE_ALREADY_EXISTS_ERROR = "Datasource"
            + " already exists";

    public static final String INVALID_LOG_LEVEL_ERROR = "Invalid value for Log Level.";
    public static final String INVALID_LOGGER_TYPE_ERROR = "Invalid value for Logger Type.";

    /**
     * Invalid-value error for the security level, alongside those for log level and logger type.
     */
    public static final String INVALID_SECURITY_LEVEL_ERROR = "Invalid value for security level.";
    public static final String DATASOURCE_DOES_NOT_EXIST_ERROR = "Datasource does not exist.";

    /**
     * INVALID_PORT_ERROR is for a value that is present but bad; PORT_ERROR and the lines below
     * are for values that are absent.
     */
    public static final String INVALID_PORT_ERROR = "Invalid value for Port.";
    public static final String HOST_NAME_ERROR = "Host name not specified";
    public static final String PORT_ERROR = "Port not specified.";
    public static final String DATABASE_NAME_ERROR = "Database name not specified.";
    public static final String USER_NAME_ERROR = "User name not specified.";
    public static final String PASSWORD_ERROR = "Password not specified.";
    
    /**
     * The "not specified" messages for the two security options.
     */
    public static final String SECURITY_LEVEL_ERROR = "Security Level not specified.";
    public static final String CERTIFICATE_FILE_ERROR = "Certificate File not specified.";
    

    /**
     * Two different wordings for a missing data source: "No Datasource found" here and
     * DATASOURCE_DOES_NOT_EXIST_ERROR above.
     */
    public static final String NO_DATASOURCE_FOUND_ERROR = "No Datasource found";
    public static final String INVALID_READ_ONLY_ERROR = "Invalid value for Read Only.";
    public static final String INVALID_AUTO_COMMIT_ERROR = "Invalid value for Auto Commit.";
    public static final String INVALID_DATASOURCE_NAME_ERROR = "Enter valid datasource name";

    // Common titles and messages
    public static final String DATASOURCE_REMOVE_SUCCESS = "Data source removed successfully.";
    /**
     * Success messages, one for each of add, remove and edit.
     */
    public static final String DATASOURCE_ADD_SUCCESS = "Data source added successfully.";
    public static final String DATASOURCE_EDIT_SUCCESS = "Data source modified successfully.";
    public static final String DATASOURCE_DIALOG_TITLE = "Datasource Configuration";

    /**
     * The main window title, separate from DATASOURCE_DIALOG_TITLE used for the add and edit
     * dialog.
     */
    public static final String FRAME_TITLE = "Cytevio JDBC DSN Configuration";

    public static final String CONNECTION_OPTIONS_TITLE = "Connection Options";

    public static final String ADVANCED_OPTIONS_TITLE = "Advanced Options";

    /**
     * The title reads "SSL Options", while the matching help text heading reads "Security
     * Options".
     */
    public static final String SECURITY_OPTIONS_TITLE = "SSL Options";

    public static final String CONNECTION_STATUS_TITLE = "Connection Status";

    public static final String ERRORS_TITLE = "Errors";
    public static final String CONFIGURE_DSN_COMMAND_TITLE = "Configure Datasource";
    public static final String TEST_CONNECTION_COMMAND_TITLE = "Test Connection";
    public static final String CONFIRM_DIALOG_TITLE = "Confirmation";
    public static final String POSSIBLE_VALUES = "Possible Values";

    public static final String NPS_PRODUCT_VERSION = "NPS Product Version";
    public static final String JDBC_DRIVER_VERSION = "Cytevio JDBC Driver Version";
    public static final String SUCCESS = "Success";
    public static final String ERROR = "Error";
    public static final String FAILURE = "Failure";
    public static final String REASON = "Reason";

    /**
     * A label for a count; the number itself is not part of the string.
     */
    public static final String NUMBER_OF_DATASOURCES_PRESENT = "Total Number Of Datasources present";
    public static final String WHICH_DATA_SOURCE_TO_EDIT = "Enter datasource name to edit";
    public static final String WHICH_DATA_SOURCE_TO_ADD = "Enter datasource name to add";
    /**
     * Confirmation prompts for delete and close, paired with CONFIRM_DIALOG_TITLE.
     */
    public static final String DELETE_CONFIRM = "Are you sure you want to delete ?";
    public static final String CLOSE_CONFIRM = "Are you sure you want to close ?";

}
