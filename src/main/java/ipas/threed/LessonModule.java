package ipas.threed;

import ipas.module.Module;
import ipas.module.ModuleConfig;

/**
 * The "lesson" target: runs a 3D lesson of the lessons folder (the entry's Lesson setting) with
 * the 3D steps; when the lesson ends the plan goes on with the entry's Next.
 */
public class LessonModule extends Module {

	public LessonModule(ModuleConfig config) {
		super(config, "lesson");
	}

	@Override
	public synchronized void activate() {
		super.activate();
		new Lesson(getContext(), getConfig().getString("Lesson", "Sample")).start(new Runnable() {
			public void run() {
				deactivate();
				finish();
			}
		});
	}
}
