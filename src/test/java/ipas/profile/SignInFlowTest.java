/*
 * Drives the start-up plan to the sign-in form against a publisher site copy served on loopback
 * and an SMTP sink run as a python3 child process, then types and clicks in the Swing form as a
 * user would. startToSignIn serves the site, points the copy's mail service at the sink, saves an
 * optional profile, writes the settings and waits for the form. stop() tears down the context and
 * sink that startToSignIn leaves in the fields. Widget reads and clicks run on the event thread,
 * mails are read as numbered files the sink writes, and every wait polls through waitFor.
 */
package ipas.profile;

import static org.junit.jupiter.api.Assertions.*;

import common.util.EmailServiceList;
import common.util.MailMessage;
import common.util.ResponseCallback;
import common.util.ResponseInfo;
import common.util.UpdateInfo;

import ipas.Main;
import ipas.StartSupport;
import ipas.core.AppContext;
import ipas.module.Module;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plan from just behind the licence check up to VBOOK_SIGNIN, with the publisher stand-in
 * and the SMTP sink on free loopback ports: the sign-in rules, the password and teacher e-mails,
 * and the master config switches.
 */
class SignInFlowTest {

	@TempDir
	File install;

	@TempDir
	File data;

	@TempDir
	File site;

	/**
	 * The SMTP sink child process, set by serveStandIn and destroyed in stop().
	 */
	private Process sink;

	/**
	 * Null if a test failed before the plan started, which stop() checks so it skips ending the
	 * navigator.
	 */
	private AppContext context;

	@AfterEach
	void stop() throws Exception {
		if (context != null) {
			// the next step builds its panel later on the event thread: let it, then end the run
			SwingUtilities.invokeAndWait(() -> { });
			context.getNavigator().end();
			StartSupport.close(context);
		}
		if (sink != null) sink.destroy();
	}

	@Test
	void freshFolderFindsNoOneAndPlusOpensAddUser() throws Exception {
		Module signIn = startToSignIn(null);
		// find keeps password fields too, since JPasswordField extends JTextField, so indexes 0
		// and 1 are the name fields and index 2 is the password field.
		List<JTextField> fields = find(JTextField.class);
		type(fields.get(0), "Ada");
		type(fields.get(1), "Lovelace");
		// button() also returns hidden buttons, which is what lets the test look up Enter and
		// assert it is not visible.
		JButton enter = button("Sign In entered user");
		// With no profile saved under the data folder, the names match no one, so the password
		// stays disabled and Enter stays hidden.
		assertFalse(onEdt(() -> fields.get(2).isEnabled() || enter.isVisible()), "no one to find");

		SwingUtilities.invokeAndWait(button("Add a User")::doClick);
		waitFor(() -> context.getNavigator().getCurrentModule().getName().equals("AddUser") ? true : null);
		assertFalse(signIn.isActive());
	}

