package ipas.threed;

import app.core.PropertyStore;
import app.data.DrillDocument;
import app.performer.GameContext;

import ipas.core.AppContext;
import ipas.module.Module;
import ipas.module.ModuleConfig;
import ipas.module.Navigator;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

/**
 * A step of a 3D lesson: it runs in the lesson's plan, hosts the platform's 3D view in the stage
 * and resolves paths against the content folder.
 */
public class ThreeDStep extends Module {

	/** How long the 3D view may take to build a drill. */
	private static final long BUILD_MILLIS = 120000;

	private final ComponentAdapter resizer = new ComponentAdapter() {
		@Override
		public void componentResized(ComponentEvent e) {
			onResize();
		}
	};

	private final Lesson lesson;

	/** The step belongs to the lesson that runs when it is made. */
	public ThreeDStep(ModuleConfig config, String name) {
		super(config, name);
		lesson = getContext().getLesson();
	}

	/**
	 * The drill settings: the program's defaults, with the audio, drill and prop folders in the
	 * content folder.
	 */
	public static PropertyStore newDrillContext(AppContext context) {
		PropertyStore settings = DrillDocument.defaultSettings();
		String root = context.getPaths().getDataPath();
		settings.setString("Audio", root + settings.getString("Audio"));
		settings.setString("Drills", root + settings.getString("Drills"));
		settings.setString("Props", root + settings.getString("Props"));
		return settings;
	}

	/** The lesson this step runs in. */
	public Lesson getLesson() {
		return lesson;
	}

	/** finish() goes on in the lesson's plan. */
	@Override
	public Navigator getNavigator() {
		return getLesson();
	}

	@Override
	public synchronized void activate() {
		super.activate();
		getContext().getMainWindow().getFrame().addComponentListener(resizer);
	}

	@Override
	public synchronized void deactivate() {
		getContext().getMainWindow().getFrame().removeComponentListener(resizer);
		super.deactivate();
	}

	/** @return the path of rel in the content folder */
	public String resolvePath(String rel) {
		return getContext().getPaths().getDataPath() + rel;
	}

	/** Called when the stage changes size while the step is active. */
	public void onResize() {
	}

	/**
	 * true: the step's own panels show in the stage; false: the 3D view shows.
	 */
	public void setPanelVisible(boolean visible) {
		JPanel view = getContext().getPlatform().getView().getPanel();
		if (visible) getViewManager().remove(view);
		else getViewManager().add(view);
	}

	/** The 3D users: the current user and the save of the user file. */
	public ThreeDPlatform getUserManager() {
		return getContext().getPlatform();
	}

	/**
	 * Shows the drill in the 3D view of the stage, the cameras following the featured performer,
	 * and plays it as soon as the view has built it.
	 */
	public void playDrill(DrillDocument drill, short featuredId) {
		final GameContext view = getContext().getPlatform().getView();
		view.showDrill(drill, featuredId);
		setPanelVisible(false);
		Thread player = new Thread(new Runnable() {
			public void run() {
				try {
					long end = System.currentTimeMillis() + BUILD_MILLIS;
					while (!view.isBuilt()) {
						if (System.currentTimeMillis() > end) throw new Exception("the 3D view did not build the drill");
						Thread.sleep(100);
					}
					view.play();
				} catch (Exception e) {
					getLesson().showError("The drill cannot be played. \nReason: " + e.getMessage());
				}
			}
		}, "drill player");
		player.setDaemon(true);
		player.start();
	}
}
