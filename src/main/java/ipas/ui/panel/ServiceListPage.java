/*
 * A wizard page base that lists e-mail services from the host and lets the user pick one. A
 * subclass calls showServices to filter the host's services, fill the list, preselect a name and
 * set the Next and Back buttons. The services array is kept parallel to the list rows, so
 * getChosen turns the selected row into its settings and copyChosenTo hands a copy to a profile.
 * The selection listener keeps Next enabled only while a row is selected. attach must run before
 * showServices, since it sets the context used for help topics.
 */
package ipas.ui.panel;

import common.util.EmailServiceList;
import common.util.EmailServiceSettings;

import ipas.core.AppContext;
import ipas.core.PageEvent;
import ipas.profile.UserProfile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.toolkit.swing.layout.VerticalLayout;
import shared.text.WrappedTextArea;

/**
 * A page listing the publisher's e-mail services (LockedPage: all the enabled ones;
 * ChooseOptionsPage: the free ones, which have a sign-up page).
 */
abstract class ServiceListPage extends WizardPage {

    /**
     * Set by attach and null until then, so showServices needs the page to be attached first.
     */
    protected AppContext context;

    private WrappedTextArea introText = new WrappedTextArea();
    private VerticalLayout mainLayout = new VerticalLayout();
    private Border outerBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private JList serviceList = new JList();
    private JScrollPane scrollPane = new JScrollPane();
    /**
     * Row i of serviceList shows services[i].getName(), so a selected index indexes this array
     * directly; it starts empty rather than null.
     */
    private EmailServiceSettings[] services = new EmailServiceSettings[0];

    /**
     * Any error while building the controls is printed and swallowed, so construction never fails
     * but the page may be incomplete.
     */
    ServiceListPage() {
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

        serviceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        serviceList.setFont(new Font("Tahoma", 1, 13));
        serviceList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Runs on every selection change, including those made by setListData and
                // setSelectedIndex in showServices; -1 means no row is selected.
                host.setNextEnabled(serviceList.getSelectedIndex() != -1);
            }
        });
        scrollPane.getViewport().add(serviceList);
        scrollPane.setPreferredSize(new Dimension(300, 150));

        this.add(introText);
        this.add(scrollPane);
    }

    /**
     * Lists the enabled services (with a sign-up page only, when signUpOnly) and preselects the
     * one named chosen; shows the page with its help topic and title.
     */
    protected void showServices(String topic, String title, boolean signUpOnly, String chosen, String noneText, String introMessage) {
        context.getHelp().setTopic(topic);
        host.setTitle(title);
        Vector<EmailServiceSettings> usable = new Vector<EmailServiceSettings>();
        Vector<String> names = new Vector<String>();
        EmailServiceList list = host.emailServices;
        if (list != null) {
            EmailServiceSettings[] all = list.getServices();
            for (int i = 0; i < all.length; i++) {
                // Skips disabled services, and when signUpOnly is set also those with an empty
                // sign-up URL; with signUpOnly false, an enabled service without a sign-up URL is
                // still listed.
                if (!all[i].isEnabled() || (signUpOnly && all[i].getSignupUrl().length() == 0)) continue;
                usable.add(all[i]);
                names.add(all[i].getName());
            }
        }
        // The array and the list data are replaced together so that row indexes and array indexes
        // stay aligned.
        services = usable.toArray(new EmailServiceSettings[usable.size()]);
        serviceList.setListData(names);
        introText.setText(services.length == 0 ? noneText : introMessage);
        for (int i = 0; i < services.length; i++) {
            // The match ignores case, and a null chosen matches nothing; if several names match,
            // the last one ends up selected because the list allows a single selection.
            if (services[i].getName().equalsIgnoreCase(chosen)) serviceList.setSelectedIndex(i);
        }
        // Set here as well, because the listener only fires on a change and the list may end with
        // nothing selected, for example when chosen is not listed.
        host.setNextEnabled(serviceList.getSelectedIndex() != -1);
        host.setBackEnabled(host.hasPrevious());
    }

    @Override
    public void onEvent(PageEvent pe) {
    }

    @Override
    public synchronized void onHide() {
    }

    @Override
    public void attach(WizardContext wc) throws Exception {
        super.attach(wc);
        context = wc.app;
    }

    /** The chosen service, or null. */
    protected EmailServiceSettings getChosen() {
        int selected = serviceList.getSelectedIndex();
        return selected == -1 ? null : services[selected];
    }

    /** Gives the profile its own copy of the chosen service's settings. */
    protected void copyChosenTo(UserProfile profile) {
        EmailServiceSettings chosen = getChosen();
        if (chosen == null) return;
        // The chosen settings are copied into a new object with copyTo, so the profile does not
        // hold the same instance that is kept in the host's list.
        EmailServiceSettings service = new EmailServiceSettings();
        chosen.copyTo(service);
        profile.setEmailService(service);
    }
}
