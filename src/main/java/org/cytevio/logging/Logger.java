package org.cytevio.logging;

import java.io.File;
import java.sql.Timestamp;

import org.cytevio.enums.LogLevel;
import org.cytevio.enums.LoggerType;

/**
 * An abstraction for the Logger
 * <p>
 * According to the type of the log file (plain text or html) and the log level selected,
 * a logger writing to a file is created; with the OFF level an empty logger that writes
 * nothing is returned. Processing information of method calls include the name of
 * the invoking class and the method names (entry check), method parameter values (entry check), 
 * and/or namely, exiting methods.
 *   </p>
 *   <p>
 *   Entrance & exit log level checking is performed in each of the public API 
 *   methods before the subclass is called.
 *    </p>
 *    <p>
 *    Message and exception log level checking also is implemented in <code>Logger</code>. 
 *     </p>
 */
public abstract class Logger
{
	/**
	 * The logging level from {@link LogLevel}.
	 * <p>
	 * The instance variable is read only and set only at the time of the object construction.
	 *  </p>
	 */
	protected final LogLevel level;

	/**
	 * Full filename - directory + file name
	 * <p>
	 * Populated by call to {@link #generateFileName(String)}  
	 *   </p>
	 */
	protected String fileName;

	/**
	 * The last entrance method information processes at the moment
	 */
	private StackTraceElement element;

	/**
	 * Version of the Java Runtime Environment.
	 */
	public static final String JRE_VERSION = System.getProperty("java.runtime.version");

	/**
	 * Operating system name in lower case, like <code>windows xp</code> or <code>linux</code>.
	 */
	public static final String OS          = System.getProperty("os.name").toLowerCase();

	/**
	 * Line separator just coming from the property value in order to use an appropriate line separator in 
	 * different operating system, like cr/lf, lf, or cr.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Similar with <code>LINE_SEPARATOR</code>, use this to define files in different directories
	 */
	public static final String FILE_SEPARATOR = System.getProperty("file.separator");

	/**
	 * Chosen once in the static block from the operating system name.
	 */
	private static String defaultLogDirPath = null;

	protected Logger(LogLevel level)
	{
		if(level == null)
			this.level = LogLevel.DEFAULT;
		else
			this.level = level;
	}

	static
	{
		// OS is lower-cased, so "Windows 10" matches; any other system falls back to /tmp.
		if( Logger.OS.startsWith("windows") )
		{
			defaultLogDirPath = "c:";
		}
		else
		{
			defaultLogDirPath = "/tmp";
		}
	}


	/**
	 * I am the only way to obtain an instance.
	 * 
	 * @param level the logging level
	 * @param type the logger's type
	 * @param directoryName the directory where the log file is to be placed
	 * @return the logger
	 */
	public static Logger getLogger(LogLevel level, LoggerType type, String directoryName)
	{
		Logger logger = null;

		// OFF yields a logger that writes nothing and never creates a file.
		if( level == LogLevel.OFF )
			return new TempLogger();

		if(type == null)
			type = LoggerType.DEFAULT;

		if( type == LoggerType.TEXT )
			logger = new TextLogger(level);
		else if( type == LoggerType.HTML )
			logger = new HtmlLogger(level);
		else
			logger = new TextLogger( level );


		// Always true here; the file name must be generated before init, because init opens
		// fileName.
		if(logger != null)
		{
			logger.generateFileName(directoryName);
			logger.init();
		}

		return logger;
	}

	/**
	 * Return a logger with the default log level and type, writing to the default directory. 
	 * @return Logger the default NZ logger 
	 */
	public static Logger getLogger()
	{
		return getLogger(LogLevel.DEFAULT,
				LoggerType.DEFAULT,
				null);
	}


	/** 
	 * A simple filename generator. 
	 * <p>
	 * Produces file name with the given directory. 
	 *   </p>
	 */
	protected void generateFileName(String dirPath)
	{
		File dir   = null;
		String dirAbsPath = "";

		// A blank directory, a path naming a plain file, or a directory that cannot be made all
		// fall back to the default directory.
		if(dirPath == null || dirPath.trim().length() == 0)//No directory given.
		{
			dirAbsPath = defaultLogDirPath;
		}
		else
		{
			dir = new File(dirPath);

			if(dir.exists())//Folder path exists.
			{
				if(dir.isDirectory())//Check if it is a directory.
					dirAbsPath = dir.getAbsolutePath();
				else//Not a directory, but a plain file in that path.
				{
					dirAbsPath = defaultLogDirPath;
				}
			}
			else//Folder path not exists, try to create one.
			{
				try {
					// mkdir creates only the last path element, so a missing parent directory
					// leads to the default directory.
					if(dir.mkdir())
						dirAbsPath = dir.getAbsolutePath();//set the directory path to the created path
					else 
						dirAbsPath = defaultLogDirPath;//cannot create directory
				} catch (Exception e) {//Any exception, like folder name cannot contain certain chars.
					dirAbsPath = defaultLogDirPath;
				}
			}
		}

		//Get current timestamp and give it a format
		
		String timestamp = new Timestamp(System.currentTimeMillis()).
                             toString().
                             replaceAll(":","-").
                             replaceAll(" ", "_");
		
		String logFileName = "nzjdbc_" + timestamp + "." + this.getExtension();
		//Adjust the final file name
		fileName = dirAbsPath + FILE_SEPARATOR + logFileName;
	}

