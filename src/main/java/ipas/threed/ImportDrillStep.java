/*
 * Runs the drill import panel as a lesson step: activation builds the panel, adds it to the view
 * manager, attaches the main window frame and the done listener, then displays it.
 */
package ipas.threed;

import ipas.module.ModuleConfig;
import ipas.view.ViewManager;
import ipas.threed.drill.ImportDrillPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Step that shows the drill import panel; it advances when the user goes on (Continue) or on a
 * setup failure.
 */
public class ImportDrillStep extends ThreeDStep {		
	public static String activityName = "3D_IMPORT_DRILL";
	private ImportDrillPanel importPanel;
	
	public ImportDrillStep(ModuleConfig ann) {
		super(ann, activityName);
	}

	/**
	 * Any action from the panel ends the step, whatever its command, and deactivate runs first so
	 * the panel is removed and disposed before finish moves the lesson on.
	 */
	private ActionListener doneListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			deactivate();
			finish();
		}
	};
			
	@Override
	public synchronized void activate() {
		// Activating again while already active is ignored, so a second panel is never created.
		if (isActive()) return;
		super.activate();

		try {
			importPanel = new ImportDrillPanel(getContext());			
			ViewManager ctl = getViewManager();
			ctl.refresh();
			ctl.add(importPanel);			
			importPanel.setWizard(getContext().getMainWindow().getFrame());
			importPanel.setListener(doneListener);
			importPanel.display();	
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// Move on in the lessonplan
			deactivate();
			finish();
		}
	}	
	
	@Override
	public synchronized void deactivate() {
		if (!isActive()) return;
		super.deactivate();
		getViewManager().remove(importPanel);		
		if (importPanel != null) importPanel.dispose();
		importPanel = null;
	}	
}
