/*
 * Shows the page where a student enters a teacher's email address twice or ticks a box saying it
 * is unknown. updateState runs after every key release in the two fields, after each click on the
 * box and on each onShow, and sets Next from the current state. Next is enabled when the box is
 * ticked, and otherwise only when both fields hold text. The page reads and writes a UserProfile
 * through loadEmail and saveEmail. validateEntry checks that the two entries are equal and, on a
 * mismatch, reports it and clears both fields. Attach must run before onShow, which reads the help
 * from the stored context.
 */
package ipas.ui.panel;

import ipas.core.AppContext;
import ipas.core.PageEvent;
import ipas.profile.UserProfile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import com.toolkit.swing.layout.StackLayout;
import com.toolkit.swing.layout.VerticalLayout;
import shared.text.WrappedTextArea;

public class TeacherEmailPage extends WizardPage {
    
    private AppContext context;
    
    private WrappedTextArea introText = new WrappedTextArea();
    private JPanel topPanel = new JPanel();
    /**
     * topLayout is the page's own vertical layout and mainLayout is the BorderLayout of topPanel,
     * so the two names do not match the panels they are used on.
     */
    private VerticalLayout topLayout = new VerticalLayout();
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel emailPanel = new JPanel();
    private VerticalLayout emailLayout = new VerticalLayout();
    private Border sidePadding = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private Border emailIndent = BorderFactory.createEmptyBorder(0, 40, 0, 0);
    private JPanel confirmPanel = new JPanel();
    /**
     * confirmPanel is added under the confirmation row but gets no children in this file.
     */
    private StackLayout confirmLayout = new StackLayout();
    private JPanel confirmRow = new JPanel();
    private JLabel confirmLabel = new JLabel();
    private JTextField confirmField = new JTextField();
    private StackLayout confirmRowLayout = new StackLayout();
    private JPanel emailRow = new JPanel();
    private JLabel emailLabel = new JLabel();
    private JTextField emailField = new JTextField();
    private StackLayout emailRowLayout = new StackLayout();
    private JCheckBox unknownEmailCheck = new JCheckBox();
    
    public TeacherEmailPage() {
        try {
            initUi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void initUi() throws Exception {
        this.setBorder(sidePadding);
        this.setOpaque(false);
        this.setLayout(topLayout);
        
        introText.setFont(new java.awt.Font("Dialog", 1, 13));
        introText.setForeground(Color.white);
        introText.setEditable(false);
        introText.setOpaque(false);
        introText
                .setText("Enter your Teacher\u2019s email address.\n\nYour Teacher\u2019s email address is needed to send your homework to online and will NOT be used for anything else.\n\nIf you do not know your teacher\u2019s email address, click the check box. You will be asked to enter it the first time you try to email your Teacher.");
        introText.setLineWrap(true);
        introText.setWrapStyleWord(true);
        
        topPanel.setLayout(mainLayout);
        
        emailPanel.setLayout(emailLayout);
        emailPanel.setBorder(emailIndent);
        emailPanel.setOpaque(false);
        
        confirmPanel.setLayout(confirmLayout);
        
        confirmLabel.setFont(new java.awt.Font("Tahoma", 1, 13));
        confirmLabel.setForeground(Color.white);
        // Both labels get the same 230-pixel preferred width so the email and confirmation fields
        // start at the same horizontal position.
        confirmLabel.setPreferredSize(new java.awt.Dimension(230, 16));
        confirmLabel.setText("Retype Teacher\u2019s Email Address: ");
        
        confirmRow.setLayout(confirmRowLayout);
        
        emailLabel.setFont(new java.awt.Font("Tahoma", 1, 13));
        emailLabel.setForeground(Color.white);
        emailLabel.setPreferredSize(new java.awt.Dimension(230, 16));
        emailLabel.setText("Teacher's Email Address: ");
        
        emailRow.setLayout(emailRowLayout);
        
        // keyReleased rather than keyTyped is used so the field's text already includes the new
        // key when updateState reads it; Backspace also triggers it.
        emailField
                .addKeyListener(new KeyAdapter() {
                    
                    @Override
                    public void keyReleased(KeyEvent ke) {
                        updateState();
                    }
                });
        confirmField
                .addKeyListener(new KeyAdapter() {
                    
                    @Override
                    public void keyReleased(KeyEvent ke) {
                        updateState();
                    }
                });
        
        topPanel.setOpaque(false);
        emailRow.setOpaque(false);
        confirmRow.setOpaque(false);
        
        unknownEmailCheck.setFont(new Font("Tahoma", 1, 13));
        unknownEmailCheck.setForeground(Color.white);
        unknownEmailCheck.setFocusPainted(false);
        unknownEmailCheck.setOpaque(false);
        unknownEmailCheck.setIconTextGap(10);
        unknownEmailCheck
                .setText("<html><body>I do not know my Teacher\u2019s email address.<br>I will enter it when I want to submit my work.</body></html>");
        // After updateState the field is visible only if the box was just unticked, so focus moves
        // to the email field only in that case.
        unknownEmailCheck.addActionListener(new ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateState();
                if (emailField.isVisible()) {
                    emailField.requestFocus();
                }
            }
        });
        
        this.add(topPanel);
        this.add(emailPanel);
        this.add(unknownEmailCheck);
        emailPanel.add(emailRow);
        emailRow.add(emailLabel);
        emailRow.add(emailField);
        emailPanel.add(confirmRow);
        confirmRow.add(confirmLabel);
        emailPanel.add(confirmPanel);
        topPanel.add(introText, BorderLayout.CENTER);
        confirmRow.add(confirmField);
    }
    
