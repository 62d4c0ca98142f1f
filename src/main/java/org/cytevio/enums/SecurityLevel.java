/*
 * Defines four SSL permission levels as the only instances of the class, each with an int code
 * from 0 to 3. Text is mapped to a level by valueOf and codes by getSecurityLevel, and toString
 * gives the name that valueOf reads back.
 */
package org.cytevio.enums;

/*
 *  SecurityLevel defines permissions
 *  granted for SSL connection between data base and host machine
 *  such as PREFERRED_UNSECURED, ONLY_UNSECURED, 
 *  PREFERRED_SECURED, ONLY_SECURED
 *
 */

public class SecurityLevel {

    private static final int preferredUnsecured = 0;
    private static final int onlyUnsecured = 1;
    private static final int preferredSecured = 2;
    private static final int onlySecured = 3;
    public static final SecurityLevel PREFERRED_UNSECURED = new SecurityLevel(preferredUnsecured);
    public static final SecurityLevel ONLY_UNSECURED = new SecurityLevel(onlyUnsecured);
    public static final SecurityLevel PREFERRED_SECURED = new SecurityLevel(preferredSecured);
    public static final SecurityLevel ONLY_SECURED = new SecurityLevel(onlySecured);
    public static final SecurityLevel DEFAULT = SecurityLevel.PREFERRED_UNSECURED;
    /**
     * Array in code order 0 to 3, returned as is by values.
     */
    public static final SecurityLevel[] ALL_LEVELS = {PREFERRED_UNSECURED,ONLY_UNSECURED,PREFERRED_SECURED,ONLY_SECURED};

    private int level;

    private SecurityLevel(int level){
        this.level = level;
    }

    public int getLevel(){
        return this.level;
    }

    public  static SecurityLevel[] values() {
    	return ALL_LEVELS;
    }
    
    /**
     * Matches the toString names in any case, so 'preferredUnSecured' and 'PREFERREDUNSECURED'
     * both give PREFERRED_UNSECURED; constant names such as 'ONLY_SECURED' and digit codes do not
     * match and give null.
     */
    public static SecurityLevel valueOf(String level){
    	if(level == null || level.trim().length() == 0)
    		return null;
    	if(level.equalsIgnoreCase(PREFERRED_UNSECURED.toString()))
    		return PREFERRED_UNSECURED;
    	else if(level.equalsIgnoreCase(ONLY_UNSECURED.toString()))
    		return ONLY_UNSECURED;
    	else if(level.equalsIgnoreCase(PREFERRED_SECURED.toString()))
    		return PREFERRED_SECURED;
    	else if(level.equalsIgnoreCase(ONLY_SECURED.toString()))
    		return ONLY_SECURED;
    	return null;
    }
    
    /**
     * Codes outside 0 to 3 give null, unlike LogLevel.getLogLevel, which falls back to OFF.
     */
    public  static SecurityLevel getSecurityLevel(int level) {

        switch(level){
            case preferredUnsecured: return PREFERRED_UNSECURED;
            case onlyUnsecured: return ONLY_UNSECURED;
            case preferredSecured: return PREFERRED_SECURED;
            case onlySecured: return ONLY_SECURED;
            default: return null;
        }
    }

    /**
     * These strings are the form DatasourceFactory writes for securityLevel and reads back through
     * valueOf.
     */
    public String toString(){
        switch(this.level){
            case preferredUnsecured: return "preferredUnSecured";
            case onlyUnsecured: return "onlyUnSecured";
            case preferredSecured: return "preferredSecured";
            case onlySecured: return "onlySecured";
            default: return "";
        }
    }
 }
