package app.grid;

import java.util.Vector;

/**
 * The field lines of a grid (VT../HZ.. lines of a GridModel) with the step scale of its GRID
 * line, as FieldPositionFormatter measures spots against them.
 */
@SuppressWarnings("serial")
public class GridLines extends Vector<EdgeKind> {

    /**
     * Steps per grid unit across (lateral) and up and down (depth) the field.
     */
    public static class StepScale {
        public float lateralSteps = 1.0f;
        public float depthSteps = 1.0f;
    }

    private StepScale scale = new StepScale();

    /**
     * Major lines are labelled as the renderer labels them: with UNIT 0 by their distance from
     * the border (BORD -50 .. and a line at -5 gives "45"), otherwise by their position.
     */
    public GridLines(GridModel grid) {
        float left = 0, right = 0, top = 0;
        int unit = 0;
        for (int i = 0; i < grid.size(); i++) {
            String str = grid.getLine(i);
            if (str.startsWith("GRID")) {
                scale.lateralSteps = (float) GridModel.parseIntToken(str, 1) / GridModel.parseIntToken(str, 2);
                scale.depthSteps = (float) GridModel.parseIntToken(str, 3) / GridModel.parseIntToken(str, 4);
            }
            if (str.startsWith("BORD")) {
                left = GridModel.parseFloatToken(str, 1);
                right = GridModel.parseFloatToken(str, 2);
                top = GridModel.parseFloatToken(str, 4);
            }
            if (str.startsWith("UNIT")) {
                unit = GridModel.parseIntToken(str, 1);
            }
            if (!str.startsWith("VT") & !str.startsWith("HZ")) {
                continue;
            }
            int orientation = str.startsWith("VT") ? EdgeKind.VERTICAL : EdgeKind.HORIZONTAL;
            float pos = GridModel.parseFloatToken(str, 1);
            String key = str.substring(2, Math.min(4, str.length()));
            if (key.equals("MJ")) {
                float value;
                if (unit != 0) {
                    value = Math.abs(pos);
                } else if (orientation == EdgeKind.VERTICAL) {
                    value = Math.abs(left) - Math.abs(pos);
                } else if (pos < 0.0f) {
                    value = Math.abs(right) - Math.abs(pos);
                } else {
                    value = Math.abs(top) - Math.abs(pos);
                }
                String lbl = Float.toString(value);
                if (lbl.endsWith(".0")) {
                    lbl = lbl.substring(0, lbl.length() - 2);
                }
                add(new EdgeKind(orientation, EdgeKind.MAJOR_LINE, pos, lbl));
            } else if (key.equals("MN")) {
                add(new EdgeKind(orientation, EdgeKind.MINOR, pos, null));
            } else if (key.equals("HS")) {
                add(new EdgeKind(orientation, EdgeKind.HASH, pos, null));
            } else if (key.equals("HM")) {
                add(new EdgeKind(orientation, EdgeKind.HASH_MINOR, pos, null));
            } else if (key.equals("TK")) {
                add(new EdgeKind(orientation, EdgeKind.TICK, pos, null));
            }
        }
    }

    public EdgeKind edgeAt(int i) {
        return elementAt(i);
    }

    public StepScale getStepScale() {
        return scale;
    }
}
