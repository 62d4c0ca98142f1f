/*
 * Drives the data-source panel in a real JFrame inside the test JVM: it clicks buttons found by
 * their text, fills fields found by their label, and answers the dialogs the panel opens. Before
 * each test, one listed source is added through Driver and then the frame is built. After each
 * test, every gui_it source is removed, showing dialogs are hidden, and the ini file's saved bytes
 * are restored. Swing work goes through onEdt, which runs it on the event thread and rethrows its
 * exception. Clicks are queued with invokeLater instead, because a click that opens a modal dialog
 * would block invokeAndWait, so window and answer poll for such dialogs by title.
 */
package org.cytevio.ui.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.cytevio.Driver;
import org.cytevio.TestSupport;
import org.cytevio.dsn.DataSource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the real window in this JVM. The Driver comes from the packaged jar, so the file is
 * target/nzjdbc.ini: it is read before and put back after each test.
 */
class GuiIT {
	private static final File INI = new File("target/nzjdbc.ini");
	/**
	 * Null when no file existed before the tests, in which case close deletes the file instead of
	 * writing it back.
	 */
	private static byte[] saved;
	private JFrame frame;
	private DataSourcePanel panel;

	@BeforeAll
	static void saveIni() throws Exception {
		// The whole class is skipped, not failed, when there is no display.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Class.forName("org.cytevio.Driver");
		saved = INI.exists() ? Files.readAllBytes(INI.toPath()) : null;
	}

	@BeforeEach
	void open() throws Exception {
		DataSource ds = new DataSource("gui_it_listed");
		ds.setDescription("listed by the test");
		// Added before the panel is built, so the table shows this source from the start.
		Driver.addDatasource(ds);
		onEdt(() -> {
			panel = new DataSourcePanel();
			frame = new JFrame("GuiIT");
			frame.getContentPane().add(panel);
			frame.setSize(450, 240);
			frame.setVisible(true);
			return null;
		});
	}

	@AfterEach
	void close() throws Exception {
		// Every source a test adds carries the gui_it prefix, so this also removes sources left
		// behind by a failed test.
		for (String name : Driver.getDatasourceNames())
			if (name.startsWith("gui_it"))
				Driver.removeDatasource(name);
		onEdt(() -> {
			// A failed test may leave a modal dialog open; hiding it ends its wait.
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					w.setVisible(false);
			frame.dispose();
			return null;
		});
		// Writing back the saved bytes undoes every change the panel made to the file.
		if (saved != null)
			Files.write(INI.toPath(), saved);
		else
			INI.delete();
	}

	@Test
	void listsTheDataSources() throws Exception {
		// Rows read as name|description, from the table's first two columns.
		assertTrue(rows().contains("gui_it_listed|listed by the test"), rows().toString());
	}

	@Test
	void addValidatesThenSaves() throws Exception {
		click(panel, "Add");
		JDialog dialog = window("Datasource Configuration");
		// Several fields are made invalid at once, to show that one Ok reports every error in a
		// single message.
		type(dialog, "Data Source", "");
		type(dialog, "Port", "54x");
		type(dialog, "Batch Size", "-1");
		type(dialog, "Login Timeout", "");
		type(dialog, "Host", " ");
		type(dialog, "Database", "");
		click(dialog, "Ok");
		String errors = answer("Error", JOptionPane.OK_OPTION);
		for (String e : List.of("Invalid Datasource name", "Invalid value for Port.", "Invalid value for Batch Size.",
				"Host name not specified", "Database name not specified."))
			assertTrue(errors.contains(e), errors);
		// An empty login timeout is accepted, so it is not among the errors.
		assertFalse(errors.contains("Login Timeout"), errors);
		// gui_it_LISTED differs from the listed source only in case, and still counts as existing.
		type(dialog, "Data Source", "gui_it_LISTED");
		type(dialog, "Port", "5480");
		type(dialog, "Batch Size", "64");
		type(dialog, "Host", "localhost");
		type(dialog, "Database", "system");
		click(dialog, "Ok");
		assertEquals("Errors : \nDatasource already exists\n", answer("Error", JOptionPane.OK_OPTION));
		// A refused name must not reach the file.
		assertFalse(ini().contains("gui_it"));

		type(dialog, "Data Source", "gui_it_added");
		click(dialog, "Ok");
		assertEquals("Data source added successfully.", answer("Success", JOptionPane.OK_OPTION));
		// A successful add closes the dialog.
		assertFalse(dialog.isVisible());
		assertTrue(rows().contains("gui_it_added|"), rows().toString());
		String ini = ini();
		assertTrue(ini.contains("[gui_it_added]") && ini.contains("batchSize=64"), ini);
	}

