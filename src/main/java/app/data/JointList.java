/*
 * Keeps a list of performers that can be reordered by id, shape key or marker label, and records
 * which order currently holds so that lookups can binary-search. Adding or inserting resets that
 * record, and findById and findByHash re-sort the whole list on demand, so a lookup can change
 * element order. When sorting is disabled, both fall back to linear scans. Every search leaves the
 * shared cursor at the index it found, and previousJoint and nextJoint read that cursor to step to
 * neighbours. The remaining methods apply flags, copies and screen updates across members, or
 * compare two lists by performer id.
 */
package app.data;

import app.core.Vec2;
import app.grid.GridView;
import java.util.Vector;

public class JointList extends Vector<Performer> {

  // Sort state indicators
  static final int STATE_NONE = 0;
  static final int STATE_ID_SORTED = 1;
  static final int STATE_HASH_SORTED = 2;
  static final int STATE_NAME_SORTED = 3;
  static final int STATE_NAME_DESC = 4;
  static final int STATE_LAST = 5;
  public static final int ORDER_ASC = 0; // for numeric sort
  public static final int ORDER_DESC = 1;
  /**
   * Changed only by the sorts and by resetState, which addJoint, insertJoint, updateWith,
   * setEnabledState and a descending hash sort call; removals and setElementAt leave it as it is.
   */
  int state = STATE_NONE;
  /**
   * When false, every sort returns false without reordering, and findById and findByHash use
   * linear scans.
   */
  boolean enabled = true;
  /**
   * Index of the last search hit; -1 until a search runs, and size() after a linear scan that
   * found nothing.
   */
  private int cursor = -1;

  public JointList() {
    super();
  }

  /**
   * Each element is wrapped in a new Performer built from the original, so the two lists hold
   * different Performer objects; the copy starts with no recorded order.
   */
  public JointList(JointList other) {
    int sz = other.size();
    for (int i = 0; i < sz; i++) {
      addJoint(new Performer(other.jointAt(i)));
    }
  }

  public Performer addJoint(Performer joint) {
    if (joint != null) {
      this.resetState();
      this.addElement(joint);
    }
    return joint;
  }

  public Performer insertJoint(Performer joint, int index) {
    if (joint != null) {
      this.resetState();
      this.insertElementAt(joint, index);
    }
    return joint;
  }

  public boolean removeJoint(Performer joint) {
    return this.removeElement(joint);
  }

  public boolean removeDeadJoints() {
    boolean done = false;
    // Walking backwards means each removal only shifts indices that have already been visited.
    for (int i = (size() - 1); i >= 0; i--) {
      Performer perf = jointAt(i);
      if (perf.isMarked()) {
        removeJoint(perf);
        done = true;
      }
    }
    return done;
  }

  public void setAllEnabled(boolean value) {
    for (int i = (size() - 1); i >= 0; i--) {
      jointAt(i).setVisible(value);
    }
  }

  public void setAllSelected(boolean value) {
    for (int i = (size() - 1); i >= 0; i--) {
      jointAt(i).setHidden(value);
    }
  }

  public void markMatching(JointList pieces) {
    for (int i = 0, sz = pieces.size(); i < sz; i++) {
      // The lookup goes through findById, which may re-sort this list by id.
      Performer perf = findEquivalent(pieces.jointAt(i));
      if (perf != null) perf.setHidden(true);
    }
  }

  public boolean isFlagged() {
    for (int i = (size() - 1); i >= 0; i--) {
      if (jointAt(i).isHidden()) return true;
    }
    return false;
  }

  public void applyChange(JointList pieces) {
    if (pieces == null) return;
    for (int i = 0, sz = pieces.size(); i < sz; i++) {
      Performer select = pieces.jointAt(i);
      Performer perf = findEquivalent(select);
      if (perf != null) perf.setMarked(true);
    }
  }

  public void clearSelection() {
    for (int i = 0, sz = size(); i < sz; i++) {
      jointAt(i).setMarked(false);
    }
  }

  public Performer jointAt(int index) {
    if (index >= 0 && index < size()) {
      return (Performer) elementAt(index);
    } else return null;
  }

  public boolean matches(JointList other) {
    return matchesWith(other, false);
  }

  /**
   * Matching runs one way: every performer of other must exist here at an equal position, and with
   * equal flags, heading, colour, symbol and extra flag when checkProperties is set. Performers
   * that are only in this list are ignored, and an empty other always matches; headings must be
   * exactly equal.
   */
  public boolean matchesWith(JointList other, boolean checkProperties) {
    Performer check = null;
    for (int i = 0; i < other.size(); i++) {
      Performer perf = other.jointAt(i);
      check = findById(perf.getPerformerId());
      if (check == null) return false;
      if (check.position.isEqualTo(perf.position) == false) return false;
      if (checkProperties) {
        if (check.getFlags() != perf.getFlags()) return false;
        if (check.getHeading() != perf.getHeading()) return false;
        if (check.colorIndex != perf.colorIndex) return false;
        if (check.symbol != perf.symbol) return false;
        if (check.isExtraFlag() != perf.isExtraFlag()) return false;
      }
    }
    return true;
  }