	@Test
	void savedUserSignsInAndThePlanMovesOn() throws Exception {
		// The profile folder sits under data/publisher/, the publisher root that startToSignIn
		// writes into the settings, so the form can find it.
		UserProfile saved = new UserProfile(data.getPath() + "/publisher/acme/", "Ada", "Lovelace");
		saved.setPassword("secret");
		saved.setUserEmail("ada@example.org", "");
		saved.setTeacherEmail("teacher@example.org");
		Module signIn = startToSignIn(saved);
		List<JTextField> fields = find(JTextField.class);
		JTextField password = fields.get(2);
		JButton enter = button("Sign In entered user");
		assertFalse(onEdt(() -> password.isEnabled()), "no one is typed yet");

		// Typed in other cases, the name is still expected to match the saved user.
		type(fields.get(0), "ada");
		type(fields.get(1), "LOVELACE");
		assertTrue(onEdt(() -> password.isEnabled()), "a known name enables the password");

		// "?" mails the password, the catalog's text with the user's tokens, to the user
		StartSupport.takeMessages();
		SwingUtilities.invokeAndWait(button("Click this if you have forgotten your password.")::doClick);
		// The sink numbers its files from 1, so this is the run's first mail.
		String mail = mail(1);
		assertTrue(mail.contains("Subject: Your sign-in password") && mail.contains("X-Sink-To: <ada@example.org>"), mail);
		assertTrue(mail.contains("Hello Ada Lovelace,") && mail.contains("Your sign-in name is Ada Lovelace.")
				&& mail.contains("Your password is secret."), mail);
		waitFor(() -> StartSupport.takeMessages().contains("Your email was successfully sent.") ? true : null);
		type(password, "wrong");
		assertFalse(onEdt(() -> enter.isVisible()), "a wrong password keeps Enter off");
		type(password, "secret");
		assertTrue(onEdt(() -> enter.isVisible()), "the right password shows Enter");

		SwingUtilities.invokeAndWait(enter::doClick);
		// Enter is expected to leave sign-in for the book picker and to record the first name as
		// RecentUserFirst in the settings.
		waitFor(() -> context.getNavigator().getCurrentModule() instanceof VBookPicker ? true : null);
		assertFalse(signIn.isActive());
		assertEquals("Ada", context.getVBookCoordinator().getCurrentUser().getFirstName());
		assertEquals("Ada", context.getSettings().getIni().getString("VBook", "RecentUserFirst", null));

		// the teacher e-mail, sent as My Files sends it
		MailMessage teacher = new MailMessage();
		context.getVBookCoordinator().fillMessage(teacher);
		// The callbacks are left empty because the test checks the sink's second mail file instead
		// of the response.
		context.getVBookCoordinator().getAccessFor(new UpdateInfo()).call(teacher, new ResponseCallback() {
			public void onError(ResponseInfo r) {
			}
			public void onSuccess(ResponseInfo r) {
			}
		});
		mail = mail(2);
		assertTrue(mail.contains("Subject: Ada Lovelace would like to join your class") && mail.contains("X-Sink-To: <teacher@example.org>")
				&& mail.contains("Ada Lovelace uses the band books"), mail);
	}

	@Test
	void masterConfigSwitchesProductsFtpAndTheSystem() throws Exception {
		// A one-second master info check lets the edits below be noticed within the waits.
		startToSignIn(null, "VBook", "MasterInfoCheckSeconds", "1");
		Path master = site.toPath().resolve("acme/ACMEMasterInfo.ini");
		// Both edits go to the served copy of the master info: the FTP user becomes band7 and
		// BandBook2 is switched off.
		String text = Files.readString(master).replace("Usr=upload", "Usr=band7").replace("BandBook2=true", "BandBook2=false");
		Files.writeString(master, text);
		ProductCatalog catalog = context.getVBookCoordinator().getProductCatalog();
		// The probe is inverted: it returns null while BandBook2 is still enabled and true once it
		// is disabled.
		waitFor(() -> catalog.findProductByName("BandBook2").isEnabled() ? null : true);
		assertTrue(catalog.findProductByName("BandBook1").isEnabled());
		assertEquals("This book is not available at the moment.", catalog.findProductByName("BandBook2").getDisabledMessage());
		assertEquals("band7", context.getSettings().getIni().getString("FTP", "MastUsr", null));

		// Exits are counted and messages drained before the change, so the wait and check below
		// only see what switching the system off causes.
		int exits = StartSupport.exits();
		StartSupport.takeMessages();
		Files.writeString(master, text.replace("Enabled=true", "Enabled=false"));
		waitFor(() -> StartSupport.exits() > exits ? true : null);
		assertTrue(StartSupport.takeMessages().contains("The system is offline for maintenance. Please try again later."));
	}

