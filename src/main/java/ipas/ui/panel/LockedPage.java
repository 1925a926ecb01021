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
 * Page listing the e-mail services the publisher supports (their server settings are fixed by
 * the publisher's list). The user picks the one of the address they already have.
 */
public class LockedPage extends WizardPage {

    private AppContext context;

    private WrappedTextArea introText = new WrappedTextArea();
    private VerticalLayout mainLayout = new VerticalLayout();
    private Border outerBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private JList serviceList = new JList();
    private JScrollPane scrollPane = new JScrollPane();
    private EmailServiceSettings[] services = new EmailServiceSettings[0];
    private String profileService = null;

    public LockedPage() {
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
                host.setNextEnabled(serviceList.getSelectedIndex() != -1);
            }
        });
        scrollPane.getViewport().add(serviceList);
        scrollPane.setPreferredSize(new Dimension(300, 150));

        this.add(introText);
        this.add(scrollPane);
    }

    private void loadServices() {
        Vector<EmailServiceSettings> usable = new Vector<EmailServiceSettings>();
        Vector<String> names = new Vector<String>();
        EmailServiceList list = host.settings;
        if (list != null) {
            EmailServiceSettings[] all = list.getServices();
            for (int i = 0; i < all.length; i++) {
                if (!all[i].isEnabled()) continue;
                usable.add(all[i]);
                names.add(all[i].getName());
            }
        }
        services = usable.toArray(new EmailServiceSettings[usable.size()]);
        serviceList.setListData(names);
        if (services.length == 0) {
            introText.setText("No email services are listed by the publisher at this time.\n\nPress <Back> to choose another way of sending email.");
        } else {
            introText.setText("Select the email service of your email address, then press <Next>.");
        }
        for (int i = 0; i < services.length; i++) {
            if (services[i].getName().equalsIgnoreCase(profileService)) serviceList.setSelectedIndex(i);
        }
    }

    @Override
    public void onEvent(PageEvent pe) {
    }

    @Override
    public synchronized void onShow() {
        context.getHelp().setTopic("WizardListedService");
        host.setTitle("Select My Email Service");
        loadServices();
        host.setNextEnabled(serviceList.getSelectedIndex() != -1);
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

    /** Preselects the profile's service when the list is shown. */
    void setProfile(UserProfile profile) {
        profileService = profile != null && profile.getEmailService() != null
                ? profile.getEmailService().getName() : null;
    }

    /** Gives the profile its own copy of the chosen service's settings. */
    void saveProfile(UserProfile profile) {
        int selected = serviceList.getSelectedIndex();
        if (selected == -1) return;
        EmailServiceSettings service = new EmailServiceSettings();
        services[selected].copyTo(service);
        profile.setEmailService(service);
    }
}
