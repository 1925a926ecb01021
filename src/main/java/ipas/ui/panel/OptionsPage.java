/*
 * Shows a page of five test-option check boxes. They are read from and written to the settings
 * manager under fixed names such as "MediaListLinks" and "ForceExpiredBooks". attach takes the
 * settings manager from the application context. Each onShow reloads the boxes from it and
 * disables Save. Ticking or unticking any box enables Save, and pressing Save writes all five
 * values, persists them with saveSettings and disables Save again, so Save is enabled exactly
 * while there are unsaved changes since the page was shown or last saved. Next is always disabled
 * here. The info text area is styled but given no text.
 */
package ipas.ui.panel;

import ipas.core.AppContext;
import ipas.core.PageEvent;
import ipas.core.SettingsManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.border.Border;

import com.toolkit.swing.layout.VerticalLayout;
import shared.text.WrappedTextArea;

public class OptionsPage extends WizardPage {
    
    private AppContext context;
    /**
     * Set in attach from context.getSettings(); null until then, so loadSettings and saveSettings
     * depend on attach having run.
     */
    private SettingsManager preferences;
    
    private final WrappedTextArea infoText = new WrappedTextArea();
    private final JPanel topPanel = new JPanel();
    private final VerticalLayout mainLayout = new VerticalLayout();
    private final BorderLayout topLayout = new BorderLayout();
    private final Border sidePadding = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private final JPanel optionsPanel = new JPanel();
    /**
     * Each check box maps one-to-one to a settings key; the mapping lives only in loadSettings and
     * saveSettings, which must be kept in step when adding a box.
     */
    private final JCheckBox forceStudentCheck = new JCheckBox();
    private final JCheckBox mediaLinksCheck = new JCheckBox();
    private final JCheckBox cacheVersionCheck = new JCheckBox();
    private final VerticalLayout optionsLayout = new VerticalLayout();
    private final JPanel bottomPanel = new JPanel();
    private final JButton saveButton = new JButton();
    private final BorderLayout bottomLayout = new BorderLayout();
    private final Border bottomPadding = BorderFactory.createEmptyBorder(20, 0, 0, 0);
    private final JCheckBox testServerCheck = new JCheckBox();
    private final JCheckBox expiredBooksCheck = new JCheckBox();

