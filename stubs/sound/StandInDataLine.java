/*
 * Stand-in for a sound card's data line (javax.sound.sampled.DataLine): what the stand-in's
 * capture and playback lines share. Open, start, stop and close as a device line does, with a
 * clock that moves the line's frames on in real time while it runs.
 */
package sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

abstract class StandInDataLine implements DataLine {

    protected final StandInMixer mixer;

    private final DataLine.Info info;

    protected AudioFormat format;

    /** Buffer size in frames. */
    protected int bufferFrames;

    protected boolean open = false;

    protected boolean running = false;

    /** Counts stop, flush, drain and close calls, so a blocked read or write sees them. */
    protected int interruptions = 0;

    private long lastNanos;

    private double carry;

    private final List<LineListener> listeners = new CopyOnWriteArrayList<LineListener>();

    StandInDataLine(StandInMixer mixer, DataLine.Info info, AudioFormat format) {
        this.mixer = mixer;
        this.info = info;
        this.format = format;
    }

    /** Opens with the format (fully specified PCM the stand-in offers) and a buffer in bytes. */
    protected void openLine(AudioFormat format, int bufferSize) {
        if (format.getSampleRate() == StandInMixer.NS || format.getChannels() == StandInMixer.NS
                || !info.isFormatSupported(format)) {
            throw new IllegalArgumentException("Format " + format + " is not supported by the stand-in");
        }
        synchronized (this) {
            if (open) return;
            this.format = new AudioFormat(format.getEncoding(), format.getSampleRate(), format.getSampleSizeInBits(),
                    format.getChannels(), frameSize(format), format.getSampleRate(), format.isBigEndian());
            int frames = bufferSize > 0 ? bufferSize / frameSize(format) : (int) (format.getSampleRate() / 2);
            bufferFrames = Math.max(1, frames);
            open = true;
            running = false;
            carry = 0;
            opened();
        }
        mixer.lineOpened(this);
        fire(LineEvent.Type.OPEN);
    }

    /** Called (holding the lock) when the line opens: the subclass resets its position. */
    protected abstract void opened();

    @Override
    public void open() throws javax.sound.sampled.LineUnavailableException {
        openLine(format, StandInMixer.NS);
    }

    @Override
    public void start() {
        synchronized (this) {
            if (!open || running) return;
            running = true;
            lastNanos = System.nanoTime();
            notifyAll();
        }
        fire(LineEvent.Type.START);
    }

    @Override
    public void stop() {
        synchronized (this) {
            if (!running) return;
            advance();
            running = false;
            interruptions++;
            notifyAll();
        }
        fire(LineEvent.Type.STOP);
    }

    @Override
    public void close() {
        stop();
        synchronized (this) {
            if (!open) return;
            open = false;
            interruptions++;
            notifyAll();
        }
        mixer.lineClosed(this);
        fire(LineEvent.Type.CLOSE);
    }

    /** Moves the line on by the frames its clock has run since the last call. */
    protected abstract void advance();

    /** Frames the clock has run since the last call (none while stopped). */
    protected long tick() {
        if (!running) return 0;
        long now = System.nanoTime();
        double frames = (now - lastNanos) * (double) format.getFrameRate() / 1e9 + carry;
        lastNanos = now;
        long whole = (long) frames;
        carry = frames - whole;
        return whole;
    }

    /** Waits at most the time that the given number of frames takes (and at least 1 ms). */
    protected void waitFrames(long frames) {
        long millis = Math.max(1, Math.min(100, frames * 1000 / (long) Math.max(1f, format.getFrameRate())));
        try {
            wait(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            interruptions++;
        }
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    @Override
    public synchronized boolean isActive() {
        return running;
    }

    @Override
    public synchronized AudioFormat getFormat() {
        return format;
    }

    @Override
    public synchronized int getBufferSize() {
        return bufferFrames * format.getFrameSize();
    }

    @Override
    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    @Override
    public long getMicrosecondPosition() {
        return (long) (getLongFramePosition() * 1000000.0 / format.getFrameRate());
    }

    @Override
    public float getLevel() {
        return StandInMixer.NS;
    }

    @Override
    public Line.Info getLineInfo() {
        return info;
    }

    @Override
    public Control[] getControls() {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Unsupported control type: " + control);
    }

    @Override
    public void addLineListener(LineListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeLineListener(LineListener listener) {
        listeners.remove(listener);
    }

    protected void fire(LineEvent.Type type) {
        LineEvent event = new LineEvent(this, type, getLongFramePosition());
        for (LineListener listener : listeners) {
            listener.update(event);
        }
    }

    static int frameSize(AudioFormat format) {
        return (format.getSampleSizeInBits() + 7) / 8 * format.getChannels();
    }
}
