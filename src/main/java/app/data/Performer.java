package app.data;

import app.core.Vec2;
import app.grid.GridView;
import app.performer.EquipItem;
import app.performer.EquipmentList;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Performer {

  // Various types of Performers. TYPE_C is the normal default.
  public static final byte TYPE_A = 1;
  public static final byte TYPE_B = 2;
  public static final byte TYPE_C = 3;

  // The overall type of the Performer.
  private byte kind = TYPE_C;  // one of the above values (TYPE_A, etc.).

  // The unique ID of the Performer.
  private short performerId = 0;
  // The current shape of the Performer.
  private short shape = 0;
  // The current rank of the Performer within the shape.
  private short rank = 0;

  // the current orientation of the Performer in the shape.
  private byte angle = 0;
  // the size that the performer should be displayed.
  private byte size = 4;

  // Offsets computed from the angle and size.
  public byte offsetX = 0;
  public byte offsetY = 0;

  // Label offsets, updated from the heading.
  public byte labelDx = 0;
  public byte labelDy = 0;
  private byte heading = 0;  // in 1/128th of PI units from Vector A to B

  // The symbol to use for the Performer.
  public char symbol = 'X';
  // The display color (index within the DrillDocument color set) to use for the Performer.
  public byte colorIndex = 0;

  // Position in grid units.
  public Vec2 position = null;
  private Point screenPoint = null;

  private boolean visible = true;
  private boolean marked = false;
  private boolean labelled = false;
  private boolean hidden = false;
  // Flag values stored in bits 1-2 of the record's flag byte.
  public final static byte FLAG_NONE = 0;
  public final static byte FLAG_TWO = 2;
  public final static byte FLAG_FOUR = 4;
  public final static byte FLAG_SIX = 6;
  public final static byte FLAG_SIX_ALT = 6;
  private byte flags = FLAG_NONE;
  // Bit 3 of the record's flag byte.
  private final static byte FLAG_EIGHT = 8; // extra flag is set
  private boolean extraFlag = false;
  // Alternate screen points and positions, selected by a flag of 0 or 1.
  public Point primaryScreenPoint = null;
  public Point secondaryScreenPoint = null;
  public Vec2 primaryPosition = null;
  public Vec2 secondaryPosition = null;
  public boolean highlighted = false;      // draws in yellow for flag 0
  public boolean highlightedAlt = false;   // draws in yellow for flag 1

  // A set of timed animation performance data for this Performer.
  private PoseState performance = null;
  private PoseState ghostPerformance = null;

  /**
   * Sets a non-null screen point, so screenPointFor will not recompute it until a position update.
   */
  public Performer() {
    setPosition(new Vec2(), new Point());
  }

  public Performer( Vec2 gridPosition, GridView gridView ) {
    resetPosition(gridPosition, gridView);
  }

  /**
   * Copies only the id and a non-empty performance. Every other field keeps the default from the
   * no-arg constructor.
   */
  public static Performer copyPerformer( Performer src ) {
    Performer dest = new Performer();
    dest.performerId = src.performerId;
    if ( src.hasPerformance() ) {
      dest.performance = src.copyPerformance();
    }
    return dest;
  }

  // Copy the supplied performer source into here.
  // The supplied source may be freed and the data will remain!
  public Performer( Performer src ) {
    // visible, labelled, the highlight flags and the alternate points and positions are not copied
    // and keep their defaults.
    kind = src.kind;
    performerId = src.performerId;
    shape = src.shape;
    rank = src.rank;
    angle = src.angle;
    size = src.size;
    offsetX = src.offsetX;
    offsetY = src.offsetY;
    heading = src.heading;
    labelDx = src.labelDx;
    labelDy = src.labelDy;
    symbol = src.symbol;
    colorIndex = src.colorIndex;
    position = new Vec2(src.position);
    if ( src.screenPoint != null ) {
      screenPoint = new Point(src.screenPoint);
    }
    marked = src.marked;
    hidden = src.hidden;
    flags = src.flags;
    extraFlag = src.extraFlag;
    if ( src.performance != null ) {
      // Each PoseState is rebuilt with this performer as owner rather than shared with the source.
      performance = new PoseState(this, src.performance);
    }
    if ( src.ghostPerformance != null ) {
      ghostPerformance = new PoseState(this, src.ghostPerformance);
    }
  }

  // This method creates a Performer based on the supplied data.
  public Performer( byte[] data, int recIdx ) throws IOException {
    // data[0+recIdx] and data[1+recIdx] are the performer id
    performerId = new Integer(readUnsigned(data,0+recIdx,2)).shortValue();
    // Layout of the 20-byte record: 0-1 id, 2 kind, 3-4 shape, 5-6 rank, 9 color, 10 angle, 11
    // size, 12 symbol, 13-14 x, 15-16 y, 17 flag byte, 18 heading. Bytes 7-8 are not read here.
    kind = data[2+recIdx];       // type of performer A=1 B=2 C=3
    // data[3+recIdx] is shape#
    // data[4+recIdx] is shape#
    shape = new Integer(readUnsigned(data,3+recIdx,2)).shortValue();
    // data[5+recIdx] is initial rank#
    // data[6+recIdx] is initial rank#
    rank = new Integer(readUnsigned(data,5+recIdx,2)).shortValue();
    colorIndex = data[9+recIdx];
    angle = data[10+recIdx];
    size = data[11+recIdx];
    symbol = (char)data[12+recIdx];
    int x = readUnsigned(data,13+recIdx,2);
    int y = readUnsigned(data,15+recIdx,2);
    // Coordinates are stored offset by 32768 at 192 steps per grid unit. For example, 33152 gives
    // (33152-32768)/192 = 2.0, so the range is about -170.7 to +170.7 units.
    position = new Vec2((x-32768)/192.0f,(y-32768)/192.0f);
    // In the flag byte, bit 0 is hidden, bits 1-2 are the flag value and bit 3 is the extra flag.
    hidden = (data[17+recIdx] & 0x01) > 0;
    flags = (byte) (data[17 + recIdx] & 0x06);
    extraFlag = (data[17+recIdx] & FLAG_EIGHT) == FLAG_EIGHT;
    heading = data[18+recIdx];
    // The two-byte fields are read unsigned and then narrowed to short, so 0x80 0x00 gives 32768,
    // which becomes -32768 and is reset to rank 1. Shape gets no such clamp.
    if ( rank < 0) {
      System.out.println("Bad shape rank for performer: "+this);
      rank = 1;
    }
  }
  // This method writes this Performer's record into the supplied buffer.
  public void writeBytes(byte[] data, int offset) {
    // Writes bytes offset through offset+19, so the buffer must hold them. The layout matches the
    // byte[] constructor.
    writeBigEndian( data, performerId, 0+offset, 2);
    data[2+offset] = kind;
    // data[3+offset] is shape#
    // data[4+offset] is shape#
    writeBigEndian( data, shape, 3+offset, 2 );
    // data[5+offset] is initial rank#
    // data[6+offset] is initial rank#
    writeBigEndian( data, rank, 5+offset, 2);
    // The symbol is also written big-endian into 7-8, but the byte[] constructor reads only the
    // low byte at 12.
    writeBigEndian( data, symbol, 7+offset, 2);
    data[9+offset] = colorIndex;
    data[10+offset] = angle;
    data[11+offset] = size;
    data[12+offset] = new Integer(symbol).byteValue();
    int x,y;
    // This is the inverse of the read encoding. intValue truncates toward zero and only the low 16
    // bits are stored. For example, 2.0 gives 33152.
    x = new Float(position.x*192.0f + 32768.0f).intValue();
    y = new Float(position.y*192.0f + 32768.0f).intValue();
    writeBigEndian( data, x, 13+offset, 2);
    writeBigEndian( data, y, 15+offset, 2);
    // Write the hidden flag
    if ( hidden ) {
      // The flag byte must be assigned here first because the flag bits below are ORed onto it.
      data[17+offset] = 0x01;
    }
    else {
      data[17+offset] = 0x00;
    }
    // add the flag bits
    data[17+offset] |= flags;
    if ( extraFlag ) {
      data[17+offset] |= FLAG_EIGHT;
    }
    data[18+offset] = heading;
    // data[19+offset] is blank pad, apparently.
    data[19+offset] = 0;
  }
  /**
   * Reads len bytes big-endian. For example, 0x80 0x01 gives 32769. With len 2 the result is
   * always 0..65535.
   */
  static int readUnsigned( byte[] data, int start, int len ) {
    int result = 0;
    int v;
    // Combine len bytes of data, big-endian, into an integer
    for (int i=0; i<len; i++) {
      result = result << 8;
      // Masking stops a negative byte from sign-extending and setting every higher bit of result.
      if (data[start + i] < 0) {
        v = data[start + i] & 0xff;
      } else {
        v = data[start + i];
      }
      result = result | v;
    }
    return result;
  }
  // This method writes out an integer to a buffer of bytes one byte at a time.
  void writeBigEndian( byte[] data, int value, int start, int len) {
    // Stores the low len bytes of value big-endian at start. A len of 4 or more writes exactly
    // four bytes, and any len below 2 writes only data[start].
    byte num = 0;
    if ( len >=4 ) {
      num = (byte)(value);
      data[start + 3] = (byte)(num & 0xff);
      value = value >> 8;
    }
    if ( len >=3 ) {
      num = (byte)(value);
      data[start + 2] = (byte)(num & 0xff);
      value = value >> 8;
    }
    if ( len >=2 ) {
      num = (byte)(value);
      data[start + 1] = (byte)(num & 0xff);
      value = value >> 8;
    }

    num = (byte)(value);
    data[start] = (byte)(num & 0xff);
  }

  /**
   * Unlike the copy constructor, kind, id, shape and rank are only taken when positive, and the
   * symbol only when it is not a space.
   */
  public Performer copyFrom( Performer src, boolean copyPerformance ) {
    if ( src.kind > 0 ) kind = src.kind;
    if ( src.performerId > 0 ) performerId = src.performerId;
    if ( src.shape > 0 ) shape = src.shape;
    if ( src.rank > 0 ) rank = src.rank;
    size = src.size;
    angle = src.angle;
    offsetX = src.offsetX;
    offsetY = src.offsetY;
    heading = src.heading;
    labelDx = src.labelDx;
    labelDy = src.labelDy;
    if ( src.symbol != ' ' ) symbol = src.symbol;
    // colorIndex is a byte, so this takes only indexes 0..127.
    if ( src.colorIndex >= 0 ) colorIndex = src.colorIndex;
    position = new Vec2(src.position);
    if ( src.screenPoint != null ) {
      screenPoint = new Point(src.screenPoint);
    }
    else {
      screenPoint = null;
    }
    marked = src.marked;
    hidden = src.hidden;
    flags = src.flags;
    extraFlag = src.extraFlag;
    // When copyPerformance is false, this performer keeps its own performance and ghost.
    if ( copyPerformance ) {
      copyPerformanceFrom(src);
      if ( src.ghostPerformance != null ) {
        ghostPerformance = new PoseState(this, src.ghostPerformance);
      }
    }
    return this;
  }

  public void copyPerformanceFrom( Performer src ) {
    setPerformance(src.performance);
  }

  public void setPerformance( PoseState src ) {
    if ( src == null ) {
      performance = null;
    }
    else {
      // The stored state is a new PoseState owned by this performer. A null source clears it.
      performance = new PoseState(this, src);
    }
  }

  /**
   * Packs shape into the high 16 bits. For example, shape 3 with rank 5 gives 196613. A negative
   * rank borrows from the shape part.
   */
  public int getShapeKey() {
    return (shape << 16) + rank;
  }

  public short getPerformerId() {
    return performerId;
  }

  public short getShape() { return shape; }

  public short getRank() { return rank; }

  public Color colorFor(DrillDocument model) {
    return model.getColor(colorIndex);
  }

  /** Used to get the colors for the dots; allows highlighting. */
  public Color colorFor(DrillDocument model, int flag) {
    // Flag 0 uses highlighted and flag 1 uses highlightedAlt. Any other flag gets the palette
    // color.
    if ( flag == 0 && highlighted ) {
      return Color.yellow;
    }
    if ( flag == 1 && highlightedAlt ) {
      return Color.yellow;
    }
    return colorFor(model);
  }


  public char getSymbol() { return symbol; }

  public byte getSize() { return size; }

  public byte getAngle() { return angle; }

  /**
   * Set a new performer id, resetting the referenced joint's state
   * if it is positioned.
   */
  public void setPerformerId(JointList joint, short id) {
    if ( joint != null && joint.isPositioned() ) {
      joint.resetState();
    }
    performerId = new Integer(id).shortValue();
  }

  /** Set a new shape, resetting the referenced joint's state
   * if it is oriented.
   */
  public void setShape(JointList joint, short shape) {
    if ( joint != null && joint.isOriented() ) {
      joint.resetState();
    }
    this.shape = shape;
  }

  /** Set a new rank, resetting the referenced joint's state
   * if it is oriented.
   */
  public void setRank(JointList joint, short rank) {
    if ( joint != null && joint.isOriented() ) {
      joint.resetState();
    }
    this.rank = rank;
  }

  public void setShapeAndRank(JointList joint, short shape, short rank) {
    setShape(joint, shape);
    setRank(joint, rank);
  }

  public void setFlags( int newFlags ) {
    flags = (byte)newFlags;
  }

  public int getFlags() { return flags; }

  /** Get heading in 1/128th PI radians from Vector A to B.
   */
  public int getHeading() {
    return heading;
  }
  public void setHeading(byte heading) {
    this.heading = heading;
  }
  /** Get heading in radians from Vector A to B.
   */
  public float getHeadingRadians() {
    // A byte heading of -128..127 maps to -PI up to just under PI. For example, 64 gives PI/2.
    return heading / 128.0f * 3.141592653589f;
  }

  /** Set heading in radians from Vector A to B. */
  public void setHeadingRadians(double angle, GridView gridView) {
    // The rounded value is cast to byte, so PI gives 128, which wraps to -128, the same direction.
    heading = (byte)Math.round(angle / 3.141592653589f * 128.0f);
    if ( gridView != null ) updateLabelOffset(gridView);
  }

  // Checks whether heading i lies on the side selected by the deltas
  //  (respecting wraparound at +/-128).
  private boolean isInHeadingRange(int delta, int range, int i) {
    // true when the second delta dominates the first
    boolean wrapped = com.jme3.math.FastMath.abs(range) > com.jme3.math.FastMath.abs(delta);
    // The wrap checks can return true before the delta sign checks below are reached.
    if ( wrapped && ( range > 0 ) ) {
      if ( i > 64 && i <= 128 ) return true;
      if (i >= -128 && i < -64) return true;
    }
    if (wrapped && ( range < 0 )) {
      if (i > -64 && i < 64) return true;
    }

    // A negative first delta selects positive headings and a positive one selects negative
    // headings. A zero delta matches neither test.
    if (delta < 0 && i > 0 && i < 128) return true;
    if (delta > 0 && i > -128 && i < 0) return true;
    return false;
  }
  /**
   * Check to see if the supplied vector is roughly in the direction the Performer points.
   * Works on heading values in 1/128th PI units.
   * @return true if in the direction the Performer is facing, false otherwise.
   */
  public boolean isFacing(Vec2 vector) {
    // Differences are scaled by 10 and rounded, so offsets under 0.05 grid units count as zero.
    int anglex = Math.round((position.x-vector.x)*10);
    int angley = Math.round((position.y-vector.y)*10);
    return isInHeadingRange( anglex, angley, heading);
  }

  /**
   * this method is used to directly set the grid position and the screen point.
   */
  public void setPosition(Vec2 gridPoint, Point point) {
    position = new Vec2(gridPoint);
    screenPoint = new Point(point);
  }
  /**
   * This method is used to reposition the Performer. Although it uses absolute
   *  grid coordinates, it can be used to both move to an absolute position and
   *  to reset a moved Performer's position.
   */
  public void resetPosition(Vec2 gridPosition, GridView gridView) {
    position = new Vec2(gridPosition);
    updateScreenPosition(gridView);
  }

  /** Reset the angle of this Performer (respecting the orientation of the image).
   */
  public void setAngle(byte angle, GridView gridView) {
    this.angle = angle;
    updateOffset(gridView);
  }

  /** Reset the size of this Performer if it is positive.
   */
  public void setSize(int size, GridView gridView) {
    // Values of zero or less are ignored. Values above 127 wrap when narrowed to byte.
    if ( size > 0 ) {
      this.size = new Integer(size).byteValue();
      updateOffset(gridView);
    }
  }

  public void setAngleAndSize(byte angle, int size, GridView gridView) {
    this.angle = angle;
    if ( size > 0 ) {
      this.size = new Integer(size).byteValue();
    }
    // The offset is recomputed even when the size was rejected, because the angle may have
    // changed.
    updateOffset(gridView);
  }

  public void setExtraFlag( boolean flag ) {
    extraFlag = flag;
  }

  public boolean isExtraFlag() { return extraFlag; }

  public void setVisible( boolean flag ) {
    visible = flag;
  }

  public void setHidden( boolean flag ) {
    hidden = flag;
  }

  public boolean isHidden() {
    return hidden;
  }

  /**
   * This method is used to move this Performer by the given grid offset.
   */
  public void moveBy(Vec2 delta, GridView gridView) {
    position = new Vec2(position.x+delta.x,
        position.y+delta.y);
    updateScreenPosition(gridView);
  }

  /**
   * Method to move a Performer using polar coordinates around a specified
   *  rotation center.
   */
  public void moveByPolar(Vec2 referencePoint, double rotation, GridView gridView) {
    // The new point keeps its distance to referencePoint. The sin term gives x and the cos term
    // gives y.
    float radius = referencePoint.distanceTo(position);
    double angle = referencePoint.angleTo(position);
    resetPosition(new Vec2(new Double((referencePoint.x+(Math.sin(rotation+angle)*radius))).floatValue(),
        new Double((referencePoint.y+(Math.cos(rotation+angle)*radius))).floatValue()),
        gridView);
  }

  public void updateScreenPosition(GridView gridView) {
    screenPoint = gridView.toScreen(position);
    updateOffset(gridView);
    updateLabelOffset(gridView);
  }

  /** The screen x,y that this Performer should be highlighted... or not.
   */
  public Point getScreenPoint(GridView gridView, int flag) {
    // Flag 1 falls back to the primary point. Any other case uses the cached or recomputed screen
    // point.
    if ( flag == 0 && primaryScreenPoint != null ) {
      return primaryScreenPoint;
    }
    if ( flag == 1 && secondaryScreenPoint != null ) {
      return secondaryScreenPoint;
    }
    if ( flag == 1 && primaryScreenPoint != null ) {
      return primaryScreenPoint;
    }
    return screenPointFor(gridView);
  }

  public Vec2 getPositionAt( int flag ) {
    if ( flag == 0 && primaryPosition != null ) {
      return primaryPosition;
    }
    if ( flag == 1 && secondaryPosition != null ) {
      return secondaryPosition;
    }
    if ( flag == 1 && primaryPosition != null ) {
      return primaryPosition;
    }
    return position;
  }

  private void updateOffset(GridView gridView) {
    // Calculate proper offsets that change based on the angle specified.
    //  Uses the size to set the width in grid coordinates and the angle in 1/128th of PI.
    float distance = gridView.unitWidth * ((new Integer(size)).floatValue()/2.0f);
    // Angle 0 puts the offset straight along y, and the mirrored view flips its sign. For example,
    // unitWidth 8 with size 4 gives 16 pixels.
    if (angle == 0) {
      offsetX = 0;
      if (gridView.isMirrored()) {
        offsetY = (new Float(-distance)).byteValue();
      } else {
        offsetY = (new Float(distance)).byteValue();
      }

    } else {
      // Mirroring is done by turning the direction half a circle.
      double rotation = (3.141592653589793 * angle) / 128.0;
      if (gridView.isMirrored()) {
        rotation -= 3.141592653589793;
      }
      // Offsets are held in bytes, so only results within -128..127 come through unchanged.
      offsetX = (new Double(Math.sin(rotation) * distance)).byteValue();
      offsetY = (new Double(Math.cos(rotation) * distance)).byteValue();
    }
  }

  private void updateLabelOffset(GridView gridView) {
    // The label distance is at least 12 pixels, even on small grids.
    float distance = Math.max(gridView.unitWidth, 12.0f);
    if (heading == 0) {
      labelDx = 0;
      if (gridView.isMirrored()) {
        labelDy = (new Float(-distance)).byteValue();
      } else {
        labelDy = (new Float(distance)).byteValue();
      }

    } else {
      double rotation = (3.141592653589793 * heading) / 128.0;
      if (gridView.isMirrored()) {
        rotation -= 3.141592653589793;
      }
      labelDx = (new Double(Math.sin(rotation) * distance)).byteValue();
      labelDy = (new Double(Math.cos(rotation) * distance)).byteValue();
    }
  }

  /**
   * Return the absolute pixel-based screen position of the supplied Performer
   *  given the current grid settings.
   */
  public Point screenPointFor(GridView gridView) {
    // A null screen point is recomputed lazily here, and clearScreenPoint relies on that.
    if ( screenPoint == null ) {
      updateScreenPosition(gridView);
    }
    return screenPoint;
  }

  public void clearScreenPoint() {
    screenPoint = null;
  }

  public void initPerformerId( DrillDocument model ) {
    // An id of 0 means no id has been assigned yet.
    if ( performerId == 0 ) {
      performerId = model.nextRowId();
    }
  }

  /**
   * Returns true if the Performer is near the given point. This is used for selection
   *  and dragging of Performers.
   */
  public boolean isNear(Vec2 referencePosition) {
    // This gives a square hit box 0.8 grid units wide centred on the performer.
    float distance = 0.4f;     // in grid units
    return isWithin(referencePosition, distance);
  }

  public boolean isWithin(Vec2 referencePosition, float distance) {
    // The comparisons are strict, so a point exactly on the box edge is not within it.
    if (referencePosition.x>position.x-distance &&
        referencePosition.x<position.x+distance &&
        referencePosition.y>position.y-distance &&
        referencePosition.y<position.y+distance) return true;
    else return false;
  }

  public boolean isInside( Polygon region, GridView gridView ) {
    // The test is in screen pixels and may compute the screen point first.
    if ( region.contains(screenPointFor(gridView)) ) {
      return true;
    }
    else
      return false;
  }

  public boolean hasSameId( Performer other ) {
    if ( other == null ) return false;
    if ( performerId == other.performerId ) {
      return true;
    }
    return false;
  }

  public boolean hasSameShape( Performer other ) {
    if ( other == null ) return false;
    if ( shape == other.shape ) {
      return true;
    }
    else {
      return false;
    }
  }

  public boolean isInteractive() {
    if ( !visible || hidden ) {
      return false;
    }
    return true;
  }

  public boolean isTypeA() {
    if ( kind == TYPE_A ) return true;
    return false;
  }

  public boolean isTypeB() {
    if ( kind == TYPE_B ) return true;
    return false;
  }

  public boolean isTypeC() {
    if ( kind == TYPE_C ) return true;
    return false;
  }

  public void setKind( byte kind ) {
    this.kind = kind;
  }

  public void setMarked(boolean flag) {
    marked = flag;
  }

  public boolean isMarked() {
    return marked;
  }

  public void setLabelled( boolean flag ) {
    labelled = flag;
  }

  private void drawMarker( Graphics g, GridView gridView) {
    Color saveColor = g.getColor();
    g.setColor(Color.red);
    Point point = new Point(screenPointFor(gridView));
    // draw initial marker
    g.drawLine(point.x-8,point.y-8,point.x+8,point.y+8);
    g.drawLine(point.x-8,point.y+8,point.x+8,point.y-8);
    // The cross is drawn three times, shifted one pixel left and up, to make it bold. Each arm
    // spans 16 pixels.
    point.x--;
    g.drawLine(point.x-8,point.y-8,point.x+8,point.y+8);
    g.drawLine(point.x-8,point.y+8,point.x+8,point.y-8);
    point.x++;
    point.y--;
    g.drawLine(point.x-8,point.y-8,point.x+8,point.y+8);
    g.drawLine(point.x-8,point.y+8,point.x+8,point.y-8);
    g.setColor(saveColor);
  }

  private void drawHighlightTriangle( Graphics g, GridView gridView) {
    // The non-short-circuit | gives the same result as ||.
    if (!visible|hidden) return;
    Color saveColor = g.getColor();
    Point point = new Point(screenPointFor(gridView));
    // Triangle size follows the dot size, with a minimum, plus a pixel on each side
    int dim = Math.round(Math.max(gridView.dotSize, 15.0f) + 2.0f);
    int halfDim = dim / 2;
    point.y -= dim / 4;

    int[] xVals = {
        point.x,
        point.x + halfDim - 1,
        point.x - halfDim - 1
    };
    int[] yVals = {
        point.y - halfDim,
        point.y + halfDim,
        point.y + halfDim
    };
    g.setColor(Color.ORANGE);
    g.fillPolygon(xVals, yVals, 3);
    g.setColor(Color.RED);
    g.drawPolygon(xVals, yVals, 3);
    g.setColor(saveColor);
  }

  /** Draw a diamond marker around performers with the extra flag set.
   */
  public void drawAimMarker( Graphics g, GridView gridView) {
    if ( !extraFlag ) return;
    if (!visible|hidden) return;
    Color saveColor = g.getColor();
    g.setColor(Color.MAGENTA);
    Point point = new Point(screenPointFor(gridView));
    float distance = Math.max(gridView.unitWidth, 8.0f);
    int dim = Math.round(distance);
    // make a bold line around just this one marker
    g.drawLine(point.x,point.y-dim,point.x+dim,point.y);
    g.drawLine(point.x+dim,point.y,point.x,point.y+dim);
    g.drawLine(point.x,point.y+dim,point.x-dim,point.y);
    g.drawLine(point.x-dim,point.y,point.x,point.y-dim);
    // A second diamond one pixel smaller makes a two-pixel outline. The half-width is at least 8
    // pixels.
    dim--;
    g.drawLine(point.x,point.y-dim,point.x+dim,point.y);
    g.drawLine(point.x+dim,point.y,point.x,point.y+dim);
    g.drawLine(point.x,point.y+dim,point.x-dim,point.y);
    g.drawLine(point.x-dim,point.y,point.x,point.y-dim);
    g.setColor(saveColor);
  }

  /** This performer just draws dots. */
  public void drawDot( Graphics g, GridView gridView ) {
    if (!visible|hidden) return;
    Point point = screenPointFor(gridView);
    // This draws a 7 by 7 dot centred on the point.
    g.fillOval(point.x-3,point.y-3,7,7);
    if ( marked ) {
      drawMarker(g, gridView);
    }
  }

  public void drawCircle( Graphics g, GridView gridView, int size ) {
    if (!visible|hidden) return;
    // Integer division means an odd size extends one pixel further right and down.
    int halfSize = size / 2;
    Point point = screenPointFor(gridView);
    g.fillOval(point.x-halfSize,point.y-halfSize,size,size);
    if ( marked ) {
      drawMarker(g, gridView);
    }
  }

  public void drawCircleAt( Graphics g, GridView gridView, int size, int flag ) {
    if (!visible|hidden) return;
    int halfSize = size / 2;
    Point point = getScreenPoint(gridView,flag);

    g.fillOval(point.x-halfSize,point.y-halfSize,size,size);
    if ( marked ) {
      drawMarker(g, gridView);
    }
  }

  public void drawArrow(Graphics g, GridView gridView, int flag ) {
    if (!visible|hidden) return;
    Point point = getScreenPoint(gridView, flag);

    // The arrow points along the heading label offset and ends in a small cross.
    int x = point.x + labelDx;
    int y = point.y + labelDy;
    g.drawLine(point.x, point.y, x, y);
    g.drawLine(x - 1, y - 1, x + 1, y + 1);
    g.drawLine(x - 1, y + 1, x + 1, y - 1);
  }
  public void drawSymbol( Graphics g, GridView gridView, int labelHalfWidth, int labelHalfHeight ) {
    if (!visible|hidden) return;
    char[] symbolString = new char[1];
    symbolString[0] = symbol;
    Point point = screenPointFor(gridView);
    // drawChars takes a baseline y, so adding the half height roughly centres the glyph.
    g.drawChars(symbolString,0,1,point.x-labelHalfWidth,point.y+labelHalfHeight);
  }

  public void drawSymbolWithMarker( Graphics g, GridView gridView, int labelHalfWidth, int labelHalfHeight, char[] string ) {
    if (!visible|hidden) return;
    if ( labelled ) {
      drawHighlightTriangle(g, gridView);
    }
    // The caller's array is reused to avoid allocating per call, so it must have at least one
    // element.
    string[0] = symbol;
    Point point = screenPointFor(gridView);
    g.drawChars(string,0,1,point.x-labelHalfWidth,point.y+labelHalfHeight);
  }

  public void drawSymbolAt( Graphics g, GridView gridView,
      int labelHalfWidth, int labelHalfHeight,
      char[] string, int flag ) {
    if (!visible|hidden) return;
    if ( labelled ) {
      drawHighlightTriangle(g, gridView);
    }
    string[0] = symbol;
    Point point = getScreenPoint(gridView,flag);
    g.drawChars(string,0,1,point.x-labelHalfWidth,point.y+labelHalfHeight);
  }

  public void writeLine( BufferedWriter file ) {
    if ( file == null ) return;

    // calculate angle vectors
    int angle = 0;
    // Converts the heading to degrees. For example, -64 gives 90, 64 gives 90 + 180 = 270 and 0
    // gives 0.
    if (heading < 0) {
      angle = (Math.abs(heading) * 180) / 128;
    } else if ( heading > 0) {
      angle = (128 - heading) * 180 / 128;
      angle += 180;
    }

    // Unlike the binary record, positions here have no 32768 offset, so they can be negative.
    String line =
        Math.round(position.x*192.0f)+","+
            Math.round(position.y*192.0f)+","+
            angle+","+
            symbol;

    // Write errors are only printed, so the caller cannot tell a line was lost.
    try {
      file.write(line);
      file.newLine();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void writePerformance( DataOutputStream file ) throws IOException {
    if ( performance != null ) {
      performance.writeEntry(file);
    }
  }

  public void readPerformance( DataInputStream file ) throws IOException {
    // This replaces any existing performance.
    performance = new PoseState(this,file);
  }

  public boolean hasPerformance() {
    return performance == null ? false : !performance.isEmpty();
  }
  public boolean hasGhost() {
    if (ghostPerformance != null) return true; else return false;
  }

  public int getPerformanceCount() {
    return performance == null ? 0 : performance.size();
  }

  public PoseState copyPerformance() {
    // When there is no performance, this returns an empty PoseState owned by this performer rather
    // than null.
    return performance == null ? new PoseState(this) : new PoseState(performance);
  }

  public PoseState getPerformance() {
    return performance;
  }

  public boolean replacePerformance( PoseState newPerformance ) {
    if ( performance == null ) {
      if ( newPerformance == null ) return false;
      if ( newPerformance.isEmpty() ) return false;
    }
    else {
      if ( performance.isSameAs(newPerformance) ) {
        return false;
      }
    }
    // Stores the supplied instance itself, whereas setPerformance builds a new PoseState. It
    // returns false when nothing changed.
    performance = newPerformance;
    return true;
  }

  public void applyTemplate( char newSymbol, DrillDocument model, EquipmentList equipment, boolean replace ) {
    RuleMap.Rule template = model.getRule(newSymbol);
    if ( template == null ) return;

    boolean create = (performance == null);

    if ( create ) {
      performance = new PoseState(this, model.getViewSettings());
    }
    // | binds tighter than &&, so this reads equipmentType > 0 && (create || missing || replace),
    // and every has-check is evaluated.
    if ( template.equipmentType > 0 && create | !performance.hasEquipmentType() | replace ) {
      performance.setEquipmentType(template.equipmentType);
      EquipItem ei = equipment.findById(template.equipmentType);
      if ( ei != null ) {
        performance.setEquipmentGroup(ei.getType());
        int type = performance.getGroupCode();
        // The toss value is set only when replacing and when the group code is non-zero.
        if ( replace && type != 0 ) {
          performance.setTossValue(type);
        }
      }
    }
    if ( template.hatType > 0 && create | !performance.hasHatType() | replace ) {
      performance.setHatType(template.hatType);
    }
    if ( template.bodyType > 0 && create | !performance.hasBodyType() | replace ) {
      performance.setBodyType(template.bodyType);
    }
    // if no EquipmentType then set type and group 1 as default
    if ( !performance.hasEquipmentType() ) {
      // Type 1 and group 1 are the fallback when no equipment type was set above.
      performance.setEquipmentType(1);
      performance.setEquipmentGroup(1);
    }
  }

  public PoseState getGhostPerformance() {
    return ghostPerformance;
  }

  public void setGhostPerformance(PoseState ghostPerformance) {
    this.ghostPerformance = ghostPerformance;
  }

  @Override
  public String toString() {
    return "ID:"+performerId+" shp:"+shape+" rnk:"+rank+" sym:"+symbol+ " "+position;
  }
}