    public OptionsPage() {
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
        
        infoText.setFont(new java.awt.Font("Dialog", 1, 13));
        infoText.setForeground(Color.white);
        infoText.setEditable(false);
        infoText.setOpaque(false);
        infoText.setLineWrap(true);
        infoText.setWrapStyleWord(true);
        
        topPanel.setLayout(topLayout);
        topPanel.setOpaque(false);
        
        mainLayout.setVgap(0);
        
        forceStudentCheck.setForeground(Color.white);
        forceStudentCheck.setOpaque(false);
        forceStudentCheck.setFocusPainted(false);
        forceStudentCheck.setText("Force operation as a Student Edition.");
        // The listener does not look at the new state: any click enables Save, even one that puts
        // the box back to its loaded value.
        forceStudentCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveButton.setEnabled(true);
            }
        });
        
        mediaLinksCheck.setForeground(Color.white);
        mediaLinksCheck.setOpaque(false);
        mediaLinksCheck.setFocusPainted(false);
        mediaLinksCheck.setText("Check links in \"media.list.ini\" file.");
        mediaLinksCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveButton.setEnabled(true);
            }
        });
        
        cacheVersionCheck.setForeground(Color.white);
        cacheVersionCheck.setOpaque(false);
        cacheVersionCheck.setFocusPainted(false);
        cacheVersionCheck.setText("Check cache file versions continuously.");
        cacheVersionCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveButton.setEnabled(true);
            }
        });
        
        testServerCheck.setForeground(Color.white);
        testServerCheck.setOpaque(false);
        testServerCheck.setFocusPainted(false);
        testServerCheck.setText("Use Test Server location.");
        testServerCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveButton.setEnabled(true);
            }
        });
                    
        optionsPanel.setLayout(optionsLayout);
        optionsPanel.setOpaque(false);
        
        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveSettings(e);
            }
        });
        
        bottomPanel.setBorder(bottomPadding);
        bottomPanel.setOpaque(false);
        bottomPanel.setLayout(bottomLayout);
        
        // The panel order top, options, bottom places the info text, then the boxes, then the Save
        // row. The boxes appear in the order they are added below: media links, student, cache,
        // expired books, test server.
        this.add(topPanel);
        this.add(optionsPanel);
        this.add(bottomPanel);
        optionsPanel.add(mediaLinksCheck);
        optionsPanel.add(forceStudentCheck);
        topPanel.add(infoText, BorderLayout.CENTER);
        optionsPanel.add(cacheVersionCheck);
        optionsPanel.add(expiredBooksCheck);
        // expiredBooksCheck is configured after it is added to the panel; this order still works
        // because the properties are set before the page is shown.
        expiredBooksCheck.setFocusPainted(false);
        expiredBooksCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveButton.setEnabled(true);
            }
        });
        expiredBooksCheck.setOpaque(false);
        optionsPanel.add(testServerCheck);
        expiredBooksCheck.setForeground(Color.WHITE);
        expiredBooksCheck.setText("Force books to be expired.");
        // BorderLayout.WEST keeps the button at its preferred width at the left edge of the bottom
        // row instead of stretching it.
        bottomPanel.add(saveButton, BorderLayout.WEST);
    }
    
    /**
     * setSelected changes the boxes without firing their ActionListeners, so loading does not
     * enable Save.
     */
    private void loadSettings() {
        mediaLinksCheck.setSelected(preferences.isTestEnabled("MediaListLinks"));
        forceStudentCheck.setSelected(preferences.isTestEnabled("ForceStudentEdition"));
        cacheVersionCheck.setSelected(preferences.isTestEnabled("ContinuousCacheVersionCheck"));
        testServerCheck.setSelected(preferences.isTestEnabled("UseServerTestLocation"));
        expiredBooksCheck.setSelected(preferences.isTestEnabled("ForceExpiredBooks"));
     }
    
    /**
     * Writes every box, not only the changed ones, then persists the whole settings state with one
     * saveSettings call.
     */
    private void saveSettings(ActionEvent e) {
        preferences.setTestEnabled("MediaListLinks", mediaLinksCheck.isSelected());
        preferences.setTestEnabled("ForceStudentEdition", forceStudentCheck.isSelected());
        preferences.setTestEnabled("ContinuousCacheVersionCheck", cacheVersionCheck.isSelected());
        preferences.setTestEnabled("UseServerTestLocation", testServerCheck.isSelected());
        preferences.setTestEnabled("ForceExpiredBooks", expiredBooksCheck.isSelected());
        preferences.saveSettings();
        // Disabling Save after writing means a second press needs a new change first.
        saveButton.setEnabled(false);
    }
    
    @Override
    public void onEvent(PageEvent pe) {
        
    }

    @Override
    public synchronized void onShow() {
 
        // This page leaves Next disabled, so a user can only leave it with Back or the host's
        // other controls.
        host.setTitle("WEB Designer's Tools");
        
        host.setNextEnabled(false);
        host.setBackEnabled(host.hasPrevious());
        // Disable Save before loading so a fresh show starts with no pending changes; the order
        // against loadSettings does not matter, since loading does not fire the listeners.
        saveButton.setEnabled(false);
        loadSettings();
    }

    @Override
    public synchronized void onHide() {   
    }
    
    @Override
    public void attach(WizardContext wc) throws Exception {
        super.attach(wc);
        context = wc.app;
        // Caches the settings manager once; later pages see the same object through the context,
        // so values saved here are visible to them.
        preferences = context.getSettings();
    }
}
