package app.data;

import app.print.Record;
import java.util.EventListener;

/**
 * Empty implementations of every callback, so a listener can extend this and override only the
 * events it handles. Record callbacks receive the record itself; onRecordChanged gets a page Event.
 */
public class EventAdapter implements EventListener {
	public void onItemAdded( Event e ) {
	}

	public void onItemRemoved( Event e ) {
	}

	public void onItemMoved( Event e ) {
	}

	public void onItemChanged( Event e ) {
	}

	public void onItemSelected( Event e ) {
	}

	public void onItemDeselected( Event e ) {
	}

	public void onItemHidden( Event e ) {
	}

	public void onItemShown( Event e ) {
	}

	public void onItemOpened( Event e ) {
	}

	public void onItemClosed( Event e ) {
	}

	public void onItemEnabled( Event e ) {
	}

	public void onItemDisabled( Event e ) {
	}

	public void onItemCleared( Event e ) {
	}

	public void onItemLoaded( Event e ) {
	}

	public void onItemSaved( Event e ) {
	}

	public void onItemExported( Event e ) {
	}

	public void onItemImported( Event e ) {
	}

	public void onItemLocked( Event e ) {
	}

	public void onItemUnlocked( Event e ) {
	}

	public void onItemUpdated( Event e ) {
	}

	public void onRecordAdded( Record record ) {
	}

	public void onRecordRemoved( Record record ) {
	}

	public void onRecordChanged( Event e ) {
	}

	public void onRecordSelected( Record record ) {
	}

	public void onRecordHidden( Record record ) {
	}

}
