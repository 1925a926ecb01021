/*
 * Shows a page for entering proxy server address, port and optional user name and password. The
 * four values are stored as one four-element string array in the settings. onShow disables Save,
 * then loadSettings fills the fields and updateVisibility shows or hides the user rows to match
 * the "Include User Information" box. Typing in any field or clicking the box enables Save. Saving
 * writes the array, persists the settings and shows a dialog whose listener calls System.exit(0),
 * because new proxy settings apply only after a restart. A Help button opens the proxy help page
 * in a browser.
 */
package ipas.ui.panel;

import ipas.core.AppContext;
import ipas.core.PageEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import com.toolkit.swing.layout.VerticalLayout;
import shared.text.WrappedTextArea;
import common.web.BrowserLauncher;

public class ProxyPage extends WizardPage {
    
    private AppContext context;
    
    private final WrappedTextArea introText = new WrappedTextArea();
    private final JPanel mainPanel = new JPanel();
    private final VerticalLayout mainLayout = new VerticalLayout();
    private final BorderLayout topLayout = new BorderLayout();
    private final Border sidePadding = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private final JPanel fieldsPanel = new JPanel();
    private final JCheckBox proxyCheck = new JCheckBox();
    private final VerticalLayout fieldsLayout = new VerticalLayout();
    private final JPanel bottomPanel = new JPanel();
    private final JButton saveButton = new JButton();
    private final BorderLayout bottomLayout = new BorderLayout();
    private final Border bottomPadding = BorderFactory.createEmptyBorder(20, 0, 0, 0);
    private final JPanel addressRow = new JPanel();
    private final JPanel portRow = new JPanel();
    private final JPanel nameRow = new JPanel();
    private final JPanel passwordRow = new JPanel();
    private final JLabel addressLabel = new JLabel();
    private final JLabel portLabel = new JLabel();
    private final JLabel nameLabel = new JLabel();
    private final JLabel passwordLabel = new JLabel();
    /**
     * Address, port and name use JTextArea, not JTextField, so Enter can add a line break; save
     * trims surrounding whitespace from these three values.
     */
    private final JTextArea addressField = new JTextArea();
    private final JTextArea portField = new JTextArea();
    private final JTextArea nameField = new JTextArea();
    /**
     * JPasswordField hands back a char array, which save turns into a String without trimming,
     * unlike the other three values.
     */
    private final JPasswordField passwordField = new JPasswordField();
    private final JPanel buttonPanel = new JPanel();
    private final JButton helpButton = new JButton();

    public ProxyPage() {
        try {
            initUi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initUi() throws Exception {
        this.setBorder(sidePadding);
        this.setOpaque(false);
        this.setLayout(mainLayout);
        
        introText.setFont(new java.awt.Font("Dialog", 1, 13));
        introText.setForeground(Color.white);
        introText.setEditable(false);
        introText.setOpaque(false);
        introText.setLineWrap(true);
        introText.setWrapStyleWord(true);
        mainPanel.setLayout(topLayout);
        mainPanel.setOpaque(false);
        mainLayout.setVgap(0);
        fieldsPanel.setLayout(fieldsLayout);
        fieldsPanel.setOpaque(false);
        
        introText
                .setText("This setup is necessary when your local "
                + "area network requires a proxy server for its "
                + "internet connections.\n");
                
        bottomPanel.setBorder(bottomPadding);
        bottomPanel.setOpaque(false);
        bottomPanel.setLayout(bottomLayout);
        
        this.add(mainPanel);
        this.add(fieldsPanel);
        this.add(bottomPanel);
        mainPanel.add(introText, BorderLayout.CENTER);
        // Rows are added to fieldsPanel in display order: address, port, the check box, name, then
        // password.
        fieldsPanel.add(addressRow);
        
        addressRow.setOpaque(false);
        addressRow.setLayout(new BoxLayout(addressRow, BoxLayout.X_AXIS));
        addressRow.add(addressLabel);
                
        addressLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        // The fixed 100-pixel preferred width on every label makes the fields in the BoxLayout
        // rows start at the same x position.
        addressLabel.setPreferredSize(new java.awt.Dimension(100, 0));
        addressLabel.setForeground(Color.WHITE);
        addressLabel.setFont(new java.awt.Font("Tahoma", 1, 13));
        addressLabel.setText("Address:  ");
        addressRow.add(addressField);
        
        // keyTyped fires for each character typed into the field, so typing any text enables Save;
        // changes made only by mouse, such as a paste from the context menu, do not trigger it.
        addressField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent ke) {
                saveButton.setEnabled(true);
            }
        });
        
        fieldsPanel.add(portRow);

        portRow.setOpaque(false);
        portRow.setLayout(new BoxLayout(portRow, BoxLayout.X_AXIS));
        portRow.add(portLabel);

        portLabel.setPreferredSize(new java.awt.Dimension(100, 0));
        portLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        portLabel.setForeground(Color.WHITE);
        portLabel.setFont(new java.awt.Font("Tahoma", 1, 13));
        portLabel.setText("Port Number:  ");
        portRow.add(portField);