  public Performer findJointNear(Vec2 pos) {
    Performer match = null;
    for (int i = 0, sz = size(); i < sz; i++) {
      // Returns the first member in list order that reports being near, not the closest one.
      if ((match = jointAt(i)).isNear(pos)) return match;
    }
    return null;
  }

  public Performer nearestJoint(Performer origin, float radius) {
    float mindist = Float.MAX_VALUE;
    float dist = 0.0f;
    Performer perf = null;
    Performer closest = null;

    for (int i = 0, sz = size(); i < sz; i++) {
      perf = jointAt(i);
      // Skipping the origin's id keeps its own entry from being returned; the strict comparison
      // below keeps the earlier member on a tie.
      if (perf.hasSameId(origin)) continue;
      if (perf.isWithin(origin.position, radius)) {
        dist = perf.position.distanceTo(origin.position);
        if (dist < mindist) {
          mindist = dist;
          closest = perf;
        }
      }
    }
    return closest;
  }

  public Performer nearestJointTo(Vec2 pos) {
    if (pos == null) return null;
    int sz = size();
    Performer choice = null;
    Performer node = null;
    float mindist = Float.MAX_VALUE;
    for (int i = 0; i < sz; i++) {
      node = jointAt(i);
      float testDistance = node.position.distanceTo(pos);
      // Unlike nearestJoint there is no radius; an empty list gives null, and ties keep the
      // earlier member.
      if (testDistance < mindist) {
        mindist = testDistance;
        choice = node;
      }
    }
    return choice;
  }

  public JointList updateWith(JointList other) {
    JointList missing = new JointList();
    for (Performer perf : (Iterable<Performer>) other) {
      // Marked entries of other are neither copied nor added.
      if (perf.isMarked()) continue;
      Performer joint = findById(perf.getPerformerId());
      if (joint != null) joint.copyFrom(perf, false); // update values
      else {
        Performer newPerf = new Performer(perf);
        this.addElement(newPerf);
        // Appending breaks any sort order, so the record is reset and the next findById re-sorts
        // the list.
        this.resetState();
        missing.add(newPerf);
      }
    }
    this.resetState();
    return missing;
  }

  // only updates performers that already exist
  public void applyTo(JointList other) {
    for (Performer perf : (Iterable<Performer>) other) {
      Performer joint = findById(perf.getPerformerId());
      if (joint != null) joint.copyPerformanceFrom(perf);
    }
  }

  public Performer previousJoint(Performer perf) {
    Performer obj = null;
    if (perf == null) return null;
    // When sorting is enabled, findById sorts by id and leaves the cursor on the hit, so the
    // neighbour is the next lower id; when it is disabled, the neighbour comes from the current
    // order. Returns null at either end or when the performer is absent.
    obj = findById(perf.getPerformerId());
    if (obj != null) {
      int index = cursor - 1;
      if (index >= 0) obj = jointAt(index);
      else obj = null;
    } else obj = null;
    return obj;
  }

  public Performer nextJoint(Performer perf) {
    Performer obj = null;
    if (perf == null) return null;
    obj = findById(perf.getPerformerId());
    if (obj != null) {
      int index = cursor + 1;
      if (index > size() - 1) obj = null;
      else obj = jointAt(index);
    } else obj = null;
    return obj;
  }

  public Performer findEquivalent(Performer perf) {
    return perf == null ? null : findById(perf.getPerformerId());
  }

  public boolean isPositioned() {
    if (state != STATE_ID_SORTED) return false;
    else return true;
  }

  public boolean isOriented() {
    if (state != STATE_HASH_SORTED) return false;
    else return true;
  }

  public void resetState() {
    state = STATE_NONE;
  }

