package app.crypto;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

// Helper class used to force the event loop to process events periodically.
/** @exclude */ class EventPump {
	public static EventQueue eventQueue = null;
	public static Thread dispatchThread = null;

	public static int javaVersionLevel = 0;

	static {
		// Compared as strings. Later versions such as "17.0.2" sort above "1.5" and get level 4.
		String s = System.getProperty("java.version", "1.1");
		if(s.compareTo("1.2") < 0) {
			javaVersionLevel = 1;
		}
		else if(s.compareTo("1.3") < 0) {
			// Java 1.2.
			javaVersionLevel = 2;
		}
		else if(s.compareTo("1.4") < 0) {
			// Java 1.3.
			javaVersionLevel = 3;
		}
		else if(s.compareTo("1.5") < 0) {
			// Java 1.4.
			javaVersionLevel = 4;
		}
		else {
			// Java 1.5+.
			javaVersionLevel = 4;
		}
	}

	private static final AWTEvent wakeEvent = new AwtWakeupEvent();

	/**
	 * A call that sets up eventQueue returns without pumping. Only later calls dispatch events.
	 */
	public static void pumpEvents(RecordingSession recordingSession) {

		if(eventQueue == null) {
			// Get the Event Queue.
			EventQueue systemQueue = null;
			try {
				systemQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
			} catch (Throwable ex) {
			}

			// eventQueue stays null, so setup is retried on the next call.
			if(systemQueue == null) {
				recordingSession.setFlag(false);
			}
			else {
				if(javaVersionLevel == 1) {
					// Java 1.1.
					eventQueue = systemQueue;
				}
				else {
					// Java 1.2 or later.

					// Remember the dispatch thread, if we are on it.
					if (EventQueue.isDispatchThread()) {
						dispatchThread = Thread.currentThread();
					}

					// Off the dispatch thread without the custom-queue option, eventQueue stays
					// null and every call repeats this setup.
					if (recordingSession.isUseCustomEventQueue() || dispatchThread != null ||
						EventQueue.isDispatchThread()) {

						// Use a custom event queue so that we can capture it.
						eventQueue = new GuardedEventQueue();
						systemQueue.push(eventQueue);
					}
				}
			}
			return;
		}

		// Force the event loop to process any pending events.
		if(javaVersionLevel == 1) {
			// Java 1.1.
			if (eventQueue.peekEvent() != null) {
				try {
					AWTEvent macEvent = eventQueue.getNextEvent();
					
					// Dispatch directly to the component.
					Object o = macEvent.getSource();
					// Dispatch errors are swallowed, and the timestamp still updates below.
					if (o instanceof Component) {
						((Component)o).dispatchEvent(macEvent);
					} else if (o instanceof MenuComponent) {
						((MenuComponent)o).dispatchEvent(macEvent);
					}
				} catch (Throwable ex) {
				}
				recordingSession.updateTimestamp();
			}
		}
		else {
			// Java 1.2 or later.
			if (Thread.currentThread() == dispatchThread || EventQueue.isDispatchThread()) {
				// Only works when we're on the event loop.
				try {
					// All pending events are drained in one call.
					if (eventQueue.peekEvent() != null) {
						// Dispatch through our custom event queue.
						while (eventQueue.peekEvent() != null) {
							((GuardedEventQueue)eventQueue).dispatchEvent(eventQueue.getNextEvent());
						}
					} else {
						// Wake up the message pump.
						eventQueue.postEvent(wakeEvent);
					}
				} catch (Throwable ex) {
				}
			}
		}
	}
}
