package ipas.core;

import ipas.AppConstants;

import java.util.Vector;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

import lib.audio.CaptureLine;
import lib.media.mic.MicDevice;

/**
 * The program's microphone: the list of input devices that can record in the program's format
 * (AppConstants.MIC_FORMAT), the device chosen for recording (kept in the settings as
 * Preferences/Microphone), and the input line the program holds open on it.
 */
public class MicService {

    private static final String MIC_KEY = "Microphone";

    private final SettingsManager settings;

    private MicDevice[] devices = null;

    private CaptureLine input = null;

    private boolean released = false;

    public MicService(SettingsManager settings) {
        this.settings = settings;
    }

    /** The devices found by the last scan (scanning first if there was none). */
    public synchronized MicDevice[] getQualifiedDevices() {
        if (devices == null) rescanDevices();
        return devices;
    }

    /** Looks for the input devices again (devices plugged in or out since the last scan). */
    public synchronized void rescanDevices() {
        Vector<MicDevice> found = new Vector<MicDevice>();
        Mixer.Info[] mixers = AudioSystem.getMixerInfo();
        for (int i = 0; i < mixers.length; i++) {
            MicDevice device = new MicDevice(mixers[i], AppConstants.MIC_FORMAT);
            try {
                Mixer mixer = AudioSystem.getMixer(mixers[i]);
                if (mixer.isLineSupported(device.getLineInfo())) found.add(device);
            } catch (Exception e) {
                // a mixer that cannot be asked is left out
            }
        }
        devices = found.toArray(new MicDevice[found.size()]);
    }

    /** The chosen device among the devices found, or null when it is not (or no longer) there. */
    public synchronized MicDevice getCurrentDevice() {
        String name = settings.getPreferenceString(MIC_KEY, null);
        if (name == null) return null;
        MicDevice[] all = getQualifiedDevices();
        for (int i = 0; i < all.length; i++) {
            if (all[i].getName().equals(name)) return all[i];
        }
        return null;
    }

    /**
     * The device the system records from when none is chosen: the first device found (the
     * system lists its default mixer first), or null when there is none.
     */
    public synchronized MicDevice getDefaultDevice() {
        MicDevice[] all = getQualifiedDevices();
        return all.length == 0 ? null : all[0];
    }

    /** Makes the device the program's microphone and stores the choice (null clears it). */
    public synchronized void useDevice(MicDevice device) {
        boolean reopen = input != null;
        closeInput();
        if (device == null) settings.getIni().remove("Preferences", MIC_KEY);
        else settings.setPreferenceString(MIC_KEY, device.getName());
        settings.saveSettings();
        if (reopen && !released) openInput();
    }

    /** Frees the input line so another part (the microphone check) can open the devices. */
    public synchronized void releaseInput() {
        released = true;
        closeInput();
    }

    /** Takes the input line back after releaseInput, on the chosen device. */
    public synchronized void restoreInput() {
        if (!released) return;
        released = false;
        openInput();
    }

    private void openInput() {
        MicDevice device = getCurrentDevice();
        if (device == null) device = getDefaultDevice();
        if (device == null) return;
        CaptureLine line = new CaptureLine(AppConstants.MIC_FORMAT);
        try {
            line.open(device.getLineInfo());
            input = line;
        } catch (Exception e) {
            System.err.println("MicService: cannot open " + device + ": " + e.getMessage());
        }
    }

    private void closeInput() {
        if (input == null) return;
        input.close();
        input = null;
    }
}
