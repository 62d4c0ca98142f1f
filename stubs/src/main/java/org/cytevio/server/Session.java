/*
 * A stand-in for the Cytevio database server, used because the real server can't be had.
 * One client connection: start-up, SSL, authentication, queries, external tables and the bulk
 * load, LISTEN/NOTIFY, as the driver's protocol has them.
 */
package org.cytevio.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocket;

import org.apache.commons.codec.digest.UnixCrypt;

final class Session implements Runnable {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String SALT_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789./";
    private static final int CANCEL_CODE = 80877102;
    /** The largest bulk-load data packet the server announces. */
    static final int MAX_PACKET = 65536;

    private static final Pattern BEGIN = Pattern.compile("(?is)(begin|start)(\\s+(work|transaction))?");
    private static final Pattern COMMIT = Pattern.compile("(?is)(commit|end)(\\s+(work|transaction))?");
    private static final Pattern ROLLBACK = Pattern.compile("(?is)(rollback|abort)(\\s+(work|transaction))?");
    private static final Pattern LISTEN = Pattern.compile(
            "(?is)(listen|unlisten|notify)\\s+(?:\"([^\"]+)\"|([A-Za-z_][\\w$]*)|(\\*))\\s*(?:,.*)?");
    private static final Pattern CREATE_EXT = Pattern.compile(
            "(?is)create\\s+external\\s+table\\s+([A-Za-z_][\\w$]*)\\s*\\((.*?)\\)\\s*using\\s*\\((.*)\\)");
    private static final Pattern DROP_TABLE = Pattern.compile(
            "(?is)drop\\s+table\\s+(?:if\\s+exists\\s+)?([A-Za-z_][\\w$]*)");
    private static final Pattern WORD = Pattern.compile("[A-Za-z_]+");

    private final StandInServer server;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    private String user;
    private String database;
    private Connection db;
    private volatile Statement running;
    private volatile boolean killed;
    volatile int pid;
    volatile int cancelKey;
    private final Map<String, ExternalTable> externals = new HashMap<>();
    private final Queue<Object[]> notifications = new ConcurrentLinkedQueue<>();

    /** An external table definition, kept for the session. */
    static final class ExternalTable {
        final String name;
        final List<String> columns = new ArrayList<>();
        final Map<String, String> options = new LinkedHashMap<>();

        ExternalTable(String name) {
            this.name = name;
        }

        String option(String key, String dflt) {
            String v = options.get(key);
            return v == null ? dflt : v;
        }
    }

