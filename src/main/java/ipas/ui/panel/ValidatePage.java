/*
 * Collects a sign-in name (first and last) and a password typed twice, either for a new user or
 * for an existing profile. setProfile and setPasswordRequired configure the page; onShow then
 * picks the title and intro text from them. Every key release in a field recomputes whether Next
 * is enabled. validate checks the entries against the user list, and the caller uses isRenamed,
 * getPublication and loadPublication to apply them. Names are always trimmed before use.
 */
package ipas.ui.panel;

import ipas.core.AppContext;
import ipas.core.PageEvent;
import ipas.profile.UserProfile;
import ipas.profile.UserProfiles;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.Border;

import com.toolkit.swing.layout.StackLayout;
import com.toolkit.swing.layout.VerticalLayout;
import shared.text.WrappedTextArea;

/**
 * Page for the sign-in name (first and last name) and the password, typed twice. A new name must
 * not belong to another user; the password may be left empty only where it is not required.
 */
public class ValidatePage extends WizardPage {

    private AppContext context;

    /**
     * Null while creating a new user; otherwise the profile being edited, which decides the title,
     * the duplicate-name check and what getPublication returns.
     */
    private UserProfile profile = null;
    /**
     * True until setPasswordRequired changes it; onShow, updateNextEnabled and validate all read
     * it.
     */
    private boolean passwordRequired = true;

    private WrappedTextArea introText = new WrappedTextArea();
    private VerticalLayout mainLayout = new VerticalLayout();
    private JPanel fieldsPanel = new JPanel();
    private VerticalLayout fieldsLayout = new VerticalLayout();
    private Border outerBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private Border innerBorder = BorderFactory.createEmptyBorder(10, 40, 0, 0);
    private JTextField firstName = new JTextField();
    private JTextField lastName = new JTextField();
    private JPasswordField password = new JPasswordField();
    private JPasswordField retypePassword = new JPasswordField();

    public ValidatePage() {
        try {
            initUi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initUi() throws Exception {
        this.setBorder(outerBorder);
        this.setOpaque(false);
        this.setLayout(mainLayout);

        introText.setFont(new Font("Dialog", 1, 13));
        introText.setEditable(false);
        introText.setForeground(Color.white);
        introText.setOpaque(false);

        fieldsPanel.setLayout(fieldsLayout);
        fieldsPanel.setBorder(innerBorder);
        fieldsPanel.setOpaque(false);
        // Each row also attaches the key listener that keeps Next up to date.
        addRow("First Name: ", firstName);
        addRow("Last Name: ", lastName);
        addRow("Password: ", password);
        addRow("Retype Password: ", retypePassword);

        this.add(introText);
        this.add(fieldsPanel);
    }

    /**
     * Takes a JTextField so the JPasswordField rows fit too; the fixed 160-pixel label width lines
     * the fields up in one column.
     */
    private void addRow(String text, JTextField field) {
        JPanel row = new JPanel();
        row.setLayout(new StackLayout());
        row.setOpaque(false);
        JLabel label = new JLabel(text);
        label.setFont(new Font("Tahoma", 1, 13));
        label.setForeground(Color.white);
        label.setPreferredSize(new Dimension(160, 16));
        field.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent ke) {
                // keyReleased is used because by then the field's text already includes the key
                // typed; changes made with setText fire no key event.
                updateNextEnabled();
            }
        });
        row.add(label);
        row.add(field);
        fieldsPanel.add(row);
    }

    private void updateNextEnabled() {
        // Checks only that the fields are filled in: the retyped password is compared later by
        // validate. For example, names "Ann" and "Lee" with an empty password enable Next only
        // when no password is required.
        host.setNextEnabled(getFirstName().length() > 0 && getLastName().length() > 0
                && (!passwordRequired || password.getPassword().length > 0));
    }

    @Override
    public void onEvent(PageEvent pe) {
    }

    @Override
    public synchronized void onShow() {
        context.getHelp().setTopic("WizardSignIn");
        host.setTitle(profile == null ? "Create My Sign In Name" : "Change My Sign In Name");
        if (passwordRequired) {
            introText.setText("Enter the name you will sign in with, and a password. Type the password twice.\n\nIf you forget your password, it can be emailed to you.");
        } else {
            introText.setText("Enter the name you will sign in with. A password is optional: as you do not use email, a forgotten password can not be sent to you.");
        }
        // Recomputed on each showing because setProfile and setPasswordRequired change state
        // without any key event.
        updateNextEnabled();
        host.setBackEnabled(host.hasPrevious());
        firstName.requestFocus();
    }

    @Override
    public synchronized void onHide() {
    }

    @Override
    public void attach(WizardContext wc) throws Exception {
        super.attach(wc);
        context = wc.app;
    }

    /** Fills the fields from the profile whose name and password this page changes. */
    void setProfile(UserProfile profile) {
        this.profile = profile;
        // A null profile clears all four fields; otherwise the stored password fills both password
        // fields, so keeping it passes the retype check.
        firstName.setText(profile == null ? "" : profile.getFirstName());
        lastName.setText(profile == null ? "" : profile.getLastName());
        password.setText(profile == null ? "" : profile.getPassword());
        retypePassword.setText(profile == null ? "" : profile.getPassword());
    }

    void setPasswordRequired(boolean required) {
        this.passwordRequired = required;
    }

    /**
     * Checks the entries; on a fault the user is told and false returned. The name may not be
     * another user's in the list.
     */
    boolean validate(UserProfiles users) {
        String problem = null;
        // Looked up with the trimmed names; a null users list skips the duplicate-name test.
        UserProfile other = users == null ? null : users.findProfile(getFirstName(), getLastName());
        if (getFirstName().length() == 0 || getLastName().length() == 0) {
            problem = "Please enter both your first and your last name.";
        } else if (other != null && other != profile) {
            problem = "A user named " + other.getFullName() + " already exists.\n\nPlease enter another name.";
        } else if (passwordRequired && password.getPassword().length == 0) {
            problem = "Please enter a password.";
        } else if (!new String(password.getPassword()).equals(new String(retypePassword.getPassword()))) {
            problem = "Your password and the retyped password do not match.\n\nPlease try again.";
            // Both fields are cleared so the user types the password twice again.
            password.setText("");
            retypePassword.setText("");
        }
        if (problem == null) return true;
        context.getDialogs().showError("Sign In Entry Error...", problem);
        // Recomputed because the password fields may just have been cleared, which disables Next
        // when a password is required.
        updateNextEnabled();
        return false;
    }

    /** The profile being edited, or the new user's profile (listed once the user is created). */
    UserProfile getPublication() {
        if (profile != null) return profile;
        // With no profile being edited, a new UserProfile is built on each call from the publisher
        // root URL and the trimmed names.
        return new UserProfile(host.host.getPublisherUrls().getPublisherRootUrl(),
                getFirstName(), getLastName());
    }

    /** Writes the password into the profile (the name is changed by renaming the profile). */
    void loadPublication(UserProfile publication) {
        // Stored even when empty, which is allowed where no password is required.
        publication.setPassword(new String(password.getPassword()));
    }

    /** True when an existing profile gets another name. */
    boolean isRenamed() {
        return profile != null && !profile.matchesName(getFirstName(), getLastName());
    }

    String getFirstName() {
        // Trimmed, so "  Ann " counts as "Ann" and a name of only spaces counts as empty.
        return firstName.getText().trim();
    }

    String getLastName() {
        return lastName.getText().trim();
    }
}
