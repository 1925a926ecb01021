/*
 * Builds grid-line markers in a jME scene from the tagged text lines of a GridModel. rebuild reads
 * the model in two passes: the first looks for a PSPL colour that overrides every line colour, and
 * the second reads borders, unit, colours, label mark and the VT/HZ line records. Each line record
 * becomes a WallRenderer whose spatials are added to the GameContext and tracked, so the next
 * rebuild removes them first. Border values and sizes are static, so all instances share them. The
 * last model is kept so that setHighlighted, setWide and updatePixels can redraw it, and each
 * rebuild resets and then reshows the cover, source and venue on the context.
 */
package app.performer;

import app.grid.EdgeKind;
import app.grid.GridModel;
import app.grid.GridView;

import java.awt.Color;
import java.util.Vector;

public class GridRenderer {
    /**
     * markers holds the WallRenderer objects and primitives holds every spatial they gave to the
     * context, so clearMarkers can take each one out of the scene again.
     */
    private Vector markers = new Vector();
    private Vector primitives = new Vector();
    private GameContext renderer;
    private GridModel layout = null;
    GridView settings;
    /**
     * Static, so every GridRenderer shares these border values and the latest BORD line read by
     * any instance sets them.
     */
    static float left;
    static float right;
    static float top;
    static float bottom;
    static float width;
    static float height;
    /**
     * Filled only by updatePixels from the mark and border values, the view scale and the origin.
     */
    int pixelMarkX = 0;
    int pixelMarkY = 0;
    int pixelMarkW = 0;
    int pixelLeft = 0;
    int pixelRight = 0;
    int pixelTop = 0;
    int pixelBottom = 0;
    float markX;
    float markY;
    float markZ;
    float markW;
    /**
     * True when the second token of a MRK2 line starts with "1".
     */
    boolean mark2Flag;
    /**
     * From the UNIT line; 0 switches major-line labels to distances measured from the border.
     */
    int unit;
    float extent;
    /**
     * When both metric and highlighted are true, rebuild draws no grid lines and shows the model's
     * source instead.
     */
    boolean highlighted = false;
    boolean metric = false;
    boolean showAxis = false;
    /**
     * Minor and hash-minor lines are drawn only when this is true.
     */
    boolean wide = false;
    boolean mirrorLabels = false;

    public GridRenderer(GameContext renderer, GridView settings) {
        this.renderer = renderer;
        this.settings = settings;
    }

    /**
     * Each spatial is recorded in primitives as it is added to the context, which lets
     * clearMarkers remove it later.
     */
    private void addMarker(WallRenderer l) {
        this.markers.add(l);
        for (com.jme3.scene.Spatial spatial : l.getSpatials()) {
            this.primitives.add(spatial);
            this.renderer.addSpatial(spatial, true);
        }
    }

    /**
     * The spatials must leave the context before the vectors are emptied, or the scene would keep
     * geometry that nothing tracks any more.
     */
    private void clearMarkers() {
        for (com.jme3.scene.Spatial spatial : (Vector<com.jme3.scene.Spatial>) this.primitives) {
            this.renderer.removeSpatial(spatial, true);
        }
        this.primitives.removeAllElements();
        this.markers.removeAllElements();
    }

    /**
     * Takes the largest of |left|, bottom, |right| and top, with at least 1. For example, left -3,
     * right 8, bottom 2 and top 5 give 8.
     */
    private float computeExtent() {
        float d_0 = Math.abs(left);
        if (d_0 < bottom) {
            d_0 = bottom;
        }
        if (d_0 < Math.abs(right)) {
            d_0 = Math.abs(right);
        }
        if (d_0 < top) {
            d_0 = top;
        }
        return Math.max(d_0, 1.0f);
    }

    /**
     * Scales 8-bit RGB to 0..1 and always uses alpha 1, so 255,128,0 becomes 1.0, about 0.502 and
     * 0.0.
     */
    private com.jme3.math.ColorRGBA toColor(Color c) {
        return new com.jme3.math.ColorRGBA((float) c.getRed() / 255.0f,
                (float) c.getGreen() / 255.0f, (float) c.getBlue() / 255.0f, 1.0f);
    }

