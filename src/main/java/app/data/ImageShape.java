/*
 * Holds one prop's two ends, depth, rotation, layer, shape type and image index, and reads and
 * writes them as a fixed-order binary record. The stream constructor reads the fields after the
 * kind byte in the same order that save writes them. Drawing is two-stage: prepare turns the ends
 * into screen points and scales the image to the box they span. draw calls prepare on first use,
 * and clearPoints drops both so the next draw recomputes them for a changed view.
 */
package app.data;

import app.core.Vec2;
import app.grid.GridView;
import common.util.FileUtil;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A prop on the field (kind 4): a shape between two grid-space ends with a depth, a rotation and
 * a drawing layer, shown with an image of the document's image library. Shape types: 1
 * front/back panel, 2 cylinder, 3 vertical circle, 4 sphere, anything else a box.
 */
public class ImageShape extends Drawable {
    public static final int TYPE_CODE = 4;

    /**
     * Both ends must be set before save, clone, prepare or draw, since each reads both of them.
     */
    public Vec2 ends[] = new Vec2[2];
    public float depth = 0;
    public float rotation = 0;
    public float layer = 0;
    public int shapeType = 0;
    /**
     * -1 means no image, so getImageName returns null and draw shows only the outline.
     */
    public short imageID = -1;
    // The image scaled to the view, made by prepare; null until then.
    public Image cache = null;
    /**
     * The screen positions of the two ends, computed by prepare; null forces draw to prepare
     * again.
     */
    private Point point[] = null;

    public ImageShape(DrillDocument doc) {
        super(doc);
        this.kind = TYPE_CODE;
    }

    /**
     * Reads the record after its kind byte, in the order save writes it.
     */
    public ImageShape(DrillDocument doc, DataInputStream dis) throws IOException {
        this(doc);
        this.id = dis.readShort();
        this.imageID = dis.readShort();
        this.ends[0] = new Vec2(dis.readFloat(), dis.readFloat());
        this.ends[1] = new Vec2(dis.readFloat(), dis.readFloat());
        this.depth = dis.readFloat();
        this.rotation = dis.readFloat();
        this.layer = dis.readFloat();
        this.shapeType = dis.readByte();
    }

    @Override
    public void save(DataOutputStream dos) throws IOException {
        dos.writeByte(kind);
        dos.writeShort(id);
        dos.writeShort(imageID);
        dos.writeFloat(ends[0].x);
        dos.writeFloat(ends[0].y);
        dos.writeFloat(ends[1].x);
        dos.writeFloat(ends[1].y);
        dos.writeFloat(depth);
        dos.writeFloat(rotation);
        dos.writeFloat(layer);
        dos.writeByte(shapeType);
    }

    @Override
    public Object clone() {
        ImageShape copy = new ImageShape(document);
        copy.id = id;
        copy.imageID = imageID;
        // The ends are copied into new Vec2s so moving the copy leaves the original in place;
        // cache and points are not copied, so the copy prepares on its first draw.
        copy.ends[0] = new Vec2(ends[0]);
        copy.ends[1] = new Vec2(ends[1]);
        copy.depth = depth;
        copy.rotation = rotation;
        copy.layer = layer;
        copy.shapeType = shapeType;
        return copy;
    }

    public int getShapeType() {
        return shapeType;
    }

    public String getImageName() {
        // Both a missing image and a shape without a document give null rather than a lookup.
        return (imageID == -1 || document == null) ? null : document.getImageLibrary().getImageName(imageID);
    }

    public String getLabel() {
        String imageName = getImageName();
        return imageName == null ? null : FileUtil.getFileName(imageName);
    }

    @Override
    public void prepare(GridView gv) {
        point = new Point[] { gv.toScreen(ends[0]), gv.toScreen(ends[1]) };
        Image image = (imageID == -1 || document == null) ? null : document.getImageLibrary().getImage(imageID);
        // The box spans the screen ends in either order: ends at (70,20) and (10,40) give w 60 and
        // h 20.
        int w = Math.abs(point[1].x - point[0].x);
        int h = Math.abs(point[1].y - point[0].y);
        // When the ends share a screen row or column, w or h is 0 and no scaled image is made;
        // draw then falls back to the outline.
        cache = (image == null || w == 0 || h == 0) ? null : image.getScaledInstance(w, h, Image.SCALE_FAST);
    }

    @Override
    public void clearPoints() {
        point = null;
        cache = null;
    }

    @Override
    public void draw(Graphics g, GridView gv) {
        if (!isVisible()) return;
        // Lazy preparation, so a shape drawn before any prepare call still gets screen points.
        if (point == null) prepare(gv);
        // The top-left corner is the smaller of each coordinate, so for the ends above the box
        // starts at (10,20).
        int x = Math.min(point[0].x, point[1].x);
        int y = Math.min(point[0].y, point[1].y);
        int w = Math.abs(point[1].x - point[0].x);
        int h = Math.abs(point[1].y - point[0].y);
        // A scaled image wins over the outline; without one, shape types 2, 3 and 4 draw an oval
        // and every other type a rectangle.
        if (cache != null) {
            g.drawImage(cache, x, y, null);
        } else if (shapeType == 2 || shapeType == 3 || shapeType == 4) {
            g.drawOval(x, y, w, h);
        } else {
            g.drawRect(x, y, w, h);
        }
    }
}
