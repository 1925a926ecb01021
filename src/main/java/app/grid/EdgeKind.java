package app.grid;

/**
 * One field line of a grid: its orientation, kind, position in grid units and label. The kind
 * codes come in pairs of equal values: a major line is drawn as an end wall, a minor line as a
 * double end, a hash as a boundary strip, a minor hash as a side strip and a tick as a half.
 */
public class EdgeKind {
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    public static final int MAJOR = 1;
    public static final int MINOR = 2;
    public static final int HASH = 3;
    public static final int HASH_MINOR = 4;
    public static final int TICK = 5;

    public static final int END = MAJOR;
    public static final int DOUBLE_END = MINOR;
    public static final int BOUNDARY = HASH;
    public static final int SIDE = HASH_MINOR;
    public static final int HALF = TICK;

    // Lines a spot is measured from: yard (major) lines and hashes.
    public static final int MAJOR_LINE = MAJOR;
    public static final int MINOR_LINE = HASH;

    private int orientation;
    private int kind;
    private float position;
    private String label;

    public EdgeKind(int orientation, int kind, float position, String label) {
        this.orientation = orientation;
        this.kind = kind;
        this.position = position;
        this.label = label;
    }

    public int getKind() {
        return kind;
    }

    public int getOrientation() {
        return orientation;
    }

    public float getPosition() {
        return position;
    }

    /**
     * null for lines that carry no yard number (hashes, minor lines, ticks).
     */
    public String getLabel() {
        return label;
    }
}
