package ipas.threed;

import app.core.MediaClip;
import app.core.PropertyStore;
import app.data.DrillDocument;
import app.performer.GameContext;

import ipas.core.AppContext;
import ipas.module.Module;
import ipas.module.ModuleConfig;
import ipas.module.Navigator;
import ipas.threed.drill.DrillPlayerPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.media.Time;
import javax.swing.SwingUtilities;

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

	/** The 3D view with its controls while a drill plays, else null. */
	private DrillPlayerPanel player = null;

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
		if (player == null) return;
		if (visible) getViewManager().remove(player);
		else getViewManager().add(player);
	}

	/** The 3D users: the current user and the save of the user file. */
	public ThreeDPlatform getUserManager() {
		return getContext().getPlatform();
	}

	/**
	 * Shows the drill in a new 3D view of the stage with its controls, the cameras following the
	 * featured performer, and plays it with its music (audio, may be null) as soon as the view has
	 * built it. Pause and Resume hold and carry on both; printer (null: Print is off) prints. When
	 * the drill has ended or Stop was pressed, the music and the view stop and done runs.
	 */
	public void playDrill(DrillDocument drill, short featuredId, final MediaClip audio, final ActionListener printer,
			final Runnable done) {
		final ThreeDPlatform platform = getContext().getPlatform();
		final GameContext view = platform.getView();
		final AtomicBoolean stopped = new AtomicBoolean(false);
		player = new DrillPlayerPanel(view.getPanel(), printer != null, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String command = e.getActionCommand();
				if (command.equals("pause")) {
					view.pause();
					if (audio != null) audio.pause();
				} else if (command.equals("resume")) {
					view.resume();
					if (audio != null) audio.play();
				} else if (command.equals("stop")) {
					stopped.set(true);
				} else if (printer != null) {
					printer.actionPerformed(e);
				}
			}
		});
		view.showDrill(drill, featuredId);
		setPanelVisible(false);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					long end = System.currentTimeMillis() + BUILD_MILLIS;
					while (!view.isBuilt()) {
						if (System.currentTimeMillis() > end) throw new Exception("the 3D view did not build the drill");
						Thread.sleep(100);
					}
					view.play();
					if (audio != null) audio.play();
					while (!stopped.get() && !view.hasEnded()) Thread.sleep(100);
				} catch (Exception e) {
					getLesson().showError("The drill cannot be played. \nReason: " + e.getMessage());
				}
				if (audio != null) {
					audio.pause();
					audio.seekTo(new Time(0L));
				}
				platform.closeView();
				setPanelVisible(true);
				player = null;
				SwingUtilities.invokeLater(done);
			}
		}, "drill player");
		thread.setDaemon(true);
		thread.start();
	}
}
