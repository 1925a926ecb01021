package app.crypto;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Session settings: timeouts, master thread handling and recording of the
 * exchanged data to a script file.
 */
public class RecordingSession extends CryptoBase {
	/**
	 * Flag telling if AWT package is present on this VM.
	 */
	private static boolean awtPresent = true;

	/**
	 * Implementation selected for the running JDK level.
	 */
	protected static FileAccessor eventQueueImpl = null;

	RecordingSession(Object syncLock) {
		super(syncLock);
		try {
			// The static initializer has already run, so the GUI flag starts from whether
			// java.awt.EventQueue could be loaded.
			setFlag(awtPresent);
		} catch (ProcessingException diagnostic) {
		}
	}

	/**
	 * If true, the current thread becomes the master thread.
	 */
	protected void setUseMasterThread(boolean useMaster) {
		useMasterThread = useMaster;
	}

	protected boolean isUseMasterThread() {
		return useMasterThread;
	}

	/**
	 * If true, a reset attaches the current thread as master thread.
	 */
	protected void setSynchronizeEvents(boolean synchronize) {
		synchronizeEvents = synchronize;
	}

	protected boolean isSynchronizeEvents() {
		return synchronizeEvents;
	}

	/**
	 * Makes the current thread the master thread, if master threads are used.
	 */
	void attachCurrentThread() {
		if (useMasterThread) {
			pushThread(MiscUtil.currentThread());
		}
	}

	/**
	 * Makes the given thread the master thread, keeping the previous one on
	 * the thread stack.
	 */
	void pushThread(Thread thread) {
		// Attaching the same thread again leaves the stack unchanged. The previous master,
		// possibly null, is kept for popThread.
		if (masterThread != thread) {
			threadStack.addElement(masterThread);
			masterThread = thread;
		}
	}

	/**
	 * Restores the previous master thread from the thread stack.
	 */
	void popThread() {
		// With an empty stack there is no previous master, so none is left set.
		if (threadStack.size() > 0) {
			masterThread = (Thread) threadStack.elementAt(threadStack.size() - 1);
			threadStack.removeElementAt(threadStack.size() - 1);
		} else {
			masterThread = null;
		}
	}

	/**
	 * Applies a configuration parameter, or returns its value if no value is given.
	 */
	protected String applyConfig(ConfigEntry entry) throws ProcessingException {
		// A bare entry reads the current value as a string. An entry with a value sets it and
		// returns an empty string. Unknown names go to the superclass.
		if (entry.nameEquals("AbsoluteTimeout")) {
			if (entry.isBare()) {
				return "" + isAbsoluteTimeout();
			} else {
				setAbsoluteTimeout(entry.asBoolean());
			}
		} else if (entry.nameEquals("UseMasterThread")) {
			if (entry.isBare()) {
				return "" + isUseMasterThread();
			} else {
				setUseMasterThread(entry.asBoolean());
			}
		} else if (entry.nameEquals("SynchronizeEvents")) {
			if (entry.isBare()) {
				return "" + isSynchronizeEvents();
			} else {
				setSynchronizeEvents(entry.asBoolean());
			}
		} else if (entry.nameEquals("TimeoutInMilliseconds")) {
			if (entry.isBare()) {
				return "" + (timeoutMillis == 1);
			} else {
				// Switches the timeout unit: a multiplier of 5 means 5 ms when true and 5 s when
				// false.
				timeoutMillis = (entry.asBoolean() ? 1 : 1000);
			}
		} else if (entry.nameEquals("GuiAvailable")) {
			if (entry.isBare()) {
				return "" + isGuiAvailable();
			} else {
				setFlag(entry.asBoolean());
			}
		} else if (entry.nameEquals("RecordToFile")) {
			if (entry.isBare()) {
				return getRecordFile();
			} else {
				setRecordFile(entry.getRawValue());
			}
		} else if (entry.nameEquals("UseCustomAWTEventQueue")) {
			if (entry.isBare()) {
				return "" + isUseCustomEventQueue();
			} else {
				setUseCustomEventQueue(entry.asBoolean());
			}
		} else {
			return super.applyConfig(entry);
		}
		return "";
	}

	/**
	 * If true, a reset attaches the current thread as master thread.
	 */
	protected boolean synchronizeEvents = false;

	/**
	 * If true, the timeout does not reset after each callback call.
	 */
	protected boolean absoluteTimeout = false;

	/**
	 * If true, the current thread becomes the master thread.
	 */
	private boolean useMasterThread = true;

	/**
	 * Current master thread.
	 */
	protected Thread masterThread = null;

	/**
	 * Stack of previous master threads.
	 */
	private Vector threadStack = new Vector();

	/**
	 * Timeout in units of timeoutMillis. Zero means no timeout.
	 */
	protected int timeoutMultiplier = 0;

