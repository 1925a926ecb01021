package ipas.profile;

import static org.junit.jupiter.api.Assertions.*;

import ipas.Main;
import ipas.StartSupport;
import ipas.core.AppContext;
import ipas.module.Module;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plan from just behind the licence check, with the publisher stand-in served on a free
 * loopback port: VBOOK_STARTUP finds the publisher and reaches VBOOK_SIGNIN, whose form finds a
 * saved user; a wrong password keeps Enter hidden, the right one shows it, and Enter moves on to
 * the picker with the user remembered.
 */
class SignInFlowTest {

	@TempDir
	File install;

	@TempDir
	File data;

	@TempDir
	File site;

	private Process server;

	private AppContext context;

	@AfterEach
	void stop() throws Exception {
		if (context != null) {
			// the next step builds its panel later on the event thread: let it, then end the run
			javax.swing.SwingUtilities.invokeAndWait(() -> { });
			context.getNavigator().end();
			StartSupport.close(context);
		}
		if (server != null) server.destroy();
	}

	@Test
	void savedUserSignsInAndThePlanMovesOn() throws Exception {
		int port = serveStandIn();
		String profiles = new File(data, "publisher").getPath() + "/";
		UserProfile saved = new UserProfile(profiles + "acme/", "Ada", "Lovelace");
		saved.setPassword("secret");
		saved.setUserEmail("ada@example.org", "");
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

		Module signIn = waitFor(() -> {
			Module m = context.getNavigator().getCurrentModule();
			return m instanceof SignInModule && find(JPasswordField.class).size() == 1 ? m : null;
		});
		assertTrue(signIn.isActive());
		// the start-up step wrote the routing from the starting point and fetched the catalog
		assertEquals("acme/", context.getSettings().getIni().getString("VBook", "PublisherRootPath", null));
		assertNotNull(context.getVBookCoordinator().getServices());

		List<JTextField> names = find(JTextField.class);
		names.removeIf(f -> f instanceof JPasswordField);
		JPasswordField password = find(JPasswordField.class).get(0);
		JButton enter = onEdt(() -> {
			List<JButton> all = new ArrayList<JButton>();
			collect(context.getMainWindow().getFrame().getContentPane(), JButton.class, all, false);
			for (JButton b : all) {
				if ("Sign In entered user".equals(b.getToolTipText())) return b;
			}
			return null;
		});
		assertFalse(onEdt(() -> password.isEnabled()), "no one is typed yet");

		type(names.get(0), "ada");
		type(names.get(1), "LOVELACE");
		assertTrue(onEdt(() -> password.isEnabled()), "a known name enables the password");
		type(password, "wrong");
		assertFalse(onEdt(() -> enter.isVisible()), "a wrong password keeps Enter off");
		type(password, "secret");
		assertTrue(onEdt(() -> enter.isVisible()), "the right password shows Enter");

		screenshot(new File("target/screenshots/signin.png"));

		SwingUtilities.invokeAndWait(enter::doClick);
		Module next = waitFor(() -> {
			Module m = context.getNavigator().getCurrentModule();
			return m instanceof VBookPicker ? m : null;
		});
		assertFalse(signIn.isActive());
		assertTrue(next.isActive());
		assertEquals("Ada", context.getVBookCoordinator().getCurrentUser().getFirstName());
		assertEquals("Ada", context.getSettings().getIni().getString("VBook", "RecentUserFirst", null));
	}

	/** Serves a copy of stubs/publisher whose starting point names the port; returns the port. */
	private int serveStandIn() throws Exception {
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		Path from = new File("stubs/publisher").toPath();
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				Path to = site.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path start = site.toPath().resolve("startingPoint.ini");
		Files.writeString(start, Files.readString(start).replace("127.0.0.1:8765", "127.0.0.1:" + port));
		server = new ProcessBuilder("python3", "-m", "http.server", "--bind", "127.0.0.1", Integer.toString(port),
				"--directory", site.getPath()).redirectErrorStream(true).redirectOutput(new File(site, "server.log")).start();
		long until = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < until) {
			try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
				return port;
			} catch (java.io.IOException e) {
				Thread.sleep(100);
			}
		}
		fail("the publisher stand-in did not start");
		return port;
	}

	private void type(JTextField field, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			field.setText(text);
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
					KeyEvent.VK_UNDEFINED, text.charAt(text.length() - 1)));
		});
	}

	private <T extends Component> List<T> find(Class<T> type) throws Exception {
		return onEdt(() -> {
			List<T> found = new ArrayList<T>();
			collect(context.getMainWindow().getFrame().getContentPane(), type, found, true);
			return found;
		});
	}

	private static <T extends Component> void collect(Container c, Class<T> type, List<T> found, boolean showing) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (child.isShowing() || !showing)) found.add(type.cast(child));
			if (child instanceof Container) collect((Container) child, type, found, showing);
		}
	}

	private static <T> T onEdt(Callable<T> call) throws Exception {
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
		if (error.get() != null) throw error.get();
		return result.get();
	}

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

	private void screenshot(File file) throws Exception {
		file.getParentFile().mkdirs();
		BufferedImage image = onEdt(() -> {
			java.awt.Container pane = context.getMainWindow().getFrame().getRootPane();
			BufferedImage img = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
			pane.paint(img.getGraphics());
			return img;
		});
		ImageIO.write(image, "png", file);
	}
}
