/*
 * Checks that opening the navigator's "lesson" target runs the sample lesson from a fresh install
 * folder. The sample's three files are copied into the install tree and a context is built over
 * the install and data folders. An idle module is registered as the start-up step before the
 * navigator starts and "lesson" is opened. The test then polls until the lesson files appear under
 * the context's lessons folder.
 */
package ipas.threed;

import static org.junit.jupiter.api.Assertions.*;

import ipas.StartSupport;
import ipas.core.AppContext;
import ipas.module.Module;
import ipas.module.ModuleConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program's "lesson" target starts the sample lesson, whose start-up step copies the lessons. */
class LessonModuleTest {

	/** The plan's first step, idle here. */
	public static class Idle extends Module {
		public Idle(ModuleConfig config) {
			// The config's own name becomes the module name.
			super(config, config.getName());
		}
	}

	@TempDir
	File install;

	@TempDir
	File data;

	private AppContext context;

	@AfterEach
	void stop() throws Exception {
		// The context stays null when the test fails before assigning it, and then there is
		// nothing to end or close.
		if (context != null) {
			context.getNavigator().end();
			if (context.getLesson() != null) context.getLesson().end();
			StartSupport.close(context);
		}
	}

	@Test
	void lessonTargetRunsTheSampleLesson() throws Exception {
		File sample = new File(install, "lessons/Sample");
		sample.mkdirs();
		for (String name : new String[] { "lesson.ini", "production.ini", "Opener.3dj" }) {
			Files.copy(getClass().getResourceAsStream("/lessons/Sample/" + name), new File(sample, name).toPath());
		}
		context = StartSupport.context(install, data);
		context.getNavigator().register("VBOOK_STARTUP", Idle.class.getName());
		context.getNavigator().start(null);
		context.getNavigator().open("lesson");

		assertEquals("lesson", context.getNavigator().getCurrentModule().getName());
		Lesson lesson = context.getLesson();
		assertNotNull(lesson);
		// The lessons folder string must end with a separator, since "Sample/" is appended
		// directly.
		assertEquals(context.getPaths().getLessonsDir() + "Sample/", lesson.getDirectory());
		// The copy is polled for at most 20 seconds, every 100 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!new File(context.getPaths().getLessonsDir(), "Sample/Opener.3dj").exists()) {
			assertTrue(System.currentTimeMillis() < end, "the start-up step copies the lessons");
			Thread.sleep(100);
		}
	}
}
