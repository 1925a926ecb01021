package app.drill.data;

/**
 * How a path is shown in print: its whole range or only its midpoint (the values of
 * PathOptions.MODE_ALL_PATHS and MODE_MIDPOINT).
 */
public class DisplayMode {
    public static final int RANGE = 1;
    public static final int MIDPOINT = 2;
}
