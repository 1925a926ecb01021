/*
 * Runs a pad step in one of two modes, chosen by the config text. With FOUND it shows a pad
 * purchase panel once per context, tracked by the PAD_NOT_FOUND_MESSAGE variable, and goes
 * straight on in quiet lessons or once that variable is set. Otherwise it shows the pad test panel
 * built with the lesson's pad configuration. Either panel ends the step through its listener, and
 * deactivate disposes and removes both.
 */
package ipas.threed;

import ipas.module.ModuleConfig;
import ipas.view.ViewManager;
import ipas.threed.pad.PadPurchasePanel;
import ipas.threed.pad.PadTestPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PadTestStep extends ThreeDStep {		
	public static String activityName = "3D_PADTEST";
	private PadTestPanel padPanel = null;
	private PadPurchasePanel purchasePanel = null;
	private boolean found;
	
	public PadTestStep(ModuleConfig ann) {
		super(ann, activityName);	
		// The match ignores case, so "found" or "Found" also selects purchase mode.
		found = ann.getText().equalsIgnoreCase("FOUND");
	}
	
    private ActionListener doneListener = new ActionListener() {
    	public void actionPerformed(ActionEvent e) {
    		if (e.getActionCommand().equalsIgnoreCase("PadTestPanel_done")) {
    			deactivate();
    			finish();
    		}
    	}		
	};
	
	private PropertyChangeListener purchaseListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent e) {
			// Only listen to purchase panel property changes here
			if (!e.getPropertyName().equalsIgnoreCase("MarchPadPurchase")) return;
	
			// Values other than cancelled or completed leave the step open.
			String value = (String)e.getNewValue();
			
			if (value.equalsIgnoreCase("cancelled")) {
				// Removing the flag on cancel lets a later FOUND step show the purchase panel
				// again.
				getContext().getVariables().remove("PAD_NOT_FOUND_MESSAGE");
				deactivate();
				finish();
			} else if (value.equalsIgnoreCase("completed")) {
				deactivate();
				finish();
			}
		}
	};

	@Override
	public synchronized void activate() {
		if (isActive()) return;
		super.activate();
		ViewManager ctl = getViewManager();

		if (found) {
			// show is true when the panel is to be skipped, either because the lesson is quiet or
			// because the panel was shown earlier.
			boolean show = getLesson().isQuiet() || (getContext().getVariables().get("PAD_NOT_FOUND_MESSAGE") != null);
			if (!show) {
				purchasePanel = new PadPurchasePanel(getLesson().getProduction(), getContext(), this);
				purchasePanel.addPropertyChangeListener(purchaseListener);
				purchasePanel.display();
				ctl.add(purchasePanel);

				// Flag to only show once
				getContext().getVariables().put("PAD_NOT_FOUND_MESSAGE", "true");
			} else {
				// Automatically move on
				deactivate();
				finish();
			}
		} else {		
			padPanel = new PadTestPanel(getContext(), doneListener, super.getLesson().getPadConfig());
			padPanel.display();
			ctl.add(padPanel);
		}
	}
	@Override
	public synchronized void deactivate() {
		super.deactivate();
		if (padPanel != null) padPanel.dispose();
		if (purchasePanel != null) {
			purchasePanel.removePropertyChangeListener(purchaseListener);
			purchasePanel.dispose();
		}

		ViewManager ctl = getViewManager();
		ctl.remove(padPanel);
		ctl.remove(purchasePanel);
	}
}
