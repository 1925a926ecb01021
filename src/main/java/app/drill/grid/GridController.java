package app.drill.grid;

import app.core.Vec2;
import app.grid.EdgeKind;
import app.grid.GridLines;
import app.grid.GridModel;
import app.grid.GridView;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Paints the field grid of a GridView in two dimensions: the step marks of its GRID line and,
 * when a grid file is given, the field border (BORD) and its yard lines, hashes and ticks with the
 * yard numbers at the MARK/MRK2 distances from the side lines.
 */
public class GridController {
    private static final Color STEP_COLOR = new Color(216, 216, 216);
    private static final Color MINOR_COLOR = Color.gray;
    private static final Color LINE_COLOR = Color.black;

    private GridView view;
    private GridModel grid;
    private GridLines lines = null;

    // field border and label distances in grid units
    private boolean hasBorder = false;
    private float left, top, right, bottom;
    private float markX = 0, markY = 0, markW = 0;
    private float labelSize = 3;
    private Font labelFont = null;

    // border in pixels, set by refresh
    private int pixelLeft, pixelTop, pixelRight, pixelBottom;

    /**
     * @param view The view transform the grid is painted for.
     * @param grid The grid file lines, or null for step marks only.
     */
    public GridController(GridView view, GridModel grid) {
        this.view = view;
        this.grid = grid;
        reset();
    }

    public GridView getView() {
        return view;
    }

    /**
     * Reads the grid file lines again, then refreshes the pixel positions.
     */
    public void reset() {
        hasBorder = false;
        lines = null;
        if (grid != null) {
            lines = new GridLines(grid);
            for (int i = 0; i < grid.size(); i++) {
                String str = grid.getLine(i);
                if (str.startsWith("BORD")) {
                    // x1 y1 x2 y2
                    left = Math.min(GridModel.parseFloatToken(str, 1), GridModel.parseFloatToken(str, 3));
                    right = Math.max(GridModel.parseFloatToken(str, 1), GridModel.parseFloatToken(str, 3));
                    top = Math.min(GridModel.parseFloatToken(str, 2), GridModel.parseFloatToken(str, 4));
                    bottom = Math.max(GridModel.parseFloatToken(str, 2), GridModel.parseFloatToken(str, 4));
                    hasBorder = true;
                }
                if (str.startsWith("MARK")) {
                    markX = GridModel.parseFloatToken(str, 1);
                    markY = GridModel.parseFloatToken(str, 2);
                    labelSize = GridModel.parseFloatToken(str, 3);
                    markW = markY;
                }
                if (str.startsWith("MRK2")) {
                    markW = GridModel.parseFloatToken(str, 1);
                }
            }
        }
        refresh();
    }

    /**
     * Computes the pixel border from the current view transform.
     */
    public void refresh() {
        if (!hasBorder) {
            pixelLeft = 0;
            pixelTop = 0;
            pixelRight = view.getViewWidth();
            pixelBottom = view.getViewHeight();
            return;
        }
        Point a = view.toScreen(new Vec2(left, top));
        Point b = view.toScreen(new Vec2(right, bottom));
        pixelLeft = Math.min(a.x, b.x);
        pixelRight = Math.max(a.x, b.x);
        pixelTop = Math.min(a.y, b.y);
        pixelBottom = Math.max(a.y, b.y);
    }

    /**
     * The depth, in grid units, of the front row of yard numbers (the field's front edge when
     * the grid file places no numbers).
     */
    public float getPixelHeight() {
        return hasBorder ? bottom - markY : view.toModel(new Point(0, view.getViewHeight())).y;
    }

