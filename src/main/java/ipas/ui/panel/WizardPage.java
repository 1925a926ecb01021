/*
 * Base for the wizard's pages: attach stores the WizardContext in host, which subclasses use to
 * drive the title and buttons, and getKey turns the page's hashCode into a string key.
 */
package ipas.ui.panel;

import ipas.core.PageEvent;

import javax.swing.JPanel;

public abstract class WizardPage extends JPanel
{
    WizardContext host;

    public WizardPage()
    {
        try
        {
            initBase();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void initBase() throws Exception
    {
    }

    public void attach(WizardContext host) throws Exception
    {
        this.host = host;
    }

    abstract void onEvent(PageEvent e);

    public String getKey()
    {
        return Integer.toString(hashCode());
    }

    abstract void onShow();
    abstract void onHide();
}
