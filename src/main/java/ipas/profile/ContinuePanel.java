/*
 * Shows a welcome page with a Continue image button under it and reports clicks as a
 * "ContinueClick" property change. The panel takes its settings and publisher URLs from the
 * coordinator passed in. showPanel attaches pageChangeListener and loads the publisher welcome
 * URL, and hidePanel detaches the listener, so the two are meant to be called in pairs. When the
 * page view reports a loaded page, the listener passes the header's logo and about paths, prefixed
 * with the publisher root prefix, to the main window. It also adds the page's toolbar buttons
 * there and switches the menus to the publisher welcome state.
 */
package ipas.profile;

import com.toolkit.swing.layout.VerticalLayout;

import ipas.core.AppContext;
import ipas.core.PageEvent;
import ipas.page.ImageButton;
import ipas.page.PageButton;
import ipas.page.PageView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.JPanel;

public class ContinuePanel extends JPanel {
    private VBookCoordinator viewer;
    private AppContext appContext;

    private PublisherUrls pageInfo;

    private ImageButton continueButton = null;
    private JPanel logoPanel = new JPanel();
    private JPanel centerPanel = new JPanel();

    private PageView pageView = null;

    private BorderLayout logoLayout = new BorderLayout();
    private JPanel southPanel = new JPanel();
    private BorderLayout southLayout = new BorderLayout();
    private VerticalLayout mainLayout = new VerticalLayout();

    /**
     * Without a coordinator, continueButton and pageView stay null, so buildLayout adds only the
     * empty centre panel and no page is ever loaded.
     */
    public ContinuePanel() {
        super();

        try {
            this.buildLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ContinuePanel(VBookCoordinator viewer) {
        super();

        try {
            this.viewer = viewer;

            // The app context and publisher URLs are cached here because pageChangeListener reads
            // them each time a page loads.
            this.appContext = viewer.getSettings();
            this.pageInfo = viewer.getPublisherUrls();

            this.continueButton = new ImageButton(this.appContext, "enter", "Continue");
            // The page view's level comes from the coordinator registered in the app context, not
            // from the viewer argument.
            this.pageView = new PageView(this.appContext, true, appContext.getVBookCoordinator().getLevel());

            // buildLayout must run after the button and page view exist, because it only adds the
            // components that are non-null.
            this.buildLayout();

            this.continueButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onContinueClicked(e);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The vertical layout stacks the centre panel above the page view. The button sits centre,
     * south, then in the 90x90 logo panel, so it appears at the bottom of the upper area.
     */
    private void buildLayout() throws Exception {
        setLayout(mainLayout);
        setBorder(null);
        setOpaque(false);

        if (this.continueButton != null) {
            this.continueButton.setPreferredSize(new Dimension(60, 60));
        }

        this.centerPanel.setOpaque(false);
        this.centerPanel.setLayout(this.southLayout);
        this.logoPanel.setOpaque(false);
        this.logoPanel.setPreferredSize(new Dimension(90, 90));
        this.logoPanel.setLayout(this.logoLayout);
        this.southPanel.setOpaque(false);

        this.add(this.centerPanel, null);
        this.centerPanel.add(this.southPanel, BorderLayout.SOUTH);
        this.southPanel.add(this.logoPanel);
        if (this.continueButton != null) {
            this.logoPanel.add(this.continueButton, BorderLayout.CENTER);
        }
        if (this.pageView != null) {
            this.add(pageView, null);
        }
    }

    private void onContinueClicked(ActionEvent e) {
        // Old and new values differ (empty string against "clicked"), so PropertyChangeSupport
        // delivers the event on every click instead of dropping it as unchanged.
        this.firePropertyChange("ContinueClick", "", "clicked");
    }

    public void applyDisplay(PageEvent ev) {
        this.continueButton.applySkin(ev);
    }

    public void showPanel() {
        this.continueButton.setVisible(true);

        try {
            this.pageView.addPropertyChangeListener(this.pageChangeListener);

            // The URL is read from the coordinator again on each show, not from the cached
            // pageInfo, so a URL changed since construction is used.
            this.pageView.loadPage(this.viewer.getPublisherUrls().getWelcomeUrl());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void hidePanel() {
        this.pageView.removePropertyChangeListener(this.pageChangeListener);
    }

    private PropertyChangeListener pageChangeListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equalsIgnoreCase("page")) {
                // Header values are joined to the root prefix by plain concatenation; for example,
                // prefix "books/" and logo "logo.png" give "books/logo.png", and a missing key
                // leaves the window's current logo untouched.
                String look = pageView.getHeader().getValue("logo", null);

                if (look != null) {
                    appContext.getMainWindow().setLogoUrl(pageInfo.getRootPrefix() + look);
                }

                look = pageView.getHeader().getValue("about", null);

                if (look != null) {
                    appContext.getMainWindow().setAboutUrl(pageInfo.getRootPrefix() + look);
                }

                PageButton[] buttons = pageView.getButtons(PageButton.TOOLBAR);

                for (int lp = 0; lp < buttons.length; lp++) {
                    appContext.getMainWindow().addButton(buttons[lp]);
                }

                // adjust the menu state
                appContext.getMenus().setMenuState("PublisherWelcome");
            }
        }
    };
}
