/*
 * Renders a BoardView into offscreen images and checks pixels and the text it logs. Each test gets
 * a fresh three-page drill and a 400x300 GridView in setUp, paints with render(), and compares
 * pixels against the board's background image or a colour. The logged lines are read back after
 * setWriter(null) closes the writer. The tests cover selection, page edits, a second page, frame
 * mode, a resized view and a drill with a different field.
 */
package app.ui.board;

import static org.junit.jupiter.api.Assertions.*;

import app.core.Vec2;
import app.data.DrillDocument;
import app.data.JointList;
import app.data.Page;
import app.data.Performer;
import app.grid.GridModel;
import app.grid.GridView;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.StringWriter;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BoardViewTest {
    DrillDocument doc;
    GridView view;
    BoardView board;
    Performer a0, b0;
    /**
     * Collects what the board writes through the BufferedWriter set in setUp.
     */
    StringWriter log = new StringWriter();

    /** A three-page drill: A moves (-20,-10) -> (-10,-10) -> (0,-10), B stands at (20,10). */
    static DrillDocument drill(GridView view) {
        GridModel grid = new GridModel();
        grid.addElement("GRID 8 5 8 5 0 4");
        grid.addElement("BORD -50 -26 50 26");
        grid.addElement("VTMJ 0 1");
        DrillDocument doc = new DrillDocument();
        doc.resetDocument(3, grid);
        // At this size and zoom, (-20, -10) lands on screen at (120, 110), as the first test
        // asserts.
        view.setViewSizeXY(400, 300);
        view.setZoom(100);
        Page p0 = doc.getPage(0);
        p0.addJoint(new Performer(new Vec2(-20, -10), view));
        p0.addJoint(new Performer(new Vec2(20, 10), view));
        for (int n = 1; n < 3; n++) {
            for (int i = 0; i < 2; i++) {
                // Copies keep the source performer's id, so B stays put and A is moved to x -10 on
                // page 1 and x 0 on page 2.
                Performer copy = new Performer(p0.jointAt(i));
                if (i == 0) copy.resetPosition(new Vec2(-20 + 10 * n, -10), view);
                doc.getPage(n).addJoint(copy);
            }
        }
        return doc;
    }

    @BeforeEach
    void setUp() throws Exception {
        view = new GridView();
        doc = drill(view);
        a0 = doc.getPage(0).jointAt(0);
        b0 = doc.getPage(0).jointAt(1);
        board = new BoardView(view, doc);
        board.setWriter(new BufferedWriter(log));
    }

    BufferedImage render() {
        BufferedImage image = new BufferedImage(view.getViewWidth(), view.getViewHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        board.paint(g);
        g.dispose();
        return image;
    }

    /** Pixels within r of p that differ from the field background. */
    int drawnNear(BufferedImage image, Point p, int r) {
        // Compares against the board's own background, so field lines are not counted as drawing;
        // p must be at least r pixels inside the image, or getRGB throws.
        BufferedImage bg = (BufferedImage) board.getBackgroundImage();
        int n = 0;
        for (int x = p.x - r; x <= p.x + r; x++)
            for (int y = p.y - r; y <= p.y + r; y++)
                if (image.getRGB(x, y) != bg.getRGB(x, y)) n++;
        return n;
    }

    /** A pixel within r of p close to c (antialiased edges blend with the field). */
    static boolean colorNear(BufferedImage image, Point p, int r, Color c) {
        for (int x = p.x - r; x <= p.x + r; x++)
            for (int y = p.y - r; y <= p.y + r; y++) {
                Color d = new Color(image.getRGB(x, y));
                // Each channel may differ by up to 59, so antialiased edges still match.
                if (Math.abs(d.getRed() - c.getRed()) < 60 && Math.abs(d.getGreen() - c.getGreen()) < 60
                    && Math.abs(d.getBlue() - c.getBlue()) < 60) return true;
            }
        return false;
    }

    String[] logLines() throws Exception {
        board.setWriter(null); // closes and so flushes the log
        // Splits on any line break, so the test holds for either line separator.
        return log.toString().split("\\R");
    }

    @Test
    void drawsThePageAndLogsEachPerformer() throws Exception {
        BufferedImage image = render();
        Point pa = view.toScreen(new Vec2(-20, -10));
        assertEquals(new Point(120, 110), pa);
        assertTrue(drawnNear(image, pa, 5) > 5, "A's symbol");
        assertTrue(drawnNear(image, view.toScreen(new Vec2(20, 10)), 5) > 5, "B's symbol");
        assertEquals(0, drawnNear(image, view.toScreen(new Vec2(-10, -10)), 5), "nothing where A goes next");
        ImageIO.write(image, "png", new File(System.getProperty("java.io.tmpdir"), "boardview-page.png"));
        // The log gives each position times 192: -20 becomes -3840 and -10 becomes -1920.
        assertArrayEquals(new String[] {"-3840,-1920,0,X", "3840,1920,0,X"}, logLines());
    }

    @Test
    void selectionAndPageEditsRedraw() {
        render();
        // a selection made on page 2 while the board shows page 0
        doc.setSelectedPerformerId(a0.getPerformerId(), 2);
        BufferedImage image = render();
        Point pa = a0.screenPointFor(view);
        // The ring is found 6 px left of A's page-0 spot, though the selection was made for page
        // 2.
        assertTrue(colorNear(image, new Point(pa.x - 6, pa.y), 1, Color.orange), "selection ring");

        JointList edit = new JointList();
        Performer moved = new Performer(b0);
        moved.resetPosition(new Vec2(30, 10), view);
        edit.addElement(moved);
        // Replaces B on page 0 with a copy at (30, 10), so its old spot must return to background.
        doc.updateItem(0, edit);
        image = render();
        assertTrue(drawnNear(image, view.toScreen(new Vec2(30, 10)), 5) > 5, "B at its new spot");
        assertEquals(0, drawnNear(image, view.toScreen(new Vec2(20, 10)), 5), "old spot cleared");
    }

    @Test
    void secondPageShowsDotsAndCursorMarks() {
        doc.setSelectedPerformerId(a0.getPerformerId(), 0);
        render(); // no second page (-1) with a selection
        // Moving B on page 2 leaves only the page-0 dot at (20, 10) to check.
        doc.getPage(2).jointAt(1).resetPosition(new Vec2(30, 10), view);
        board.setSelection(2, 0, 0);
        BufferedImage image = render();
        Point b = view.toScreen(new Vec2(20, 10));
        // The dot reaches 3 px right of and below B's spot, where the pixel is pure black.
        assertEquals(Color.black.getRGB(), image.getRGB(b.x + 3, b.y + 3), "page 0 dot under B");
        // cursor marks of the selected A on pages 0 and 1, symbol on page 2
        assertTrue(colorNear(image, view.toScreen(new Vec2(-10, -10)), 2, Color.orange), "mark on page 1");
        assertTrue(colorNear(image, view.toScreen(new Vec2(0, -10)), 9, Color.orange), "ring on page 2");
    }

    @Test
    void frameModeDrawsTheSolvedSubFrame() throws Exception {
        a0.setFlags(4);
        doc.addItem(view);
        board.setMode(1);
        board.setFrameInfo(0, 1, 2);
        BufferedImage image = render();
        // In frame mode with frame info (0, 1, 2), A is drawn half way from (-20, -10) to (-10,
        // -10), at (-15, -10).
        assertTrue(drawnNear(image, view.toScreen(new Vec2(-15, -10)), 5) > 5, "A half way to page 1");
        assertEquals(0, drawnNear(image, view.toScreen(new Vec2(-20, -10)), 5), "not at its page spot");
        String[] lines = logLines();
        assertEquals("Count=0", lines[0]);
        assertEquals("Frame=1", lines[1]);
        // Two header lines plus one line for each of the two performers.
        assertEquals(4, lines.length, "one line per performer");
    }

    @Test
    void bufferFollowsTheViewSize() {
        render();
        view.setViewSizeXY(500, 350);
        // The page is reapplied at the new size and the board refreshed, so its buffer must grow
        // to 500x350.
        doc.getPage(0).applyTo(view);
        b0.resetPosition(new Vec2(40, 10), view);
        board.refresh();
        BufferedImage image = render();
        Point b = view.toScreen(new Vec2(40, 10));
        assertTrue(b.x > 400);
        assertTrue(drawnNear(image, b, 5) > 5, "drawn beyond the old width");
        // (450, 300) lies beyond the old 400 width, yet it must still be drawn as field.
        assertEquals(0, drawnNear(image, new Point(450, 300), 5), "field beyond the old width");
    }

    @Test
    void drawsEachDrillsOwnField() {
        GridModel grid = new GridModel();
        grid.addElement("BORD -30 -15 30 15");
        grid.addElement("VTMJ 10 1");
        grid.addElement("HZHS 8");
        DrillDocument other = new DrillDocument();
        other.resetDocument(1, grid);
        // Both points come from the shared view before rendering: y -26 is this drill's border and
        // y -15 the other drill's.
        Point wide = view.toScreen(new Vec2(10, -26)), narrow = view.toScreen(new Vec2(10, -15));
        BufferedImage image = render();
        assertEquals(Color.black.getRGB(), image.getRGB(wide.x, wide.y), "this drill's border");
        assertNotEquals(Color.black.getRGB(), image.getRGB(narrow.x, narrow.y));
        // A new board on the same view draws the other drill's own border and hash.
        board = new BoardView(view, other);
        image = render();
        assertEquals(Color.black.getRGB(), image.getRGB(narrow.x, narrow.y), "the other drill's border");
        assertNotEquals(Color.black.getRGB(), image.getRGB(wide.x, wide.y));
        Point hash = view.toScreen(new Vec2(10, 8));
        // The hash at y 8 is drawn across the yard line at x 10, so pixels on both sides of the
        // line are black.
        assertEquals(Color.black.getRGB(), image.getRGB(hash.x - 1, hash.y), "hash mark across the yard line");
        assertEquals(Color.black.getRGB(), image.getRGB(hash.x + 1, hash.y));
    }
}
