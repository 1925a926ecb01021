/*
 * Runs the start-up plan from fresh settings against a publisher site copy served on loopback and
 * checks where it goes: first-install copying and routing to sign-in, a stopped server, a refusing
 * proxy and the update check. start writes the settings, builds the context and runs the plan with
 * a latch that counts down when the run ends. Tests that look at a box set StartSupport.hold first
 * and clear it afterwards, and stop() clears it as well. Message boxes are matched by seen, which
 * gathers what takeMessages returns into the messages list.
 */
package ipas.profile;

import static org.junit.jupiter.api.Assertions.*;

import common.util.IniFile;

import ipas.Main;
import ipas.StartSupport;
import ipas.core.AppContext;
import ipas.module.Module;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * VBOOK_STARTUP from just behind the licence check, each test with its own publisher stand-in
 * on a free loopback port: routing, first install, online settings, the failure paths and the
 * update check.
 */
class StartupTest {

	@TempDir
	File install;

	@TempDir
	File data;

	@TempDir
	File site;


	private AppContext context;

	/**
	 * Everything seen() has taken so far, kept so a later match still finds text that an earlier
	 * call took.
	 */
	private final List<String> messages = new ArrayList<String>();

	@AfterEach
	void stop() throws Exception {
		// Cleared first, so a run held by a failed test can end.
		StartSupport.hold(false);
		if (context != null) {
			// Lets events already queued on the event thread run before the run is ended.
			SwingUtilities.invokeAndWait(() -> { });
			context.getNavigator().end();
			StartSupport.close(context);
		}
	}

	@Test
	void firstStartRoutesInstallsDownloadsAndOpensSignIn() throws Exception {
		int port = StartSupport.serveStandIn(site);
		// The checks below expect this zip copied to data/cache/extra and unpacked one level up,
		// into data/cache/notes.
		zip(new File(install, "cache/extra/notes.zip"), "notes/readme.txt");
		new File(install, "skins").mkdirs();
		Files.copy(new File("stubs/publisher/acme/skins/default.zip").toPath(), new File(install, "skins/default.zip").toPath());
		start(port, "Preferences", "CheckUpdates", "false");

		waitFor(() -> context.getNavigator().getCurrentModule() instanceof SignInModule ? true : null);
		assertEquals("127.0.0.1:" + port, context.getSettings().getIni().getString("VBook", "PublisherRootDomain", null));
		assertEquals("acme/", context.getSettings().getIni().getString("VBook", "PublisherRootPath", null));
		// the install folder's cache and skins, copied and unpacked; the skin where the display looks
		assertTrue(new File(data, "cache/extra/notes.zip").isFile());
		assertTrue(new File(data, "cache/notes/readme.txt").isFile());
		assertTrue(new File(data, "cache/skins/default.zip").isFile());
		assertTrue(new File(context.getDisplay().getResourceDir(), "enter.png").isFile());
		// After the first start the install no longer counts as new.
		assertFalse(context.getInstallState().isNewInstall());
		// the online files in the data folder
		assertTrue(new File(data, "cache/publisher.settings.ini").isFile());
		assertTrue(new File(data, "cache/email.services.ini").isFile());
		assertNotNull(context.getVBookCoordinator().getCurrentEmailServices());
		// Polled, because the skin's request need not be in the server log yet when sign-in opens.
		waitFor(() -> Files.readString(new File(site, "server.log").toPath()).contains("GET /acme/skins/default.zip") ? true : null);
	}

	@Test
	void stoppedServerWarnsAndExits() throws Exception {
		int port = StartSupport.serveStandIn(site);
		// Serving then stopping leaves a known port with nothing listening on it.
		StartSupport.stopServers();
		StartSupport.hold(true);
		CountDownLatch ended = start(port, "VBook", "PublisherRootDomain", "127.0.0.1:" + port, "VBook", "PublisherRootPath", "acme/");

		waitFor(() -> showing("Unable to start..."));
		// Half a second later the warning is still up and the latch still at 1: while held, the
		// run waits on the box.
		Thread.sleep(500);
		assertNotNull(showing("Unable to start..."), "the warning stays");
		assertEquals(1, ended.getCount(), "the run waits for the warning to be read");
		StartSupport.hold(false);
		// Once released, the run gets 60 s to end at the EXIT module.
		assertTrue(ended.await(60, TimeUnit.SECONDS), "the run ends");
		assertEquals("EXIT", context.getNavigator().getCurrentModule().getName());
		waitFor(() -> seen("Check your internet connection"));
	}

	@Test
	void refusingProxyOpensProxySetup() throws Exception {
		int port = StartSupport.serveStandIn(site);
		// A free port with nothing on it refuses the proxy connection, and the plan is expected to
		// open the PROXY module.
		start(port, "Preferences", "Proxy", "127.0.0.1," + StartSupport.freePort() + ",tester,secret");

		Module proxy = waitFor(() -> {
			Module m = context.getNavigator().getCurrentModule();
			return m != null && m.getName().equals("PROXY") ? m : null;
		});
		assertTrue(proxy.isActive());
		waitFor(() -> seen("blocked by a proxy server"));
	}

