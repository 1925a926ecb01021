/*
 * Tests the ui2 panels by running the real start plan with settings written for each test. start
 * writes the given section, key and value triples into a fresh numbered data folder, so one test
 * can start the app several times. It maps the VBOOK_STARTUP and VBOOK_VIEWER steps to Idle, runs
 * Main.runPlan and flushes the event queue. The tests then open the Preferences dialog from the
 * menu bar or the tuner target through the navigator, change controls and check both the live
 * settings and what a restart reads back. The browser panel is tested on its own, without starting
 * the app.
 */
package ipas.ui2;

import static org.junit.jupiter.api.Assertions.*;

import app.nag.DaySlider;
import common.util.IniFile;

import ipas.Main;
import ipas.StartSupport;
import ipas.core.AppContext;
import ipas.module.Module;
import ipas.module.ModuleConfig;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ui2 panels: the preferences from the main window's menu and the tuner target behind the licence check. */
class PreferencesPanelTest {

	/** A step that stays put, leaving the window to the test. */
	public static class Idle extends Module {
		/**
		 * Passes only the config and its name to Module, so the step shows nothing of its own.
		 */
		public Idle(ModuleConfig config) {
			super(config, config.getName());
		}
	}

	@TempDir
	File install;

	@TempDir
	File data;

	private AppContext context;

	/**
	 * Numbers each start() call's data folder; the first is run0, which the first test reads back
	 * from disk.
	 */
	private int runs = 0;

	@AfterEach
	void close() throws Exception {
		// context stays null in browserPanelShowsALocalPage, which never calls start.
		if (context != null) context.getNavigator().end();
		// Also called in the middle of a test, between openings, so each new start finds no dialog
		// left over.
		for (Window w : Window.getWindows()) SwingUtilities.invokeAndWait(w::dispose);
	}

	private void start(String... settings) throws Exception {
		File folder = new File(data, "run" + runs++);
		folder.mkdirs();
		StartSupport.writeSettings(folder, settings);
		context = StartSupport.context(install, folder);
		context.getNavigator().register("VBOOK_STARTUP", Idle.class.getName());
		context.getNavigator().register("VBOOK_VIEWER", Idle.class.getName());
		Main.runPlan(context, null);
		// The empty task returns only after the events runPlan queued have run.
		SwingUtilities.invokeAndWait(() -> {});
	}

	private JDialog openPreferences(String... settings) throws Exception {
		start(settings);
		// invokeLater keeps the test thread free, since doClick does not return until a modal
		// dialog closes.
		SwingUtilities.invokeLater(box(context.getMainWindow().getFrame().getJMenuBar(), "Preferences...")::doClick);
		// Up to 100 checks 50 ms apart, about 5 s, returning the first showing JDialog.
		for (int i = 0; i < 100; i++, Thread.sleep(50)) {
			for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
		}
		throw new AssertionError("no preferences dialog");
	}

