package ipas.ui.panel;

import ipas.profile.UserProfile;

/**
 * Page listing the e-mail services the publisher supports (their server settings are fixed by
 * the publisher's list). The user picks the one of the address they already have.
 */
public class LockedPage extends ServiceListPage {

    private String profileService = null;

    @Override
    public synchronized void onShow() {
        showServices("WizardListedService", "Select My Email Service", false, profileService,
                "No email services are listed by the publisher at this time.\n\nPress <Back> to choose another way of sending email.",
                "Select the email service of your email address, then press <Next>.");
    }

    /** Preselects the profile's service when the list is shown. */
    void setProfile(UserProfile profile) {
        profileService = profile != null && profile.getEmailService() != null
                ? profile.getEmailService().getName() : null;
    }

    /** Gives the profile its own copy of the chosen service's settings. */
    void saveProfile(UserProfile profile) {
        copyChosenTo(profile);
    }
}
