/*
 * Signs a saved profile in through the sign-in form against a publisher site copy served on
 * loopback, then walks the plan through the book picker, media downloader, welcome page, book
 * viewer and shutdown. It moves on by clicking buttons found by their text or tool tip. signIn
 * builds the profile from the served catalog and types the credentials, and toWelcome carries on
 * through the first book. Widget work goes to the event thread, waitFor polls until a probe
 * returns non-null (mostly the empty string), and screens are painted to PNG files.
 */
package ipas.profile;

import static org.junit.jupiter.api.Assertions.*;

import ipas.Main;
import ipas.StartSupport;
import ipas.core.AppContext;
import ipas.module.Module;
import ipas.profile.viewer.iViewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The vBook modules after sign-in, from just behind the licence check with the publisher
 * stand-in served on a free loopback port. Each test signs in a saved user who owns the
 * stand-in's books, goes on through the plan to the module it is about and leaves a screenshot
 * of that screen in target/screenshots.
 */
class VBookModulesTest {

	@TempDir
	File install;

	@TempDir
	File data;

	@TempDir
	File site;


	/**
	 * Set by signIn; stop() only ends the navigator if a run was started.
	 */
	private AppContext context;

	@AfterEach
	void stop() throws Exception {
		// Clears any hold that a failed shutdown test left set.
		StartSupport.hold(false);
		if (context != null) {
			SwingUtilities.invokeAndWait(() -> { });
			context.getNavigator().end();
			StartSupport.close(context);
		}
	}

	@Test
	void pickerShowsItselfAgainWhenTheBookInfoIsMissingThenAddOpensTheWizard() throws Exception {
		signIn();
		// Three books: the two catalog products and the hand-built third.
		assertEquals(3, onEdt(() -> find(JList.class).get(0).getModel().getSize()));
		screenshot(context.getMainWindow().getFrame(), "picker");

		pick("Band Book 3"); // the stand-in has no band/1003/product.info.ini
		// The empty string serves as waitFor's non-null yes.
		waitFor(() -> StartSupport.takeMessages().stream().anyMatch(m -> m.contains("product.info.ini file is missing")) ? "" : null);
		Module again = waitFor(() -> current() instanceof VBookPicker && find(JList.class).size() == 1 ? current() : null);
		assertTrue(again.isActive());

		// leaving for the wizard fetches nothing: no picker comes back over it
		click("Add a Book");
		waitFor(() -> current() instanceof ipas.ui.panel.WizardModule ? "" : null);
		// A second's pause gives a late picker time to replace the wizard before the check.
		Thread.sleep(1000);
		assertTrue(current() instanceof ipas.ui.panel.WizardModule);
		assertEquals(0, find(BookPickerPanel.class).size());
	}

	@Test
	void mediaDownloaderInstallsTheCheckedEntryAndContinues() throws Exception {
		signIn();
		pick("Band Book 1");
		// A showing downloader table means the plan has moved on from the picker.
		JTable table = waitFor(() -> find(JTable.class).size() == 1 ? find(JTable.class).get(0) : null);
		// the book's info arrived before the plan moved on
		assertEquals("Trumpet", context.getVBookCoordinator().getBookSelection().getTunerInstrument());
		// [Audio] header, its three entries, [Extras] header, one entry
		assertEquals(6, onEdt(() -> table.getRowCount()));
		// Row 1 is the first entry under the Audio header, and column 0 is its check box.
		SwingUtilities.invokeAndWait(() -> table.setValueAt(Boolean.TRUE, 1, 0));
		click("Download Checked Items");
		File installed = new File(data, "publisher/acme/Media Downloads/Audio/Warm-up Tone.ogg");
		// Also waits for the list to stop downloading, so the file is complete before its length
		// is compared.
		waitFor(() -> installed.isFile() && !context.getVBookCoordinator().getMediaList().isDownloading() ? "" : null);
		assertEquals(new File("stubs/publisher/acme/band/1001/audio/warmup.ogg").length(), installed.length());
		screenshot(context.getMainWindow().getFrame(), "media");
		// its play button opens the audio panel
		SwingUtilities.invokeAndWait(() -> {
			// Column 3 holds the play button as a cell editor, so the cell is edited first to make
			// the button the editor component.
			table.editCellAt(1, 3);
			((AbstractButton) table.getEditorComponent()).doClick();
		});
		waitFor(() -> onEdt(() -> Stream.of(Window.getWindows())
				.anyMatch(w -> w.isShowing() && w instanceof JDialog && "Warm-up Tone".equals(((JDialog) w).getTitle())) ? "" : null));

		click("Continue");
		waitFor(() -> current() instanceof WelcomeModule ? "" : null);
	}

