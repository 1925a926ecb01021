package app.data;

import java.util.Vector;

/**
 * Annotations picked to be added to one or more pages.
 */
@SuppressWarnings("serial")
public class ItemSet extends Vector<Drawable> {
}
