package lib.audio.event;

import java.util.EventObject;

/**
 * An event of a capture line; data events carry the block of samples that was read.
 */
public class CaptureEvent extends EventObject {

    private final SampleBuffer buffer;

    public CaptureEvent(Object source, SampleBuffer buffer) {
        super(source);
        this.buffer = buffer;
    }

    /** The samples read, or null for the start, stop and close events. */
    public SampleBuffer getBuffer() {
        return buffer;
    }

    /**
     * One block of captured audio as signed 16-bit samples (channels interleaved).
     */
    public static class SampleBuffer {

        private final short[] samples;

        public SampleBuffer(short[] samples) {
            this.samples = samples;
        }

        public short[] getSamples() {
            return samples;
        }
    }
}
