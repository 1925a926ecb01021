package app.grid;

import java.util.EventObject;

/**
 * A change of a GridView; the source is the view.
 */
@SuppressWarnings("serial")
public class GridEvent extends EventObject {
    public GridEvent(GridView view) {
        super(view);
    }
}
