package app.data;

import app.core.PropertyStore;

/**
 * A change of a DrillDocument as its listeners hear it: the document, an optional value (grid,
 * page table or timeline) and the page, selection, count and limit the change is about.
 */
public class Event {
    private DrillDocument source;
    private Object value;
    private int pageIndex = -1;
    private short selectedPerformerId = -1;
    private int count = 0;
    private int limit = 0;
    private JointList joints = null;

    public Event(DrillDocument source) {
	this(source, null);
    }

    public Event(DrillDocument source, Object value) {
	this.source = source;
	this.value = value;
    }

    public DrillDocument getSource() {
	return source;
    }

    public Object getValue() {
	return value;
    }

    /**
     * The settings of the document, or null for events without one (print records).
     */
    public PropertyStore getConfig() {
	return source == null ? null : source.getSettings();
    }

    // The page index the event is about; -1 when it is about no page.
    public int getId() {
	return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
	this.pageIndex = pageIndex;
    }

    public short getSelectedPerformerId() {
	return selectedPerformerId;
    }

    public void setSelectedPerformerId(short selectedPerformerId) {
	this.selectedPerformerId = selectedPerformerId;
    }

    public int getCount() {
	return count;
    }

    public void setCount(int count) {
	this.count = count;
    }

    // 0 means no page limit.
    public int getLimit() {
	return limit;
    }

    public void setLimit(int limit) {
	this.limit = limit;
    }

    public JointList getJoints() {
	return joints;
    }

    public void setJoints(JointList joints) {
	this.joints = joints;
    }
}
