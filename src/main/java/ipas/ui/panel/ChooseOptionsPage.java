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
 * Page listing the free e-mail services a new address can be signed up with (the publisher's
 * services that have a sign-up page). The chosen one is the service the next page opens.
 */
public class ChooseOptionsPage extends WizardPage {

    private AppContext context;

    private WrappedTextArea introText = new WrappedTextArea();
    private VerticalLayout mainLayout = new VerticalLayout();
    private Border outerBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private JList serviceList = new JList();
    private JScrollPane scrollPane = new JScrollPane();
    private EmailServiceSettings[] services = new EmailServiceSettings[0];

    public ChooseOptionsPage() {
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
        String chosen = getSaver() == null ? null : getSaver().getName();
        Vector<EmailServiceSettings> free = new Vector<EmailServiceSettings>();
        Vector<String> names = new Vector<String>();
        EmailServiceList list = host.settings;
        if (list != null) {
            EmailServiceSettings[] all = list.getServices();
            for (int i = 0; i < all.length; i++) {
                if (!all[i].isEnabled() || all[i].getSignupUrl().length() == 0) continue;
                free.add(all[i]);
                names.add(all[i].getName());
            }
        }
        services = free.toArray(new EmailServiceSettings[free.size()]);
        serviceList.setListData(names);
        for (int i = 0; i < services.length; i++) {
            if (services[i].getName().equals(chosen)) serviceList.setSelectedIndex(i);
        }
        if (services.length == 0) {
            introText.setText("No free email services are offered at this time.\n\nPress <Back> to choose another way of sending email.");
        } else {
            introText.setText("Select the FREE email service you want to sign up with, then press <Next>. The next page opens the service's sign-up page in your web browser.");
        }
    }

    @Override
    public void onEvent(PageEvent pe) {
    }

    @Override
    public synchronized void onShow() {
        context.getHelp().setTopic("WizardFreeService");
        host.setTitle("Choose a FREE Email Service");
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

    /** The chosen service, or null. */
    EmailServiceSettings getSaver() {
        int selected = serviceList.getSelectedIndex();
        return selected == -1 ? null : services[selected];
    }

    /** Gives the profile its own copy of the chosen service's settings. */
    void setProfile(UserProfile profile) {
        EmailServiceSettings chosen = getSaver();
        if (chosen == null) return;
        EmailServiceSettings service = new EmailServiceSettings();
        chosen.copyTo(service);
        profile.setEmailService(service);
    }
}
