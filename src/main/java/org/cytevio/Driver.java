/*
 * Registers an instance with DriverManager when the class initializes, fills a fixed table of
 * twelve property descriptions, and loads stored datasource definitions from nzjdbc.ini in the
 * directory holding the driver's jar. connect turns a URL and properties into a DataSource through
 * a lazily created URLParser, then opens a Jdbc3Connection either on the calling thread or, when a
 * login timeout is set, on a worker thread that the caller waits on with a deadline. The static
 * datasource methods forward to the shared factory and rethrow a DatasourceException as a
 * PSQLException with the same message.
 */
package org.cytevio;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import org.cytevio.dsn.DataSource;
import org.cytevio.dsn.DatasourceException;
import org.cytevio.dsn.DatasourceFactory;
import org.cytevio.enums.LogLevel;
import org.cytevio.enums.LoggerType;
import org.cytevio.jdbc3.Jdbc3Connection;
import org.cytevio.util.PSQLException;
import org.cytevio.util.PSQLState;

public class Driver implements java.sql.Driver
{

	private URLParser parser = null;
	/**
	 * Shared by all Driver instances and returned as is by getPropertyInfo; its size must match
	 * the twelve entries filled in the static block.
	 */
	private static DriverPropertyInfo[] propertyInfos = new DriverPropertyInfo[12];

	private static final String FILE = "file:";
	/**
	 * Cached result of getInstallationDirectoryPath, null until its first call.
	 */
	private static String installationDirPath;
	private static final String INIFileName = "nzjdbc.ini";

	public static final String OS = System.getProperty("os.name").toLowerCase();
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");

	private static DatasourceFactory factory;

