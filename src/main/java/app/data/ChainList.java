/*
 * Holds a document's pages in order, writes them out, reads them back, and works out display hints
 * for each performer by comparing neighbouring pages. Each write method emits every page in one of
 * Page's formats. When loading, readChain must come first; each later read for that page parses
 * its bytes and attaches them to the newest page. They share the dropped flag, so the records of a
 * page rejected by the count limit are still consumed but discarded. solveRange and applyMotion
 * compare each page with the next one, or with a performer's previous occurrence, to set screen
 * points, highlights and headings.
 */
package app.data;

import app.core.Vec2;
import app.grid.GridView;
import app.performer.CameraState;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

class ChainList extends Vector {

  private DrillDocument model;
  /**
   * Only readChain re-evaluates this flag; the attachment, pose, stamp and linkage readers that
   * follow it all consult it.
   */
  private boolean dropped = false; // the last page read lies beyond the count restriction

  public ChainList(DrillDocument parentModel) {
    this.model = parentModel;
  }

  void writeLinks(DataOutputStream out) throws IOException {
    for (Page p : (Iterable<Page>) this) {
      p.writeExtended(out);
    }
  }

  void writeMeta(DataOutputStream out) throws IOException {
    for (Page p : (Iterable<Page>) this) {
      p.writeSimple(out);
    }
  }

  void writeTransforms(DataOutputStream out) throws IOException {
    for (Page p : (Iterable<Page>) this) {
      p.writeWithLegacyAnnotations(out);
    }
  }

  void writeConstraints(DataOutputStream out) throws IOException {
    for (Page p : (Iterable<Page>) this) {
      p.writeWithAnnotations(out);
    }
  }

  void readChain(DataInputStream in) throws IOException {
    // The page is parsed before the limit is checked so that its bytes are consumed even when it
    // is dropped, which keeps the stream aligned for the next record.
    Page parsed = new Page(model, in);
    // With the restriction on and a limit of 3, the fourth page finds size() already at 3 and is
    // dropped; size never grows past the limit, so every later page is dropped too.
    dropped = model.getSettings().getConfigBoolean("COUNT_RESTRICTION")
        && this.size() >= model.getSettings().getConfigInt("COUNT_RESTRICTION_LIMIT");
    if (dropped) return;
    this.addElement(parsed);
  }

  Page getChain(int index) {
    // Out-of-range indices give null instead of an exception, including the one past the last page
    // that solveRange asks for.
    if (index < 0 | index >= size()) return null;
    return (Page) elementAt(index);
  }

  void setChain(Page replacement, int index) {
    // An out-of-range index is ignored silently and sends no notification; otherwise listeners are
    // told only after the element has been replaced.
    if (index < 0 | index >= size()) return;
    setElementAt(replacement, index);
    model.notifyPageChanged(index);
  }

  void readAttachment(DataInputStream in, int frameCount) throws IOException {
    // Parsed before the dropped check for the same alignment reason as readChain; lastElement
    // throws NoSuchElementException if no page has been read yet.
    Annotations notes = new Annotations(model, in, frameCount);
    if (dropped) return;
    // attach to the last loaded page
    Page page = (Page) this.lastElement();
    page.annotations = notes;
  }

  void readPose(DataInputStream in) throws IOException {
    // States of a dropped page are read into a page of their own and discarded.
    (dropped ? new Page(model) : (Page) this.lastElement()).readItemStates(in);
  }

  void readStamp(DataInputStream in) throws IOException {
    CameraState camera = new CameraState(in);
    if (!dropped) ((Page) this.lastElement()).setExtras(camera);
  }

  void readLinkage(DataInputStream in) throws IOException {
    Selections parsed = new Selections(in);
    if (dropped) return;
    // attach to the last loaded page
    Page page = (Page) this.lastElement();
    parsed.applyTo(page);
    if (!parsed.isEmpty()) page.selections = parsed;
  }

  private Point averagePoint(GridView vp, Performer a, Performer b) {
    // Without a partner the result is a new point at a's own screen position; otherwise integer
    // division truncates, so (3,5) and (6,8) give (4,6).
    if (b == null) return new Point(a.screenPointFor(vp));
    Point p1 = a.screenPointFor(vp);
    Point p2 = b.screenPointFor(vp);
    return new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
  }

  private Vec2 averageVector(Performer a, Performer b) {
    if (b == null) return new Vec2(a.position);
    Vec2 v1 = a.position;
    Vec2 v2 = b.position;
    return new Vec2((v1.x + v2.x) / 2.0f, (v1.y + v2.y) / 2.0f);
  }

  public void solve(GridView vp) {
    // solveRange also sets this to 1; it ends at 2 once any performer with non-zero flags is
    // processed, and stays 1 otherwise.
    model.tryCount = 1;
    if (this.size() > 0) solveRange(vp, 0, this.size() - 1);
  }

