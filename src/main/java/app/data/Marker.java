/*
 * Draws a translucent rectangle or image between two ends held in grid coordinates, and saves them
 * as a fixed record of id, image, anchor performer, four coordinates and opacity. Screen points
 * are cached in point from the grid view and refreshed by computePoints, which setEnd and prepare
 * call; clearPoints drops the cache. When frameID names a performer found on the page, drawing and
 * centring follow that performer's position instead of the stored first end. Images come from the
 * document's image library by imageID, where -1 means none.
 */
package app.data;

import app.core.Vec2;
import common.util.FileUtil;
import app.grid.GridView;
import java.awt.AlphaComposite;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Marker extends Drawable {
    /**
     * Grid-space corners. The second one stays null while the marker is being placed.
     */
    public Vec2 ends[] = new Vec2[2];
    /**
     * Screen-space cache of ends, filled lazily. It is null until computePoints runs.
     */
    public Point point[] = null;
    public float opacity = 0.5f;
    public short imageID=-1;
    /**
     * Performer id the marker follows; -1 leaves the marker at its own ends.
     */
    public short frameID=-1;
    ImageLibrary imageLibrary=null;
    public static final int TYPE_CODE = 8;


    /**
     * imageLibrary stays null here, so image lookups need a marker built from a document, or copied from
     * one.
     */
    public Marker() {this.kind=8;}
    public Marker (DrillDocument doc) {
        super(doc);
        this.kind=8;
        this.imageLibrary = doc.getImageLibrary();
    }
    /**
     * Copies ends as new vectors but leaves the point cache empty, so the cache is rebuilt on the
     * next draw.
     */
    public Marker(Marker m) {
        this();
        this.id = m.id;
        this.imageID = m.imageID;
        this.frameID = m.frameID;
        this.ends[0] = new Vec2(m.ends[0]);
        this.ends[1] = new Vec2(m.ends[1]);
        this.opacity = m.opacity;
        this.imageLibrary = m.imageLibrary;
    }
    public Marker(DrillDocument doc, Vec2 p0, GridView gv) {
        this(doc);
        this.setEnd(0, p0, gv);
    }
    /**
     * Reads fields in the order save writes them after the kind byte, so the stream must already
     * be past that byte.
     */
    public Marker(DrillDocument doc, DataInputStream dis) throws IOException {
        this(doc);
        this.id =dis.readShort();
        this.imageID =dis.readShort();
        this.frameID = dis.readShort();
        this.ends[0] = new Vec2(dis.readFloat(), dis.readFloat());//start
        this.ends[1] = new Vec2(dis.readFloat(), dis.readFloat());//end
        this.opacity = dis.readFloat();
    }
    @Override
    public int getType() {
        return kind;
    }

    @Override
    public void save(DataOutputStream dos) throws IOException {
        dos.writeByte(kind);
        dos.writeShort(this.id);
        dos.writeShort(this.imageID);
        dos.writeShort(this.frameID);
        dos.writeFloat(this.ends[0].x);
        dos.writeFloat(this.ends[0].y);
        dos.writeFloat(this.ends[1].x);
        dos.writeFloat(this.ends[1].y);
        dos.writeFloat(this.opacity);
    }

    @Override
    public Object clone() {
        Marker clone = new Marker();
        clone.id =this.id;
        clone.imageID =this.imageID;
        clone.frameID = this.frameID;
        clone.ends[0] = new Vec2(this.ends[0]);
        clone.ends[1] = new Vec2(this.ends[1]);
        if (this.point != null) {
            clone.point = new Point[2];
            clone.point[0] = this.point[0] == null ? null : new Point(this.point[0]);
            clone.point[1] = this.point[1] == null ? null : new Point(this.point[1]);
        }
        clone.opacity = this.opacity;
        clone.imageLibrary = this.imageLibrary;
        return clone;
    }
    public void setEnd(int index, Vec2 newEnd, GridView gv) {
        if(newEnd == null)
            this.ends[index] = null;
        else
            this.ends[index] = new Vec2(newEnd);
        this.computePoints(gv);
    }
    /**
     * Unanchored markers, or calls without a page, use the top-left corner of the two ends' screen
     * points. The result is null until the second end is set. A performer missing from the page
     * falls back to that same point.
     */
    public Point getAnchor(Page thisPage, GridView gv) {
        if(this.frameID==-1 | thisPage==null) {
            if (this.point == null) this.computePoints(gv);
            if (this.point[1] == null) return null;
            return topLeft();
        }
        if (this.point == null) this.computePoints(gv);
        Performer performer = thisPage.findById(this.frameID);
        if(performer==null)
            return topLeft();
        else return new Point(performer.screenPointFor(gv));
    }
    /** The top-left corner of the two ends' screen points, whichever way the marker was drawn. */
    private Point topLeft() {
        return new Point(Math.min(this.point[0].x, this.point[1].x), Math.min(this.point[0].y, this.point[1].y));
    }
    /**
     * When unanchored, returns the midpoint of the ends, so (0,0) and (4,2) give (2,1). When
     * anchored, returns the performer's position shifted by half the size, so a performer at
     * (10,10) gives (12,11). A missing performer gives a copy of the first end, and a performer
     * without a position gives null.
     */
    public Vec2 getCenter(Page thisPage) {
        if(this.frameID == -1 | thisPage==null) {
            if (this.ends[1] == null) return null;
            else return new Vec2((this.ends[0].x + this.ends[1].x)/2f, (this.ends[0].y + this.ends[1].y)/2f);
        }else {
            Performer performer = thisPage.findById(this.frameID);
            if (performer == null){
                return new Vec2(this.ends[0]);
            } else {
                if(performer.position == null) return null;
                float dx = Math.abs(this.ends[1].x - this.ends[0].x)/2f;
                float dy = Math.abs(this.ends[1].y - this.ends[0].y)/2f;
                return new Vec2(performer.position.x + dx, performer.position.y + dy);
            }
        }
    }
    public Vec2 getSize() {
        if(this.ends==null) return null;
        else if(this.ends[1] == null) return null;
        else
            return new Vec2(Math.abs(this.ends[0].x-this.ends[1].x), Math.abs(this.ends[0].y-this.ends[1].y));

    }
    @Override
    public void prepare(GridView gv) {
        this.computePoints(gv);
    }
    @Override
    public void clearPoints() {this.point = null;}
    /**
     * Only non-null ends are converted. The array is allocated once and then reused.
     */
    public void computePoints(GridView gv) {
        if (this.point == null) {
            this.point = new Point[2];
        }
        if (this.ends[0] != null)
            this.point[0] = gv.toScreen(ends[0]);
        if (this.ends[1] != null)
            this.point[1] = gv.toScreen(ends[1]);
    }
    /**
     * Signed, and negative when the second end lies left of or above the first, which is why
     * drawing takes the absolute value. Both screen points must already be computed.
     */
    public int getWidth() {
        return this.point[1].x - this.point[0].x;
    }
    public int getHeight() {
        return this.point[1].y - this.point[0].y;
    }
    public Image getImage() {
        if(this.imageID==-1) return null;
        return this.imageLibrary.getImage(this.imageID); //todo cover if imageLibrary's null
    }
    public String getLabel() {
        String imageName = getImageName();
        if (imageName == null) return null;
        else return FileUtil.getFileName(imageName);
    }
    public String getImageName() {
        return (this.imageID==-1 ? null : this.imageLibrary.getImageName(this.imageID));
    }
    /**
     * Does nothing until the second end has a screen point. The image is offset by one pixel and
     * shrunk by one to sit where the outline would be. The composite is then set back to full
     * opacity so later drawing on the same graphics is not translucent.
     */
    @Override
    public void draw(Graphics g, GridView gv) {
        if(!isVisible()) return;
        if (this.point == null)
            this.computePoints(gv);
        if(this.point[1] == null) return;
        Image image = this.getImage();
        Graphics2D g2d = (Graphics2D) g;
        g2d.setComposite(AlphaComposite.getInstance (AlphaComposite.SRC_OVER, (float)this.opacity));
        Point corner = topLeft();
        if(image !=null)
            g.drawImage(image, corner.x + 1, corner.y + 1,
                    Math.abs(this.getWidth())-1,Math.abs(this.getHeight())-1,null);
        else {
            g.drawRect(corner.x, corner.y,
                    Math.abs(this.getWidth()),Math.abs(this.getHeight()));
        }
        g2d.setComposite(AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 1f));
    }
    /**
     * A null anchor occurs only while the second end's screen point is unset, and in that case
     * draw is used instead. The size still comes from the marker's own screen points, so an
     * anchored marker keeps its drawn size while moving with its performer.
     */
    @Override
    public void drawOnPage(Graphics g, Page thisPage, GridView gv) {
        if(!isVisible()) return;
        Point point = this.getAnchor(thisPage, gv);
        if(point==null) {
            this.draw(g,gv);
            return;
        }
        Image image = this.getImage();
        Graphics2D g2d = (Graphics2D) g;
        g2d.setComposite(AlphaComposite.getInstance (AlphaComposite.SRC_OVER, (float)this.opacity));
        if(image ==null) {
            g.drawRect(point.x, point.y, Math.abs(this.getWidth()), Math.abs(this.getHeight()));
        } else {
            g.drawImage(image, point.x+1,point.y+1, Math.abs(this.getWidth())-1, Math.abs(this.getHeight())-1, null);
        }
        g2d.setComposite(AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 1f));
    }

    /**
     * Stores whatever id the library returns for the added image.
     */
    public void loadImage(String path, Frame parent){
        this.imageID = this.imageLibrary.addImage(path, parent);
    }
}
