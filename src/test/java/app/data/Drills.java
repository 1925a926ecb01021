package app.data;

import app.core.Vec2;
import app.grid.GridModel;
import app.grid.GridView;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.swing.ProgressMonitor;

/**
 * Small drills made with the program's own calls, saved with its own writers.
 */
class Drills {
    static GridModel grid() {
	GridModel grid = new GridModel();
	grid.add("GRID 8 5 8 5 0 2");
	grid.add("BORD -50 -26.67 50 26.67");
	grid.add("UNIT 0");
	return grid;
    }

    /**
     * Three pages; performer A (symbol 'A', colour 1) walks -5 -> 0 -> 5 on the 50 line, performer
     * B (symbol 'B', colour 2) stands at (10, 8) on pages 0 and 1. Cast: A is "T1 Alice". Page 0
     * has a marker; the sync has three stamps.
     */
    static DrillDocument small() {
	DrillDocument doc = new DrillDocument();
	doc.resetDocument(3, grid());
	GridView gv = new GridView();
	Performer a = new Performer(new Vec2(-5, 0), gv);
	a.symbol = 'A';
	a.colorIndex = 1;
	doc.getPage(0).addJoint(a);
	Performer b = new Performer(new Vec2(10, 8), gv);
	b.symbol = 'B';
	b.colorIndex = 2;
	doc.getPage(0).addJoint(b);
	Performer a1 = new Performer(a);
	a1.resetPosition(new Vec2(0, 0), gv);
	doc.getPage(1).addJoint(a1);
	doc.getPage(1).addJoint(new Performer(b));
	Performer a2 = new Performer(a);
	a2.resetPosition(new Vec2(5, 0), gv);
	doc.getPage(2).addJoint(a2);

	LabelPainter cast = new LabelPainter();
	cast.add(new Marker2(a.getPerformerId(), "T1", "Alice"));
	doc.setCastList(cast);

	Marker m = new Marker(doc);
	m.id = 7;
	m.ends[0] = new Vec2(1, 2);
	m.ends[1] = new Vec2(3, 4);
	ItemSet items = new ItemSet();
	items.add(m);
	doc.addToPageList(0, items);

	doc.getSync().setPath("file:song.ogg", true);
	doc.getSync().addSample(0);
	doc.getSync().addSample(2000);
	doc.getSync().addSample(4500);
	doc.setTitle("Opener");
	return doc;
    }

    static File save(DrillDocument doc, int version, File dir) throws IOException {
	File f = new File(dir, "drill" + version + DrillDocument.EXT_JOB);
	try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
	    ProgressMonitor pm = new ProgressMonitor(null, "Saving", null, 0, 4);
	    if (version == 7) {
		doc.save(out, 7, pm);
	    } else if (version == 6) {
		doc.saveVersion6(out, 6, pm);
	    } else if (version == 5) {
		doc.saveVersion5(out, 5, pm);
	    } else {
		doc.saveVersion4(out, 4, pm);
	    }
	}
	return f;
    }
}
