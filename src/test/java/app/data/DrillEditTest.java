/*
 * Edits DrillDocument objects built by the Drills helpers and records each event a listener hears
 * as a short tag in heard, so a test can compare the exact sequence. Covers a new document, page
 * insertion and removal with the page table, linking, duplicating and merging pages, repeated
 * selection, and cast list changes.
 */
package app.data;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/**
 * Job 3: a new document, page edits, selection and cast changes, with the events they fire.
 */
class DrillEditTest {
    /**
     * JUnit makes a new instance for each test, so the list starts empty every time.
     */
    private final List<String> heard = new ArrayList<String>();

    /**
     * Turns each callback into a tag, adding the count, page id or selected performer id where the
     * event carries one.
     */
    private DrillDocument listen(DrillDocument doc) {
	doc.addListener(new EventAdapter() {
	    public void onItemOpened(Event e) { heard.add("reset"); }
	    public void onItemShown(Event e) { heard.add("opened"); }
	    public void onItemAdded(Event e) { heard.add("count " + e.getCount()); }
	    public void onItemMoved(Event e) { heard.add("table"); }
	    public void onItemChanged(Event e) { heard.add("page " + e.getId()); }
	    public void onItemSelected(Event e) { heard.add("selected " + e.getSelectedPerformerId()); }
	    public void onItemUnlocked(Event e) { heard.add("cast"); }
	});
	return doc;
    }

    @Test
    void newDocumentFromDefaultSettings() {
	DrillDocument doc = listen(new DrillDocument());
	// A new document must fire reset first and opened last, and it starts unmodified with default
	// view settings, units and title.
	doc.resetDocument(4, Drills.grid());
	assertEquals(4, doc.getPageCount());
	assertEquals("reset", heard.get(0));
	assertEquals("opened", heard.get(heard.size() - 1));
	assertFalse(doc.dirty);
	assertEquals(1, doc.getViewSettings().getFaceStyle());
	assertEquals("yards", doc.getUnitNameLong());
	assertEquals("Untitled", doc.getTitle());
    }

    @Test
    void insertAndRemovePagesMoveTheTable() {
	DrillDocument doc = Drills.small();
	doc.addLink(new PageLink(2, "end"));
	listen(doc);
	// Inserting at 1 moves the link from page 2 to page 3. The count event is heard before the
	// table event.
	doc.insertPageAt(1, new Page(doc));
	assertEquals(4, doc.getPageCount());
	assertEquals("end", doc.getPageTable().linkAt(3).name);
	assertEquals(List.of("count 4", "table"), heard);
	// Two removals at index 0 bring the link from page 3 down to page 1. Removing page 1 then
	// drops the link.
	doc.removePage(0);
	doc.removePage(0);
	assertEquals(2, doc.getPageCount());
	assertEquals("end", doc.getPageTable().linkAt(1).name);
	doc.removePage(1);
	assertNull(doc.getPageTable().linkAt(1));
    }

    @Test
    void duplicateLinkAndMergePages() {
	DrillDocument doc = Drills.small();
	Performer b = doc.getItem(0, 1);
	// B is on pages 0 and 1 only: linking page 1 forward marks it kind 1 (type A).
	assertTrue(doc.linkPages(1, DrillDocument.DIR_FORWARD));
	Performer b1 = doc.findItem(b.getPerformerId(), 1);
	assertTrue(b1.isTypeA());
	// Linking the same page with DIR_NONE returns false.
	assertFalse(doc.linkPages(1, DrillDocument.DIR_NONE));

	// Duplicating page 1 forward copies B onto page 2 as type C, at the y of 8 it has on page 1,
	// and turns B on page 1 into type B.
	doc.duplicatePageItems(1, DrillDocument.DIR_FORWARD);
	Performer copy = doc.findItem(b.getPerformerId(), 2);
	assertNotNull(copy);
	assertTrue(copy.isTypeC());
	assertEquals(8.0f, copy.position.y, 0.01f);
	assertTrue(b1.isTypeB());

	// The listener is added only here, so the edits above are not recorded.
	listen(doc);
	doc.getPage(2).addJoint(new Performer(doc.getItem(1, 0)));
	doc.getPage(2).removeJoint(doc.findItem(doc.getItem(0, 0).getPerformerId(), 2));
	doc.getPage(2).sortById();
	// Page 2 now equals page 1, so it folds into it; page 1 differs from page 0, which ends it.
	doc.mergeAdjacentPages();
	// The merge fires exactly one page change event, for page 2.
	assertEquals(List.of("page 2"), heard);
    }

    @Test
    void selectionChangesAreHeardOnce() {
	DrillDocument doc = listen(Drills.small());
	Performer a = doc.getItem(0, 0);
	// Selecting the same performer twice must fire events only once. Each real change fires a page
	// event and then a selection event.
	doc.setSelectedPerformerId(a.getPerformerId(), 0);
	doc.setSelectedPerformerId(a.getPerformerId(), 0);
	assertTrue(doc.isSelected(a));
	assertFalse(doc.isSelected(doc.getItem(0, 1)));
	// An id of -1 clears the selection.
	doc.setSelectedPerformerId((short) -1, 0);
	assertFalse(doc.hasSelection());
	assertEquals(List.of("page 0", "selected " + a.getPerformerId(), "page 0", "selected -1"), heard);
    }

    @Test
    void castChanges() {
	DrillDocument doc = listen(Drills.small());
	short b = doc.getItem(0, 1).getPerformerId();
	LabelPainter more = new LabelPainter();
	more.add(new Marker2(b, "S2", "Bob"));
	more.add(new Marker2((short) 99, "X9", "Nobody"));
	// A list naming B and the unused id 99 leaves three entries, and the empty list after it
	// removes none.
	doc.setCastList(more);
	doc.setCastList(new LabelPainter());
	assertEquals(3, doc.getLabels().size());
	// pruneCast drops id 99, which no page uses.
	doc.pruneCast();
	assertEquals(2, doc.getLabels().size());
	assertNull(doc.getCast((short) 99));
	doc.applyCastToDocument();
	assertEquals('B', doc.getCast(b).symbolChar);
	assertEquals(1, doc.getLabels().findExact("bob").length);
	assertEquals(2, doc.getLabels().getRate());
	// Only the two setCastList calls fire cast events; pruning and applying fire none.
	assertEquals(List.of("cast", "cast"), heard);
    }
}
