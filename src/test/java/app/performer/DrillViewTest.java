/*
 * Drives the 3D GameContext through a full playback of a two-page drill. The view is started once
 * for the class and put in a Swing frame. The test then waits for the scene to build and frames to
 * flow, plays, pauses, resumes and stops. Node positions are read on the render thread through
 * enqueue and compared in world x and z against the model x and y of the page spots. The class is
 * skipped when no display is available.
 */
package app.performer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.core.Vec2;
import app.data.DrillDocument;
import app.data.ImageShape;
import app.data.PoseState;
import app.grid.GridModel;
import app.grid.GridView;
import com.jme3.math.Vector3f;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Plays a two-page drill in the 3D view (run under xvfb-run): three performers walk from their
 * page-1 spots to their page-2 spots in eight seconds and a box prop moves along; pause holds them,
 * resume and stop work. The grid has a UNIT line, as a saved grid has.
 */
class DrillViewTest {

    /**
     * Shared by all tests and set in open(); stays null when the display check skips the class.
     */
    static GameContext view;
    static JFrame frame;
    /**
     * One (x, y) spot per performer, performer i taking id i + 1; FROM is page 0 and TO is page 1.
     */
    static final float[][] FROM = { { -10, 0 }, { -8, 2 }, { -6, -2 } };
    static final float[][] TO = { { -6, 0 }, { -4, 2 }, { -2, -2 } };

    @BeforeAll
    static void open() throws Exception {
        // Skips the class on a headless JVM, before any window or render thread is made.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        view = new GameContext(null);
        view.start();
        // The frame is built on the Swing event thread, and invokeAndWait holds the test until it
        // is showing.
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("3D view");
            frame.add(view.getPanel());
            frame.setSize(1000, 700);
            frame.setVisible(true);
        });
    }

    @AfterAll
    static void close() throws Exception {
        // close() still runs after a skipped open(), so a null view means there is nothing to
        // stop.
        if (view == null) return;
        view.stop(true);
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    static PoseState pose(int toss) {
        PoseState p = new PoseState();
        p.setBodyType(1000);
        p.setHatType(8000);
        p.setEquipmentType(100);
        p.setWalkStyle(PoseState.STEP_STANDARD);
        p.setStandStyle(PoseState.MARCH_MARK_TIME);
        p.setPaceStyle(1);
        p.setFaceStyle(PoseState.FACING_FOLLOW);
        // A zero toss leaves the pose's toss style untouched rather than setting it to 0.
        if (toss != 0) p.setTossStyle(toss);
        return p;
    }

    /** Two pages, three performers, 4 s between the pages, made by the drill model's own calls. */
    static DrillDocument twoPageDrill() {
        GridModel grid = new GridModel();
        grid.addElement("BORD -50 -26.67 50 26.67");
        grid.addElement("UNIT 0");
        for (int x = -50; x <= 50; x += 5) grid.addElement("VTMJ " + x + " 1");
        DrillDocument drill = new DrillDocument();
        drill.resetDocument(2, grid);
        GridView gv = new GridView();
        for (int page = 0; page < 2; page++) {
            float[][] spots = page == 0 ? FROM : TO;
            for (int i = 0; i < spots.length; i++) {
                app.data.Performer p = new app.data.Performer(new Vec2(spots[i][0], spots[i][1]), gv);
                // Ids 1 to 3 link the same performer across both pages.
                p.setPerformerId(null, (short) (i + 1));
                // Only performer 1 on the second page gets a toss.
                p.setPerformance(pose(page == 1 && i == 0 ? PoseState.TOSS_1 : 0));
                drill.getPage(page).addJoint(p);
            }
            ImageShape box = new ImageShape(drill);
            box.id = 7;
            box.depth = 1;
            // The box moves 4 units in x between pages: (10,5)-(12,7) becomes (14,5)-(16,7), with
            // its centre at (15, 6) on page 2, which is where the prop is later expected.
            box.ends[0] = new Vec2(10 + 4 * page, 5);
            box.ends[1] = new Vec2(12 + 4 * page, 7);
            drill.getPage(page).getAnnotations().add(box);
        }
        drill.getSync().addSample(0);
        // Samples at 0 and 8000 ms give the eight seconds the walk between the two pages takes.
        drill.getSync().addSample(8000);
        return drill;
    }

    static <T> T onRender(Callable<T> c) throws Exception {
        // Blocks the test thread until the render thread has run the callable, so scene reads
        // never race the render loop.
        return view.enqueue(c).get();
    }

    static Vector3f at(int id) throws Exception {
        // The translation is cloned on the render thread, so the value returned does not keep
        // moving as rendering goes on.
        return onRender(() -> view.getSpots().findById(id).getRootNode().getWorldTranslation().clone());
    }

    static void waitFor(Callable<Boolean> done, long ms) throws Exception {
        // Polls every 100 ms and fails with "timed out" once the deadline passes with the
        // condition still false.
        long end = System.currentTimeMillis() + ms;
        while (!done.call()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(100);
        }
    }

    @Test
    void drillPlaysPausesResumesAndStops() throws Exception {
        view.showDrill(twoPageDrill(), (short) 1);
        waitFor(() -> view.isBuilt(), 30000);
        // Shadows off: four shadowed views are slow on software OpenGL.
        onRender(() -> { view.getChaseCams().setAllHidden(false); return null; });
        long frames = view.getFrameCount();
        // Waits for ten fresh frames, so playback starts on a scene that is already rendering.
        waitFor(() -> view.getFrameCount() > frames + 10, 30000);
        view.play();
        // Performer 1 has left its start at x -10, so playback is under way.
        waitFor(() -> at(1).x > -9.5f, 30000);

        view.pause();
        // The first sleep lets the pause take hold before the position is sampled; the second
        // gives time for any drift to show.
        Thread.sleep(500);
        Vector3f held = at(1);
        Thread.sleep(1500);
        assertEquals(held, at(1), "paused performers stay put");

        view.resume();
        waitFor(() -> at(1).x > held.x + 0.2f, 30000);
        for (int i = 0; i < TO.length; i++) {
            int id = i + 1;
            // Model x and y are compared with world x and z.
            waitFor(() -> Math.abs(at(id).x - TO[id - 1][0]) < 0.01f
                    && Math.abs(at(id).z - TO[id - 1][1]) < 0.01f, 30000);
        }
        assertTrue(view.getFrameCount() > frames + 20, "frames advance");
        waitFor(() -> onRender(() -> view.getProps().findById(7).getPropNode().getWorldTranslation())
                .distance(new Vector3f(15, -0.01f, 6)) < 0.01f, 30000);

        Rectangle r = new Rectangle(frame.getContentPane().getLocationOnScreen(),
                frame.getContentPane().getSize());
        File shot = new File(System.getProperty("java.io.tmpdir"), "view3d.png");
        ImageIO.write(new Robot().createScreenCapture(r), "png", shot);

        // After stopping and five more frames, performer 1 is still at its page-2 x of -6.
        view.stopPlaying();
        long after = view.getFrameCount();
        waitFor(() -> view.getFrameCount() > after + 5, 30000);
        assertEquals(TO[0][0], at(1).x, 0.01f);
    }
}