	/**
	 * Runs once at class initialization; propertyInfos is already assigned because its declaration
	 * comes earlier in the text. Registration comes first in the same try, so the entries are
	 * filled only if it does not throw.
	 */
	static
	{
		try
		{
			DriverManager.registerDriver(new Driver());

			propertyInfos[0] = new DriverPropertyInfo(ConnectionConstants.HOST, null);
			propertyInfos[0].required = true;
			propertyInfos[0].description = ConnectionConstants.DESCRIPTION_HOST;

			propertyInfos[1] = new DriverPropertyInfo(ConnectionConstants.PORT, null);
			propertyInfos[1].required = false;
			propertyInfos[1].description = ConnectionConstants.DESCRIPTION_PORT;

			propertyInfos[2] = new DriverPropertyInfo(ConnectionConstants.DATABASE, null);
			propertyInfos[2].required = true;
			propertyInfos[2].description = ConnectionConstants.DESCRIPTION_DATABASE;

			propertyInfos[3] = new DriverPropertyInfo(ConnectionConstants.USER, null);
			propertyInfos[3].required = true;
			propertyInfos[3].description = ConnectionConstants.DESCRIPTION_USER;

			propertyInfos[4] = new DriverPropertyInfo(ConnectionConstants.PASSWORD, null);
			propertyInfos[4].required = true;
			propertyInfos[4].description = ConnectionConstants.DESCRIPTION_PASSWORD;

			propertyInfos[5] = new DriverPropertyInfo(ConnectionConstants.BATCH_SIZE, null);
			propertyInfos[5].required = false;
			propertyInfos[5].description = ConnectionConstants.DESCRIPTION_BATCH_SIZE;

			propertyInfos[6] = new DriverPropertyInfo(ConnectionConstants.LOGIN_TIMEOUT, null);
			propertyInfos[6].required = false;
			propertyInfos[6].description = ConnectionConstants.DESCRIPTION_LOGIN_TIMEOUT;

			propertyInfos[7] = new DriverPropertyInfo(ConnectionConstants.LOG_LEVEL, null);
			propertyInfos[7].required = false;
			propertyInfos[7].description = ConnectionConstants.DESCRIPTION_LOG_LEVEL;
			// The choices are the string forms of LogLevel.ALL_LEVELS, kept in the same order.
			String[] logLevels = new String[LogLevel.ALL_LEVELS.length];
			for(int idx=0;idx<logLevels.length;idx++)
				logLevels[idx] = LogLevel.ALL_LEVELS[idx].toString();
			propertyInfos[7].choices = logLevels;

			propertyInfos[8] = new DriverPropertyInfo(ConnectionConstants.LOGGER_TYPE, null);
			propertyInfos[8].required = false;
			propertyInfos[8].description = ConnectionConstants.DESCRIPTION_LOGGER_TYPE;
			String[] loggerTypes = new String[LoggerType.ALL_TYPES.length];
			for(int idx=0;idx<loggerTypes.length;idx++)
				loggerTypes[idx] = LoggerType.ALL_TYPES[idx].toString();
			propertyInfos[8].choices = loggerTypes;

			propertyInfos[9] = new DriverPropertyInfo(ConnectionConstants.LOG_DIR_PATH, null);
			propertyInfos[9].required = false;
			propertyInfos[9].description = ConnectionConstants.DESCRIPTION_LOG_DIR_PATH;

			propertyInfos[10] = new DriverPropertyInfo(ConnectionConstants.READ_ONLY, null);
			propertyInfos[10].required = false;
			propertyInfos[10].description = ConnectionConstants.DESCRIPTION_READ_ONLY ;

			propertyInfos[11] = new DriverPropertyInfo(ConnectionConstants.AUTO_COMMIT, null);
			propertyInfos[11].required = false;
			propertyInfos[11].description = ConnectionConstants.DESCRIPTION_AUTO_COMMIT ;
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		// Outside the try above, so the factory is set up even if registration failed; the INI
		// path depends on where the jar lies.
		factory = DatasourceFactory.getFactory(getConfigurationFilePath());
		try
		{
			// A DatasourceException from load is caught here so it cannot abort class
			// initialization.
			factory.load();
		}
		catch (DatasourceException de)
		{
		}		
	}

	public Connection connect(String url,
			Properties props) throws SQLException
	{
		try
		{
			if (parser == null)
				parser = new URLParser();

			DataSource dsn = parser.parseURL(url, props);

			// The login timeout is in seconds: 5 gives 5000 ms and the threaded path, while 0 or
			// less connects directly with no time limit.
			long connTimeout = dsn.getLoginTimeout() * 1000;
			if (connTimeout <= 0L)
			{
				return getConnection(dsn, url);
			}
			else
			{
				// The worker starts before the wait so its result can arrive while the caller
				// waits on ct's monitor.
				ConnectThread ct = new ConnectThread(dsn, url);
				Thread t = new Thread(ct);
				t.start();

				return ct.waitForConnection(connTimeout);
			}
		}
		catch(SQLException sqle)
		{
			throw sqle;
		}
	}

	/**
	 * Hands the result of one connection attempt from a worker thread to the caller; conn, t and
	 * abandon are read and written only while holding this object's monitor.
	 */
	private class ConnectThread implements Runnable
	{
		final String url;
		final DataSource dsn;

		Connection conn = null;
		Throwable t = null;

		// synch on this
		boolean abandon = false;

		ConnectThread(DataSource dsn, String url)
		{
			this.url = url;
			this.dsn = dsn;
		}

		public void run()
		{
			Connection ncon = null;
			Throwable nt = null;
			try
			{
				ncon = getConnection(dsn, url);
			}
			catch (Throwable t)
			{
				ncon = null;
				nt = t;
			}

			// Under the lock, either the caller has already given up or the result is published
			// and the caller woken.
			synchronized (this)
			{
				if (abandon)
				{
					// A connection that arrives after the caller gave up is closed, since no one
					// else holds it; a failure to close is ignored.
					if (ncon != null)
					{
						try
						{
							ncon.close();
						}
						catch (SQLException e)
						{
							;
						}
					}
				}
				else
				{
					this.conn = ncon;
					this.t = nt;
					// If the caller is not waiting yet, it still sees conn or t on its next check
					// under the lock.
					this.notify();
				}
			}
		}

		public Connection waitForConnection(long timeout) throws SQLException
		{
			// The absolute deadline; each pass of the loop waits for the time left until it.
			long expires = System.currentTimeMillis() + timeout;

			synchronized (this)
			{
				// The loop re-checks after every wake-up and recomputes the time left: with 5000
				// ms, waking at 3000 ms with no result waits 2000 ms more.
				while (conn == null)
				{
					long remaining = expires - System.currentTimeMillis();

					// Errors are checked before the deadline, so a failure that arrived as time
					// ran out is reported as that failure, not as a timeout.
					if (t != null)
					{
						if (t instanceof SQLException)
						{
							// fillInStackTrace swaps the worker's stack trace for the waiting
							// thread's before the rethrow.
							t.fillInStackTrace();
							throw (SQLException) t;
						}

						throw new PSQLException("postgresql.unusual",
								t instanceof Exception ? (Exception) t : new Exception(t), PSQLState.UNKNOWN_STATE);

					}
					if (remaining <= 0L)
					{
						// Setting abandon before throwing makes run close a connection that
						// arrives later.
						abandon = true;
						throw new PSQLException("loginTimeout occured.", PSQLState.UNKNOWN_STATE);
					}
					try
					{
						this.wait(remaining);
					}
					catch (InterruptedException e)
					{
						abandon = true;
						throw new PSQLException("Interrupted while " + "connecting.", PSQLState.UNKNOWN_STATE);
					}
				}
				return conn;
			}
		}
	}

	/**
	 * Loads Jdbc3Connection by name and opens it with this driver; a PSQLException passes through
	 * unchanged, while any other exception, a plain SQLException included, is wrapped under
	 * postgresql.unusual.
	 */
	private Connection getConnection(DataSource dsn, String url) throws SQLException
	{
		try
		{
			Class con = Class.forName("org.cytevio.jdbc3.Jdbc3Connection");
			Jdbc3Connection conn = (Jdbc3Connection) con.newInstance();
			conn.openConnection(dsn, url, this);
			return conn;
		}
		catch (ClassNotFoundException cne)
		{
			throw new PSQLException("postgresql.jvm.version", cne, PSQLState.UNKNOWN_STATE);
		}
		catch (PSQLException pse)
		{
			throw pse;
		}
		catch (Exception ex)
		{
			throw new PSQLException("postgresql.unusual", ex, PSQLState.UNKNOWN_STATE);
		}
	}

	/**
	 * Parses with placeholder user and password values and never contacts a server; true only when
	 * parsing returns a non-null DataSource, false when it returns null or throws SQLException.
	 */
	public boolean acceptsURL(String url) throws SQLException
	{
		Properties props = new Properties();
		props.setProperty(ConnectionConstants.USER, "test");
		props.setProperty(ConnectionConstants.PASSWORD, "test");

		boolean result = false;
		if (parser == null)
			parser = new URLParser();

		try
		{
			result = parser.parseURL(url, props) != null;
		}
		catch (SQLException e)
		{
			result = false;
		}
		return result;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url,
			Properties info) throws SQLException
	{
		// Ignores both arguments and hands out the shared static array, not a copy, so a caller's
		// changes are seen by later callers.
		return propertyInfos;
	}

	public int getMajorVersion()
	{
		return 4;
	}

	public int getMinorVersion()
	{
		return 5;
	}

	public static String getVersion()
	{
		return "Release 4.5 jdbc3 driver [build 7731]";
	}

	public boolean jdbcCompliant()
	{
		return false;
	}

	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException
	{
		throw new java.sql.SQLFeatureNotSupportedException("getParentLogger");
	}

	public static SQLException notImplemented(Class callClass, String functionName)
	{
		// Builds the exception without throwing it; the caller throws it.
		return new PSQLException("postgresql.unimplemented", functionName, PSQLState.NOT_IMPLEMENTED);
	}

	private static String getConfigurationFilePath()
	{		
		StringBuffer iniFilePath = new StringBuffer();
		// For example /opt/lib, the separator and nzjdbc.ini give /opt/lib/nzjdbc.ini.
		iniFilePath.append(getInstallationDirectoryPath()).append(FILE_SEPARATOR).append(INIFileName);

		return iniFilePath.toString();
	}

	/**
	 * This method extracts the installation directory from driver classpath and return value.
	 * @return String - Installation directory path
	 */
	public static String getInstallationDirectoryPath()
	{
		if (installationDirPath != null)
			return installationDirPath;

		Class cls = Driver.class;

		String qualifiedName = cls.getName();

		String unqualifiedClassName = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);

		StringBuffer className = new StringBuffer();
		className.append(unqualifiedClassName).append(".class");

		// For a class inside a jar the URL path looks like
		// file:/opt/lib/driver.jar!/org/cytevio/Driver.class.
		URL url = cls.getResource(className.toString());

		String path = url.getPath();    

		// Keeps the part before the last '!', such as file:/opt/lib/driver.jar; with no '!' the
		// index is -1 and substring throws.
		String jarURL = path.substring(0, path.lastIndexOf('!'));

		// Windows paths look like file:/C:/lib/driver.jar, so one more character is dropped to
		// leave C:/lib/driver.jar.
		if(OS.indexOf("windows") != -1)
			jarURL = jarURL.substring(FILE.length() + 1);
		else
			jarURL = jarURL.substring(FILE.length());

		File file = new File(jarURL);
		jarURL = file.getAbsolutePath();
		// Cutting at the last separator drops the jar's file name, leaving /opt/lib.
		int lastIndex = jarURL.lastIndexOf(FILE_SEPARATOR);
		installationDirPath = jarURL.substring(0, lastIndex);

		// Percent escapes are decoded as UTF-8; a '+' stays as it is.
		installationDirPath = URLDecoder.decode(installationDirPath.replace("+", "%2B"), StandardCharsets.UTF_8);
		return installationDirPath;
	}

