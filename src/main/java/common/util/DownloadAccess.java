package common.util;

/** The user's e-mail service with the user's address and password, to send mail with. */
public class DownloadAccess {

    private final EmailServiceSettings service;
    private final String email;
    private final String password;

    public DownloadAccess(EmailServiceSettings service, String email, String password) {
        this.service = service;
        this.email = email;
        this.password = password;
    }

    public AccessInfo getAccess(UpdateInfo request) {
        return new AccessInfo(service, email, password);
    }
}
