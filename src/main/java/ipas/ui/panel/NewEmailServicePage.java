/*
 * Collects the address and password of a newly created free email account, each typed twice, while
 * a browser opens on the chosen service's sign-up page. Key listeners on all four fields keep Next
 * enabled only while none of them is empty. validateEntries checks that both pairs match, and
 * saveCredentials writes the first address and password into a UserProfile. The calls must come in
 * the order attach, setService, then onShow, because onShow reads both the context and the
 * service. A failed validation leaves the fields exactly as they were typed.
 */
package ipas.ui.panel;

import com.toolkit.swing.layout.StackLayout;
import com.toolkit.swing.layout.VerticalLayout;

import common.util.EmailServiceSettings;
import shared.text.WrappedTextArea;
import common.web.BrowserLauncher;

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

public class NewEmailServicePage extends WizardPage
{
    /**
     * Taken from host.app in attach; onShow and validateEntries read it for the help topic and
     * error dialogs.
     */
    private AppContext context;
    private BrowserLauncher browser = new BrowserLauncher(null);
    /**
     * Supplies the sign-up URL. It is set through setService and must be set before onShow runs.
     */
    private EmailServiceSettings service;
    private WrappedTextArea description = new WrappedTextArea();
    private JPanel descriptionPanel = new JPanel();
    private VerticalLayout mainLayout = new VerticalLayout();
    private BorderLayout descriptionLayout = new BorderLayout();
    private JPanel fieldsPanel = new JPanel();
    private VerticalLayout fieldsLayout = new VerticalLayout();
    /**
     * Page padding is 30 pixels left and right, and fieldsPanel gets a further 40 pixels on the
     * left through indent.
     */
    private Border padding = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private Border indent = BorderFactory.createEmptyBorder(0, 40, 0, 0);
    private JPasswordField retypePassword = new JPasswordField();
    private JLabel retypePasswordLabel = new JLabel();
    private JPanel retypePasswordRow = new JPanel();
    private StackLayout retypePasswordLayout = new StackLayout();
    private JPanel passwordRow = new JPanel();
    private JLabel passwordLabel = new JLabel();
    private JPasswordField password = new JPasswordField();
    private StackLayout passwordLayout = new StackLayout();
    private JPanel emailRow = new JPanel();
    private JLabel emailLabel = new JLabel();
    private JTextField email = new JTextField();
    private StackLayout emailLayout = new StackLayout();
    private JPanel retypeEmailRow = new JPanel();
    private JLabel retypeEmailLabel = new JLabel();
    private JTextField retypeEmail = new JTextField();
    private StackLayout retypeEmailLayout = new StackLayout();

