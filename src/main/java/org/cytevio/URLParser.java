package org.cytevio;

import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.cytevio.dsn.DataSource;
import org.cytevio.util.PSQLException;
import org.cytevio.util.PSQLState;

public class URLParser {

    public DataSource parseURL(String url, Properties properties) throws SQLException {
        DataSource dsrc = new DataSource();
        
        String user = null;
        String password = null;
        
        // The user and password are assigned inside the condition, and both must be non-null and
        // non-blank after trimming. Short-circuiting means the password is read only once the user
        // passes; any failure reaches the throw below without parsing the URL.
        if (properties != null && (user = properties.getProperty("user")) != null 
                && user.trim().length() != 0 && (password = properties.getProperty("password")) != null && password.trim().length() != 0) {
            StringTokenizer st = new StringTokenizer(url, "?&;");
            boolean isFirst = true;
            // The array has room for every token, including the first, so its last slot stays
            // null; processSecondPart skips null entries. For an empty URL there are no tokens,
            // processFirstPart is never called and the array is empty.
            String optionTokens[] = new String[st.countTokens()];
            int ind = 0;
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                if (isFirst) {
                    // Parses URL up to database name
                    processFirstPart(token, dsrc);
                    isFirst = false;
                } else {
                    optionTokens[ind++] = token;
                }
            }
            
            // Process the remaining tokens which may specify additional parameters
            processSecondPart(optionTokens, dsrc);
        } else {
            throw new PSQLException("Authentication failed. Please check username and password", PSQLState.UNKNOWN_STATE);
        }
        // The credentials are set after all URL parsing, so the returned DataSource ends with
        // these property values.
        dsrc.setUser(user);
        dsrc.setPassword(password);
        return dsrc;
    }
    
    private void processFirstPart(String token, DataSource dsrc) throws SQLException {
        String[] tokens = token.split("//|/");
        String protocol = null;
        for (int i = 0; i < tokens.length; i++) {
            String str = tokens[i];
            switch (i) {
                case 0:
                    String[] subTokens = str.split(":");
                    // For example, "jdbc:cytevio" yields the protocol "cytevio". Any other prefix,
                    // or extra colons, is rejected.
                    if (subTokens.length != 2 || !subTokens[0].equals("jdbc") || !subTokens[1].equals("cytevio")) {
                        throw new PSQLException("Invalid URL format", PSQLState.UNKNOWN_STATE);
                    } else {
                        protocol = subTokens[1];
                    }
                    break;
                case 1:
                    if (str.indexOf('=') > 0) {
                        // All the information in the URL will be derived from the DSN
                        if (tokens.length >= 3) {
                            throw new PSQLException("Invalid URL format", PSQLState.UNKNOWN_STATE);
                        }
                        subTokens = str.split("=");
                        if (subTokens.length != 2 || !subTokens[0].equalsIgnoreCase("dsn")) {
                            throw new PSQLException("Invalid URL format", PSQLState.UNKNOWN_STATE);
                        } else {
                            DataSource namedDsn = Driver.getDatasource(subTokens[1]);
                            if (namedDsn == null) {
                                throw new PSQLException("DSN not found '" + subTokens[1] + "'.", PSQLState.UNKNOWN_STATE);
                            }
                            Driver.copyDatasource(namedDsn, dsrc);
                        }
                    } else if (str.indexOf(':') >= 0) {
                        // "localhost:8888" sets host "localhost" and port 8888. "host:abc" fails
                        // the port parse and is reported as an invalid port.
                        subTokens = str.split(":");
                        if (subTokens.length != 2) {
                            throw new PSQLException("Invalid URL format", PSQLState.UNKNOWN_STATE);
                        }
                        dsrc.setHost(subTokens[0]);
                        try {
                            dsrc.setPort(Integer.parseInt(subTokens[1]));
                        } catch (NumberFormatException nfe) {
                            throw new PSQLException("Invalid value for port '" + subTokens[1] + "'.", PSQLState.UNKNOWN_STATE);
                        }
                    } else {
                        dsrc.setHost(str);
                    }
                    break;
                case 2:
                    dsrc.setDatabase(str);
                    break;
                // A fourth path segment, as in "//h/db/extra", is rejected.
                default:
                    throw new PSQLException("Invalid URL format", PSQLState.UNKNOWN_STATE);
            }
        }
        // With only "jdbc:cytevio" present, just the protocol is set, and host, port and database
        // keep whatever the DataSource already held.
        dsrc.setProtocol(protocol);
    }
    
    private void processSecondPart(String[] options, DataSource dsrc) throws SQLException {
        for (int i = 0; i < options.length; i++) {
            String token = options[i];
            if (token != null) {
                // Only tokens with exactly one key and one value are used. Tokens such as "flag",
                // "a=" (which split to one element) and "a=b=c" are skipped silently.
                String[] subToken = token.split("=");
                if (subToken.length != 2) {
                    continue;
                } else {
                    // Check if DSN, then reinitialize its content
                    String key = subToken[0];
                    String value = subToken[1];
                    if (key.equalsIgnoreCase("dsn")) {
                        DataSource namedDsn = Driver.getDatasource(value);
                        if (namedDsn == null) {
                            throw new PSQLException("DSN not found '" + value + "'.", PSQLState.UNKNOWN_STATE);
                        }
                        // The host, port, database and protocol from the URL path are saved across
                        // the copy, so they take precedence over the DSN's values; a port or
                        // database the path leaves at its default keeps the DSN's.
                        String host = dsrc.getHost();
                        int port = dsrc.getPort();
                        String database = dsrc.getDatabase();
                        String protocol = dsrc.getProtocol();
                        Driver.copyDatasource(namedDsn, dsrc);
                        dsrc.setHost(host);
                        if (port != ConnectionConstants.DEFAULT_PORT)
                            dsrc.setPort(port);
                        if (!ConnectionConstants.DEFAULT_DATABASE.equals(database))
                            dsrc.setDatabase(database);
                        dsrc.setProtocol(protocol);
                    } else  {
                        // Options are applied left to right to the same DataSource, so for a
                        // repeated key the later value is the one passed last to
                        // Driver.setDatasourceProperty.
                        Driver.setDatasourceProperty(key, value, dsrc);
                    }
                }
            }
        }
    }

    /**
     * Parses two sample URLs with fixed credentials: one combines a host path with a dsn option,
     * and one names the DSN in the path. Errors are printed, and the loop moves on to the next
     * URL.
     */
    public static void main(String[] args) {
        Properties p  = new Properties();
        p.setProperty("user", "admin");
        p.setProperty("password", "password");
        URLParser parser = new URLParser();
        String[] urls = {
                "jdbc:cytevio://localhost:8888/system?dsn=test;batchsize=100;logintimeout=10",
                "jdbc:cytevio://dsn=test?batchsize=100;logintimeout=10",
        };
        for (int i = 0; i < urls.length; i++) {
            System.out.println("\n\nURL" + urls[i] +"\n"); 
            try {
                DataSource ds = parser.parseURL(urls[i], p);
                System.out.println(ds);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