    /**
     * A null model returns before anything is cleared, so the setters and updatePixels change
     * nothing in the scene until a model has been given.
     */
    public void rebuild(GridModel model) {
        if (model == null) {
            return;
        }
        this.metric = model.hasValidSource();
        this.showAxis = model.hasVenue();
        com.jme3.math.ColorRGBA majCol = com.jme3.math.ColorRGBA.White;
        com.jme3.math.ColorRGBA minCol = com.jme3.math.ColorRGBA.White;
        com.jme3.math.ColorRGBA hshCol = com.jme3.math.ColorRGBA.White;
        com.jme3.math.ColorRGBA cotCol = null;
        int edgeType = EdgeKind.VERTICAL;
        // Old markers go first so the lines below build the whole set anew.
        this.clearMarkers();
        // The first pass runs over every line before any colour is used, so a PSPL line takes
        // precedence wherever it appears in the model.
        for (int i = 0; i < model.size(); ++i) {
            String str = (String) model.elementAt(i);
            if (str.startsWith("PSPL")) {
                cotCol = this.toColor(GridModel.parseColor(str, 1));
                majCol = cotCol;
                minCol = cotCol;
                hshCol = cotCol;
            }
            if (str.startsWith("PSPC")) {
                this.toColor(GridModel.parseColor(str, 1));
            }
            if (!str.startsWith("STND")) {
                continue;
            }
            this.toColor(GridModel.parseColor(str, 1));
        }
        for (int i = 0; i < model.size(); ++i) {
            String str = (String) model.elementAt(i);
            str.startsWith("GRID");
            // Tokens 1 to 4 are left, right, bottom and top; the extent is recomputed each time
            // one of these lines is read.
            if (str.startsWith("BORD")) {
                left = GridModel.parseFloatToken(str, 1);
                right = GridModel.parseFloatToken(str, 2);
                bottom = GridModel.parseFloatToken(str, 3);
                top = GridModel.parseFloatToken(str, 4);
                this.extent = this.computeExtent();
            }
            if (str.startsWith("UNIT")) {
                this.unit = GridModel.parseIntToken(str, 1);
            }
            if (str.startsWith("MAJC") && cotCol == null) {
                majCol = this.toColor(GridModel.parseColor(str, 1));
            }
            if (str.startsWith("MINC") && cotCol == null) {
                minCol = this.toColor(GridModel.parseColor(str, 1));
            }
            if (str.startsWith("HASH") && cotCol == null) {
                hshCol = this.toColor(GridModel.parseColor(str, 1));
            }
            // markW defaults to markY here, so a MRK2 line only overrides it when it comes after
            // the MARK line.
            if (str.startsWith("MARK")) {
                this.markX = GridModel.parseFloatToken(str, 1);
                this.markY = GridModel.parseFloatToken(str, 2);
                this.markZ = GridModel.parseFloatToken(str, 3);
                WallRenderer.setLabelSize(Float.valueOf(this.markZ).floatValue());
                if (cotCol == null) {
                    this.toColor(GridModel.parseColor(str, 4));
                }
                this.markW = this.markY;
            }
            if (str.startsWith("MRK2")) {
                this.markW = GridModel.parseFloatToken(str, 1);
                this.mark2Flag = GridModel.getToken(str, 2).startsWith("1");
            }
            // && binds tighter than ||: the line is skipped when both metric and highlighted are
            // set, or when it is neither a VT nor an HZ record.
            if (this.metric && this.highlighted || !str.startsWith("VT") & !str.startsWith("HZ")) {
                continue;
            }
            float pos = GridModel.parseFloatToken(str, 1);
            if (str.startsWith("VT")) {
                edgeType = EdgeKind.VERTICAL;
            }
            if (str.startsWith("HZ")) {
                edgeType = EdgeKind.HORIZONTAL;
            }
            // hidden is true when token 2 starts with "0", and its negation is passed to the
            // marker. With unit 0, a vertical line at -4 with left -10 gives 10-4 = "6.0", which
            // is trimmed to "6".
            if (str.startsWith("VTMJ") | str.startsWith("HZMJ")) {
                boolean hidden = GridModel.getToken(str, 2).startsWith("0");
                String lbl;
                if (this.unit == 0) {
                    float pos2 = GridModel.parseFloatToken(str, 1);
                    if (edgeType == EdgeKind.VERTICAL) {
                        lbl = Float.toString(Math.abs(left) - Math.abs(pos2));
                    } else if (pos2 < 0.0f) {
                        lbl = Float.toString(Math.abs(right) - Math.abs(pos2));
                    } else {
                        lbl = Float.toString(Math.abs(top) - Math.abs(pos2));
                    }
                } else {
                    lbl = Float.toString(Math.abs(GridModel.parseFloatToken(str, 1)));
                }
                if (lbl.endsWith(".0")) {
                    lbl = lbl.substring(0, lbl.length() - 2);
                }
                // A zero label is shown as "G".
                if ("0".equals(lbl)) {
                    lbl = "G";
                }
                this.addMarker(new WallRenderer(this, edgeType, EdgeKind.MAJOR, majCol, pos, lbl, !hidden));
            }
            if ((str.startsWith("VTMN") | str.startsWith("HZMN")) && this.wide) {
                this.addMarker(new WallRenderer(this, edgeType, EdgeKind.MINOR, minCol, pos));
            }
            if (str.startsWith("VTHS") | str.startsWith("HZHS")) {
                this.addMarker(new WallRenderer(this, edgeType, EdgeKind.HASH, hshCol, pos));
            }
            if ((str.startsWith("VTHM") | str.startsWith("HZHM")) && this.wide) {
                this.addMarker(new WallRenderer(this, edgeType, EdgeKind.HASH_MINOR, hshCol, pos));
            }
            if (!(str.startsWith("VTTK") | str.startsWith("HZTK"))) {
                continue;
            }
            this.addMarker(new WallRenderer(this, edgeType, EdgeKind.TICK, hshCol, pos));
        }
        // Kept so later calls to rebuild(this.layout) can redraw the same model.
        this.layout = model;
        // left and bottom go together on one axis and right and top on the other, matching their
        // scaling in updatePixels.
        width = Math.abs(left) + Math.abs(bottom);
        height = Math.abs(right) + Math.abs(top);
        // Everything is reset first so that an overlay missing from the new model does not stay on
        // screen.
        this.renderer.resetCover();
        this.renderer.resetSource();
        this.renderer.resetVenue();
        if (model.hasCover()) {
            this.renderer.showCover(model.getCover());
        }
        this.renderer.refreshView();
        if (this.metric && this.highlighted) {
            this.renderer.showSource(model.getSource());
        }
        if (this.showAxis) {
            this.renderer.showVenue(model.getVenue());
        }
    }

