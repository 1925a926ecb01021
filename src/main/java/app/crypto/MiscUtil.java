package app.crypto;

import java.util.Hashtable;

/**
 * Thread, wait and table helpers. Callers hold the lock they pass in.
 */
class MiscUtil {
	static Thread currentThread() {
		return Thread.currentThread();
	}

	static void notifyAllWaiters(Object lock) {
		lock.notifyAll();
	}

	/**
	 * Waits on the lock for at most the given milliseconds; an interrupt only ends the wait early,
	 * since the caller checks its own state after every wait.
	 */
	static void waitFor(Object lock, int millis) {
		try {
			lock.wait(millis);
		} catch (InterruptedException e) {
		}
	}

	static Object mapGet(Hashtable map, Object key) {
		return map.get(key);
	}

	static void mapPut(Hashtable map, Object key, Object value) {
		map.put(key, value);
	}
}
