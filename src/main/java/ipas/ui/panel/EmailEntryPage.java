/*
 * Collects the user's email address and password for sending homework, each typed twice. Key
 * listeners on all four fields call updateNextEnabled, so the host's Next button is enabled only
 * while every field has text. validateEntries then checks that both pairs match, reports the first
 * mismatch and clears that pair. fillCredentials preloads the fields from a UserProfile, and
 * saveCredentials writes the first address and password back. attach must run before onShow,
 * because onShow reads the context that attach stores.
 */
package ipas.ui.panel;

import com.toolkit.swing.layout.StackLayout;
import com.toolkit.swing.layout.VerticalLayout;

import shared.text.WrappedTextArea;

import ipas.core.AppContext;
import ipas.core.PageEvent;
import ipas.profile.UserProfile;

import java.awt.BorderLayout;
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

public class EmailEntryPage extends WizardPage
{
    /**
     * Taken from host.app in attach and null until then, so onShow depends on attach having run.
     */
    private AppContext context;
    private WrappedTextArea description = new WrappedTextArea();
    private JPanel descriptionPanel = new JPanel();
    private VerticalLayout mainLayout = new VerticalLayout();
    private BorderLayout descriptionLayout = new BorderLayout();
    private JPanel fieldsPanel = new JPanel();
    private VerticalLayout fieldsLayout = new VerticalLayout();
    /**
     * Padding of 30 pixels left and right around the whole page; indent adds a further 40 pixels
     * on the left of the field rows only.
     */
    private Border padding = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private Border indent = BorderFactory.createEmptyBorder(0, 40, 0, 0);
    private JPanel retypeEmailRow = new JPanel();
    private JLabel retypeEmailLabel = new JLabel();
    private JTextField retypeEmail = new JTextField();
    private StackLayout retypeEmailLayout = new StackLayout();
    private JPanel emailRow = new JPanel();
    private JLabel emailLabel = new JLabel();
    private JTextField email = new JTextField();
    private StackLayout emailLayout = new StackLayout();
    private JPanel retypePasswordRow = new JPanel();
    private JPanel passwordRow = new JPanel();
    private JLabel passwordLabel = new JLabel();
    private JLabel retypePasswordLabel = new JLabel();
    private JPasswordField password = new JPasswordField();
    private JPasswordField retypePassword = new JPasswordField();
    private StackLayout retypePasswordLayout = new StackLayout();
    private StackLayout passwordLayout = new StackLayout();

    public EmailEntryPage()
    {
        // Any exception from buildUi is printed and swallowed, so the constructor still returns a
        // page, possibly with only part of its layout built.
        try
        {
            buildUi();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void buildUi() throws Exception
    {
        setBorder(padding);
        setOpaque(false);
        setLayout(mainLayout);

        // Style 1 is Font.BOLD, so this text and the labels below render bold at 13 points.
        description.setFont(new java.awt.Font("Dialog", 1, 13));
        description.setForeground(Color.white);
        description.setEditable(false);
        description.setOpaque(false);
        description.setText("Enter your email address and password.\n\nYour email address and password is needed to send your homework online and will NOT be used for anything else. \n\nIf you are not comfortable with using your current email service for submitting your homework, press the <Back> button and choose to create a FREE email account that you will use to submit your homework to your teacher.");
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        descriptionPanel.setLayout(descriptionLayout);

        fieldsPanel.setLayout(fieldsLayout);
        fieldsPanel.setBorder(indent);
        fieldsPanel.setOpaque(false);

        retypeEmailLabel.setFont(new Font("Tahoma", 1, 13));
        retypeEmailLabel.setForeground(Color.white);
        retypeEmailLabel.setPreferredSize(new Dimension(190, 16));
        retypeEmailLabel.setText("Retype My Email Address: ");
        retypeEmailRow.setLayout(retypeEmailLayout);

        emailLabel.setFont(new Font("Tahoma", 1, 13));
        emailLabel.setForeground(Color.white);
        emailLabel.setPreferredSize(new Dimension(190, 16));
        emailLabel.setText("My Email Address: ");
        emailRow.setLayout(emailLayout);

        // The check runs on key release, so the key just typed is already in the field's text when
        // updateNextEnabled reads it.
        email.addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent e)
                {
                    updateNextEnabled();
                }
            });