    public NewEmailServicePage()
    {
        // Exceptions from buildUi are printed and swallowed, so a page is returned even if its
        // layout was only partly built.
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

        // Style 1 is Font.BOLD; the labels below also use bold 13-point Tahoma.
        description.setFont(new Font("Dialog", 1, 13));
        description.setEditable(false);
        description.setForeground(Color.white);
        description.setOpaque(false);
        description.setText("Your browser is opening a page to the service that you have selected.\n\nOn that site you will setup a new account with the free service.\n\nOnce you have completed setting up your new account, enter your new email address and password here.");
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        descriptionPanel.setLayout(descriptionLayout);

        fieldsPanel.setLayout(fieldsLayout);
        fieldsPanel.setBorder(indent);
        fieldsPanel.setOpaque(false);

        retypePasswordLabel.setFont(new Font("Tahoma", 1, 13));
        retypePasswordLabel.setForeground(Color.white);
        retypePasswordLabel.setPreferredSize(new Dimension(190, 16));
        retypePasswordLabel.setText("Retype My Password: ");
        retypePasswordRow.setLayout(retypePasswordLayout);

        passwordLabel.setFont(new Font("Tahoma", 1, 13));
        passwordLabel.setForeground(Color.white);
        passwordLabel.setPreferredSize(new Dimension(190, 16));
        passwordLabel.setText("My Password: ");
        passwordRow.setLayout(passwordLayout);

        emailLabel.setFont(new Font("Tahoma", 1, 13));
        emailLabel.setForeground(Color.white);
        emailLabel.setPreferredSize(new Dimension(190, 16));
        emailLabel.setText("My Email Address: ");
        emailRow.setLayout(emailLayout);

        // Each key release reruns updateNextEnabled, and by then the keystroke is already in the
        // field's text.
        email.addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent e)
                {
                    updateNextEnabled();
                }
            });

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

        retypeEmail.addKeyListener(new KeyAdapter()
            {
                public void keyReleased(KeyEvent e)
                {
                    updateNextEnabled();
                }
            });

        retypeEmailLabel.setFont(new Font("Tahoma", 1, 13));
        retypeEmailLabel.setForeground(Color.white);
        retypeEmailLabel.setPreferredSize(new Dimension(190, 16));
        retypeEmailLabel.setText("Retype My Email Address: ");
        retypeEmailRow.setLayout(retypeEmailLayout);

        descriptionPanel.setOpaque(false);
        emailRow.setOpaque(false);
        // emailRow alone is given a preferred size of 190 by 22 pixels; no size is set for the
        // other rows here.
        emailRow.setPreferredSize(new Dimension(190, 22));
        retypeEmailRow.setOpaque(false);
        passwordRow.setOpaque(false);
        retypePasswordRow.setOpaque(false);

        add(descriptionPanel);
        add(fieldsPanel);
        retypeEmailRow.add(retypeEmailLabel);
        retypeEmailRow.add(retypeEmail);
        emailRow.add(emailLabel);
        emailRow.add(email);
        passwordRow.add(passwordLabel);
        retypePasswordRow.add(retypePasswordLabel);
        retypePasswordRow.add(retypePassword);
        descriptionPanel.add(description, BorderLayout.CENTER);
        passwordRow.add(password);
        // Rows are added to fieldsPanel in the order email, retyped email, password, retyped
        // password, whatever order their own children were added in.
        fieldsPanel.add(emailRow);
        fieldsPanel.add(retypeEmailRow);
        fieldsPanel.add(passwordRow);
        fieldsPanel.add(retypePasswordRow);
    }

    /**
     * Enables Next only when all four fields hold at least one character, without checking that
     * the pairs match. For example, four non-empty fields "abc", "abd", "x" and "y" enable Next.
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

    /**
     * Compares the two char arrays as Strings, exactly and case-sensitively; two empty fields
     * count as matching.
     */
    private boolean passwordsMatch()
    {
        return new String(password.getPassword()).equals(
                   new String(retypePassword.getPassword()));
    }

    /**
     * Exact, case-sensitive comparison of the two address fields, so "Abc" against "abc" does not
     * match.
     */
    private boolean emailsMatch()
    {
        return new String(email.getText()).equals(
                   new String(retypeEmail.getText()));
    }

    /**
     * This page handles no page events.
     */
    @Override
    public void onEvent(PageEvent e)
    {
    }

    @Override
    public synchronized void onShow()
    {
        context.getHelp().setTopic("WizardSetupNewService");
        host.setTitle("Setup a new FREE Email Service");
        // Next starts disabled, and updateNextEnabled then sets it from the current field
        // contents.
        host.setNextEnabled(false);
        host.setBackEnabled(host.hasPrevious());
        updateNextEnabled();
        email.requestFocus();
        // Opens the browser every time onShow runs. service must already be set, or this throws
        // NullPointerException.
        browser.open(service.getSignupUrl());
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

        // Stores the context that onShow and validateEntries use.
        this.context = host.app;
    }

    //--------------------------------------------------------------------------
    // NewEmailServicePage Local Members
    //--------------------------------------------------------------------------

    void saveCredentials(UserProfile profile)
    {
        // Writes only the first address and password; the retyped copies matter only to
        // validateEntries.
        profile.setUserEmail(email.getText(), new String(password.getPassword()));
    }

    /**
     * Returns true only when both pairs match. Passwords are checked first, so when both pairs
     * differ only the password error is shown. The fields are not cleared, so Next stays enabled
     * and the user corrects the entries in place.
     */
    boolean validateEntries()
    {
        if (!passwordsMatch())
            context.getDialogs().showError("Password Entry Error...",
                                                   "Your password and the retyped password do not match.\n\nPlease try again.");
        else if (!emailsMatch())
            context.getDialogs().showError("Email Entry Error...",
                                                   "Your email address and the retyped address do not match.\n\nPlease try again.");
        else return true;

        return false;
    }

    /**
     * Replaces the service whose sign-up page onShow opens; a later call changes the page opened
     * the next time the page is shown.
     */
    void setService(EmailServiceSettings service)
    {
        this.service = service;
    }
}
