/*
 * Base for view callbacks that subclasses override as needed. Selection, deselection and hover
 * receive a hit, mouse and wheel input a payload event, keys their modifiers, and cancel nothing.
 */
package app.performer;

/**
 * Listener for view events; every handler does nothing by default.
 */
public class ViewListener
{
   public void onSelect(GameContext.Hit hit) {}
   public void onDeselect(GameContext.Hit hit) {}
   public void onHover(GameContext.Hit hit) {}

   public void onMouseDown(PayloadEvent pe) {}
   public void onMouseUp(PayloadEvent pe) {}
   public void onClick(PayloadEvent pe) {}
   public void onDrag(PayloadEvent pe) {}
   public void onMouseMove(PayloadEvent pe) {}
   public void onWheel(PayloadEvent pe) {}
   public void onKey(KeyModifiers mods) {}
   public void onCancel() {}
}
