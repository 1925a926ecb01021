/*
 * Converts between model coordinates and screen pixels for a grid drawn in a view of known pixel
 * size, and snaps model points to fractions of a grid step. Each setter stores its input and calls
 * recompute, which derives the scales, origin, mark spacing and snap steps from zoom, view size,
 * units, spans and cursor, then calls fireChanged so registered GridListeners see the new
 * geometry. loadGrid takes units, spans, mark scale and borders from the GRID and BORD lines of a
 * GridModel. The public fields can be written directly, but then derived values stay stale until
 * some setter runs recompute.
 */
package app.grid;

import app.core.FloatList;
import app.core.Vec2;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

/**
 * Manage a set of grid marks
 * that can be expanded by zoom.
 *
 * The view is centered on a cursor offset in
 * pixel coordinates.
 */
public class GridView
{
    public static final int SNAP_WHOLE = 1;
    public static final int SNAP_HALF = 2;
    public static final int SNAP_QUARTER = 4;
    public static final int SNAP_EIGHTH = 8;
    public static final int SNAP_SIXTEENTH = 16;
	private int snapLevel = SNAP_WHOLE;
    private int viewWidth = 100;
    private int viewHeight = 100;
    /**
     * Starts at 150; the initial pixelScale of 150 * 0.525 = 78.75 is replaced in the constructor,
     * because recompute sets pixelScale to zoom * viewHeight / viewWidth, which is 150 for the
     * default 100x100 view.
     */
    public int zoom = 100 + 50; // pixels used to span X-axis
	public float pixelScale = zoom * 0.525f;
    public float markX;
    public float markY;
    public float pixelsPerX;
    public float pixelsPerY;
    public float unitWidth;
    public float unitHeight;
    public float aspectRatio;
    public float spanRatio;
    public int   reservedB = 0;
    public int   halfMark = 0;
    public int   unitsX = 8;
    public int   unitsY = 5;
    public int   spanX = unitsX; // span of X axis in native units
    public int   spanY = unitsY; // span of Y axis in native units
    public int   originX; // pixel origin on 0,0
    public int   originY; // pixel origin on 0,0
    /**
     * recompute multiplies the cursor by pixelsPerX and pixelsPerY and adds it to the view centre,
     * so the cursor shifts originX and originY.
     */
    private int   cursorX = 0; // offset of the view center
    private int   cursorY = 0; // offset of the view center
    /**
     * markX and markY are unitWidth and unitHeight times this factor, and only the value 4 makes
     * recompute set a nonzero halfMark.
     */
    private int markScale = 2; // each spacing is actually n marks
    private float stepWhole = 1; // size of snap steps
    private float stepHalf = 1;
    private float stepQuarter = 1;
    private float stepEighth = 1;
    private float stepSixteenth = 1;
    private boolean mirrored = false;
    /**
     * Filled from a BORD line by loadGrid; maxBorder compares A and C by absolute value but B and
     * D by signed value.
     */
    private float borderA = 0;
    private float borderB = 0;
    private float borderC = 0;
    private float borderD = 0;
    public float borderScale = 1;
    public float dotSize = 0; // performer dot size in pixels
    private Vector listeners = new Vector();
	private String fontPath = "lib/fonts/Arial.f3d";
    public int   reservedR = 0;

    public GridView() {
        recompute();
    }
    public GridView(String fp) {
        if (fp != null)
			fontPath = fp;
        recompute();
    }
    public GridView(GridView v2) {
        copyFrom(v2);
        recompute();
    }

    /**
     * With the defaults (100x100 view, zoom 150, units 8x5, spans 8x5) this gives aspectRatio 1.6,
     * pixelsPerX and pixelsPerY about 0.667, originX and originY 50, unitWidth 100/240 ≈ 0.417 and
     * stepWhole 0.625.
     */
    private void recompute() {
	{
            // Scaling zoom by the view's height-to-width ratio makes pixelsPerY = viewHeight /
            // pixelScale equal viewWidth / zoom, so both axes get the same pixels per model unit.
            pixelScale = (float) zoom * viewHeight / viewWidth;
	}
        aspectRatio = (float)unitsX / unitsY;
        spanRatio = (float)spanX / spanY;
        float widthTotal = zoom * aspectRatio;
        float heightTotal = pixelScale * spanRatio;
        unitWidth = viewWidth / widthTotal;
        unitHeight = viewHeight / heightTotal;
        pixelsPerX = viewWidth / (float)zoom;
        pixelsPerY = viewHeight / (float)pixelScale;
        originX = (viewWidth/2) + (int)(cursorX * pixelsPerX);
        originY = (viewHeight/2) + (int)(cursorY * pixelsPerY);
        markX = unitWidth * markScale;
        markY = unitHeight * markScale;
        if (markScale == 4) {
            // Half of the vertical mark spacing, rounded to whole pixels.
            halfMark = Math.round(markY / 2);
        } else {
            halfMark = 0;
        }
        // Snap steps are fractions of 1 / aspectRatio; with 8x5 units that is 0.625, 0.3125,
        // 0.15625, 0.078125 and 0.0390625.
        stepWhole = 1 / aspectRatio;
        stepHalf = stepWhole/2;
        stepQuarter = stepWhole/4;
        stepEighth = stepWhole/8;
        stepSixteenth = stepWhole/16;
        fireChanged();
    }

