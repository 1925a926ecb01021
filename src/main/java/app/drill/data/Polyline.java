/*
 * Stores an open path of grid-unit vertices with a pixel line width, reads and writes it as a
 * binary record, and draws it as connected segments. The stream constructor expects the record
 * after its kind byte, in the order that save writes. prepare converts every vertex to screen
 * points, and draw prepares lazily. clearPoints drops the points so the next draw follows a
 * changed view.
 */
package app.drill.data;

import app.core.Vec2;
import app.data.Drawable;
import app.data.DrillDocument;
import app.grid.GridView;
import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A path drawn on a page (kind 2): vertices in grid units and a line width in pixels.
 */
public class Polyline extends Drawable {
    public static final int TYPE_CODE = 2;

    /**
     * Empty by default, so an unread path saves a count of 0 and draws nothing.
     */
    public Vec2 vertices[] = new Vec2[0];
    public int lineWidth = 1;
    private Point points[] = null;

    public Polyline(DrillDocument doc) {
        super(doc);
        this.kind = TYPE_CODE;
    }

    /**
     * Reads the record after its kind byte: id, line width, vertex count and the vertices.
     */
    public Polyline(DrillDocument doc, DataInputStream dis) throws IOException {
        this(doc);
        this.id = dis.readShort();
        // The width is stored in one signed byte, matching the writeByte in save.
        this.lineWidth = dis.readByte();
        int n = dis.readShort();
        vertices = new Vec2[n];
        for (int i = 0; i < n; i++) {
            vertices[i] = new Vec2(dis.readFloat(), dis.readFloat());
        }
    }

    @Override
    public void save(DataOutputStream dos) throws IOException {
        dos.writeByte(kind);
        dos.writeShort(id);
        dos.writeByte(lineWidth);
        dos.writeShort(vertices.length);
        for (Vec2 v : vertices) {
            dos.writeFloat(v.x);
            dos.writeFloat(v.y);
        }
    }

    @Override
    public Object clone() {
        Polyline copy = new Polyline(document);
        copy.id = id;
        copy.lineWidth = lineWidth;
        // A deep copy of the vertices, so editing the copy's points leaves the original unchanged.
        copy.vertices = new Vec2[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            copy.vertices[i] = new Vec2(vertices[i]);
        }
        return copy;
    }

    @Override
    public void prepare(GridView gv) {
        // Built parallel to vertices, so index i on screen is vertex i.
        points = new Point[vertices.length];
        for (int i = 0; i < vertices.length; i++) {
            points[i] = gv.toScreen(vertices[i]);
        }
    }

    @Override
    public void clearPoints() {
        points = null;
    }

    @Override
    public void draw(Graphics g, GridView gv) {
        if (!isVisible()) return;
        if (points == null) prepare(gv);
        Graphics2D g2d = (Graphics2D) g;
        // The previous stroke is saved and restored so later drawing on the same Graphics keeps
        // its own width.
        Stroke saved = g2d.getStroke();
        g2d.setStroke(new BasicStroke(lineWidth));
        // Starting at 1 draws one segment per consecutive pair: three vertices give two segments,
        // and a single vertex gives none.
        for (int i = 1; i < points.length; i++) {
            g.drawLine(points[i - 1].x, points[i - 1].y, points[i].x, points[i].y);
        }
        g2d.setStroke(saved);
    }
}