        retypeEmail.addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent e)
                {
                    updateNextEnabled();
                }
            });

        passwordLabel.setFont(new Font("Tahoma", 1, 13));
        passwordLabel.setForeground(Color.white);
        passwordLabel.setPreferredSize(new Dimension(190, 16));
        passwordLabel.setText("My Password: ");

        retypePasswordLabel.setFont(new Font("Tahoma", 1, 13));
        retypePasswordLabel.setForeground(Color.white);
        retypePasswordLabel.setPreferredSize(new Dimension(190, 16));
        retypePasswordLabel.setText("Retype My Password: ");
        retypePasswordRow.setLayout(retypePasswordLayout);
        passwordRow.setLayout(passwordLayout);

        password.addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent e)
                {
                    updateNextEnabled();
                }
            });

        retypePassword.addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent e)
                {
                    updateNextEnabled();
                }
            });

        descriptionPanel.setOpaque(false);
        emailRow.setOpaque(false);
        retypeEmailRow.setFont(new Font("Tahoma", 1, 13));
        retypeEmailRow.setOpaque(false);
        passwordRow.setOpaque(false);
        retypePasswordRow.setOpaque(false);
        add(descriptionPanel);
        add(fieldsPanel);
        passwordRow.add(passwordLabel);
        passwordRow.add(password);
        retypePasswordRow.add(retypePasswordLabel);
        retypePasswordRow.add(retypePassword);
        emailRow.add(emailLabel);
        emailRow.add(email);
        retypeEmailRow.add(retypeEmailLabel);
        // Rows go into fieldsPanel in the order email, retyped email, password, retyped password,
        // the same order updateNextEnabled tests them in.
        fieldsPanel.add(emailRow);
        fieldsPanel.add(retypeEmailRow);
        fieldsPanel.add(passwordRow);
        fieldsPanel.add(retypePasswordRow);
        descriptionPanel.add(description, BorderLayout.CENTER);
        // retypeEmail joins its row after retypeEmailLabel, so that row still holds the label and
        // then the field, like the other three rows.
        retypeEmailRow.add(retypeEmail);
    }

    /**
     * Enables Next only when all four fields are non-empty and leaves matching to validateEntries.
     * For example, email "abc" with an empty retyped email gives false at the second test, while
     * four non-empty but differing values give true.
     */
    private void updateNextEnabled()
    {
        if (email.getText().length() == 0)
            host.setNextEnabled(false);
        else if (retypeEmail.getText().length() == 0)
            host.setNextEnabled(false);
        else if (password.getPassword().length == 0)
            host.setNextEnabled(false);
        else if (retypePassword.getPassword().length == 0)
            host.setNextEnabled(false);
        else
            host.setNextEnabled(true);
    }

    private boolean emailsMatch()
    {
        // This is an exact, case-sensitive comparison, so "Abc" and "abc" do not match, and a
        // trailing space also causes a mismatch.
        return email.getText().equals(retypeEmail.getText());
    }

    private boolean passwordsMatch()
    {
        // getPassword returns a char array, so both values are turned into Strings to compare by
        // content; two empty fields count as matching.
        return new String(password.getPassword()).equals(
                   new String(retypePassword.getPassword()));
    }

    @Override
    public void onEvent(PageEvent e)
    {
    }

    @Override
    public synchronized void onShow()
    {
        context.getHelp().setTopic("WizardUserEmail");
        host.setTitle("Enter My Email Information");
        // Next is disabled first and then recomputed, so values that fillCredentials loaded
        // through setText, which fires no key listener, can still enable it as soon as the page
        // shows.
        host.setNextEnabled(false);
        host.setBackEnabled(host.hasPrevious());
        updateNextEnabled();
        email.requestFocus();
    }

    @Override
    public synchronized void onHide()
    {
    }

    //--------------------------------------------------------------------------
    // WizardPage Overrides
    //--------------------------------------------------------------------------

    @Override
    public void attach(WizardContext host) throws Exception
    {
        super.attach(host);

        // Stores the application context that onShow uses for the help topic.
        this.context = host.app;
    }

    //--------------------------------------------------------------------------
    // EmailEntryPage Local Members
    //--------------------------------------------------------------------------

    void saveCredentials(UserProfile profile)
    {
        // Only the first email and password fields are written; the retyped copies are read only
        // by validateEntries, so their agreement is checked there and nowhere else.
        profile.setUserEmail(email.getText(),
                    new String(password.getPassword()));
    }

    /**
     * Returns true only when both pairs match. Passwords are checked first, so when both pairs
     * differ only the password error appears and only the password fields are cleared; the email
     * mismatch is reported on the next call.
     */
    boolean validateEntries()
    {
        if (!passwordsMatch())
        {
            host.app.getDialogs().showError(
                "Password Entry Error...",
                "Your password and the retyped password do not match.\n\nPlease try again.");
            // setText fires no key event, so Next is updated here directly.
            password.setText("");
            retypePassword.setText("");
            updateNextEnabled();
            password.requestFocus();
        }
        else if (!emailsMatch())
        {
            host.app.getDialogs().showError(
                "Email Entry Error...",
                "Your email address and the retyped address do not match.\n\nPlease try again.");
            // Both email fields are emptied, so after updateNextEnabled runs, Next stays disabled
            // until both addresses are typed again.
            email.setText("");
            retypeEmail.setText("");
            updateNextEnabled();
            email.requestFocus();
        }
        else return true;

        return false;
    }

    void fillCredentials(UserProfile profile)
    {
        // The same stored address and password fill both the field and its retyped copy, so a
        // preloaded page passes validateEntries unchanged. setText fires no key listener, so Next
        // reflects these values only after onShow or a keystroke.
        email.setText(profile.getUserEmail());
        retypeEmail.setText(profile.getUserEmail());
        password.setText(profile.getUserEmailPassword());
        retypePassword.setText(profile.getUserEmailPassword());
    }
}
