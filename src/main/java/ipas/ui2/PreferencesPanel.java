/*
 * Builds a preferences form that reads the user's options from the SettingsManager held by an
 * AppContext, shows them in check boxes, a day slider, two radio buttons and read-only account
 * fields, and writes them back when saveSettings is called. The two-argument constructor first
 * lays out every widget through the no-argument constructor, then fills them in loadSettings. The
 * loaded flag keeps events fired during that fill from counting as user edits, and the changed
 * flag then decides whether saveSettings writes the update-check options. The school account
 * fields stay read-only until the user confirms the unlock prompt, and saveSettings writes the
 * account only in that case.
 */
package ipas.ui2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;

import app.nag.CaptionLabel;
import app.nag.DaySlider;
import com.toolkit.swing.layout.VerticalLayout;
import com.toolkit.swing.layout.StackLayout;
import common.net.firewall.FirewallSetupDialog;
import common.util.FileUtil;
import ipas.AppConstants;
import ipas.core.AppContext;
import ipas.core.SettingsManager;
import ipas.features.FeatureGate;

/**
 * Allows the user to toggle various options.
 */
public class PreferencesPanel extends JPanel {
    /**
     * Source of the SettingsManager and licensing; it stays null with the no-argument constructor,
     * so loadSettings, saveSettings and the unlock and firewall handlers would throw
     * NullPointerException on a panel built that way.
     */
    private AppContext settings;
    private Frame parentFrame;
    /**
     * Turned on as the last step of loadSettings; until then the update handlers leave changed
     * untouched.
     */
    private boolean loaded = false;
    /**
     * Set only by the update check box and the interval slider after loading; saveSettings writes
     * CheckUpdates, CheckUpdateInterval and NextUpdate only when it is true.
     */
    private boolean changed = false;
    private CaptionLabel headerPanel = new CaptionLabel();
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel contentPanel = new JPanel();
    private JCheckBox timersCheckBox = new JCheckBox();
    private VerticalLayout contentLayout = new VerticalLayout();
    private Border contentBorder;
    private JCheckBox soundCheckBox = new JCheckBox();
    private JPanel updatesPanel = new JPanel();
    private DaySlider intervalSlider = new DaySlider();
    private JLabel daysLabel = new JLabel();
    private JCheckBox updatesCheckBox = new JCheckBox();
    private JPanel updatesWrapPanel = new JPanel();
    private BorderLayout wrapLayout = new BorderLayout();
    private StackLayout updatesLayout = new StackLayout();
    private JPanel accountPanel = new JPanel();
    private JLabel schoolLabel = new JLabel();
    private VerticalLayout accountLayout = new VerticalLayout();
    private JPanel nameRow = new JPanel();
    private JLabel nameLabel = new JLabel();
    private JTextField nameField = new JTextField();
    private JPanel idRow = new JPanel();
    private JLabel idLabel = new JLabel();
    private JTextField idField = new JTextField();
    private StackLayout nameRowLayout = new StackLayout();
    private StackLayout idRowLayout = new StackLayout();
    private JPanel serverRow = new JPanel();
    private JLabel instructionLabel = new JLabel();
    private JPanel directRow = new JPanel();
    private JCheckBox directCheckBox = new JCheckBox();
    private BorderLayout directLayout = new BorderLayout();
    private JPanel unlockRow = new JPanel();
    private BorderLayout unlockLayout = new BorderLayout();
    private JButton unlockButton = new JButton();
    /**
     * Copied from hasOfflineMirror in loadSettings; after an unlock it decides whether the
     * direct-connection box becomes editable.
     */
    boolean unlockAllowed = false;
    private JPanel serverPanel = new JPanel();
    private JPanel serverSpacer = new JPanel();
    private BorderLayout serverLayout = new BorderLayout();
    private Border accountBorder;
    private Border updatesBorder;
    private JLabel serverIdLabel = new JLabel();
    private BorderLayout serverRowLayout = new BorderLayout();
    private JPanel firewallRow = new JPanel();
    private JButton firewallButton = new JButton();
    private BorderLayout firewallLayout = new BorderLayout();
    private Border firewallBorder;
    private JLabel restartLabel = new JLabel();
    private JPanel logonRow = new JPanel();
    private JLabel logonLabel = new JLabel();
    private JRadioButton personalRadio = new JRadioButton();
    private JRadioButton labRadio = new JRadioButton();
    private StackLayout logonLayout = new StackLayout();
    private ButtonGroup logonGroup = new ButtonGroup();
    /**
     * Leaves 20 pixels of space below the logon row and none on the other sides.
     */
    private Border logonBorder = BorderFactory.createEmptyBorder(0, 0, 20, 0);
    private final JButton developerButton = new JButton();
    private final JPanel developerRow = new JPanel();

