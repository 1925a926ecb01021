/*
 * Keeps the props that are attached to the context. Adding a prop puts it both in this list and,
 * through the context, in the scene. findById and clear loop over a copy of the list.
 */
package app.performer;

import app.data.ImageShape;
import app.data.Marker;

import java.util.Vector;

public class PanelList extends Vector {
    GameContext owner;

    public PanelList(GameContext owner) {
        this.owner= owner;
    }

    /**
     * Both add methods append before attaching, so the prop is already listed when the context
     * handles it.
     */
    public Prop addNode(ImageShape shape, boolean instant) {
        Prop sprite= new Prop(this, shape);
        addElement(sprite);
        owner.attachProp(sprite, instant);
        return sprite;
    }

    public Prop addSpatial( Marker model, boolean instant) {
        Prop sprite= new Prop(this, model);
        addElement(sprite);
        owner.attachProp(sprite, instant);
        return sprite;
    }

    /**
     * Matches on getSize() rather than a separate id field, returning the first match or null.
     */
    public Prop findById( int oid) {
        for (Prop sprite : (Vector<Prop>)((Vector)clone()))
            if (sprite.getSize() == oid) return(sprite);
        return(null);
    }

    public void clear(boolean instant) {
        Vector clone= (Vector)clone();

        // Detaches every prop from the scene before the list itself is emptied.
        for (Prop s : (Vector<Prop>)clone) owner.detachProp(s, instant);
        removeAllElements();
    }
}
