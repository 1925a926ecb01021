package ipas.threed;

import ipas.lesson.StepElement;
import ipas.lesson.LessonStep;
import ipas.stage.StagePanel;
import ipas.threed.drill.ImportDrillPanel;

/**
 * Step that shows the drill import panel; it advances only on a setup failure.
 */
public class ImportDrillStep extends LessonStep {		
	public static String activityName = "3D_IMPORT_DRILL";
	private ImportDrillPanel importPanel;
	
	public ImportDrillStep(StepElement ann) {
		super(ann, activityName);
	}
			
	@Override
	public synchronized void start() {
		if (isActive()) return;
		super.start();

		try {
			importPanel = new ImportDrillPanel(getContext());			
			StagePanel ctl = getStage();
			ctl.refresh();
			ctl.addPanel(importPanel);			
			importPanel.setWizard(getContext().getWizard());
			importPanel.display();	
		}
		catch (Exception ex) {
			// Any failure while building or showing the panel skips the step rather than halting
			// the lesson.
			ex.printStackTrace();
			// Move on in the lessonplan
			stop();
			advance();
		}
	}	
	
	@Override
	public synchronized void stop() {
		// The guard keeps a second stop from disposing the cleared panel again.
		if (!isActive()) return;
		super.stop();
		getStage().removePanel(importPanel);		
		importPanel.dispose();
		importPanel = null;
	}	
}
