/*
 * Saves drills built by the Drills helpers in a chosen file version, loads them back into
 * DrillDocument, and checks pages, positions, colors, cast, labels, sync points and annotations.
 * Hand-written files check three more cases: damaged and newer files must fail with a message, and
 * unknown sections must be skipped and listed. Version 7 output must also be byte-identical after
 * a load and a second save.
 */
package app.data;

import static org.junit.jupiter.api.Assertions.*;

import app.performer.TextureEntry;
import app.performer.TextureList;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 1 and 2: drill files load and save in every format.
 */
class DrillFileTest {
    @TempDir
    File dir;

    private static DrillDocument load(File f) throws IOException {
	DrillDocument doc = new DrillDocument();
	doc.load(f.getPath());
	return doc;
    }

    @Test
    void loadsADrill() throws IOException {
	File f = Drills.save(Drills.small(), 7, dir);
	DrillDocument doc = new DrillDocument();
	// Holds the number of load events, the last count reported by an added event, and the number
	// of enable events.
	int[] heard = new int[3];
	doc.addListener(new EventAdapter() {
	    public void onItemLoaded(Event e) { heard[0]++; }
	    public void onItemAdded(Event e) { heard[1] = e.getCount(); }
	    public void onItemEnabled(Event e) { heard[2]++; }
	});
	doc.load(f.getPath());

	assertEquals(3, doc.getPageCount());
	assertEquals(2, doc.getPage(0).size());
	assertEquals(1, doc.getPage(2).size());
	Performer a = doc.getItem(2, 0);
	assertEquals(5.0f, a.position.x, 0.01f);
	assertEquals('A', a.symbol);
	assertEquals(java.awt.Color.red, doc.getPage(2).itemColor(a));
	Performer b = doc.findItem(doc.getItem(0, 1).getPerformerId(), 1);
	assertEquals(8.0f, b.position.y, 0.01f);
	assertEquals('B', b.symbol);
	assertEquals("Alice", doc.getCast(a.getPerformerId()).getName());
	assertEquals("T1", doc.getLabels().getLabel(0).getLabel());
	assertEquals("file:song.ogg", doc.getSync().getPath());
	assertArrayEquals(new float[] { 0, 2000, 2500 }, doc.getSync().resample());
	Marker m = (Marker) doc.getPage(0).getAnnotations().get(0);
	assertEquals(3.0f, m.ends[1].x);
	assertEquals("Opener", doc.getTitle());
	assertFalse(doc.dirty);
	// One load event, a page count of 3 and one enable event.
	assertArrayEquals(new int[] { 1, 3, 1 }, heard);
    }

    @Test
    void damagedAndNewerFilesAreRefused() throws IOException {
	File junk = new File(dir, "junk.3dj");
	Files.write(junk.toPath(), "not a drill at all".getBytes());
	IOException e = assertThrows(IOException.class, () -> load(junk));
	assertTrue(e.getMessage().contains("has been damaged"));

	File newer = new File(dir, "newer.3dj");
	// A file that starts with the 3DJV tag but carries header values the loader does not support
	// must be refused as made by a newer version.
	try (DataOutputStream out = new DataOutputStream(new FileOutputStream(newer))) {
	    out.writeBytes("3DJV");
	    out.writeInt(10);
	    out.writeShort(8);
	    out.writeShort(0);
	}
	e = assertThrows(IOException.class, () -> load(newer));
	assertTrue(e.getMessage().contains("created on a newer version"));
    }

    @Test
    void unknownSectionsAreSkippedAndListed() throws IOException {
	byte[] saved = Files.readAllBytes(Drills.save(Drills.small(), 7, dir).toPath());
	File f = new File(dir, "extra.3dj");
	try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
	    // The saved file minus its last four bytes is followed by a section tagged ZZZ1 with an
	    // int length of 3 and three zero bytes, then END.
	    out.write(saved, 0, saved.length - 4);
	    out.writeBytes("ZZZ1");
	    out.writeInt(3);
	    out.write(new byte[3]);
	    out.writeBytes("END.");
	}
	DrillDocument doc = load(f);
	// The unknown tag is reported through joinMessages while every page still loads.
	assertEquals("ZZZ1", doc.joinMessages());
	assertEquals(3, doc.getPageCount());
    }

    @Test
    void version7SavesAndLoadsBackUnchanged() throws IOException {
	DrillDocument doc = Drills.small();
	// A pose performance and a favorite are added so that the round trip covers them too.
	doc.getItem(0, 0).replacePerformance(new PoseState(doc.getItem(0, 0), doc.getViewSettings()));
	doc.getFavorites(-1).insert(new PathOptions(doc.getItem(0, 0).getPerformerId()));
	byte[] first = Files.readAllBytes(Drills.save(doc, 7, dir).toPath());
	DrillDocument back = load(new File(dir, "drill7.3dj"));
	// Saving into a second directory keeps the same file name, so the two outputs can be compared
	// byte for byte.
	File again = new File(dir, "again");
	again.mkdir();
	byte[] second = Files.readAllBytes(Drills.save(back, 7, again).toPath());
	assertArrayEquals(first, second);
	assertTrue(back.getItem(0, 0).hasPerformance());
	assertEquals(1, back.getFavorites(-1).size());
    }

    @Test
    void accentedAndLongTextsLoadBack() throws IOException {
	DrillDocument doc = Drills.small();
	doc.setTitle("Fête");
	Marker2 alice = doc.getCast(doc.getItem(0, 0).getPerformerId());
	alice.setName("José");
	alice.setDescription("x".repeat(200));
	TextureList textures = new TextureList();
	textures.add(new TextureEntry(1000, "tex/camisón.png"));
	// A 300-character name plus its prefix and suffix comes back cut to 255 characters. The
	// accented texts and the 200-character description come back whole.
	textures.add(new TextureEntry(1001, "tex/" + "x".repeat(300) + ".png"));
	doc.setTextures(textures, true);
	DrillDocument back = load(Drills.save(doc, 7, dir));
	assertEquals("tex/camisón.png", back.getTextures().findByModelId(1000).getFullPath());
	assertEquals(255, back.getTextures().findByModelId(1001).getFullPath().length());
	assertEquals("Fête", back.getTitle());
	Marker2 read = back.getCast(alice.getId());
	assertEquals("José", read.getName());
	assertEquals(200, read.getDescription().length());
	assertEquals(3, back.getPageCount());
    }

    @Test
    void olderVersionsSaveAndLoad() throws IOException {
	// Versions 6, 5 and 4 are each saved and loaded back, and each must report its own version and
	// count as old format.
	for (int version = 6; version >= 4; version--) {
	    DrillDocument doc = load(Drills.save(Drills.small(), version, dir));
	    assertEquals(version, doc.getFileMajorVersion());
	    assertTrue(doc.isOldFormat());
	    assertEquals(3, doc.getPageCount());
	    assertEquals(0.0f, doc.getItem(1, 0).position.x, 0.01f);
	    assertEquals("Alice", doc.getLabels().getLabel(0).getName());
	    assertEquals(2, doc.getSync().getCount() - 1);
	    assertEquals(1, doc.getPage(0).annotationCount());
	}
    }
}
