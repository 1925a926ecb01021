/*
 * Shows an update panel as a lesson step. With the ASK flag the panel is shown only when the
 * settings report an update due; otherwise the step ends at once. Any action from the panel ends
 * the step.
 */
package ipas.threed;

import ipas.module.ModuleConfig;
import ipas.view.ViewManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UpdateStep extends ThreeDStep {		
	public static String activityName = "3D_UPDATE";
	private UpdatePanel updatePanel = null;	
	private boolean askFirst = false;
	
	public UpdateStep(ModuleConfig ann) {
		super(ann, activityName);
		askFirst = ann.hasFlag("ASK");
	}
	
    private ActionListener doneListener = new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			deactivate();
			finish();
		}
	};
	
	private void startUpdatePanel() {
		updatePanel = new UpdatePanel(getLesson().getProduction(), getContext());
		updatePanel.setListener(doneListener);
		updatePanel.setWizard(getContext().getMainWindow().getFrame());
		ViewManager ctl = getViewManager();
		ctl.add(updatePanel);
		updatePanel.setAskFirst(askFirst);		
		ctl.refresh();
	}
	
	@Override
	public synchronized void activate() {
		if (isActive()) return;
		super.activate();
		// Without ASK the panel appears on every activation, and the flag is still handed to the
		// panel through setAskFirst.
		if (!askFirst) {
			startUpdatePanel();
		} else {
			if (getContext().getSettings().isUpdateDue()) {
				// Updates required
				getContext().getSettings().scheduleUpdateCheck(0.0833f);
				startUpdatePanel();
			} else {
				// Updates not required
				deactivate();
				finish();
			}
		}
	}
	
	@Override
	public synchronized void deactivate() {
		super.deactivate();
		if (updatePanel != null) {
			updatePanel.dispose();
			getViewManager().remove(updatePanel);
			updatePanel = null;
		}
	}
}
