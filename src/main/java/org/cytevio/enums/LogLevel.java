/*
 * Defines a fixed set of logging levels as the only instances of a class with a private
 * constructor, each carrying an int rank. Levels are found from text by valueOf or from a rank by
 * getLogLevel, and compared by rank with greaterThan.
 */
package org.cytevio.enums;

/**
 * LogLevel defines the logging levels
 * OFF, INFO, DEBUG, ENTRY_EXIT, FATAL
 *
 */

public class LogLevel {

    private static final int off = 0;
    private static final int debug = 2;
    private static final int info = 3;
    private static final int entry_exit = 4;
    private static final int fatal = 5;
    public static final LogLevel OFF = new LogLevel(off);
    public static final LogLevel DEBUG = new LogLevel(debug);
    public static final LogLevel INFO = new LogLevel(info);
    public static final LogLevel ENTRY_EXIT = new LogLevel(entry_exit);
    public static final LogLevel FATAL = new LogLevel(fatal);
    public static final LogLevel DEFAULT = LogLevel.OFF;
    /**
     * Lists the levels as OFF, INFO, DEBUG, ENTRY_EXIT, FATAL, which is not rank order since DEBUG
     * ranks below INFO; values returns this same array.
     */
    public static final LogLevel[] ALL_LEVELS = {OFF,INFO,DEBUG,ENTRY_EXIT,FATAL};


    private int level;

    private LogLevel(int level){
        this.level = level;
    }

    public int getLevel(){
        return this.level;
    }

    /**
     * Accepts a name in any case or its rank as text, so 'debug' and '2' both give DEBUG; blank,
     * null or anything else gives null.
     */
    public static LogLevel valueOf(String level){
        if(level == null || level.trim().length() == 0)
            return null;
        else if(level.equalsIgnoreCase(OFF.toString()) || level.equalsIgnoreCase("0"))
            return OFF;
        else if(level.equalsIgnoreCase(INFO.toString()) || level.equalsIgnoreCase("3"))
            return INFO;
        else if(level.equalsIgnoreCase(DEBUG.toString()) || level.equalsIgnoreCase("2"))
            return DEBUG;
        else if(level.equalsIgnoreCase(ENTRY_EXIT.toString()) || level.equalsIgnoreCase("4"))
            return ENTRY_EXIT;
        else if(level.equalsIgnoreCase(FATAL.toString()) || level.equalsIgnoreCase("5"))
            return FATAL;
        else return null;
    }
    
	public static LogLevel[] values() {
		return ALL_LEVELS;
	}

	/**
	 * Ranks without a constant, such as 1 or 9, fall back to OFF.
	 */
	public static LogLevel getLogLevel(int level){

        switch(level){
            case off: return LogLevel.OFF;
            case debug: return LogLevel.DEBUG;
            case info: return LogLevel.INFO;
            case entry_exit: return LogLevel.ENTRY_EXIT;
            case fatal: return LogLevel.FATAL;
            default: return LogLevel.OFF;
        }
    }

    /**
     * A null argument counts as lowest, so any level is greater than null.
     */
    public boolean greaterThan(LogLevel level){
        if(level == null)
            return true;
        else return (this.level > level.level);
    }

    /**
     * equals is identity here, which matches rank equality because the constants are the only
     * instances.
     */
    public boolean greaterThanEqualTo(LogLevel level){
        return (greaterThan(level) || this.equals(level));
    }


    public String toString(){
        switch(this.level){
            case off: return "OFF";
            case debug: return "DEBUG";
            case info: return "INFO";
            case entry_exit: return "ENTRY_EXIT";
            case fatal: return "FATAL";
            default: return "OFF";
        }
    }
}
