package ipas.threed;

import common.util.FileUtil;
import common.util.IniFile;
import app.data.DrillDocument;
import app.drill.data.DrillLicense;
import app.data.LabelPainter;
import app.data.Marker2;
import app.data.Performer;
import app.core.MediaClip;
import app.grid.GridView;

import ipas.module.ModuleConfig;
import ipas.view.ViewManager;
import ipas.threed.drill.CastChooserDialog;
import ipas.threed.drill.CastPickerPanel;
import ipas.threed.drill.PerformerPickerPanel;
import ipas.users.UserProfile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Loads a 3D drill when built, then on start picks the performer by name match, chooser, guest
 * cast picker or delayed wizard picker before advancing.
 */
public class DrillStep extends ThreeDStep {		
	public static String activityName = "3D_DRILL";
	private DrillDocument drill;
	private MediaClip audio = null;
	private Performer performer;
	private String drillPath;
	private boolean hasProductionIni = false;
	private String[] drillFiles = null;
	private boolean performerPicked = false;
	private IniFile iniFile = null;
	private Marker2 castInfo = null;
	private PerformerPickerPanel performerPanel = null;
	private CastPickerPanel castPanel = null;
	private boolean noPerformer = false;
	private boolean guestContest = false;
	private DelayedPicker delayedPicker = null;
	
	/**
	 * Any failure is reported through showError and not rethrown, so fields may keep their
	 * defaults and the drill may stay unloaded.
	 */
	public DrillStep(ModuleConfig ann) {
		super(ann, activityName);		
		try {			
			this.drill = new DrillDocument(ThreeDStep.newDrillContext(getContext()));

			String fileName = ann.getText();
			this.noPerformer = ann.hasFlag("NoPerformer");
			this.guestContest = ann.hasFlag("GuestContest");

			// Lookup order: the lesson directory, then a same-named subfolder, then the drills
			// folder; for "march.3dj" the second try is "<lesson>/march.3dj/march.3dj".
			drillPath = FileUtil.withSeparator(getLesson().getDirectory()) + fileName;
			boolean exists = FileUtil.exists(drillPath);
			if (!exists) {
				// try to find file in a subfolder bearing the same name, or in drills directory				
				drillPath = FileUtil.withSeparator(getLesson().getDirectory()) + fileName + File.separator + fileName;
				exists = FileUtil.exists(drillPath);
			}
			if (!exists) {
				drillPath = resolvePath("drills/" + fileName);
				exists = FileUtil.exists(drillPath);
			}
			if (exists) {
				DrillLicense license = null;
				// Licensed drills are loaded from the unlocked path, and that path is used for the
				// grid and the sound lookup too; unlicensed drills get a null license.
				if (DrillLicense.isLicensed(drillPath)) {
					license = new DrillLicense(drillPath, getContext().getLicensing().getDecryptKey());
					drillPath = license.getUnlockedPath();
				}

				drill.load(drillPath);				
				drill.setLicense(license);
						
				drill.applyCastToDocument();
				
				drill.setProduction(getLesson().getProduction());
				drill.getGrid().setPaths(FileUtil.getParentPath(drillPath) + File.separator, FileUtil.getParentPath(drillPath));
				
				// Is there audio associated with the performance?
				if (drill.getSync().hasPath()) {
					String sound = drill.getSync().getPath();
					// Drops a five-character prefix such as "file:"; a shorter URL throws and ends
					// in the error message above.
					sound = sound.substring(5);
					sound = FileUtil.getFileName(sound);
					// Get the parent path of the drill file
					File df = new File(drillPath);
					String soundPath = df.getParent() + File.separator + sound;
					exists = FileUtil.exists(soundPath);
					if (!exists) {
						soundPath = FileUtil.withSeparator(getLesson().getDirectory()) + sound;
						exists = FileUtil.exists(soundPath);
					}
					if (exists) {
						audio = new MediaClip();
						audio.open("file:" + soundPath);
					}
				}
				
				// See if there is a production.ini file in the production directory
				String iniName = FileUtil.withSeparator(getLesson().getDirectory()) + "production.ini";
				hasProductionIni = FileUtil.exists(iniName);
				// With production.ini its Wizard section drives title, version, printing and
				// leaderboard; without it the drill file list stays null.
				if (hasProductionIni) {
					// The contents of the production.INI file control the Leaderboard values 
					this.iniFile = new IniFile(iniName);
					this.drillFiles = getDrillFiles();
				} else {
					// Without production.ini, options.ini is read instead and this production's
					// cast is written to the master cast list.
					iniFile = new IniFile(getContext().getPaths().getDataPath() + "options.ini");
					writeCastList(this.drill);
				}
				
				// Remember the document title in a variable
				String titleVar = ann.getString("RememberTitleAsVar", null);
				if (titleVar != null) ann.getContext().getVariables().put(titleVar, drill.getTitle());

			} else {			
				getLesson().showError("The iPAS can't find the 3D drill file. \nPath: " + drillPath);
			}
		} catch (Exception e) {
			getLesson().showError("Error loading drill. \nReason: " + e.getMessage());
		}
	}
	
