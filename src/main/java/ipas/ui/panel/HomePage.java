/*
 * Shows a menu of radio choices, each tied to a ROUTE constant. A click stores that route in
 * choice, and the wizard reads it through getChoice. Each time the menu is shown, onShow resets
 * the choice and the selection, shows or hides the two tools choices by the coordinator's level,
 * and disables both Next and Back until a pick is made. setProfile sets the title that the next
 * onShow displays, and setAutoRoute decides whether a click presses Next at once.
 */
package ipas.ui.panel;

import ipas.core.AppContext;
import ipas.core.PageEvent;
import ipas.profile.UserProfile;
import ipas.profile.VBookCoordinator;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

import com.toolkit.swing.layout.VerticalLayout;
import shared.text.WrappedTextArea;

/**
 * The settings menu of a user: each choice leads to one page that changes one setting and comes
 * back here; the last choice saves the changes and finishes. The tools pages are offered only at
 * the web designer and programmer levels. With auto-routing on, a click on a choice goes there at
 * once; otherwise the choice is confirmed with Next.
 */
public class HomePage extends WizardPage {

    /**
     * These are the values getChoice returns. They identify choices, not positions, so the buttons
     * are not listed in numeric order; for example, the designer's tools use 9 and the
     * programmer's tools use 8.
     */
    public static final int ROUTE_FINISH = 0;
    public static final int ROUTE_CHOICE = 1;
    public static final int ROUTE_PATH = 2;
    public static final int ROUTE_VALIDATE = 3;
    public static final int ROUTE_RESUME = 4;
    public static final int ROUTE_DONE = 5;
    public static final int ROUTE_CREATE = 6;
    public static final int ROUTE_REVIEW = 7;
    public static final int ROUTE_RESTART = 8;
    public static final int ROUTE_COPY = 9;

    private AppContext context;

    private boolean autoRoute = false;
    /**
     * -1 means no choice has been made; onShow resets it so that an earlier pick does not carry
     * over when the menu is shown again.
     */
    private int choice = -1;
    /**
     * Read only by onShow, so a setProfile call takes effect the next time the page is shown.
     */
    private String title = "My Settings";

    private WrappedTextArea introText = new WrappedTextArea();
    private VerticalLayout mainLayout = new VerticalLayout();
    private JPanel choicePanel = new JPanel();
    private VerticalLayout choiceLayout = new VerticalLayout();
    private Border outerBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private Border innerBorder = BorderFactory.createEmptyBorder(10, 40, 0, 0);
    private ButtonGroup group = new ButtonGroup();
    private JRadioButton designerChoice;
    private JRadioButton programmerChoice;

    public HomePage() {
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
        introText.setText("Choose what you want to change. When you are done, choose \"Save my changes and finish\".");

        choicePanel.setLayout(choiceLayout);
        choicePanel.setBorder(innerBorder);
        choicePanel.setOpaque(false);

        addChoice("Change my email service", ROUTE_CHOICE);
        addChoice("Change my Teacher's email address", ROUTE_PATH);
        addChoice("Change my Sign In name or password", ROUTE_VALIDATE);
        addChoice("Check my microphone", ROUTE_RESUME);
        addChoice("Set up Notewell Composer(tm)", ROUTE_DONE);
        addChoice("Set up a proxy server", ROUTE_CREATE);
        addChoice("Delete this user", ROUTE_REVIEW);
        // These two are kept in fields so onShow can change their visibility; the other buttons
        // need no reference after setup.
        designerChoice = addChoice("WEB Designer's Tools", ROUTE_COPY);
        programmerChoice = addChoice("Programmer's Tools", ROUTE_RESTART);
        addChoice("Save my changes and finish", ROUTE_FINISH);

        this.add(introText);
        this.add(choicePanel);
    }

    /**
     * The route is final so the listener can capture it, and each button therefore sets its own
     * route.
     */
    private JRadioButton addChoice(String text, final int route) {
        JRadioButton button = new JRadioButton(text);
        button.setFont(new Font("Tahoma", 1, 13));
        button.setForeground(Color.white);
        button.setOpaque(false);
        button.setFocusPainted(false);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // choice is set before clickNext so the new route is already stored when Next is
                // pressed.
                choice = route;
                host.setNextEnabled(true);
                if (autoRoute) host.clickNext();
            }
        });
        group.add(button);
        choicePanel.add(button);
        return button;
    }

    @Override
    public void onEvent(PageEvent pe) {
    }

    /** Starts with no choice made; the tools are shown by the user level of this installation. */
    @Override
    public synchronized void onShow() {
        context.getHelp().setTopic("WizardHome");
        host.setTitle(title);
        choice = -1;
        // Clears the button group so that no button looks selected, which matches a choice of -1.
        group.clearSelection();
        VBookCoordinator coordinator = host.host;
        // The programmer level shows both tools choices, the web designer level shows only the
        // designer's tools, and any other level hides both.
        boolean programmer = coordinator.isLevel(VBookCoordinator.LEVEL_PROGRAMMER);
        designerChoice.setVisible(programmer || coordinator.isLevel(VBookCoordinator.LEVEL_WEB_DESIGNER));
        programmerChoice.setVisible(programmer);
        host.setNextEnabled(false);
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

    void setProfile(UserProfile profile) {
        // For example, a profile whose full name is Ann Lee gives "Settings for Ann Lee", and null
        // gives back the default title.
        title = profile == null ? "My Settings" : "Settings for " + profile.getFullName();
    }

    void setAutoRoute(boolean autoRoute) {
        this.autoRoute = autoRoute;
    }

    /** The route chosen (one of the ROUTE values), or -1 before a choice. */
    int getChoice() {
        return choice;
    }
}
