/*
 * Lets the user type or browse to a drill file and copies it into the running lesson's directory.
 * Import first requires an existing file with the drill extension. For an unlicensed drill, it
 * then loads the file with the default drill settings, so a file that cannot be read is refused
 * before any copy. A licensed drill skips that load. Results and errors go to the status label,
 * and Continue forwards "done" whether or not anything was imported.
 */
package ipas.threed.drill;

import app.data.DrillDocument;
import app.drill.data.DrillLicense;

import common.util.FileUtil;

import ipas.core.AppContext;
import ipas.threed.ThreeDStep;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Imports a drill (.3dj) into the folder of the running lesson, where the lesson's drill steps
 * find it. A plain drill must load; a licensed one is copied as it is. Continue (action "done")
 * goes on, with or without an import.
 */
public class ImportDrillPanel extends JPanel {

	private final AppContext context;

	private final JTextField pathField = new JTextField(30);

	private final JButton browseButton = new JButton("Browse...");

	private final JButton importButton = new JButton("Import");

	private final JButton continueButton = new JButton("Continue");

	private ActionListener listener = null;

	private final JLabel status = new JLabel(" ");

	private JFrame wizard = null;

	public ImportDrillPanel(AppContext context) {
		super(new BorderLayout());
		this.context = context;
		add(new JLabel("Choose the drill (" + DrillDocument.EXT_JOB + ") to import into your lessons."), BorderLayout.NORTH);
		JPanel row = new JPanel();
		row.add(pathField);
		row.add(browseButton);
		row.add(importButton);
		row.add(continueButton);
		add(row, BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
		browseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				browse();
			}
		});
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importDrill(new File(pathField.getText().trim()));
			}
		});
		continueButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (listener != null) listener.actionPerformed(new ActionEvent(ImportDrillPanel.this, ActionEvent.ACTION_PERFORMED, "done"));
			}
		});
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/** The window the panel shows in: the file chooser's owner; Enter imports. */
	public void setWizard(JFrame wizard) {
		this.wizard = wizard;
		wizard.getRootPane().setDefaultButton(importButton);
	}

	/** Puts the cursor into the path field. */
	public void display() {
		pathField.requestFocusInWindow();
	}

	private void browse() {
		JFileChooser chooser = new JFileChooser();
		// Drops the first character of EXT_JOB, because FileNameExtensionFilter compares only the
		// text after a file name's last dot.
		chooser.setFileFilter(new FileNameExtensionFilter("Drills", DrillDocument.EXT_JOB.substring(1)));
		// The chooser is owned by the wizard window, or by no window if none was set. Cancel
		// leaves the path field as it was.
		if (chooser.showOpenDialog(wizard) == JFileChooser.APPROVE_OPTION) {
			pathField.setText(chooser.getSelectedFile().getPath());
		}
	}

	private void importDrill(File source) {
		// An empty or blank path field gives a File that is not a file, so it is refused here as
		// well.
		if (!source.isFile() || !FileUtil.hasExtension(source.getName(), DrillDocument.EXT_JOB)) {
			status.setText("Please choose a drill file (" + DrillDocument.EXT_JOB + ").");
			return;
		}
		try {
			if (!DrillLicense.isLicensed(source.getPath())) {
				// The loaded document is thrown away. The load only serves to throw on a drill
				// that cannot be read, which ends the import before anything is copied.
				new DrillDocument(ThreeDStep.newDrillContext(context)).load(source.getPath());
			}
			// The file name is appended without a separator, so getDirectory must end in one.
			// Imports with the same file name get the same target path.
			String target = context.getLesson().getDirectory() + source.getName();
			FileUtil.copyFile(source.getPath(), target);
			status.setText("Imported " + source.getName() + " into your lessons.");
		} catch (Exception e) {
			status.setText("The drill can't be imported: " + e.getMessage());
		}
	}

	public void dispose() {
		if (wizard != null) wizard.getRootPane().setDefaultButton(null);
	}
}