	/**
	 * Method started.
	 */	
	public synchronized void entry()
	{
		// A call is logged only when the configured level is at or below ENTRY_EXIT, according to
		// LogLevel.greaterThanEqualTo.
		if( LogLevel.ENTRY_EXIT.
		   greaterThanEqualTo( this.level ) )
		{
			// Frame 0 is this method, so frame 1 is the caller whose class and method are logged;
			// that is why the logging methods must call start directly, without a helper method in
			// between.
			element = ( new Exception() ).getStackTrace()[1];
			start( getSimpleClassName( element.getClassName() ),
				   element.getMethodName(),
				   null );
		}
	}

	/**
	 * Method started with one parameter id.
	 * 
	 * @param param the {@link Param}
	 */	
	public synchronized void entry(Param param)
	{
		if(LogLevel.ENTRY_EXIT.greaterThanEqualTo(this.level))
		{
			element = (new Exception()).getStackTrace()[1];
			// A null param is still wrapped in a one-element array, so the row shows "[ null ]".
			start(getSimpleClassName(element.getClassName()), element.getMethodName(), new Param[]{param});
		}
	}

	/**
	 * Method started with two parameter ids.
	 * 
	 * @param param1 the first {@link Param}
	 * @param param2 the second {@link Param}
	 */	
	public synchronized void entry(Param param1, Param param2)
	{
		if(LogLevel.ENTRY_EXIT.greaterThanEqualTo(this.level))
		{
			element = (new Exception()).getStackTrace()[1];
			start(getSimpleClassName(element.getClassName()), element.getMethodName(), new Param[]{param1, param2});
		}
	}

	/**
	 * Method started with three parameter ids.
	 * 
	 * @param param1 the first {@link Param}
	 * @param param2 the second {@link Param}
	 * @param param3 the third {@link Param}
	 */	
	public synchronized void entry(Param param1, Param param2, Param param3)
	{
		if(LogLevel.ENTRY_EXIT.greaterThanEqualTo(this.level))
		{
			element = (new Exception()).getStackTrace()[1];
			start(getSimpleClassName(element.getClassName()), element.getMethodName(), new Param[]{param1, param2, param3});
		}
	}

	/**
	 * Method started with four parameter ids.
	 * 
	 * @param param1 the first {@link Param}
	 * @param param2 the second {@link Param}
	 * @param param3 the third {@link Param}
	 * @param param4 the fourth {@link Param}
	 */
	public synchronized void entry(Param param1, Param param2, Param param3, Param param4)
	{
		if(LogLevel.ENTRY_EXIT.greaterThanEqualTo(this.level))
		{
			element = (new Exception()).getStackTrace()[1];
			start(getSimpleClassName(element.getClassName()), element.getMethodName(), new Param[]{param1, param2, param3, param4});
		}
	}

	/**
	 * Method started with multi parameter ids.
	 * 
	 * @param params the array consisting of multiple {@link Param}s
	 */
	public synchronized void entry(Param[] params)
	{
		if(LogLevel.ENTRY_EXIT.greaterThanEqualTo(this.level))
		{
			element = (new Exception()).getStackTrace()[1];
			start(getSimpleClassName(element.getClassName()), element.getMethodName(), params);
		}
	}

	/**
	 * Write plain string log message to the file.
	 * 
	 * @param message the log message
	 */
	public synchronized void debug(String message)
	{
		if(LogLevel.DEBUG.greaterThanEqualTo(this.level))
		{
			// Each public method takes its own stack snapshot, so the recorded caller is whoever
			// called debug, not a helper inside Logger.
			element = new Exception().getStackTrace()[1];
			publish(getSimpleClassName(element.getClassName()), element.getMethodName(), LogLevel.DEBUG, message);
		}
	}

	/**
	 * Write plain string log message to the file.
	 * 
	 * @param message the log message
	 */
	public synchronized void info(String message)
	{
		if(LogLevel.INFO.greaterThanEqualTo(this.level))
		{
			element = new Exception().getStackTrace()[1];
			publish(getSimpleClassName(element.getClassName()), element.getMethodName(), LogLevel.INFO, message);
		}
	}

	/**
	 * Write plain string error message to the file.
	 * 
	 * @param message the log message
	 */
	public synchronized void fatal(String message)
	{
		if(LogLevel.FATAL.greaterThanEqualTo(this.level))
		{
			element = new Exception().getStackTrace()[1];
			publish(getSimpleClassName(element.getClassName()), element.getMethodName(), LogLevel.FATAL, message);
		}
	}

