/*
 * Represents protocol versions as major.minor pairs, with each constant linked to the one before
 * it, so callers can walk down from PROTOCOL_LATEST through getPrevious until null. The comparison
 * methods order versions by major number first, then minor, and throw SQLException when given
 * null.
 */
package org.cytevio.enums;

import java.sql.SQLException;

/**
 *  Protocol defines the version
 *
 */

public class PgProtocol {
	
	private final int majorProtocol;
	private final int minorProtocol;
	private final PgProtocol previous;
	
	public static final PgProtocol PROTOCOL_3_2 = new PgProtocol(3,2,null);
	
	/**
	 * Each constant refers to an earlier-declared one, so declaration order must stay oldest
	 * first; reordering would store null as previous during static initialization.
	 */
	public static final PgProtocol PROTOCOL_3_3 = new PgProtocol(3,3,PgProtocol.PROTOCOL_3_2);
	
	public static final PgProtocol PROTOCOL_3_4 = new PgProtocol(3,4,PgProtocol.PROTOCOL_3_3);
	
	public static final PgProtocol PROTOCOL_LATEST = PgProtocol.PROTOCOL_3_4;
	
	private PgProtocol(int major, int minor, PgProtocol previous){
	    this.majorProtocol = major;
	    this.minorProtocol = minor;
	    this.previous = previous;
	}
	
	public int getMajorProtocol(){
	    return this.majorProtocol;
	}
	
	public int getMinorProtocol(){
	    return this.minorProtocol;
	}
	
	public PgProtocol getPrevious(){
		return this.previous;
	}
	
	/**
	 * Compares major first; for 3.4 against 3.2 the majors tie and 4 > 2 gives true, while equal
	 * versions give false.
	 */
	public boolean greaterThan(PgProtocol protocol)
	throws SQLException
	{
		if(protocol == null)
			throw new SQLException("Protocol can not be 'NULL'");
		if(this.majorProtocol > protocol.majorProtocol)
			return true;
			else if(this.majorProtocol == protocol.majorProtocol && this.minorProtocol > protocol.minorProtocol)
						return true;
		return false;
		
	}
	
	/**
	 * Compares version numbers, unlike equals, which is not overridden and so compares identity;
	 * since the constructor is private the two agree for the declared constants.
	 */
	public boolean equalTo(Object o){
		if(!(o instanceof PgProtocol))
			return false;
		PgProtocol protocol = (PgProtocol)o;
		return protocol.getMajorProtocol() == this.getMajorProtocol() && protocol.getMinorProtocol() == this.getMinorProtocol();
	}	
	
	public boolean lessThan(PgProtocol protocol)
	throws SQLException
	{
		if(protocol == null)
			throw new SQLException("Protocol can not be 'NULL'");
		if(this.majorProtocol < protocol.majorProtocol)
			return true;
			else if(this.majorProtocol == protocol.majorProtocol && this.minorProtocol < protocol.minorProtocol)
					return true;
		return false;
	}
	
	public boolean greaterThanEqualTo(PgProtocol protocol)
	throws SQLException
	{
		return (greaterThan(protocol) || this.equals(protocol));
	}
	
	public boolean lessThanEqualTo(PgProtocol protocol)
	throws SQLException
	{
		return (lessThan(protocol) || this.equals(protocol));
	}
	
	public String toString(){
		return new StringBuffer().append(this.majorProtocol).append(".").append(this.minorProtocol).toString();
	}
	
}
