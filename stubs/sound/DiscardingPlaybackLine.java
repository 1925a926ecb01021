/*
 * Stand-in for a loudspeaker's playback line (javax.sound.sampled.SourceDataLine) on machines
 * without a sound device: takes the sound written to it at the pace a device plays it (writes
 * block while the buffer is full) and discards it.
 */
package sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

class DiscardingPlaybackLine extends StandInDataLine implements SourceDataLine {

    /** Frames written since the line opened. */
    private long written;

    /** Frames played (discarded) since the line opened. */
    private long played;

    DiscardingPlaybackLine(StandInMixer mixer, DataLine.Info info, AudioFormat format) {
        super(mixer, info, format);
    }

    @Override
    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        openLine(format, bufferSize);
    }

    @Override
    public void open(AudioFormat format) throws LineUnavailableException {
        openLine(format, StandInMixer.NS);
    }

    @Override
    protected void opened() {
        written = 0;
        played = 0;
    }

    @Override
    protected void advance() {
        played = Math.min(written, played + tick());
    }

    /** Blocks until the bytes are in the buffer, or the line is stopped, flushed, drained or closed. */
    @Override
    public synchronized int write(byte[] b, int off, int len) {
        int frameSize = format.getFrameSize();
        if (len % frameSize != 0) throw new IllegalArgumentException("Not a whole number of frames: " + len);
        if (off < 0 || off + len > b.length) throw new ArrayIndexOutOfBoundsException(off + len);
        int wanted = len / frameSize;
        int done = 0;
        int seen = interruptions;
        while (done < wanted && open) {
            advance();
            int n = (int) Math.min(wanted - done, bufferFrames - (written - played));
            written += n;
            done += n;
            if (done == wanted || seen != interruptions) break;
            waitFrames(wanted - done);
        }
        return done * frameSize;
    }

    /** Blocks until what was written has been played, or the line is stopped, flushed or closed. */
    @Override
    public synchronized void drain() {
        int seen = interruptions;
        advance();
        while (open && running && played < written && seen == interruptions) {
            waitFrames(written - played);
            advance();
        }
    }

    @Override
    public synchronized void flush() {
        advance();
        written = played;
        interruptions++;
        notifyAll();
    }

    @Override
    public synchronized int available() {
        advance();
        return (int) (bufferFrames - (written - played)) * format.getFrameSize();
    }

    @Override
    public synchronized long getLongFramePosition() {
        advance();
        return played;
    }
}
