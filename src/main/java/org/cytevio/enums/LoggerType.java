/*
 * Defines the two output formats TEXT and HTML as the only instances, each holding its trimmed
 * type string, which toString returns.
 */
package org.cytevio.enums;

/**
 * LoggerType defines the log output formats
 * TEXT and HTML
 * 
 *
 */
 public class LoggerType {
     
     public static final String text = "TEXT";
     
    public static final String html = "HTML";
     
     public static final LoggerType TEXT = new LoggerType(LoggerType.text);
    
     public static final LoggerType HTML = new LoggerType(LoggerType.html);
     
     public static final LoggerType DEFAULT = LoggerType.TEXT;
     
     public static final LoggerType [] ALL_TYPES = {TEXT,HTML};
    
    private final String type;
    
    private LoggerType(String type){
        if(type == null)throw new NullPointerException("type can not be 'null'");
        this.type = type.trim();
    }
    
	public static LoggerType[] values() {
		return ALL_TYPES;
	}
    
    /**
     * Case-insensitive match on the type string; blank, null or unknown input gives null.
     */
    public static LoggerType valueOf(String loggingType){
    	if(loggingType == null || loggingType.trim().length() == 0)
				return null;
    	if(loggingType.equalsIgnoreCase(LoggerType.TEXT.toString()))
    		return LoggerType.TEXT;
		if(loggingType.equalsIgnoreCase(LoggerType.HTML.toString()))
				return LoggerType.HTML;		
		return null;
    }
    
    /**
     * Unlike valueOf, null maps to TEXT, so getLoggerType(null) is TEXT while an empty string,
     * matching neither constant, gives null.
     */
    public static LoggerType getLoggerType(String loggingType){
        if(loggingType == null || loggingType.equalsIgnoreCase(LoggerType.text))
            return LoggerType.TEXT;
        if(loggingType.equalsIgnoreCase(LoggerType.html))
            return LoggerType.HTML;
        return null;
    }

    public String getType(){
        return this.type;
    }
    
    public String toString(){
        return getType();
    }
}