	@Test
	void welcomePageSetsLogoAboutAndToolbarButtonFromItsHeader() throws Exception {
		toWelcome();
		// The button comes from the welcome page's header, and its tool tip carries the about page
		// address.
		AbstractButton publisher = waitFor(() -> button("Publisher"));
		assertTrue(publisher.getToolTipText().endsWith("/acme/about.htm"));
		assertNotNull(waitFor(() -> button("About")));
		screenshot(context.getMainWindow().getFrame(), "welcome");

		click("Continue");
		waitFor(() -> current() instanceof BookViewerModule ? "" : null);
		// an address goes to the browser, "goto:lesson" opens the plan's lesson target
		click("Publisher");
		// Following the address is expected to leave a message that contains it.
		waitFor(() -> StartSupport.takeMessages().stream().anyMatch(m -> m.contains("/acme/about.htm")) ? "" : null);
		click("3D Lesson");
		assertNotNull(waitFor(() -> context.getLesson()));
		// Following the lesson link leaves no message.
		assertTrue(StartSupport.takeMessages().isEmpty());
	}

	@Test
	void viewerShowsTheContentsAndItsToolbarLinksOnce() throws Exception {
		toWelcome();
		click("Continue");
		iViewer viewer = waitFor(() -> find(iViewer.class).size() == 1 ? find(iViewer.class).get(0) : null);
		// Waits for the contents list to hold its two chapters; the title below has two spaces on
		// each side of the dash.
		JList<?> toc = waitFor(() -> find(JList.class).size() == 1 && find(JList.class).get(0).getModel().getSize() == 2
				? find(JList.class).get(0) : null);
		assertEquals("Chapter 1  -  Long tones", toc.getModel().getElementAt(0));
		for (String link : new String[] { "settings", "Media Manager", "My Files", "Tuner & Metronome" }) {
			assertNotNull(waitFor(() -> button(link)), link);
		}
		screenshot(context.getMainWindow().getFrame(), "viewer");

		click("My Files");
		waitFor(() -> current() instanceof ipas.profile.store.StoreModule ? "" : null);
		click("Close");
		waitFor(() -> current() instanceof BookViewerModule ? "" : null);
		assertTrue(viewer.isShowing());
		// Counted among all buttons, hidden ones too: exactly one My Files button means coming
		// back to the viewer did not add its links twice.
		assertEquals(1, onEdt(() -> all(AbstractButton.class).stream().filter(b -> "My Files".equals(b.getText())).count()));
	}

