package ipas.threed;

import app.core.Vec2;
import app.data.DrillDocument;
import app.data.LabelPainter;
import app.data.Marker2;
import app.data.Performer;
import app.data.PoseState;
import app.grid.GridModel;
import app.grid.GridView;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

import javax.swing.ProgressMonitor;

/**
 * Made the sample lesson's drill (run once): two pages, Alice (T1) and Bob (T2) crossing the
 * field in four seconds, saved by the program's own writer. Usage: SampleDrillMaker file.3dj
 */
public class SampleDrillMaker {
	public static void main(String[] args) throws Exception {
		save(new float[][][] { { { -10, 0 }, { 10, 5 } }, { { -4, 0 }, { 4, 5 } } }, 4000, null, args[0]);
	}

	/** Saves the drill of Alice and Bob at the spots [page][performer], the second page at millis, with its sound (or null). */
	static void save(float[][][] spots, int millis, String sound, String path) throws Exception {
		GridModel grid = new GridModel();
		grid.addElement("GRID 8 5 8 5 0 4");
		grid.addElement("BORD -50 -26.67 50 26.67");
		for (int x = -50; x <= 50; x += 5) grid.addElement("VTMJ " + x + " 1");
		DrillDocument drill = new DrillDocument();
		drill.resetDocument(2, grid);
		GridView view = new GridView();
		for (int page = 0; page < 2; page++) {
			for (int i = 0; i < 2; i++) {
				Performer p = new Performer(new Vec2(spots[page][i][0], spots[page][i][1]), view);
				p.setPerformerId(null, (short) (i + 1));
				p.symbol = (char) ('A' + i);
				PoseState pose = new PoseState();
				pose.setBodyType(1000);
				pose.setHatType(8000);
				pose.setEquipmentType(100);
				pose.setWalkStyle(PoseState.STEP_STANDARD);
				pose.setStandStyle(PoseState.MARCH_MARK_TIME);
				pose.setFaceStyle(PoseState.FACING_FOLLOW);
				p.setPerformance(pose);
				drill.getPage(page).addJoint(p);
			}
		}
		LabelPainter cast = new LabelPainter();
		cast.add(new Marker2((short) 1, "T1", "Alice"));
		cast.add(new Marker2((short) 2, "T2", "Bob"));
		drill.setCastList(cast);
		drill.getSync().addSample(0);
		if (sound != null) drill.getSync().setPath("file:" + sound, false);
		drill.getSync().addSample(millis);
		drill.setTitle("Opener");
		drill.showLabels = false;
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
			drill.save(out, DrillDocument.MAJOR_VERSION, new ProgressMonitor(null, "Saving", null, 0, 4));
		}
	}
}