	@Test
	void showsTheStoredValuesAndSaveWritesThem() throws Exception {
		JDialog dialog = openPreferences("Preferences", "LessonTimers", "true", "Preferences", "SoundEffects", "false",
				"Preferences", "CheckUpdateInterval", "14", "Preferences", "LabLogIn", "true",
				"FTP", "Account", "abc.school.org", "FTP", "SID", "xy");
		assertTrue(box(dialog, "Use assignment timers").isSelected());
		assertFalse(box(dialog, "Use sound effects").isSelected());
		assertTrue(box(dialog, "Lab").isSelected());
		DaySlider days = find(dialog, DaySlider.class, d -> true);
		assertEquals(14, days.getDays());
		// The stored account "abc.school.org" is shown as "school.org" in the first read-only text
		// field.
		assertEquals("school.org", fields(dialog, false).get(0).getText());
		screenshot(dialog.getContentPane(), "preferences");

		JFormattedTextField typed = find(days, JFormattedTextField.class, f -> true);
		SwingUtilities.invokeAndWait(() -> {
			box(dialog, "Use sound effects").doClick();
			box(dialog, "Personal Use").doClick();
			// Both "999" and "x" must be refused by commitEdit, while "29" is accepted.
			for (String bad : new String[] { "999", "x" }) {
				typed.setText(bad);
				assertThrows(ParseException.class, typed::commitEdit, bad + " is refused");
			}
			typed.setText("29");
			assertDoesNotThrow(typed::commitEdit);
			// Clicks the spinner's up arrow, taking 29 to the 30 expected after the restart.
			find(days, AbstractButton.class, b -> "Spinner.nextButton".equals(b.getName())).doClick();
			box(dialog, "Save").doClick();
		});
		assertFalse(dialog.isShowing());
		assertTrue(context.getSettings().getPreferenceBoolean("SoundEffects", false));
		assertFalse(context.getSettings().isLabLogIn());
		// Reads the settings file straight from run0, bypassing the in-memory settings.
		IniFile file = new IniFile(new File(data, "run0/" + Main.SETTINGS_FILE).getPath());
		assertEquals("abc.school.org", file.getString("FTP", "Account", null), "a locked account is left as it is");
		// A fresh context over the same folder proves the new interval was written to disk.
		AppContext restarted = StartSupport.context(install, new File(data, "run0"));
		assertEquals(30, restarted.getSettings().getPreferenceInt("CheckUpdateInterval", 0), "typed 29, one step up, after a restart");
	}

	@Test
	void schoolLockAndOfflineRestrictionKeepTheAccountSection() throws Exception {
		JDialog dialog = openPreferences("FTP", "SchoolLock", "true");
		assertFalse(box(dialog, "Unlock This Section").isEnabled(), "the school lock");
		SwingUtilities.invokeAndWait(() -> box(dialog, "Save").doClick());
		assertTrue(context.getSettings().isSchoolLocked(), "a save keeps the lock");
		assertNull(context.getSettings().getIni().getString("FTP", "Account", null), "and stores no empty account");
		// Disposes the first dialog; the next start uses a new run folder with its own settings.
		close();

		JDialog restricted = openPreferences("Licensing", "Restrictions", "10000000");
		// Drains earlier messages, so get(0) below is the one shown by the Unlock click.
		StartSupport.takeMessages();
		SwingUtilities.invokeAndWait(() -> box(restricted, "Unlock This Section").doClick());
		assertTrue(StartSupport.takeMessages().get(0).startsWith("This is a restricted version"));
		assertTrue(fields(restricted, true).isEmpty(), "the account section stays locked");
		close();

		JDialog open = openPreferences();
		SwingUtilities.invokeAndWait(() -> box(open, "Unlock This Section").doClick());
		List<JTextField> fields = fields(open, true);
		assertEquals(2, fields.size(), "unlocked after the teacher's yes");
		SwingUtilities.invokeAndWait(() -> {
			fields.get(0).setText("school.net");
			// With domain "school.net", the text "qq-class7" is saved as account
			// "class7.school.net" and SID "qq": the part before '-' becomes the SID and the part
			// after it prefixes the domain.
			fields.get(1).setText("qq-class7");
			box(open, "Save").doClick();
		});
		assertEquals("class7.school.net", context.getSettings().getIni().getString("FTP", "Account", null));
		assertEquals("qq", context.getSettings().getFtpSid());
	}