	/**
	 * If true, the timeout does not reset after each callback call.
	 */
	public void setAbsoluteTimeout(boolean absolute) {
		absoluteTimeout = absolute;
	}

	public boolean isAbsoluteTimeout() {
		return absoluteTimeout;
	}

	/**
	 * If not empty, the events are recorded and a Tcl script is generated.
	 */
	private String recordFile = "";

	/**
	 * Opened output file for the record-mode.
	 */
	private FileOutputStream recordStream = null;

	/**
	 * Name of the file to record to.
	 */
	public void setRecordFile(String filePath) {
		recordFile = filePath;
	}

	public String getRecordFile() {
		return recordFile;
	}

	/**
	 * Sets the timeout and wakes the waiting threads.
	 */
	public void setTimeoutMultiplier(int value) {
		synchronized (syncLock) {
			timeoutMultiplier = value;
			// Wakes threads in waitFor so they pick up the new value before their wait slice ends.
			MiscUtil.notifyAllWaiters(syncLock);
		}
	}

	public int getTimeoutMultiplier() {
		return timeoutMultiplier;
	}

	/**
	 * Milliseconds per timeout unit.
	 */
	protected int timeoutMillis = 1000;

	/**
	 * If true, new event queue is used for AWT.
	 */
	private boolean useCustomEventQueue = true;

	/**
	 * If true, new event queue is used for AWT.
	 */
	public boolean isUseCustomEventQueue() {
		return useCustomEventQueue;
	}

	/**
	 * If true, new event queue is used for AWT.
	 */
	public void setUseCustomEventQueue(boolean customEventQueue) {
		useCustomEventQueue = customEventQueue;
	}

	/**
	 * Time in milliseconds the timeout counts from. Zero if no timeout is set.
	 */
	protected long lastTimestamp = 0;

	/**
	 * Restarts the timeout and clears the pending error.
	 */
	void reset() {
		synchronized (syncLock) {
			if (synchronizeEvents) {
				attachCurrentThread();
			}
			updateTimestamp();
			pendingError = null;
		}
	}

	/**
	 * Restarts the timeout from the current time.
	 */
	void updateTimestamp() {
		// 0 stands for no timeout; waitUntilTimeout and checkTimeout test for it.
		lastTimestamp = (timeoutMultiplier == 0 ? 0 : System.currentTimeMillis());
	}

	/**
	 * Interrupt all waiting threads.
	 */
	public void interrupt() throws ProcessingException {
		signalInterrupt();
	}

	/**
	 * Interrupt all waiting threads.
	 */
	void signalInterrupt() {
		synchronized (syncLock) {
			// Waiting threads wake and meet this error at their next check in waitFor.
			setError(new ProcessingException(301, "Interrupted."));
			MiscUtil.notifyAllWaiters(syncLock);
		}
	}

	/**
	 * Interrupts the waiting threads if requested and not finished yet.
	 */
	public void onClose(boolean event) {
		if (event && !finished) {
			signalInterrupt();
		}
	}

	/**
	 * Sets whether a GUI is available.
	 */
	public void setFlag(boolean flag) throws ProcessingException {
		synchronized (syncLock) {
			guiAvailable = flag;
		}
	}

	/**
	 * Returns whether a GUI is available.
	 */
	public boolean isGuiAvailable() {
		return guiAvailable;
	}

	/**
	 * Restarts the timeout unless it is absolute or not set.
	 */
	public void checkTimeout(int timeout) {
		// Only a running, relative timeout restarts on a callback; an absolute one keeps counting
		// from its start.
		if (!absoluteTimeout && lastTimestamp != 0) {
			updateTimestamp();
		}
	}

	/**
	 * Waits for the remaining time of the timeout, or 100 ms if none is set.
	 */
	void waitUntilTimeout() throws ProcessingException {
		// Remaining milliseconds. Example: multiplier 5, unit 1000, started 3000 ms ago gives
		// 2000. Once the time has passed the result is negative and waitFor throws the timeout
		// error.
		waitFor(lastTimestamp == 0 ? 100 : (int) (lastTimestamp + timeoutMultiplier * timeoutMillis - System.currentTimeMillis()));
	}

	/**
	 * Waits at most 20 ms. Throws on a negative time or a pending error and
	 * pumps GUI events if a GUI is available.
	 */
	void waitFor(int time) throws ProcessingException {
		synchronized (syncLock) {
			// Checked first, so an expired timeout is reported even if nothing else is pending.
			if (time < 0) {
				throw new ProcessingException(201, "Timeout.");
			}
			throwPendingErrors();
			if (guiAvailable) {
				EventPump.pumpEvents(this);
			}
			if (time > 0) {
				// One wait lasts at most 20 ms, so longer timeouts need repeated calls. Errors are
				// checked again after waking, so an interrupt during the wait is seen at once.
				MiscUtil.waitFor(syncLock, time > 20 ? 20 : time);
			}
			throwPendingErrors();
		}
	}

