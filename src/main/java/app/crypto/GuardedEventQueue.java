package app.crypto;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/**
 * Event queue that clears the shared event pump state when it is popped or
 * when the dispatch thread fetches its next event.
 */
class GuardedEventQueue extends EventQueue {

	protected void dispatchEvent(AWTEvent event) {
		super.dispatchEvent(event);
	}

	public void push(EventQueue newEventQueue) {
		// This queue pops itself first, which also clears EventPump.eventQueue, before the new
		// queue is pushed.
		pop();
		super.push(newEventQueue);
	}

	protected void pop() {
		super.pop();
		EventPump.eventQueue = null;
	}

	public AWTEvent getNextEvent()
	throws InterruptedException {

		// dispatchThread is cleared only on the dispatch thread, and only when javaVersionLevel
		// exceeds 1.
		if (EventPump.dispatchThread != null && EventPump.javaVersionLevel > 1 && isDispatchThread()) {
			EventPump.dispatchThread = null;
		}
		return super.getNextEvent();
	}
}
