/*
 * Keeps plain strings and typed configuration values in one Hashtable, kept apart by a
 * one-character key prefix. Names are lowercased before use, so lookups ignore case, and one name
 * can hold both a plain string and a config value without clashing. Typed getters cast whatever is
 * stored, so each name has to be read with the type it was written with.
 */
package app.core;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

public class PropertyStore
{
  Hashtable values = new Hashtable();
  
  /**
   * Builds the key from the prefix and the lowercased name, so setString("Title", ...) stores
   * under "ptitle". Hashtable rejects null keys and values, so a null name or value throws
   * NullPointerException.
   */
  private void putValue(char paramChar, String paramString, Object paramObject)
  {
    values.put(String.valueOf(paramChar) + paramString.toLowerCase(), paramObject);
  }
  
  private Object getValue(char paramChar, String paramString)
  {
    return values.get(String.valueOf(paramChar) + paramString.toLowerCase());
  }
  
  /**
   * The suffix is appended only when both the stored string and the suffix are non-null; an absent
   * name gives null.
   */
  public String getStringWithSuffix(String paramString1, String paramString2)
  {
    String str = (String)getValue('p', paramString1);
    if ((str == null) || (paramString2 == null)) {
      return str;
    }
    return str + paramString2;
  }
  
  public String getString(String paramString)
  {
    return getStringWithSuffix(paramString, null);
  }
  
  public void setString(String paramString1, String paramString2)
  {
    putValue('p', paramString1, paramString2);
  }
  
  private Object getConfig(String paramString)
  {
    return getValue('c', paramString);
  }
  
  public void putConfig(String paramString, Object paramObject)
  {
    putValue('c', paramString, paramObject);
  }
  
  public String getConfigString(String paramString)
  {
    return (String)getConfig(paramString);
  }
  
  public void setConfigString(String paramString1, String paramString2)
  {
    putConfig(paramString1, paramString2);
  }
  
  /**
   * An absent name makes the unboxing call throw NullPointerException, and a value stored as
   * another type throws ClassCastException. The int, float and boolean getters behave the same
   * way.
   */
  public short getConfigShort(String paramString)
  {
    Short localShort = (Short)getConfig(paramString);
    return localShort.shortValue();
  }
  
  public void setConfigShort(String paramString, short paramShort)
  {
    Short localShort = new Short(paramShort);
    putConfig(paramString, localShort);
  }
  
  public int getConfigInt(String paramString)
  {
    Integer localInteger = (Integer)getConfig(paramString);
    return localInteger.intValue();
  }
  
  public void setConfigInt(String paramString, int paramInt)
  {
    Integer localInteger = new Integer(paramInt);
    putConfig(paramString, localInteger);
  }
  
  public float getConfigFloat(String paramString)
  {
    Float localFloat = (Float)getConfig(paramString);
    return localFloat.floatValue();
  }
  
  public void setConfigFloat(String paramString, float paramFloat)
  {
    Float localFloat = new Float(paramFloat);
    putConfig(paramString, localFloat);
  }
  
  public boolean getConfigBoolean(String paramString)
  {
    Boolean localBoolean = (Boolean)getConfig(paramString);
    return localBoolean.booleanValue();
  }
  
  public void setConfigBoolean(String paramString, boolean paramBoolean)
  {
    Boolean localBoolean = new Boolean(paramBoolean);
    putConfig(paramString, localBoolean);
  }
  
  /**
   * The Font and Color getters return null for an absent name instead of throwing.
   */
  public Font getConfigFont(String paramString)
  {
    return (Font)getConfig(paramString);
  }
  
  public void setConfigFont(String paramString, Font paramFont)
  {
    putConfig(paramString, paramFont);
  }
  
  public Color getConfigColor(String paramString)
  {
    return (Color)getConfig(paramString);
  }
  
  public void setConfigColor(String paramString, Color paramColor)
  {
    putConfig(paramString, paramColor);
  }
  
  /**
   * Looks only at config entries, so names stored with setString are not seen.
   */
  public boolean hasConfig(String paramString)
  {
    if (getConfig(paramString) != null) {
      return true;
    }
    return false;
  }
}