	@Test
	void editAndRemoveNeedASelectedRow() throws Exception {
		onEdt(() -> {
			// With no row selected, Remove shows an error instead of a confirmation.
			table().clearSelection();
			return null;
		});
		// Added to Driver only, for the remove at the end whose save fails.
		Driver.addDatasource(new DataSource("gui_it_unsaved"));
		click(panel, "Remove");
		assertEquals("Please select a data source to remove.", answer("Error", JOptionPane.OK_OPTION));
		// The row is found by its content, since the table's order is not assumed.
		int row = rows().indexOf("gui_it_listed|listed by the test");
		onEdt(() -> {
			table().setRowSelectionInterval(row, row);
			return null;
		});
		click(panel, "Edit");
		JDialog dialog = window("Datasource Configuration");
		// Edit fills the dialog from the selected row.
		assertEquals("gui_it_listed", field(dialog, "Data Source").getText());
		type(dialog, "Description", "edited");
		type(dialog, "Host", "localhost");
		type(dialog, "Database", "system");
		click(dialog, "Ok");
		assertEquals("Data source modified successfully.", answer("Success", JOptionPane.OK_OPTION));
		assertTrue(ini().contains("description=edited"));
		onEdt(() -> {
			table().setRowSelectionInterval(row, row);
			return null;
		});
		click(panel, "Remove");
		answer("Confirmation", JOptionPane.YES_OPTION);
		assertEquals("Data source removed successfully.", answer("Success", JOptionPane.OK_OPTION));
		assertFalse(ini().contains("gui_it_listed"));
		assertFalse(Driver.isPresent("gui_it_listed"));

		// a remove that can't be saved: the table still shows the driver's list
		Files.delete(INI.toPath());
		// A directory with a child now sits where the file was, so writing the file fails.
		Files.createDirectories(INI.toPath().resolve("busy"));
		int last = rows().size() - 1;
		assertTrue(rows().get(last).startsWith("gui_it_unsaved|"), rows().toString());
		onEdt(() -> {
			table().setRowSelectionInterval(last, last);
			return null;
		});
		click(panel, "Remove");
		answer("Confirmation", JOptionPane.YES_OPTION);
		answer("Error", JOptionPane.OK_OPTION);
		// The child goes first, because Files.delete refuses a directory that is not empty.
		Files.delete(INI.toPath().resolve("busy"));
		Files.delete(INI.toPath());
		// The source is gone from the table even though the file could not be written.
		assertFalse(rows().toString().contains("gui_it_unsaved"), rows().toString());
	}

	@Test
	void testConnectionReportsVersionsOrTheReason() throws Exception {
		// The count before, to show that cancelling adds no source.
		int count = Driver.getDatasourceNames().length;
		click(panel, "Add");
		JDialog dialog = window("Datasource Configuration");
		type(dialog, "Host", "localhost");
		type(dialog, "Port", "" + TestSupport.port());
		type(dialog, "Database", "system");
		type(dialog, "User", TestSupport.USER);
		type(dialog, "Password", TestSupport.PASSWORD);
		click(dialog, "Test Connection");
		String ok = answer("Connection Status", JOptionPane.OK_OPTION);
		assertTrue(ok.startsWith("Connection Status : Success") && ok.contains("Product Version: Release ")
				&& ok.contains("Cytevio JDBC Driver Version: " + Driver.getVersion()), ok);
		type(dialog, "Password", "wrong");
		click(dialog, "Test Connection");
		String failed = answer("Connection Status", JOptionPane.OK_OPTION);
		// The prefix is 37 characters, so more than 40 means at least four characters of reason.
		assertTrue(failed.startsWith("Connection Status : Failure\nReason : ") && failed.length() > 40, failed);
		click(dialog, "Cancel");
		// The dialog may close after answer returns, so visibility is polled for up to 100 tries
		// of 100 ms, about ten seconds.
		answer("Confirmation", JOptionPane.YES_OPTION);
		for (int i = 0; i < 100 && onEdt(dialog::isVisible); i++)
			Thread.sleep(100);
		assertFalse(onEdt(dialog::isVisible));
		assertEquals(count, Driver.getDatasourceNames().length);
	}

