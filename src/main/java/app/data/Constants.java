package app.data;

/**
 * Kind codes of page annotations besides polylines (2), image shapes (4) and markers (8).
 */
public class Constants {
    // A point mark drawn in black over the field.
    public static final int MARK_TYPE = 1;
}