	@Test
	void tunerTargetShowsTheTempoWhoseScoreFollowsTheSlider() throws Exception {
		start("Preferences", "Tempo", "124");
		context.getNavigator().open("tuner");
		SwingUtilities.invokeAndWait(() -> {});
		JFrame frame = context.getMainWindow().getFrame();
		JSlider slider = find(frame, JSlider.class, s -> true);
		assertEquals(124, slider.getValue(), "the stored tempo, in the plan's range 40..208");
		// 124 is the midpoint of 40..208, since (124 − 40) / (208 − 40) = 0.5, and the caption
		// shows 75.
		assertTrue(caption(frame).contains(" 75 out of"));
		SwingUtilities.invokeAndWait(() -> {
			slider.setValue(40);
			// setValue is followed by a synthetic mouse release, so listeners that act when the
			// slider is let go see the new value.
			slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false));
		});
		// At 40, the low end of the range, the caption shows 50.
		assertTrue(caption(frame).contains(" 50 out of"), "the slowest tempo");
		screenshot(frame.getRootPane(), "tuner");
		SwingUtilities.invokeAndWait(() -> box(frame.getContentPane(), "Close").doClick());
		assertEquals(40, context.getSettings().getPreferenceInt("Tempo", 0));

		// 50 is the midpoint of 0..100 and must also give 75, so a range that starts at 0 is
		// scored like 40..208.
		TempoPanel zero = new TempoPanel();
		zero.setRange(0, 100);
		zero.setTempo(50);
		assertTrue(caption(zero).contains(" 75 out of"), "a range from 0");
	}

	@Test
	void browserPanelShowsALocalPage() throws Exception {
		File page = new File(data, "help.html");
		Files.writeString(page.toPath(), "<html><body><h1>Tuning help</h1><p>Play a concert B flat.</p></body></html>");
		BrowserPanel browser = new BrowserPanel();
		browser.showPage(page.toURI().toURL());
		JTextPane view = find(browser, JTextPane.class, p -> true);
		// Waits up to 50 × 50 ms until the document holds at least 20 characters, since the page
		// may load after showPage returns.
		for (int i = 0; i < 50 && view.getDocument().getLength() < 20; i++) Thread.sleep(50);
		assertTrue(view.getDocument().getText(0, view.getDocument().getLength()).contains("Play a concert B flat."));
		browser.showBrowser(true);
		assertTrue(find(browser, JLabel.class, l -> "Launching your browser...".equals(l.getText())).getParent().isVisible());
	}

	/** Paints the shown component into the temp folder. */
	static void screenshot(Component c, String name) throws Exception {
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Painting runs on the event thread, drawing into an image the size of the component.
		SwingUtilities.invokeAndWait(() -> c.paint(img.getGraphics()));
		ImageIO.write(img, "png", new File(System.getProperty("java.io.tmpdir"), "prefs-" + name + ".png"));
	}

	static String caption(Container c) {
		// The first label whose text starts with "At this tempo", found anywhere below the
		// container.
		return find(c, JLabel.class, l -> l.getText() != null && l.getText().startsWith("At this tempo")).getText();
	}

	private static List<JTextField> fields(Container c, boolean editable) {
		// The exact class check leaves out subclasses such as JFormattedTextField, which also
		// extends JTextField.
		return all(c, JTextField.class, f -> f.getClass() == JTextField.class && f.isEditable() == editable);
	}

	private static AbstractButton box(Container c, String text) {
		// The text is trimmed and then matched as a prefix, so "Lab" matches any button whose text
		// begins with it.
		return find(c, AbstractButton.class, b -> b.getText() != null && b.getText().trim().startsWith(text));
	}

	/**
	 * Returns the first match in depth-first order; the assertion message is the searched type's
	 * name.
	 */
	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> which) {
		List<T> found = all(c, type, which);
		assertFalse(found.isEmpty(), type.getSimpleName());
		return found.get(0);
	}

	static <T extends Component> List<T> all(Container c, Class<T> type, Predicate<T> which) {
		List<T> found = new ArrayList<T>();
		// A JMenu's items live in its popup and are reached through getMenuComponents, which lets
		// a search from the menu bar find "Preferences...". Hidden components are not filtered out
		// here, unlike in the wizard tests.
		for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
			if (type.isInstance(child) && which.test(type.cast(child))) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, type, which));
		}
		return found;
	}
}