	/**
	 * Loads masterCastList.ini first so entries for other productions survive; this production's
	 * file, title and labelled cast are keyed by its name.
	 */
	private void writeCastList(DrillDocument doc) {
		String path = FileUtil.withSeparator(getLesson().getDirectory());
		IniFile castList = new IniFile(path + "masterCastList.ini");

		castList.load();
		LabelPainter labels = doc.getLabels();

		String prod = getLesson().getDescriptor().getName();
		
		castList.setString("Files", prod, FileUtil.getFileName(doc.getFileName()));
		castList.setString("Titles", prod, doc.getTitle());

		for (int i = 0; i < labels.size(); ++i) {
			Marker2 label = labels.getLabel(i);
			if (label.hasLabel()) {
				// Section ":" plus the production name maps each label id to its name; unlabelled
				// markers are left out.
				castList.setString(":" + prod, label.getId()+"", label.getName());
			}
		}
		
		castList.save();
	}
	
	/**
	 * Each listed name, given the .3dj extension, is expected inside a folder of the same name in
	 * the lesson directory.
	 */
	private String[] getDrillFiles() {
		// Gets the full path and file name of each file listed in the production.ini
		String path = FileUtil.withSeparator(getLesson().getDirectory());
		String[] list = iniFile.getStrings("Wizard", "3DZDrillFiles");
		String[] full = new String[list.length];
		for (int i = 0; i < list.length; ++i) {
			String name = FileUtil.withExtension(list[i], ".3dj");
			full[i] = path + name + File.separator + name;
		}
		return full;
	}
	
