package ipas.ui.panel;

import ipas.module.Module;
import ipas.module.ModuleConfig;
import ipas.profile.VBookCoordinator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

/**
 * A plan entry that runs the user wizard in the mode its Mode setting names: Normal (new user),
 * Open (the current user's settings), Extend (add a book), Delete (remove books), Copy (proxy
 * setup), Resume (microphone check) or Create (composer picker). When the wizard ends, the module
 * that opened the entry runs again (or, with none, the plan goes on with the entry's Next).
 */
public class WizardModule extends Module {

    private final String mode;

    private WizardContext wizard = null;

    private Module caller = null;

    private PropertyChangeListener statusListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            ended((String) evt.getNewValue());
        }
    };

    public WizardModule(ModuleConfig config) {
        super(config, config.getName());
        this.mode = config.getString("Mode", "Normal");
    }

    @Override
    public synchronized void activate() {
        if (isActive()) return;
        Module opener = getNavigator().getCurrentModule();
        caller = opener == this ? null : opener;
        super.activate();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    show();
                } catch (Exception e) {
                    e.printStackTrace();
                    ended("failed");
                }
            }
        });
    }

    private void show() {
        VBookCoordinator coordinator = getContext().getVBookCoordinator();
        wizard = coordinator.createNavigation();
        wizard.addPropertyChangeListener("WizardStatus", statusListener);
        getViewManager().add(wizard);
        getViewManager().refresh();
        if (mode.equalsIgnoreCase("Open")) wizard.startOpen(coordinator.getCurrentUser());
        else if (mode.equalsIgnoreCase("Extend")) wizard.startExtend(coordinator.getCurrentUser());
        else if (mode.equalsIgnoreCase("Delete")) wizard.startDelete(coordinator.getCurrentUser());
        else if (mode.equalsIgnoreCase("Copy")) wizard.startCopy();
        else if (mode.equalsIgnoreCase("Resume")) wizard.startResume();
        else if (mode.equalsIgnoreCase("Create")) wizard.startCreate();
        else wizard.startNormal();
    }

    /** The wizard reported its end (completed, failed, cancelled or userDeleted). */
    private void ended(String status) {
        System.out.println("Wizard " + getName() + ": " + status);
        Module back = caller;
        deactivate();
        if (back != null) getNavigator().returnTo(back);
        else finish();
    }

    @Override
    public synchronized void deactivate() {
        if (!isActive()) return;
        super.deactivate();
        if (wizard != null) {
            wizard.removePropertyChangeListener("WizardStatus", statusListener);
            getViewManager().remove(wizard);
            wizard.onClosed();
            wizard = null;
        }
        caller = null;
    }
}
