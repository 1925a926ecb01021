/*
 * Final wizard page, shown when saving the setup fails; it only displays a fixed message telling
 * the user to press DONE and try again. onShow relabels Next as DONE and disables Back, so the
 * only way out is forward. attach must run first, because onShow reads the context that attach
 * stores.
 */
package ipas.ui.panel;

import com.toolkit.swing.layout.VerticalLayout;

import shared.text.WrappedTextArea;

import ipas.core.AppContext;
import ipas.core.PageEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class SaveFailedPage extends WizardPage
{
    private AppContext context;
    private WrappedTextArea description = new WrappedTextArea();
    private JPanel panel = new JPanel();
    private VerticalLayout mainLayout = new VerticalLayout();
    private BorderLayout panelLayout = new BorderLayout();
    private Border padding = BorderFactory.createEmptyBorder(0, 30, 0, 30);

    public SaveFailedPage()
    {
        // Exceptions from buildUi are printed and swallowed, so construction still returns a page.
        try
        {
            buildUi();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void buildUi() throws Exception
    {
        setBorder(padding);
        setOpaque(false);
        setLayout(mainLayout);

        description.setFont(new Font("Dialog", 1, 13));
        description.setForeground(Color.white);
        description.setEditable(false);
        description.setOpaque(false);
        description.setText("The Setup Wizard was unable to successfully save your changes.\n\nClick <DONE> and try again.");
        description.setLineWrap(true);
        description.setWrapStyleWord(true);

        panel.setLayout(panelLayout);
        panel.setOpaque(false);

        add(panel);
        panel.add(description, BorderLayout.CENTER);
    }

    @Override
    public void onEvent(PageEvent e)
    {
    }

    @Override
    public synchronized void onShow()
    {
        context.getHelp().setTopic("WizardFailed");
        host.setTitle("Failed...");
        // Next stays enabled and is relabelled DONE below, while Back is disabled, so the user
        // cannot return to the pages that led to the failure.
        host.setNextEnabled(true);
        host.setBackEnabled(false);
        host.setNextText("DONE");
    }

    @Override
    public synchronized void onHide()
    {
    }

    //--------------------------------------------------------------------------
    // WizardPage Overrides
    //--------------------------------------------------------------------------

    @Override
    public void attach(WizardContext host) throws Exception
    {
        super.attach(host);
        // Stores the context that onShow uses to set the help topic.
        context = host.app;
    }
}
