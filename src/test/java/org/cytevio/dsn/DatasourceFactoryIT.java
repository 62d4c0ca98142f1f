/*
 * Writes ini text into a per-test temporary folder, opens a DatasourceFactory on it and loads it.
 * It checks the sources read, what store writes back, and the errors for bad values, a missing
 * file and clashing names.
 */
package org.cytevio.dsn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.cytevio.enums.LogLevel;
import org.cytevio.enums.LoggerType;
import org.cytevio.enums.SecurityLevel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** nzjdbc.ini as DatasourceFactory reads and writes it (each test its own file). */
class DatasourceFactoryIT {
	@TempDir
	Path dir;

	/**
	 * Writes ini to the file name inside dir, opens a factory on that path and loads it. A load
	 * error reaches the caller.
	 */
	private DatasourceFactory load(String name, String ini) throws Exception {
		File f = dir.resolve(name).toFile();
		Files.writeString(f.toPath(), ini);
		DatasourceFactory factory = DatasourceFactory.getFactory(f.getPath());
		factory.load();
		return factory;
	}

	@Test
	void storeWritesWhatLoadReadsBack() throws Exception {
		// Holds a comment, a key before any section, a key padded with spaces, an unknown key and
		// an empty section. The lookup of ONE and HOST ignores case, and h1 is trimmed.
		DatasourceFactory factory = load("a.ini", "; comment\nhost=before any section\n[one]\nHOST = h1 \nunknown=x\n\n[two]\n");
		assertEquals("h1", factory.getDataSource("ONE").getHost());
		DataSource ds = new DataSource("three");
		ds.setDescription("all set");
		ds.setBatchSize(7);
		ds.setLoginTimeout(9);
		ds.setLogLevel(LogLevel.ENTRY_EXIT);
		ds.setLoggerType(LoggerType.HTML);
		ds.setLogDirPath("/var/log");
		ds.setUser("u");
		ds.setPassword("p");
		ds.setDatabase("db");
		ds.setHost("h3");
		ds.setPort(1234);
		ds.setReadOnly(true);
		ds.setAutoCommit(false);
		ds.setSecurityLevel(SecurityLevel.PREFERRED_SECURED);
		ds.setCaCertificate("/ca.pem");
		ds.setProtocol("cytevio");
		factory.addDatasource(ds);
		factory.store();

		Path copy = dir.resolve("b.ini");
		// A copy under a new name is loaded by a second factory. It must hold all three sections
		// with equal toString for each, and the comment is not written back.
		Files.copy(dir.resolve("a.ini"), copy);
		DatasourceFactory back = load("b.ini", Files.readString(copy));
		assertEquals(3, back.getDatasourceNames().length);
		assertEquals(DatasourceFactory.toString(ds), DatasourceFactory.toString(back.getDataSource("three")));
		assertEquals(DatasourceFactory.toString(factory.getDataSource("one")), DatasourceFactory.toString(back.getDataSource("one")));
		assertFalse(Files.readString(copy).contains("comment"));
	}

	@Test
	void badIntegersAndBooleansStopTheLoadOtherBadValuesDoNot() throws Exception {
		// A bad integer or boolean fails the whole load with the value quoted, and a missing file
		// fails too.
		DatasourceException e = assertThrows(DatasourceException.class, () -> load("int.ini", "[a]\nport=54x\n"));
		assertEquals("Invalid integer value '54x'.", e.getMessage());
		e = assertThrows(DatasourceException.class, () -> load("bool.ini", "[a]\nreadonly=yes\n"));
		assertEquals("Invalid boolean value 'yes'.", e.getMessage());
		assertThrows(DatasourceException.class, () -> DatasourceFactory.getFactory(dir.resolve("none.ini").toString()).load());

		// Unknown enum values do not fail: the security level falls back to DEFAULT, and logger
		// type and log level stay null.
		DatasourceFactory factory = load("enum.ini", "[a]\nsecurityLevel=ONLY_SECURED\nloggerType=xml\nlogLevel=loud\n[b]\n");
		DataSource a = factory.getDataSource("a");
		assertSame(SecurityLevel.DEFAULT, a.getSecurityLevel());
		assertNull(a.getLoggerType());
		assertNull(a.getLogLevel());
		// storing a source with no logger type still writes every section
		factory.store();
		String ini = Files.readString(dir.resolve("enum.ini"));
		// A null logger type is written as the text null, and section b still follows it.
		assertTrue(ini.contains("loggerType=null") && ini.contains("[b]"), ini);
	}

	@Test
	void namesAreUniqueIgnoringCase() throws Exception {
		// Sales is stored as given, so adding SALES clashes, a missing name fails to remove, and
		// sales removes it.
		DatasourceFactory factory = load("names.ini", "[Sales]\n");
		DatasourceException e = assertThrows(DatasourceException.class, () -> factory.addDatasource(new DataSource("SALES")));
		assertEquals("Datasource already present.", e.getMessage());
		e = assertThrows(DatasourceException.class, () -> factory.removeDatasource("other"));
		assertEquals("Datasource does not exist.", e.getMessage());
		factory.removeDatasource("sales");
		assertEquals(0, factory.getDatasourceNames().length);
	}
}
