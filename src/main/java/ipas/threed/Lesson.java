package ipas.threed;

import app.data.Production;

import common.util.IniFile;

import ipas.Main;
import ipas.core.AppContext;
import ipas.module.Navigator;

import java.io.File;

/**
 * A 3D lesson: a folder of the lessons folder with its plan (lesson.ini, in the program plan's
 * format: [Plan] Start and the named steps with their settings), its production.ini and its
 * drills. The lesson runs its plan like the program's navigator does, with the step classes of
 * the program's registry; the lesson's EXIT ends the lesson, not the program.
 */
public class Lesson extends Navigator {

	/** The plan file in the lesson folder. */
	public static final String PLAN_FILE = "lesson.ini";

	private final AppContext context;

	private final String directory;

	private final IniFile plan;

	private final Production production;

	/**
	 * @param name the lesson's folder in the lessons folder; until the start-up step has copied
	 *            the lessons there, the plan is read from the install folder's copy
	 */
	public Lesson(AppContext context, String name) {
		this(context, context.getPaths().getLessonsDir() + name + "/", readPlan(context, name));
	}

	private Lesson(AppContext context, String directory, IniFile plan) {
		super(context, plan);
		this.context = context;
		this.directory = directory;
		this.plan = plan;
		IniFile programPlan = new IniFile(Main.class.getResource(Main.PLAN_RESOURCE));
		for (String step : programPlan.getKeys(MODULES)) {
			if (!isRegistered(step)) register(step, programPlan.getString(MODULES, step, null));
		}
		this.production = new Production(getDescriptor().getName());
	}

	private static IniFile readPlan(AppContext context, String name) {
		IniFile plan = new IniFile(context.getPaths().getLessonsDir() + name + "/" + PLAN_FILE);
		if (!plan.isLoaded()) {
			plan.setPath(context.getPaths().getInstallFolder() + "lessons/" + name + "/" + PLAN_FILE);
			plan.load();
		}
		return plan;
	}

	/** Makes this the running lesson, then opens its Start step. */
	@Override
	public void start(Runnable endAction) {
		context.setLesson(this);
		super.start(endAction);
	}

	@Override
	public void open(String name) {
		if (EXIT.equals(name)) {
			end();
			return;
		}
		super.open(name);
	}

	public Production getProduction() {
		return production;
	}

	/** The lesson folder, ending with a separator. */
	public String getDirectory() {
		return directory;
	}

	/** The lesson folder; its name names the production. */
	public File getDescriptor() {
		return new File(directory);
	}

	public void showError(String message) {
		context.getDialogs().showError("3D Lesson", message);
	}

	/** The pad keys the pad test asks for (the plan's PadConfig: a comma list). */
	public String getPadConfig() {
		return plan.getString(PLAN, "PadConfig", "Left,Right,Up,Down");
	}

	/** Quiet lessons offer no purchases. */
	public boolean isQuiet() {
		return plan.getBoolean(PLAN, "Quiet", false);
	}
}
