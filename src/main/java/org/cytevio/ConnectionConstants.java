/*
 * Shared constants for the driver: one-character message type codes, authentication request codes,
 * handshake step codes and two sequences built from them, connection property keys with their
 * description texts, and default property values. Driver uses the keys and descriptions to build
 * its DriverPropertyInfo table. Most DEFAULT_ values match the defaults quoted in the description
 * texts: batch size 256, port 5480, read only false and auto commit true.
 */
package org.cytevio;

import org.cytevio.enums.LogLevel;
import org.cytevio.enums.LoggerType;
import org.cytevio.enums.SecurityLevel;

public interface ConnectionConstants
{
	/**
	 * Message type codes, one char each; a message is matched on the exact character, so upper and
	 * lower case differ.
	 */
	public static final char ERROR = 'E';
	public static final char SUCCESS = 'N';
	public static final char NEGOTIATE = 'M';
	public static final char SSL = 'S';
	public static final char AUTHENTICATION_REQUEST = 'R';
	public static final char BACKEND_KEY_DATA = 'K';
	public static final char NOTICE = 'N';
	public static final char READY_FOR_QUERY = 'Z';
	public static final char ASYNCHRONOUS_NOTIFY = 'A';

	public static final char BINARY_ROW = 'B';
	public static final char TEXT_ROW = 'D';			

	public static final char RESPONSE_MESSAGE = 'C';
	public static final char PORTAL_NAME = 'P';
	public static final char EMPTY_QUERY_RESPONSE = 'I';	
	public static final char COLUMN_METADATA = 'T';
	public static final char DBOS_ROW = 'Y';
	public static final char DBOS_TABLE_DESCRIPTION = 'X';

	/**
	 * Authentication request codes run from 0 to 6 in sequence, with 0 being AUTH_REQ_OK.
	 */
	public static final int AUTH_REQ_OK = 0;
	public static final int AUTH_REQ_KRB4 = 1;
	public static final int AUTH_REQ_KRB5 = 2;
	public static final int AUTH_REQ_CLEARTEXT_PASSWORD = 3;
	public static final int AUTH_REQ_CRYPT_PASSWORD = 4;
	public static final int AUTH_REQ_MD5_PASSWORD = 5;
	public static final int AUTH_REQ_SCM_CREDENTIAL = 6;

	/**
	 * Each comma-separated value equals an HSV2_ code: DB (2), USER (3), PROTOCOL (9), CLIENT_TYPE
	 * (8), then CLIENT_DONE (1000).
	 */
	public static final String V2 = "2,3,9,8,1000";
	/**
	 * The V2 sequence with -1, the value of HSV2_SSL_BEGIN, inserted right after DB.
	 */
	public static final String V3 = "2,-1,3,9,8,1000";
	// ^^ -1 is used for SSL_NEGOTIATION

	public static final int OPCODE_LENGTH = 2;
	/**
	 * Step codes fall in bands: 1 to 12, 1000 for CLIENT_DONE, 1001 and 1002, 2000 for
	 * SERVER_DONE, 4000 for START_AUTH, and -1 for SSL_BEGIN, so no two steps share a value.
	 */
	public static final int HSV2_CLIENT_BEGIN		= 1;
	public static final int HSV2_DB					= 2;
	public static final int HSV2_USER				= 3;
	public static final int HSV2_OPTIONS			= 4;
	public static final int HSV2_TTY				= 5;
	public static final int HSV2_REMOTE_PID			= 6;
	public static final int HSV2_PRIOR_PID			= 7;
	public static final int HSV2_CLIENT_TYPE		= 8;
	public static final int HSV2_PROTOCOL			= 9;
	public static final int HSV2_HOSTCASE			= 10;
	public static final int HSV2_SSL_NEGOTIATE 		= 11;
	public static final int HSV2_SSL_CONNECT 		= 12;
	public static final int HSV2_CLIENT_DONE		= 1000;
	public static final int HSV2_SERVER_BEGIN		= 1001;
	public static final int HSV2_PWD				= 1002;
	public static final int HSV2_SERVER_DONE		= 2000;
	public static final int HSV2_START_AUTH			= 4000;
	public static final int HSV2_SSL_BEGIN			= -1;		

