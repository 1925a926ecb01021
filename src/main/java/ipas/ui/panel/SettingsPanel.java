/*
 * Provides a tools page whose buttons act on files or settings when clicked. One pair flags the
 * Products and Security sections of publisher.settings.ini as encrypted or not. Another flags
 * sections of a chosen settings file, stores a computed licensing key and writes the result as an
 * .ini beside it. Others write a tag file whose keys come from an expiry in days, toggle a stored
 * slow-internet test flag, and run a command read from a text file. The handlers share no state
 * beyond the fields they read, and attach must run before onShow, the app-settings handler or the
 * toggle, since these use services.
 */
package ipas.ui.panel;

import com.toolkit.swing.layout.StackLayout;
import com.toolkit.swing.layout.VerticalLayout;

import shared.text.WrappedTextArea;
import common.util.FileUtil;
import common.util.IniFile;

import ipas.AppConstants;
import ipas.core.AppContext;
import ipas.core.PageEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class SettingsPanel extends WizardPage {

    private AppContext services;

    private WrappedTextArea description = new WrappedTextArea();

    private JPanel topPanel = new JPanel();
    private VerticalLayout mainLayout = new VerticalLayout();
    private BorderLayout topLayout = new BorderLayout();
    private Border emptyBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);

    private JPanel encryptPanel = new JPanel();
    private JLabel iniLabel = new JLabel();
    private JButton encryptButton = new JButton();
    private JButton decryptButton = new JButton();
    private JPanel encryptEmptyPanel = new JPanel();
    private StackLayout encryptLayout = new StackLayout();
    private Border encryptBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.black, 2),
            BorderFactory.createEmptyBorder(5, 5, 5, 5));

    private JPanel appPanel = new JPanel();
    private JLabel appLabel = new JLabel();
    private JButton appEncryptButton = new JButton();
    private JPanel appEmptyPanel = new JPanel();
    private StackLayout appLayout = new StackLayout();
    private Border appBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(Color.black, 2),
            BorderFactory.createEmptyBorder(5, 5, 5, 5));

    private JPanel tagPanel = new JPanel();
    private JButton tagButton = new JButton();
    private JLabel expiryLabel = new JLabel();
    private JTextField daysField = new JTextField();
    private JPanel tagEmptyPanel = new JPanel();
    private Border tagBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(SystemColor.controlText, 2),
            BorderFactory.createEmptyBorder(5, 5, 5, 5));
    private StackLayout tagLayout = new StackLayout();

    private JPanel slowPanel = new JPanel();
    private JCheckBox slowCheck = new JCheckBox();
    private VerticalLayout slowLayout = new VerticalLayout();
    private final JPanel obfuscatePanel = new JPanel();
    private final JButton obfuscateButton = new JButton();
    /**
     * An editable path to the file whose content is run as a command; a relative path resolves
     * against the working directory.
     */
    private final JTextArea configPath = new JTextArea();

    // <editor-fold defaultstate="collapsed" desc="  UI Builder  ">
    public SettingsPanel() {
        try {
            buildUi();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Sections stack with no vertical gap: the description, the two encryption rows, the tag row,
     * the slow-connection box and the launch row.
     */
    private void buildUi() throws Exception {
        setBorder(emptyBorder);
        setOpaque(false);
        setLayout(mainLayout);

        configPath.setText("iPAS.vBook.Obsfucator.txt");

        description.setFont(new java.awt.Font("Dialog", 1, 13));
        description.setForeground(Color.white);
        description.setEditable(false);
        description.setOpaque(false);
        description.setLineWrap(true);
        description.setWrapStyleWord(true);

        topPanel.setLayout(topLayout);
        topPanel.setOpaque(false);

        iniLabel.setText("Secure publisher.settings.ini  ");

        encryptButton.setFocusPainted(false);
        encryptButton.setText("Encrypt");
        encryptButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                encryptSettings(ae);
            }

        });

        decryptButton.setFocusPainted(false);
        decryptButton.setText("Decrypt");
        decryptButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                decryptSettings(ae);
            }

        });

        encryptPanel.setLayout(encryptLayout);
        encryptEmptyPanel.setBorder(null);
        encryptPanel.setBorder(encryptBorder);

        appLabel.setText("Secure Application settings.ini ");
        appEncryptButton.setText("Encrypt");
        appEncryptButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                encryptAppSettings(ae);
            }

        });

        appPanel.setLayout(appLayout);
        appPanel.setBorder(appBorder);

        mainLayout.setVgap(0);
        tagButton.setText("  Make a New WEB Designer Tag File  ");
        tagButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                makeTagFile(ae);
            }

        });

        expiryLabel.setText("   Expires in (days) ");
        tagPanel.setBorder(tagBorder);
        tagPanel.setLayout(tagLayout);
        // 2147483647 is Integer.MAX_VALUE, so the field's width is capped at 50 while its height
        // may stretch.
        daysField.setMaximumSize(new Dimension(50, 2147483647));
        daysField.setPreferredSize(new Dimension(50, 22));
        // The expiry defaults to 90 days.
        daysField.setText("90");

        slowCheck.setFocusPainted(false);
        slowCheck.setText("Simulate slow internet connection");
        slowCheck.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                onSlowToggle(ae);
            }

        });
        slowPanel.setLayout(slowLayout);

        slowPanel.setBorder(BorderFactory.createLineBorder(Color.black));

        add(topPanel);
        add(encryptPanel);
        add(appPanel);
        appPanel.add(appLabel);
        appPanel.add(appEncryptButton);
        appPanel.add(appEmptyPanel);
        add(tagPanel);
        add(slowPanel);
        slowPanel.add(slowCheck);
        tagPanel.add(tagButton);
        tagPanel.add(expiryLabel);
        tagPanel.add(daysField);
        tagPanel.add(tagEmptyPanel);
        encryptPanel.add(iniLabel);
        encryptPanel.add(encryptButton);
        encryptPanel.add(decryptButton);
        encryptPanel.add(encryptEmptyPanel);

        topPanel.add(description, BorderLayout.CENTER);
        
        add(obfuscatePanel);
        obfuscatePanel.setLayout(new BoxLayout(obfuscatePanel, BoxLayout.X_AXIS));
        obfuscatePanel.add(obfuscateButton);
        obfuscateButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                runObfuscator(ae);
            }

        });
        obfuscateButton.setText("Obsfucate");
        obfuscatePanel.add(configPath);

    }
    // </editor-fold>

    private void encryptSettings(ActionEvent ae) {
        // Opens publisher.settings.ini relative to the working directory, flags two sections as
        // encrypted and saves. decryptSettings clears the same two flags.
        IniFile ini = new IniFile("publisher.settings.ini");
        ini.setEncrypted("Products", true);
        ini.setEncrypted("Security", true);
        ini.save();
    }

    private void decryptSettings(ActionEvent ae) {
        IniFile ini = new IniFile("publisher.settings.ini");
        ini.setEncrypted("Products", false);
        ini.setEncrypted("Security", false);
        ini.save();
    }

    private void encryptAppSettings(ActionEvent ae) {
        String path = JOptionPane.showInputDialog("Path to Settings file                                                                                                                  ", "C:/Development/Java Projects/PyiPasII/installers/acme/settings.acme.student.txt");
        // Cancel returns null and an empty entry also stops here; a path FileUtil reports as
        // missing gets a message. Nothing is written in any of these cases.
        if (path == null) {
            return;
        }
        if (path.length() == 0) {
            return;
        }
        if (!FileUtil.exists(path)) {
            JOptionPane.showMessageDialog(this, "File not found.");
            return;
        }
        IniFile ini = new IniFile(path);
        // The four sections are flagged before the key is computed from this IniFile, and the key
        // is then stored in its Licensing section.
        ini.setEncrypted("Licensing", true);
        ini.setEncrypted("MasterSwitches", true);
        ini.setEncrypted("FTP", true);
        ini.setEncrypted("VBook", true);

        ini.setString("Licensing", "Key", services.getLicensing().computeKey(ini));

        // written next to the source file, with an .ini extension
        String dir = FileUtil.getDirectory(path);
        String file = FileUtil.getFileName(path);
        file = FileUtil.stripExtension(file);
        file = FileUtil.withExtension(file, "ini");
        // The directory and the new name are joined with no separator added here, so the result
        // relies on getDirectory's value ending in one.
        path = dir + file;

        try {
            // A failed write is only printed to the console; no dialog tells the user.
            ini.saveAs(path);
        } catch (IOException x) {
            x.printStackTrace();
        }
    }

    /**
     * Writes webDesignerLevel.tag to the working directory. Key1 is now in epoch milliseconds plus
     * days times dayMillis, and Key2 is three times Key1; a Key1 of 1000 would give a Key2 of
     * 3000. A non-numeric days field throws NumberFormatException before any file is touched.
     */
    private void makeTagFile(ActionEvent ae) {
        // A days value of 0 sets the expiry to the current time, and a negative value sets it in
        // the past.
        int days = Integer.parseInt(daysField.getText());
        IniFile ini = new IniFile("webDesignerLevel.tag");
        long key1 = System.currentTimeMillis() + AppConstants.dayMillis * days;
        long key2 = key1 * 3;
        ini.setLong("Tag", "Key1", key1);
        ini.setLong("Tag", "Key2", key2);
        // The Tag section is flagged encrypted after both keys are set, and then save writes the
        // file.
        ini.setEncrypted("Tag", true);
        ini.save();
    }

    private void onSlowToggle(ActionEvent ae) {
        // Each toggle is persisted at once. onShow reads the same key back, so the box matches the
        // stored setting.
        services.getSettings().setTestEnabled("SlowInternet", slowCheck.isSelected());
        services.getSettings().saveSettings();
    }

    @Override
    public void onEvent(PageEvent e) {
    }

    @Override
    public synchronized void onShow() {
        // Navigation is turned off while this page is shown.
        host.setTitle("Programmer's Tools");
        host.setNavigationEnabled(false);
        host.setPageIcon(host.getDefaultPageIcon());
        slowCheck.setSelected(services.getSettings().isTestEnabled("SlowInternet"));
    }

    @Override
    public synchronized void onHide() {
    }

    @Override
    public void attach(WizardContext host) throws Exception {
        super.attach(host);
        services = host.app;
    }

    /**
     * Reads a command line from the file named in configPath and starts it as a separate process.
     * The success dialog means only that the process was started, not how it ended. Any failure
     * from reading through exec is printed and shown in an error dialog.
     */
    private void runObfuscator(ActionEvent ae) {
        try {
            File file = new File(configPath.getText());
            if (!file.exists()) {
                JOptionPane.showMessageDialog(this, "Obsfucator config file not found.");
                return;
            }
            // the config file holds the command line that launches the obfuscator
            FileInputStream fis = new FileInputStream(file);
            // Only one read is made, of at most 32000 bytes. An empty file makes read return -1,
            // so the String constructor throws and the failure dialog appears. Bytes are decoded
            // with the platform default charset.
            byte[] raw = new byte[32000];
            String cmd;
            try {
                int count = fis.read(raw);
                cmd = new String(raw, 0, count);
            } finally {
                fis.close();
            }
            // Runtime.exec(String) splits the command on whitespace and ignores quotes, so a
            // program path containing spaces is broken into separate arguments.
            Runtime.getRuntime().exec(cmd);
            JOptionPane.showMessageDialog(this, "Obsfucator successfully launched.");
        } catch (Exception iox) {
            iox.printStackTrace();
            JOptionPane.showMessageDialog(this, "Obsfucation failed. error: " + iox.getMessage());
        }

    }

}
