/*
 * Reads and writes an INI-style text file of named datasource sections, with one shared factory
 * per file name. getFactory returns the cached instance for a name, and load parses the file once
 * into an in-memory list of DataSource objects. Callers then look up, add, remove or copy entries,
 * and store rewrites the whole file from that list using toString. The list is the factory's only
 * data state, and getDatasources returns that list itself rather than a copy.
 */
package org.cytevio.dsn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import org.cytevio.enums.LogLevel;
import org.cytevio.enums.LoggerType;
import org.cytevio.enums.SecurityLevel;

public class DatasourceFactory{
	
	/**
	 * Keyed by the lower-cased name, so 'DS.ini' and 'ds.ini' share one factory; that factory
	 * keeps the spelling of the first request, which is the path load and store open.
	 */
	private static final Hashtable factories = new Hashtable();
	private final String name;
	/**
	 * Set only after a parse ends without an exception; once set, load returns at once, so calling
	 * it again never re-reads the file or adds duplicate entries.
	 */
	private boolean isLoaded;
	private Vector datasources;
	
	private DatasourceFactory(String name){
		this.name = name;
		this.datasources = new Vector();
	}
	
	public static DatasourceFactory getFactory(String name){
		if(name == null)
			throw new NullPointerException();
		DatasourceFactory df = (DatasourceFactory) factories.get(name.toLowerCase());
		if(df == null){
			df = new DatasourceFactory(name);
			factories.put(name.toLowerCase(),df);
		}
		return df;
	}
	
	/**
	 * Parses line by line: a '[name]' line starts a new DataSource, and 'key=value' lines go to
	 * the current one through setDatasourceProperty. Lines before the first header are ignored. On
	 * any error a DatasourceException is thrown, sections completed before it stay in the list,
	 * the section being read is dropped, and isLoaded stays false.
	 */
	public void load() throws DatasourceException {
		
		if(isLoaded)
			return;
		
		String key = null;
		StringBuffer comments = null;
		BufferedReader in = null;
		FileReader fr = null;
		DataSource ds = null;
		try{
			fr = new FileReader(this.name);
			if(fr != null){
				in = new BufferedReader(fr);
				while(in != null && in.ready()){
					int equalsIndex = -1;
					String tuple = in.readLine();
					tuple = tuple.trim();
					if(tuple != null && tuple.trim().length() != 0){
						// lines starting with ';' are comments
						if(tuple.startsWith(";")){
							if(comments == null)
								comments = new StringBuffer(tuple.substring(1));
							else
								comments.append(tuple.substring(1));
						}else if(tuple.startsWith("[") && tuple.endsWith("]")){
							// A new header flushes the previous section into the list before
							// replacing it.
							if (ds != null)
								datasources.add(ds);
							// For '[prod]' the name is 'prod'; '[ prod ]' keeps the inner spaces,
							// since only the whole line was trimmed.
							ds = new DataSource(tuple.substring(1,tuple.length() - 1));
						}else{
							// key=value property of the current datasource
							if((equalsIndex = tuple.indexOf("=")) > 0){
								if(ds != null){
									if(ds != null){
										key = tuple.substring(0,equalsIndex).trim();
										setDatasourceProperty(ds,key,tuple.substring(equalsIndex + 1).trim());
									}
								}
							}
						}
					}
				}
				// Adds the last section, which has no later header to flush it.
				if(ds != null)
					datasources.add(ds);
			}
		}catch(FileNotFoundException fe){
			throw new DatasourceException(fe.getMessage());
		}
        catch(IOException ie){
            throw new DatasourceException(ie.getMessage());
        }
        catch(NullPointerException ne){
            throw new DatasourceException(ne.getMessage());
        }finally{
			// Closing the BufferedReader also closes the FileReader it wraps; close failures are
			// swallowed so they cannot replace an exception already thrown above.
			try {
                if(in != null) in.close();
                if(fr != null) fr.close();
            }catch(IOException e) {}
		}
		isLoaded = true;
	}
	