    /**
     * Hiding the fields empties them first, so after the box is ticked the profile gets an empty
     * address and the two entries compare equal.
     */
    private void updateState() {
        
        if (unknownEmailCheck.isSelected()) {
            // always enable next when user does not know teacher's 
            // email address.
            host.setNextEnabled(true);
            // clear and hide the email fields
            emailField.setText("");
            confirmField.setText("");
            emailField.setVisible(false);
            confirmField.setVisible(false);
        }
        else {
            // ensure that email fields are visible
            emailField.setVisible(true);
            confirmField.setVisible(true);
            // revalidate makes the layout pick up the fields again after they were hidden; the
            // hiding branch has no such call.
            this.revalidate();
            
            // if no address entered, disable the next button
            if (emailField.getText().length() == 0) {
                host.setNextEnabled(false);
            }
            // if no confirmation entered, disable the next button
            else if (confirmField.getText().length() == 0) {
                host.setNextEnabled(false);
            }
            // otherwise, enable next
            else {
                host.setNextEnabled(true);
            }
        }
    }
    
    private boolean emailsMatch() {
        return emailField.getText().equals(confirmField.getText());
    }
    
    @Override
    public void onEvent(PageEvent pe) {
        
    }
    
    @Override
    public synchronized void onShow() {
 
        context.getHelp().setTopic("WizardTeacherEmail");

        // The title depends on the host's default mode: one wording for entering an address,
        // another for changing it.
        if (host.isDefaultMode()) {
            host.setTitle("Enter My Teacher's Email Address");
        }
        else {
            host.setTitle("Change My Teacher's Email Address");
        }
        
        // Next starts disabled and updateState then turns it on if the current state allows it.
        host.setNextEnabled(false);
        host.setBackEnabled(host.hasPrevious());
        
        updateState();
        emailField.requestFocus();
    }
    
    @Override
    public synchronized void onHide() {
    }
    
    @Override
    public void attach(WizardContext wc) throws Exception {
        super.attach(wc);
        this.context = wc.app;
    }
    
    void saveEmail(UserProfile profile) {
        // Saves the first field as typed, without trimming; when the box is ticked, updateState
        // has emptied it, so an empty address is stored.
        profile.setTeacherEmail(emailField.getText());
    }
    
    /**
     * Returns false and resets the entry on a mismatch; with the box ticked both fields are empty
     * and match, so this returns true.
     */
    boolean validateEntry() {
        
        if (!emailsMatch()) {
            host.app.getDialogs().showMessage("Email Entry Error...",
                    "The teacher emails entered do not match.\n\nPlease try again.", null);
            // Clearing both fields and then calling updateState turns Next off again until both
            // are retyped, unless the box is ticked.
            emailField.setText("");
            confirmField.setText("");
            updateState();
            emailField.requestFocus();
            return false;
        }
        
        return true;
    }
    
    /**
     * Fills both fields with the stored address so an existing value passes validateEntry
     * unchanged.
     */
    void loadEmail(UserProfile profile) {
        
        emailField.setText(profile.getTeacherEmail());
        confirmField.setText(profile.getTeacherEmail());
        
        // An empty stored address ticks the box but a non-empty one does not untick it; the fields
        // are hidden only when updateState next runs, for example in onShow.
        if (emailField.getText().length() == 0) {
            unknownEmailCheck.setSelected(true);
        }
    }
}
