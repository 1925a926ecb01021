package app.performer;

import java.util.Vector;

/**
 * Hands out model copies and counts clones and reuse in Stats.
 */
public class PropPool {

	// List of recyclables.
	private Vector recyclables = new Vector();

	private Stats stats = new Stats();

	public Stats getStats() {
		return stats;
	}

	/**
	 * Does nothing.
	 */
	public void onClone(com.jme3.scene.Spatial model) {
		
	}

	private com.jme3.scene.Spatial findRecyclable(com.jme3.scene.Spatial model) {
		return null;
	}

	/**
	 * Return a recycled model if one is found, otherwise a new copy of the
	 * given model.
	 */
	public com.jme3.scene.Spatial clonePooled(com.jme3.scene.Spatial model) {
		com.jme3.scene.Spatial recyclable = findRecyclable(model);
		if (recyclable != null) {
			stats.recycled++;
			return recyclable;
		}

		// Now we make a new clone
		com.jme3.scene.Spatial result = model.clone();

		String s = model.getName();
		// Only values starting with "!" are counted as recyclable; null and any other value skip
		// that step.
		if (s == null) {
			;
		} else if (s.startsWith("!")) {
			result.setName(s);
			stats.recyclableCount++;
		}

		stats.cloned++;
		return result;
	}

	/**
	 * Return all the objects previously allocated.
	 */
	public void recycleAll() {
		// Works on a copy and clears the list first, so the list is empty before any element is
		// processed.
		Vector temp = (Vector) recyclables.clone();
		recyclables.removeAllElements();
		for (int i = 0; i < temp.size(); i++) {
			com.jme3.scene.Spatial n = (com.jme3.scene.Spatial) temp.elementAt(i);
			n.removeFromParent();
		}

		// The bin is emptied above, so its size goes back to zero.
		stats.binSize = 0;
	}

	public class Stats {

		int cloned = 0;
		int recyclableCount = 0;
		int recycled = 0;
		int binSize = 0;

		public String toString() {
			StringBuffer buf = new StringBuffer();
			buf.append("Cloned=");
			buf.append(cloned);
			buf.append(" (Recyclables=");
			buf.append(recyclableCount);
			buf.append(")");
			buf.append("   Recycled=");
			buf.append(recycled);
			buf.append(" (Bin Size=");
			buf.append(binSize);
			buf.append(")");
			return buf.toString();
		}
	}
}
