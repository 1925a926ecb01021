/*
 * Activates one book. run builds the registration URL from the book, the product key and the
 * profile, then asks the service on a background thread so that the Swing event thread is not
 * blocked. activate returns null when the service accepts and a message otherwise, and finished
 * moves back to the event thread to show the result and set the activated flag. onShow enables
 * Next from that flag and keeps Back off; once a result arrives, finished enables Back again if
 * the page is visible.
 */
package ipas.ui.panel;

import ipas.core.AppContext;
import ipas.core.PageEvent;
import ipas.profile.ProductCatalog;
import ipas.profile.UserProfile;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import com.toolkit.swing.layout.VerticalLayout;
import shared.text.WrappedTextArea;

/**
 * Page that activates the chosen book over the internet: the book, its product key and the user
 * go to the publisher's registration service, and Next is offered only when the service accepts
 * (its answer begins with OK). A refusal or a failed connection is shown, and the book is not
 * added.
 */
public class RunPage extends WizardPage {

    private AppContext context;

    private WrappedTextArea statusText = new WrappedTextArea();
    private VerticalLayout mainLayout = new VerticalLayout();
    private Border outerBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);

    /**
     * Written only in finished, on the event thread; run resets it so that an earlier success
     * cannot enable Next for a new book.
     */
    private boolean activated = false;

    public RunPage() {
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

        statusText.setFont(new Font("Dialog", 1, 13));
        statusText.setEditable(false);
        statusText.setForeground(Color.white);
        statusText.setOpaque(false);

        this.add(statusText);
    }

    /** Starts the activation of the book; the page shows its progress and result. */
    void run(final UserProfile profile, final String productKey, final ProductCatalog.ProductEntry book) {
        activated = false;
        statusText.setText("Activating \"" + book.getTitle() + "\"...\n\nPlease wait while your book is registered with the publisher.");
        // The coordinator builds the URL; if it returns null, activate turns that into a refusal
        // message instead of failing here.
        final URL url = host.host.getPublisherUrls().getRegisterProductUrl(productKey, book.getName(),
                book.getTitle(), profile.getUserEmail(), profile.getTeacherEmail(),
                profile.getFirstName(), profile.getLastName());
        Thread worker = new Thread(new Runnable() {
            public void run() {
                String refusal = activate(url);
                finished(book, refusal);
            }
        }, "BookActivation");
        // A daemon thread does not keep the program running if it exits while the request is still
        // pending.
        worker.setDaemon(true);
        worker.start();
    }

    /** Asks the registration service; returns null when it accepts, else why not. */
    private String activate(URL url) {
        if (url == null) return "The publisher's registration address is not known.";
        try {
            URLConnection connection = url.openConnection();
            // Allows 15 seconds to connect and 30 seconds to read, so a server that does not
            // answer ends in the catch block with a message instead of holding the worker forever.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // A URL that is not HTTP skips the status check and is judged only by its first line.
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    String message = ((HttpURLConnection) connection).getResponseMessage();
                    ((HttpURLConnection) connection).disconnect();
                    return "The registration service answered: " + code + " " + message;
                }
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String answer = reader.readLine();
                // Only the first line counts, trimmed and upper-cased: "ok" and " OK thanks" are
                // accepted, while "Invalid key" is returned as the refusal text.
                if (answer != null && answer.trim().toUpperCase().startsWith("OK")) return null;
                // A missing or blank first line gets a fixed message, so the user never sees an
                // empty reason.
                return answer == null || answer.trim().length() == 0
                        ? "The registration service gave no answer." : answer.trim();
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            // Any exception, including a timeout, becomes a message, so activate does not throw
            // and finished still runs.
            return "Unable to reach the registration service (" + e.getMessage() + ").";
        }
    }

    private void finished(final ProductCatalog.ProductEntry book, final String refusal) {
        // Swing components must be updated on the event thread, so the worker posts the result
        // there.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                activated = refusal == null;
                if (activated) {
                    statusText.setText("\"" + book.getTitle() + "\" has been activated.\n\nPress <Next> to continue.");
                } else {
                    statusText.setText("\"" + book.getTitle() + "\" could not be activated.\n\n" + refusal
                            + "\n\nCheck the product key and your internet connection and press <Back> to try again, or press <Cancel>.");
                }
                // only the page on screen steers the buttons (a hidden card is not visible)
                if (isVisible()) {
                    host.setNextEnabled(activated);
                    host.setBackEnabled(host.hasPrevious());
                }
            }
        });
    }

    @Override
    public void onEvent(PageEvent pe) {
    }

    @Override
    public synchronized void onShow() {
        context.getHelp().setTopic("WizardActivate");
        host.setTitle("Activating My Book");
        // If activation already succeeded, showing the page again keeps Next on; Back stays off
        // here until finished turns it on.
        host.setNextEnabled(activated);
        host.setBackEnabled(false);
    }

    @Override
    public synchronized void onHide() {
    }

    @Override
    public void attach(WizardContext wc) throws Exception {
        super.attach(wc);
        context = wc.app;
    }
}
