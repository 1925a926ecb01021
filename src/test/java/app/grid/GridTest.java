/*
 * Exercises the grid layer. A GridModel built line by line is saved and read back, and a GridView
 * maps model points to screen points and back, with and without mirroring. A
 * FieldPositionFormatter over GridLines turns field coordinates into marching-step text. The
 * field() helper feeds all three the same yard-line, side-line and hash entries.
 */
package app.grid;

import static org.junit.jupiter.api.Assertions.*;

import app.core.FieldPositionFormatter;
import app.core.Vec2;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 4: grid files, the view transform and field-position text.
 */
class GridTest {
    @TempDir
    File dir;

    // A football field in yards: yard lines every 5, side lines and high-school hashes.
    private static GridModel field() {
	GridModel grid = new GridModel();
	grid.add("GRID 8 5 8 5 0 2");
	grid.add("BORD -50 -26.67 50 26.67");
	grid.add("UNIT 0");
	// Twenty-one VTMJ lines, one for each x from -50 to 50 in steps of 5.
	for (int x = -50; x <= 50; x += 5) {
	    grid.add("VTMJ " + x + " 1");
	}
	grid.add("HZMJ -26.67 1");
	grid.add("HZMJ 26.67 1");
	grid.add("HZHS -8.75");
	grid.add("HZHS 8.75");
	return grid;
    }

    @Test
    void gridFilesLoadAndSave() throws IOException {
	File f = new File(dir, "field.grd");
	field().saveFile(f.getPath());
	String text = new String(Files.readAllBytes(f.toPath()));
	// saveFile writes the lines in the order they were added, each ending in CRLF.
	assertTrue(text.startsWith("GRID 8 5 8 5 0 2\r\nBORD"));
	assertTrue(text.endsWith("HZHS 8.75\r\n"));

	GridModel back = new GridModel(f.getPath());
	// A file without them gets its VERS and TITL lines.
	assertEquals("VERS 0 0", back.getLine(0));
	assertTrue(back.getLine(1).startsWith("TITL "));
	// Two lines more than were saved, since the file had no VERS or TITL lines of its own.
	assertEquals(field().size() + 2, back.size());
	assertEquals("HZHS 8.75", back.getLine(back.size() - 1));
	assertEquals(0, back.getVersion());
    }

    @Test
    void viewConvertsBothWays() {
	GridView view = new GridView();
	view.setViewSizeXY(800, 500);
	view.loadGrid(field());
	int[] changes = new int[1];
	view.addListener(e -> changes[0]++);
	view.setZoom(120);
	assertEquals(1, changes[0]);

	Vec2 spot = new Vec2(10, 5);
	Point p = view.toScreen(spot);
	Point centre = view.toScreen(new Vec2(0, 0));
	// Screen y grows with model y here, so (10, 5) lies right of and below the centre.
	assertTrue(p.x > centre.x && p.y > centre.y);
	Vec2 back = view.toModel(p);
	assertEquals(10, back.x, 0.2f);
	assertEquals(5, back.y, 0.2f);

	view.setMirrored(true);
	Point m = view.toScreen(spot);
	// Under mirroring, (10, 5) and (-10, -5) land symmetric about the centre column, within one
	// pixel.
	assertEquals(view.toScreen(new Vec2(-10, -5)).x, 2 * centre.x - m.x, 1);
	assertTrue(m.x < centre.x);
	back = view.toModel(m);
	assertEquals(10, back.x, 0.2f);
	assertEquals(5, back.y, 0.2f);
    }

    @Test
    void describesSpotsInMarchingTerms() {
	FieldPositionFormatter text = new FieldPositionFormatter(new GridLines(field()));
	assertEquals("On Left 45 yd ln", text.describeSpot(-5));
	// The expected texts fit eight steps per five yards: 8.4375 is 1.5625 yards short of the 40
	// line, and 1.5625 times 1.6 gives 2.5 steps; 11.5625 is the same distance beyond it.
	assertEquals("2.5 stps inside Right 40 yd ln", text.describeSpot(8.4375f));
	assertEquals("2.5 stps outside Right 40 yd ln", text.describeSpot(11.5625f));
	assertEquals("4.0 stps behind Visitor hash (HS)", text.describeLocation(-11.25f));
	assertEquals("2.0 stps in frnt of Home hash (HS)", text.describeLocation(10));
	// -25 is about 1.67 yards in from the -26.67 side line, about 2.67 steps, which the default
	// precision shows as 2.5.
	assertEquals("2.5 stps in frnt of Visitor side line", text.describeLocation(-25));
	text.setPrecisionByName("whole");
	assertEquals("2.0 stps inside Right 40 yd ln", text.describeSpot(8.4375f));
    }
}
