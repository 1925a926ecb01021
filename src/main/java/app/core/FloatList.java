/*
 * Growable list of boxed Float values with a baseValue offset that totals include and that
 * arithmetic results carry along. Reads go through valueAt, which clamps the index, so sums and
 * element-wise loops do not fail on out-of-range indexes. The arithmetic methods build new lists,
 * while setValueAt and reverse change this one.
 */
package app.core;

import java.util.Vector;

public class FloatList
  extends Vector
{
  public float baseValue = 0.0F;
  
  public FloatList() {}
  
  public FloatList(float v)
  {
    append(v);
  }
  
  /**
   * A null source gives an empty list with base 0.
   */
  public FloatList(FloatList fl)
  {
    if (fl != null)
    {
      this.baseValue = fl.baseValue;
      for (int i = 0; i < fl.size(); i++) {
        append(fl.valueAt(i));
      }
    }
  }
  
  public float total()
  {
    float sum = this.baseValue;
    for (int i = 0; i < size(); i++) {
      sum += valueAt(i);
    }
    return sum;
  }
  
  /**
   * Adds the first index values to the base. Because valueAt clamps, an index past the end repeats
   * the last value: [1,2] with base 0 gives 7 for index 4.
   */
  public float totalUpTo(int index)
  {
    float sum = this.baseValue;
    for (int i = 0; i < index; i++) {
      sum += valueAt(i);
    }
    return sum;
  }
  
  /**
   * Subtracts element by element; a null argument or a size mismatch gives null.
   */
  public FloatList minus(FloatList fl)
  {
    if (fl == null) {
      return null;
    }
    if (fl.size() != size()) {
      return null;
    }
    FloatList result = new FloatList();
    for (int i = 0; i < size(); i++) {
      result.append(valueAt(i) - fl.valueAt(i));
    }
    result.baseValue = (this.baseValue - fl.baseValue);
    return result;
  }
  
  /**
   * An empty list gives 0; indexes below 0 read the first element and indexes past the end read
   * the last.
   */
  public float valueAt(int i)
  {
    if (size() == 0) {
      return 0.0F;
    }
    int j = Math.max(i, 0);
    j = Math.min(j, size() - 1);
    return ((Float)elementAt(j)).floatValue();
  }
  
  public void setValueAt(float v, int i)
  {
    setElementAt(new Float(v), i);
  }
  
  public float append(float v)
  {
    addElement(new Float(v));
    return v;
  }
  
  public FloatList scale(float sclFactor)
  {
    FloatList result = new FloatList();
    for (int i = 0; i < size(); i++) {
      result.append(valueAt(i) * sclFactor);
    }
    result.baseValue = (this.baseValue * sclFactor);
    return result;
  }
  
  /**
   * The result takes the length of fl; if this list is shorter, its last value is reused through
   * clamping.
   */
  public FloatList plus(FloatList fl)
  {
    if (fl == null) {
      return null;
    }
    FloatList result = new FloatList();
    for (int i = 0; i < fl.size(); i++) {
      result.append(valueAt(i) + fl.valueAt(i));
    }
    result.baseValue = (this.baseValue + fl.baseValue);
    return result;
  }
  
  /**
   * Blends linearly toward fl, base included, so 2 toward 6 at 0.25 gives 3. A null fl or an amt
   * of 0 returns this same object rather than a copy, and a size mismatch gives null.
   */
  public FloatList interpolate(FloatList fl, float amt)
  {
    if (fl == null) {
      return this;
    }
    if (size() != fl.size()) {
      return null;
    }
    if (amt == 0.0F) {
      return this;
    }
    FloatList result = new FloatList();
    for (int i = 0; i < size(); i++)
    {
      float v0 = valueAt(i);
      float value = fl.valueAt(i);
      float delta = value - v0;
      result.append(v0 + delta * amt);
    }
    result.baseValue = (this.baseValue + (fl.baseValue - this.baseValue) * amt);
    return result;
  }
  
  /**
   * Swaps the ends in place; an odd-length list keeps its middle element where it is.
   */
  public void reverse()
  {
    int n = size();
    for (int i = 0; i < n / 2; i++)
    {
      int j = n - i - 1;
      
      Object temp = elementAt(i);
      Object temp2 = elementAt(j);
      setElementAt(temp, j);
      setElementAt(temp2, i);
    }
  }
}