    /**
     * left and bottom scale with pixelsPerX plus originX, and right and top with pixelsPerY plus
     * originY. For example, with pixelsPerX 10, left -2 and originX 100, pixelLeft is 80. It then
     * rebuilds the saved model.
     */
    void updatePixels() {
        this.pixelMarkX = Math.round(this.markX * this.settings.pixelsPerX);
        this.pixelMarkY = Math.round(this.markY * this.settings.pixelsPerY);
        this.pixelMarkW = Math.round(this.markW * this.settings.pixelsPerY);
        this.pixelLeft = Math.round(left * this.settings.pixelsPerX) + this.settings.originX;
        this.pixelBottom = Math.round(bottom * this.settings.pixelsPerX) + this.settings.originX;
        this.pixelRight = Math.round(right * this.settings.pixelsPerY) + this.settings.originY;
        this.pixelTop = Math.round(top * this.settings.pixelsPerY) + this.settings.originY;
        this.rebuild(this.layout);
    }

    float scaleValue(float f) {
        return f;
    }

    WallRenderer getMarker(int i) {
        return (WallRenderer) this.markers.elementAt(i);
    }

    int getShapeCount() {
        return this.markers.size();
    }

    com.jme3.asset.AssetManager getRoot() {
        return this.renderer.getAssetManager();
    }

    /**
     * Rebuilds only when the value changes, because it switches between grid lines and the source
     * display.
     */
    public void setHighlighted(boolean highlighted) {
        if (this.highlighted == highlighted) {
            return;
        }
        this.highlighted = highlighted;
        this.rebuild(this.layout);
    }

    public boolean isMetric() {
        return this.metric;
    }

    /**
     * Rebuilds only on a change, adding or dropping the minor and hash-minor lines.
     */
    public void setWide(boolean wide) {
        if (this.wide == wide) {
            return;
        }
        this.wide = wide;
        this.rebuild(this.layout);
    }
}
