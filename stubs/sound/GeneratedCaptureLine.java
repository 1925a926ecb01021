/*
 * Stand-in for a microphone's capture line (javax.sound.sampled.TargetDataLine) on machines
 * without a sound device: records a 440 Hz tone whose loudness rises and falls between a tenth
 * and nine tenths of full scale every two seconds, so level meters move. The samples come in
 * real time while the line runs; what is not read within the buffer's time is lost, as on a device.
 */
package sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

class GeneratedCaptureLine extends StandInDataLine implements TargetDataLine {

    /** Frames recorded since the line opened. */
    private long captured;

    /** Frames handed to the reader (or lost). */
    private long taken;

    GeneratedCaptureLine(StandInMixer mixer, DataLine.Info info, AudioFormat format) {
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
        captured = 0;
        taken = 0;
    }

    @Override
    protected void advance() {
        captured += tick();
        if (captured - taken > bufferFrames) taken = captured - bufferFrames;
    }

    /** Blocks until the bytes asked for are recorded, or the line is stopped, flushed or closed. */
    @Override
    public synchronized int read(byte[] b, int off, int len) {
        int frameSize = format.getFrameSize();
        if (len % frameSize != 0) throw new IllegalArgumentException("Not a whole number of frames: " + len);
        int wanted = len / frameSize;
        int done = 0;
        int seen = interruptions;
        while (done < wanted && open) {
            advance();
            int n = (int) Math.min(wanted - done, captured - taken);
            for (int i = 0; i < n; i++) {
                putFrame(b, off + (done + i) * frameSize, taken + i);
            }
            taken += n;
            done += n;
            if (done == wanted || !running || seen != interruptions) break;
            waitFrames(wanted - done);
        }
        return done * frameSize;
    }

    /** The tone's sample for a frame, written to every channel in the line's format. */
    private void putFrame(byte[] b, int at, long frame) {
        double t = frame / (double) format.getFrameRate();
        double loudness = 0.1 + 0.8 * (0.5 - 0.5 * Math.cos(Math.PI * t));
        int value = (int) Math.round(32767 * loudness * Math.sin(2 * Math.PI * 440 * t));
        int bytes = format.getSampleSizeInBits() / 8;
        for (int c = 0; c < format.getChannels(); c++) {
            if (bytes == 1) {
                int v = value >> 8;
                b[at++] = (byte) (format.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED ? v + 128 : v);
            } else if (format.isBigEndian()) {
                b[at++] = (byte) (value >> 8);
                b[at++] = (byte) value;
            } else {
                b[at++] = (byte) value;
                b[at++] = (byte) (value >> 8);
            }
        }
    }

    @Override
    public synchronized void drain() {
        interruptions++;
        notifyAll();
    }

    @Override
    public synchronized void flush() {
        advance();
        taken = captured;
        interruptions++;
        notifyAll();
    }

    @Override
    public synchronized int available() {
        advance();
        return (int) (captured - taken) * format.getFrameSize();
    }

    @Override
    public synchronized long getLongFramePosition() {
        advance();
        return captured;
    }
}
