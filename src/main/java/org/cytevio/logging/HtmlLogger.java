package org.cytevio.logging;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import org.cytevio.Driver;
import org.cytevio.enums.LogLevel;

/**
 * 
 * Logs all actions carried out during NPS connectivity in an HTML format.
 * <p>
 * The file starts with the html head (styles and title), a table with the
 * operating system, JRE and driver versions, and the header of a five column
 * table (time stamp, class, method, level, message). Each logged action adds
 * one row to that table. After a row the closing tail
 * (<code>&lt;/table&gt;</code>, <code>&lt;/body&gt;</code>, <code>&lt;/html&gt;</code>)
 * is appended to keep the file a valid HTML file, and the file pointer is set back
 * in front of it so the next row overwrites it.
 * </p>
 */
class HtmlLogger extends Logger
{
	/**
	 * The RandomAccessFile used to access the file to write to.
	 */
	private RandomAccessFile file;

	//define the html, head, title, body, style, and, style start & end tags 
	private static final String HTML_START    = "<html>"; 
	private static final String BODY_START    = "<body>"; 
	private static final String TITLE_START   = "<title>"; 
	private static final String TITLE_END     = "</title>"; 
	private static final String HEAD_START    = "<head>"; 
	private static final String HEAD_END      = "</head>"; 
	private static final String STYLE_START   = "<style type=\"text/css\">"; 
	private static final String STYLE_END     = "</style>";
	private static final String BODY_END      = "</body>";
	private static final String HTML_END      = "</html>";
	
	//table rows and cells
	private static final String TR_START   = "<tr>";
	private static final String TR_END     = "</tr>";
	private static final String TD_START   = "<td>";
	private static final String TD_END     = "</td>";
	private static final String TD_CLASS_L    = "<td class=\"l\">";
	private static final String TD_CLASS_L_SQ = "<td class='l'>";
	private static final String TD_PROPERTIES = "<td class='p'>";
	private static final String TR_ALIGN_LEFT = "<tr align='left'>";

	// define the style for tables 
	private static final String TD_CLASS_PROPERTIES = "td.p{height:15px; background-color:#ffffff; text-align: left; font-size:12pt}";

	private static final String TD_CLASS_HEADER = "td.h{height:15px; color:#ffffff; background-color:#336633;"
			                                         + "text-align: center; font-size:12pt;}";

	private static final String TD_NORMAL = "td{height:15px; text-align: center; font-size:11pt}";

	private static final String TD_CLASS_MESSAGE_RIGHT = "td.r{height:15px;text-align: right;font-size:11pt}";
	private static final String TD_CLASS_MESSAGE_LEFT = "td.l{height:15px;text-align: left;font-size:11pt}";
	
	//constants to define tables
	private static final String TABLE_WIDTH_START = "<table width='100%'>";
	private static final String TABLE_END = "</table>";
	private static final String TABLE_REC_HEADER = "<table width='100%' border='1' bordercolor='#336633'>";
	private static final String TABLE_ELEMENT = "<table height='100%' width='100%' align='center' border='0'>";

	//column headers of the record table
	private static final String TD_CLASS_TIME_HEADER    = "<td width='12%' class='h'><b>";
	private static final String TD_CLASS_CLASS_HEADER   = "<td width='15%' class='h'><b>";
	private static final String TD_CLASS_METHOD_HEADER  = "<td width='11%' class='h'><b>";
	private static final String TD_CLASS_LEVEL_HEADER   = "<td width='6%' class='h'><b>";
	private static final String TD_CLASS_MESSAGE_HEADER = "<td width='55%' class='h'><b>";
	private static final String TD_CLASS_HEADER_B_END   = "</b></td>";
		
	/**
	 * Synchronization for the writes to the file.
	 * <p>
	 * Multi-thread processes may attempt to write to the log file at the same 
	 * time. This private variable is needed to ensure that the writes to the 
	 * file are carried out sequentially and without corrupting the written 
	 * data. So an appropriate synchronization is needed when writing is in progress  
	 * to the file via one thread.</p>
	 */
	public Object writeLock;

	/**
	 * The pointer set back to the start of the exiting line when the new logged line tail is
	 * already appended and the file pointer is set back to the beginning
	 */
	private long currentPointer = 0;

	/**
	 * The closing tags written after each row; together with currentPointer they keep the file
	 * valid HTML while the next row overwrites them.
	 */
	private static final String TAIL = TABLE_END + LINE_SEPARATOR +
	                                   BODY_END      + LINE_SEPARATOR +
                                       HTML_END; 

    /**
     * Default Constructor
     * 
     * <p> @param level Logging level
     */
	protected HtmlLogger(LogLevel level)
	{
		super(level);
	}

	/**
	 * Create an instance of <code>RandomAccessFile</code> with the name of the file and the write lock.
	 * <p>
	 * Variable <code>fileName</code> is initialized by calling method generateFileName. </p>
	 */
	protected void init()
	{
		// The lock is created before the file is opened so that startFile and the later writers
		// always have a monitor, even when opening fails.
		writeLock = new Object();
		// open the log file for random access
		try{
		 file = new RandomAccessFile(fileName, "rw");
		}catch(FileNotFoundException e){
			// logging stays disabled when the file cannot be opened
		}
		// Writes the head right after opening; when the file could not be opened, startFile
		// returns at once and every later write is skipped.
		startFile();
	}

