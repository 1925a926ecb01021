/*
 * Sends one MailMessage through the SMTP server of an EmailServiceSettings on a daemon thread and
 * reports back through a ResponseCallback. call checks the service and posts EMAILING first. It
 * then starts the thread, which runs send and posts the outcome. Every report goes through answer,
 * so callbacks always run on the Swing event thread.
 */
package common.util;

import java.util.Date;
import java.util.Properties;

import javax.swing.SwingUtilities;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/** Sends mail through an e-mail service's SMTP server, signed in with the user's account. */
public class AccessInfo {

    private final EmailServiceSettings service;
    private final String user;
    private final String password;

    /**
     * Package-private; DownloadAccess.getAccess creates these.
     */
    AccessInfo(EmailServiceSettings service, String user, String password) {
        this.service = service;
        this.user = user;
        this.password = password;
    }

    /**
     * Sends the message in the background. The callback hears onSuccess(EMAILING) at once, then
     * onSuccess(SENT, SUCCESS) or onError with the reason.
     */
    public void call(final MailMessage message, final ResponseCallback callback) {
        // A missing or disabled service fails at once with code 0, and no thread is started.
        if (service == null || !service.isEnabled()) {
            answer(callback, false, new ResponseInfo(0, "No e-mail service is set up for this user."));
            return;
        }
        // This is queued with invokeLater before the thread starts, so it reaches the callback
        // before the final result.
        answer(callback, true, new ResponseInfo(ResponseInfo.EMAILING, "Sending to " + message.to));
        Thread sender = new Thread(new Runnable() {
            public void run() {
                try {
                    send(message);
                    answer(callback, true, new ResponseInfo(ResponseInfo.SENT | ResponseInfo.SUCCESS,
                            "Sent to " + message.to));
                } catch (MessagingException e) {
                    // A failure keeps the SENT flag but lacks SUCCESS, which lets the callback
                    // tell the two outcomes apart.
                    answer(callback, false, new ResponseInfo(ResponseInfo.SENT, e.getMessage()));
                }
            }
        }, "Mail to " + message.to);
        // As a daemon, a send still in progress does not keep the program from exiting.
        sender.setDaemon(true);
        sender.start();
    }

    private void send(MailMessage message) throws MessagingException {
        Properties props = new Properties();
        props.put("mail.smtp.host", service.getHost());
        props.put("mail.smtp.port", Integer.toString(service.getPort()));
        // Timeouts are in milliseconds: 15 seconds to connect and 30 seconds per read.
        props.put("mail.smtp.connectiontimeout", "15000");
        props.put("mail.smtp.timeout", "30000");
        // A null or empty password sends without signing in, with mail.smtp.auth set to false.
        boolean login = password != null && password.length() > 0;
        props.put("mail.smtp.auth", Boolean.toString(login));
        // Security is matched ignoring case; a value other than SSL or STARTTLS leaves the
        // connection unencrypted.
        if (service.getSecurity().equalsIgnoreCase("SSL")) props.put("mail.smtp.ssl.enable", "true");
        if (service.getSecurity().equalsIgnoreCase("STARTTLS")) {
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.starttls.required", "true");
        }
        Session session = Session.getInstance(props);
        MimeMessage mail = new MimeMessage(session);
        mail.setFrom(new InternetAddress(message.from));
        // parse accepts a comma-separated list, so one message can go to several recipients.
        mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(message.to));
        mail.setSubject(message.subject, "UTF-8");
        mail.setText(message.body, "UTF-8");
        mail.setSentDate(new Date());
        if (login)
            Transport.send(mail, user, password);
        else
            Transport.send(mail);
    }

    private static void answer(final ResponseCallback callback, final boolean ok, final ResponseInfo info) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (ok)
                    callback.onSuccess(info);
                else
                    callback.onError(info);
            }
        });
    }
}
