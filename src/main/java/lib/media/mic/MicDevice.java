package lib.media.mic;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

/**
 * A sound input device: one mixer that offers a capture line in the format asked for.
 */
public class MicDevice {

    private final Mixer.Info mixer;

    private final DeviceLineInfo lineInfo;

    public MicDevice(Mixer.Info mixer, AudioFormat format) {
        this.mixer = mixer;
        this.lineInfo = new DeviceLineInfo(mixer, format);
    }

    public String getName() {
        return mixer.getName();
    }

    /** The capture line of this device; CaptureLine.open takes it and opens it on this mixer. */
    public DataLine.Info getLineInfo() {
        return lineInfo;
    }

    public String toString() {
        return mixer.getName() + " (" + mixer.getDescription() + ")";
    }

    /**
     * The description of a capture line that also names the mixer it belongs to.
     */
    public static class DeviceLineInfo extends DataLine.Info {

        private final Mixer.Info mixer;

        DeviceLineInfo(Mixer.Info mixer, AudioFormat format) {
            super(TargetDataLine.class, format);
            this.mixer = mixer;
        }

        public Mixer.Info getMixerInfo() {
            return mixer;
        }

        /**
         * Matches as the plain capture line it describes: mixers ask request.matches(offered), and
         * Line.Info.matches wants the offered info to be of the request's own class.
         */
        @Override
        public boolean matches(Line.Info info) {
            return new DataLine.Info(getLineClass(), getFormats(), getMinBufferSize(), getMaxBufferSize()).matches(info);
        }
    }
}