	/**
	 * Deletes any existing file, then writes every entry in list order. Each section from toString
	 * already ends in a newline and gets one more, so sections are separated by a blank line,
	 * which load skips.
	 */
	public void store() throws DatasourceException {
		File f = new File(name);
		if(f.exists())f.delete();
		FileWriter fw = null;
		try{
			fw = new FileWriter(f);
			int i = 0;
			int size = datasources.size();
			while(i < size){
				DataSource ds = (DataSource) datasources.get(i);
				fw.write(toString(ds) + "\n");
				i++;
			}
			fw.flush();
			fw.close();
		}catch(IOException e){
			throw new DatasourceException(e.getMessage());
		}
	}
	
	/**
	 * Matches the key ignoring case and calls the matching setter; unknown keys are ignored.
	 * Integer and boolean values pass through getInt and getBool, which throw DatasourceException
	 * on bad text, while logLevel and loggerType take whatever valueOf returns, which is null for
	 * blank or unknown text.
	 */
	public void setDatasourceProperty(DataSource ds,String property,String value) throws DatasourceException{
		if(property.equalsIgnoreCase("description"))
			ds.setDescription(value);
		else if(property.equalsIgnoreCase("batchSize"))
					ds.setBatchSize(getInt(value));
				else if(property.equalsIgnoreCase("loginTimeout"))
							ds.setLoginTimeout(getInt(value));
				 		 else if(property.equalsIgnoreCase("logLevel"))
										ds.setLogLevel(LogLevel.valueOf(value));
				 			 	else if(property.equalsIgnoreCase("logDirPath"))
												ds.setLogDirPath(value);
					 			 	 else if(property.equalsIgnoreCase("loggerType"))
													ds.setLoggerType(LoggerType.valueOf(value));
						 			 	  else if(property.equalsIgnoreCase("user"))
														ds.setUser(value);
							 				else if(property.equalsIgnoreCase("password"))
																ds.setPassword(value);
									 			else if(property.equalsIgnoreCase("database"))
																	ds.setDatabase(value);
										 			else if(property.equalsIgnoreCase("host"))
																		ds.setHost(value);	
											 			else if(property.equalsIgnoreCase("port"))
																			ds.setPort(getInt(value));
												 		else if(property.equalsIgnoreCase("readonly"))
																			ds.setReadOnly(getBool(value));
													 	    else if(property.equalsIgnoreCase("autocommit"))
																			ds.setAutoCommit(getBool(value));
															else if(property.equalsIgnoreCase("securityLevel")){
																				// valueOf gives null for blank or unknown text,
																				// which falls back to DEFAULT; 'onlysecured' in any
																				// case gives ONLY_SECURED.
																				SecurityLevel secure = SecurityLevel.valueOf(value);
																				ds.setSecurityLevel(secure == null ? SecurityLevel.DEFAULT : secure);
															}
		 															else if(property.equalsIgnoreCase("caCertFile"))
																		ds.setCaCertificate(value);
		 															else if(property.equalsIgnoreCase("protocol"))
																		ds.setProtocol(value);
	}
	
	/**
	 * Removes the first element equal to ds by equals and reports whether one was found;
	 * removeDatasource instead finds the entry by name and throws when absent.
	 */
	public boolean removeDataSource(DataSource ds) {
		return this.datasources.remove(ds);
	}
	
	/**
	 * Linear, case-insensitive scan returning the first matching entry, or null for a null, blank
	 * or unknown name.
	 */
	public DataSource getDataSource(String dsName){
		if(dsName == null || dsName.trim().length() == 0)
			return null;
		int i = 0;
		int size = this.datasources.size();
		while(i < size){
			DataSource ds = (DataSource) this.datasources.get(i);
			if(ds.getName().equalsIgnoreCase(dsName))
					return ds;
			i++;
		}
		return null;
	}
	
	/**
	 * The name check ignores case, so 'Prod' is refused when 'prod' is present.
	 */
	public void addDatasource(DataSource ds) throws DatasourceException {
		if(isPresent(ds.getName()))
			throw new DatasourceException("Datasource already present.");
		datasources.add(ds);	
	}
	
	public void removeDatasource(String dsName) throws DatasourceException {
		DataSource ds = getDataSource(dsName);
		if(ds == null)
			throw new DatasourceException("Datasource does not exist.");
		datasources.remove(ds);	
	}
	
