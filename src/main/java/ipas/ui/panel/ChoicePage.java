/*
 * Offers four radio choices in one button group for how the user sends e-mail, and the wizard
 * reads the pick through package-private queries. setProfile preselects a choice from the
 * profile's current service, and shows the keep choice only when the profile has a service. Each
 * click enables Next, and onShow enables it only while some choice is selected. setSelected writes
 * back only the no-e-mail case, by clearing the profile's service. attach must run before onShow,
 * because it supplies the application context that onShow uses for the help topic.
 */
package ipas.ui.panel;

import ipas.core.AppContext;
import ipas.core.PageEvent;
import ipas.profile.UserProfile;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

import com.toolkit.swing.layout.VerticalLayout;
import shared.text.WrappedTextArea;

/**
 * Page that asks how the user sends e-mail: with an address at one of the publisher's listed
 * services, with a new free address, without e-mail, or (for a profile that has a service) with
 * the service kept as it is.
 */
public class ChoicePage extends WizardPage {

    private AppContext context;

    private WrappedTextArea introText = new WrappedTextArea();
    private VerticalLayout mainLayout = new VerticalLayout();
    private JPanel choicePanel = new JPanel();
    private VerticalLayout choiceLayout = new VerticalLayout();
    private Border outerBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private Border innerBorder = BorderFactory.createEmptyBorder(10, 40, 0, 0);
    private ButtonGroup group = new ButtonGroup();
    private JRadioButton listedChoice = new JRadioButton();
    private JRadioButton freeChoice = new JRadioButton();
    private JRadioButton noneChoice = new JRadioButton();
    private JRadioButton keepChoice = new JRadioButton();

    /**
     * Errors while the widgets are built are printed and swallowed, so the page is still
     * constructed even if part of its setup failed.
     */
    public ChoicePage() {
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
        introText.setText("Your email address is used to send your work to your Teacher and to send you your password if you forget it.\n\nHow do you want to send email?");

        choicePanel.setLayout(choiceLayout);
        choicePanel.setBorder(innerBorder);
        choicePanel.setOpaque(false);

        // The order of these calls is the order on screen, because setUpChoice appends each button
        // to choicePanel; the keep choice sits between the free and the no-e-mail choices.
        setUpChoice(listedChoice, "I have an email address with one of the listed email services.");
        setUpChoice(freeChoice, "I want to set up a new FREE email address.");
        setUpChoice(keepChoice, "Keep my current email service.");
        setUpChoice(noneChoice, "I do not want to use email.");
        // Stays hidden until setProfile finds a profile with a service; a hidden button still
        // belongs to the group.
        keepChoice.setVisible(false);

        this.add(introText);
        this.add(choicePanel);
    }

    private void setUpChoice(JRadioButton choice, String text) {
        choice.setText(text);
        choice.setFont(new Font("Tahoma", 1, 13));
        choice.setForeground(Color.white);
        choice.setOpaque(false);
        choice.setFocusPainted(false);
        // Any pick enables Next, and nothing here disables it again, since a click cannot return a
        // radio group to having no selection.
        choice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                host.setNextEnabled(true);
            }
        });
        group.add(choice);
        choicePanel.add(choice);
    }

    @Override
    public void onEvent(PageEvent pe) {
    }

    @Override
    public synchronized void onShow() {
        context.getHelp().setTopic("WizardEmailChoice");
        host.setTitle("How Do You Send Email?");
        // Next starts enabled only if a choice is already selected, for example one that
        // setProfile preselected.
        host.setNextEnabled(group.getSelection() != null);
        host.setBackEnabled(host.hasPrevious());
    }

    @Override
    public synchronized void onHide() {
    }

    @Override
    public void attach(WizardContext wc) throws Exception {
        super.attach(wc);
        context = wc.app;
    }

    /** Shows the profile's current way of sending e-mail as the choice. */
    void setProfile(UserProfile profile) {
        // A null profile gives UNSET, which clears the selection, so Next stays off until the user
        // picks.
        EmailServiceChoice current = EmailServiceChoice.of(profile);
        keepChoice.setVisible(current == EmailServiceChoice.SERVICE);
        if (current == EmailServiceChoice.SERVICE) {
            // The name in parentheses comes from the profile's service, which of() has already
            // found to be present and not empty here.
            keepChoice.setText("Keep my current email service (" + profile.getEmailService().getName() + ").");
            keepChoice.setSelected(true);
        } else if (current == EmailServiceChoice.NONE) {
            noneChoice.setSelected(true);
        } else {
            group.clearSelection();
        }
    }

    /**
     * Each query reads one button, so at most one of them returns true because the buttons share a
     * group, and all return false when nothing is selected.
     */
    boolean isInstallationChoice() {
        return listedChoice.isSelected();
    }

    boolean isOptionsChoice() {
        return freeChoice.isSelected();
    }

    /** The user signs in without e-mail (and so may go without a password). */
    boolean isNewProfile() {
        return noneChoice.isSelected();
    }

    /** Writes the choice of the last two kinds: no e-mail clears the service, keep leaves it. */
    void setSelected(UserProfile profile) {
        // With the listed or free choice selected, this method leaves the profile unchanged.
        if (noneChoice.isSelected()) {
            profile.setEmailService(null);
        }
    }

    private enum EmailServiceChoice {
        UNSET, NONE, SERVICE;

        /**
         * A service that is missing and a service that is empty both count as NONE, so either one
         * preselects the no-e-mail choice.
         */
        static EmailServiceChoice of(UserProfile profile) {
            if (profile == null) return UNSET;
            if (profile.getEmailService() == null || profile.getEmailService().isEmpty()) return NONE;
            return SERVICE;
        }
    }
}