    /**
     * Returns the largest of |A|, B, |C| and D; for example A=-3, B=2, C=-1, D=1 gives 3.
     */
    private float maxBorder() {
        float m0 = Math.abs(borderA);
        m0 = m0 < borderB? borderB : m0;
        m0 = m0 < Math.abs(borderC)? Math.abs(borderC) : m0;
        m0 = m0 < borderD? borderD : m0;
        return m0;

    }

    /**
     * mirrored, the borders, borderScale, dotSize, the reserved fields and the listener list are
     * not copied, so a copy starts unmirrored with no listeners.
     */
    private void copyFrom(GridView a) {
        viewWidth = a.viewWidth;
        viewHeight = a.viewHeight;
        zoom = a.zoom;
        pixelScale = a.pixelScale;
        markX = a.markX;
        markY = a.markY;
        pixelsPerX = a.pixelsPerX;
        pixelsPerY = a.pixelsPerY;
        unitWidth = a.unitWidth;
        unitHeight = a.unitHeight;
        aspectRatio = a.aspectRatio;
        spanRatio = a.spanRatio;
        unitsX = a.unitsX;
        unitsY = a.unitsY;
        spanX = a.spanX;
        spanY = a.spanY;
        originX = a.originX;
        originY = a.originY;
        cursorX = a.cursorX;
        cursorY = a.cursorY;
        markScale = a.markScale;
        snapLevel = a.snapLevel;
        stepWhole = a.stepWhole;
        stepHalf = a.stepHalf;
        stepQuarter = a.stepQuarter;
        stepEighth = a.stepEighth;
        stepSixteenth = a.stepSixteenth;
        fontPath = a.fontPath;
    }

    public void setMirrored (boolean state) {
        mirrored = state;
        recompute();
    }

