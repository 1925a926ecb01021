package ipas.threed;

import app.crypto.FileUtil;

import ipas.lesson.StepElement;
import ipas.lesson.LessonStep;
import ipas.core.AppContext;

import java.io.File;

/**
 * First step of the 3D lessons: sets the title, creates the platform, installs data files if
 * needed, then advances at once.
 */
public class StartupStep extends LessonStep {
	public static String activityName = "3D_STARTUP";	
	
	public StartupStep(StepElement ann) {
		super(ann, activityName);
	}

	/**
	 * Recursively mirrors install lessons into the lessons directory; relPath is "" or ends in
	 * "/", e.g. "a/" plus "b.ini" gives "lessons/a/b.ini".
	 */
	private void copyLessons(String relPath) {
		String[] paths = FileUtil.listFiles(getContext().getLocations().getInstallRoot() + "lessons/" + relPath);
		for (int i = 0; i < paths.length; ++i) {
			try {
				String sourcePath = getContext().getLocations().getInstallRoot() + "lessons/" + relPath + paths[i];
				File f = new File(sourcePath);
				if (f.isDirectory()) {
					copyLessons(relPath + paths[i] + "/");
				} else {
					String targetPath = getContext().getLocations().getLessonsDir() + relPath + paths[i];
					new File(getContext().getLocations().getLessonsDir() + relPath).mkdirs();
					FileUtil.copyFile(sourcePath, targetPath);
				}
			} catch (Exception e) {
				// A failing entry is printed and skipped; the remaining files are still copied.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same recursive copy as copyLessons, from the install ppt folder into the ppt directory.
	 */
	private void copyPpt(String relPath) {
		String[] paths = FileUtil.listFiles(getContext().getLocations().getInstallRoot() + "ppt/" + relPath);
		for (int i = 0; i < paths.length; ++i) {
			try {
				String sourcePath = getContext().getLocations().getInstallRoot() + "ppt/" + relPath + paths[i];
				File f = new File(sourcePath);
				if (f.isDirectory()) {
					copyPpt(relPath + paths[i] + "/");
				} else {
					String targetPath = getContext().getLocations().getPptDir() + relPath + paths[i];
					new File(getContext().getLocations().getPptDir() + relPath).mkdirs();
					FileUtil.copyFile(sourcePath, targetPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
		
	@Override
	public synchronized void start() {
		if (isActive()) return;
		super.start();

		AppContext ctx = getContext();
		// Set the page titles
		ctx.getWizard().setTitle("Examplesoft(tm) 3D Performers Practice Tools");
		
		// Prepare the platform access
		ctx.setPlatform(new ThreeDPlatform(ctx));
		// The platform is created and initialized on every start, not only on first install.
		ctx.getPlatform().initialize();
			
		// Install the data files on first run
		if (ctx.getLicense().needsInstall()) {
			ctx.getProgress().show("Installing Files...", "One moment...\n\nPerformers Practice Tools data files are being installed into your program.");
			this.copyLessons("");
			// Copy the ppt files into our content directory
			this.copyPpt("");
			// Marked installed even if some files failed to copy, since those errors are only
			// printed.
			ctx.getLicense().markInstalled();
			ctx.getProgress().hide();
		}	
		
		stop();
		advance();
	}
	
	@Override
	public synchronized void stop() {
		if (!isActive()) return;			
		super.stop();
	}	
}