	void openRecording() {
		// Closes any earlier stream first. An empty recordFile turns recording off; otherwise the
		// file is opened for appending.
		closeRecording();
		if (recordFile.length() > 0) {
			try {
				recordStream = new FileOutputStream(recordFile, true);
			} catch (IOException diagnostic) {
				throw new ProcessingException(303, "Error opening file to record.");
			}
		}
	}

	void closeRecording() {
		if (recordStream != null) {
			try {
				recordStream.close();
			} catch (IOException diagnostic) {
			} finally {
				// Cleared even when close fails, so a later open starts fresh.
				recordStream = null;
			}
		}
	}

	/**
	 * Records data as an expect or send line.
	 */
	void recordData(int direction, byte[] bytes, int offset, int length) {
		recordEvent(direction, bytes, offset, length, "");
	}

	/**
	 * Records data followed by a terminator as an expect (0) or send (1) line.
	 */
	void recordEvent(int direction, byte[] bytes, int offset, int length, String separatorTerminator) {
		// Nothing is written when there is no data and no terminator. Direction 0 writes a Tcl
		// expect line, 1 a send line, and any other value writes nothing.
		if (recordStream != null && (length > 0 || separatorTerminator.length() > 0)) {
			try {
				switch (direction) {
				case 0:
					recordStream.write(CodecUtils.getBytes("\r\nexpect -exact \""));
					recordBytes(CodecUtils.subarrayClamped(bytes, offset, length));
					recordBytes(CodecUtils.latin1Bytes(separatorTerminator));
					recordStream.write(CodecUtils.getBytes("\"\r\n"));
					break;
				case 1:
					recordStream.write(CodecUtils.getBytes("\r\nsend -nonewline \""));
					recordBytes(CodecUtils.subarrayClamped(bytes, offset, length));
					recordBytes(CodecUtils.latin1Bytes(separatorTerminator));
					recordStream.write(CodecUtils.getBytes("\"\r\n"));
					break;
				}
			} catch (IOException diagnostic) {
				throw new ProcessingException(304, "Error writing recorded data to file.");
			}
		}
	}

	/**
	 * Writes data to the record stream, escaping special and non-printable
	 * characters.
	 */
	void recordBytes(byte[] data) {
		try {
			for (int i = 0; i < data.length; ++i) {
				char c = (char) data[i];
				// Bytes are sign-extended into char, so bytes 0x80 to 0xFF land above 'z' and take
				// the octal branch.
				if (c == '\n' || c == '\r' || c >= ' ' && c <= 'z') {
					// Characters that are special inside a quoted Tcl string get a backslash.
					if (c == '\\' || c == '$' || c == '"' || c == '{' || c == '}' || c == '[' || c == ']') {
						recordStream.write(CodecUtils.getBytes("\\"));
					}
					recordStream.write(c);
				} else {
					byte b = data[i];
					// Three octal digits of the byte. Example: 127 gives \177 and -1 gives \377.
					recordStream.write(CodecUtils.getBytes("\\" + (b >> 6 & 7) + (b >> 3 & 7) + (b & 7)));
				}
			}
		} catch (IOException diagnostic) {
			throw new ProcessingException(304, "Error writing recorded data to file.");
		}
	}

	private boolean guiAvailable = false;

	static final String[] levelNames = { "CLIENT", "SERVER", "INFO" };

	/**
	 * Helper method that checks JDK compatibility.
	 */
	private static boolean isJdkSupported(int requestedLevel) {
		// An unsupported level prints a message and leaves eventQueueImpl unchanged.
		boolean supported = requestedLevel <= EventPump.javaVersionLevel;
		if (!supported) {
			System.err.println("Cannot simulate JDK " + requestedLevel + ". Current JDK is "
					+ System.getProperty("java.version", "unknown") + ".");
		}
		return supported;
	}

	/**
	 * Selects the implementation for the given JDK level.
	 */
	private static void selectEventQueue(int requestedLevel) {
		if (isJdkSupported(requestedLevel)) {
			if (requestedLevel < 2) {
				eventQueueImpl = new TempFileProvider();
			} else if (requestedLevel < 4) {
				eventQueueImpl = new IoSupport();
			} else {
				eventQueueImpl = new RandomAccessFileStorage();
			}
		}
	}

	/**
	 * API version level.
	 */
	protected static int jdkLevel = 1;

	static {
		try {
			// This runs after the field initializer awtPresent = true, so the detected value is
			// the one that stays.
			awtPresent = (Class.forName("java.awt.EventQueue") != null);
		} catch (ClassNotFoundException diagnostic) {
			awtPresent = false;
		}
		// Called with the running level, so the support check passes and eventQueueImpl is set.
		selectEventQueue(EventPump.javaVersionLevel);
	}

	/**
	 * Current task.
	 */
	protected EventLock currentTask = null;
}
