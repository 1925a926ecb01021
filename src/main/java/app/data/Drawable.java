package app.data;

import app.grid.GridView;
import java.awt.Graphics;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An annotation drawn on a page of a drill: kind 2 polyline, 4 image shape, 8 marker. Each kind
 * saves its own record, starting with the kind byte.
 */
public abstract class Drawable implements Cloneable {
    public int kind = 0;
    public short id = 0;
    protected boolean visible = true;
    protected DrillDocument document = null;

    public Drawable() {
    }

    public Drawable(DrillDocument doc) {
        this.document = doc;
    }

    public int getType() {
        return kind;
    }

    public boolean isKind(int k) {
        return getType() == k;
    }

    public boolean isVisible() {
        return visible;
    }

    public abstract void save(DataOutputStream dos) throws IOException;

    @Override
    public abstract Object clone();

    /**
     * Computes the screen points for the view before drawing.
     */
    public abstract void prepare(GridView gv);

    public abstract void clearPoints();

    public abstract void draw(Graphics g, GridView gv);

    /**
     * Draws on the given page; kinds that hang on a performer of the page override this.
     */
    public void drawOnPage(Graphics g, Page page, GridView gv) {
        draw(g, gv);
    }
}
