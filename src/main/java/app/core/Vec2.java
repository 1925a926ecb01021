/*
 * Two-dimensional float point or vector with arithmetic and geometry helpers. The fields are
 * public, and among the methods only set and setFrom change an existing instance; every other
 * operation returns a new Vec2.
 */
package app.core;

import com.jme3.math.FastMath;

public class Vec2
{
  public float x = 0.0F;
  public float y = 0.0F;
  
  public Vec2() {}
  
  public Vec2(float xi, float yi)
  {
    this.x = xi;
    this.y = yi;
  }
  
  public Vec2(Vec2 v)
  {
    this.x = v.x;
    this.y = v.y;
  }
  
  public void setFrom(Vec2 v)
  {
    set(v.x, v.y);
  }
  
  public void set(float xi, float yi)
  {
    this.x = xi;
    this.y = yi;
  }
  
  /**
   * Narrows each double to float.
   */
  public Vec2(double xi, double yi)
  {
    this.x = new Float(xi).floatValue();
    this.y = new Float(yi).floatValue();
  }
  
  public boolean isEqualTo(Vec2 v)
  {
    if (v == null) {
      return false;
    }
    if ((v.x == this.x) && (v.y == this.y)) {
      return true;
    }
    return false;
  }
  
  /**
   * True when both axis differences are under 0.4, which is a square test rather than a distance
   * test.
   */
  public boolean isNear(Vec2 v)
  {
    double dx = FastMath.abs(v.x - this.x);
    double dy = FastMath.abs(v.y - this.y);
    if ((dx < 0.4D) && (dy < 0.4D)) {
      return true;
    }
    return false;
  }
  
  /**
   * A null argument gives 0 rather than throwing.
   */
  public float distanceTo(Vec2 v2)
  {
    if (v2 == null) {
      return 0.0F;
    }
    float d2 = FastMath.abs(this.x - v2.x) * FastMath.abs(this.x - v2.x) + FastMath.abs(this.y - v2.y) * FastMath.abs(this.y - v2.y);
    if (d2 == 0.0F) {
      return 0.0F;
    }
    return FastMath.sqrt(d2);
  }
  
  /**
   * atan2 of this minus v2, plus PI, is the direction from this toward v2, in the range above 0 up
   * to 2*PI. For this at (0,0) and v2 at (1,0) it gives 2*PI, not 0.
   */
  public float angleTo(Vec2 v2)
  {
    Vec2 v = subtract(v2);
    float angle = FastMath.atan2(v.y, v.x) + FastMath.PI;
    return angle;
  }
  
  /**
   * Rotates this point about startVec by -angle and keeps its distance. With start (0,0), this at
   * (1,0) and angle PI/2, the start angle is 2*PI, so the result lies at angle 3*PI/2, which is
   * (0,-1) within float error.
   */
  public Vec2 pointAlongAngle(Vec2 startVec, float angle)
  {
    float dist = startVec.distanceTo(this);
    float startAngle = startVec.angleTo(this);
    float dx = dist * FastMath.cos(startAngle - angle);
    float dy = dist * FastMath.sin(startAngle - angle);
    return new Vec2(startVec.x + dx, startVec.y + dy);
  }
  
  public Vec2 subtract(Vec2 v)
  {
    // A null argument gives a copy of this, as in add, whereas multiply gives the zero vector for
    // null.
    if (v == null) {
      return new Vec2(this.x, this.y);
    }
    return new Vec2(this.x - v.x, this.y - v.y);
  }
  
  public Vec2 add(Vec2 v)
  {
    if (v == null) {
      return new Vec2(this.x, this.y);
    }
    return new Vec2(this.x + v.x, this.y + v.y);
  }
  
  public Vec2 multiply(Vec2 v)
  {
    if (v == null) {
      return new Vec2(0.0F, 0.0F);
    }
    return new Vec2(this.x * v.x, this.y * v.y);
  }
  
  public Vec2 scale(float scl)
  {
    return new Vec2(this.x * scl, this.y * scl);
  }
  
  public Vec2 translate(float dx, float dy)
  {
    return new Vec2(this.x + dx, this.y + dy);
  }
  
  /**
   * Gives the same result as add but has no null check.
   */
  public Vec2 sumWith(Vec2 v)
  {
    return new Vec2(v.x + this.x, v.y + this.y);
  }
  
  public boolean isZero()
  {
    if ((this.x == 0.0F) && (this.y == 0.0F)) {
      return true;
    }
    return false;
  }
  
  public Vec2 midpoint(Vec2 v)
  {
    return new Vec2((this.x + v.x) / 2.0F, (this.y + v.y) / 2.0F);
  }
  
  /**
   * Blends linearly between this and v: pct 0 gives this point's coordinates and 1 gives v's.
   */
  public Vec2 interpolate(Vec2 v, float pct)
  {
    float newx = FastMath.interpolateLinear(pct, this.x, v.x);
    float newy = FastMath.interpolateLinear(pct, this.y, v.y);
    return new Vec2(newx, newy);
  }
  
  public String toString()
  {
    String s = "x=" + Float.toString(this.x) + " y=" + Float.toString(this.y);
    return s;
  }
}
