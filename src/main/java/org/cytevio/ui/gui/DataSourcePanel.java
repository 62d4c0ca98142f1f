/*
 * Builds the Swing panel that lists data sources in a read-only table, with buttons to add, edit,
 * remove, get help or exit. init creates the table over a TableModel, the buttons, the listeners
 * and fixed pixel bounds. The panel itself handles every button click and table mouse event. Each
 * action maps the selected row to a DataSource through the model and delegates to Dialogs or
 * Driver. After a change, add, edit and remove call model.refresh, which rebuilds the rows from
 * the model's data source list.
 */
package org.cytevio.ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.cytevio.Driver;
import org.cytevio.dsn.DataSource;
import org.cytevio.ui.Main;
import org.cytevio.ui.UIConstants;

public class DataSourcePanel extends JPanel implements ActionListener, UIConstants, MouseListener {

  private JLabel dsnLabel;
  private JButton add;
  private JButton remove;
  private JButton edit;
  private JButton exit;
  private JButton help;
  private JScrollPane tablePane;
  private JTable table;
  private TableModel model;
  private JTableHeader header;

  public DataSourcePanel() {
    init();
  }

  public void init() {
    // With no layout manager, every child is placed only by the explicit bounds set in setBounds.
    this.setLayout(null);

    dsnLabel = new JLabel("List of Data Sources");

    model = new TableModel(this);
    table = new JTable(model);

    header = table.getTableHeader();
    header.setResizingAllowed(true);
    tablePane = new JScrollPane(table);

    add = createButton("Add", KeyEvent.VK_A, "Displays a dialog box to add a new data source.");
    remove = createButton("Remove", KeyEvent.VK_R, "Displays a dialog box to remove the selected data source.");
    edit = createButton("Edit", KeyEvent.VK_E, "Displays a dialog box to modify the selected data source.");
    exit = createButton("Exit", KeyEvent.VK_X, "Closes the window.");
    help = createButton("Help", KeyEvent.VK_H, "Displays Help dialog.");

    // setBounds must follow table creation, since it looks columns up by the identifiers the model
    // set and sizes them from the pane width it has just assigned.
    addListeners();
    setBounds();
    addComponents();
  }

  private void addListeners() {
    add.addActionListener(this);
    remove.addActionListener(this);
    edit.addActionListener(this);
    exit.addActionListener(this);
    help.addActionListener(this);

    table.addMouseListener(this);
  }

  private void addComponents() {
    this.add(dsnLabel);
    this.add(tablePane);

    this.add(add);
    this.add(edit);
    this.add(remove);
    this.add(exit);
    this.add(help);
  }

  private void setBounds() {
    dsnLabel.setBounds(20, 5, 225, 20);
    tablePane.setBounds(20, 30, 300, 150);

    add.setBounds(340, 30, 80, 20);
    edit.setBounds(340, 60, 80, 20);
    remove.setBounds(340, 90, 80, 20);
    help.setBounds(340, 120, 80, 20);
    exit.setBounds(340, 150, 80, 20);
    
    // Splits the 300-pixel pane width 30/70, giving 90 and 210 pixels; getColumn finds columns by
    // the identifiers set in TableModel.
    table.getColumn("Data Source").setPreferredWidth(tablePane.getWidth() * 30 / 100);
    table.getColumn("Description").setPreferredWidth(tablePane.getWidth() * 70 / 100);
  }

  public void actionPerformed(ActionEvent ae) {
    String actionCommand = ae.getActionCommand();
    // Read before dispatch for every button; with no row selected, getSelectedRow returns -1 and
    // getDataSource gives null, which edit and remove report in an error dialog.
    DataSource selectedDatasource = model.getDataSource(table.getSelectedRow());

    // A JButton's action command defaults to its label text, so the incoming command is matched
    // against each button's own command.
    if (actionCommand.equals(exit.getActionCommand())) {
      Main.exit();
      
    } else if (actionCommand.equals(help.getActionCommand())) {
      help();
      
    } else if (actionCommand.equals(add.getActionCommand())) {
      add();
      
    } else if (actionCommand.equalsIgnoreCase(edit.getActionCommand())) {
      edit(selectedDatasource);
      
    } else if (actionCommand.equalsIgnoreCase(remove.getActionCommand())) {
      remove(selectedDatasource);
      
    }
  }

