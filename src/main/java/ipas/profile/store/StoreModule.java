/*
 * Shows the coordinator's StorePanel in the view manager while the module is active. activate
 * attaches the close listener and skins the panel; a CloseClick queues deactivate, then finish.
 * deactivate detaches the listener, removes the panel and drops the reference. The isActive checks
 * make repeated calls to either method do nothing.
 */
package ipas.profile.store;

import ipas.module.Module;
import ipas.module.ModuleConfig;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The "myFiles" target: shows My Files over the screen before it until Close.
 */
public class StoreModule extends Module {

	private StorePanel panel = null;

	private final PropertyChangeListener closeListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equalsIgnoreCase("CloseClick")) {
				// The close runs as a queued action, not inside the panel's own firing of the
				// event.
				getViewManager().queueAction(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Deactivating first removes the panel and its listener before the module
						// finishes.
						deactivate();
						finish();
					}
				});
			}
		}
	};

	public StoreModule(ModuleConfig config) {
		super(config, config.getName());
	}

	@Override
	public synchronized void activate() {
		if (isActive()) return;
		super.activate();
		panel = getContext().getVBookCoordinator().getStorePanel();
		panel.addPropertyChangeListener(closeListener);
		panel.applyDisplay(getContext().getDisplay());
		getViewManager().add(panel);
		getViewManager().refresh();
	}

	@Override
	public synchronized void deactivate() {
		if (!isActive()) return;
		super.deactivate();
		// The panel comes from the coordinator, not from this module, so the listener is detached
		// to keep later activations from stacking listeners on it.
		panel.removePropertyChangeListener(closeListener);
		getViewManager().remove(panel);
		panel = null;
	}
}