	public String[] getDatasourceNames(){
		String [] names = new String[datasources.size()];
		int i = 0;
		while(i < names.length){
			DataSource ds = (DataSource) datasources.get(i);
			names[i] = ds.getName();
			i++;
		}
		return names;
	}
	
	/**
	 * Copies every field from source into target, including the name; does nothing if either is null.
	 */
	public void copyDatasource(DataSource source, DataSource target){
		if(source == null || target == null)
			return;
		target.setName(source.getName());
		target.setDescription(source.getDescription());
		target.setBatchSize(source.getBatchSize());
		target.setLoginTimeout(source.getLoginTimeout());
		target.setLogLevel(source.getLogLevel());
		target.setLogDirPath(source.getLogDirPath());
		target.setLoggerType(source.getLoggerType());
		target.setUser(source.getUser());
		target.setPassword(source.getPassword());
		target.setDatabase(source.getDatabase());
		target.setHost(source.getHost());
		target.setPort(source.getPort());
		target.setReadOnly(source.isReadOnly());
		target.setAutoCommit(source.isAutoCommit());
		target.setSecurityLevel(source.getSecurityLevel());
		target.setCaCertificate(source.getCaCertificate());
		target.setProtocol(source.getProtocol());
	}
	
	/**
	 * Same scan as getDataSource without the blank check; a null name matches nothing, since
	 * equalsIgnoreCase(null) is false.
	 */
	public boolean isPresent(String name){
		int i = 0;
		int size = this.datasources.size();
		while(i < size){
			DataSource ds = (DataSource) datasources.get(i);
			if(ds.getName().equalsIgnoreCase(name))
				return true;
			i++;
		}
		return false;
	}
	
	/**
	 * parseInt also throws NumberFormatException for null, so null, '' and '5,432' all become
	 * DatasourceException with the value quoted.
	 */
	private int getInt(String value) throws DatasourceException {
		try{
				return Integer.parseInt(value);
		}catch(NumberFormatException nfe){
				throw new DatasourceException("Invalid integer value '" +value+ "'.");
		}
	}
	
	/**
	 * Accepts only 'true' or 'false' in any case; 'yes', '1' and null all throw.
	 */
	private boolean getBool(String value) throws DatasourceException {
		if(value == null)
			throw new DatasourceException("Invalid boolean value '" +value+ "'.");
		if(value.equalsIgnoreCase("true"))
			return true;
		else if(value.equalsIgnoreCase("false"))
					return false;
				else throw new DatasourceException("Invalid boolean value '" +value+ "'.");
			
	}
	
	/**
	 * Writes one section in the form load reads back, since load trims the trailing space after
	 * ']'. Null values are written as the text 'null'.
	 */
	public static String toString(DataSource datasource){
		StringBuffer sb = new StringBuffer();
		sb.append("[" + datasource.getName() + "] \n");
		sb.append("description" + "=" +  datasource.getDescription() + "\n");
		sb.append("user" + "=" +  datasource.getUser() + "\n");
		sb.append("password" + "=" +  datasource.getPassword() + "\n");
		sb.append("protocol" + "=" +  datasource.getProtocol() + "\n");
		sb.append("database" + "=" +  datasource.getDatabase() + "\n");
		sb.append("host" + "=" +  datasource.getHost() + "\n");
		sb.append("port" + "=" +  datasource.getPort() + "\n");
		sb.append("batchSize" + "=" +  datasource.getBatchSize() + "\n");
		sb.append("loginTimeout" + "=" +  datasource.getLoginTimeout() + "\n");
		sb.append("logLevel" + "=" +  datasource.getLogLevel()+ "\n");
		sb.append("loggerType" + "=" +  datasource.getLoggerType() + "\n");
		sb.append("logDirPath" + "=" +  datasource.getLogDirPath() + "\n");
		sb.append("readonly" + "=" +  datasource.isReadOnly() + "\n");
		sb.append("autocommit" + "=" +  datasource.isAutoCommit() + "\n");
		sb.append("securityLevel" + "=" +  datasource.getSecurityLevel() + "\n");
		sb.append("caCertFile" + "=" +  datasource.getCaCertificate() + "\n");
		return sb.toString();
	}
	
	public Vector getDatasources(){
		return this.datasources;
	}
	
}