    /**
     * Constructs the panel without program access.
     */
    public PreferencesPanel() {
        // Layout failures are printed and swallowed, so the constructor still returns a panel,
        // possibly only partly built.
        try {
            this.initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Constructs a panel with the given program access.
     * @param parentFrame the parent frame
     * @param settings the program settings
     */
    public PreferencesPanel(Frame parentFrame, AppContext settings) {
        // Calling this() first builds all widgets, so loadSettings below has components to fill.
        this();
        this.parentFrame = parentFrame;
        this.settings = settings;
        // Needs settings assigned on the line above, since it reads everything through that field.
        this.loadSettings();

        // The developer button stays visible only when FileUtil finds a file named
        // programmerLevel.tag.
        if (!FileUtil.exists("programmerLevel.tag")) {
            this.developerButton.setVisible(false);
        }
    }

    /**
     * Initializes components.
     * @throws Exception if anything goes wrong
     */
    private void initComponents() throws Exception {
        // Empty padding of 10 pixels on each side around the whole form.
        this.contentBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        this.accountBorder = BorderFactory.createEtchedBorder(Color.red, new Color(156, 156, 158));
        this.firewallBorder = BorderFactory.createEmptyBorder(10, 0, 0, 0);
        this.headerPanel.setCaption("Preferences");
        this.contentPanel.setBorder(contentBorder);
        this.contentPanel.setOpaque(false);
        this.contentPanel.setLayout(contentLayout);
        this.timersCheckBox.setFont(new Font("Dialog", 0, 11));
        this.timersCheckBox.setOpaque(false);
        this.timersCheckBox.setFocusPainted(false);
        this.timersCheckBox.setText("Use assignment timers (when in an assignment).");
        this.soundCheckBox.setFont(new Font("Dialog", 0, 11));
        this.soundCheckBox.setOpaque(false);
        this.soundCheckBox.setFocusPainted(false);
        // Starts selected, and loadSettings passes this state as the default, so sound stays on
        // when no SoundEffects value is stored.
        this.soundCheckBox.setSelected(true);
        this.soundCheckBox.setText("Use sound effects.");
        this.daysLabel.setFont(new Font("Dialog", 0, 11));
        this.daysLabel.setForeground(Color.black);
        this.daysLabel.setText(" days.");
        this.intervalSlider.setPreferredSize(new Dimension(55, 21));
        // The update interval can be set from 0 to 365 days.
        this.intervalSlider.setMinimumDays(0L);
        this.intervalSlider.setMaximumDays(365L);
        this.intervalSlider.setFont(new Font("Dialog", 1, 12));
        // Slider moves go to onIntervalChanged, which both flags the change and switches the label
        // between day and days.
        this.intervalSlider.addValueListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                onIntervalChanged(e);
            }
        });
        this.updatesPanel.setOpaque(false);
        this.updatesPanel.setToolTipText("");
        this.updatesPanel.setLayout(updatesLayout);
        this.updatesCheckBox.setFont(new Font("Dialog", 0, 11));
        this.updatesCheckBox.setOpaque(false);
        this.updatesCheckBox.setFocusPainted(false);
        this.updatesCheckBox.setText("Check online for iPAS updates every");
        this.updatesCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onUpdatesToggled(e);
            }
        });
        this.updatesWrapPanel.setLayout(wrapLayout);
        this.updatesWrapPanel.setBorder(updatesBorder);
        this.updatesWrapPanel.setOpaque(false);
        this.schoolLabel.setFont(new Font("Dialog", 1, 12));
        this.schoolLabel.setOpaque(false);
        this.schoolLabel.setHorizontalAlignment(SwingConstants.LEFT);
        this.schoolLabel.setText(" iPAS School Account");
        this.accountPanel.setLayout(accountLayout);
        this.nameLabel.setFont(new Font("Dialog", 0, 11));
        this.nameLabel.setPreferredSize(new Dimension(100, 15));
        this.nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.nameLabel.setText("Account Name:  ");
        this.nameField.setFont(new Font("Dialog", 0, 11));
        this.nameField.setMaximumSize(new Dimension(300, Integer.MAX_VALUE));
        this.nameField.setPreferredSize(new Dimension(300, 20));
        // Both account fields stay read-only until onUnlockClicked makes them editable.
        this.nameField.setEditable(false);
        this.nameField.setText("");
        this.idLabel.setFont(new Font("Dialog", 0, 11));
        this.idLabel.setPreferredSize(new Dimension(100, 15));
        this.idLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        this.idLabel.setText("Account ID:  ");
        this.idField.setFont(new Font("Dialog", 0, 11));
        this.idField.setMaximumSize(new Dimension(100, Integer.MAX_VALUE));
        this.idField.setPreferredSize(new Dimension(100, 20));
        this.idField.setEditable(false);
        this.idField.setText("");
        this.nameRow.setLayout(nameRowLayout);
        this.idRow.setLayout(idRowLayout);
        this.accountPanel.setBorder(accountBorder);
        this.accountPanel.setMaximumSize(new Dimension(250, 32767));
        this.accountPanel.setMinimumSize(new Dimension(250, 98));
        this.accountPanel.setOpaque(false);
        this.nameRow.setOpaque(false);
        this.idRow.setOpaque(false);
        this.serverRow.setOpaque(false);
        this.serverRow.setLayout(serverRowLayout);
        this.instructionLabel.setFont(new Font("Dialog", 0, 10));
        this.instructionLabel.setText("      If your school is using an online school account, your teacher will provide this information.");
        this.directRow.setBorder(null);
        this.directRow.setOpaque(false);
        this.directRow.setLayout(directLayout);
        // Disabled until an unlock with unlockAllowed true; while disabled, saveSettings does not
        // write UseOfflineMirror.
        this.directCheckBox.setEnabled(false);
        this.directCheckBox.setFont(new Font("Dialog", 0, 11));
        this.directCheckBox.setOpaque(false);
        this.directCheckBox.setFocusPainted(false);
        this.directCheckBox.setText("Use faster direct connection to Student Manager located on this computer.");
        this.unlockRow.setLayout(unlockLayout);
        this.unlockButton.setFont(new Font("Dialog", 0, 9));
        this.unlockButton.setForeground(Color.red);
        this.unlockButton.setFocusPainted(false);
        this.unlockButton.setText("Unlock This Section");
        this.unlockButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onUnlockClicked(e);
            }
        });
        this.serverPanel.setLayout(serverLayout);
        this.serverSpacer.setOpaque(false);
        this.serverSpacer.setPreferredSize(new Dimension(15, 10));
        this.unlockRow.setOpaque(false);
        this.serverPanel.setOpaque(false);
        this.serverIdLabel.setFont(new Font("Dialog", 0, 10));
        this.serverIdLabel.setText("   (Server ID: --)");
        this.firewallButton.setFont(new Font("Dialog", 0, 11));
        this.firewallButton.setPreferredSize(new Dimension(150, 23));
        this.firewallButton.setFocusPainted(false);
        this.firewallButton.setText("Firewall Setup");
        this.firewallButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onFirewallClicked(e);
            }
        });
        this.firewallRow.setLayout(firewallLayout);
        this.firewallRow.setBorder(firewallBorder);
        this.firewallRow.setOpaque(false);
        this.restartLabel.setFont(new Font("Dialog", 1, 11));
        this.restartLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.restartLabel.setText("iPAS School Account changes do not take effect until you restart the program.");
        this.logonLabel.setFont(new Font("Dialog", 0, 11));
        this.logonLabel.setText("User Log On Method:  ");
        this.personalRadio.setFont(new Font("Dialog", 0, 11));
        this.personalRadio.setOpaque(false);
        this.personalRadio.setFocusPainted(false);
        this.personalRadio.setText("Personal Use   ");
        this.labRadio.setFont(new Font("Dialog", 0, 11));
        this.labRadio.setOpaque(false);
        this.labRadio.setFocusPainted(false);
        this.labRadio.setText("Lab");
        this.logonRow.setLayout(logonLayout);
        this.logonRow.setBorder(logonBorder);
        this.logonRow.setOpaque(false);
        this.setOpaque(false);
        // Check box, slider and day label share one row, reading as a sentence such as "Check
        // online for iPAS updates every 7 days."
        this.updatesPanel.add(updatesCheckBox, null);
        this.updatesPanel.add(intervalSlider, null);
        this.updatesPanel.add(daysLabel, null);
        this.accountPanel.add(unlockRow, null);
        this.unlockRow.add(schoolLabel, BorderLayout.WEST);
        this.unlockRow.add(unlockButton, BorderLayout.EAST);
        this.accountPanel.add(instructionLabel, null);
        this.accountPanel.add(nameRow, null);
        this.nameRow.add(nameLabel, null);
        this.nameRow.add(nameField, null);
        this.nameRow.add(directRow, null);
        this.accountPanel.add(idRow, null);
        this.idRow.add(idLabel, null);
        this.idRow.add(idField, null);
        this.idRow.add(serverRow, null);
        this.serverRow.add(serverIdLabel, BorderLayout.CENTER);
        this.accountPanel.add(serverPanel, null);
        this.accountPanel.add(restartLabel);
        this.serverPanel.add(serverSpacer, BorderLayout.WEST);
        this.serverPanel.add(directCheckBox, BorderLayout.CENTER);
        this.firewallRow.add(firewallButton, BorderLayout.WEST);
        this.updatesWrapPanel.add(updatesPanel, BorderLayout.WEST);
        this.contentPanel.add(timersCheckBox, null);
        this.contentPanel.add(soundCheckBox, null);
        this.contentPanel.add(updatesWrapPanel, null);
        this.contentPanel.add(logonRow);
        this.contentPanel.add(accountPanel, null);
        this.contentPanel.add(this.firewallRow, null);
        this.logonRow.add(logonLabel);
        this.logonRow.add(personalRadio);
        this.logonRow.add(labRadio);
        this.setLayout(mainLayout);
        this.add(headerPanel, BorderLayout.NORTH);
        this.add(contentPanel, BorderLayout.CENTER);
        // The group keeps the two radio buttons mutually exclusive; loadSettings then selects one
        // of them.
        this.logonGroup.add(personalRadio);
        this.logonGroup.add(labRadio);
        // The developer row is added after the firewall row, so it sits last in the content panel.
        contentPanel.add(developerRow);
        developerRow.setOpaque(false);
        developerRow.setLayout(new BorderLayout());
        developerRow.add(developerButton, BorderLayout.WEST);
        
        this.developerButton.setForeground(Color.RED);
        this.developerButton.setFocusPainted(false);
        this.developerButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onDeveloperClicked(e);
            }});
        this.developerButton.setText("  Developer Obsfucator  ");

    }

    /**
     * Displays the current program settings.
     */
    private void loadSettings() {
        // Each read passes a default for a missing value: the widget's current state for timers
        // and sound, true for updates and the direct connection, and
        // AppConstants.DEFAULT_UPDATE_INTERVAL for the interval.
        SettingsManager accountManager = this.settings.getSettings();
        timersCheckBox.setSelected(accountManager.getPreferenceBoolean("LessonTimers", timersCheckBox.isSelected()));
        soundCheckBox.setSelected(accountManager.getPreferenceBoolean("SoundEffects", soundCheckBox.isSelected()));
        updatesCheckBox.setSelected(accountManager.getPreferenceBoolean("CheckUpdates", true));
        intervalSlider.setDays(accountManager.getPreferenceInt("CheckUpdateInterval", AppConstants.DEFAULT_UPDATE_INTERVAL));
        // The same rule as onUpdatesToggled: the interval can only be set while update checks are
        // on.
        intervalSlider.setEnabled(updatesCheckBox.isSelected());
        directCheckBox.setSelected(accountManager.getPreferenceBoolean("UseOfflineMirror", true));
        this.unlockAllowed = accountManager.hasOfflineMirror();
        nameField.setText(accountManager.getFtpAccountDomain());
        idField.setText(accountManager.getFtpAccountName());
        // Shows the stored server ID inside parentheses, for example "  (Server ID: 12)".
        serverIdLabel.setText("  (Server ID: " + this.settings.getSettings().getFtpSid() + ')');
        // A school-locked account keeps the unlock button disabled, so its fields stay read-only.
        unlockButton.setEnabled(!accountManager.isSchoolLocked());
        if (accountManager.isLabLogIn()) {
            labRadio.setSelected(true);
        } else {
            personalRadio.setSelected(true);
        }
        // Set last so the setSelected and setDays calls above, which can fire the listeners, do
        // not mark the update options as changed.
        this.loaded = true;
    }

    /**
     * Saves the current settings back to permanent storage.
     */
    public void saveSettings() {
        // Timers, sound and the logon method are written on every save, whether or not the user
        // touched them.
        SettingsManager accountManager = this.settings.getSettings();
        accountManager.setPreferenceBoolean("LessonTimers", timersCheckBox.isSelected());
        accountManager.setPreferenceBoolean("SoundEffects", soundCheckBox.isSelected());
        accountManager.setLabLogIn(labRadio.isSelected());
        // The direct-connection choice is written only when the box was enabled by an unlock with
        // unlockAllowed true.
        if (directCheckBox.isEnabled()) {
            accountManager.setPreferenceBoolean("UseOfflineMirror", directCheckBox.isSelected());
        }
        // Update options are written only if the user changed the check box or slider after
        // loading.
        if (this.changed) {
            // A beta build ignores the user's choice: after the message it forces checks on with a
            // one-day interval.
            if (this.settings.getSettings().isBetaBuild()) {
                JOptionPane.showMessageDialog(parentFrame, "Beta versions require daily update checks.", "iPAS Updater", JOptionPane.INFORMATION_MESSAGE);
                accountManager.setPreferenceBoolean("CheckUpdates", true);
                accountManager.setPreferenceInt("CheckUpdateInterval", 1);
                // Resetting NextUpdate to 0 in both branches clears the stored next-check value,
                // so the new interval is applied from a fresh start.
                accountManager.setPreferenceInt("NextUpdate", 0);
            } else {
                accountManager.setPreferenceBoolean("CheckUpdates", updatesCheckBox.isSelected());
                // getDays returns a long; narrowing to int is exact because the slider is limited
                // to 0 through 365.
                accountManager.setPreferenceInt("CheckUpdateInterval", new Long(intervalSlider.getDays()).intValue());
                accountManager.setPreferenceInt("NextUpdate", 0);
            }
        }
        // The school account is written only when its section was unlocked.
        if (idField.isEditable()) {
            // An account ID of the form "sid-account" also carries the server ID.
            String accountInfo = idField.getText().trim();
            // Stays null when the ID has no hyphen, so the stored server ID is left unchanged.
            String sid = null;
            // Only the first hyphen splits: "12-smith" gives server ID "12" and account "smith",
            // and "12-a-b" gives "12" and "a-b"; "-smith" stores an empty server ID.
            int split = accountInfo.indexOf("-");
            if (split != -1) {
                sid = accountInfo.substring(0, split);
                accountInfo = accountInfo.substring(split + 1);
            }
            // The account part after any hyphen and the text of the name field are stored together
            // here.
            accountManager.setFtpAccountUnlocked(accountInfo, nameField.getText());
            if (sid != null) {
                accountManager.setFtpSid(sid);
            }
        }
        // All values set above are written to permanent storage in one call at the end.
        accountManager.saveSettings();
    }

    /**
     * Event handler for an update option toggle.
     * @param e the event that happened
     */
    private void onUpdatesToggled(ActionEvent e) {
        // The slider is enabled or disabled at once, even during loading, but a change is recorded
        // only after loading finishes.
        intervalSlider.setEnabled(updatesCheckBox.isSelected());
        if (loaded) {
            changed = true;
        }
    }

    /**
     * Event handler for an update interval change.
     * @param e the event that happened
     */
    private void onIntervalChanged(ChangeEvent e) {
        // Flags the change only after loading, because setDays in loadSettings also fires this
        // handler.
        if (loaded) {
            changed = true;
        }
        // Singular wording only at exactly one day; 0 and all other values read " days."
        if (intervalSlider.getDays() == 1) {
            daysLabel.setText(" day.");
        } else {
            daysLabel.setText(" days.");
        }
    }

    /**
     * Event handler for a click on the unlock link.
     * @param e the event that happened
     */
    private void onUnlockClicked(ActionEvent e) {
        // A license with the OFFLINE_ONLY restriction never unlocks the section; it only shows an
        // error.
        if (this.settings.getLicensing().hasRestriction(FeatureGate.OFFLINE_ONLY)) {
            JOptionPane.showMessageDialog(parentFrame, "This is a restricted version and does not connect to online accounts.", "iPAS Security", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Only a Yes answer unlocks; No or closing the dialog leaves every field read-only.
        int result = JOptionPane.showConfirmDialog(parentFrame, "Warning: Do not change information in this section\nunless instructed by your teacher.\n\nDid your teacher give you the changes for this section?\n", "iPAS Online Manager", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
        if (result == JOptionPane.YES_OPTION) {
            // The green etched border replaces the red one set in initComponents, marking the
            // section as unlocked.
            Border newBorder = BorderFactory.createEtchedBorder(Color.green, new Color(156, 156, 158));
            accountPanel.setBorder(newBorder);
            // Disabling the button keeps the prompt from being shown again in this panel.
            unlockButton.setEnabled(false);
            idField.setEditable(true);
            nameField.setEditable(true);
            // The direct-connection box becomes editable only when an offline mirror was found at
            // load time.
            directCheckBox.setEnabled(unlockAllowed);
            nameField.requestFocus();
        }
    }

    /**
     * Event handler for a click on the firewall button.
     * @param e the event that happened
     */
    private void onFirewallClicked(ActionEvent e) {
        // The dialog gets the parent frame and the ini settings object from the SettingsManager.
        FirewallSetupDialog dialog = new FirewallSetupDialog(parentFrame, this.settings.getSettings().getIni());
        dialog.setVisible(true);
    }

    /**
     * Launches the command stored in the obfuscator config file.
     * @param e the event that happened
     */
    private void onDeveloperClicked(final ActionEvent e) {
        try {
            // A relative path, resolved against the program's working directory.
            File obsfucationConfig = new File("iPAS.PPT.Obsfucator.txt");
            if (!obsfucationConfig.exists()) {
                JOptionPane.showMessageDialog(this, "Obsfucator config file not found.");
                return;
            }
            
            final FileInputStream in = new FileInputStream( obsfucationConfig );
            // A single read of at most 32000 bytes; an empty file makes read return -1, and the
            // String constructor then throws, which the catch below reports.
            final byte[] buffer = new byte[32000];
            String cmd;
            try {
                final int bytesRead = in.read( buffer );
                // Bytes are decoded with the platform's default charset.
                cmd = new String( buffer, 0, bytesRead );
            } finally {
                // The finally block closes the stream even when the read throws.
                in.close();
            }
            
            // The whole file text runs as one command, which Runtime.exec splits on whitespace
            // into program and arguments; the call returns without waiting for the process to
            // finish.
            Runtime.getRuntime().exec(cmd);
            
            // This message only confirms that the process was started, not that it completed.
            JOptionPane.showMessageDialog(this, "Obsfucator successfully launched.");
            
        } catch (Exception ex) {
            // A missing program, read error or other failure is printed and shown with the
            // exception's message.
            ex.printStackTrace();
            JOptionPane.showMessageDialog(this, "Obsfucation failed. error: " + ex.getMessage());
        }

    }
}
