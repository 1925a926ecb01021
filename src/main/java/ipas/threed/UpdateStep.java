package ipas.threed;

import ipas.lesson.StepElement;
import ipas.lesson.LessonStep;
import ipas.stage.StagePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Step that runs the update panel, always or, with ASK, only when an update check is due.
 */
public class UpdateStep extends LessonStep {		
	public static String activityName = "3D_UPDATE";
	private UpdatePanel updatePanel = null;	
	private boolean askFirst = false;
	
	public UpdateStep(StepElement ann) {
		super(ann, activityName);
		askFirst = ann.hasFlag("ASK");
	}
	
    /**
     * Any action from the panel ends the step; the command is not checked.
     */
    private ActionListener doneListener = new ActionListener() {

		public void actionPerformed(ActionEvent e) {
			stop();
			advance();
		}
	};
	
	private void startUpdatePanel() {
		updatePanel = new UpdatePanel(getLesson().getProduction(), getContext());
		updatePanel.setListener(doneListener);
		updatePanel.setWizard(getContext().getWizard());
		StagePanel ctl = getStage();
		ctl.addPanel(updatePanel);
		updatePanel.setAskFirst(askFirst);		
		ctl.refresh();
	}
	
	@Override
	public synchronized void start() {
		if (isActive()) return;
		super.start();
		if (!askFirst) {
			startUpdatePanel();
		} else {
			if (getContext().getLicense().isUpdateCheckDue()) {
				// Updates required
				getContext().getLicense().scheduleUpdateCheck(0.0833f);
				startUpdatePanel();
			} else {
				// Updates not required
				stop();
				advance();
			}
		}
	}
	
	@Override
	public synchronized void stop() {
		super.stop();
		if (updatePanel != null) {
			updatePanel.dispose();
			getStage().removePanel(updatePanel);
			updatePanel = null;
		}
	}
}