  private void help() {
    Dialogs.showHelpDialog(
              "Users can add, edit or remove data sources by using this panel. Data sources are stored in the file "
              + "\"nzjdbc.ini\" which is located in the same directory where driver's jar file is located.\n"
              + "List of all data sources present in the configuration file is displayed in left pane. \n\n"
              + "Following are the steps to manage Data sources:\n" + "Add:\n" + "1. Click \"Add\" button. A pop up dialog box will appear.\n"
              + "2. Enter the properties for the new data source in the popped dialog box. \n" + "3. Click \"Ok\" button to save the data source. \n"
              + "4. Click \"Cancel\" button to discard the changes. \n\n" + "Remove:\n"
              + "1. Select data source name to be removed, from the list of data sources.\n" + "2. Click \"Remove\" button to remove the selected data source. \n\n"
              + " Edit:\n" + "1. Select data source to be modified from the list of data sources. \n"
              + "2. Click \"Edit\" button or double click on the data source name. A pop up dialog box will appear. \n"
              + "3. The dialog box shows all the properties for the selected data source. \n" + "4. Modify the properties for the data source. \n"
              + "5. Click \"Ok\" button to save the changes. \n" + "6. Click \"Cancel\" button to discard the changes.", this
    );
  }

  /**
   * Opens the data source dialog filled from the selection; a non-null result counts as saved, so
   * the rows are rebuilt and success is shown, while null changes nothing.
   */
  private void edit(DataSource selectedDatasource) {

    if (selectedDatasource == null) {
      Dialogs.showErrorDialog("Please select a data source to edit.", this);
      
    } else if (Dialogs.showDatasourceDialog(selectedDatasource) != null) {
      model.refresh();
      Dialogs.showSuccessDialog("Data source modified successfully.", this);
    }
  }

  /**
   * Same flow as edit, but with an empty dialog and no selection needed.
   */
  private void add() {
    if (Dialogs.showDatasourceDialog() != null) {
      model.refresh();
      Dialogs.showSuccessDialog("Data source added successfully.", this);
    }
  }

  /**
   * Asks for confirmation first; declining leaves the list untouched.
   */
  private void remove(DataSource selectedDatasource) {

    if (selectedDatasource == null) {
      Dialogs.showErrorDialog("Please select a data source to remove.", this);
      
    } else if (Dialogs.showConfirmDialog("Are you sure you want to delete ?", this)) {
      try {
        // Removes from the driver's list, then persists it; any exception is shown as an error
        // dialog, and the table is refreshed either way, as the list may have changed.
        Driver.removeDataSource(selectedDatasource);
        Driver.save();
        model.refresh();
        Dialogs.showSuccessDialog("Data source removed successfully.", this);
      } catch (Exception ex) {
        model.refresh();
        Dialogs.showErrorDialog(ex.getMessage(), this);
      }
    }
  }

  private JButton createButton(String name, int mnemonic, String toolTip) {
    JButton button = new JButton(name);
    button.setToolTipText(toolTip);
    button.setMnemonic(mnemonic);
    return button;
  }

  /**
   * Table model built on the Vector returned by Driver.getDatasources() when the model is created;
   * refresh rereads that same Vector and does not fetch the list again.
   */
  private static class TableModel extends DefaultTableModel {
    
    /**
     * Row i of the table is element i of this Vector, an order that getDataSource relies on.
     */
    private Vector datasources;
    private final DataSourcePanel panel;
    
    public TableModel(DataSourcePanel panel) {
      this.panel = panel;
      this.setColumnIdentifiers(new String[] {"Data Source", "Description"});
      datasources = Driver.getDatasources();
      // After the column identifiers are set there are no rows yet, so refresh fills them from
      // datasources.
      this.refresh();
    }

    public DataSource getDataSource(int row) {
      // Rejects out-of-range rows by returning null, including the -1 that JTable reports with no
      // selection.
      if (row >= 0 && row < datasources.size()) {
        return (DataSource) datasources.get(row);
      }
      return null;
    }
    
    public void refresh() {
      
      // Clears every row before re-adding, so repeated refreshes do not duplicate entries; three
      // data sources give exactly three rows each time.
      while (getRowCount() > 0) {
        this.removeRow(0);
      }
      int rowCount = datasources.size();
      
      for (int i = 0; i < rowCount; i++) {
        DataSource dataSource = (DataSource) datasources.get(i);
        addRow(new String[] { dataSource.getName(), dataSource.getDescription() });
      }
    }
    
    /**
     * Removes the entry from the held Vector only; the visible rows stay until refresh is called.
     */
    public void removeDatasource(int i) {
      datasources.remove(i);
    }
    
    /**
     * Returns false for every cell, so the table cannot be edited in place and changes go through
     * the dialogs.
     */
    public boolean isCellEditable(int row, int col) {
      return false;
    }
  }
  
  /**
   * A double click on the table edits the selected row, the same path as the Edit button.
   */
  public void mouseClicked(MouseEvent me) {
    if (me.getClickCount() == 2 && me.getSource() == table) {
      edit(model.getDataSource(table.getSelectedRow()));
    }
  }
  
  /**
   * The remaining MouseListener methods are required by the interface and do nothing.
   */
  public void mouseEntered(MouseEvent me) {
  }
  
  public void mouseExited(MouseEvent me) {
  }
  
  public void mousePressed(MouseEvent me) {
  }
  
  public void mouseReleased(MouseEvent me) {
  }
}
