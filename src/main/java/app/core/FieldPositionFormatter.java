/*
 * Turns a float field coordinate into a short text marker by snapping it to the nearest markable
 * line in a GridLines set and counting steps from that line. describeSpot uses VERTICAL-oriented
 * lines with the lateral step scale and names the left or right side. describeLocation uses
 * HORIZONTAL-oriented lines with the depth step scale and names hashes, sidelines and yard lines.
 * Both share the precision setting, which truncates the step count to a whole, half, quarter or
 * eighth step, and the side names set by setTeamNames.
 */
package app.core;

import app.grid.EdgeKind;
import app.grid.GridLines;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FieldPositionFormatter
{
  /**
   * Precision and side codes are plain mutable ints, and setPrecision and sideName compare against
   * whatever values they hold at call time.
   */
  public static int PRECISION_WHOLE = 0;
  public static int PRECISION_HALF = 1;
  public static int PRECISION_QUARTER = 2;
  public static int PRECISION_EIGHTH = 3;
  public static int SIDE_LEFT = 0;
  public static int SIDE_RIGHT = 1;
  public static int SIDE_VISITOR = 2;
  public static int SIDE_HOME = 3;
  /**
   * Quarter steps are used until setPrecision or setPrecisionByName changes it.
   */
  private int precision = PRECISION_QUARTER;
  private String leftName = "Left";
  private String rightName = "Right";
  private String visitorName = "Visitor";
  private String homeName = "Home";
  private GridLines lines;
  /**
   * Formats with one decimal and at least one integer digit, so -5 gives -5.0; only unnamed hash
   * distances use it.
   */
  private NumberFormat decimalFormat = new DecimalFormat("#0.0");
  
  public FieldPositionFormatter(GridLines pc)
  {
    this.lines = pc;
  }
  
  /**
   * Scans every edge for the MAJOR_LINE or MINOR_LINE kind whose orientation equals side and keeps
   * the one closest to fieldPos. On a tie the earlier edge wins because the test is strictly less,
   * and null is returned when no edge qualifies.
   */
  private EdgeKind findNearestPlay(int side, float fieldPos)
  {
    // Starts at Float.MAX_VALUE so that any finite distance replaces it.
    EdgeKind closest = null;float closestDist = 3.4028235E+38F;
    int n = this.lines.size();
    for (int i = 0; i < n; i++)
    {
      EdgeKind p = this.lines.edgeAt(i);
      
      boolean isMarkable = (p.getKind() == EdgeKind.MAJOR_LINE | p.getKind() == EdgeKind.MINOR_LINE);
      if ((isMarkable) && (p.getOrientation() == side))
      {
        float dist = Math.abs(fieldPos - p.getPosition());
        if (dist < closestDist)
        {
          closestDist = dist;
          closest = p;
        }
      }
    }
    return closest;
  }
  
  public String describeSpot(float fieldPos)
  {
    String s = "";
    float lineOfSide = 0.0F;
    String lineNumber = "";
    // With no matching line the reference stays at position 0 with an empty label.
    EdgeKind closestSnap = findNearestPlay(EdgeKind.VERTICAL, fieldPos);
    if (closestSnap != null)
    {
      lineOfSide = closestSnap.getPosition();
      lineNumber = closestSnap.getLabel();
    }
    float step = Math.abs((fieldPos - lineOfSide) * this.lines.getStepScale().lateralSteps);
    float stp = 0.0F;
    // Truncates down to a multiple of the precision unit. With quarter precision, 3.7 steps
    // becomes 14 quarters, which is 3.5 steps; anything below one unit becomes 0.
    if (this.precision == PRECISION_WHOLE) {
      stp = new Float(step).intValue();
    } else if (this.precision == PRECISION_HALF) {
      stp = new Float(step / 0.5F).intValue() * 0.5F;
    } else if (this.precision == PRECISION_QUARTER) {
      stp = new Float(step / 0.25F).intValue() * 0.25F;
    } else {
      stp = new Float(step / 0.125F).intValue() * 0.125F;
    }
    String ioLabel = "on";
    // A truncated count of zero reads as on the line even when fieldPos is not exactly on it. The
    // side name comes from the sign of fieldPos, and no side is named at exactly 0.
    if (stp == 0.0F)
    {
      if (fieldPos < 0.0F) {
        s = "On " + this.leftName + " " + lineNumber + " yd ln";
      } else if (fieldPos > 0.0F) {
        s = "On " + this.rightName + " " + lineNumber + " yd ln";
      } else {
        s = "On " + lineNumber + " yd ln";
      }
      return s;
    }
    // Outside means farther from 0 than the line on the same sign; inside means between the line
    // and 0.
    if (lineOfSide < 0.0F)
    {
      if (fieldPos < lineOfSide) {
        ioLabel = "outside";
      } else if (fieldPos > lineOfSide) {
        ioLabel = "inside";
      }
    }
    else if (lineOfSide > 0.0F)
    {
      if (fieldPos > lineOfSide) {
        ioLabel = "outside";
      } else if (fieldPos < lineOfSide) {
        ioLabel = "inside";
      }
    }
    else if (lineOfSide == 0.0F)
    {
      // A line at 0 has no inside or outside, so the label is blanked and "of" goes before the
      // number, giving e.g. "2.0 stps  Right of L yd ln" with a double space.
      ioLabel = "";
      lineNumber = "of " + lineNumber;
    }
    String stpLine = "";
    // Only exactly 1.0 takes the singular, so 0.5 and 1.5 are plural, and the float prints with a
    // decimal, as in "1.5 stps outside".
    if (stp == 1.0F) {
      stpLine = stp + " stp " + ioLabel;
    } else {
      stpLine = stp + " stps " + ioLabel;
    }
    if (fieldPos < 0.0F) {
      s = stpLine + " " + this.leftName + " " + lineNumber + " yd ln";
    } else if (fieldPos > 0.0F) {
      s = stpLine + " " + this.rightName + " " + lineNumber + " yd ln";
    } else {
      s = stpLine + " " + lineNumber + " yd ln";
    }
    return s;
  }
  
  /**
   * Maps the magnitude of a hash position to a fixed label when it exactly equals one of three
   * values; otherwise returns "@" plus the signed position to one decimal, so -5 gives "@-5.0".
   */
  private String hashMarkLabel(float lineOfSide)
  {
    if (Math.abs(lineOfSide) == 6.25D) {
      return "NCAA";
    }
    if (Math.abs(lineOfSide) == 7.1F) {
      return "NCAA";
    }
    if (Math.abs(lineOfSide) == 8.75D) {
      return "HS";
    }
    return "@" + this.decimalFormat.format(lineOfSide);
  }
  
  /**
   * Uses the same snapping and truncation as describeSpot, but against HORIZONTAL lines with
   * depthSteps. A position above the line is "in frnt of" and below it "behind", whatever the
   * line's sign, and no singular "stp" form is used.
   */
  public String describeLocation(float playerPos)
  {
    String s = "";
    float lineOfSide = 0.0F;
    String yardLineNumber = "";
    EdgeKind closestSnap = findNearestPlay(EdgeKind.HORIZONTAL, playerPos);
    if (closestSnap != null)
    {
      lineOfSide = closestSnap.getPosition();
      yardLineNumber = closestSnap.getLabel();
    }
    float step = Math.abs((playerPos - lineOfSide) * this.lines.getStepScale().depthSteps);
    float stp = 0.0F;
    if (this.precision == PRECISION_WHOLE) {
      stp = new Float(step).intValue();
    } else if (this.precision == PRECISION_HALF) {
      stp = new Float(step / 0.5F).intValue() * 0.5F;
    } else if (this.precision == PRECISION_QUARTER) {
      stp = new Float(step / 0.25F).intValue() * 0.25F;
    } else {
      stp = new Float(step / 0.125F).intValue() * 0.125F;
    }
    String ioLabel = "on";
    if (stp != 0.0F) {
      if (lineOfSide < 0.0F)
      {
        if (playerPos < lineOfSide) {
          ioLabel = "behind";
        } else if (playerPos > lineOfSide) {
          ioLabel = "in frnt of";
        }
      }
      else if (lineOfSide >= 0.0F) {
        if (playerPos > lineOfSide) {
          ioLabel = "in frnt of";
        } else if (playerPos < lineOfSide) {
          ioLabel = "behind";
        }
      }
    }
    String stpLine = ioLabel;
    if (stp != 0.0F) {
      stpLine = stp + " stps " + ioLabel;
    }
    String hashMarkPos = "";
    // A null label marks a hash line, named by the sign of its position, or the middle of the
    // field at 0. Label "0" is a sideline, and any other label, including the empty one when no
    // line was found, is read as a yard line. The null tests come first, so equals is never called
    // on null.
    if ((yardLineNumber == null) && (lineOfSide < 0.0F)) {
      hashMarkPos = stpLine + " " + this.visitorName + " hash (" + hashMarkLabel(lineOfSide) + ")";
    } else if ((yardLineNumber == null) && (lineOfSide > 0.0F)) {
      hashMarkPos = stpLine + " " + this.homeName + " hash (" + hashMarkLabel(lineOfSide) + ")";
    } else if ((yardLineNumber == null) && (lineOfSide == 0.0F)) {
      hashMarkPos = stpLine + " " + "middle field";
    } else if ((yardLineNumber.equals("0")) && (lineOfSide > 0.0F)) {
      hashMarkPos = stpLine + " " + this.homeName + " side line";
    } else if ((yardLineNumber.equals("0")) && (lineOfSide < 0.0F)) {
      hashMarkPos = stpLine + " " + this.visitorName + " side line";
    } else {
      hashMarkPos = stpLine + " " + yardLineNumber + " yard line";
    }
    s = hashMarkPos;
    return s;
  }
  
  /**
   * Unknown codes give an empty string.
   */
  public String sideName(int side)
  {
    if (side == SIDE_LEFT) {
      return this.leftName;
    }
    if (side == SIDE_RIGHT) {
      return this.rightName;
    }
    if (side == SIDE_VISITOR) {
      return this.visitorName;
    }
    if (side == SIDE_HOME) {
      return this.homeName;
    }
    return "";
  }
  
  public void setPrecision(int i)
  {
    this.precision = i;
  }
  
  /**
   * Matches case-insensitively; an unrecognised name leaves the current precision unchanged.
   */
  public void setPrecisionByName(String n)
  {
    if (n.equalsIgnoreCase("whole")) {
      setPrecision(PRECISION_WHOLE);
    }
    if (n.equalsIgnoreCase("half")) {
      setPrecision(PRECISION_HALF);
    }
    if (n.equalsIgnoreCase("quarter")) {
      setPrecision(PRECISION_QUARTER);
    }
    if (n.equalsIgnoreCase("eighth")) {
      setPrecision(PRECISION_EIGHTH);
    }
  }
  
  /**
   * Inverse of setPrecisionByName; unknown codes give an empty string.
   */
  public static String precisionName(int prec)
  {
    if (prec == PRECISION_WHOLE) {
      return "whole";
    }
    if (prec == PRECISION_HALF) {
      return "half";
    }
    if (prec == PRECISION_QUARTER) {
      return "quarter";
    }
    if (prec == PRECISION_EIGHTH) {
      return "eighth";
    }
    return "";
  }
  
  public String getPrecisionName()
  {
    return precisionName(this.precision);
  }
  
  public void setTeamNames(String leftNm, String rightNm, String visitorNm, String homeNm)
  {
    this.leftName = leftNm;
    this.rightName = rightNm;
    this.visitorName = visitorNm;
    this.homeName = homeNm;
  }
}
