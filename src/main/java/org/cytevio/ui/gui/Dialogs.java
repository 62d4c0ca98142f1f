package org.cytevio.ui.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import org.cytevio.Driver;
import org.cytevio.dsn.DataSource;
import org.cytevio.ui.UIConstants;

/**
 * Dialogs provides access to all the dialogs used by the DSN configuration GUI.
 * 
 */
public class Dialogs implements UIConstants {
  
  /**
   * One shared DSN dialog is created once and reused for both add and edit.
   */
  private static DsnDialog datasourceDialog;

  private static JOptionPane pane;

  /*
   * We use the default font applied to a JLabel component
   * in order to set the font in our text boxes
   */
  private static final Font LABEL_FONT = (new JLabel()).getFont();

  static {
    datasourceDialog = new DsnDialog();
    datasourceDialog.setTitle("Datasource Configuration");
    GUIMain.setComponentToCenter(datasourceDialog);
    pane = new JOptionPane();
  }

  /*
   * Shows a Success Dialog
   */
  public static void showSuccessDialog(String message, Component parent) {
    JOptionPane.showMessageDialog(parent, message, "Success", JOptionPane.INFORMATION_MESSAGE);
  }

  /*
   * Shows a Connection Success Dialog
   */
  public static void showConnectionSuccessDialog(String message, Component parent) {
    StringBuffer sb = new StringBuffer();
    sb.append("Connection Status : Success\n\n");
    sb.append(message);
    
    // A non-editable, transparent text area keeps the message's line breaks and lets it be copied.
    JTextArea connectionSuccessText = new JTextArea(sb.toString());
    connectionSuccessText.setEditable(false);
    connectionSuccessText.setOpaque(false);
    connectionSuccessText.setFont(LABEL_FONT);
    
    JOptionPane.showMessageDialog(parent, connectionSuccessText, "Connection Status", JOptionPane.INFORMATION_MESSAGE);
  }

  /*
   * Shows a Connection Failure Dialog
   */
  public static void showConnectionFailureDialog(Exception e, String message, Component parent) {
    StringBuffer sb = new StringBuffer();
    sb.append("Connection Status : Failure\n");
    sb.append("Reason : " + e.getMessage() + "\n\n");
    sb.append(message);
    
    JTextArea connectionFailureText = new JTextArea(sb.toString());
    connectionFailureText.setEditable(false);
    connectionFailureText.setOpaque(false);
    connectionFailureText.setFont(LABEL_FONT);
    
    JOptionPane.showMessageDialog(parent, connectionFailureText, "Connection Status", JOptionPane.ERROR_MESSAGE);
  }

  /*
   * Shows a Confirmation Dialog
   * Returns true if "yes" is selected.
   */
  public static boolean showConfirmDialog(String message, Component parent) {

    return JOptionPane.showConfirmDialog(parent, message, "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
  }

  /*
   * Shows a Error Dialog
   */
  public static void showErrorDialog(String message, Component parent) {
    JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
  }

  /*
   * Shows a blank DSN Dialog
   * Returns the configured DataSource if "Ok" is selected, else returns null.
   */
  public static DataSource showDatasourceDialog() {

    // Returns only after the dialog is hidden, which requires it to be modal.
    datasourceDialog.setVisible(true);

    return datasourceDialog.getDatasource();
  }

  /*
   * Shows a DSN Dialog with preset values
   * Returns the configured DataSource if "Ok" is selected, else returns null.
   */
  public static DataSource showDatasourceDialog(DataSource ds) {

    datasourceDialog.setVisible(ds, true);

    return datasourceDialog.getDatasource();
  }

  /*
   * Shows the Help Dialog
   */
  public static void showHelpDialog(String helpMessage, final Component parent) {

    // The help dialog takes the parent's size; the scroll pane leaves 70 pixels at the bottom and
    // the Ok button sits centred 60 pixels above the bottom edge.
    int width = parent.getWidth();
    int height = parent.getHeight();

    final JDialog helpDialog = pane.createDialog(parent, "Help");
    helpDialog.setSize(width, height);
    // Drops the option pane's own contents so only the scroll pane and Ok button appear,
    // positioned absolutely.
    helpDialog.getContentPane().removeAll();
    helpDialog.getContentPane().setLayout(null);
    helpDialog.setResizable(false);
    // Non-modal, so the parent stays usable while help is open.
    helpDialog.setModal(false);

    JTextPane helpText = new JTextPane();
    JScrollPane scrollPane = new JScrollPane(helpText);
    helpText.setText(Driver.getVersion() + "\n" + "---------------------------------------------------------\n\n" + helpMessage);
    // Scrolls the text to the top; otherwise setText leaves the caret, and the view, at the end.
    helpText.setCaretPosition(0);
    helpText.setEditable(false);
    scrollPane.getVerticalScrollBar().setValue(0);

    scrollPane.setBounds(0, 0, width - 8, height - 70);
    helpDialog.getContentPane().add(scrollPane);

    JButton ok = new JButton("Ok");
    ok.setMnemonic(KeyEvent.VK_O);
    ok.setBounds(width / 2 - 40, height - 60, 80, 20);
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        helpDialog.dispose();
      }
    });

    helpDialog.getContentPane().add(ok);

    GUIMain.setComponentToCenter(helpDialog);
    helpDialog.setVisible(true);
  }
}