    /**
     * Paints step marks, border, field lines and yard numbers.
     */
    public void paintGrid(Graphics g) {
        Color saveColor = g.getColor();
        Font saveFont = g.getFont();
        labelFont = view.fitFont(g, new Font("Dialog", Font.PLAIN, 10), labelSize);
        paintSteps(g);
        if (hasBorder) {
            g.setColor(LINE_COLOR);
            g.drawRect(pixelLeft, pixelTop, pixelRight - pixelLeft, pixelBottom - pixelTop);
        }
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                paintLine(g, lines.edgeAt(i));
            }
        }
        g.setColor(saveColor);
        g.setFont(saveFont);
    }

    // one light line every markScale steps, through the origin
    private void paintSteps(Graphics g) {
        g.setColor(STEP_COLOR);
        int spacingX = Math.round(view.markX);
        int spacingY = Math.round(view.markY);
        if (spacingX < 4 || spacingY < 4) {
            return;
        }
        int startX = view.originX - ((view.originX - pixelLeft) / spacingX) * spacingX;
        for (int x = startX; x <= pixelRight; x += spacingX) {
            g.drawLine(x, pixelTop, x, pixelBottom);
        }
        int originY = view.originY + view.halfMark;
        int startY = originY - ((originY - pixelTop) / spacingY) * spacingY;
        for (int y = startY; y <= pixelBottom; y += spacingY) {
            g.drawLine(pixelLeft, y, pixelRight, y);
        }
    }

    private void paintLine(Graphics g, EdgeKind edge) {
        boolean vertical = edge.getOrientation() == EdgeKind.VERTICAL;
        float pos = edge.getPosition();
        switch (edge.getKind()) {
        case EdgeKind.MAJOR:
            g.setColor(LINE_COLOR);
            drawSegment(g, vertical, pos, vertical ? top : left, vertical ? bottom : right);
            if (edge.getLabel() != null && vertical) {
                drawLabel(g, edge.getLabel(), pos, top + markW);
                drawLabel(g, edge.getLabel(), pos, bottom - markY);
            } else if (edge.getLabel() != null) {
                drawLabel(g, edge.getLabel(), left + markX, pos);
                drawLabel(g, edge.getLabel(), right - markX, pos);
            }
            break;
        case EdgeKind.MINOR:
            g.setColor(MINOR_COLOR);
            drawSegment(g, vertical, pos, vertical ? top : left, vertical ? bottom : right);
            break;
        case EdgeKind.HASH:
        case EdgeKind.HASH_MINOR:
            // a short mark across every yard line it crosses
            g.setColor(edge.getKind() == EdgeKind.HASH ? LINE_COLOR : MINOR_COLOR);
            for (int i = 0; i < lines.size(); i++) {
                EdgeKind other = lines.edgeAt(i);
                if (other.getKind() == EdgeKind.MAJOR && other.getOrientation() != edge.getOrientation()) {
                    float at = other.getPosition();
                    drawSegment(g, vertical, pos, at - 0.5f, at + 0.5f);
                }
            }
            break;
        case EdgeKind.TICK:
            // a unit mark each grid unit from the middle out to the border
            g.setColor(LINE_COLOR);
            float low = vertical ? top : left;
            float high = vertical ? bottom : right;
            for (float at = 0; at <= Math.max(-low, high); at += 1.0f) {
                if (at <= high) {
                    drawSegment(g, !vertical, at, pos - 0.5f, pos + 0.5f);
                }
                if (-at >= low && at > 0) {
                    drawSegment(g, !vertical, -at, pos - 0.5f, pos + 0.5f);
                }
            }
            break;
        default:
            break;
        }
    }

    // a line at pos across the other axis from a to b, in grid units
    private void drawSegment(Graphics g, boolean vertical, float pos, float a, float b) {
        Point p1 = view.toScreen(vertical ? new Vec2(pos, a) : new Vec2(a, pos));
        Point p2 = view.toScreen(vertical ? new Vec2(pos, b) : new Vec2(b, pos));
        g.drawLine(p1.x, p1.y, p2.x, p2.y);
    }

    private void drawLabel(Graphics g, String text, float x, float y) {
        g.setFont(labelFont);
        FontMetrics metric = g.getFontMetrics();
        Point p = view.toScreen(new Vec2(x, y));
        g.drawString(text, p.x - metric.stringWidth(text) / 2, p.y + metric.getAscent() / 2);
    }
}
