/*
 * Wraps a TargetDataLine whose calls go open, start, stop, close. start spawns a daemon thread
 * that loops while running, turning each block of bytes into 16-bit samples and firing data events
 * on that thread. stop clears the flag and waits briefly for the thread; close stops and releases
 * the line. Each transition notifies the listeners, which are held in a Vector and copied before
 * each dispatch.
 */
package lib.audio;

import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

import lib.audio.event.CaptureAdapter;
import lib.audio.event.CaptureEvent;
import lib.media.mic.MicDevice;

/**
 * Records from a sound input line in the given format (signed 16-bit PCM). While started, a
 * thread reads blocks of about a twentieth of a second and hands each to the listeners as samples.
 */
public class CaptureLine {

    private final AudioFormat format;

    private final Vector<CaptureAdapter> listeners = new Vector<CaptureAdapter>();

    private TargetDataLine line;

    private Thread reader;

    /**
     * Volatile so the reader thread sees stop's change without taking the lock.
     */
    private volatile boolean running = false;

    public CaptureLine(AudioFormat format) {
        this.format = format;
    }

    public void addListener(CaptureAdapter listener) {
        listeners.add(listener);
    }

    public void removeListener(CaptureAdapter listener) {
        listeners.remove(listener);
    }

    /**
     * Opens the line described; a device's line is opened on that device's mixer, any other on
     * the system's choice.
     */
    public synchronized void open(Line.Info info) throws LineUnavailableException {
        // A second open is ignored while a line is held; the format is fixed by the constructor.
        if (line != null) return;
        TargetDataLine target;
        if (info instanceof MicDevice.DeviceLineInfo) {
            target = (TargetDataLine) AudioSystem.getMixer(((MicDevice.DeviceLineInfo) info).getMixerInfo()).getLine(info);
        } else {
            target = (TargetDataLine) AudioSystem.getLine(info);
        }
        target.open(format);
        line = target;
    }

    public synchronized void start() {
        if (line == null || running) return;
        line.start();
        running = true;
        // The loop reads through this local reference, so close setting line to null does not
        // affect a running reader.
        final TargetDataLine source = line;
        reader = new Thread(new Runnable() {
            public void run() {
                read(source);
            }
        }, "CaptureLine");
        reader.setDaemon(true);
        reader.start();
        // The started event is fired on the caller's thread while the lock is still held.
        fire(0, null);
    }

    public void stop() {
        Thread thread;
        // Only the flag change and line.stop happen under the lock; the wait below is outside it
        // so other synchronized calls are not held up.
        synchronized (this) {
            if (!running) return;
            running = false;
            thread = reader;
            reader = null;
            line.stop();
        }
        try {
            // Waits at most one second, so the reader may still be running when stop returns.
            if (thread != null) thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        fire(1, null);
    }

    public void close() {
        stop();
        synchronized (this) {
            // A line that was never opened returns here, and no closed event is fired.
            if (line == null) return;
            line.close();
            line = null;
        }
        fire(2, null);
    }

    private void read(TargetDataLine source) {
        int frameSize = Math.max(2, format.getFrameSize());
        // Blocks hold a twentieth of a second: at 44100 frames per second with 2-byte mono frames
        // that is 2205 frames, or 4410 bytes.
        int frames = Math.max(1, (int) (format.getFrameRate() / 20));
        byte[] bytes = new byte[frames * frameSize];
        boolean bigEndian = format.isBigEndian();
        while (running) {
            int count = source.read(bytes, 0, bytes.length);
            // An empty read ends the loop only if the line has been closed; otherwise it reads
            // again.
            if (count <= 0) {
                if (!source.isOpen()) break;
                continue;
            }
            // An odd trailing byte is dropped. For big-endian bytes 0x01 and 0xFF, (1 << 8) | 0xFF
            // gives 511; the high byte keeps its sign and the low byte is masked.
            short[] samples = new short[count / 2];
            for (int i = 0; i < samples.length; i++) {
                int a = bytes[2 * i];
                int b = bytes[2 * i + 1];
                samples[i] = bigEndian ? (short) ((a << 8) | (b & 0xff)) : (short) ((b << 8) | (a & 0xff));
            }
            fire(3, new CaptureEvent.SampleBuffer(samples));
        }
    }

    /**
     * Kinds are 0 for started, 1 for stopped, 2 for closed and any other value for data; the
     * listeners are copied first, so a listener may add or remove listeners while events are being
     * dispatched.
     */
    private void fire(int kind, CaptureEvent.SampleBuffer buffer) {
        CaptureEvent event = new CaptureEvent(this, buffer);
        Object[] targets = listeners.toArray();
        for (int i = 0; i < targets.length; i++) {
            CaptureAdapter listener = (CaptureAdapter) targets[i];
            if (kind == 0) listener.captureStarted(event);
            else if (kind == 1) listener.captureStopped(event);
            else if (kind == 2) listener.captureClosed(event);
            else listener.dataCaptured(event);
        }
    }
}