	/** Serves the stand-ins, saves the user (if any) and runs the plan up to the sign-in form. */
	private Module startToSignIn(UserProfile user, String... settings) throws Exception {
		// Must run before the profile gets its mail service, because it rewrites the SMTP port in
		// the file that findService reads.
		int port = serveStandIn();
		if (user != null) {
			user.setEmailService(new EmailServiceList(new File(site, "acme/email.services.ini")).findService("Local Mail"));
			user.saveProfileStrict(false);
		}
		// Settings go as flat section, key, value triples, and the caller's extra triples are
		// appended after these.
		List<String> all = new ArrayList<String>(List.of("VBook", "PublisherStartingPointIP", "127.0.0.1:" + port,
				"VBook", "PublisherStartingPointDomain", "127.0.0.1:" + port,
				"VBook", "PublisherStartingPointPath", "",
				"VBook", "PywarePublisherRoot", new File(data, "publisher").getPath() + "/",
				"VBook", "LevelNames", "Student Studio,Web Designer,Programmer,Teacher Studio",
				"Preferences", "CheckUpdates", "false"));
		all.addAll(List.of(settings));
		StartSupport.writeSettings(data, all.toArray(new String[0]));
		context = StartSupport.context(install, data);
		Main.runPlan(context, null);
		// Ready means the sign-in module is current and active with exactly one password field
		// showing.
		return waitFor(() -> {
			Module m = context.getNavigator().getCurrentModule();
			return m instanceof SignInModule && m.isActive() && find(JPasswordField.class).size() == 1 ? m : null;
		});
	}

	/** The text of the sink's n-th mail, once there. */
	private String mail(int n) throws Exception {
		// For example, n = 2 reads mail/mail-0002.eml under the site folder.
		File file = new File(site, String.format("mail/mail-%04d.eml", n));
		waitFor(() -> file.isFile() ? true : null);
		return Files.readString(file.toPath());
	}

	private JButton button(String tip) throws Exception {
		return onEdt(() -> {
			List<JButton> all = new ArrayList<JButton>();
			// showing is false here, so hidden buttons count too; the first button whose tool tip
			// equals the text is returned, or null.
			collect(context.getMainWindow().getFrame().getContentPane(), JButton.class, all, false);
			return all.stream().filter(b -> tip.equals(b.getToolTipText())).findFirst().orElse(null);
		});
	}

	/**
	 * Serves a copy of stubs/publisher whose starting point names the port, and starts the SMTP
	 * sink (writing to site/mail) on a port that the copy's "Local Mail" service names.
	 */
	private int serveStandIn() throws Exception {
		int port = StartSupport.serveStandIn(site), mailPort = StartSupport.freePort();
		Path services = site.toPath().resolve("acme/email.services.ini");
		// The copy's service file names port 8025; it is replaced by a free port, and the sink is
		// started on that same port.
		Files.writeString(services, Files.readString(services).replace("SmtpPort=8025", "SmtpPort=" + mailPort));
		sink = new ProcessBuilder("python3", "stubs/smtp_sink.py", "--port", Integer.toString(mailPort), "--dir",
				new File(site, "mail").getPath()).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// Waits until the sink listens, so the first mail does not meet a closed port.
		StartSupport.awaitPort(mailPort);
		return port;
	}

	private void type(JTextField field, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// setText fires no key event, so a KEY_RELEASED carrying the last character follows;
			// empty text would make charAt(-1) throw.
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

	/**
	 * Depth-first over every nested container: with showing true only on-screen matches are kept,
	 * with false every match.
	 */
	private static <T extends Component> void collect(Container c, Class<T> type, List<T> found, boolean showing) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (child.isShowing() || !showing)) found.add(type.cast(child));
			if (child instanceof Container) collect((Container) child, type, found, showing);
		}
	}

	/**
	 * get() returns the call's value or throws an ExecutionException wrapping its failure;
	 * invokeAndWait rejects being called from the event thread itself.
	 */
	private static <T> T onEdt(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/**
	 * Polls every 100 ms for up to 30 s, about 300 tries, and returns the first non-null value, so
	 * probes answer null for not yet. On timeout the test fails and shows the pending messages.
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
}
