/*
 * Holds a key code with shift, ctrl, alt and meta flags. It turns them into an AWT modifier mask
 * and a synthetic key-pressed event for a given component, and describes itself as text for
 * logging.
 */
package app.performer;

import java.awt.Component;
import java.awt.event.KeyEvent;

public class KeyModifiers
{
   int        keyCode;
   
   boolean shift,
           ctrl,
           alt,
           meta;
   
   public KeyModifiers(int keyCode, boolean shift, boolean ctrl, boolean alt, boolean meta)
   {
      this.keyCode = keyCode;
      this.shift   = shift;
      this.ctrl    = ctrl;
      this.alt     = alt;
      this.meta    = meta;
   }
   
   
   public int getModifiers()
   {
      // The masks are separate bits, so the sum equals their OR: shift and ctrl give
      // SHIFT_DOWN_MASK | CTRL_DOWN_MASK.
      int retv = 
         (shift ? KeyEvent.SHIFT_DOWN_MASK : 0) + 
         (ctrl  ? KeyEvent.CTRL_DOWN_MASK  : 0) +
         (alt   ? KeyEvent.ALT_DOWN_MASK   : 0) +
         (meta  ? KeyEvent.META_DOWN_MASK  : 0);
      return retv;
   }
   
   
   public int getKeyCode()
   {
      return keyCode;
   }
   
   
   public KeyEvent toKeyEvent(Component target)
   {
      // The event is stamped with the current time and uses CHAR_UNDEFINED, since no character is
      // given.
      KeyEvent e = new KeyEvent(
         target,
         KeyEvent.KEY_PRESSED,
         System.currentTimeMillis(),
         getModifiers(),
         getKeyCode(),
         KeyEvent.CHAR_UNDEFINED);
      return e;
   }
   
   
   @Override
   public String toString()
   {
      StringBuffer out = new StringBuffer(
         "RVKeyEvent: keyCode=" + getKeyCode());

      if (shift) out.append(" shift");
      if (ctrl)  out.append(" ctrl");
      if (alt)   out.append(" alt");
      if (meta)  out.append(" meta");
      return out.toString();
   }
}