	/**
	 * Write the exception information from an exception instance into the file.
	 * 
	 * @param e the exception
	 */
	public synchronized void fatal(Exception e)
	{
		if(LogLevel.FATAL.greaterThanEqualTo(this.level))
		{
			element = new Exception().getStackTrace()[1];
			publish(getSimpleClassName(element.getClassName()), element.getMethodName(), LogLevel.FATAL, e);
		}
	}

	/**
	 * Method exiting log entry with no parameters.
	 */
	public synchronized void exit()
	{
		if(LogLevel.ENTRY_EXIT.greaterThanEqualTo(this.level))
		{
			element = new Exception().getStackTrace()[1];
			end(getSimpleClassName(element.getClassName()), element.getMethodName(), null);
		}
	}

	/**
	 * Method exiting log entry with one parameter.
	 * 
	 * @param param The value to be logged.
	 */
	public synchronized void exit(Param param)
	{
		if(LogLevel.ENTRY_EXIT.greaterThanEqualTo(this.level))
		{
			element = new Exception().getStackTrace()[1];
			end(getSimpleClassName(element.getClassName()), element.getMethodName(), param);
		}
	}

	/**
	 * Close the log.
	 */
	public synchronized void close()
	{
		finish();
	}

	protected String timeStamp()
	{
		String s = new Timestamp(System.currentTimeMillis()).toString();
		// Drops the fractional seconds; "2020-01-02 03:04:05.678" becomes "2020-01-02 03:04:05".
		return s.substring(0, s.lastIndexOf('.'));
	}

	private String getSimpleClassName(String fullName)
	{
		int lastPointIndex   = -1;
		String ret           = fullName;

		//Get last point '.' character in the full name
		if((lastPointIndex = fullName.lastIndexOf('.')) >= 0)//not define class in default package
		{
			ret = fullName.substring(lastPointIndex + 1);
		}

		return ret;
	}

	/**
	 * Returns the file extension without a dot in front.
	 * <p>@return String containing the file extension without the leading dot</p>
	 */
	protected abstract String getExtension();

	/**
	 * Writes printing preparation into the file.
	 * <p>
	 * For html file, it opens the file as a random access file and writes the
	 * html head. Called by {@link #getLogger(LogLevel, LoggerType, String)} after
	 * the file name has been generated.
	 *   </p>
	 */
	protected abstract void init();

	/**
	 * Method entry, written when a method is started.
	 * 
	 * @param className  top stack element class name
	 * @param methodName top stack element method name
	 * @param params     the method parameters, may be null
	 */
	protected abstract void start(String className, String methodName, Param[] params);

	/**
	 * Write one String message into the file.
	 *
	 * @param className  the class name to process
	 * @param methodName the method name to process
	 * @param level The level from {@link LogLevel} which is used to determine the string message printing
	 * @param message    The string message to be logged
	 */
	protected abstract void publish(String className, String methodName, LogLevel level, String message);


	/**
	 * Write one Exception instance information into the file.
	 *<p>
	 * Basically class name and the error message from the  Exception instance (<code>Throwable</code>
	 * class has a method getStackTrace which will be used to return current information).
	 *  </p>
	 *
	 * @param className  the class name to process
	 * @param methodName the method name to process
	 * @param level The level from {@link LogLevel} which is used to determine the string message printing
	 * @param throwable  The <code>Throwable</code> exception instance or its subclasses to be logged to the file
	 */
	protected abstract void publish(String className,
			String methodName,
			LogLevel level,
			Throwable throwable);

	/**
	 * Method exiting, second part of the method entry.
	 * 
	 * @param className  the class name to process
	 * @param methodName the method name to process
	 * @param param      The {@link Param} preset with name and object value which used in this case as a log writing parameter 
	 */
	protected abstract void end(String className, String methodName, Param param);

	/**
	 * Call to finish the Logger.
	 */
	protected abstract void finish();

	/**
	 * Logger instance with OFF log level.
	 * 
	 * <p>
	 * Do nothing for each of the public API in this TempLogger, used primarily to reduce the 
	 * LogLevel checking statements before method calls.
	 */
	private static class TempLogger extends Logger
	{
		/**
		 * Default disabled Logger, occupy logger instance reference when
		 * <code>LogLevel.OFF</code> is chosen
		 * <p>
		 * Do nothing and never write any information out
		 *   </p>
		 */
		protected TempLogger()
		{
			super(LogLevel.OFF);
		}

		protected void  end(String className, String methodName, Param param){/*Do nothing*/}
		protected void  finish(){/*Do nothing*/}
		/**
		 * Never used, because getLogger returns this logger before any file name is generated.
		 */
		protected String getExtension() { return null; }
		protected void  init(){/*Do nothing*/}
		protected void  publish(String className, String methodName, LogLevel level, String message){/*Do nothing*/}
		protected void  start(String className, String methodName, Param[] params){/*Do nothing*/ }
		protected void publish(String className,
				String methodName,
				LogLevel level,
				Throwable throwable){/*Do nothing*/}
	}
}