    public boolean isMirrored () {
        return mirrored;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * Because pixelsPerX is viewWidth / zoom, a positive b fits more model width into the view and
     * draws each unit with fewer pixels.
     */
    public void zoomBy(int b) {
        setZoom (zoom + b);
    }

    /**
     * Has no unchanged-value check, so listeners are notified even when the zoom is the same.
     */
    public void setZoom(int a) {
        zoom = a;
        recompute();
    }

    /**
     * Sets all four values before one recompute, so listeners get one notification instead of up
     * to four.
     */
    public void setUnits(int newMarksX, int newMarksY, int newSpanX, int newSpanY) {
        unitsX = newMarksX;
        unitsY = newMarksY;
        spanX = newSpanX;
        spanY = newSpanY;
        recompute();
    }

    /**
     * This setter and the ones below return early on an unchanged value, so no change event fires.
     */
    public void setUnitsX(int a) {
        if (unitsX == a) {
            return;
        }
        unitsX = a;
        recompute();
    }

    public void setUnitsY(int a) {
        if (unitsY == a) {
            return;
        }
        unitsY = a;
        recompute();
    }

    public void setSpanX(int a) {
        if (spanX == a) {
            return;
        }
        spanX = a;
        recompute();
    }

    public void setSpanY(int a) {
        if (spanY == a) {
            return;
        }
        spanY = a;
        recompute();
    }

    public void setMarkScale(int a) {
        if (markScale == a) {
            return;
        }
        markScale = a;
        recompute();
    }

    public void setCursorY(int a) {
        if (cursorY == a) {
            return;
        }
        cursorY = a;
        recompute();
    }

    public void setCursorX(int a) {
        if (cursorX == a) {
            return;
        }
        cursorX = a;
         recompute();
   }

     public void setCursor(int newCursorX, int newCursorY) {
        if (cursorX == newCursorX && cursorY == newCursorY) {
            return;
        }
        cursorX = newCursorX;
        cursorY = newCursorY;
        recompute();
    }

	/**
	 * Only stores the level; nothing is recomputed or fired, and a value other than the SNAP
	 * constants snaps to whole steps in snapToLevel.
	 */
	public void setSnapLevel(int newLevel) {
		snapLevel = newLevel;
	}

	public Vec2 snapToGrid (Vec2 v2) {
		return snapToLevel(v2,snapLevel);
	}

	/**
	 * Works on a copy of the point and rounds each coordinate half away from zero: it adds half a
	 * step in the sign's direction, then intValue truncates toward zero. For example, step 0.625
	 * and x=0.9 give 1.2125 / 0.625 = 1.94, which truncates to 1, so x becomes 0.625; x=-0.9
	 * becomes -0.625.
	 */
	public Vec2 snapToLevel (Vec2 v2, int level) {
		Vec2 v3 = new Vec2(v2);
		float stepSize = stepWhole;
		if (level == SNAP_HALF) {
			stepSize = stepHalf;
		}
		if (level == SNAP_QUARTER) {
			stepSize = stepQuarter;
		}
		if (level == SNAP_EIGHTH) {
			stepSize = stepEighth;
		}
		if (level == SNAP_SIXTEENTH) {
			stepSize = stepSixteenth;
		}
		if (v3.x < 0) {
			v3.x -= (stepSize/2) ;
		}
		if (v3.x > 0) {
			v3.x += (stepSize/2) ;
		}
		if (v3.y < 0) {
			v3.y -= (stepSize/2) ;
		}
		if (v3.y > 0) {
			v3.y += (stepSize/2) ;
		}
		v3.x = stepSize * new Float(v3.x / stepSize).intValue();
		v3.y = stepSize * new Float(v3.y / stepSize).intValue();
		return v3;
	}
	
    /**
     * Behaves the same as setCursor.
     */
    public void setCursorPosition(int x, int y) {
        if (cursorX == x && cursorY == y) {
            return;
        }
        cursorX = x;
        cursorY = y;
        recompute();
    }

    public Point getCursor() {
        return new Point(cursorX,cursorY);
    }

    public void setViewSizeXY(int nw, int nh) {
        // Rejecting non-positive sizes keeps viewWidth and viewHeight positive; recompute divides
        // by them.
        if (nw <= 0 || nh <= 0) {
            return;
        }
        if (viewWidth == nw && viewHeight == nh) {
            return;
        }
        viewWidth = nw;
        viewHeight = nh;
        recompute();
    }

    public void setViewSize(Dimension d) {
        setViewSizeXY(d.width,d.height);
    }

    public Dimension getViewSize() {
        return new Dimension(viewWidth,viewHeight);
    }

    /**
     * Zoom so that the given bounds plus margin fit the view.
     */
    public void fitToBounds (float bleft, float btop, float bright, float bbottom, float margin) {
        // Example: view 200x100, bounds 10x10, margin 0. r2 = 100*10/200 = 5 < 10, so the width
        // needed to show height 10 is 200*10/100 = 20, which becomes fitWidth; zoom 20 gives 10
        // pixels per unit, and the 10-unit height fills the 100 pixels.
        float fitWidth = (bright - bleft) + margin;
        float fitHeight = (bbottom - btop) + margin;
        Dimension vs = getViewSize();
        float r2 = vs.height*fitWidth/vs.width;
        if (r2 < fitHeight) {
            r2 = vs.width*fitHeight/vs.height;
            if (r2 < fitWidth) {
                r2 = vs.height*fitWidth/vs.width;
            } else {
                fitWidth = r2;
            }
        }
        setZoom(Math.round(fitWidth));
    }

    public Vec2 toModel (Point screenPoint) {
        // Inverts toScreen. With the defaults, screen x 80 gives (80-50) / 0.667 = 45, and
        // toScreen maps 45 back to 80.
        float x = (screenPoint.x - originX) / (mirrored ? -pixelsPerX : pixelsPerX);
        float y = (screenPoint.y - originY) / (mirrored ? -pixelsPerY : pixelsPerY);
        return new Vec2(x,y);
    }

    /**
     * Each coordinate is rounded to the nearest pixel, so a model-to-screen-to-model round trip
     * loses sub-pixel precision.
     */
    public Point toScreen (Vec2 modelVec) {
        if (mirrored) {
            return new Point(
                    -Math.round(modelVec.x * pixelsPerX) + originX,
                    -Math.round(modelVec.y * pixelsPerY) + originY
                    );
        } else {
            return new Point(
                    Math.round(modelVec.x * pixelsPerX) + originX,
                    Math.round(modelVec.y * pixelsPerY) + originY
                    );
        }
    }

    public float pixelsToUnits (float pixelSize) {
        // Divides by aspectRatio only, not by the pixel scales; with 8x5 units, 16 becomes 10.
        return (pixelSize / aspectRatio);
    }

    /**
     * Overwrites each value of the given list in place and returns that same list.
     */
    public FloatList scaleAll (FloatList fl) {
        for (int i = 0; i < fl.size(); i++) {
            fl.setValueAt(pixelsToUnits(fl.valueAt(i)),i);
        }
        return fl;
    }

    public float unitsToPixels (float unitSize) {
        return (unitSize * aspectRatio);
    }

    /**
     * Token 1 is the word after the keyword. Each GRID line overwrites the previous one, reading
     * tokens 1 to 4 and 6 but not 5. A missing or non-numeric token makes Integer.parseInt throw
     * NumberFormatException. recompute, and so the change event, runs only when a GRID line was
     * seen, so a BORD line alone changes borders silently.
     */
    public void loadGrid(GridModel aGrid) {
        boolean hasLoaded = false;
        for (int idx = 0; idx < aGrid.size(); idx++) {
            String l = (String)aGrid.elementAt(idx);
            if (l.startsWith("GRID")) {
                unitsX = GridModel.parseIntToken(l, 1);
                unitsY = GridModel.parseIntToken(l, 2);
                spanX = GridModel.parseIntToken(l, 3);
                spanY = GridModel.parseIntToken(l, 4);
                markScale = GridModel.parseIntToken(l, 6);
                hasLoaded = true;
            }
            if (l.startsWith("BORD")) {
                // BORD tokens are assigned in the order A, C, B, D, so tokens 1 and 3 form the X
                // pair that getBorderMidX averages, and tokens 2 and 4 the Y pair.
                borderA = GridModel.parseFloatToken(l, 1);
                borderC = GridModel.parseFloatToken(l, 2);
                borderB = GridModel.parseFloatToken(l, 3);
                borderD = GridModel.parseFloatToken(l, 4);
                borderScale=maxBorder();
            }
        }
        if (hasLoaded) {
            recompute();
        }
    }

    public float getBorderMidX () {
        float r = (borderA + borderB) / 2;
        return r;
    }

    public float getBorderMidY () {
        float r = (borderC + borderD) / 2;
        return r;
    }

    /**
     * Scan font sizes for one whose ascent fills a given span.
     * Returns the given font if none is found.
     */
    public Font fitFont (Graphics g, Font f, float pixelSpan) {
        if (getViewHeight() == 0) {
           return f;
        }

        // Sizes are tried from 8 upward for at most 100 attempts, sizes 8 to 107; if none reaches
        // the target, the counter drops below zero and the given font is returned.
        int safetyCount = 100;
        // The span is converted to pixels with the vertical scale before comparing with font
        // ascent.
        int targetSize = Math.round(pixelSpan * pixelsPerY);
        int testSize = 7; // minimum size
        Font textFont = null;
        do {
            if (--safetyCount < 0) {
               break;
            }
            textFont = new Font(f.getFontName(), f.getStyle(), ++testSize);
            int fontAscent = g.getFontMetrics(textFont).getAscent();
            if (fontAscent >= targetSize) {
               break; // large enough
            }
        }
        while (true);
        return (safetyCount < 0) ? f : textFont;
     }

     /**
      * Size of the font that fits a given span.
      * Returns 12 without graphics.
      */
     public int fittedFontSize (Graphics g, Font f, float pixelSpan) {
         if (g == null) {
             return 12;
         }
        Font t = fitFont(g,f,pixelSpan);
        return (t == null) ? 12 : t.getSize();
     }

    public String getFontPath() {
		return fontPath;
	}

    public void setFontPath(String p) {
		fontPath = p;
	}

    /**
     * fireChanged copies the listener list under this same lock and calls listeners outside it, so
     * a listener may add or remove listeners during a callback without changing the current
     * dispatch.
     */
    public synchronized void addListener(GridListener gridListener) {
        listeners.addElement(gridListener);
    }

    public synchronized void removeListener(GridListener gridListener) {
        listeners.removeElement(gridListener);
    }

    public void fireChanged() {
        GridEvent e = new GridEvent(this);
        Object[] snapshot;
        synchronized (this) {
            snapshot = listeners.toArray();
        }
        for (int i=0; i<snapshot.length; i++) {
            ((GridListener)snapshot[i]).gridChanged(e);
        }
    }

}
