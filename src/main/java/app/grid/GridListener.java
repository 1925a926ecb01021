package app.grid;

import java.util.EventListener;

/**
 * Told by GridView each time its transform changes.
 */
public interface GridListener extends EventListener {
    public void gridChanged(GridEvent e);
}
