/*
 * A modal Swing dialog that creates or edits one DataSource through three tabs and a bar of Ok,
 * Cancel and Help buttons. Calling setVisible(ds, true) copies the data source into the widgets.
 * Ok runs updateDatasource, which checks every field and writes them back only if all pass, and
 * then save, which registers a new entry with Driver and persists through Driver.save. Cancel, or
 * a confirmed window close, sets datasource to null, so getDatasource tells the caller whether
 * anything was accepted. Every component is placed with absolute bounds, and each panel is a focus
 * cycle root whose own traversal policy chains into the button bar and back; the dialog itself is
 * the one action and focus listener for all widgets.
 */
package org.cytevio.ui.gui;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

import org.cytevio.ConnectionConstants;
import org.cytevio.Driver;
import org.cytevio.dsn.DataSource;
import org.cytevio.enums.LogLevel;
import org.cytevio.enums.LoggerType;
import org.cytevio.enums.SecurityLevel;
import org.cytevio.ui.UIConstants;

/**
 * Serves as the single ActionListener for every button and the log level combo box, and as the
 * FocusListener for the panels and text fields; events are told apart by action command or by
 * source identity.
 */
public class DsnDialog extends JDialog implements UIConstants, ActionListener,
                FocusListener {
        /**
         * True while the DataSource being edited has not yet been registered with Driver; set from
         * the ds argument in setVisible and cleared by save once registration succeeds.
         */
        private boolean isNew = false;
        /**
         * The object being edited: the caller's instance, or a fresh one when shown with null. It
         * is set to null on Cancel or a confirmed window close, and getDatasource returns it as
         * the dialog's result.
         */
        DataSource datasource;
        /**
         * A DataSource from the no-argument constructor, shared by all dialogs and only read here,
         * as the source of values for the Defaults button on the Advanced Options tab.
         */
        private static DataSource defaultDatasource = new DataSource();

        /**
         * Holds the three option panels as tabs; each tab title is the name given to its panel in
         * the create methods.
         */
        private JTabbedPane mainPage;
        private JPanel connectionOptionsPanel;
        private JPanel advancedOptionsPanel;
        private JPanel securityPanel;
        private JPanel buttonPanel;

        /**
         * These private constants hide the WIDTH and HEIGHT that the class inherits from
         * ImageObserver, which Component implements; without them the layout code would silently
         * pick up those inherited flag values instead of pixel sizes.
         */
        private static final int WIDTH = 85;
        private static final int HEIGHT = 20;
        /**
         * Pixel gap added after each row of components; the security panel also uses it as the
         * horizontal gap between items on one row.
         */
        private static final int VERTICAL_GAP = 10;
        /**
         * Left margin for every row: the layout loops reset x to this value when a row ends.
         */
        private static final int HORIZONTAL_GAP = 21;

        // ConnectionOptions Panel Components
        private JLabel dsnName;
        private JTextField dsnNameValue;
        private JLabel description;
        private JTextField descriptionValue;
        private JLabel host;
        private JTextField hostValue;
        private JLabel port;
        private JTextField portValue;
        private JLabel database;
        private JTextField databaseValue;
        private JLabel user;
        private JTextField userValue;
        private JLabel password;
        private JPasswordField passwordValue;
        private JButton testConnection;

        // Advanced Options Panel Components
        private JLabel batchSize;
        private JTextField batchSizeValue;
        private JLabel loginTimeout;
        private JTextField loginTimeoutValue;
        private JCheckBox readOnly;
        private JCheckBox autoCommit;
        private JLabel logLevel;
        /**
         * Its items are LogLevel.ALL_LEVELS; selecting LogLevel.OFF disables the logger type and
         * log directory fields through actionPerformed.
         */
        private JComboBox logLevelValues;
        private JLabel loggerType;
        private JComboBox loggerTypeValues;
        private JLabel logPath;
        private JTextField logPathValue;
        private JButton defaults;
        
        // Security Options Panel Components
        private JLabel securityLevel;
        private JRadioButton preferredUnsecured;
        private JRadioButton onlyUnsecured;
        private JRadioButton preferredSecured;
        private JRadioButton onlySecured;
        /**
         * Keeps the four security radio buttons mutually exclusive; its selected model's action
         * command is what updateDatasource and testConnection turn back into a SecurityLevel.
         */
        private ButtonGroup group;
        private JLabel caCertFile;
        private JTextField caCertFileValue;
        private JButton browse;
        /**
         * One chooser kept for the dialog's life, so a second Browse opens it where the previous
         * one was left.
         */
        private JFileChooser chooser;

        // Button Panel Components
        private JButton ok;
        private JButton cancel;
        private JButton help;

        /**
         * The size 466 by 280 fits the tabbed pane at 190 pixels high plus the button bar placed
         * below it in init.
         */
        public DsnDialog() {
                setBounds(0, 0, 466, 280);
                init();
        }

        private void init() {
                // Being modal, showing the dialog blocks the caller until it is hidden, which is
                // what lets the caller read getDatasource right after setVisible returns.
                setModal(true);
                setResizable(false);
                // The panels must be built before the tabs are added, because the tab titles come
                // from the panel names, and before addListeners, which uses every widget field and
                // would fail on any that were still null.
                createConnectionOptionsPanel();
                createAdvancedOptionsPanel();
                createSecurityPanel();
                createButtonPanel();
                // A null layout means every child keeps exactly the bounds given with setBounds;
                // nothing is resized or repositioned by a layout manager.
                getContentPane().setLayout(null);

                mainPage = new JTabbedPane();
                mainPage.addTab(connectionOptionsPanel.getName(), connectionOptionsPanel);
                mainPage.addTab(advancedOptionsPanel.getName(), advancedOptionsPanel);
                mainPage.addTab(securityPanel.getName(), securityPanel);

                {
                        // Worked layout: the tabbed pane gets (5, 0, 445, 190), y then becomes 0 +
                        // 190 + 10 = 200, and the button bar gets (21, 200, 445, 30). The third
                        // pass matches no case and places nothing.
                        int x = HORIZONTAL_GAP, y = 0, width = 445;
                        for (int i = 0; i < 3; i++) {
                                switch (i) {
                                case 0:
                                        mainPage.setBounds(5, 0, width, 190);
                                        y = y + mainPage.getHeight() + VERTICAL_GAP;
                                        break;
                                case 1:
                                        buttonPanel.setBounds(x, y, width, 30);
                                        break;
                                }
                        }
                }

                // Both components go straight into the content pane; the overridden add below
                // would route them there in the same way.
                getContentPane().add(mainPage);
                getContentPane().add(buttonPanel);
                // Listeners are attached last so that all the components they refer to already
                // exist.
                addListeners();
        }

        /**
         * Routes any direct add on the dialog into its content pane, so callers need not call
         * getContentPane first.
         */
        public Component add(Component comp) {
             return getContentPane().add(comp);
        }
        
        private void addListeners(){
            // Containers get focus listeners so that focusGained can pass focus on to their first
            // editable field when the container itself receives it.
            mainPage.addFocusListener(this);
            connectionOptionsPanel.addFocusListener(this);
            advancedOptionsPanel.addFocusListener(this);
            securityPanel.addFocusListener(this);
            buttonPanel.addFocusListener(this);
            
            // Each text field is registered so that focusGained selects all of its text on entry,
            // letting typing replace the old value.
            dsnNameValue.addFocusListener(this);
            descriptionValue.addFocusListener(this);
            hostValue.addFocusListener(this);
            portValue.addFocusListener(this);
            databaseValue.addFocusListener(this);
            userValue.addFocusListener(this);
            passwordValue.addFocusListener(this);
            batchSizeValue.addFocusListener(this);
            loginTimeoutValue.addFocusListener(this);
            logPathValue.addFocusListener(this);
            caCertFileValue.addFocusListener(this);

            // The combo box is added here because its selection changes arrive as action events;
            // actionPerformed uses them to enable or disable the logging fields.
            testConnection.addActionListener(this);
            ok.addActionListener(this);
            cancel.addActionListener(this);
            help.addActionListener(this);
            logLevelValues.addActionListener(this);
            defaults.addActionListener(this);
            browse.addActionListener(this);
        	
            // The listener runs before JDialog applies its default close operation, so setting
            // that operation inside windowClosing decides what this same close attempt does.
            addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent we){
                    // On confirmation, datasource is cleared like a Cancel and the dialog hides;
                    // the modal setVisible call then returns to the caller with getDatasource
                    // giving null.
                    if(Dialogs.showConfirmDialog("Are you sure you want to close ?", DsnDialog.this)){
                            datasource=null;
                            DsnDialog.this.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
                    }else
                            DsnDialog.this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                }
                });
        }
        
        /**
         * The plain overload always passes null, so showing the dialog with setVisible(true)
         * starts a new blank DataSource, and hiding it skips all the loading steps.
         */
        public void setVisible(boolean b) {
                setVisible(null, b);
        }

        /**
         * A null ds means a new, blank DataSource. Otherwise ds itself is edited, but its fields
         * change only when Ok passes validation. The widgets are filled before super.setVisible,
         * because for a modal dialog that call blocks until the dialog is hidden.
         */
        public void setVisible(DataSource ds, boolean b) {
                if (b) {
                        // Every showing starts on the Connection Options tab, whatever tab was
                        // active the last time.
                        mainPage.setSelectedComponent(connectionOptionsPanel);
                        // Focusing the tabbed pane triggers focusGained, which passes focus to the
                        // selected panel and from there to its first field.
                        mainPage.grabFocus();
                        // isNew must be set before save runs, because save decides between
                        // registering and only persisting from this flag.
                        isNew = ds == null;
                        datasource = isNew ? new DataSource() : ds;
                        // The widgets are refilled on each showing, so values typed into a
                        // previous cancelled session do not carry over.
                        updateComponents();
                }
                // For a modal dialog, passing true blocks here until the dialog is hidden; passing
                // false just hides it.
                super.setVisible(b);
        }

        /**
         * Copies every property of datasource into its widget, the opposite of updateDatasource; a
         * new property needs a line in both methods and in the Defaults handler if it is an
         * advanced option.
         */
        private void updateComponents() {
                dsnNameValue.setText(datasource.getName());
                descriptionValue.setText(datasource.getDescription());
                hostValue.setText(datasource.getHost());
                // Numeric properties are shown as decimal text, so a port of 1234 becomes the
                // string "1234", which updateDatasource parses back.
                portValue.setText("" + datasource.getPort());
                databaseValue.setText(datasource.getDatabase());
                userValue.setText(datasource.getUser());
                passwordValue.setText(datasource.getPassword());
                batchSizeValue.setText("" + datasource.getBatchSize());
                loginTimeoutValue.setText("" + datasource.getLoginTimeout());
                readOnly.setSelected(datasource.isReadOnly());
                autoCommit.setSelected(datasource.isAutoCommit());
                // setSelectedItem on the combo box fires an action event, so this line also runs
                // the log level branch of actionPerformed and enables or disables the logger type
                // and log directory widgets to match.
                logLevelValues.setSelectedItem(datasource.getLogLevel());
                loggerTypeValues.setSelectedItem(datasource.getLoggerType());
                logPathValue.setText(datasource.getLogDirPath());
                // Only the four known levels select a radio button; any other value, null
                // included, leaves the group with whatever selection it already had.
                SecurityLevel sl=datasource.getSecurityLevel();
                if(sl ==  SecurityLevel.PREFERRED_UNSECURED){
                        preferredUnsecured.setSelected(true);
                }else if(sl == SecurityLevel.ONLY_UNSECURED ){
                    onlyUnsecured.setSelected(true);
            }else if(sl == SecurityLevel.PREFERRED_SECURED){
                        preferredSecured.setSelected(true);
                }else if(sl == SecurityLevel.ONLY_SECURED){
                    onlySecured.setSelected(true);
            }
                // The certificate path is shown as stored and is not checked here or in
                // updateDatasource.
                caCertFileValue.setText(datasource.getCaCertificate());
        }

        /**
         * Reads and checks every widget and gathers all problems into one list, so the user sees
         * every error at once. The fields of datasource are written only after the list proves
         * empty, so on false the edited object is left exactly as it was.
         */
        private boolean updateDatasource() {
                String dsName = null, dsDescription = null, dsHost = null, dsUser = null, dsPassword =
                                null, dsDatabase = null;
                // These defaults are what a blank batch size or login timeout field yields; the
                // port default is never kept, because a blank port is reported as an error.
                int dsPort = ConnectionConstants.DEFAULT_PORT, dsBatchSize = ConnectionConstants.DEFAULT_BATCH_SIZE,
                                dsLoginTimeout = ConnectionConstants.DEFAULT_LOGIN_TIMEOUT;
                boolean dsReadOnly = false, dsAutoCommit = false;
                LogLevel dsLogLevel;
                LoggerType dsLoggerType;
                String dsLogPath, caCert=null;
                SecurityLevel securityLevel= SecurityLevel.PREFERRED_UNSECURED;

                // Holds the message strings; any entry at all makes the method show them and
                // return false.
                List errorsList = new ArrayList();
                dsName = dsnNameValue.getText().trim();
                if (dsName.length() == 0) {
                        errorsList.add("Invalid Datasource name");
                }
                // The duplicate check runs only when the name differs, ignoring case, from the
                // current name, so keeping a name or changing only its case never trips it.
                // Driver.isPresent is what decides whether another entry already uses the new
                // name.
                if (!dsName.equalsIgnoreCase(datasource.getName())) {
                        if (Driver.isPresent(dsName)) {
                                errorsList.add("Datasource already exists");
                        }
                }
                dsDescription = descriptionValue.getText().trim();
                try {
                        // A blank field keeps the default. The text is parsed untrimmed, so " 256"
                        // throws NumberFormatException and is reported as invalid. Overflowing
                        // values such as "99999999999" fail the same way, and negative values such
                        // as "-1" are reported; zero is accepted.
                        if (batchSizeValue.getText().trim().length() > 0) {
                                dsBatchSize = Integer.parseInt(batchSizeValue.getText());
                                if (dsBatchSize < 0)
                                        errorsList.add("Invalid value for Batch Size.");

                        }
                } catch (NumberFormatException nfe) {
                        errorsList.add("Invalid value for Batch Size.");
                }
                try {
                        // Same rules as batch size: a blank field keeps the default, zero or more
                        // is accepted, and negative or unparsable text is reported.
                        if (loginTimeoutValue.getText().trim().length() > 0) {
                                dsLoginTimeout = Integer.parseInt(loginTimeoutValue.getText());
                                if (dsLoginTimeout < 0)
                                        errorsList.add("Invalid value for Login Timeout.");
                        }
                } catch (NumberFormatException nfe) {
                        errorsList.add("Invalid value for Login Timeout.");
                }
                // The combo boxes hold LogLevel and LoggerType items, which makes these casts
                // hold; they are read even when disabled, so a level of OFF still stores the
                // current logger type and directory.
                dsLogLevel = (LogLevel) logLevelValues.getSelectedItem();
                dsLogPath = logPathValue.getText().trim();
                dsLoggerType = (LoggerType) loggerTypeValues.getSelectedItem();
                // User name and password are neither trimmed nor required; an empty user name is
                // stored as it is.
                dsUser = userValue.getText();
                // getPassword returns a char array, which is turned into the String that
                // DataSource stores.
                dsPassword = new String(passwordValue.getPassword());
                dsDatabase = databaseValue.getText().trim();
                // Database and host are trimmed first, so text made only of spaces counts as
                // missing.
                if (dsDatabase.length() == 0)
                        errorsList.add("Database name not specified.");

                dsHost = hostValue.getText().trim();
                if (dsHost.length() == 0)
                        errorsList.add("Host name not specified");
                // Unlike batch size and timeout, a blank port is an error. A value parses only
                // without surrounding spaces and must be zero or more, so "1234" passes while
                // "-1", "12a" and " 1234" are each reported.
                try {
                        if (portValue.getText().trim().length() > 0) {
                                dsPort = Integer.parseInt(portValue.getText());
                                if (dsPort < 0)
                                        errorsList.add("Invalid value for Port.");
                        } else
                                errorsList.add("Invalid value for Port.");

                } catch (NumberFormatException nfe) {
                        errorsList.add("Invalid value for Port.");
                }
                dsReadOnly = readOnly.isSelected();
                dsAutoCommit = autoCommit.isSelected();
        // getSelection returns null when no radio button is selected, so this line needs one of
        // the four selected; the action command was set in createSecurityPanel.
        String name = group.getSelection().getActionCommand();
        // The command was produced by SecurityLevel.toString in createSecurityPanel, and this line
        // relies on SecurityLevel.valueOf accepting that same text.
        securityLevel = SecurityLevel.valueOf(name);
        caCert = caCertFileValue.getText();
                // All messages are joined one per line under a heading and shown in a single error
                // dialog; returning false keeps the dialog open for correction.
                if (errorsList != null && !errorsList.isEmpty()) {
                        StringBuffer error = new StringBuffer("Errors : \n");
                        for (int i = 0, size = errorsList.size(); i < size; i++)
                                error.append((String) errorsList.get(i) + "\n");
                        Dialogs.showErrorDialog(error.toString(), this);
                        errorsList.clear();
                        return false;
                }
                // Every field is written only after validation passed, so the object is never left
                // half-updated by a rejected Ok.
                datasource.setName(dsName);
                datasource.setAutoCommit(dsAutoCommit);
                datasource.setBatchSize(dsBatchSize);
                datasource.setDatabase(dsDatabase);
                datasource.setDescription(dsDescription);
                datasource.setHost(dsHost);
                datasource.setLogDirPath(dsLogPath);
                datasource.setLoggerType(dsLoggerType);
                datasource.setLoginTimeout(dsLoginTimeout);
                datasource.setLogLevel(dsLogLevel);
                datasource.setPassword(dsPassword);
                datasource.setPort(dsPort);
                datasource.setReadOnly(dsReadOnly);
                datasource.setUser(dsUser);
                datasource.setSecurityLevel(securityLevel);
                datasource.setCaCertificate(caCert);
                return true;
        }

        /**
         * A new data source is registered with Driver before Driver.save. If registering fails,
         * nothing is saved and isNew stays true, so the next Ok tries to register again; once
         * registered, the next Ok only saves. Either failure is shown in an error dialog and keeps
         * the dialog open.
         */
        private boolean save() {
                // Registration must come first for a new entry, because Driver.save is only
                // reached once Driver.addDatasource has accepted it.
                if (isNew) {
                        if (!addDatasource(datasource))
                                return false;
                        // Clearing the flag right after registration means that, if Driver.save
                        // then fails, the next Ok goes straight to saving instead of registering a
                        // second time.
                        isNew = false;
                }
                try {
                        // Any SQLException from saving is shown and makes save return false, so
                        // actionPerformed leaves the dialog visible.
                        Driver.save();
                } catch (SQLException sqle) {
                        Dialogs.showErrorDialog(sqle.getMessage(), this);
                        return false;
                }
                return true;
        }

        /**
         * Wraps Driver.addDatasource so that its SQLException becomes an error dialog and a false
         * result, which save turns into a still-open dialog.
         */
        private boolean addDatasource(DataSource ds) {
                try {
                        Driver.addDatasource(ds);
                } catch (SQLException sqle) {
                        Dialogs.showErrorDialog(sqle.getMessage(), this);
                        return false;
                }
                return true;
        }

        // components location
        private void createConnectionOptionsPanel() {
                // A null layout makes every component of this tab depend on the setBounds values
                // computed in the loop below.
                connectionOptionsPanel = new JPanel(null);
                connectionOptionsPanel.setName("Connection Options");
                connectionOptionsPanel.setFocusCycleRoot(true);
                // The custom policy gives Tab and Shift+Tab the order name, description, host,
                // port, database, user, password, Test Connection, then on to Ok.
                connectionOptionsPanel.setFocusTraversalPolicy(new ConnectionOptionsFocusTraversalPolicy(this));
                dsnName =
                                createLabel("Data Source", "Name of the data source (Mandatory).",
                                                SwingConstants.RIGHT);
                dsnNameValue = createTextField();
                description =
                                createLabel("Description", "Description for the data source.",
                                                SwingConstants.RIGHT);
                descriptionValue = createTextField();
                host =
                                createLabel("Host", "Name of the host to connect to (Mandatory).",
                                                SwingConstants.RIGHT);
                hostValue = createTextField();
                port = createLabel("Port", "Port number (Mandatory).", SwingConstants.RIGHT);
                portValue = createTextField();

                database =
                                createLabel("Database", "Database (Catalog) name (Mandatory).",
                                                SwingConstants.RIGHT);
                databaseValue = createTextField();
                user = createLabel("User", "Username to connect to the database.", SwingConstants.RIGHT);
                userValue = createTextField();
                password =
                                createLabel("Password", "Password for authentication.", SwingConstants.RIGHT);
                // Built by hand instead of with createTextField so that it can be a
                // JPasswordField, with the same three-pixel side margins.
                passwordValue = new JPasswordField();
                passwordValue.setMargin(new Insets(0, 3, 0, 3));
                testConnection =
                                createButton("Test Connection",
                                                KeyEvent.VK_T,
                                                "Tests the connection with the given parameters.");
                {
                        // Each pass of the loop places one slot: labels are 75 wide and fields
                        // 100. When inSameLine is true, x moves past the slot plus 10 pixels;
                        // otherwise the row ends, x goes back to 21 and y grows by 20 + 10.
                        int x = HORIZONTAL_GAP;
                        int y = VERTICAL_GAP;
                        int width = WIDTH;
                        int height = HEIGHT;
                        boolean inSameLine = false;
                        Component currentComponent = null;
                        // Worked numbers: the first row places the name label at x 21, its field
                        // at 106, the description label at 216 and its field at 301, all at y 10;
                        // the rows then follow at y 40, 70 and 100. Passes 17 and 18 match no case
                        // and only advance y.
                        for (int i = 0; i < 19; i++) {
                                switch (i) {
                                case 0:
                                        dsnName.setBounds(x, y, WIDTH - 10, HEIGHT);
                                        currentComponent = dsnName;
                                        inSameLine = true;
                                        break;
                                case 1:
                                        dsnNameValue.setBounds(x, y, WIDTH + 15, HEIGHT);
                                        currentComponent = dsnNameValue;
                                        inSameLine = true;
                                        break;
                                case 2:
                                        description.setBounds(x, y, WIDTH - 10, HEIGHT);
                                        currentComponent = description;
                                        inSameLine = true;
                                        break;
                                case 3:
                                        descriptionValue.setBounds(x, y, WIDTH + 15, HEIGHT);
                                        currentComponent = descriptionValue;
                                        inSameLine = false;
                                        break;
                                case 4:
                                        host.setBounds(x, y, WIDTH - 10, HEIGHT);
                                        currentComponent = host;
                                        inSameLine = true;
                                        break;
                                case 5:
                                        hostValue.setBounds(x, y, WIDTH + 15, HEIGHT);
                                        currentComponent = hostValue;
                                        inSameLine = true;
                                        break;
                                case 6:
                                        user.setBounds(x, y, WIDTH - 10, HEIGHT);
                                        currentComponent = user;
                                        inSameLine = true;
                                        break;
                                case 7:
                                        userValue.setBounds(x, y, WIDTH + 15, HEIGHT);
                                        currentComponent = userValue;
                                        inSameLine = false;
                                        break;
                                case 8:
                                        port.setBounds(x, y, WIDTH - 10, HEIGHT);
                                        currentComponent = port;
                                        inSameLine = true;
                                        break;
                                case 9:
                                        portValue.setBounds(x, y, WIDTH + 15, HEIGHT);
                                        currentComponent = portValue;
                                        inSameLine = true;
                                        break;
                                case 10:
                                        password.setBounds(x, y, WIDTH - 10, HEIGHT);
                                        currentComponent = password;
                                        inSameLine = true;
                                        break;
                                case 11:
                                        passwordValue.setBounds(x, y, WIDTH + 15, HEIGHT);
                                        currentComponent = passwordValue;
                                        inSameLine = false;
                                        break;
                                case 12:
                                        database.setBounds(x, y, WIDTH - 10, HEIGHT);
                                        currentComponent = database;
                                        inSameLine = true;
                                        break;
                                case 13:
                                        databaseValue.setBounds(x, y, WIDTH + 15, HEIGHT);
                                        currentComponent = databaseValue;
                                        inSameLine = true;
                                        break;
                                case 14:
                                        // Passes 14 and 15 are empty slots: 14 ends the database
                                        // row, giving x 21 and y 130, and 15 moves x to 21 + 85 +
                                        // 10 = 116.
                                        currentComponent = null;
                                        inSameLine = false;
                                        break;
                                case 15:
                                        currentComponent = null;
                                        inSameLine = true;
                                        break;
                                case 16:
                                        // Here x = 116 + 85 + 85 - 22 = 264, so the 148-pixel Test
                                        // Connection button spans 264 to 412 on the row at y 130.
                                        x = x + width + width - 22;
                                        testConnection.setBounds(x, y, width + 63, height);
                                        currentComponent = testConnection;
                                        inSameLine = false;
                                        break;
                                }
                                // An empty slot advances by the default width, 85, while a placed
                                // component advances by its own width as just set by setBounds.
                                if (inSameLine) {
                                        x += (currentComponent == null ? width : currentComponent.getWidth()) + 10;
                                } else {
                                        x = HORIZONTAL_GAP;
                                        y = y + height + VERTICAL_GAP;
                                }
                        }
                }
                // The order of adding does not change tab order, which comes from the panel's
                // focus traversal policy.
                connectionOptionsPanel.add(dsnName);
                connectionOptionsPanel.add(dsnNameValue);
                connectionOptionsPanel.add(description);
                connectionOptionsPanel.add(descriptionValue);
                connectionOptionsPanel.add(host);
                connectionOptionsPanel.add(hostValue);
                connectionOptionsPanel.add(port);
                connectionOptionsPanel.add(portValue);
                connectionOptionsPanel.add(database);
                connectionOptionsPanel.add(databaseValue);
                connectionOptionsPanel.add(user);
                connectionOptionsPanel.add(userValue);
                connectionOptionsPanel.add(password);
                connectionOptionsPanel.add(passwordValue);
                connectionOptionsPanel.add(testConnection);
                // Repeats the setting made at the top of the method; the panel stays a focus cycle
                // root either way.
                connectionOptionsPanel.setFocusCycleRoot(true);
        }

        private void createAdvancedOptionsPanel() {
                advancedOptionsPanel = new JPanel(null);
                advancedOptionsPanel.setName("Advanced Options");
                advancedOptionsPanel.setFocusCycleRoot(true);
                
                // Its getComponentAfter and getComponentBefore skip disabled widgets, which
                // matters when the log level is OFF.
                advancedOptionsPanel.setFocusTraversalPolicy(new AdvancedOptionsFocusTraversalPolicy(this));
                batchSize =
                                createLabel("Batch Size", "Batch size for the connection."
                                                + " (Number of rows to be fetched in a cycle) Default - 256.",
                                                SwingConstants.RIGHT);
                batchSizeValue = createTextField();
                loginTimeout =
                                createLabel("Login Timeout",
                                                "Maximum wait time to make a connection. Default - infinite.",
                                                SwingConstants.RIGHT);
                loginTimeoutValue = createTextField();
                readOnly =
                                createCheckBox("Read Only", "Read Only property for the connection."
                                                + " Default - false.");
                autoCommit =
                                createCheckBox("Auto Commit", "Auto Commit property for the connection."
                                                + " Default - true.");
                logLevel =
                                createLabel("Log Level", "Log Level for the connection. Default - OFF",
                                                SwingConstants.RIGHT);
                // The combo boxes are filled from the fixed arrays of LogLevel and LoggerType, and
                // they are what updateDatasource casts the selected items back to.
                logLevelValues = new JComboBox(LogLevel.ALL_LEVELS);
                loggerType =
                                createLabel("Logger Type", "Logger Type used for logging. Default - TEXT",
                                                SwingConstants.RIGHT);
                loggerTypeValues = new JComboBox(LoggerType.ALL_TYPES);
                logPath =
                                createLabel("Logger Directory",
                                                "Log directory where the log files will be dumped.",
                                                SwingConstants.RIGHT);
                logPathValue = createTextField();
                defaults =
                                createButton("Defaults", KeyEvent.VK_D,
                                                "Reset the advanced options to default values.");

                {
                        // Same slot scheme as the connection tab, but every label and field is 85
                        // wide and the right-hand column is shifted 21 pixels further: passes 0 to
                        // 3 give x 21, 116, 232 and 327 on the row at y 10.
                        int x = HORIZONTAL_GAP;
                        int y = VERTICAL_GAP;
                        int width = WIDTH;
                        int height = HEIGHT;
                        boolean inSameLine = false;
                        Component currentComponent = null;
                        for (int i = 0; i < 25; i++) {
                                switch (i) {
                                case 0:
                                        batchSize.setBounds(x, y, width, height);
                                        currentComponent = batchSize;
                                        inSameLine = true;
                                        break;
                                case 1:
                                        batchSizeValue.setBounds(x, y, width, height);
                                        currentComponent = batchSizeValue;
                                        inSameLine = true;
                                        break;
                                case 2:
                                        // The extra 21 pixels set the right-hand label column
                                        // apart from the left-hand pair.
                                        x = x + 21;
                                        logLevel.setBounds(x, y, width, height);
                                        currentComponent = logLevel;
                                        inSameLine = true;
                                        break;

                                case 3:
                                        logLevelValues.setBounds(x, y, width, height);
                                        currentComponent = logLevelValues;
                                        inSameLine = false;
                                        break;
                                case 4:
                                        loginTimeout.setBounds(x, y, width, height);
                                        currentComponent = loginTimeout;
                                        inSameLine = true;
                                        break;
                                case 5:
                                        loginTimeoutValue.setBounds(x, y, width, height);
                                        currentComponent = loginTimeoutValue;
                                        inSameLine = true;
                                        break;
                                case 6:
                                        x = x + 21;
                                        loggerType.setBounds(x, y, width, height);
                                        currentComponent = loggerType;
                                        inSameLine = true;
                                        break;

                                case 7:
                                        loggerTypeValues.setBounds(x, y, width, height);
                                        currentComponent = loggerTypeValues;
                                        inSameLine = false;
                                        break;
                                case 8:
                                        currentComponent = null;
                                        inSameLine = true;
                                        break;
                                case 9:
                                        // After the empty slot x is 116, and moving back 20 gives
                                        // 96, so the 105-wide check box ends at 201, the same
                                        // right edge as the value fields at 116 + 85. With
                                        // right-to-left orientation its box therefore lines up
                                        // with the fields above.
                                        x = x - 20;
                                        readOnly.setBounds(x, y, width + 20, height);
                                        currentComponent = readOnly;
                                        inSameLine = true;
                                        break;
                                case 10:
                                        x = x + 21;
                                        logPath.setBounds(x, y, width, height);
                                        currentComponent = logPath;
                                        inSameLine = true;
                                        break;
                                case 11:
                                        logPathValue.setBounds(x, y, width, height);
                                        currentComponent = logPathValue;
                                        inSameLine = false;
                                        break;
                                case 12:
                                        currentComponent = null;
                                        inSameLine = true;
                                        break;
                                case 13:
                                        x = x - 20;
                                        // Same trick as Read Only: from x 116, back 20 to 96, so
                                        // Auto Commit also ends at 201 on the row at y 100.
                                        autoCommit.setBounds(x, y, width + 20, height);
                                        currentComponent = autoCommit;
                                        inSameLine = true;
                                        break;
                                case 14:
                                        currentComponent = null;
                                        inSameLine = true;
                                        break;
                                // Pass 15 ends the auto commit row, x returns to 21 and y becomes
                                // 130; passes 16 to 18 then move x to 116, 211 and 306.
                                case 15:
                                        currentComponent = null;
                                        inSameLine = false;
                                        break;
                                case 16:
                                        currentComponent = null;
                                        inSameLine = true;
                                        break;
                                case 17:
                                        currentComponent = null;
                                        inSameLine = true;
                                        break;
                                case 18:
                                        currentComponent = null;
                                        inSameLine = true;
                                        break;
                                case 19:
                                        // Defaults is placed at (306, 130), under the right-hand
                                        // value column; passes 20 to 24 match no case and only
                                        // advance y.
                                        defaults.setBounds(x, y, width, height);
                                        currentComponent = defaults;
                                        inSameLine = false;
                                        break;
                                }
                                // Empty slots advance by 85 plus 10, placed components by their
                                // own width plus 10.
                                if (inSameLine) {
                                        x =
                                                        x +
                                                         (currentComponent == null ? width : currentComponent
                                                                         .getWidth()) + 10;
                                } else {
                                        x = HORIZONTAL_GAP;
                                        y = y + height + VERTICAL_GAP;
                                }
                        }
                }
                advancedOptionsPanel.add(batchSize);
                advancedOptionsPanel.add(batchSizeValue);
                advancedOptionsPanel.add(loginTimeout);
                advancedOptionsPanel.add(loginTimeoutValue);
                advancedOptionsPanel.add(logLevel);
                advancedOptionsPanel.add(logLevelValues);
                advancedOptionsPanel.add(loggerType);
                advancedOptionsPanel.add(loggerTypeValues);
                advancedOptionsPanel.add(logPath);
                advancedOptionsPanel.add(logPathValue);
                advancedOptionsPanel.add(readOnly);
                advancedOptionsPanel.add(autoCommit);
                advancedOptionsPanel.add(defaults);

        }

        private void createSecurityPanel() {
            securityPanel = new JPanel(null);
            securityPanel.setName("SSL Options");
            securityPanel.setFocusCycleRoot(true);
            
            // The policy cycles through the four radio buttons, the certificate path, Browse, and
            // then Ok.
            securityPanel.setFocusTraversalPolicy(new SecurityOptionsFocusTraversalPolicy(this));
            preferredUnsecured = new JRadioButton("Preferred Unsecured");
            // Each button's action command is the text of its SecurityLevel, and updateDatasource
            // and testConnection rely on that text to recover the level from the selected button.
            preferredUnsecured.setActionCommand(SecurityLevel.PREFERRED_UNSECURED.toString());
            onlyUnsecured = new JRadioButton("Only Unsecured");
            onlyUnsecured.setActionCommand(SecurityLevel.ONLY_UNSECURED.toString());
            preferredSecured = new JRadioButton("Preferred Secured");
            preferredSecured.setActionCommand(SecurityLevel.PREFERRED_SECURED.toString());
            onlySecured = new JRadioButton("Only Secured");
            onlySecured.setActionCommand(SecurityLevel.ONLY_SECURED.toString());
            // Without the group the four radio buttons could all be selected at once; with it,
            // getSelection gives the single chosen level.
            group = new ButtonGroup();
            securityLevel = createLabel("Security Level", "Security level while establishing " +
            		"secured connection. Default - PREFERRED UNSECURED", SwingConstants.RIGHT);
            browse = createButton("Browse", KeyEvent.VK_B, "Browse to get Path to CA certificate file.");
            // The path field is plain, not from createTextField, so it has no extra margin; it is
            // still registered for focus in addListeners and so selects all its text on entry.
            chooser = new JFileChooser();
            caCertFileValue = new JTextField();
            caCertFile = createLabel("Certificate File", "CA certificate to validate server certificate.", SwingConstants.RIGHT);
            
            group.add(preferredUnsecured);
            group.add(onlyUnsecured);
            group.add(preferredSecured);
            group.add(onlySecured);
            
                {
                        // Label column at x 21, radio button column at 116, each radio button 170
                        // wide: they sit at y 10, 40, 70 and 100, and the certificate row sits at
                        // y 130.
                        int x = HORIZONTAL_GAP;
                        int y = VERTICAL_GAP;
                        int width = WIDTH;
                        int height = HEIGHT;
                        boolean inSameLine = false;
                        Component currentComponent = null;
                        for (int i = 0; i < 25; i++) {
                                switch (i) {
                                case 0:
                                        // currentComponent is null here, so x moves on by the
                                        // default 85 plus 10, giving 116 for the first radio
                                        // button.
                                        securityLevel.setBounds(x, y, width, height);
                                        currentComponent = null;
                                        inSameLine = true;
                                        break;
                                case 1:
                                        preferredUnsecured.setBounds(x, y, width + 85, height);
                                        currentComponent = preferredUnsecured;
                                        inSameLine = false;
                                        break;
                                case 2:
                                        // empty slot below the label column
                                        currentComponent = null;
                                        inSameLine = true;
                                        break;
                                case 3:
                                        onlyUnsecured.setBounds(x, y, width + 85, height);
                                        // With inSameLine false the next step ignores
                                        // currentComponent and starts a new row, so the component
                                        // named here has no effect on the layout.
                                        currentComponent = onlySecured;
                                        inSameLine = false;
                                        break;
                                case 4:
                                        currentComponent = null;
                                        inSameLine = true;
                                        break;
                                case 5:
                                        preferredSecured.setBounds(x, y, width + 85, height);
                                        currentComponent = preferredSecured;
                                        inSameLine = false;
                                        break;
                                case 6:
                                        currentComponent = null;
                                        inSameLine = true;
                                        break;
                                case 7:
                                        onlySecured.setBounds(x, y, width + 85, height);
                                        currentComponent = onlySecured;
                                        inSameLine = false;
                                        break;
                                case 8:
                                        caCertFile.setBounds(x, y, width, height);
                                        currentComponent = null;
                                        inSameLine = true;
                                        break;
                                // The path field spans 116 to 286, and x then becomes 286 + 10 =
                                // 296 for the Browse button; passes 11 to 24 match no case and
                                // only advance y.
                                case 9:
                                        caCertFileValue.setBounds(x, y, width + 85, height);
                                        currentComponent = caCertFileValue;
                                        inSameLine = true;
                                        break;
                                case 10:
                                        browse.setBounds(x, y, width, height);
                                        currentComponent = browse;
                                        inSameLine = false;
                                        break;
                                 }
                                // The gap between items on a row is VERTICAL_GAP here, which has
                                // the same 10-pixel value the other tabs use as a literal.
                                if (inSameLine) {
                                        x +=	(currentComponent == null ? width : currentComponent.getWidth()) + VERTICAL_GAP;
                                } else {
                                        x = HORIZONTAL_GAP;
                                        y += height + VERTICAL_GAP;
                                }
                        }
                }
                securityPanel.add(securityLevel);
                securityPanel.add(preferredUnsecured );
                securityPanel.add(onlyUnsecured );
                securityPanel.add(preferredSecured );
                securityPanel.add(onlySecured );
                securityPanel.add(caCertFile );
                securityPanel.add(caCertFileValue);
                securityPanel.add(browse);
            
    }

        /**
         * The button bar is a separate container below the tabs, also a focus cycle root, whose
         * policy connects it to the active tab.
         */
        private void createButtonPanel() {
                buttonPanel = new JPanel();
                buttonPanel.setLayout(null);
                buttonPanel.setFocusCycleRoot(true);
                buttonPanel.setFocusTraversalPolicy(new ButtonPanelFocusTraversalPolicy(this));
                ok = createButton("Ok", KeyEvent.VK_O, "Validates and saves the datasource.");
                cancel =
                                createButton("Cancel", KeyEvent.VK_C,
                                                "Closes the dialog without saving the data source.");
                help = createButton("Help", KeyEvent.VK_H, "Displays Help dialog.");

                {
                        // Worked numbers: x starts at 85 - 22 = 63, and each button is 90 wide
                        // with a 21-pixel gap, so Ok, Cancel and Help sit at x 63, 174 and 285 on
                        // y 10.
                        int width = 90;
                        int x = WIDTH - 22, y = VERTICAL_GAP, height = HEIGHT;
                        for (int i = 0; i < 3; i++) {
                                switch (i) {
                                case 0:
                                        ok.setBounds(x, y, width, height);
                                        break;
                                case 1:
                                        cancel.setBounds(x, y, width, height);
                                        break;
                                case 2:
                                        help.setBounds(x, y, width, height);
                                        break;
                                }
                                x = x + width + HORIZONTAL_GAP;
                        }
                }
                buttonPanel.add(ok);
                buttonPanel.add(cancel);
                buttonPanel.add(help);
        }

        /**
         * Dispatches by comparing the event's command with each widget's own action command; a
         * button with no explicit command reports its label, so two widgets sharing a label would
         * reach the same branch.
         */
        public void actionPerformed(final ActionEvent e) {
                final String command = e.getActionCommand();
                // Cancel asks first; declining leaves everything as it is. Confirming clears
                // datasource and hides the dialog, ending the modal setVisible call.
                if (command.equals(cancel.getActionCommand())) {
                        if(Dialogs.showConfirmDialog("Are you sure you want to close ?", DsnDialog.this)){
                                datasource= null;
                                setVisible(false);
                        }
                } else if (command.equals(testConnection.getActionCommand())) {
                        testConnection();
                } else if (command.equals(help.getActionCommand())) {
                // The help text shown depends on the tab currently selected; each text repeats the
                // tooltips of that tab.
                String START = "\n\n";
                if (mainPage.getSelectedComponent() == connectionOptionsPanel) {
                        
                                Dialogs.showHelpDialog("Connection Options "
                            +START
                    +"Data Source:"
                    +"\nName of the data source (Mandatory)."
                        +START
                    +"Description:"
                    +"\nDescription for the data source."
                        +START
                    +"Host:"
                    +"\nName of the host to connect to (Mandatory)."
                        +START
                    +"Port:"
                    +"\nPort number (Mandatory)."
                        +START+"Database:"
                    +"\nDatabase (Catalog) name (Mandatory)."
                        +START+"User:"
                    +"\nUsername to connect to the database."
                        +START+"Password:"
                    +"\nPassword for authentication."
                        +START+"Test Connection:"
                    +"\nTests the connection with the given parameters."
                ,this);
                } else if (mainPage.getSelectedComponent() == advancedOptionsPanel) {
                                Dialogs.showHelpDialog("Advanced Options "
                        +START+"Batch Size:"
                    +"\nBatch size for the connection."
                        +" (Number of rows to be fetched in a cycle) Default - 256."
                        +START+"Login Timeout:"
                    +"\nMaximum wait time to make a connection. Default - infinite."
                        +START+"Read Only:"
                    +"\nRead Only property for the connection. Default - false."
                        +START+"Auto Commit:"
                    +"\nAuto Commit property for the connection. Default - true."
                        +START+"Log Level:"
                    +"\nLog Level for the connection. Default - OFF"
                        +START+"Logger Type:"
                    +"\nLogger Type used for logging. Default - TEXT"
                        +START+"Logger Directory:"
                    +"\nLog directory where the log files will be dumped."
                ,this);
                } else if (mainPage.getSelectedComponent() == securityPanel) {
                                Dialogs.showHelpDialog("Security Options "
                        +START+"Security Level:"
                    +"\nSecurity level while establishing secured connection. Default - PREFERRED UNSECURED"
                        +START+"Certificate File:"
                    +"\nCA certificate to validate server certificate."
                ,this);
                }
                } else if (command.equals(ok.getActionCommand())) {
                        // Saving runs only if validation passed, and the dialog hides only if
                        // saving also succeeded; any failure has already shown its own error
                        // dialog and leaves the dialog open.
                        if (updateDatasource()) {
                                if (save())
                                        setVisible(false);
                        }
                } else if (command.equals(logLevelValues.getActionCommand())) {
                        // Also reached when updateComponents or the Defaults handler call
                        // setSelectedItem. With LogLevel.OFF both logging fields become disabled,
                        // and the advanced tab's focus policy then skips them.
                        LogLevel ll = (LogLevel) logLevelValues.getSelectedItem();
                        loggerTypeValues.setEnabled(!ll.equals(LogLevel.OFF));
                        logPathValue.setEnabled(!ll.equals(LogLevel.OFF));
                } else if (command.equals(defaults.getActionCommand())) {
                        // Resets only the advanced options, from the shared defaultDatasource; the
                        // connection fields are left alone, and nothing is stored until Ok.
                        batchSizeValue.setText("" + defaultDatasource.getBatchSize());
                        loginTimeoutValue.setText("" + defaultDatasource.getLoginTimeout());
                        readOnly.setSelected(defaultDatasource.isReadOnly());
                        autoCommit.setSelected(defaultDatasource.isAutoCommit());
                        loggerTypeValues.setSelectedItem(defaultDatasource.getLoggerType());
                        logPathValue.setText(defaultDatasource.getLogDirPath());
                        // The log level is set last so that the action event it fires leaves the
                        // logger fields enabled or disabled to match the default level.
                        logLevelValues.setSelectedItem(defaultDatasource.getLogLevel());
                } else if(command.equals(browse.getActionCommand())){
                        // Only an approved selection replaces the path; cancelling the chooser
                        // keeps the old text.
                        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) { 
                            caCertFileValue.setText(chooser.getSelectedFile().getAbsolutePath());
                        }
                }
        }	

        /**
         * Tries a connection built from the current widget text, without validation and without
         * touching datasource, and reports either the product and driver versions or the failure.
         */
        private void testConnection() {
                try {
                        // Loads org.cytevio.Driver by name before DriverManager is asked for a
                        // connection; if loading fails the error is shown and the attempt still
                        // goes on.
                        Class.forName("org.cytevio.Driver");
                } catch (ClassNotFoundException e) {
                        Dialogs.showErrorDialog(e.getMessage(), this);
                }

                // Blank or all-space host, port and database become empty strings; otherwise the
                // raw untrimmed text is used.
                String host = (hostValue.getText() == null || hostValue.getText().trim().length() == 0 ?  "" : hostValue.getText());
                String port = (portValue.getText() == null || portValue.getText().trim().length() == 0 ? "" :	portValue.getText());
                String database =	(databaseValue.getText() == null || databaseValue.getText().trim().length() == 0 ?  "" : databaseValue.getText());
                LogLevel logLevel = (LogLevel)logLevelValues.getSelectedItem();
                // Each option becomes a key=value fragment, or an empty string when its value is
                // null.
                String loglevelStr= (logLevel == null ? "" : (new StringBuffer("loglevel=" ).append(logLevel.toString()).toString()));
                
                // As in updateDatasource, this needs one radio button selected and relies on
                // valueOf accepting the action command text.
                String name = group.getSelection().getActionCommand();
                SecurityLevel sl=SecurityLevel.valueOf(name);
                LoggerType loggerType = (LoggerType) loggerTypeValues.getSelectedItem();
                String loggerTypeStr = (loggerType == null ? "" : (new StringBuffer("loggertype=" ).append(loggerType.toString()).toString()));
                String securityLevelStr = (sl == null ? "" : (new StringBuffer("securityLevel=" ).append(sl.toString()).toString()));

                String caCertFile = caCertFileValue.getText();
                // The certificate option is included only for a non-blank path; otherwise its
                // fragment is empty.
                String caCertFileStr = (caCertFile == null || caCertFile.trim().length() == 0) ? "" : ("cacertFile=" + caCertFile);
                
                // The colon is added only when a port was given, so a blank port yields just the
                // host.
                String hostAndPort = host + (port.equals("") ? "" : (":" + port));
                String url = "jdbc:cytevio://" + hostAndPort + "/" + database +";"+loglevelStr+";"+loggerTypeStr+";"+securityLevelStr+";"+caCertFileStr ; 

                String user = (userValue.getText() == null)?  "" : userValue.getText();
                // An empty password field is sent as "", otherwise its characters as a String.
                String password = (passwordValue.getPassword().length == 0)? "" : new String(passwordValue.getPassword());
                
                Connection con = null;
                try {
                        // Any exception, not only SQLException, is reported through the failure
                        // dialog along with the driver version, and con stays null.
                        con = DriverManager.getConnection(url, user, password);
                } catch (Exception e) {
                        Dialogs.showConnectionFailureDialog(
                                        e,
                                        "Cytevio JDBC Driver Version  : "+ Driver.getVersion(), this);
                }
                // A null connection means the failure was already reported, so there is nothing
                // left to close or show.
                if(con == null)
                        return;
                try{
                    StringBuffer msg = new StringBuffer();
                    // The metadata is read before close; the message gives the product version and
                    // the driver version, one per line.
                    msg.append("NPS Product Version: " + con.getMetaData().getDatabaseProductVersion() + "\n");
                    msg.append("Cytevio JDBC Driver Version: "+ Driver.getVersion() + "\n");
                    con.close();
                    Dialogs.showConnectionSuccessDialog(msg.toString(), this);
                }catch(SQLException sqle){ 
                        // If reading the metadata or closing fails, a second close is tried and
                        // its own SQLException is ignored, so the first error is the one shown.
                        try {
                                con.close();
                        } catch (SQLException e) {
                        }
                        Dialogs.showErrorDialog(sqle.getMessage(), this);
                }
        }

        /**
         * Focus passes down a chain: the tabbed pane hands it to the selected panel, each panel
         * hands it to its first input, and a text component that receives focus selects all of its
         * text.
         */
        public void focusGained(FocusEvent fe) {
                JComponent comp = (JComponent) fe.getSource();
                // grabFocus on the selected panel triggers this method again for that panel, which
                // then moves focus to the panel's first input.
                if(comp == mainPage){
                    JComponent c = (JComponent)mainPage.getSelectedComponent();
                    if(c != null)
                        c.grabFocus();
                }else if(comp == connectionOptionsPanel){
                    dsnNameValue.grabFocus();
                }
                else if(comp == advancedOptionsPanel){
                  	batchSizeValue.grabFocus();
                }
                else if(comp == securityPanel){
                    preferredUnsecured.grabFocus();
                }
                // Selecting all on entry lets typing replace the whole value; for the password
                // field it selects the masked characters the same way.
                if(comp instanceof JTextComponent){
                        JTextComponent tc = (JTextComponent)comp;
                        tc.selectAll();
                }
        }

        public void focusLost(FocusEvent fe) {
            // no implementation needed
        }

        /**
         * Every plain text field gets three-pixel side margins; the password field copies these
         * margins by hand.
         */
        public JTextField createTextField() {
                final JTextField tf = new JTextField();
                tf.setMargin(new Insets(0, 3, 0, 3));
                return tf;
        }

        private JButton createButton(String name, int mnemonic, String desc){
                final JButton b = new JButton(name);
                b.setToolTipText(name);
                // The mnemonic lets Alt with that key press the button from the keyboard.
                b.setMnemonic(mnemonic);
                b.setToolTipText(desc);
                return b;
        }

        private JCheckBox createCheckBox(String name, String desc){
                final JCheckBox c = new JCheckBox(name);
                // Right-to-left orientation puts the box after the label text, on the right, which
                // the advanced layout uses to line the boxes up with the value fields.
                c.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
                c.setToolTipText(desc);
                return c;
        }

        /**
         * The description becomes a tooltip, and the alignment places the text within the label's
         * fixed bounds; every label in this dialog is right-aligned against its field.
         */
        private JLabel createLabel(String name, String desc, int align){
                final JLabel l = new JLabel(name);
                l.setToolTipText(desc);
                l.setHorizontalAlignment(align);
                return l;
        }

        /**
         * Returns the edited object after Ok, or null after Cancel or a confirmed close, so the
         * caller checks for null to learn the outcome.
         */
        public DataSource getDatasource() {
                return datasource;
        }

        /**
         * Gives Tab order Ok, Cancel, Help, then back to the tabbed pane, whose focusGained moves
         * focus into the active tab; any other component maps to Ok.
         */
        private static class ButtonPanelFocusTraversalPolicy extends FocusTraversalPolicy{
                private final DsnDialog dialog ;
                private ButtonPanelFocusTraversalPolicy(DsnDialog dialog){
                    this.dialog = dialog;
                }
                public Component getComponentAfter(final Container aContainer, final Component aComponent) {
                    Component comp = null;
                    if(aComponent == dialog.ok ){
                        comp = dialog.cancel;
                    }else if(aComponent == dialog.cancel){
                        comp = dialog.help;
                    }else if(aComponent == dialog.help ){
                        comp = dialog.mainPage ;
                    }else{
                        comp = getDefaultComponent(aContainer);
                    }
                    return comp;
                }

                public Component getComponentBefore(final Container aContainer, final Component aComponent) {
                    Component comp = null;
                    if(aComponent == dialog.help ){
                        comp = dialog.cancel ;
                    }else if(aComponent == dialog.cancel ){
                        comp = dialog.ok ;
                    }else if(aComponent == dialog.ok ){
                        // Shift+Tab from Ok goes to the last control of whichever tab is showing,
                        // so the backward path lands in the visible panel.
                        if(dialog.mainPage.getSelectedComponent() == dialog.connectionOptionsPanel )
                            comp = dialog.testConnection ;
                        else if(dialog.mainPage.getSelectedComponent() == dialog.advancedOptionsPanel )
                            comp = dialog.defaults ;
                        else if(dialog.mainPage.getSelectedComponent() == dialog.securityPanel )
                            comp = dialog.browse ;
                        else
                            comp = getDefaultComponent(aContainer);
                    }else{
                        comp = getDefaultComponent(aContainer);
                    }
                    return comp ;
                }

                /**
                 * Ok is the default, the first and the fallback for any component the policy does
                 * not know.
                 */
                public Component getDefaultComponent(final Container aContainer) {
                    return dialog.ok ;
                }

                public Component getFirstComponent(final Container aContainer) {
                    return dialog.ok ;
                }

                public Component getLastComponent(final Container aContainer) {
                    return dialog.help ;
                }

        }
        /**
         * Forward order: the four radio buttons in display order, the path field, Browse, then Ok
         * in the button bar.
         */
        private static class SecurityOptionsFocusTraversalPolicy extends FocusTraversalPolicy{
            private final DsnDialog dialog ;
            private SecurityOptionsFocusTraversalPolicy(DsnDialog dialog){
                this.dialog = dialog;
            }
            public Component getComponentAfter(Container container, Component component) {
                if(component == dialog.preferredUnsecured ){
                    return dialog.onlyUnsecured ;
                }else if(component == dialog.onlyUnsecured ){
                    return dialog.preferredSecured ;
                }else if(component == dialog.preferredSecured ){
                    return dialog.onlySecured ;
                }else if(component == dialog.onlySecured ){
                    return dialog.caCertFileValue ;
                }else if(component == dialog.caCertFileValue ){
                    return dialog.browse ;
                }else if(component == dialog.browse ){
                    return dialog.ok ;
                }else
                	return getDefaultComponent(container);
            }
            public Component getComponentBefore(Container container, Component component) {
                if(component == dialog.browse ){
                    return dialog.caCertFileValue ;
                }else if(component == dialog.caCertFileValue ){
                    return dialog.onlySecured ;
                }else if(component == dialog.onlySecured ){
                    return dialog.preferredSecured ;
                }else if(component == dialog.preferredSecured ){
                    return dialog.onlyUnsecured ;
                }else if(component == dialog.onlyUnsecured ){
                    return dialog.preferredUnsecured ;
                }else if(component == dialog.preferredUnsecured ){
                    // Shift+Tab from the first radio button leaves the tab for Help; any component
                    // not listed gets null, meaning there is no previous component.
                    return dialog.help ;
                }else
                    return null ;
            }
            public Component getDefaultComponent(Container container) {
                return dialog.preferredUnsecured ;
            }
            public Component getFirstComponent(Container container) {
                return dialog.preferredUnsecured ;
            }
            public Component getLastComponent(Container container) {
                return dialog.browse ;
            }
    }
        /**
         * Forward order: batch size, login timeout, Read Only, Auto Commit, log level, logger
         * type, log directory, Defaults, then Ok.
         */
        private static class AdvancedOptionsFocusTraversalPolicy extends FocusTraversalPolicy{
                private final DsnDialog dialog ;
                private AdvancedOptionsFocusTraversalPolicy(DsnDialog dialog){
                    this.dialog = dialog;
                }
                public Component getComponentAfter(final Container aContainer, final Component aComponent) {
                    Component comp = null;
                    if(aComponent == dialog.batchSizeValue ){
                        comp = dialog.loginTimeoutValue ;
                    }else if(aComponent == dialog.loginTimeoutValue ){
                        comp = dialog.readOnly ;
                    }else if(aComponent == dialog.readOnly ){
                        comp = dialog.autoCommit ;
                    }else if(aComponent == dialog.autoCommit ){
                        comp = dialog.logLevelValues ;
                    }else if(aComponent == dialog.logLevelValues ){
                        comp = dialog.loggerTypeValues ;
                    }else if(aComponent == dialog.loggerTypeValues ){
                        comp = dialog.logPathValue ;
                    }else if(aComponent == dialog.logPathValue ){
                        comp = dialog.defaults ;
                    }else if(aComponent == dialog.defaults ){
                        comp = dialog.ok ;
                    }else{
                        comp = getDefaultComponent(aContainer);
                    }
                    // A disabled target is skipped by recursing from it. Example: with
                    // LogLevel.OFF, the step after the log level lands on the disabled logger
                    // type, recursion moves on to the disabled log directory, and then to
                    // Defaults.
                    if(comp.isEnabled())
                        return comp;
                    else
                    	return getComponentAfter(aContainer, comp);
                }
                public Component getComponentBefore(final Container aContainer, final Component aComponent) {
                    Component comp = null;
                    if(aComponent == dialog.batchSizeValue ){
                        // Shift+Tab from the first field leaves the tab for Help in the button
                        // bar.
                        comp = dialog.help ;
                    }else if(aComponent == dialog.loginTimeoutValue ){
                        comp = dialog.batchSizeValue ;
                    }else if(aComponent == dialog.readOnly ){
                        comp = dialog.loginTimeoutValue ;
                    }else if(aComponent == dialog.autoCommit ){
                        comp = dialog.readOnly ;
                    }else if(aComponent == dialog.logLevelValues ){
                        comp = dialog.autoCommit ;
                    }else if(aComponent == dialog.loggerTypeValues ){
                        comp = dialog.logLevelValues;
                    }else if(aComponent == dialog.logPathValue ){
                        comp = dialog.loggerTypeValues ;
                    }else if(aComponent == dialog.defaults ){
                        comp = dialog.logPathValue ;
                    }else{
                        comp = getDefaultComponent(aContainer);
                    }
                    // The same skipping applies backwards, so from Defaults with logging off,
                    // Shift+Tab passes over both disabled logging fields and reaches the log
                    // level.
                    if(comp.isEnabled())
                        return comp;
                    else
                    	return getComponentBefore(aContainer, comp);
                }
                public Component getDefaultComponent(final Container container) {
                    return dialog.batchSizeValue ;
                }
                public Component getFirstComponent( final Container container) {
                    return dialog.batchSizeValue ;
                }
                public Component getLastComponent( final Container container) {
                    return dialog.defaults ;
                }
        }
        /**
         * Only the input fields and Test Connection are in the cycle; the labels are never
         * focused. The end of the list leads to Ok, and the start leads back to Help.
         */
        private static class ConnectionOptionsFocusTraversalPolicy extends FocusTraversalPolicy{
                private final DsnDialog dialog;
                private ConnectionOptionsFocusTraversalPolicy(DsnDialog dialog){
                        this.dialog = dialog;
                }
                public Component getComponentAfter(final Container aContainer, final Component aComponent) {
                    if(aComponent == dialog.dsnNameValue){
                        return dialog.descriptionValue;
                    }else if(aComponent == dialog.descriptionValue){
                        return dialog.hostValue;
                    }else if(aComponent == dialog.hostValue){
                        return dialog.portValue;
                    }else if(aComponent == dialog.portValue){
                        return dialog.databaseValue;
                    }else if(aComponent == dialog.databaseValue){
                        return dialog.userValue;
                    }else if(aComponent == dialog.userValue){
                        return dialog.passwordValue;
                    }else if(aComponent == dialog.passwordValue){
                        return dialog.testConnection;
                    }else if(aComponent == dialog.testConnection){
                        return dialog.ok;
                    }else{
                        return getDefaultComponent(aContainer);
                    }
                }
                public Component getComponentBefore(final Container aContainer, final Component aComponent) {
                    if(aComponent == dialog.dsnNameValue){
                        return dialog.help;
                    }else if(aComponent == dialog.descriptionValue){
                        return dialog.dsnNameValue;
                    }else if(aComponent == dialog.hostValue){
                        return dialog.descriptionValue;
                    }else if(aComponent == dialog.portValue){
                        return dialog.hostValue;
                    }else if(aComponent == dialog.databaseValue){
                        return dialog.portValue;
                    }else if(aComponent == dialog.userValue){
                        return dialog.databaseValue;
                    }else if(aComponent == dialog.passwordValue){
                        return dialog.userValue;
                    }else if(aComponent == dialog.testConnection){
                        return dialog.passwordValue;
                    }else{
                        return getDefaultComponent(aContainer);
                    }
                }
                public Component getDefaultComponent(final Container container) {
                    return dialog.dsnNameValue;
                }
                public Component getFirstComponent(final Container container) {
                    // First and default are the same component, so entering the tab always lands
                    // on the data source name field.
                    return getDefaultComponent(container);
                }
                public Component getLastComponent(final Container container) {
                    return dialog.testConnection;
                }
        }

}