	/**
	 * Property keys are matched as exact strings; READ_ONLY and AUTO_COMMIT are all lowercase
	 * while most other keys are camelCase.
	 */
	public static final String NAME = "name";
	public static final String BATCH_SIZE = "batchSize";
	public static final String LOG_LEVEL = "logLevel";
	public static final String LOGGER_TYPE = "loggerType";
	public static final String LOG_DIR_PATH = "logDirPath";
	public static final String LOGIN_TIMEOUT = "loginTimeout";
	public final static String DESCRIPTION = "description";
	public final static String USER = "user";
	public final static String PASSWORD = "password";
	public final static String PROTOCOL = "protocol";
	public final static String DATABASE = "database";
	public final static String HOST = "host";
	public final static String PORT = "port";
	public static final String READ_ONLY = "readonly";
	public static final String AUTO_COMMIT = "autocommit";

	public static final String SECURITY_LEVEL = "securityLevel";
	public static final String CA_CERT_FILE = "caCertFile";
	public final static String DSN = "dsn";
	/**
	 * A file name rather than a property key, unlike the strings around it.
	 */
	public final static String CA_CERT_FILE_NAME = "cacert.pem";

	/**
	 * Description texts become the description field of the matching DriverPropertyInfo entry in
	 * Driver.
	 */
	public static final String DESCRIPTION_BATCH_SIZE = "Maximum number of records to be pulled in one fetch cycle. Default is 256.";
	public static final String DESCRIPTION_LOG_LEVEL = "Log Level for the connection. (Default is OFF).";
	public static final String DESCRIPTION_LOGGER_TYPE = "Logger type for the connection.(Default is TEXT).";
	public static final String DESCRIPTION_LOG_DIR_PATH = "Log directory where the log files will be dumped.";
	public static final String DESCRIPTION_LOGIN_TIMEOUT = "Maximum wait time for an application to make a connection. " +
			"Default is infinite.";

	public final static String DESCRIPTION_USER = "Username to connect to the database.";
	public final static String DESCRIPTION_PASSWORD = "Password for authentication.";
	public final static String DESCRIPTION_DATABASE = "Database name to connect to; may be specified directly in the JDBC URL.";
	public final static String DESCRIPTION_HOST = "Hostname of the Cytevio server; may be specified directly in the JDBC URL.";
	public final static String DESCRIPTION_PORT = "Port number to connect to the Cytevio server on; may be specified " +
			"directly in the JDBC URL. Default is 5480.";

	public static final String DESCRIPTION_READ_ONLY = 
			"Read only property for connection. Setting it to 'true' while getting " +
					"the connection will make the connection read only. " +
					"The application can make the connection read write later. " +
					"Default is 'false'";

	public static final String DESCRIPTION_AUTO_COMMIT = 
			"Auto commit property for the connection. Default is true";


	public static final String DEFAULT_NAME = "";
	public static final int DEFAULT_BATCH_SIZE = 256;
	public static final LogLevel DEFAULT_LOG_LEVEL = LogLevel.DEFAULT;
	public static final LoggerType DEFAULT_LOGGER_TYPE = LoggerType.DEFAULT;
	/**
	 * Not a compile-time constant: it is computed when this interface is initialized, and calling
	 * the static method first initializes Driver, which runs Driver's static block.
	 */
	public static final String DEFAULT_LOG_DIR_PATH = Driver.getDefaultLogDirectoryPath();
	/**
	 * Zero takes the no-limit path in Driver.connect, where 0 * 1000 = 0 ms is not positive, so
	 * the connection is opened on the calling thread.
	 */
	public static final int DEFAULT_LOGIN_TIMEOUT = 0;


	/**
	 * Default description string.
	 */
	public final static String DEFAULT_DESCRIPTION = "";

	/**
	 * Default username.
	 */
	public final static String DEFAULT_USER = "";
	public final static String DEFAULT_PASSWORD = "";
	public final static String DEFAULT_DATABASE = "";
	/**
	 * Default host.
	 */
	public final static String DEFAULT_HOST = "";

	public static final String DEFAULT_CA_CERT_PATH = "";

	public static final SecurityLevel DEFAULT_SECURITY_LEVEL = SecurityLevel.DEFAULT;

	/**
	 * Default port.
	 */
	public final static int DEFAULT_PORT = 5480;

	public static final boolean DEFAULT_READ_ONLY = false;

	/**
	 * Matches the quoted default of true in DESCRIPTION_AUTO_COMMIT.
	 */
	public static final boolean DEFAULT_AUTO_COMMIT = true;		

}