	/**
	 * This method will give the default log directory path
	 * @return String - Log directory path
	 */
	public static String getDefaultLogDirectoryPath()
	{
		// Reads the property again rather than using OS, trimming it and matching only a leading
		// windows.
		if (System.getProperty("os.name").trim().toLowerCase().startsWith("windows"))
			return "C:\\";

		return "/tmp/";
	}

	/**
	 * This method will return the Datasource object having the name passed.
	 * @param name - Name of the datasource.
	 * @return DataSource object.
	 */
	public static DataSource getDatasource(String name)
	{
		return factory.getDataSource(name);
	}

	/**
	 * This method will add the datasource.
	 * @param dsn - DataSource to be added.
	 * @throws java.sql.SQLException
	 */
	public static void addDatasource(DataSource dsn) throws SQLException
	{
		// Like the other datasource methods, this forwards to the factory from the static block
		// and maps a DatasourceException to UNKNOWN_STATE.
		try
		{
			factory.addDatasource(dsn);
		}
		catch (DatasourceException e)
		{
			throw new PSQLException(e.getMessage(), PSQLState.UNKNOWN_STATE);
		}
	}

	/**
	 * This method will removed the datasource.
	 * @param name - DataSource name
	 * @throws java.sql.SQLException
	 */
	public static void removeDatasource(String name) throws SQLException
	{
		try
		{
			factory.removeDatasource(name);
		}
		catch (DatasourceException se)
		{
			throw new PSQLException(se.getMessage(), PSQLState.UNKNOWN_STATE);
		}
	}

