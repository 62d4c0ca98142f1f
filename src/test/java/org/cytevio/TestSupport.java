package org.cytevio;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cytevio.server.StandInServer;

/** Starts the stand-in server of stubs/ for the tests and runs the packaged jar. */
public final class TestSupport {
	public static final String USER = "admin";
	public static final String PASSWORD = "password";
	private static int port;

	/** The port of a shared md5 stand-in serving "system", started once per JVM. */
	public static synchronized int port() throws IOException {
		if (port == 0)
			port = new StandInServer(0, USER, PASSWORD, List.of("system"), "md5", null, null).start();
		return port;
	}

	public static String url() throws IOException {
		return "jdbc:cytevio://localhost:" + port() + "/system";
	}

	public static Connection connect(String options) throws Exception {
		Class.forName("org.cytevio.Driver");
		return DriverManager.getConnection(url() + options, USER, PASSWORD);
	}

	/** A copy of the packaged jar in the test's own temporary folder, so that its nzjdbc.ini is the test's own. */
	public static File jarCopy(File dir) throws IOException {
		File jar = new File(dir, "cytevio-jdbc.jar");
		Files.copy(new File("target/cytevio-jdbc.jar").toPath(), jar.toPath());
		return jar;
	}

	/** Runs the jar with stdin fed and returns its standard output and error. */
	public static String[] runJar(File jar, String stdin, String... args) throws Exception {
		List<String> command = new java.util.ArrayList<>(List.of(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar", jar.getPath()));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).start();
		process.getOutputStream().write(stdin.getBytes(StandardCharsets.UTF_8));
		process.getOutputStream().close();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		Thread errReader = new Thread(() -> copy(process.getErrorStream(), err));
		errReader.start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(process.getInputStream(), out);
		if (!process.waitFor(60, TimeUnit.SECONDS))
			process.destroyForcibly();
		errReader.join();
		return new String[] { out.toString(StandardCharsets.UTF_8), err.toString(StandardCharsets.UTF_8) };
	}

	private static void copy(InputStream in, ByteArrayOutputStream out) {
		try {
			in.transferTo(out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