	private ActionListener castListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("performerPicked")) {
				castInfo = castPanel.getSelectedCast(); 
				drill.setSelectedPerformerId(castInfo.getId(), 0);
				UserProfile user = getUserManager().getCurrentUser();
				user.setLevel(user.getLevel());
				user.setPerformerName(castInfo.getName());
				getUserManager().save();
				
				deactivate();
				finish();
			}
		}
	};
	
	private ActionListener performerListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("performerPicked")) {
				// Get the performer info
				performer = performerPanel.getSelectedPerformer();
				performerPicked = true;

				drill.setSelectedPerformerId(performer.getPerformerId(), 0);
				// Store the cast info - if any
				castInfo = drill.getCast(performer.getPerformerId());

				deactivate();
				// Go to next step
				finish();
			}
		}
	};
	
	/**
	 * Returns true when a cast member was chosen without the wizard picker: one exact name match,
	 * or a choice from the matching labels.
	 */
	private boolean pickCast() {
		boolean matched = false;
		castInfo = null;
		app.data.LabelPainter labels;
		UserProfile user = getUserManager().getCurrentUser();
		labels = drill.getLabels();
		
		Marker2[] mlabels;
		String prefix = null;
		// With no current user the prefix stays null and is passed to the lookups as is.
		if (user != null) prefix = user.getName();
		mlabels = labels.findExact(prefix);
		Marker2 entity = null;
		// Zero or several exact matches fall through to the broader match and the chooser dialog.
		if (mlabels.length == 1) {
			// We have a single performer
			entity = mlabels[0];
		} else {
			mlabels = labels.findMatching(prefix);
			// We found matching cast members
			if (mlabels.length > 0) {
				// Display the Cast member chooser
				 entity = new CastChooserDialog(getLesson().getProduction(), user, mlabels).choose();
			}
			// Return flag indicating if a cast member was selected
			if (entity == null) {
				return matched;
			}
		}
		// If we get here, a performer has been selected
		// Skip the wizard performer picker
		performerPicked = false;

		// Setup the drill
		drill.setSelectedPerformerId(entity.getId(), 0);
		// Store the cast info - if any
		castInfo = entity;
		matched = true;
		return matched;
	}
	
	@Override
	public void onResize() {
		if (performerPanel != null) {
			performerPanel.setSize(getViewManager().getWidth(), getViewManager().getHeight());
		}
	}
	
	public DrillDocument getDrill() {
		return drill;
	}
	
	public boolean hasAudio() {
		if (audio != null) return true;
		return false;
	}
	
	public MediaClip getAudio() {
		return audio;
	}

	/**
	 * Never returns null; without a chosen cast it builds a guest label from the current user's
	 * name, which needs a current user.
	 */
	public Marker2 getCastInfo() {
		if (castInfo == null) {
			// Return fake label for performer
			return new Marker2(drill.getSelectedPerformerId(), "no cast info", 
			 	getUserManager().getCurrentUser().getName() + " (Guest Performer)");
		}
		return castInfo;
	}
	
	public boolean isPerformerPicked() {
		return performerPicked;
	}
	
	public boolean getHasProductionIni() {
		return hasProductionIni;
	}
	
	public String[] getDrillFileNames() {
		return this.drillFiles;
	}
	
	public IniFile getIni() {
		return this.iniFile;
	}
	
	public String getTitle() {
		// Reads from production.ini or options.ini, whichever the constructor opened; null if
		// loading stopped earlier.
		return this.iniFile.getString("Wizard", "Title", "Untitled");
	}
	
	public int getMajorVersion() {
		return this.iniFile.getInt("Wizard", "MajorVersion", 1);		
	}
	
	/**
	 * Printing needs labels hidden; with production.ini it must also be enabled there, default
	 * off.
	 */
	public boolean isPrintAllowed() {
		if (hasProductionIni) {
			return ((iniFile.getBoolean("Wizard", "Printing", false)) && (!drill.showLabels));
		}
		return ((!drill.showLabels));
	}
	
	/**
	 * Prints the drill with the job (DrillPrintout) when printing is allowed and the drill may be
	 * printed; returns whether it was.
	 */
	public boolean print(PrinterJob job) throws PrinterException {
		if (!isPrintAllowed() || !drill.isPrintable()) return false;
		job.setJobName(drill.getTitle());
		job.setPrintable(new DrillPrintout(drill, getCastInfo(), hasProductionIni ? iniFile : null, getContext().getDisplay()));
		job.print();
		return true;
	}

	public boolean showsLeaderBoard() {
		if (hasProductionIni) {
			// The leaderboard is on unless production.ini turns it off.
			return iniFile.getBoolean("Wizard", "LeaderBoard", true);
		}
		return true;
	}
	
	/**
	 * The loaded drill plays in the 3D view, the cameras on the picked performer; the lesson goes
	 * on once it has ended or was stopped (at once when the drill did not load).
	 */
	@Override
	public void finish() {
		if (iniFile == null) {
			super.finish();
			return;
		}
		playDrill(drill, drill.getSelectedPerformerId(), audio, isPrintAllowed() ? printListener : null, new Runnable() {
			public void run() {
				DrillStep.super.finish();
			}
		});
	}

	/** The player's Print: prints on the default printer; a refused job is shown. */
	private ActionListener printListener = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			try {
				print(PrinterJob.getPrinterJob());
			} catch (PrinterException ex) {
				getLesson().showError("The drill cannot be printed. \nReason: " + ex.getMessage());
			}
		}
	};

	@Override
	public synchronized void activate() {
		if (isActive()) return;
		super.activate();
		// A drill that did not load (its error was shown) offers no pick.
		if (!noPerformer && iniFile != null) {
			if (guestContest) {
				startCastChoice();
				return;
			} else {
				// If cast list can't pick Cast Member, display Wizard
				if (!pickCast()) {
					// Opens the wizard picker after a 1.5 s delay on the Swing timer thread.
					delayedPicker = new DelayedPicker();
					delayedPicker.start();
					return;
				}
			}
		}
		deactivate();
		finish();
	}
	
	private void startCastChoice() {
		Vector vector = new Vector();
		UserProfile user = getUserManager().getCurrentUser();
		app.data.LabelPainter labels;
		labels = drill.getLabels();
		for (int i = 0; i < labels.size(); ++i) {
			if (labels.getLabel(i).hasLabel()) {
				vector.addElement(labels.getLabel(i));
			}
		}
		Marker2[] mlabels = new Marker2[vector.size()];
		vector.copyInto(mlabels);

		ViewManager ctl = getViewManager();
		this.castPanel = new CastPickerPanel(castListener, getLesson().getProduction(), user, mlabels);
		castPanel.setWizard(getContext().getMainWindow().getFrame());
		setPanelVisible(true);
		ctl.add(castPanel);		
	}

	private class DelayedPicker implements ActionListener {
		/**
		 * 1500 ms, fired once because repeats are turned off below.
		 */
		private Timer timer = new Timer(1500, this);
		
		public DelayedPicker() {
			timer.setRepeats(false);
		}
		
		public void actionPerformed(ActionEvent e) {
			GridView gv = new GridView();
			ViewManager ctl = getViewManager();
			gv.setViewSizeXY(ctl.getWidth(), ctl.getHeight());
			performerPanel = new PerformerPickerPanel(getViewManager(), performerListener, gv, drill);
			performerPanel.setWizard(getContext().getMainWindow().getFrame());
			setPanelVisible(true);
			ctl.add(performerPanel);		
			// Sized after adding to the stage; onResize keeps it matched to the stage afterwards.
			performerPanel.setSize(ctl.getWidth(), ctl.getHeight());
			performerPanel.revalidate();
			performerPanel.setUser(getUserManager().getCurrentUser());	
						
		}
		
		public void start() {
			timer.start();
		}
	}
	
	@Override
	public synchronized void deactivate() {
		// Both picker panels are removed and cleared, so a later stop does nothing further.
		if (!isActive()) return;
		super.deactivate();
		if (delayedPicker != null)
			delayedPicker.timer.stop();
		delayedPicker = null;
		ViewManager ctl = getViewManager();
		ctl.remove(performerPanel);
		if (performerPanel != null)
			performerPanel.dispose();
		performerPanel = null;
		ctl.remove(castPanel);
		if (castPanel != null)
			castPanel.dispose();
		castPanel = null;
	}

}