        portField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent ke) {
                saveButton.setEnabled(true);
            }
        });
        
        proxyCheck.setForeground(Color.white);
        proxyCheck.setFont(new java.awt.Font("Tahoma", 1, 13));
        proxyCheck.setOpaque(false);
        proxyCheck.setFocusPainted(false);
        proxyCheck.setText("Include User Information");
        // Enables Save and then shows or hides the name and password rows; unticking also clears
        // those two fields, so a save afterwards stores empty user values.
        proxyCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveButton.setEnabled(true);
                updateVisibility();
            }
        });
        fieldsPanel.add(proxyCheck);
        
        fieldsPanel.add(nameRow);

        nameRow.setOpaque(false);
        nameRow.setLayout(new BoxLayout(nameRow, BoxLayout.X_AXIS));
        nameRow.add(nameLabel);

        nameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        nameLabel.setPreferredSize(new java.awt.Dimension(100, 0));
        nameLabel.setForeground(Color.WHITE);
        nameLabel.setFont(new java.awt.Font("Tahoma", 1, 13));
        nameLabel.setText("Name:  ");
        nameRow.add(nameField);

        nameField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent ke) {
                saveButton.setEnabled(true);
            }
        });

        fieldsPanel.add(passwordRow);

        passwordRow.setOpaque(false);
        passwordRow.setLayout(new BoxLayout(passwordRow, BoxLayout.X_AXIS));
        passwordRow.add(passwordLabel);

        passwordLabel.setPreferredSize(new Dimension(100, 0));
        passwordLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        passwordLabel.setForeground(Color.WHITE);
        passwordLabel.setFont(new Font("Tahoma", 1, 13));
        passwordLabel.setText("Password:  ");
        passwordRow.add(passwordField);

        passwordField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent ke) {
                saveButton.setEnabled(true);
            }
        });

        // Save and Help share buttonPanel, whose default FlowLayout centers them in the bottom row
        // at 75 by 26 pixels each.
        bottomPanel.add(buttonPanel, BorderLayout.CENTER);

        buttonPanel.setOpaque(false);

        saveButton.setText("Save");
        saveButton.setFont(new java.awt.Font("Tahoma", 1, 13));
        saveButton.setPreferredSize(new java.awt.Dimension(75, 26));
        saveButton.setFocusPainted(false);
        buttonPanel.add(saveButton);
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save(e);
            }
        });

        buttonPanel.add(helpButton);
        helpButton.setFont(new java.awt.Font("Tahoma", 1, 13));
        helpButton.setPreferredSize(new java.awt.Dimension(75, 26));
        helpButton.setFocusPainted(false);
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showHelp(e);
            }
        });
        helpButton.setText("Help");
    }
    
    /**
     * Values are loaded only when exactly four entries come back, in the order address, port, user
     * name, password. Any other length leaves the fields unchanged. The box is ticked when a user
     * name is stored, so updateVisibility keeps the loaded name and password.
     */
    void loadSettings() {
        String[] settings = context.getSettings().getProxySettings();
        // stored as address, port, user name, password
        if (settings.length == 4) {
            addressField.setText(settings[0]);
            portField.setText(settings[1]);
            nameField.setText(settings[2]);
            passwordField.setText(settings[3]);
            // For example, {"proxy.local", "8080", "", ""} leaves the box unticked, so
            // updateVisibility hides the user rows and clears them.
            proxyCheck.setSelected(settings[2].length() > 0);
        }
        // Runs even when the array did not have four entries, so the row visibility always matches
        // the box, and any name or password left in the fields is cleared when the box is
        // unticked.
        updateVisibility();
    }
    
    /**
     * The box state is the only input: ticked shows both user rows, unticked hides them and
     * empties their fields.
     */
    private void updateVisibility() {      
        nameRow.setVisible(proxyCheck.isSelected());
        passwordRow.setVisible(proxyCheck.isSelected());  
        if (!proxyCheck.isSelected()) {
            nameField.setText("");
            passwordField.setText("");
        }
    }
    
    /**
     * Builds the array in the same address, port, name, password order that loadSettings reads
     * back.
     */
    private void save(ActionEvent e) {
        String[] settings = new String[4];
        settings[0] = addressField.getText().trim();
        settings[1] = portField.getText().trim();
        settings[2] = nameField.getText().trim();
        settings[3] = new String(passwordField.getPassword());
        context.getSettings().setProxySettings(settings);
        // Persists right away instead of waiting for the wizard to finish, because the dialog's
        // listener below ends the process.
        context.getSettings().saveSettings();
        saveButton.setEnabled(false);
        context.getDialogs().showMessage("Proxy Server Settings", 
                "It is necessary to exit the program to apply the new settings.\n\nAfter the program exits, please restart.", 
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // Exits the JVM from the dialog's action listener, so nothing after the
                        // dialog on any page gets a chance to run.
                        System.exit(0);
                    }
                });
    }
    
    @Override
    public void onEvent(PageEvent pe) {
        
    }

    @Override
    public synchronized void onShow() {
 
        host.setTitle("Proxy Server Setup");
        
        // Next is always off on this page; it is left with Back or the host's other controls.
        host.setNextEnabled(false);
        host.setBackEnabled(host.hasPrevious());
        saveButton.setEnabled(false);
        // Loading after disabling Save is safe: setText and setSelected do not fire the key or
        // action listeners that enable Save.
        loadSettings();
    }

    @Override
    public synchronized void onHide() {   
    }
    
    @Override
    public void attach(WizardContext wc) throws Exception {
        super.attach(wc);
        context = wc.app;
    }
    
    /**
     * Opens the help URL that the host's publisher URL set supplies for proxy setup, then shows a
     * timed notice that a browser is being launched.
     */
    protected void showHelp(ActionEvent evt) {
        BrowserLauncher hb = new BrowserLauncher(null);
        hb.open(host.host.getPublisherUrls().getProxyHelpPage());
        context.getDialogs().showTimedMessage("Proxy Server Help", "Launching your browser to a help page.", 6000, null);
    }
}