  public void solveRange(GridView vp, int fromIndex, int toIndex) {
    Page page;
    Page nextPage;
    Performer po;
    Performer pn;
    int ptype;
    boolean doChanges;
    boolean odd;
    boolean covered;

    model.tryCount = 1;

    int startIndex = fromIndex;
    int endIndex = toIndex;
    // Reversed bounds are swapped, so solveRange(vp, 5, 2) handles pages 2 to 5.
    if (startIndex > endIndex) {
      endIndex = startIndex;
      startIndex = toIndex;
    }

    for (int n = startIndex; n <= endIndex; n++) {
      page = getChain(n);
      nextPage = getChain(n + 1); // leave null for last page
      if (page == null) continue;
      for (int i = 0; i < page.size(); i++) { // old positions
        po = page.jointAt(i);
        ptype = po.getFlags();
        pn = null;
        if (nextPage != null) {
          pn = nextPage.findEquivalent(po);
          if (pn != null) pn.updateScreenPosition(vp);
        }
        // determine position change
        doChanges = true;
        // A performer missing from the next page counts as moving.
        if (pn != null) doChanges = !po.position.isEqualTo(pn.position);
        // Page 5 is odd and not covered because 5 % 4 = 1; page 6 is even and covered because 6 %
        // 4 = 2.
        odd = ((n % 2) == 1) ? true : false;
        covered = (n % 4) > 1 ? true : false;
        if (ptype == 0) {
          po.primaryScreenPoint = null;
          po.secondaryScreenPoint = null;
          po.highlighted = false;
          po.highlightedAlt = false;
          po.primaryPosition = null;
          po.secondaryPosition = null;
          continue;
        }
        if (doChanges) {
          model.tryCount = 2;
          // Flag 4 takes the midpoint between this page and the next as its secondary hint;
          // without a partner its points keep their previous values.
          if (ptype == 4) {
            if (po != null && pn != null) {
              po.primaryScreenPoint = null;
              po.secondaryScreenPoint = averagePoint(vp, po, pn);
              po.primaryPosition = null;
              po.secondaryPosition = averageVector(po, pn);
            }
          } else if (ptype == 6) {
            if (!odd || pn == null) {
              po.primaryScreenPoint = null;
              po.secondaryScreenPoint = null;
              po.primaryPosition = null;
              po.secondaryPosition = null;
            } else {
              po.primaryScreenPoint = pn.screenPointFor(vp);
              po.secondaryScreenPoint = null;
              po.primaryPosition = pn.position;
              po.secondaryPosition = null;
            }
          } else { // default display, catch-all
            po.primaryScreenPoint = null;
            po.secondaryScreenPoint = null;
            po.primaryPosition = null;
            po.secondaryPosition = null;
          }
          po.highlighted = false;
          po.highlightedAlt = false;
        } else { // no changes
          model.tryCount = 2;
          // For a performer that stays put, flag 2 highlights on odd pages, flag 4 sets only the
          // alternate highlight, and flag 6 highlights on covered pages; other flags keep their
          // previous highlight values.
          if (ptype == 2 && odd) {
            po.highlighted = true;
            po.highlightedAlt = true;
          }
          if (ptype == 4) {
            po.highlighted = false;
            po.highlightedAlt = true;
          }
          if (ptype == 6 && covered) {
            po.highlighted = true;
            po.highlightedAlt = true;
          }
          po.primaryScreenPoint = null;
          po.secondaryScreenPoint = null;
          po.primaryPosition = null;
          po.secondaryPosition = null;
        }
      }
    }
  }

  public void applyMotion(JointList def, GridView vp, int ruleFrom, int ruleTo) {
    int fromPage = Math.min(ruleFrom, ruleTo);
    int toPage = Math.max(ruleFrom, ruleTo);

    // for each performer, set headings from the displacement since the
    // previous page
    for (Performer perf : (Iterable<Performer>) def) {
      short pid = perf.getPerformerId();
      // Previous occurrence of this performer, which may be several pages back when the pages in
      // between lack it.
      Performer last = null;
      // for each page in range
      for (int pn = fromPage; pn <= toPage; pn++) {
        Page page = getChain(pn);
        // A missing page or a performer with no pose ends the whole pass, leaving later performers
        // untouched; pages without the performer are passed over.
        if (page == null) return;
        Performer current = page.findById(pid);
        if (current == null) continue;
        PoseState pose = current.getPerformance();
        if (pose == null) return;
        // style 2 carries an explicit facing angle
        if (pose.getFaceStyle() == 2) current.setHeadingRadians(pose.getFaceAngle(), vp);
        else {
          // The heading is pi/2 minus the angle from the previous occurrence to this one; the
          // first occurrence in the range gets heading 0.
          if (last != null)
              current.setHeadingRadians((float) Math.PI
                        - last.position.angleTo(current.position) - (float) Math.PI / 2.0f,
                vp);
          else current.setHeadingRadians(0.0d, vp);
        }
        last = current;
      }
    }
  }

}
