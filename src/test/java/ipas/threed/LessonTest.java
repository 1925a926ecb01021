/*
 * Drives the sample lesson through its steps on a real display, then several small lessons written
 * on the fly, and asserts on the Swing panels each step shows and on files, variables and render
 * state. One context is made in the before-all hook and shared. The per-class lifecycle and the
 * order values make each test start where the previous one left off, so the tests cannot run alone
 * or in another order. Helpers poll with a 60-second limit, search the main frame's component tree
 * on the event thread, press buttons and keys, and save screenshots and printed pages as PNG
 * files.
 */
package ipas.threed;

import static org.junit.jupiter.api.Assertions.*;

import app.data.Performer;
import app.performer.GameContext;
import app.ui.board.BoardView;

import common.util.FileUtil;
import common.util.IniFile;

import ipas.StartSupport;
import ipas.core.AppContext;
import ipas.module.Module;
import ipas.threed.account.AccountSetupPanel;
import ipas.threed.drill.CastPickerPanel;
import ipas.threed.drill.DrillPlayerPanel;
import ipas.threed.drill.ImportDrillPanel;
import ipas.threed.drill.PerformerPickerPanel;
import ipas.threed.pad.PadPurchasePanel;
import ipas.threed.pad.PadTestPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the shipped sample lesson from just behind the licence check (under xvfb-run), one test per
 * step in the lesson's order, then a lesson whose performer is picked on the board, a lesson
 * that offers the pad, a lesson of two drills with music and one whose drill is missing.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LessonTest {

	/**
	 * Screenshots and printed pages are written to the system temp folder, outside the run's
	 * temporary folders, so they can be viewed afterwards.
	 */
	static final File OUT = new File(System.getProperty("java.io.tmpdir"));

	/**
	 * Static, so the once-only before-all hook and every test see the same install, data and
	 * outside folders.
	 */
	@TempDir
	static File install;

	@TempDir
	static File data;

	@TempDir
	static File elsewhere;

	AppContext context;

	Lesson lesson;

	/**
	 * Counted down only by the callback passed to the sample lesson's start; test 6 reads a count
	 * of 1 as "still playing" and waits on it for the drill to end.
	 */
	final CountDownLatch ended = new CountDownLatch(1);

	@BeforeAll
	void start() throws Exception {
		// Without a display, the assumption skips the whole class instead of failing it, before
		// any setup runs.
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
		File sample = new File(install, "lessons/Sample");
		sample.mkdirs();
		for (String name : new String[] { "lesson.ini", "production.ini", "Opener.3dj" }) {
			Files.copy(LessonTest.class.getResourceAsStream("/lessons/Sample/" + name), new File(sample, name).toPath());
		}
		// a licence that lets the program go online (no key: the run starts behind the check)
		IniFile settings = new IniFile(new File(data, ipas.Main.SETTINGS_FILE).getPath());
		settings.setString("Licensing", "Restrictions", "00000000");
		settings.save();
		context = StartSupport.context(install, data);
		// After this, the platform reports that no install is needed, which test 1 asserts.
		context.getInstallState().markInstalled(); // as the vBook start-up did before
		lesson = new Lesson(context, "Sample");
		// Test 1 asserts straight after this that the first-run copy is done and the account step
		// is current.
		lesson.start(ended::countDown);
	}

	@AfterAll
	void stop() throws Exception {
		// If setup was skipped, or failed before the context existed, there is nothing to close.
		if (context == null) return;
		if (context.getPlatform() != null) context.getPlatform().closeView();
		StartSupport.close(context);
	}

	/**
	 * Follows whichever lesson the field holds, so reassigning it in startLesson or in test 9
	 * retargets every later check.
	 */
	Module current() {
		return lesson.getCurrentModule();
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Polls every 100 ms and fails the test once 60 seconds pass; an exception from the condition
	 * ends the wait at once.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!done.call()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	/** The component of the type the stage shows now (waits for it). */
	<T extends Component> T shown(Class<T> type) throws Exception {
		List<T> found = new ArrayList<T>();
		// Each poll refills found on the event thread, then waits until the first match is
		// showing; a later match that is showing does not end the wait.
		waitFor(() -> {
			onEdt(() -> find(context.getMainWindow().getFrame().getContentPane(), type, found));
			return !found.isEmpty() && found.get(0).isShowing();
		});
		return found.get(0);
	}

	static <T> void find(Container c, Class<T> type, List<T> found) {
		// Clearing first lets one list be refilled on every poll without stale entries.
		found.clear();
		collect(c, type, found);
	}

	static <T> void collect(Container c, Class<T> type, List<T> found) {
		// The walk is depth-first in component order, with a parent before its descendants, and
		// child's index counts matches in that same order.
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) found.add(type.cast(k));
			if (k instanceof Container) collect((Container) k, type, found);
		}
	}

	static <T> T child(Container c, Class<T> type, int index) {
		List<T> found = new ArrayList<T>();
		collect(c, type, found);
		// Throws IndexOutOfBoundsException when there are fewer than index+1 matches.
		return found.get(index);
	}

	static void click(Container c, String text) throws Exception {
		List<AbstractButton> buttons = new ArrayList<AbstractButton>();
		collect(c, AbstractButton.class, buttons);
		// Matches the exact label text; when no button has it, get throws NoSuchElementException.
		AbstractButton button = buttons.stream().filter(b -> text.equals(b.getText())).findFirst().get();
		// invokeAndWait returns only after doClick has run the listeners, so the caller can assert
		// on the step right after the click.
		onEdt(button::doClick);
	}

	static void shoot(Component c, String name) throws Exception {
		// The bounds are in screen coordinates, so the component must be showing; the capture
		// takes whatever is on screen there.
		Rectangle r = new Rectangle(c.getLocationOnScreen(), c.getSize());
		ImageIO.write(new Robot().createScreenCapture(r), "png", new File(OUT, name));
	}

	@Test
	@Order(1)
	void startupCopiesTheLessonsOnTheFirstRun() throws Exception {
		assertTrue(new File(data, "lessons/Sample/Opener.3dj").isFile());
		assertTrue(new File(data, "lessons/Sample/production.ini").isFile());
		assertFalse(context.getPlatform().needsInstall(), "marked installed");
		assertTrue(new File(context.getPaths().getDataPath(), "lessons/Examplesoft 3D Java Activities").isDirectory());
		// Nothing was clicked, yet the lesson already stands at the account step.
		assertEquals("3D_SETUP_ACCOUNT", current().getName(), "start-up went on by itself");
	}

	@Test
	@Order(2)
	void accountSetupSignsInWithNameAndPassword() throws Exception {
		AccountSetupPanel panel = shown(AccountSetupPanel.class);
		click(panel, "Sign In");
		// Signing in with empty fields must leave the account step current.
		assertEquals("3D_SETUP_ACCOUNT", current().getName(), "no sign-in without name and password");
		onEdt(() -> {
			child(panel, JTextField.class, 0).setText("Alice");
			child(panel, JPasswordField.class, 0).setText("secret");
		});
		click(panel, "Sign In");
		assertEquals("3D_UPDATE", current().getName());
		assertTrue(context.getPlatform().hasAccount());
		assertEquals("Alice", context.getPlatform().getCurrentUser().getName());
	}

	@Test
	@Order(3)
	void updateAsksWhenACheckIsDueAndReschedules() throws Exception {
		UpdatePanel panel = shown(UpdatePanel.class);
		// The next check is already rescheduled while the panel still says it is time to check.
		assertFalse(context.getSettings().isUpdateDue(), "the next check is scheduled");
		assertTrue(child(panel, JTextComponent.class, 0).getText().contains("time to check"));
		click(panel, "Continue");
		assertEquals("3D_PADTEST", current().getName());
	}

	@Test
	@Order(4)
	void padTestEndsWhenEveryPadKeyWasPressed() throws Exception {
		PadTestPanel panel = shown(PadTestPanel.class);
		// Left comes twice, so a repeated key must not count for a missing one; the step stays
		// until Down is pressed too.
		int[] keys = { KeyEvent.VK_LEFT, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_UP };
		for (int key : keys) press(panel, key);
		assertEquals("3D_PADTEST", current().getName(), "Down not pressed yet");
		press(panel, KeyEvent.VK_DOWN);
		assertEquals("3D_IMPORT_DRILL", current().getName());
	}

	static void press(Component c, int key) throws Exception {
		// Sent on the event thread through the current focus manager, with no modifiers and an
		// undefined key char.
		onEdt(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(
				new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED)));
	}

	@Test
	@Order(5)
	void importPutsADrillIntoTheLessonFolder() throws Exception {
		// The drill copied in test 1 is moved out of the lesson folder, so only a successful
		// import can put it back.
		File drill = new File(data, "lessons/Sample/Opener.3dj");
		File chosen = new File(elsewhere, "Opener.3dj");
		assertTrue(drill.renameTo(chosen));
		File junk = new File(elsewhere, "Junk.3dj");
		// The file has the drill extension but holds text, and the import must refuse it.
		Files.writeString(junk.toPath(), "not a drill");
		ImportDrillPanel panel = shown(ImportDrillPanel.class);

		onEdt(() -> child(panel, JTextField.class, 0).setText(junk.getPath()));
		click(panel, "Import");
		assertFalse(new File(data, "lessons/Sample/Junk.3dj").exists(), "what does not load is refused");
		onEdt(() -> child(panel, JTextField.class, 0).setText(chosen.getPath()));
		click(panel, "Import");
		assertTrue(drill.isFile());
		// Equal sizes show that the whole file arrived.
		assertEquals(chosen.length(), drill.length());

		click(panel, "Continue");
		assertEquals("3D_DRILL", current().getName());
	}

	@Test
	@Order(6)
	void drillStepFindsThePerformerByNamePlaysInFrontUntilItEndsAndPrints() throws Exception {
		DrillPlayerPanel player = shown(DrillPlayerPanel.class);
		DrillStep step = (DrillStep) current();
		assertEquals("Opener", step.getDrill().getTitle());
		assertEquals("Opener", context.getVariables().get("DRILL_TITLE"));
		assertEquals("Alice", step.getCastInfo().getName());
		assertEquals(1, step.getDrill().getSelectedPerformerId(), "Alice's performer selected");
		assertFalse(step.isPerformerPicked(), "found by name, not picked");
		assertFalse(new IniFile(data + "/lessons/Sample/masterCastList.ini").isLoaded(), "production.ini: no cast list");

		GameContext view = context.getPlatform().getView();
		// Frame counts only mean something once the view is built.
		waitFor(view::isBuilt);
		long frames = view.getFrameCount();
		// A count of 1 means the callback has not fired, so the lesson is waiting on the drill.
		assertEquals(1, ended.getCount(), "the lesson waits while the drill plays");
		// The wait ends after at least six new frames, or earlier if the drill ends; the
		// screenshot is taken in both cases.
		waitFor(() -> view.getFrameCount() > frames + 5 || ended.getCount() == 0);
		shoot(player, "lesson-3d.png");
		assertTrue(ended.await(60, TimeUnit.SECONDS), "the drill has ended: the lesson goes on");
		assertTrue(view.getFrameCount() > frames, "drawn while it played");
		assertFalse(player.isShowing());

		StandInPrinter printer = new StandInPrinter();
		assertTrue(step.print(printer));
		// The page order is production card, title card, then the two charts; pages 2 and 1 are
		// saved below.
		assertEquals(4, printer.pages.size(), "production card, title card, two charts");
		// More than 200 non-white pixels on each page rules out a blank page.
		for (BufferedImage page : printer.pages) assertTrue(inked(page) > 200);
		ImageIO.write(printer.pages.get(2), "png", new File(OUT, "lesson-print-chart.png"));
		ImageIO.write(printer.pages.get(1), "png", new File(OUT, "lesson-print-title.png"));

		// Changing the step's ini in memory is enough to make print return false.
		step.getIni().setBoolean("Wizard", "Printing", false);
		assertFalse(step.print(new StandInPrinter()), "production.ini forbids printing");
	}

	/**
	 * TYPE_INT_RGB pixels come back from getRGB with full alpha, as Color.white.getRGB() does, so
	 * an exact comparison finds every pixel that is not white.
	 */
	static int inked(BufferedImage image) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) != Color.white.getRGB()) n++;
		return n;
	}

	/** Makes a lesson folder of the given plan (with the sample drill) and starts it. */
	Lesson startLesson(String name, String plan) throws Exception {
		// The plan file takes the place of the usual lesson files. The drill comes from the sample
		// folder, where test 5 put it back. Assigning lesson makes current() follow the new
		// lesson, which is started with no end callback.
		File dir = new File(data, "lessons/" + name);
		dir.mkdirs();
		Files.writeString(new File(dir, Lesson.PLAN_FILE).toPath(), plan);
		FileUtil.copyFile(data + "/lessons/Sample/Opener.3dj", dir + "/Opener.3dj");
		lesson = new Lesson(context, name);
		lesson.start(null);
		return lesson;
	}

	@Test
	@Order(7)
	void withoutANameMatchThePerformerIsPickedOnTheBoard() throws Exception {
		context.getPlatform().setAccount("Carol");
		// The account name does not match any cast member of the drill, so the step must ask for a
		// pick on the board.
		startLesson("Pick", "[Plan]\nStart=3D_DRILL\n[3D_DRILL]\nText=Opener.3dj\nNext=EXIT\n");
		DrillStep step = (DrillStep) current();
		PerformerPickerPanel picker = shown(PerformerPickerPanel.class);
		BoardView board = child(picker, BoardView.class, 0);
		waitFor(() -> board.getWidth() > 0);
		Thread.sleep(500);
		// Shrinks the board by 100 by 50 pixels once it has settled, so the clicks below depend on
		// positions worked out after the resize.
		onEdt(() -> board.setSize(board.getWidth() - 100, board.getHeight() - 50));
		Thread.sleep(500);
		shoot(picker, "lesson-picker.png");
		assertTrue(child(picker, JLabel.class, 0).getText().startsWith("Carol"));

		Performer bob = step.getDrill().getPage(0).jointAt(1);
		// Read after the resize. The first click lands 60 pixels right of the second performer's
		// spot and the second click 2 right and 2 up of it.
		Point spot = bob.screenPointFor(null);
		onEdt(() -> board.dispatchEvent(new MouseEvent(board, MouseEvent.MOUSE_CLICKED, 0, 0, spot.x + 60, spot.y, 1, false)));
		assertTrue(step.isActive(), "a click away from every performer picks none");
		onEdt(() -> board.dispatchEvent(new MouseEvent(board, MouseEvent.MOUSE_CLICKED, 0, 0, spot.x + 2, spot.y - 2, 1, false)));
		waitFor(() -> !lesson.isRunning());
		assertTrue(step.isPerformerPicked());
		assertEquals("Bob", step.getCastInfo().getName());
		assertEquals(2, step.getDrill().getSelectedPerformerId());
	}

	@Test
	@Order(9)
	void padPurchaseOfferAnswersUnpaidAndIsOfferedOnce() throws Exception {
		startLesson("Offer", "[Plan]\nStart=3D_PADTEST\n[3D_PADTEST]\nText=FOUND\nNext=EXIT\n");
		PadPurchasePanel offer = shown(PadPurchasePanel.class);
		click(offer, "Buy a MarchPad");
		assertTrue(current().isActive(), "unpaid: the offer stays");
		assertTrue(child(offer, JLabel.class, 1).getText().contains("not completed"));
		// The variable records that the offer was made; the second lesson below finds it and skips
		// the offer.
		assertEquals("true", context.getVariables().get("PAD_NOT_FOUND_MESSAGE"));

		Lesson first = lesson;
		// The first lesson's offer panel stays open while the second lesson starts and ends at
		// once.
		startLesson("Offer2", "[Plan]\nStart=3D_PADTEST\n[3D_PADTEST]\nText=FOUND\nNext=EXIT\n");
		assertFalse(lesson.isRunning(), "offered once: the second offer is skipped");

		// Points current() back at the first lesson, whose offer is still on screen.
		lesson = first;
		click(offer, "Not Now");
		assertFalse(first.isRunning());
		assertNull(context.getVariables().get("PAD_NOT_FOUND_MESSAGE"), "cancelling allows a later offer");
	}

	@Test
	@Order(8)
	void aGuestContestLetsTheUserPickFromTheCastAndRemembersIt() throws Exception {
		startLesson("Guest", "[Plan]\nStart=3D_DRILL\n[3D_DRILL]\nText=Opener.3dj\nFlags=GuestContest\nNext=EXIT\n");
		DrillStep step = (DrillStep) current();
		CastPickerPanel picker = shown(CastPickerPanel.class);
		click(picker, "I'm This Performer");
		assertTrue(step.isActive(), "nothing chosen yet");
		// Index 1 is the second cast entry, whose performer id is 2.
		onEdt(() -> child(picker, JList.class, 0).setSelectedIndex(1));
		click(picker, "I'm This Performer");
		waitFor(() -> !lesson.isRunning());
		assertEquals("Bob", step.getCastInfo().getName());
		assertEquals(2, step.getDrill().getSelectedPerformerId());
		// The pick is stored in the users file under the signed-in user's name, with the key
		// PerformerName.
		IniFile users = new IniFile(data + "/" + ThreeDPlatform.USERS_FILE);
		assertEquals("Bob", users.getString(context.getPlatform().getCurrentUser().getName(), "PerformerName", null));
	}

	@Test
	@Order(10)
	void aLaterRunCopiesNothingAndSkipsWhatIsDone() throws Exception {
		File copied = new File(data, "lessons/Sample/production.ini");
		// Deleting a file that the first run copied shows whether this start copies again.
		assertTrue(copied.delete());
		lesson = new Lesson(context, "Sample");
		lesson.start(null);
		assertFalse(copied.exists(), "not a first run: nothing copied");
		assertEquals("3D_PADTEST", current().getName(), "account set up, update check not due: both skipped");
		lesson.end();
		assertFalse(current().isActive());
	}

	static com.jme3.math.Vector3f spotlight(GameContext view) throws Exception {
		// Runs on the view's render thread through enqueue and clones the vector there, so the
		// caller gets a fixed snapshot; get blocks until it is ready.
		return view.enqueue(() -> view.getSpotlight().getWorldTranslation().clone()).get();
	}

	@Test
	@Order(11)
	void twoDrillsPlayInTurnEachItsOwnWithItsMusicAndControls() throws Exception {
		context.getPlatform().setAccount("Alice");
		File dir = new File(data, "lessons/Two");
		dir.mkdirs();
		Files.copy(getClass().getResourceAsStream("/app/core/tone.ogg"), new File(dir, "tone.ogg").toPath());
		// In Long.3dj the first performer goes from (20,10) on page 0 to (24,10) at 60000 ms, and
		// the second from (30,5) to (34,5), with tone.ogg as the sound.
		SampleDrillMaker.save(new float[][][] { { { 20, 10 }, { 30, 5 } }, { { 24, 10 }, { 34, 5 } } }, 60000, "tone.ogg", dir + "/Long.3dj");
		// The Modules section maps the second step name to the drill step class, so one plan can
		// hold two drill steps.
		startLesson("Two", "[Plan]\nStart=3D_DRILL\n[Modules]\n3D_DRILL_2=ipas.threed.DrillStep\n"
				+ "[3D_DRILL]\nText=Opener.3dj\nNext=3D_DRILL_2\n[3D_DRILL_2]\nText=Long.3dj\nNext=EXIT\n");
		Module firstStep = current();
		GameContext first = context.getPlatform().getView();
		waitFor(first::isBuilt);
		click(shown(DrillPlayerPanel.class), "Stop");
		waitFor(() -> current() != firstStep);

		DrillStep step = (DrillStep) current();
		DrillPlayerPanel player = shown(DrillPlayerPanel.class);
		GameContext view = context.getPlatform().getView();
		long frames = first.getFrameCount();
		Thread.sleep(500);
		// The first drill's view has stopped if it draws no frame in half a second.
		assertEquals(frames, first.getFrameCount(), "the first drill's view has stopped");
		waitFor(() -> step.getAudio().isPlaying());
		// x of at least 20 with z within 0.01 of 10 fits the first performer's path in Long.3dj;
		// none of Opener's spots has z 10.
		waitFor(() -> spotlight(view).x >= 20 && Math.abs(spotlight(view).z - 10) < 0.01f);
		shoot(player, "lesson-second-drill.png");

		click(player, "Pause");
		assertFalse(step.getAudio().isPlaying());
		// Half a second lets a frame already under way finish before the held position is read.
		Thread.sleep(500);
		float held = spotlight(view).x;
		Thread.sleep(1000);
		assertEquals(held, spotlight(view).x, "paused");
		click(player, "Resume");
		assertTrue(step.getAudio().isPlaying());
		waitFor(() -> spotlight(view).x > held);

		// Drains earlier messages so that the match below can only come from this Print click.
		StartSupport.takeMessages();
		click(player, "Print");
		waitFor(() -> StartSupport.takeMessages().stream().anyMatch(m -> m.contains("cannot be printed"))); // no printer here
		click(player, "Stop");
		waitFor(() -> !lesson.isRunning());
		assertFalse(step.getAudio().isPlaying());
		assertFalse(player.isShowing());
	}

	@Test
	@Order(12)
	void aMissingDrillEndsTheLessonAfterItsMessage() throws Exception {
		// Drains earlier messages so that the match below comes from this lesson.
		StartSupport.takeMessages();
		startLesson("Missing", "[Plan]\nStart=3D_DRILL\n[3D_DRILL]\nText=Nowhere.3dj\nNext=EXIT\n");
		waitFor(() -> StartSupport.takeMessages().stream().anyMatch(m -> m.contains("can't find the 3D drill file")));
		waitFor(() -> !lesson.isRunning());
	}

	@Test
	@Order(13)
	void aDrillLeftBeforeItsPickerOpensShowsNoPicker() throws Exception {
		context.getPlatform().setAccount("Carol");
		startLesson("Left", "[Plan]\nStart=3D_DRILL\n[3D_DRILL]\nText=Opener.3dj\nNext=EXIT\n");
		lesson.end();
		Thread.sleep(2000); // the picker's delay is 1.5 s
		List<PerformerPickerPanel> found = new ArrayList<PerformerPickerPanel>();
		// Looked up once, without waiting, because nothing is expected to appear.
		onEdt(() -> find(context.getMainWindow().getFrame().getContentPane(), PerformerPickerPanel.class, found));
		assertTrue(found.isEmpty(), "no picker after the drill was left");
	}

	/** The printer of this machine: renders each page of the job into an image. */
	static class StandInPrinter extends PrinterJob {
		/**
		 * Filled by print with one image for each page the printable drew.
		 */
		final List<BufferedImage> pages = new ArrayList<BufferedImage>();
		Printable printable;
		String name = "";

		public void setPrintable(Printable p) { printable = p; }
		public void setPrintable(Printable p, PageFormat f) { printable = p; }
		/**
		 * Only the Printable path is supported; a job built from a Pageable fails here.
		 */
		public void setPageable(Pageable d) { throw new UnsupportedOperationException(); }
		/**
		 * Reports the dialog as accepted without showing one.
		 */
		public boolean printDialog() { return true; }
		public PageFormat pageDialog(PageFormat f) { return f; }
		public PageFormat defaultPage(PageFormat f) { return f; }
		public PageFormat validatePage(PageFormat f) { return f; }
		public void setCopies(int copies) { }
		public int getCopies() { return 1; }
		public String getUserName() { return "test"; }
		public void setJobName(String n) { name = n; }
		public String getJobName() { return name; }
		public void cancel() { }
		public boolean isCancelled() { return false; }

		public void print() throws java.awt.print.PrinterException {
			// Every page uses a default PageFormat, whatever format was passed with setPrintable.
			PageFormat format = new PageFormat();
			// Draws pages 0, 1, 2 and so on onto fresh white images until the printable answers
			// NO_SUCH_PAGE. That last image is dropped, so four drawn pages leave four entries.
			for (int i = 0; ; i++) {
				BufferedImage page = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = page.createGraphics();
				g.setColor(Color.white);
				g.fillRect(0, 0, page.getWidth(), page.getHeight());
				int result = printable.print(g, format, i);
				g.dispose();
				if (result == Printable.NO_SUCH_PAGE) return;
				pages.add(page);
			}
		}
	}
}
