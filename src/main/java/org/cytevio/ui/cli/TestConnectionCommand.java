/*
 * Reads connection options from the command line, prompts for any that are missing, and opens a
 * test JDBC connection. start reads the parameter list as option/value pairs. The option field
 * remembers which option is waiting for its value, and checkForError rejects an option that is
 * left without one. Blanks are then filled from prompts or fixed defaults, and testConnection
 * builds the URL from the fields, connects, and prints the server and driver versions. Any
 * SQLException from that step is printed and followed by Main.exit().
 */
package org.cytevio.ui.cli;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.cytevio.enums.SecurityLevel;
import org.cytevio.ui.Main;

public class TestConnectionCommand extends Command {
  
  /**
   * Option values from the command line; each stays null until given, and start fills any gaps
   * from prompts or defaults before testConnection reads them.
   */
  String host;
  String port;
  String database;
  String user;
  String password;
  String securityLevel;
  String caCertFile;
  
  /**
   * Codes for the option that is waiting for a value; they only need to differ from each other and
   * from -1.
   */
  final byte OPTION_HOST = 1;
  final byte OPTION_PORT = 2;
  final byte OPTION_DATABASE = 3;
  final byte OPTION_USER = 4;
  final byte OPTION_PASSWORD = 5;
  final byte OPTION_SECURITY_LEVEL = 6;
  final byte OPTION_CA_CERT_FILE = 7;
  
  /**
   * The last option seen whose value has not yet arrived, or -1 when none is pending; start sets
   * it on an option word and resets it after storing a value.
   */
  byte option = -1;

  public TestConnectionCommand() {
    super("Test Connection");
  }

  public void start() {
    int length = numberOfParameters();
    String parameter;
    
    for (int i = 0; i < length; i++) {
      parameter = getOption(i);
      
      // Any word starting with a dash is taken as an option, so a value that itself starts with
      // '-' cannot be given this way.
      if(parameter.startsWith("-")) {
        // Runs before a new option is recognized, so an earlier option with no value is reported;
        // for '-h -p 5480' the pending host option gives "Host name not specified".
        checkForError();

        if (parameter.equals("--host") || parameter.equals("-h")) {
          option = OPTION_HOST;
          
        } else if (parameter.equals("--port") || parameter.equals("-p")) {
          option = OPTION_PORT;
          
        } else if (parameter.equals("--database") || parameter.equals("-db")) {
          option = OPTION_DATABASE;
          
        } else if (parameter.equals("--user") || parameter.equals("-u")) {
          option = OPTION_USER;   
          
        } else if (parameter.equals("--password") || parameter.equals("-pw")) {
          option = OPTION_PASSWORD;          
          
        } else if (parameter.equals("--securitylevel") || parameter.equals("-s")) {
          option = OPTION_SECURITY_LEVEL;          

        } else if (parameter.equals("--cacertfile") || parameter.equals("-f")) {
          option = OPTION_CA_CERT_FILE;        
          
        } else if (parameter.equals("--help")) {
          help();
          Main.exit();
        } else {
          printError("Invalid option '" + parameter + "'.");
          Main.exit();
        }
        
      } else {
        // A bare word is stored into the field of the pending option; with no option pending
        // (option is -1) it falls to default and is reported as invalid.
        switch (option) {
          case OPTION_HOST:
            host = parameter;
            break;
            
          case OPTION_PORT:
            port = parameter;
            break;
            
          case OPTION_DATABASE:
            database = parameter;
            break;
            
          case OPTION_USER:
            user = parameter;
            break;
            
          case OPTION_PASSWORD:
            password = parameter;
            break;
            
          case OPTION_SECURITY_LEVEL:
            securityLevel = parameter;
            break;            

          case OPTION_CA_CERT_FILE:
            caCertFile = parameter;
            break;            
            
          default:
            printError("Invalid option");
            Main.exit();
        }
        
        // Reset so the next word must be a new option; a second value after one option, as in '-h
        // a b', reaches default.
        option = -1;
      }
    }
    // Catches an option given as the last word with no value after it.
    checkForError();
    
    /*
     * Prompt for missing values and apply defaults.
     */
    host = host == null || host.trim().length() == 0 ?                 getValue("Host(localhost)").trim()                            : host;
    // An empty answer to the prompt takes the default shown in the prompt text; a host given on
    // the command line is kept untrimmed.
    host = host.length() == 0 ?                                        "localhost"                                                   : host;
    
    // Repeats until port parses as an int: '54x0' throws NumberFormatException, port becomes null,
    // and the next pass prompts again; a blank answer becomes 5480.
    do {
      port = port == null || port.trim().length() == 0 ?               getValue("Port(5480)").trim()                                 : port;
      port = port.length() == 0 ?                                      "5480"                                                        : port;
      try {
        port = port.length() == 0 ?                                    "5480"                                                        : port;
        Integer.parseInt(port);
        
      } catch (NumberFormatException ex) {
        port = null;
        printError("Invalid value for Port.");
      }
    } while (port == null);
    // Database and user follow the host rule: prompt when missing or blank, then use system or
    // admin for an empty answer.
    database = database != null && database.trim().length() != 0 ?     database                                                      : getValue("Database(system)").trim();
    database = database.length() == 0 ?                                "system"                                                      : database;
    user = user != null && user.trim().length() != 0 ?                 user                                                          : getValue("User(admin)").trim();
    user = user.length() == 0 ?                                        "admin"                                                       : user;
    // The password is prompted for until one is given, unless --password gave it.
    while ((password = password != null && password.trim().length() != 0 ? password : getValue("Password")).trim().length() == 0) {
      printError("Password not specified.");
    }
    // Security level and certificate file are prompted for when not given; a blank security level
    // becomes the shown default, a blank certificate file "".
    securityLevel = securityLevel != null ? securityLevel : getValue("Security Level(" + SecurityLevel.DEFAULT + ")");
    securityLevel = securityLevel != null && securityLevel.trim().length() != 0 ?  securityLevel : SecurityLevel.DEFAULT.toString();
    caCertFile = caCertFile != null ? caCertFile : getValue("Certificate File");
    caCertFile = caCertFile != null && caCertFile.trim().length() != 0 ?  caCertFile : "";
    
    /*
     * Attempt a test connection.
     */
    try {
      // A failure in loading the driver or in connecting is printed as its message and followed by
      // Main.exit().
      testConnection();
    } catch (SQLException ex) {
      printError(ex.getMessage());
      Main.exit();
    }
  }
  
