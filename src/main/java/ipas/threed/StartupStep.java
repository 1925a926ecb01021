/*
 * Starts a 3D lesson by setting the window title, closing any current platform's view, then
 * putting a fresh ThreeDPlatform in the context and initializing it. When the platform reports
 * that it needs installing, the install folder's lessons and ppt trees are copied into the lessons
 * and ppt directories while a message is shown. The platform is marked installed only when no copy
 * failed. All of this happens inside activate, which then ends the step at once.
 */
package ipas.threed;

import common.util.FileUtil;

import ipas.module.ModuleConfig;
import ipas.core.AppContext;

import java.io.File;

public class StartupStep extends ThreeDStep {
	public static String activityName = "3D_STARTUP";	
	
	/**
	 * Set by either copy method when any entry fails, and reset before each install run.
	 */
	private boolean copyFailed;

	public StartupStep(ModuleConfig ann) {
		super(ann, activityName);
	}

	/**
	 * Copies the tree under lessons/relPath depth-first, where relPath is always empty or ends in
	 * '/'. For example, a.txt in subfolder x is copied from lessons/x/a.txt to the lessons dir
	 * plus x/a.txt, after x is created. A failure on one entry is logged and the loop goes on with
	 * the next.
	 */
	private void copyLessons(String relPath) {
		String[] paths = FileUtil.listFiles(getContext().getPaths().getInstallFolder() + "lessons/" + relPath);
		for (int i = 0; i < paths.length; ++i) {
			try {
				String sourcePath = getContext().getPaths().getInstallFolder() + "lessons/" + relPath + paths[i];
				File f = new File(sourcePath);
				if (f.isDirectory()) {
					copyLessons(relPath + paths[i] + "/");
				} else {
					String targetPath = getContext().getPaths().getLessonsDir() + relPath + paths[i];
					new File(getContext().getPaths().getLessonsDir() + relPath).mkdirs();
					FileUtil.copyFile(sourcePath, targetPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
				copyFailed = true;
			}
		}
	}

	/**
	 * Uses the same walk as copyLessons, reading from ppt/ under the install folder and writing
	 * into the ppt directory.
	 */
	private void copyPpt(String relPath) {
		String[] paths = FileUtil.listFiles(getContext().getPaths().getInstallFolder() + "ppt/" + relPath);
		for (int i = 0; i < paths.length; ++i) {
			try {
				String sourcePath = getContext().getPaths().getInstallFolder() + "ppt/" + relPath + paths[i];
				File f = new File(sourcePath);
				if (f.isDirectory()) {
					copyPpt(relPath + paths[i] + "/");
				} else {
					String targetPath = getContext().getPaths().getPptDir() + relPath + paths[i];
					new File(getContext().getPaths().getPptDir() + relPath).mkdirs();
					FileUtil.copyFile(sourcePath, targetPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
				copyFailed = true;
			}
		}
	}
		
	@Override
	public synchronized void activate() {
		if (isActive()) return;
		super.activate();

		AppContext ctx = getContext();
		// Set the page titles
		ctx.getMainWindow().getFrame().setTitle("Examplesoft(tm) 3D Performers Practice Tools");
		
		// Prepare the platform access; an earlier lesson's 3D view stops
		if (ctx.getPlatform() != null) ctx.getPlatform().closeView();
		ctx.setPlatform(new ThreeDPlatform(ctx));
		ctx.getPlatform().initialize();
			
		// Install the data files on first run
		if (ctx.getPlatform().needsInstall()) {
			ctx.getDialogs().showMessage("Installing Files...", "One moment...\n\nPerformers Practice Tools data files are being installed into your program.", null);
			copyFailed = false;
			this.copyLessons("");
			// Copy the ppt files into our content directory
			this.copyPpt("");
			// Marked installed only if every file was copied, so a failed install is retried.
			if (!copyFailed) ctx.getPlatform().markInstalled();
			ctx.getDialogs().dismiss();
		}	
		
		deactivate();
		finish();
	}
	
	@Override
	public synchronized void deactivate() {
		if (!isActive()) return;			
		super.deactivate();
	}	
}