	protected void end(String className, String methodName, Param param)
	{
		if(file == null) 
			return;
		
		synchronized(writeLock)
		{
			try
			{
				//Normal structure, record part
				file.writeBytes(TR_START + LINE_SEPARATOR);
				file.writeBytes(TD_START + timeStamp() + TD_END + LINE_SEPARATOR);
				file.writeBytes(TD_START + className + TD_END + LINE_SEPARATOR);
				file.writeBytes(TD_START + methodName + TD_END + LINE_SEPARATOR);
				file.writeBytes(TD_START + "EXIT" + TD_END + LINE_SEPARATOR);
				file.write((TD_CLASS_L + 
						                   ((param == null) ? "" : param.toString()) + TD_END + LINE_SEPARATOR).getBytes(StandardCharsets.UTF_8));
				file.writeBytes(TR_END + LINE_SEPARATOR);
				
				// Remembering the position before the tail and seeking back to it means the next
				// row starts where the tail begins, so the tail is written once at the end of the
				// file and not repeated.
				currentPointer = file.getFilePointer();
				file.writeBytes(TAIL);
				file.seek(currentPointer);
			}
			catch(IOException e)
			{
				// no debug info available at this level
			}
		}
	}

	protected void finish()
	{
		if(file == null)
			return;
		
		try {
			file.close();
		} catch (IOException e) {
			//debug info unavailable at this level
		}
	}

	protected String getExtension()
	{
		return "html";
	}

	protected void publish(String className,
                           String methodName,
                           LogLevel level,
                           String message)
	{
/*--------- Currently print every thing no matter what level. ----------*/		
		if(file == null) 
			return;
		
		synchronized(writeLock)
		{
			//Write current log line, new line start here
			try
			{
				//*Writes out the logged 5 columns
				file.writeBytes(TR_START + LINE_SEPARATOR);
				file.writeBytes(TD_START + timeStamp() + TD_END + LINE_SEPARATOR);
				file.writeBytes(TD_START + className + TD_END + LINE_SEPARATOR);
				file.writeBytes(TD_START + methodName + TD_END + LINE_SEPARATOR);
				file.writeBytes(TD_START + level + TD_END + LINE_SEPARATOR);
				// String.valueOf turns a null message into the text "null" instead of throwing.
				file.write((TD_CLASS_L + String.valueOf(message) + TD_END + LINE_SEPARATOR).getBytes(StandardCharsets.UTF_8));
				file.writeBytes(TR_END + LINE_SEPARATOR);
				// * Append file closing tags, tails and put back the writing pointer after it
				
				
				currentPointer = file.getFilePointer();
				file.writeBytes(TAIL);
				file.seek(currentPointer);
			}
			catch(IOException e)
			{
				// no debug info available at this level
			}
		}
	}

	protected void publish(String className,
                           String methodName,
                           LogLevel level,
                           Throwable throwable)
	{
		if(file == null) 
			return;
		
		synchronized(writeLock)
		{
			try
			{
				file.writeBytes(TR_START + LINE_SEPARATOR);
				file.writeBytes(TD_START + timeStamp() + TD_END + LINE_SEPARATOR);
				file.writeBytes(TD_START + className + TD_END + LINE_SEPARATOR);
				file.writeBytes(TD_START + methodName + TD_END + LINE_SEPARATOR);
				file.writeBytes(TD_START + level + TD_END + LINE_SEPARATOR);
				file.writeBytes(TD_CLASS_L_SQ + LINE_SEPARATOR);
				// The cell holds a nested table with the message and one row per stack frame.
				file.write(getTable(throwable).getBytes(StandardCharsets.UTF_8));
				file.writeBytes(TD_END + LINE_SEPARATOR);
				file.writeBytes(TR_END + LINE_SEPARATOR);

				currentPointer = file.getFilePointer();
				file.writeBytes(TAIL);
				file.seek(currentPointer);
			}
			catch(IOException e)
			{
				// no debug info available at this level
			}
		}
	}

	/**
	 * Writes an ENTRY row with the method parameters to the log file.
	 */
	protected void start(String className, String methodName, Param[] params)
	{
		if( file == null )
			return;
		
		synchronized( writeLock )
		{
			try
			{
				file.writeBytes(TR_START + LINE_SEPARATOR);
				file.writeBytes(TD_START + timeStamp() + TD_END + LINE_SEPARATOR);
				file.writeBytes(TD_START + className + TD_END + LINE_SEPARATOR);
				file.writeBytes(TD_START + methodName + TD_END + LINE_SEPARATOR);
				file.writeBytes(TD_START + "ENTRY" + TD_END + LINE_SEPARATOR);
				// An empty or null parameter array produces an empty cell.
				file.write((TD_CLASS_L + parameters(params) + TD_END + LINE_SEPARATOR).getBytes(StandardCharsets.UTF_8));
				file.writeBytes(TR_END + LINE_SEPARATOR);

				// Append file closing tags, tails and put back the writing pointer after it
				currentPointer = file.getFilePointer();
				file.writeBytes(TAIL);
				file.seek(currentPointer);
			}
			catch(IOException e)
			{
				// no debug info available at this level
			}
		}
	}

