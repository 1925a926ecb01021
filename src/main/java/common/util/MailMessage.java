/*
 * Holds the sender, recipient, subject and body of one plain-text mail as package-visible strings;
 * each starts empty, and each setter replaces its field.
 */
package common.util;

/** A plain-text e-mail: sender, one recipient, subject and body. */
public class MailMessage {

    String from = "";
    String to = "";
    String subject = "";
    String body = "";

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
