package ipas.ui2;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import app.nag.CaptionLabel;
import com.toolkit.swing.layout.VerticalLayout;
import ipas.core.ThemeProvider;

/**
 * Displays a message about launching a real Web browser.
 */
public class BrowserPanel extends JPanel {
    JScrollPane scrollPane = new JScrollPane();
    JTextPane pageView = new JTextPane();
    JPanel pagePanel = new JPanel();
    JPanel browserPanel = new JPanel();
    BorderLayout pageLayout = new BorderLayout();
    CardLayout cardLayout = new CardLayout();
    CaptionLabel messageLabel = new CaptionLabel();
    VerticalLayout browserLayout = new VerticalLayout();

    /**
     * Constructs the panel.
     */
    public BrowserPanel() {
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes components.
     * @throws Exception if anything goes wrong
     */
    private void initComponents() throws Exception {
        this.setLayout(cardLayout);
        pagePanel.setLayout(pageLayout);
        browserPanel.setLayout(browserLayout);
        browserLayout.setAlignment(1);
        browserPanel.setOpaque(false);
        this.setOpaque(false);
        pagePanel.add(scrollPane, BorderLayout.CENTER);
        scrollPane.getViewport().add(pageView);
        add(pagePanel, "httpPage");
        add(browserPanel, "seeBrowser");
        browserPanel.add(messageLabel);
        messageLabel.setCaption("Launching your browser...");
        messageLabel.setFont(new Font("Dialog", 0, 18));
    }

    /**
     * Displays the specified page in the viewer.
     * @param url the page to display
     * @throws Exception if anything goes wrong
     */
    public void showPage(URL url) throws Exception {
        pageView.setPage(url);
    }

    /**
     * Changes theme colors.
     * @param theme the theme to apply
     */
    public void applyTheme(ThemeProvider theme) {
        this.messageLabel.setForeground(theme.foregroundColor);
    }

    /**
     * Changes the visible component.
     * @param showBrowser true to prompt for a real browser; false
     * to show the page panel
     */
    public void showBrowser(boolean showBrowser) {
        if (showBrowser) {
            cardLayout.show(this, "seeBrowser");
        } else {
            cardLayout.show(this, "httpPage");
        }
    }
}
