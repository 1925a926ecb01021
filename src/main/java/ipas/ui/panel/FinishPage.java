/*
 * Shows the last wizard page: a fixed, word-wrapped white completion message on a see-through
 * panel. When the page is shown it sets the help topic and the title, leaves only Next enabled and
 * relabels it DONE. The application context is stored by attach and used in onShow, so attach must
 * run before the page is first shown.
 */
package ipas.ui.panel;

import ipas.core.AppContext;
import ipas.core.PageEvent;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

import com.toolkit.swing.layout.VerticalLayout;
import shared.text.WrappedTextArea;

public class FinishPage extends WizardPage {
    
    private AppContext context;

    private WrappedTextArea messageText = new WrappedTextArea();
    private JPanel contentPanel = new JPanel();
    private VerticalLayout mainLayout = new VerticalLayout();
    private BorderLayout contentLayout = new BorderLayout();
    private Border border = BorderFactory.createEmptyBorder(0, 30, 0, 30);

    /**
     * If initUi throws, the stack trace is printed and the exception is swallowed, so construction
     * still succeeds but the layout steps after the failure are skipped.
     */
    public FinishPage() {
        try {
            initUi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void initUi() throws Exception {
        this.setBorder(border);
        this.setOpaque(false);
        this.setLayout(mainLayout);
        
        // Style 1 is java.awt.Font.BOLD, at 13 points; the other pages use the same font for their
        // intro text.
        messageText.setFont(new java.awt.Font("Dialog", 1, 13));
        messageText.setForeground(Color.white);
        messageText.setEditable(false);
        messageText.setOpaque(false);
        messageText
                .setText("You have successfully finished with the Setup Wizard.\n\nClick <DONE> to continue.");
        messageText.setLineWrap(true);
        messageText.setWrapStyleWord(true);
        
        contentPanel.setLayout(contentLayout);
        contentPanel.setOpaque(false);
        
        this.add(contentPanel);
        contentPanel.add(messageText, BorderLayout.CENTER);
    }

    @Override
    public void onEvent(PageEvent pe) {
        
    }

    @Override
    public synchronized void onShow() {
 
        // Uses the context set in attach; a null context here means the page was shown before it
        // was attached.
        context.getHelp().setTopic("WizardDone");
        
        host.setTitle("Finished!");
        
        host.setNextEnabled(true);
        // Back is always off on this page, unlike the other pages that tie it to
        // host.hasPrevious(). Next stays on as DONE.
        host.setBackEnabled(false);
        
        host.setNextText("DONE");
    }

    @Override
    public synchronized void onHide() {   
    }
    
    @Override
    public void attach(WizardContext wc) throws Exception {
        super.attach(wc);
        // Only the application context is kept, because onShow needs nothing else from the wizard
        // context.
        context = wc.app;
    }
}