	/**
	 * This method will check for the existance of datasource having given name.
	 * @param name
	 * @return boolean - If datasource is present or not.
	 */
	public static boolean isPresent(String name)
	{
		return factory.isPresent(name);
	}

	/**
	 * This method will save the changes done to the datasources into the INI file (by default).
	 * @throws java.sql.SQLException
	 */
	public static void save() throws SQLException
	{
		try
		{
			factory.store();
		}
		catch (DatasourceException e)
		{
			throw new PSQLException(e.getMessage(), PSQLState.UNKNOWN_STATE);
		}
	}

	public static void copyDatasource(DataSource source, DataSource target)
	{
		factory.copyDatasource(source, target);
	}

	public static String[] getDatasourceNames()
	{
		return factory.getDatasourceNames();
	}

	public static Vector getDatasources()
	{
		return factory.getDatasources();
	}

	public static boolean removeDataSource(DataSource dsn)
	{
		return factory.removeDataSource(dsn);
	}

	public static void setDatasourceProperty(String propertyKey, String propertyValue, DataSource dsn)
	throws SQLException
	{
		try
		{
			// The factory takes the DataSource first, so the arguments are reordered here.
			factory.setDatasourceProperty(dsn, propertyKey, propertyValue);
		}
		catch (DatasourceException e)
		{
			throw new PSQLException(e.getMessage(), PSQLState.UNKNOWN_STATE);
		}
	}
}
