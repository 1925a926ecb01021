/*
 * Runs the plan shipped with Main.runPlan, with its step names mapped to small recording modules.
 * This checks how the navigator moves between steps: the first step activates, finish moves on,
 * EXIT or the window's close box ends the run, and nothing opens afterwards. The shared log
 * records each activation, naming the module that was current just before it, and each
 * deactivation. The latch counts down when the run ends.
 */
package ipas.module;

import static org.junit.jupiter.api.Assertions.*;

import ipas.Main;
import ipas.StartSupport;
import ipas.core.AppContext;

import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the shipped plan from just behind the licence check, with small modules in its steps. */
class PlanTest {

	/**
	 * Static so that the modules the navigator builds by class name can write to it. It is
	 * synchronized because steps may run on other threads, and it is cleared before each test.
	 */
	static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	/** A step that only records what happens to it. */
	public static class Step extends Module {
		/**
		 * The module takes its name from its plan entry, so one class can serve several steps.
		 */
		public Step(ModuleConfig config) {
			super(config, config.getName());
		}

		@Override
		public synchronized void activate() {
			// Repeat calls return early, so only real changes are logged.
			if (isActive()) return;
			// Read before super.activate, which may make this module the current one.
			Module before = getNavigator().getCurrentModule();
			super.activate();
			log.add(getName() + " after " + (before == null ? "-" : before.getName()));
		}

		@Override
		public synchronized void deactivate() {
			// A module that is not active logs nothing, so deactivating it twice leaves a single
			// "off" entry.
			if (!isActive()) return;
			super.deactivate();
			log.add(getName() + " off");
		}
	}

	/** A shutdown step that ends the run at once. */
	public static class Shutdown extends Step {
		public Shutdown(ModuleConfig config) {
			super(config);
		}

		@Override
		public synchronized void activate() {
			// Logs its activation, then deactivates and finishes at once, so the run goes past
			// shutdown without waiting.
			super.activate();
			deactivate();
			finish();
		}
	}

	@TempDir
	File install;

	@TempDir
	File data;

	private AppContext context;

	/**
	 * JUnit makes a new test instance for each test, so each test gets a fresh latch.
	 */
	private final CountDownLatch ended = new CountDownLatch(1);

	@BeforeEach
	void registerSteps() throws Exception {
		log.clear();
		context = StartSupport.context(install, data);
		// Maps these plan names to the recording class in place of whatever class the plan names.
		context.getNavigator().register("VBOOK_STARTUP", Step.class.getName());
		context.getNavigator().register("VBOOK_SIGNIN", Step.class.getName());
	}

	@AfterEach
	void closeWindow() throws Exception {
		StartSupport.close(context);
	}

	@Test
	void firstStepActivatesFinishMovesOnAndExitEndsTheRun() throws Exception {
		// The callback releases the latch when the run ends.
		Navigator navigator = Main.runPlan(context, ended::countDown);
		Module first = navigator.getCurrentModule();
		assertEquals("VBOOK_STARTUP", first.getName());
		assertTrue(first.isActive());

		// Deactivates first, as a real step would, and then finish lets the navigator open the
		// next step.
		first.deactivate();
		first.finish();
		Module second = navigator.getCurrentModule();
		assertEquals("VBOOK_SIGNIN", second.getName());
		assertTrue(second.isActive());
		// The value comes from the step's settings in the shipped plan, not from this test.
		assertEquals("AddUser", second.getConfig().getString("AddUser", null), "the step's settings come from the plan");

		navigator.open("EXIT");
		assertTrue(ended.await(5, TimeUnit.SECONDS));
		assertFalse(navigator.isRunning());
		assertFalse(second.isActive(), "the run's end deactivates the open step");
		// The exact order shows that the run's end deactivated the open step after it had been
		// activated.
		assertEquals(List.of("VBOOK_STARTUP after -", "VBOOK_STARTUP off", "VBOOK_SIGNIN after VBOOK_STARTUP", "VBOOK_SIGNIN off"), log);

		// After the end, open is ignored, so the log keeps its four entries.
		navigator.open("VBOOK_STARTUP");
		assertEquals(4, log.size(), "nothing opens after the end");
	}

	@Test
	void closeBoxRunsTheShutdownStepAndReturnToReactivates() throws Exception {
		// Only this test maps the shutdown step, so in the other tests closing does not pass
		// through it.
		context.getNavigator().register("VBOOK_SHUTDOWN", Shutdown.class.getName());
		Navigator navigator = Main.runPlan(context, ended::countDown);
		Module first = navigator.getCurrentModule();
		first.deactivate();
		// returnTo reactivates the same instance instead of building a new one.
		navigator.returnTo(first);
		assertTrue(first.isActive());
		assertSame(first, navigator.getCurrentModule(), "a module is made once and kept");

		// The closing event is dispatched on the event thread, as a click on the close box would
		// be.
		SwingUtilities.invokeAndWait(() -> context.getMainWindow().getFrame()
				.dispatchEvent(new WindowEvent(context.getMainWindow().getFrame(), WindowEvent.WINDOW_CLOSING)));
		assertTrue(ended.await(5, TimeUnit.SECONDS));
		assertTrue(log.contains("VBOOK_SHUTDOWN after VBOOK_STARTUP"), log.toString());
		assertFalse(first.isActive());
	}

	@Test
	void anEntryWithoutAClassEndsTheRun() throws Exception {
		Navigator navigator = Main.runPlan(context, ended::countDown);
		// No class is registered for this name, so opening it ends the run instead of failing with
		// an exception.
		navigator.open("NO_SUCH_STEP");
		assertTrue(ended.await(5, TimeUnit.SECONDS));
		assertFalse(navigator.getCurrentModule().isActive());
	}
}