  public void setEnabledState(boolean yesno) {
    enabled = yesno;
    resetState();
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean sortById() { // default sort
    if (!enabled) return false;
    if (state == STATE_ID_SORTED) return true;
    quickSortById(0, size() - 1);
    state = STATE_ID_SORTED;
    return true;
  }

  public boolean ensureSortedByHash() { // default
    return sortByMode(ORDER_ASC);
  }

  public boolean sortByMode(int mode) {
    if (!enabled) return false;
    // A list already sorted by ascending hash returns at once even when descending is requested; a
    // descending sort resets the record, so later lookups re-sort.
    if (state == STATE_HASH_SORTED) return true;
    if (mode == ORDER_DESC) {
      quickSortByHashDesc(0, size() - 1);
      resetState();
    } else {
      quickSortByHash(0, size() - 1);
      state = STATE_HASH_SORTED;
    }
    return true;
  }

  public boolean sortByName(LabelPainter markers) {
    if (!enabled) return false;
    // Name sorts always re-sort with no check of the record; sortByNameAlt records the same state
    // as the descending name sort.
    quickSortByLabel(0, size() - 1, markers, 0);
    state = STATE_NAME_SORTED;
    return true;
  }

  public boolean sortByNameDesc(LabelPainter markers) {
    if (!enabled) return false;
    quickSortByLabel(0, size() - 1, markers, 1);
    state = STATE_NAME_DESC;
    return true;
  }

  public boolean sortByNameAlt(LabelPainter markers) {
    if (!enabled) return false;
    quickSortByLabel(0, size() - 1, markers, 2);
    state = STATE_NAME_DESC;
    return true;
  }

  // quicksort helpers

  private void quickSortById(int left, int right) {
    int lh = left;
    int lr = right;
    Performer temp = null;
    // Empty ranges (right is -1 for an empty list) and single elements return at once.
    if (left >= right) return;

    // Partitions around the middle element's id: both indices move inward past entries already on
    // the correct side, then swap and step, and the recursion covers left..lr and lh..right.
    short mid = jointAt((left + right) >> 1).getPerformerId();
    for (;;) {
      while (jointAt(lh).getPerformerId() < mid) lh++;
      while (jointAt(lr).getPerformerId() > mid) lr--;
      if (lh <= lr) { // swap
        temp = jointAt(lh);
        setElementAt(jointAt(lr), lh);
        setElementAt(temp, lr);
        lh++;
        lr--;
      }
      if (lh > lr) break;
    }
    quickSortById(left, lr);
    quickSortById(lh, right);
  }

  // sort key for the label sorts; mode selects the field order
  private String labelFor(int i, LabelPainter markers, int mode)
  {
    Performer perf = jointAt(i);
    Marker2 mark = markers.findById(perf.getPerformerId());
    StringBuffer sb = new StringBuffer(0);
    sb.append(perf.symbol);
    // Without a marker the key is the symbol alone, whatever the mode.
    if (mark == null) return sb.toString();
    else {
      StringBuffer n = new StringBuffer(mark.getName());
      StringBuffer l = new StringBuffer(mark.getLabel());
      // Left-padding to 8 characters makes shorter numeric labels sort first: "9" becomes seven
      // spaces and 9, "10" becomes six spaces and 10, and a space sorts before '1'. Longer labels
      // are kept whole.
      for (int ls = l.length(); ls < 8; ls++)
        l.insert(0, ' ');
      // Right-padding names to 32 places the symbol at a fixed column in mode 2 for names up to
      // that length.
      for (int ns = n.length(); ns < 32; ns++)
        n.append(' ');
      if (mode == 0) { // symbol, label
        return sb.toString() + l;
      } else if (mode == 1) { // label, symbol
        return l + sb.toString();
      } else if (mode == 2) { // name, symbol, label
        return n + sb.toString() + l;
      }
    }
    return sb.toString();
  }

  private void quickSortByLabel(int left, int right, LabelPainter markers, int mode) {
    int lh = left;
    int lr = right;
    Performer temp = null;
    if (left >= right) return;

    // The key is rebuilt for every comparison and compared ignoring case.
    String mid = labelFor((left + right) >> 1, markers, mode);
    for (;;) {
      while (labelFor(lh, markers, mode).compareToIgnoreCase(mid) < 0) lh++;
      while (labelFor(lr, markers, mode).compareToIgnoreCase(mid) > 0) lr--;

      if (lh <= lr) { // swap
        temp = jointAt(lh);
        setElementAt(jointAt(lr), lh);
        setElementAt(temp, lr);
        lh++;
        lr--;
      }
      if (lh > lr) break;
    }
    quickSortByLabel(left, lr, markers, mode);
    quickSortByLabel(lh, right, markers, mode);
  }

  private void quickSortByHash(int left, int right) {
    int lh = left;
    int lr = right;
    Performer temp = null;
    if (left >= right) return;

    int mid = jointAt((left + right) >> 1).getShapeKey();
    for (;;) {
      while (jointAt(lh).getShapeKey() < mid) lh++;
      while (jointAt(lr).getShapeKey() > mid) lr--;
      if (lh <= lr) { // swap
        temp = jointAt(lh);
        setElementAt(jointAt(lr), lh);
        setElementAt(temp, lr);
        lh++;
        lr--;
      }
      if (lh > lr) break;
    }
    quickSortByHash(left, lr);
    quickSortByHash(lh, right);
  }

  private void quickSortByHashDesc(int left, int right) {
    int lh = left;
    int lr = right;
    Performer temp = null;
    if (left >= right) return;

    int mid = jointAt((left + right) >> 1).getShapeKey();
    // Same partition as quickSortByHash with the comparisons reversed, which gives descending
    // shape keys.
    for (;;) {
      while (jointAt(lh).getShapeKey() > mid) lh++;
      while (jointAt(lr).getShapeKey() < mid) lr--;

      if (lh <= lr) { // swap
        temp = jointAt(lh);
        setElementAt(jointAt(lr), lh);
        setElementAt(temp, lr);
        lh++;
        lr--;
      }
      if (lh > lr) break;
    }
    quickSortByHashDesc(left, lr);
    quickSortByHashDesc(lh, right);
  }


  // search methods; cursor is left at the index of the found item

  public synchronized Performer scanForId(int id) {
    int sz = size();
    // Ends at the matching index, or at size() when no id matches.
    cursor = 0;
    Performer item = null;
    while (cursor < sz && item == null) {
      item = jointAt(cursor);
      int pid = item.getPerformerId();
      if (pid != id) { // reset for end of while loop
        item = null;
        cursor++;
      }
    }
    return item;
  }

  private synchronized Performer scanForHash(Performer tmp) {
    int sz = size();
    Performer item = null;
    int key = tmp.getShapeKey();
    cursor = 0;
    while (cursor < sz && item == null) {
      item = jointAt(cursor);
      if (key != item.getShapeKey()) { // reset for end of while loop
        item = null;
        cursor++;
      }
    }
    return item;
  }

  public Performer findJoint(int id, boolean info) {
    // With info false on a list not sorted by id, a linear scan finds the item without reordering;
    // otherwise findById may sort.
    if (info == false && isPositioned() == false) return scanForId(id);
    else return findById(id);
  }

  public synchronized Performer findById(int id) {
    if (!this.sortById()) return scanForId(id);

    boolean found = false;
    int hi = this.size() - 1;
    int lo = 0;
    cursor = (hi + lo) >> 1; // initial value.

    while (!found && hi >= lo) {
      short test = jointAt(cursor).getPerformerId();
      if (id == test) found = true;
      else {
        if (id < test) hi = cursor - 1;
        else lo = cursor + 1;
      }
      // After a hit, hi and lo are unchanged, so this recomputation leaves the cursor on the
      // match.
      cursor = (hi + lo) >> 1;
    }
    return found ? jointAt(cursor) : null;
  }

  public synchronized Performer findByHash(Performer perf) {
    // Sorting by hash replaces the id order, so alternating findById and findByHash calls re-sort
    // each time.
    if (!this.ensureSortedByHash()) return scanForHash(perf);

    boolean found = false;
    int hi = this.size() - 1;
    int lo = 0;
    cursor = (hi + lo) >> 1; // initial value.
    int key = perf.getShapeKey();

    while (!found && hi >= lo) {
      Performer obj = jointAt(cursor);
      int test = obj.getShapeKey();
      if (key == test) found = true;
      else {
        if (key < test) hi = cursor - 1;
        else lo = cursor + 1;
      }
      cursor = (hi + lo) >> 1;
    }
    return found ? jointAt(cursor) : null;
  }

  public void applyTo(GridView vp) {
    for (int i = 0, sz = size(); i < sz; i++) {
      jointAt(i).updateScreenPosition(vp);
    }
  }


  public void commitAll() {
    for (int i = 0, sz = size(); i < sz; i++) {
      // get rid of screen point info
      jointAt(i).clearScreenPoint();
    }
  }

  public short maxLevel() {
    Performer perf = null;
    short level = 0;
    int lastID = Integer.MIN_VALUE;
    // Levels number runs of equal getShape() values in shape-key order, starting at 1: shapes 7,
    // 7, 9 get levels 1, 1, 2 and the method returns 2; an empty list returns 0.
    this.ensureSortedByHash();
    for (int i = 0; i < this.size(); i++) {
      perf = jointAt(i);
      if (perf.getShape() != lastID) {
        level++;
        lastID = perf.getShape();
      }
      perf.setShape(null, level);
    }
    return level;
  }

  public void clearLinks() {
    for (int i = 0; i < this.size(); i++) {
      jointAt(i).setPerformerId(this, (short) 0);
    }
  }

  public void setAllPriority() {
    for (int i = 0; i < this.size(); i++) {
      jointAt(i).setKind((byte) 3);
    }
  }


  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < this.size(); i++) {
      sb.append(jointAt(i).toString());
      sb.append('\n');
    }
    return sb.toString();
  }

  public void dump(String title, int max) {
    if (title != null) System.out.println(title);
    // A max of -1 prints every member, and larger values are clamped to the list size.
    if (max == -1) max = this.size();
    max = Math.min(max, this.size());
    Performer perf = null;
    for (int i = 0; i < max; i++) {
      perf = jointAt(i);
      System.out.println(i + " " + perf);
    }
  }

}