    Session(StandInServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            // unbuffered until start-up ends, so no byte of an SSL handshake is read ahead
            in = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            int first = in.readInt();
            if (first == 16) {
                cancelRequest();
                return;
            }
            if (!startUp(first) || !authenticate())
                return;
            try {
                db = DriverManager.getConnection(server.h2Url(database), "sa", "");
            } catch (SQLException e) {
                fail("cannot open database \"" + database + "\": " + e.getMessage(), true);
                return;
            }
            cancelKey = RANDOM.nextInt();
            pid = server.register(this);
            frame('K', body(b -> { b.writeInt(pid); b.writeInt(cancelKey); }));
            frame('Z', new byte[0]);
            out.flush();
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (!killed) {
                int tag = in.read();
                if (tag == -1 || tag == 'X')
                    break;
                if (tag != 'Q') {
                    frame('E', cstr("unexpected message '" + (char) tag + "'; the session ends"));
                    out.flush();
                    break;
                }
                query(readCString());
            }
        } catch (EOFException e) {
            // the client went away
        } catch (IOException e) {
            if (!killed && !socket.isClosed())
                System.err.println("stand-in session " + pid + ": " + e);
        } finally {
            end();
        }
    }

    private void end() {
        server.unregister(this);
        if (db != null) {
            try {
                if (!db.getAutoCommit())
                    db.rollback();
                db.close();
            } catch (SQLException ignored) {
            }
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Called by the server's close(): ends this session from outside. */
    void kill() {
        killed = true;
        cancelRunning();
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    void cancelRunning() {
        Statement st = running;
        if (st != null) {
            try {
                st.cancel();
            } catch (SQLException ignored) {
            }
        }
    }

    void queueNotification(int fromPid, String channel) {
        notifications.add(new Object[] { fromPid, channel });
    }

    // ---- start-up ---------------------------------------------------------------------------

    private void cancelRequest() throws IOException {
        int code = in.readInt();
        int p = in.readInt();
        int key = in.readInt();
        if (code == CANCEL_CODE)
            server.cancel(p, key);
        socket.close();
    }

    /** Reads one start-up message whose length word is already read: returns {opcode, value...}. */
    private byte[] readStartupMessage(int len) throws IOException {
        if (len < 6 || len > 65536)
            throw new IOException("bad start-up message length " + len);
        byte[] b = new byte[len - 4];
        in.readFully(b);
        return b;
    }

    private static int opcode(byte[] m) {
        return (short) (((m[0] & 0xff) << 8) | (m[1] & 0xff));
    }

    private static int int16(byte[] m, int off) {
        return (short) (((m[off] & 0xff) << 8) | (m[off + 1] & 0xff));
    }

    private static int int32(byte[] m, int off) {
        return ((m[off] & 0xff) << 24) | ((m[off + 1] & 0xff) << 16) | ((m[off + 2] & 0xff) << 8) | (m[off + 3] & 0xff);
    }

    /** Start-up until opcode 1000; false after an E that ends the session. */
    private boolean startUp(int len) throws IOException {
        byte[] m = readStartupMessage(len);
        if (opcode(m) != 1 || m.length < 4)
            return fail("expected the com-protocol version first", false);
        int version = int16(m, 2);
        if (version == 2 || version == 3) {
            out.write('N');
        } else if (version > 3) {
            out.write('M');
            out.write(3);
        } else {
            return fail("Unsupported com-protocol version " + version, false);
        }
        out.flush();
        while (true) {
            m = readStartupMessage(in.readInt());
            int op = opcode(m);
            String value = new String(m, 2, m.length - 2, StandardCharsets.UTF_8);
            switch (op) {
                case 2:
                    database = server.servedName(value);
                    if (database == null)
                        return fail("database \"" + value + "\" does not exist on this server (it serves "
                                + String.join(", ", server.databases()) + ")", false);
                    break;
                case 3:
                    user = value;
                    break;
                case 9: {
                    int major = int16(m, 2), minor = int16(m, 4);
                    if (major != 3 || minor < 2 || minor > 4) {
                        out.write('E');
                        out.write(cstr("Unsupported frontend protocol " + major + "." + minor));
                        out.flush();
                        continue;
                    }
                    break;
                }
                case 11:
                    if (!negotiateSsl(int32(m, 2)))
                        return false;
                    continue;
                case 1000:
                    if (database == null)
                        return fail("no database name was given", false);
                    if (user == null)
                        return fail("no user name was given", false);
                    return true;
                case 4: case 5: case 6: case 7: case 8: case 10:
                    break; // options, tty, pids, client type, host case: taken, nothing to do
                default:
                    return fail("unknown start-up opcode " + op, false);
            }
            out.write('N');
            out.flush();
        }
    }

    private boolean negotiateSsl(int level) throws IOException {
        boolean haveCert = server.sslContext != null;
        if (!haveCert || level < 2) {
            if (level == 3)
                return fail("SSL connection is required but this server has no certificate", false);
            out.write('N');
            out.flush();
            return true;
        }
        out.write('S');
        out.flush();
        byte[] m = readStartupMessage(in.readInt());
        if (opcode(m) != 12)
            return fail("expected opcode 12 to start SSL", false);
        SSLSocket ssl = (SSLSocket) server.sslContext.getSocketFactory().createSocket(socket, null, true);
        ssl.setUseClientMode(false);
        ssl.startHandshake();
        socket = ssl;
        in = new DataInputStream(ssl.getInputStream());
        out = new DataOutputStream(new BufferedOutputStream(ssl.getOutputStream()));
        out.write('N');
        out.flush();
        return true;
    }

    private boolean authenticate() throws IOException {
        int method = server.authMethod.equals("cleartext") ? 3 : server.authMethod.equals("crypt") ? 4 : 5;
        String salt = "";
        out.write('R');
        out.writeInt(method);
        if (method != 3) {
            salt = "" + SALT_CHARS.charAt(RANDOM.nextInt(SALT_CHARS.length()))
                    + SALT_CHARS.charAt(RANDOM.nextInt(SALT_CHARS.length()));
            out.write(salt.getBytes(StandardCharsets.US_ASCII));
        }
        out.flush();
        int len = in.readInt();
        if (len < 5 || len > 65536)
            throw new IOException("bad password message length " + len);
        byte[] b = new byte[len - 4];
        in.readFully(b);
        int end = 0;
        while (end < b.length && b[end] != 0)
            end++;
        String answer = new String(b, 0, end, StandardCharsets.UTF_8);
        String expected;
        if (method == 3)
            expected = server.password;
        else if (method == 4)
            expected = UnixCrypt.crypt(server.password, salt);
        else
            expected = md5Hex(salt, server.password);
        if (server.user == null || !server.user.equals(user))
            return fail("authentication failed: no such user \"" + user + "\"", false);
        if (!expected.equals(answer))
            return fail("authentication failed: wrong password for user \"" + user + "\"", false);
        out.write('R');
        out.writeInt(0);
        out.flush();
        return true;
    }

    static String md5Hex(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(salt.getBytes(StandardCharsets.UTF_8));
            md.update(password.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends E + message (framed once start-up is over) and ends the session: returns false. */
    private boolean fail(String message, boolean framed) throws IOException {
        if (framed)
            frame('E', cstr(message));
        else {
            out.write('E');
            out.write(cstr(message));
        }
        out.flush();
        return false;
    }

    // ---- queries ----------------------------------------------------------------------------

    private void query(String sql) throws IOException {
        frame('P', cstr("blank"));
        String text = sql.trim();
        while (text.endsWith(";"))
            text = text.substring(0, text.length() - 1).trim();
        if (text.isEmpty()) {
            frame('I', new byte[0]);
        } else {
            try {
                dispatch(text);
            } catch (SQLException e) {
                frame('E', cstr(e.getMessage() == null ? e.toString() : e.getMessage()));
            }
        }
        for (Object[] n; (n = notifications.poll()) != null; ) {
            Object[] note = n;
            frame('A', body(b -> { b.writeInt((Integer) note[0]); b.write(cstr((String) note[1])); }));
        }
        frame('Z', new byte[0]);
        out.flush();
    }

    private void dispatch(String sql) throws SQLException, IOException {
        Matcher m;
        if (BEGIN.matcher(sql).matches()) {
            if (!db.getAutoCommit())
                notice("there is already a transaction in progress");
            db.setAutoCommit(false);
            complete("BEGIN");
        } else if (COMMIT.matcher(sql).matches() || ROLLBACK.matcher(sql).matches()) {
            boolean commit = COMMIT.matcher(sql).matches();
            if (db.getAutoCommit())
                notice("there is no transaction in progress");
            else {
                if (commit)
                    db.commit();
                else
                    db.rollback();
                db.setAutoCommit(true);
            }
            complete(commit ? "COMMIT" : "ROLLBACK");
        } else if ((m = LISTEN.matcher(sql)).matches()) {
            String verb = m.group(1).toUpperCase(Locale.ROOT);
            String channel = m.group(2) != null ? m.group(2)
                    : m.group(3) != null ? m.group(3).toLowerCase(Locale.ROOT) : null;
            if (channel == null && !verb.equals("UNLISTEN"))
                throw new SQLException("syntax error: " + verb + " needs a channel name");
            if (verb.equals("LISTEN"))
                server.listen(this, channel);
            else if (verb.equals("NOTIFY"))
                server.notifyListeners(pid, channel);
            else if (channel == null)
                server.unlistenAll(this);
            else
                server.unlisten(this, channel);
            complete(verb);
        } else if (sql.regionMatches(true, 0, "create", 0, 6) && sql.matches("(?is)create\\s+external\\s+table\\s.*")) {
            defineExternal(sql);
        } else if ((m = DROP_TABLE.matcher(sql)).matches()
                && externals.remove(m.group(1).toLowerCase(Locale.ROOT)) != null) {
            complete("DROP TABLE");
        } else {
            List<int[]> binds = new ArrayList<>();
            ExternalTable[] ext = new ExternalTable[1];
            String rewritten = bindExternalColumns(sql, binds, ext);
            if (ext[0] != null)
                bulkLoad(sql, rewritten, ext[0], binds);
            else
                execute(sql);
        }
    }

    private void execute(String sql) throws SQLException, IOException {
        try (Statement st = db.createStatement()) {
            running = st;
            try {
                if (st.execute(sql)) {
                    Rows.send(this, st.getResultSet());
                } else {
                    complete(commandTag(sql, st.getUpdateCount()));
                }
            } finally {
                running = null;
            }
        }
    }

    /** The C tag of a statement that returns no rows. */
    static String commandTag(String sql, long count) {
        Matcher w = WORD.matcher(sql);
        List<String> words = new ArrayList<>();
        while (words.size() < 6 && w.find())
            words.add(w.group().toUpperCase(Locale.ROOT));
        String verb = words.isEmpty() ? "" : words.get(0);
        switch (verb) {
            case "INSERT":
                return "INSERT 0 " + count;
            case "UPDATE": case "DELETE": case "MERGE":
                return verb + " " + count;
            case "CREATE": case "DROP": case "ALTER": case "TRUNCATE":
                for (String x : words.subList(1, words.size()))
                    if (!Arrays.asList("OR", "REPLACE", "UNIQUE", "LOCAL", "GLOBAL", "TEMP", "TEMPORARY",
                            "CACHED", "MEMORY", "FORCE", "HASH", "SPATIAL", "PRIMARY").contains(x))
                        return verb + " " + x;
                return verb;
            default:
                return verb;
        }
    }

    // ---- external tables and the bulk load --------------------------------------------------

    private void defineExternal(String sql) throws SQLException, IOException {
        Matcher m = CREATE_EXT.matcher(sql);
        if (!m.matches())
            throw new SQLException("syntax error in CREATE EXTERNAL TABLE: " + sql);
        String key = m.group(1).toLowerCase(Locale.ROOT);
        if (externals.containsKey(key))
            throw new SQLException("external table \"" + m.group(1) + "\" already exists");
        ExternalTable t = new ExternalTable(m.group(1));
        for (String def : splitTopLevel(m.group(2))) {
            String[] parts = def.trim().split("\\s+", 2);
            if (parts[0].isEmpty())
                throw new SQLException("empty column definition in external table " + t.name);
            t.columns.add(parts[0].toLowerCase(Locale.ROOT));
        }
        parseOptions(m.group(3), t.options);
        externals.put(key, t);
        complete("CREATE EXTERNAL TABLE");
    }

    /** Splits a column list at commas outside parentheses. */
    private static List<String> splitTopLevel(String s) {
        List<String> out = new ArrayList<>();
        int depth = 0, start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '(') depth++;
            else if (c == ')') depth--;
            else if (c == ',' && depth == 0) {
                out.add(s.substring(start, i));
                start = i + 1;
            }
        }
        out.add(s.substring(start));
        return out;
    }

    /** Reads USING options: key 'quoted', key (list or 'quoted'), or key bare-word. */
    private static void parseOptions(String s, Map<String, String> options) throws SQLException {
        int i = 0, n = s.length();
        while (true) {
            while (i < n && Character.isWhitespace(s.charAt(i))) i++;
            if (i >= n) return;
            int k = i;
            while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) i++;
            if (k == i)
                throw new SQLException("syntax error in external table options at: " + s.substring(k));
            String key = s.substring(k, i).toLowerCase(Locale.ROOT);
            while (i < n && Character.isWhitespace(s.charAt(i))) i++;
            boolean paren = i < n && s.charAt(i) == '(';
            if (paren) {
                i++;
                while (i < n && Character.isWhitespace(s.charAt(i))) i++;
            }
            StringBuilder v = new StringBuilder();
            if (i < n && s.charAt(i) == '\'') {
                for (i++; i < n; i++) {
                    char c = s.charAt(i);
                    if (c == '\'') {
                        if (i + 1 < n && s.charAt(i + 1) == '\'') { v.append('\''); i++; }
                        else { i++; break; }
                    } else v.append(c);
                }
            } else {
                while (i < n && !Character.isWhitespace(s.charAt(i)) && s.charAt(i) != ')') v.append(s.charAt(i++));
            }
            if (paren) {
                while (i < n && s.charAt(i) != ')') i++;
                i++;
            }
            options.put(key, v.toString());
        }
    }

    /**
     * Replaces every reference table.column to a known external table with ?, outside quoted
     * text, and records {column index} per ?. Returns the SQL (unchanged when none is found).
     */
    private String bindExternalColumns(String sql, List<int[]> binds, ExternalTable[] found) throws SQLException {
        if (externals.isEmpty())
            return sql;
        StringBuilder sb = new StringBuilder();
        int i = 0, n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int j = i + 1;
                while (j < n && !(sql.charAt(j) == c && (j + 1 >= n || sql.charAt(j + 1) != c)))
                    j += sql.charAt(j) == c ? 2 : 1;
                sb.append(sql, i, Math.min(j + 1, n));
                i = j + 1;
            } else if (Character.isLetter(c) || c == '_') {
                int j = i;
                while (j < n && (Character.isLetterOrDigit(sql.charAt(j)) || sql.charAt(j) == '_' || sql.charAt(j) == '$')) j++;
                ExternalTable t = externals.get(sql.substring(i, j).toLowerCase(Locale.ROOT));
                int k = j;
                while (k < n && Character.isWhitespace(sql.charAt(k))) k++;
                if (t != null && k < n && sql.charAt(k) == '.') {
                    k++;
                    while (k < n && Character.isWhitespace(sql.charAt(k))) k++;
                    int e = k;
                    while (e < n && (Character.isLetterOrDigit(sql.charAt(e)) || sql.charAt(e) == '_')) e++;
                    String col = sql.substring(k, e).toLowerCase(Locale.ROOT);
                    int idx = t.columns.indexOf(col);
                    if (idx < 0)
                        throw new SQLException("column \"" + col + "\" does not exist in external table " + t.name);
                    if (found[0] != null && found[0] != t)
                        throw new SQLException("a statement may read only one external table");
                    found[0] = t;
                    binds.add(new int[] { idx });
                    sb.append('?');
                    i = e;
                } else {
                    sb.append(sql, i, j);
                    i = j;
                }
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private void bulkLoad(String original, String sql, ExternalTable t, List<int[]> binds)
            throws SQLException, IOException {
        if (!"jdbc".equalsIgnoreCase(t.option("remotesource", "")))
            throw new SQLException("external table " + t.name + " has no remote source 'jdbc'; this server reads"
                    + " external data only from the client");
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            frame('L', body(b -> { b.write(cstr(t.option("dataobject", ""))); b.writeInt(t.columns.size()); }));
            out.flush();
            int go = in.readInt();
            if (go != 1)
                throw new SQLException("bulk load: the client did not go on (sent " + go + ")");
            out.writeInt(0);
            out.writeInt(MAX_PACKET);
            out.flush();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            while (true) {
                int kind = in.readInt();
                if (kind == 3)
                    break;
                if (kind != 1)
                    throw new IOException("bulk load: unknown packet kind " + kind);
                int len = in.readInt();
                if (len < 0 || len > 16 * MAX_PACKET)
                    throw new IOException("bulk load: bad packet length " + len);
                byte[] b = new byte[len];
                in.readFully(b);
                data.write(b);
            }
            List<String[]> rows = parseData(new String(data.toByteArray(), StandardCharsets.UTF_8), t);
            boolean auto = db.getAutoCommit();
            Savepoint sp = auto ? null : db.setSavepoint();
            db.setAutoCommit(false);
            long total = 0;
            int r = 0;
            running = ps;
            try {
                for (String[] row : rows) {
                    r++;
                    if (row.length != t.columns.size())
                        throw new SQLException("row has " + row.length + " values, external table " + t.name
                                + " has " + t.columns.size() + " columns");
                    for (int p = 0; p < binds.size(); p++) {
                        String v = row[binds.get(p)[0]];
                        if (v == null)
                            ps.setNull(p + 1, Types.VARCHAR);
                        else
                            ps.setString(p + 1, v);
                    }
                    total += ps.executeUpdate();
                }
                if (auto)
                    db.commit();
            } catch (SQLException e) {
                if (auto)
                    db.rollback();
                else
                    db.rollback(sp);
                throw new SQLException("bulk load failed at data row " + r + ": " + e.getMessage(), e);
            } finally {
                running = null;
                if (auto)
                    db.setAutoCommit(true);
            }
            complete(commandTag(original, total));
        }
    }

    /** Cuts the load data into rows of values by the table's options; null stands for SQL NULL. */
    static List<String[]> parseData(String s, ExternalTable t) {
        char delim = first(t.option("delimiter", "|"), '|');
        char esc = first(t.option("escapechar", ""), (char) 0);
        String qv = t.option("quotedvalue", "no").toLowerCase(Locale.ROOT);
        char quote = qv.equals("yes") || qv.equals("single") ? '\'' : qv.equals("double") ? '"' : (char) 0;
        String nullValue = t.option("nullvalue", "null");
        boolean crInString = t.option("crinstring", "no").equalsIgnoreCase("yes")
                || t.option("crinstring", "no").equalsIgnoreCase("true");
        List<String[]> rows = new ArrayList<>();
        List<String> row = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean inQuote = false, quoted = false, literal = false;
        int n = s.length();
        for (int i = 0; i < n; i++) {
            char c = s.charAt(i);
            if (esc != 0 && c == esc && i + 1 < n) {
                cur.append(s.charAt(++i));
                literal = true;
            } else if (inQuote) {
                if (c == quote && i + 1 < n && s.charAt(i + 1) == quote) {
                    cur.append(quote);
                    i++;
                } else if (c == quote) {
                    inQuote = false;
                } else {
                    cur.append(c);
                }
            } else if (quote != 0 && c == quote && cur.length() == 0 && !quoted && !literal) {
                inQuote = quoted = true;
            } else if (c == delim || c == '\n' || (c == '\r' && !crInString && i + 1 < n && s.charAt(i + 1) == '\n')) {
                if (c == '\r')
                    i++;
                String v = cur.toString();
                row.add(!quoted && !literal && v.equalsIgnoreCase(nullValue) ? null : v);
                cur.setLength(0);
                quoted = literal = false;
                if (c != delim) {
                    rows.add(row.toArray(new String[0]));
                    row.clear();
                }
            } else {
                cur.append(c);
            }
        }
        if (cur.length() > 0 || quoted || literal || !row.isEmpty()) {
            String v = cur.toString();
            row.add(!quoted && !literal && v.equalsIgnoreCase(nullValue) ? null : v);
            rows.add(row.toArray(new String[0]));
        }
        return rows;
    }

    private static char first(String s, char dflt) {
        return s == null || s.isEmpty() ? dflt : s.charAt(0);
    }

    // ---- framing ----------------------------------------------------------------------------

    interface BodyWriter {
        void write(DataOutputStream b) throws IOException;
    }

    static byte[] body(BodyWriter w) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bos);
        w.write(d);
        d.flush();
        return bos.toByteArray();
    }

    /** A framed server message: tag, int32 body length, int32 the tag again, body. */
    void frame(char tag, byte[] body) throws IOException {
        out.write(tag);
        out.writeInt(body.length);
        out.writeInt(tag);
        out.write(body);
    }

    void complete(String tag) throws IOException {
        frame('C', cstr(tag));
    }

    private void notice(String text) throws IOException {
        frame('N', cstr(text));
    }

    static byte[] cstr(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        return Arrays.copyOf(b, b.length + 1);
    }

    private String readCString() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != 0; ) {
            if (c == -1)
                throw new EOFException();
            b.write(c);
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }
}