	@Test
	void updateCheckCopiesTheNewerInstaller() throws Exception {
		int port = StartSupport.serveStandIn(site);
		StartSupport.hold(true);
		start(port);

		// the offer outlives the start-up step
		waitFor(() -> context.getNavigator().getCurrentModule() instanceof SignInModule ? showing("Practice Studio Update found...") : null);
		Thread.sleep(500);
		assertNotNull(showing("Practice Studio Update found..."));
		// Exit count taken before release, since the update path is expected to end in an exit.
		int exits = StartSupport.exits();
		StartSupport.hold(false);
		File installer = new File(data, "Installers/practice.studio.update.zip");
		waitFor(() -> installer.isFile() ? true : null);
		// The saved installer must match the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(site, "acme/downloads/practice.studio.update.zip").toPath()),
				Files.readAllBytes(installer.toPath()));
		waitFor(() -> seen("FREE update"));
		waitFor(() -> StartSupport.exits() > exits ? true : null);
	}

	@Test
	void updateCheckWithNoNewerBuildSchedulesTheNextAndSaysSo() throws Exception {
		int port = StartSupport.serveStandIn(site);
		Path catalog = new File(site, "acme/publisher.settings.ini").toPath();
		// Edits the served catalog so the check below reports the current version instead of an
		// offer.
		Files.writeString(catalog, Files.readString(catalog).replace("=8,", "=7,"));
		long before = System.currentTimeMillis();
		start(port, "Preferences", "CheckUpdateInterval", "30");

		// Inverted probe: it waits until the settings no longer say an update is due.
		waitFor(() -> context.getSettings().isUpdateDue() ? null : true);
		long next = new IniFile(new File(data, Main.SETTINGS_FILE).getPath()).getLong("Preferences", "NextUpdate", 0);
		// 30 days is 30 × 24 × 3600000 = 2592000000 ms; NextUpdate, in ms, must land within one
		// hour of the start time plus that.
		assertTrue(Math.abs(next - before - 30 * 24 * 3600_000L) < 3600_000L, "30 days ahead");
		SwingUtilities.invokeAndWait(checkForUpdates()::doClick);
		waitFor(() -> seen("is the current version"));
		// With no newer build, no Installers folder is made.
		assertFalse(new File(data, "Installers").exists());
	}

	@Test
	void settingsMenuFindsTheNewerBuild() throws Exception {
		start(StartSupport.serveStandIn(site), "Preferences", "CheckUpdates", "false");
		// The next box is answered with this button label, spaces included.
		StartSupport.answerNext("  Update Later  ");
		SwingUtilities.invokeAndWait(checkForUpdates()::doClick);
		waitFor(() -> seen("FREE update"));
	}

	/** The Settings menu's item, once enabled. */
	private JMenuItem checkForUpdates() throws Exception {
		return waitFor(() -> {
			// Menu 1, item 0; the menu count guard covers a bar that does not have that menu yet.
			JMenuItem item = context.getMenus().getMenuCount() > 1 ? context.getMenus().getMenu(1).getItem(0) : null;
			return item != null && item.isEnabled() && item.getText().equals("Check for Available Updates") ? item : null;
		});
	}

	/** Writes the settings that point at the stand-in (plus the given ones) and runs the plan. */
	private CountDownLatch start(int port, String... more) throws Exception {
		List<String> values = new ArrayList<String>(List.of(
				"VBook", "PublisherStartingPointIP", "127.0.0.1:" + port,
				"VBook", "PublisherStartingPointDomain", "127.0.0.1:" + port,
				"VBook", "PublisherStartingPointPath", "",
				"VBook", "LevelNames", "Practice Studio,Web Designer,Programmer,Teacher Studio"));
		values.addAll(List.of(more));
		StartSupport.writeSettings(data, values.toArray(new String[0]));
		context = StartSupport.context(install, data);
		// Drains older messages so seen() only matches this run's boxes.
		StartSupport.takeMessages();
		CountDownLatch ended = new CountDownLatch(1);
		Main.runPlan(context, ended::countDown);
		return ended;
	}

	private static void zip(File file, String entry) throws Exception {
		file.getParentFile().mkdirs();
		// Closing the stream finishes the zip; an unclosed zip would be unreadable.
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file.toPath()))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write("notes".getBytes());
		}
	}

	/** Whether a box with this title is open; null when not. */
	private static Boolean showing(String title) throws Exception {
		// A one-element array, because the lambda cannot assign a local variable.
		boolean[] found = { false };
		SwingUtilities.invokeAndWait(() -> {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				if (w instanceof javax.swing.JDialog && w.isShowing() && title.equals(((javax.swing.JDialog) w).getTitle())) found[0] = true;
			}
		});
		// Null rather than false, so the method can serve as a waitFor probe; seen() does the
		// same.
		return found[0] ? true : null;
	}

	/** Whether a message box with this text has been shown (the boxes are answered with their first button). */
	private Boolean seen(String text) {
		messages.addAll(StartSupport.takeMessages());
		return messages.stream().anyMatch(m -> m.contains(text)) ? true : null;
	}

	private <T> T waitFor(Callable<T> probe) throws Exception {
		long until = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < until) {
			T value = probe.call();
			if (value != null) return value;
			Thread.sleep(100);
		}
		// Pulls in the last messages so the failure shows all of them.
		seen("");
		fail("timed out; messages: " + messages);
		return null;
	}
}
