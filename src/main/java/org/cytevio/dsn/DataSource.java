/*
 * Holds the settings a connection is opened from, as plain mutable properties, each seeded from a
 * ConnectionConstants default except protocol, which starts null. Setters do no checking, so any
 * value, null or negative numbers included, is kept as given and judged only by whoever reads it.
 * toString hands the whole object to DatasourceFactory for its ini text and masks the password
 * line of that text.
 */
package org.cytevio.dsn;

import org.cytevio.ConnectionConstants;
import org.cytevio.enums.LogLevel;
import org.cytevio.enums.LoggerType;
import org.cytevio.enums.SecurityLevel;

/**
 * A named set of connection properties: one section of nzjdbc.ini, or what a URL gives. Every
 * property starts at its ConnectionConstants default.
 */
public class DataSource
{
	private String name = ConnectionConstants.DEFAULT_NAME;
	private String description = ConnectionConstants.DEFAULT_DESCRIPTION;
	/**
	 * ExecSQL on the connection passes this on as the number of rows read per batch, and a value
	 * below 1 reads all rows at once.
	 */
	private int batchSize = ConnectionConstants.DEFAULT_BATCH_SIZE;
	private int loginTimeout = ConnectionConstants.DEFAULT_LOGIN_TIMEOUT;
	private LogLevel logLevel = ConnectionConstants.DEFAULT_LOG_LEVEL;
	private String logDirPath = ConnectionConstants.DEFAULT_LOG_DIR_PATH;
	private LoggerType loggerType = ConnectionConstants.DEFAULT_LOGGER_TYPE;
	private String user = ConnectionConstants.DEFAULT_USER;
	private String password = ConnectionConstants.DEFAULT_PASSWORD;
	/**
	 * The only property without a default: it stays null until setProtocol is called.
	 */
	private String protocol;
	private String database = ConnectionConstants.DEFAULT_DATABASE;
	private String host = ConnectionConstants.DEFAULT_HOST;
	private int port = ConnectionConstants.DEFAULT_PORT;
	private boolean readOnly = ConnectionConstants.DEFAULT_READ_ONLY;
	private boolean autoCommit = ConnectionConstants.DEFAULT_AUTO_COMMIT;
	private SecurityLevel securityLevel = ConnectionConstants.DEFAULT_SECURITY_LEVEL;
	private String caCertificate = ConnectionConstants.DEFAULT_CA_CERT_PATH;

	public DataSource()
	{
	}

	/**
	 * Only the name differs from the no-argument form; every other property keeps its default.
	 */
	public DataSource(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public int getBatchSize()
	{
		return batchSize;
	}

	public void setBatchSize(int batchSize)
	{
		this.batchSize = batchSize;
	}

	public int getLoginTimeout()
	{
		return loginTimeout;
	}

	public void setLoginTimeout(int loginTimeout)
	{
		this.loginTimeout = loginTimeout;
	}

	public LogLevel getLogLevel()
	{
		return logLevel;
	}

	public void setLogLevel(LogLevel logLevel)
	{
		this.logLevel = logLevel;
	}

	public String getLogDirPath()
	{
		return logDirPath;
	}

	public void setLogDirPath(String logDirPath)
	{
		this.logDirPath = logDirPath;
	}

	public LoggerType getLoggerType()
	{
		return loggerType;
	}

	public void setLoggerType(LoggerType loggerType)
	{
		this.loggerType = loggerType;
	}

	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public String getDatabase()
	{
		return database;
	}

	public void setDatabase(String database)
	{
		this.database = database;
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	public boolean isAutoCommit()
	{
		return autoCommit;
	}

	public void setAutoCommit(boolean autoCommit)
	{
		this.autoCommit = autoCommit;
	}

	public SecurityLevel getSecurityLevel()
	{
		return securityLevel;
	}

	public void setSecurityLevel(SecurityLevel securityLevel)
	{
		this.securityLevel = securityLevel;
	}

	public String getCaCertificate()
	{
		return caCertificate;
	}

	public void setCaCertificate(String caCertificate)
	{
		this.caCertificate = caCertificate;
	}

	// the ini section as the connection log shows it: the password is hidden
	public String toString()
	{
		// The masking needs the exact text newline, password=, the current password, newline. A
		// password line that is first or last in the factory's text, or written any other way,
		// passes through unchanged. Every matching line is replaced, so with the password abc each
		// newline-password=abc-newline becomes newline-password=****-newline.
		return DatasourceFactory.toString(this).replace("\npassword=" + password + "\n", "\npassword=****\n");
	}
}
