/*
 * Checks that a DrillDocument keeps its limits in force. A page-count restriction trims both fresh
 * and loaded drills, and a limited file caps the page table. Printing needs both a matching
 * designer code and a licence, and a file tagged as licensed is refused when read as a plain
 * drill. Drills are built and saved with the Drills helper into a JUnit temporary folder and read
 * back into new documents, so each check goes through the real save and load path.
 */
package app.data;

import static org.junit.jupiter.api.Assertions.*;

import app.core.PropertyStore;
import app.drill.data.DrillLicense;
import app.print.Recorder;
import app.print.RecorderFactory;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 6: the page-count restriction, the print gate and the licence stay in force.
 */
class DrillGateTest {
    @TempDir
    File dir;

    /**
     * Default settings with the page-count restriction on and its limit set, so a document built
     * on them is held to that many pages.
     */
    private static PropertyStore restricted(int limit) {
	PropertyStore settings = DrillDocument.defaultSettings();
	settings.setConfigBoolean("COUNT_RESTRICTION", true);
	settings.setConfigInt("COUNT_RESTRICTION_LIMIT", limit);
	return settings;
    }

    @Test
    void restrictedEditionKeepsOnlyItsPages() throws IOException {
	DrillDocument fresh = new DrillDocument(restricted(2));
	// Asking for five pages under a limit of two leaves two.
	fresh.resetDocument(5, Drills.grid());
	assertEquals(2, fresh.getPageCount());

	DrillDocument full = Drills.small();
	Performer last = full.getItem(2, 0);
	// Gives performer A on the third page a pose, so the loaded document would show one if that
	// page's states were folded into the pages kept.
	last.replacePerformance(new PoseState(last, full.getViewSettings()));
	File f = Drills.save(full, 7, dir);
	DrillDocument doc = new DrillDocument(restricted(2));
	doc.load(f.getPath());
	assertEquals(2, doc.getPageCount());
	// The states of the dropped page do not land on the last page kept.
	assertFalse(doc.getItem(1, 0).hasPerformance());
	// Page 1 keeps its own A at x 0, not the third page's A at x 5.
	assertEquals(0.0f, doc.getItem(1, 0).position.x, 0.01f);
    }

    @Test
    void limitedFileCapsThePageTable() throws IOException {
	DrillDocument full = Drills.small();
	full.limitCount = true;
	DrillDocument doc = new DrillDocument();
	// A one-slot array lets the anonymous listener hand back the limit it sees.
	int[] limit = new int[1];
	doc.addListener(new EventAdapter() {
	    public void onItemAdded(Event e) { limit[0] = e.getLimit(); }
	});
	doc.load(Drills.save(full, 7, dir).getPath());
	doc.addLink(new PageLink(80, "past"));
	doc.addLink(new PageLink(1, "in"));
	// Page 80 lies past the cap, so its link is not kept, while page 1 is; inserting a page
	// afterwards reports 80 as the limit.
	assertNull(doc.getPageTable().linkAt(80));
	assertNotNull(doc.getPageTable().linkAt(1));
	doc.insertPageAt(0, new Page(doc));
	assertEquals(80, limit[0]);
    }

    @Test
    void printGate() {
	DrillDocument doc = Drills.small();
	PropertyStore settings = doc.getSettings();
	settings.setConfigBoolean("DESIGNER_CD_OPERATING_MODE", true);
	settings.setConfigString("PRINT_TAG", "AA1234BB");
	doc.designerCode = "XY1234";
	assertTrue(doc.isPrintable());
	doc.designerCode = "XY9999";
	assertFalse(doc.isPrintable());
	doc.designerCode = "123";
	assertFalse(doc.isPrintable());
	doc.designerCode = "XY1234";

	// Without a licence there is no print job, whatever the designer code says.
	assertFalse(Recorder.isAvailableFor(doc));
	doc.startPrint(new RecorderFactory());
	assertNull(doc.getPrintJob());
	assertFalse(doc.isAuthorized());
    }

    @Test
    void licensedDrillsNeedTheirLicence() throws IOException {
	File plain = Drills.save(Drills.small(), 7, dir);
	assertFalse(DrillLicense.isLicensed(plain.getPath()));

	File locked = new File(dir, "locked.3dj");
	byte[] body = Files.readAllBytes(plain.toPath());
	byte[] data = new byte[4 + 16 + body.length];
	// Only the four tag bytes are written in; the file is still reported as licensed, while the
	// plain save above is not.
	System.arraycopy("3DJL".getBytes(), 0, data, 0, 4);
	Files.write(locked.toPath(), data);
	assertTrue(DrillLicense.isLicensed(locked.getPath()));
	IOException e = assertThrows(IOException.class, () -> new DrillLicense(locked.getPath(), null));
	assertTrue(e.getMessage().contains("licensed"));
	// Read as a plain drill, the locked file is refused.
	assertThrows(IOException.class, () -> new DrillDocument().load(locked.getPath()));
    }
}