	/**
	 * Writes the head of the log file: styles, title, the operating system, JRE and
	 * driver versions and the header of the record table.
	 */
	public void startFile()
	{
		if(file == null) 
			return;
		
		synchronized( writeLock )
		{
			try
			{
				file.writeBytes(HTML_START + LINE_SEPARATOR);
				file.writeBytes(HEAD_START + LINE_SEPARATOR);
				// messages and parameters are written as UTF-8
				file.writeBytes("<meta charset=\"UTF-8\">" + LINE_SEPARATOR);
				file.writeBytes(STYLE_START + LINE_SEPARATOR);//style start
				file.writeBytes(TD_CLASS_HEADER + LINE_SEPARATOR);
				file.writeBytes(TD_CLASS_PROPERTIES + LINE_SEPARATOR);
				file.writeBytes(TD_NORMAL + LINE_SEPARATOR);
				file.writeBytes(TD_CLASS_MESSAGE_RIGHT + LINE_SEPARATOR);
				file.writeBytes(TD_CLASS_MESSAGE_LEFT + LINE_SEPARATOR);
				file.writeBytes(STYLE_END + LINE_SEPARATOR);//style end
				file.writeBytes(TITLE_START + LINE_SEPARATOR);
				file.writeBytes("Cytevio JDBC Log File" + LINE_SEPARATOR);
				file.writeBytes(TITLE_END + LINE_SEPARATOR);
				file.writeBytes(HEAD_END + LINE_SEPARATOR);

				file.writeBytes(BODY_START + LINE_SEPARATOR);
				file.writeBytes(TABLE_WIDTH_START + LINE_SEPARATOR );
				file.writeBytes(TR_START + TD_PROPERTIES + "Operating System: " + Logger.OS + TD_END + TR_END + LINE_SEPARATOR);
				file.writeBytes(TR_START + TD_PROPERTIES + "JRE version: " + Logger.JRE_VERSION + TD_END + TR_END + LINE_SEPARATOR);
                file.writeBytes(TR_START + TD_PROPERTIES + "Driver version: " + Driver.getVersion() + TD_END + TR_END + LINE_SEPARATOR);
				file.writeBytes(TABLE_END + LINE_SEPARATOR);
				file.writeBytes(TABLE_REC_HEADER + LINE_SEPARATOR);
				file.writeBytes(TR_START + LINE_SEPARATOR);
				file.writeBytes(TD_CLASS_TIME_HEADER + "Time Stamp" + TD_CLASS_HEADER_B_END + LINE_SEPARATOR);
				file.writeBytes(TD_CLASS_CLASS_HEADER + "Class" + TD_CLASS_HEADER_B_END + LINE_SEPARATOR);
				file.writeBytes(TD_CLASS_METHOD_HEADER + "Method" + TD_CLASS_HEADER_B_END + LINE_SEPARATOR);
				file.writeBytes(TD_CLASS_LEVEL_HEADER + "Level" + TD_CLASS_HEADER_B_END + LINE_SEPARATOR);
				file.writeBytes(TD_CLASS_MESSAGE_HEADER + "Message" + TD_CLASS_HEADER_B_END + LINE_SEPARATOR);
				file.writeBytes(TR_END + LINE_SEPARATOR);

				// Set back to the new line printing position and append new line tails 
				currentPointer = file.getFilePointer();
				file.writeBytes(TAIL);
				file.seek(currentPointer);
			}
			catch(IOException e)
			{
				// no debug info available at this level
			}
		}
	}
		
	private String parameters(Param[] params)
	{
		// This test catches every null or empty array, so the following test can never return
		// "[]".
		if(params == null || params.length <= 0)
			return "";
		
		if( params == null || params.length == 0 )
			return "[]";
		
		// Example: two params a=1 and b=x give "[ a=1 b=x ]".
		StringBuffer buffer = new StringBuffer("[ ");
		
		for(int i = 0; i < params.length; i++) 
			buffer.append(params[i] + " ");
		
		buffer.append("]");

		return buffer.toString();		
	}
	
	private String getTable(Throwable e)
	{
		if( e == null )
			return "";

		StringBuffer buffer = new StringBuffer(TABLE_ELEMENT);

		StackTraceElement[] stackTrace = e.getStackTrace();
		// A null exception message is written as the text "null" in the first row.
		buffer.append(row(e.getMessage()));
		
		for( int i = 0; i < stackTrace.length; i++ )
		{
			buffer.append(row(stackTrace[i].toString()));
		}

		buffer.append(TABLE_END);

		return buffer.toString();
	}

	private String row(String text)
	{
		return TR_ALIGN_LEFT + TD_CLASS_L_SQ + text + TD_END + TR_END;
	}
}