	@Test
	void shutdownAsksWhileDownloadingNoReturnsYesEnds() throws Exception {
		// a media entry whose download waits until the test lets it go (a named pipe the server reads)
		StartSupport.copyStandIn(site);
		Path list = site.toPath().resolve("acme/band/1001/media.list.ini");
		// Appends a Video section with one entry whose file is video/long.ogv.
		Files.writeString(list, Files.readString(list) + "\n[Video]\nLong Video=video/long.ogv,Video/,900,240,320\n");
		Files.createDirectories(list.resolveSibling("video"));
		// mkfifo must exit 0. Reading a named pipe blocks until a writer opens it, so this entry's
		// download stays open.
		assertEquals(0, new ProcessBuilder("mkfifo", list.resolveSibling("video/long.ogv").toString()).start().waitFor());
		toWelcome();
		click("Continue");
		waitFor(() -> find(iViewer.class).size() == 1 ? "" : null);
		Module viewer = current();

		click("Media Manager");
		JTable table = waitFor(() -> find(JTable.class).size() == 1 ? find(JTable.class).get(0) : null);
		// Row 7 is the new entry: the first download test's six rows, then the Video header at row
		// 6.
		SwingUtilities.invokeAndWait(() -> table.setValueAt(Boolean.TRUE, 7, 0));
		click("Download Checked Items");
		// Waits until the download is running before leaving for the viewer.
		waitFor(() -> context.getVBookCoordinator().getMediaList().isDownloading() ? "" : null);
		assertEquals(4, onEdt(() -> table.getColumnCount())); // full mode: no install column
		click("Continue");
		waitFor(() -> current() == viewer ? "" : null);

		// Held so the shutdown question stays open for the screenshot and the answer.
		StartSupport.hold(true);
		SwingUtilities.invokeAndWait(() -> context.getNavigator().close());
		JDialog question = waitFor(() -> onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && "Shutting Down...".equals(((JDialog) w).getTitle())) return (JDialog) w;
			}
			return null;
		}));
		screenshot(question, "shutdown");
		Module shutdown = current();
		assertTrue(shutdown instanceof ShutdownModule);
		// Answered No before release, so closing is called off and the viewer comes back.
		StartSupport.answerNext("No");
		StartSupport.hold(false);
		waitFor(() -> current() == viewer && !shutdown.isActive() ? "" : null);
		assertTrue(viewer.isActive());

		// A second close is expected to end the navigator's run.
		SwingUtilities.invokeAndWait(() -> context.getNavigator().close());
		waitFor(() -> context.getNavigator().isRunning() ? null : "");
	}

	private Module current() {
		return context.getNavigator().getCurrentModule();
	}

	/** Starts the plan for a saved user owning the stand-in's two books and a third it lacks. */
	private void signIn() throws Exception {
		int port = StartSupport.serveStandIn(site);
		String profiles = new File(data, "publisher").getPath() + "/";
		UserProfile saved = new UserProfile(profiles + "acme/", "Ada", "Lovelace");
		saved.setPassword("secret");
		saved.setUserEmail("ada@example.org", "");
		// The catalog is read from the site folder through a file URL, not through the server.
		ProductCatalog catalog = new ProductCatalog(new File(site, "acme/publisher.settings.ini").toURI().toURL());
		saved.addProduct("band", catalog.findProductByName("BandBook1"));
		saved.addProduct("band", catalog.findProductByName("BandBook2"));
		// The third product is built from title, group and serial alone, without looking it up in
		// the catalog.
		saved.addProduct("band", catalog.new ProductEntry("BandBook3", new String[] { "Band Book 3", "band", "1003" }));
		saved.saveProfileStrict(false);
		StartSupport.writeSettings(data,
				"VBook", "PublisherStartingPointIP", "127.0.0.1:" + port,
				"VBook", "PublisherStartingPointDomain", "127.0.0.1:" + port,
				"VBook", "PublisherStartingPointPath", "",
				"VBook", "PywarePublisherRoot", profiles,
				"VBook", "LevelNames", "Student Studio,Web Designer,Programmer,Teacher Studio",
				"Preferences", "CheckUpdates", "false");
		context = StartSupport.context(install, data);
		Main.runPlan(context, null);

		waitFor(() -> current() instanceof SignInModule && find(JPasswordField.class).size() == 1 ? "" : null);
		List<JTextField> fields = find(JTextField.class);
		// find leaves password fields out, so indexes 0 and 1 are the name fields.
		type(fields.get(0), "Ada");
		type(fields.get(1), "Lovelace");
		type(find(JPasswordField.class).get(0), "secret");
		// Looked up by tool tip among all buttons, hidden ones included.
		AbstractButton enter = onEdt(() -> all(AbstractButton.class).stream()
				.filter(b -> "Sign In entered user".equals(b.getToolTipText())).findFirst().get());
		SwingUtilities.invokeAndWait(enter::doClick);
		waitFor(() -> current() instanceof VBookPicker && find(JList.class).size() == 1 ? "" : null);
	}

	private void toWelcome() throws Exception {
		signIn();
		pick("Band Book 1");
		waitFor(() -> find(JTable.class).size() == 1 ? "" : null);
		click("Continue");
		// Ready once the welcome module is current and its Continue button is showing.
		waitFor(() -> current() instanceof WelcomeModule && button("Continue") != null ? "" : null);
	}

	private void pick(String title) throws Exception {
		JList<?> books = find(JList.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < books.getModel().getSize(); i++) {
				// The loop does not stop at a match, so with two equal names the last one is
				// selected.
				if (((UserProfile.Product) books.getModel().getElementAt(i)).getDisplayName().equals(title)) books.setSelectedIndex(i);
			}
		});
		click("Open");
	}

	/** Clicks the showing button with this text or tool tip. */
	private void click(String label) throws Exception {
		AbstractButton b = waitFor(() -> button(label));
		SwingUtilities.invokeAndWait(b::doClick);
	}

	private AbstractButton button(String label) throws Exception {
		for (AbstractButton b : find(AbstractButton.class)) {
			// Text is checked before the tool tip, and the first match in depth-first order wins.
			if (label.equals(b.getText()) || label.equals(b.getToolTipText())) return b;
		}
		return null;
	}


	private void type(JTextField field, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			field.setText(text);
			// setText raises no key event, so a KEY_RELEASED carrying the last character follows;
			// empty text would throw.
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
					KeyEvent.VK_UNDEFINED, text.charAt(text.length() - 1)));
		});
	}

	/** The showing components of the type in the main window. */
	private <T extends Component> List<T> find(Class<T> type) throws Exception {
		return onEdt(() -> {
			List<T> found = all(type);
			// Asking for JTextField drops password fields, a subclass, so the name fields come
			// first.
			found.removeIf(c -> !c.isShowing() || type == JTextField.class && c instanceof JPasswordField);
			return found;
		});
	}

	private <T extends Component> List<T> all(Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Hidden components are included, and callers must run this on the event thread.
		collect(context.getMainWindow().getFrame().getContentPane(), type, found);
		return found;
	}

	private static <T extends Component> void collect(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) collect((Container) child, type, found);
		}
	}

	private static <T> T onEdt(Callable<T> call) throws Exception {
		// Runs the call directly when already on the event thread, where invokeAndWait cannot be
		// used, so nested calls still work.
		if (SwingUtilities.isEventDispatchThread()) return call.call();
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		// The call's exception is rethrown as it is, not wrapped.
		if (error.get() != null) throw error.get();
		return result.get();
	}

	/**
	 * Polls every 100 ms for up to 30 s, about 300 tries, and returns the first non-null value; on
	 * timeout the test fails with the pending messages.
	 */
	private static <T> T waitFor(Callable<T> probe) throws Exception {
		long until = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < until) {
			T value = probe.call();
			if (value != null) return value;
			Thread.sleep(100);
		}
		fail("timed out; messages: " + StartSupport.takeMessages());
		return null;
	}

	private static void screenshot(Window window, String name) throws Exception {
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		BufferedImage image = onEdt(() -> {
			Container pane = ((javax.swing.RootPaneContainer) window).getRootPane();
			// Sized to the laid-out root pane; a zero width or height makes BufferedImage throw.
			BufferedImage img = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
			pane.paint(img.getGraphics());
			return img;
		});
		// Written under target/screenshots, relative to the working folder.
		ImageIO.write(image, "png", file);
	}
}
