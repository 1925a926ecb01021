/*
 * Stand-in for a sound card (javax.sound.sampled mixer provider), for machines that have none.
 * Registered in META-INF/services/javax.sound.sampled.spi.MixerProvider, so AudioSystem lists
 * its one mixer (StandInMixer: a capture line giving a generated signal, playback lines that
 * discard what they get) whenever stubs/ is on the class path and no real sound device exists.
 * The system property sound.standin=off hides it too (a machine with no device at all).
 */
package sound;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class StandInMixerProvider extends MixerProvider {

    private static final Mixer.Info[] NONE = new Mixer.Info[0];

    /** Set while this provider asks AudioSystem for the other devices (AudioSystem asks us again). */
    private static final ThreadLocal<Boolean> ASKING = new ThreadLocal<Boolean>();

    @Override
    public Mixer.Info[] getMixerInfo() {
        if ("off".equals(System.getProperty("sound.standin"))) return NONE;
        if (ASKING.get() != null) return NONE;
        if (realDeviceExists()) return NONE;
        return new Mixer.Info[] { StandInMixer.get().getMixerInfo() };
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(StandInMixer.get().getMixerInfo())) return StandInMixer.get();
        throw new IllegalArgumentException("Mixer " + info + " is not the stand-in");
    }

    /** True when another mixer offers a capture or playback data line. */
    private static boolean realDeviceExists() {
        ASKING.set(Boolean.TRUE);
        try {
            Mixer.Info[] mixers = AudioSystem.getMixerInfo();
            for (int i = 0; i < mixers.length; i++) {
                Mixer mixer = AudioSystem.getMixer(mixers[i]);
                if (hasDataLine(mixer.getSourceLineInfo()) || hasDataLine(mixer.getTargetLineInfo())) return true;
            }
            return false;
        } catch (RuntimeException e) {
            return false;
        } finally {
            ASKING.remove();
        }
    }

    private static boolean hasDataLine(Line.Info[] infos) {
        for (int i = 0; i < infos.length; i++) {
            if (infos[i] instanceof DataLine.Info) return true;
        }
        return false;
    }
}
