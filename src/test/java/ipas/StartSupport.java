package ipas;

import common.util.IniFile;

import ipas.core.AppContext;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;
import java.net.Socket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test support for the start: builds settings files, answers the program's message boxes (and
 * records their text), and turns the program's System.exit into an exception the test can see.
 */
public class StartSupport {

	/** Thrown instead of ending the JVM. */
	public static class ExitTrapped extends SecurityException {
		public ExitTrapped() {
			super("System.exit");
		}
	}

	private static final List<String> messages = new ArrayList<String>();

	private static Thread answerer;

	private static volatile int exits;

	/** @return how many times the program has asked to exit so far */
	public static int exits() {
		return exits;
	}

	/** Traps System.exit and starts answering message boxes with their first (default) button. */
	@SuppressWarnings("removal")
	public static synchronized void install() {
		if (answerer != null) return;
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				// only the program's own exits; the test runner may still end its JVM
				boolean program = StackWalker.getInstance().walk(frames -> frames
						.anyMatch(f -> f.getClassName().startsWith("ipas.") && !f.getClassName().startsWith("ipas.StartSupport")));
				if (program) {
					exits++;
					throw new ExitTrapped();
				}
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		answerer = new Thread(StartSupport::answer, "message-box answerer");
		answerer.setDaemon(true);
		answerer.start();
	}

	/** @return the texts of the boxes shown since the last call */
	public static List<String> takeMessages() {
		synchronized (messages) {
			List<String> copy = new ArrayList<String>(messages);
			messages.clear();
			return copy;
		}
	}

	private static final List<String> answers = new ArrayList<String>();

	private static volatile boolean held = false;

	/** The next box offering this option (by its text) is answered with it instead of its first. */
	public static void answerNext(String option) {
		synchronized (messages) {
			answers.add(option);
		}
	}

	/** While held, boxes stay open (to be looked at); released, they are answered again. */
	public static void hold(boolean hold) {
		held = hold;
	}

	/** A settings file with the given licence fields; it carries no Key, so the licence check still refuses it. */
	public static void writeSettings(File data, String... sectionKeyValues) {
		IniFile ini = new IniFile(new File(data, Main.SETTINGS_FILE).getPath());
		ini.setString("Licensing", "Name", "Test School");
		ini.setString("Licensing", "SN", "12345");
		ini.setString("Licensing", "SNPrefix", "IPRO");
		ini.setString("Licensing", "Security", "00000000");
		ini.setString("Licensing", "Restrictions", "00000000");
		ini.setString("Licensing", "InstallDate", "1700000000000");
		ini.setString("Licensing", "DDate", "");
		ini.setBoolean("Preferences", "License", true);
		for (int i = 0; i + 2 < sectionKeyValues.length; i += 3) {
			ini.setString(sectionKeyValues[i], sectionKeyValues[i + 1], sectionKeyValues[i + 2]);
		}
		ini.save();
	}

	public static AppContext context(File install, File data) throws Exception {
		install();
		return Main.createContext(install.getPath(), data.getPath());
	}

	public static void close(AppContext context) throws Exception {
		stopServers();
		SwingUtilities.invokeAndWait(() -> context.getMainWindow().getFrame().dispose());
	}

	private static final List<Process> servers = new ArrayList<Process>();

	/** Serves the folder as the README's stand-ins are served (python http.server on 127.0.0.1) until {@link #close}; returns the free port it got. */
	public static int serve(File folder) throws Exception {
		return serve(folder, ProcessBuilder.Redirect.DISCARD);
	}

	/**
	 * Serves a copy of stubs/publisher in site (copied unless site already holds one), its
	 * starting point naming the port it got, with the requests logged in site/server.log.
	 */
	public static int serveStandIn(File site) throws Exception {
		if (site.list().length == 0) copyStandIn(site);
		int port = serve(site, ProcessBuilder.Redirect.to(new File(site, "server.log")));
		Path start = site.toPath().resolve("startingPoint.ini");
		Files.writeString(start, Files.readString(start).replace("127.0.0.1:8765", "127.0.0.1:" + port));
		return port;
	}

	/** Copies stubs/publisher into site. */
	public static void copyStandIn(File site) throws IOException {
		Path from = new File("stubs/publisher").toPath();
		try (Stream<Path> all = Files.walk(from)) {
			for (Path p : (Iterable<Path>) all::iterator) {
				Path to = site.toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Stops the servers started here (as close does). */
	public static void stopServers() throws InterruptedException {
		for (Process server : servers) {
			server.destroy();
			server.waitFor();
		}
		servers.clear();
	}

	public static int freePort() throws IOException {
		try (ServerSocket probe = new ServerSocket(0)) {
			return probe.getLocalPort();
		}
	}

	private static int serve(File folder, ProcessBuilder.Redirect log) throws Exception {
		int port = freePort();
		servers.add(new ProcessBuilder("python3", "-m", "http.server", "--bind", "127.0.0.1", Integer.toString(port),
				"--directory", folder.getPath()).redirectErrorStream(true).redirectOutput(log).start());
		awaitPort(port);
		return port;
	}

	/** Waits until a server on this machine answers on the port. */
	public static void awaitPort(int port) throws Exception {
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IOException("no server on port " + port);
	}

	private static final Map<Window, Long> shownSince = new WeakHashMap<Window, Long>();

	private static void answer() {
		while (true) {
			try {
				Thread.sleep(50);
				SwingUtilities.invokeAndWait(() -> {
					for (Window window : Window.getWindows()) {
						if (!(window instanceof JDialog) || !window.isShowing()) {
							shownSince.remove(window);
							continue;
						}
						JOptionPane pane = find((JDialog) window);
						// a modal box shown off the event thread may be closed only once its show() waits
						long since = shownSince.computeIfAbsent(window, w -> System.currentTimeMillis());
						if (pane == null || held || System.currentTimeMillis() - since < 200) continue;
						Object[] options = pane.getOptions();
						Object choice = options != null ? options[0] : Integer.valueOf(JOptionPane.OK_OPTION);
						synchronized (messages) {
							messages.add(String.valueOf(pane.getMessage()));
							for (int i = 0; options != null && i < options.length; i++) {
								if (answers.remove(String.valueOf(options[i]))) {
									choice = options[i];
									break;
								}
							}
						}
						pane.setValue(choice);
						window.dispose();
					}
				});
			} catch (Exception e) {
				// keep answering
			}
		}
	}

	private static JOptionPane find(Container container) {
		for (Component child : container.getComponents()) {
			if (child instanceof JOptionPane) return (JOptionPane) child;
			if (child instanceof Container) {
				JOptionPane pane = find((Container) child);
				if (pane != null) return pane;
			}
		}
		return null;
	}
}
