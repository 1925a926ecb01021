package ipas.ui.panel;

import common.util.EmailServiceSettings;

import ipas.profile.UserProfile;

/**
 * Page listing the free e-mail services a new address can be signed up with (the publisher's
 * services that have a sign-up page). The chosen one is the service the next page opens.
 */
public class ChooseOptionsPage extends ServiceListPage {

    @Override
    public synchronized void onShow() {
        EmailServiceSettings chosen = getService();
        showServices("WizardFreeService", "Choose a FREE Email Service", true, chosen == null ? null : chosen.getName(),
                "No free email services are offered at this time.\n\nPress <Back> to choose another way of sending email.",
                "Select the FREE email service you want to sign up with, then press <Next>. The next page opens the service's sign-up page in your web browser.");
    }

    /** The chosen service, or null. */
    EmailServiceSettings getService() {
        return getChosen();
    }

    /** Gives the profile its own copy of the chosen service's settings. */
    void setProfile(UserProfile profile) {
        copyChosenTo(profile);
    }
}
