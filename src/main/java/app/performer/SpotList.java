/*
 * Keeps the scene's performers in a raw Vector that can be sorted by id for binary search. Adding
 * marks the list unsorted, and findById scans linearly until sort has run, then bisects. The bulk
 * setters pass one flag to every performer, and lodStats counts performers per detail step.
 */
package app.performer;

import app.core.Vec2;
import app.data.PoseState;

import java.util.Iterator;
import java.util.Vector;

public class SpotList extends Vector {

    GameContext view;
    /**
     * True only after sort() with no addSpot since; removals keep the order, so they do not reset
     * it.
     */
    private boolean sorted= false;

    public SpotList(GameContext view) {
        this.view= view;
    }

    public Performer addSpot(Performer spot) {
        this.sorted= false;
        addElement(spot);
        return(spot);
    }

    public Performer createSpot( int id, PoseState pose, Vec2 pos, boolean show,
            boolean instant) {
        Performer spot= new Performer(view, id, pose, pos, show, instant);

        view.attachPerformer(spot, instant);
        return addSpot(spot);
    }

    /**
     * With delete false the performer only leaves the list and stays in the scene.
     */
    public Performer removeSpot( int size,boolean delete, boolean instant) {
        Performer spot= findById(size);

        if (spot == null) return(null);

        removeElement(spot);

        if (delete) view.detachPerformer(spot, true, instant);

        return(spot);
    }

    /**
     * Positions outside the list give null instead of an exception.
     */
    private Performer getSafe( int pos) {
        if (pos < 0 | pos >= size()) return(null);

        return((Performer) elementAt(pos));
    }

    /**
     * Empties the list first, then either detaches each former performer or calls resetPosition on
     * it.
     */
    public void removeAll(boolean delete, boolean instant) {
        Vector clone= ((Vector) this.clone());

        removeAllElements();

        for (Performer spot : (Vector<Performer>)clone) {

            if (delete) view.detachPerformer(spot, true, instant);
            else
            	spot.resetPosition(instant);
        }

        clone.removeAllElements();
        this.sorted= false;
    }

    /**
     * Partitions around the middle element's id; start + end >> 1 parses as (start + end) >> 1.
     * Example: ids 3,1,2 take pivot 1 and swap to 1,3,2; the range 1..2 then takes pivot 3 and
     * swaps to 1,2,3.
     */
    private void quickSort( int start, int end) {
        int i= start, j= end;
        int pivot;
        Performer tmp;

        if (start >= end) return;

        pivot= getSafe(start + end >> 1).getId();

        while (true) {
            while (getSafe(i).getId() < pivot) i++;
            while (getSafe(j).getId() > pivot) j--;
            if (i <= j) {
                tmp= getSafe(i);
                setElementAt(getSafe(j), i);
                setElementAt(tmp, j);
                i++; j--;
            }
            if (i > j) {
                quickSort(start, j); quickSort(i, end);
                return;
            }
        }
    }

    /**
     * Sorts only when something was added since the last sort.
     */
    public void sort() {
        if (!this.sorted) quickSort(0, size() - 1);
        this.sorted= true;
    }

    /**
     * Loops over a copy, so changes to the list during the loop do not disturb it.
     */
    private Performer scanForId( int spotid) {
        for (Performer s : (Vector<Performer>)((Vector)this.clone()))
            if (s.getId() == spotid) return(s);
        return(null);
    }

    public Performer findById( int spotid) {
        Performer s;

        if (!this.sorted) return(scanForId(spotid));

        // binary search over the sorted ids
        int lx, rx, fx;
        rx= size() - 1;
        lx= 0;
        boolean found= false;
        fx= rx + lx >> 1;

        while (!found && rx >= lx) {
            s= getSafe(fx);
            if (spotid == s.getId()) found= true;
            else if (spotid < s.getId()) rx= fx - 1;
            else lx= fx + 1;
            // fx is recomputed even on a hit, but from unchanged bounds, so it still points at the
            // match. Example: searching 9 in ids 2,5,9 checks 5, moves lx to 2 and then finds 9 at
            // position 2.
            fx= rx + lx >> 1;
        }

        return(found ? getSafe(fx) : null);
    }

    public void setVisible(boolean vis) {
        for (Performer p : (Iterable<Performer>) this) p.playIdle(vis);
    }

    public void setShadowed(boolean shadowed) {
        for (Performer p : (Iterable<Performer>) this) p.setLabelEnabled(shadowed);
    }

    public void setSelected(boolean selected) {
        for (Performer p : (Iterable<Performer>) this) p.addToScene(selected);
    }

    public void setEnabledAll(boolean enabled) {
        for (Performer p : (Iterable<Performer>) this) p.updateLevel(enabled);
    }

    /**
     * Expects getStepLevel to be 0, 1 or 2 (low, medium, high). Example: levels 0,2,2 give "LOD
     * low=1 med=0 high:2".
     */
    public String lodStats() {
    	int levels[] = new int[3];
    	Iterator<Performer> it = iterator();
    	while (it.hasNext()) {
    		Performer p = it.next();
    		levels[p.getStepLevel()]++;
    	}
    	return  "LOD low=" + levels[0] + " med=" + levels[1] + " high:" + levels[2];
    }
       	
}