	// ---- helpers: everything touching Swing runs on the event thread ----

	private static <T> T onEdt(Callable<T> c) throws Exception {
		// invokeAndWait blocks until the callable has run on the event thread; these references
		// carry its result or its exception back to this thread.
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		// The callable's exception is rethrown as itself, not wrapped.
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	private static String ini() throws Exception {
		// A missing file reads as empty text, so contains checks simply fail.
		return INI.exists() ? Files.readString(INI.toPath()) : "";
	}

	private List<String> rows() throws Exception {
		return onEdt(() -> {
			List<String> rows = new ArrayList<>();
			// A null cell shows up as the text null.
			for (int i = 0; i < table().getRowCount(); i++)
				rows.add(table().getValueAt(i, 0) + "|" + table().getValueAt(i, 1));
			return rows;
		});
	}

	private JTable table() {
		return (JTable) find(panel, c -> c instanceof JTable);
	}

	/** Clicks later, as the click may open a modal dialog that blocks until answered. */
	private static void click(Container root, String text) throws Exception {
		// A button with no matching text gives null, and the b::doClick reference then throws
		// NullPointerException on this thread.
		AbstractButton b = onEdt(() -> (AbstractButton) find(root, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())));
		SwingUtilities.invokeLater(b::doClick);
	}

	/** The text component placed right after the label with the given text. */
	private static JTextComponent field(Container root, String label) throws Exception {
		return onEdt(() -> {
			Component l = find(root, c -> c instanceof JLabel && label.equals(((JLabel) c).getText()));
			Container parent = l.getParent();
			// The field must be the label's next sibling in the same container; the loop stops
			// before the last child, which has no next one.
			for (int i = 0; i < parent.getComponentCount() - 1; i++)
				if (parent.getComponent(i) == l)
					return (JTextComponent) parent.getComponent(i + 1);
			throw new AssertionError(label);
		});
	}

	private static void type(Container root, String label, String text) throws Exception {
		JTextComponent f = field(root, label);
		onEdt(() -> {
			// setText replaces the whole text, and an empty string clears the field.
			f.setText(text);
			return null;
		});
	}

	/**
	 * Depth-first search in component order; a matching container is returned before its children
	 * are searched.
	 */
	private static Component find(Container root, java.util.function.Predicate<Component> p) {
		for (Component c : root.getComponents()) {
			if (p.test(c))
				return c;
			if (c instanceof Container) {
				Component found = find((Container) c, p);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static JDialog window(String title) throws Exception {
		// Polls 300 times at 100 ms, about 30 seconds, because a click queued with invokeLater
		// opens its dialog later.
		for (int i = 0; i < 300; i++) {
			JDialog d = onEdt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
						return (JDialog) w;
				return null;
			});
			if (d != null)
				return d;
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Waits for the option pane with the title, returns its message text and answers it. */
	private static String answer(String title, int option) throws Exception {
		JDialog d = window(title);
		return onEdt(() -> {
			JOptionPane pane = (JOptionPane) find(d.getContentPane(), c -> c instanceof JOptionPane);
			Object m = pane.getMessage();
			// Setting the value closes the option pane's dialog and returns this option to the
			// panel's waiting call.
			pane.setValue(option);
			// A message that is a text component gives its text; any other message gives its
			// string form.
			return m instanceof JTextComponent ? ((JTextComponent) m).getText() : String.valueOf(m);
		});
	}
}
