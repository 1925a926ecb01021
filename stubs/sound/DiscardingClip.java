/*
 * Stand-in for a sound card's clip (javax.sound.sampled.Clip) on machines without a sound device:
 * holds the sound loaded into it and "plays" it silently in real time, with loops, frame
 * position and the STOP event at the end as a device clip has.
 */
package sound;

import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;

class DiscardingClip extends StandInDataLine implements Clip {

    private byte[] data = new byte[0];

    private int frameLength;

    /** Current frame in the clip. */
    private long position;

    private int loopStart;

    /** Last frame of the loop (included), or -1 for the clip's last frame. */
    private int loopEnd = -1;

    private int loopsLeft;

    /** Set when the clip played to its end; its watcher then reports STOP. */
    private boolean ended;

    DiscardingClip(StandInMixer mixer, DataLine.Info info, AudioFormat format) {
        super(mixer, info, format);
    }

    @Override
    public void open(AudioFormat format, byte[] data, int offset, int bufferSize) throws LineUnavailableException {
        if (isOpen()) throw new IllegalStateException("Clip is already open");
        // A trailing partial frame in bufferSize is silently dropped here, so only whole frames
        // are copied, whereas the Clip contract has open throw IllegalArgumentException when the
        // buffer size is not a whole number of sample frames.
        int frames = bufferSize / frameSize(format);
        byte[] copy = new byte[frames * frameSize(format)];
        System.arraycopy(data, offset, copy, 0, copy.length);
        synchronized (this) {
            this.data = copy;
            this.frameLength = frames;
        }
        openLine(format, copy.length);
    }

    @Override
    public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
        AudioFormat format = stream.getFormat();
        byte[] bytes = stream.readAllBytes();
        open(format, bytes, 0, bytes.length);
    }

    @Override
    protected void opened() {
        position = 0;
        loopStart = 0;
        loopEnd = -1;
        loopsLeft = 0;
        ended = false;
    }

    @Override
    protected void advance() {
        long frames = tick();
        while (frames > 0 && running) {
            boolean looping = loopsLeft != 0 && position <= lastLoopFrame();
            long end = looping ? lastLoopFrame() + 1 : frameLength;
            long step = Math.min(frames, end - position);
            position += step;
            frames -= step;
            if (position < end) break;
            if (looping && lastLoopFrame() >= loopStart) {
                position = loopStart;
                if (loopsLeft > 0) loopsLeft--;
            } else {
                running = false;
                ended = true;
                notifyAll();
            }
        }
    }

    private int lastLoopFrame() {
        return loopEnd < 0 ? frameLength - 1 : loopEnd;
    }

    /** Starts playing; a watcher thread reports STOP when the clip reaches its end. */
    @Override
    public void start() {
        final int seen;
        synchronized (this) {
            if (!open || running) return;
            seen = interruptions;
        }
        super.start();
        Thread watcher = new Thread(new Runnable() {
            public void run() {
                watch(seen);
            }
        }, "StandInClip");
        watcher.setDaemon(true);
        watcher.start();
    }

    private void watch(int seen) {
        boolean end = false;
        synchronized (this) {
            while (true) {
                advance();
                if (ended) {
                    ended = false;
                    end = true;
                    break;
                }
                if (!running || seen != interruptions) break;
                waitFrames(Math.max(1, frameLength - position));
            }
        }
        if (end) fire(LineEvent.Type.STOP);
    }

    @Override
    public void loop(int count) {
        synchronized (this) {
            loopsLeft = count;
        }
        start();
    }

    @Override
    public synchronized void setLoopPoints(int start, int end) {
        if (start < 0 || start >= Math.max(1, frameLength) || end >= frameLength || (end >= 0 && end < start)) {
            throw new IllegalArgumentException("Loop points " + start + ".." + end + " outside the clip");
        }
        loopStart = start;
        loopEnd = end;
    }

    @Override
    public synchronized void setFramePosition(int frames) {
        advance();
        position = Math.max(0, Math.min(frameLength, frames));
    }

    @Override
    public void setMicrosecondPosition(long microseconds) {
        setFramePosition((int) (microseconds * format.getFrameRate() / 1000000.0));
    }

    @Override
    public int getFrameLength() {
        return frameLength;
    }

    @Override
    public long getMicrosecondLength() {
        return (long) (frameLength * 1000000.0 / format.getFrameRate());
    }

    /** Blocks until the clip has played to its end, or it is stopped or closed. */
    @Override
    public synchronized void drain() {
        int seen = interruptions;
        advance();
        while (open && running && seen == interruptions) {
            waitFrames(Math.max(1, frameLength - position));
            advance();
        }
    }

    @Override
    public synchronized void flush() {
        interruptions++;
        notifyAll();
    }

    @Override
    public synchronized int available() {
        return 0;
    }

    @Override
    public synchronized long getLongFramePosition() {
        advance();
        return position;
    }
}
