/*
 * Shows the wizard's opening page: a long, fixed, word-wrapped welcome text in bold white on a
 * see-through panel. The page's VerticalLayout stacks two panels, first the text and then a panel
 * holding one more panel. When the page is shown it sets the help topic and the title, enables
 * Next, and enables Back only when the host reports a previous page. Attach stores the application
 * context, which onShow reads, so attach must come first.
 */
package ipas.ui.panel;

import ipas.core.AppContext;
import ipas.core.PageEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import com.toolkit.swing.layout.VerticalLayout;
import shared.text.WrappedTextArea;

public class IntroPage extends WizardPage {
    
    private AppContext context;

    private WrappedTextArea introText = new WrappedTextArea();
    private JPanel contentPanel = new JPanel();
    private VerticalLayout mainLayout = new VerticalLayout();
    private BorderLayout contentLayout = new BorderLayout();
    /**
     * wrapPanel receives no components in this file; it has a 10-row GridLayout and a 40-pixel
     * left indent, and is the only child of centerPanel.
     */
    private JPanel wrapPanel = new JPanel();
    /**
     * Matches the 30-pixel left and right padding the other wizard pages use, so the text lines up
     * across pages.
     */
    private Border outerBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
    private Border innerBorder = BorderFactory.createEmptyBorder(0, 40, 0, 0);
    private JPanel centerPanel = new JPanel();
    private GridLayout gridLayout = new GridLayout();
    private BorderLayout centerLayout = new BorderLayout();

    public IntroPage() {
        // Exceptions from initUi are printed, not rethrown, so a layout failure leaves a partly
        // built page instead of failing construction.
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
        
        introText.setFont(new java.awt.Font("Dialog", 1, 13));
        introText.setEditable(false);
        introText.setForeground(Color.white);
        introText.setOpaque(false);
        introText
                .setText("Welcome to the New User Setup wizard. This wizard will guide you through setting up your email service, creating a Sign In name, as well as registering your book(s).\n\nYou must be connected to the internet to activate any publication during New User Setup.\n\nWhile using this wizard, you can press the <Back> or <Next> buttons to skip to any page in the wizard. If you do not want to set up a new user right now, click the <Cancel> button.");
        introText.setLineWrap(true);
        introText.setWrapStyleWord(true);
        
        contentPanel.setLayout(contentLayout);
        wrapPanel.setLayout(gridLayout);
        wrapPanel.setBorder(innerBorder);
        wrapPanel.setOpaque(false);
        
        contentPanel.setOpaque(false);
        centerPanel.setLayout(centerLayout);
        // Setting the row count after setLayout still takes effect, because GridLayout reads its
        // rows when it lays out the container.
        gridLayout.setRows(10);
        centerPanel.setOpaque(false);
        
        // The order of the two add calls fixes the vertical order: the text panel goes above the
        // center panel.
        this.add(contentPanel);
        contentPanel.add(introText, BorderLayout.CENTER);
        
        this.add(centerPanel);
        centerPanel.add(wrapPanel, BorderLayout.CENTER);
    }
    
     @Override
    public void onEvent(PageEvent pe) {
        
    }

    @Override
    public synchronized void onShow() {
 
        context.getHelp().setTopic("WizardIntro");
        
        host.setTitle("New User Setup Wizard");
        
        host.setNextEnabled(true);
        // Asking the host keeps Back off when this page is the first one shown and on when it is
        // reached from another page.
        host.setBackEnabled(host.hasPrevious());       
    }

    @Override
    public synchronized void onHide() {   
    }
    
    @Override
    public void attach(WizardContext wc) throws Exception {
        super.attach(wc);
        // The context must be set here before onShow, which calls context.getHelp().
        context = wc.app;
    }
}
