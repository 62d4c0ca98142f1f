/*
 * A stand-in for the Cytevio database server, used because the real server can't be had.
 * It speaks the driver's wire protocol and keeps the
 * data in in-memory H2 databases, one per database name it serves.
 */
package org.cytevio.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens for driver connections, runs one {@link Session} thread per connection, routes cancel
 * requests and notifications between sessions, and owns the H2 databases.
 */
public class StandInServer implements AutoCloseable {

    /** The answer of {@code select version()}, computed by H2 through the alias VERSION. */
    static final String VERSION = "Release 7.2.1 (stand-in)";

    private static final AtomicInteger INSTANCES = new AtomicInteger();

    private final int port;
    final String user;
    final String password;
    private final List<String> databases;
    final String authMethod;
    private final String keystorePath;
    private final String keystorePassword;
    private final int instance = INSTANCES.incrementAndGet();

    volatile SSLContext sslContext;
    private volatile ServerSocket serverSocket;
    private volatile boolean closed;
    private Thread acceptor;
    private final Map<String, Connection> keepers = new LinkedHashMap<>();
    private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
    private final Set<Session> allSessions = ConcurrentHashMap.newKeySet();
    private final Map<String, Set<Session>> listeners = new ConcurrentHashMap<>();
    private final AtomicInteger nextPid = new AtomicInteger(1000);

    public StandInServer(int port, String user, String password, List<String> databases,
                         String authMethod, String keystorePath, String keystorePassword) {
        String auth = authMethod == null ? "md5" : authMethod.toLowerCase(Locale.ROOT);
        if (!auth.equals("md5") && !auth.equals("crypt") && !auth.equals("cleartext"))
            throw new IllegalArgumentException("auth method must be md5, crypt or cleartext: " + authMethod);
        if (databases == null || databases.isEmpty())
            throw new IllegalArgumentException("at least one database is needed");
        this.port = port;
        this.user = user;
        this.password = password == null ? "" : password;
        this.databases = new ArrayList<>(databases);
        this.authMethod = auth;
        this.keystorePath = keystorePath;
        this.keystorePassword = keystorePassword;
    }

    /** The H2 function behind the alias VERSION. */
    public static String version() {
        return VERSION;
    }

    /** Binds (port 0 = a free port), serves on background threads, returns the bound port. */
    public synchronized int start() throws IOException {
        if (serverSocket != null || closed)
            throw new IllegalStateException("server already started or closed");
        if (keystorePath != null)
            sslContext = loadSsl(keystorePath, keystorePassword);
        org.h2.Driver.load();
        try {
            for (String db : databases) {
                Connection c = DriverManager.getConnection(h2Url(db), "sa", "");
                try (Statement st = c.createStatement()) {
                    st.execute("CREATE ALIAS IF NOT EXISTS VERSION FOR '" + StandInServer.class.getName() + ".version'");
                }
                keepers.put(db, c);
            }
        } catch (SQLException e) {
            close();
            throw new IOException("cannot open the H2 databases: " + e.getMessage(), e);
        }
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(port));
        serverSocket = ss;
        acceptor = new Thread(this::acceptLoop, "stand-in-acceptor-" + ss.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
        return ss.getLocalPort();
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = serverSocket.accept();
                s.setTcpNoDelay(true);
                Session session = new Session(this, s);
                allSessions.add(session);
                Thread t = new Thread(session, "stand-in-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!closed)
                    System.err.println("stand-in server: accept failed: " + e.getMessage());
            }
        }
    }

    private static SSLContext loadSsl(String path, String pw) throws IOException {
        char[] pass = pw == null ? new char[0] : pw.toCharArray();
        try (InputStream in = new FileInputStream(path)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load keystore " + path + ": " + e.getMessage(), e);
        }
    }

    /** Stops listening, ends every session and drops the in-memory databases. */
    public synchronized void close() {
        closed = true;
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Session s : allSessions)
            s.kill();
        for (Connection c : keepers.values()) {
            try (Statement st = c.createStatement()) {
                st.execute("SHUTDOWN");
            } catch (SQLException ignored) {
            }
            try {
                c.close();
            } catch (SQLException ignored) {
            }
        }
        keepers.clear();
    }

    // ---- used by sessions -------------------------------------------------------------------

    String h2Url(String db) {
        return "jdbc:h2:mem:" + db + "_s" + instance + ";DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=5000";
    }

    /** The served database a client's name stands for (names match ignoring case), or null. */
    String servedName(String requested) {
        for (String db : databases)
            if (db.equalsIgnoreCase(requested))
                return db;
        return null;
    }

    List<String> databases() {
        return Collections.unmodifiableList(databases);
    }

    int register(Session s) {
        int pid = nextPid.incrementAndGet();
        sessions.put(pid, s);
        return pid;
    }

    void unregister(Session s) {
        sessions.remove(s.pid, s);
        allSessions.remove(s);
        unlistenAll(s);
    }

    void cancel(int pid, int key) {
        Session s = sessions.get(pid);
        if (s != null && s.cancelKey == key)
            s.cancelRunning();
    }

    void listen(Session s, String channel) {
        listeners.computeIfAbsent(channel, k -> ConcurrentHashMap.newKeySet()).add(s);
    }

    void unlisten(Session s, String channel) {
        Set<Session> set = listeners.get(channel);
        if (set != null)
            set.remove(s);
    }

    void unlistenAll(Session s) {
        for (Set<Session> set : listeners.values())
            set.remove(s);
    }

    void notifyListeners(int fromPid, String channel) {
        Set<Session> set = listeners.get(channel);
        if (set != null)
            for (Session s : set)
                s.queueNotification(fromPid, channel);
    }

    // ---- command line -----------------------------------------------------------------------

    public static void main(String[] args) throws Exception {
        int port = 5480;
        String user = "admin", password = "password", auth = "md5", keystore = null, keystorePassword = null;
        List<String> dbs = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--help") || a.equals("-h")) {
                System.out.println("usage: java -jar cytevio-server.jar"
                        + " [--port N] [--user U] [--password P] [--database NAME]... [--auth md5|crypt|cleartext]"
                        + " [--keystore FILE.p12 --keystore-password PW]");
                return;
            }
            if (i + 1 >= args.length)
                throw new IllegalArgumentException("missing value for " + a);
            String v = args[++i];
            switch (a) {
                case "--port": port = Integer.parseInt(v); break;
                case "--user": user = v; break;
                case "--password": password = v; break;
                case "--database":
                    for (String d : v.split(","))
                        if (!d.trim().isEmpty())
                            dbs.add(d.trim());
                    break;
                case "--auth": auth = v; break;
                case "--keystore": keystore = v; break;
                case "--keystore-password": keystorePassword = v; break;
                default: throw new IllegalArgumentException("unknown option " + a);
            }
        }
        if (dbs.isEmpty())
            dbs.add("system");
        StandInServer server = new StandInServer(port, user, password, dbs, auth, keystore, keystorePassword);
        int bound = server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::close));
        System.out.println("Cytevio stand-in server listening on port " + bound + " (databases " + dbs
                + ", auth " + auth + (keystore != null ? ", SSL offered" : "") + ", version \"" + VERSION + "\")");
        System.out.flush();
        server.acceptor.join();
    }
}