  /*
   * Reports an option that was given on the command line without a value.
   */
  private void checkForError() {
    // Stays null only for option -1, the state with no pending option; any other value prints the
    // matching message and calls Main.exit().
    String errorMessage = null;
    switch (option) {
      case -1:
        break;
      case OPTION_HOST:
        errorMessage = "Host name not specified";
        break;
      case OPTION_PORT:
        errorMessage = "Port not specified.";
        break;
      case OPTION_DATABASE:
        errorMessage = "Database name not specified.";
        break;
      case OPTION_USER:
        errorMessage = "User name not specified.";
        break;
      case OPTION_PASSWORD:
        errorMessage = "Password not specified.";
        break;
      case OPTION_SECURITY_LEVEL:
        errorMessage = "Security Level not specified.";
        break;
      case OPTION_CA_CERT_FILE:
        errorMessage = "Certificate File not specified.";
        break;
      default:
        errorMessage = "Unknown Error";
    }
    if (errorMessage != null) {
      printError(errorMessage);
      Main.exit();
    }
  }
  
  /*
   * Attempts a connection with a database.
   */
  private void testConnection() throws SQLException {
    String connectionInfo;
    // port is never empty when start calls this, because its loop ends only after a successful
    // parse, so the colon form is used.
    String hostAndPort =  host + (port.equals("") ? "" : ":" + port);    
    // Builds host:port/database; followed by the securityLevel and caCertFile properties;
    // localhost, 5480, system and no certificate give
    // 'localhost:5480/system;securityLevel=...;caCertFile=;'.
    String endSection = hostAndPort + "/" + database + ";";
    endSection = endSection + "securityLevel=" + securityLevel + ";";    
    endSection = endSection + "caCertFile=" + caCertFile + ";";

    try {
      // Loads the driver class by name; a missing class is rethrown as SQLException, so start
      // reports it like a connection failure.
      Class.forName("org.cytevio.Driver");
    } catch (ClassNotFoundException ex) {
      throw new SQLException(ex.getMessage());
    }
    
    connectionInfo = "jdbc:cytevio://" + endSection;
    
    Connection con = DriverManager.getConnection(connectionInfo, user, password);
    if (con == null) {
      printError("Unknown Error");
      Main.exit();
    }
    
    this.nextLine();
    println("Success");
    
    // Both version lines are read from the connection's metadata before it is closed.
    println("NPS Product Version: " + con.getMetaData().getDatabaseProductVersion());
    println("Cytevio JDBC Driver Version: " + con.getMetaData().getDriverVersion());
    
    this.nextLine(); 
    con.close();    
  }
  
  /**
   * Prints the usage text; start calls it for --help and then calls Main.exit().
   */
  public void help() {
    println
          (
            "DESCRIPTION:\n" +
            "\tTests a connection with a given database, user and password.\n\n" +
            "USAGE: \n" +
            "\t[-t | --test] [option] [value] \n\n" +
            "OPTIONS: \n" +
            "\t--host, -h \n" +
            "\t\tName of the host to connect to\n\n" +
            "\t--port, -p \n" +
            "\t\tPort number\n\n" +
            "\t--database, -db \n" +
            "\t\tDatabase (Catalog) name\n\n" +
            "\t--user, -u \n" +
            "\t\tUsername to connect to the database\n\n" +
            "\t--password, -pw \n" +
            "\t\tPassword for authentication\n\n" +
            "\t--securitylevel, -s \n" +
            "\t\tSecurity Level, used for secured connection.\n\n" +
            "\t--cacertfile, -f \n" +
            "\t\tCA certificate used for server certificate validation.\n\n" +
            "\t--help\n" +
            "\t\tPrint this help\n\n"
          );
  }  
}
