/*
 * Opens the data source configuration window: start applies the system look and feel, builds a
 * fixed-size frame holding a DataSourcePanel, then centers and shows it.
 */
package org.cytevio.ui.gui;

import java.awt.Component;
import java.awt.Toolkit;
import java.sql.SQLException;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.cytevio.ui.UIConstants;

/**
 * Launches the Cytevio JDBC DSN configuration GUI.
 */
public class GUIMain implements UIConstants {

  private JFrame frame;

  public GUIMain() {
  }

  public void start(String[] args) throws SQLException {
    try {
      // If the system look and feel cannot be set, the exception is ignored and the default stays.
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
    }

    frame = new JFrame();
    frame.setTitle("Cytevio JDBC DSN Configuration");
    frame.setSize(450, 240);
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    frame.setResizable(false);
    frame.getContentPane().add(new DataSourcePanel());
    setComponentToCenter(frame);
    frame.setVisible(true);
  }

  /*
   * Sets a Swing Component to the center of the screen
   */
  public static void setComponentToCenter(Component comp) {
    Toolkit t = Toolkit.getDefaultToolkit();
    int screenWidth = (int) t.getScreenSize().getWidth();
    int screenHeight = (int) t.getScreenSize().getHeight();

    // Centers by the component's current size, so it must be sized first; a 1920x1080 screen and
    // the 450x240 frame give location (735, 420).
    comp.setLocation((int) (screenWidth / 2 - comp.getSize().getWidth() / 2.0), (int) (screenHeight / 2 - comp.getSize().getHeight() / 2.0));
  }
}
