/*
 * Stand-in for a sound card's mixer (javax.sound.sampled.Mixer), offered by StandInMixerProvider
 * on machines without a sound device: one capture line (TargetDataLine) that records a generated
 * tone of slowly rising and falling loudness, and playback lines (SourceDataLine, Clip) that take
 * the sound in real time and discard it. PCM only: signed 16-bit (either byte order), signed or
 * unsigned 8-bit, any rate and channel count.
 */
package sound;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class StandInMixer implements Mixer {

    static final int NS = AudioSystem.NOT_SPECIFIED;

    static final AudioFormat[] FORMATS = {
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, NS, 16, NS, NS, NS, false),
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, NS, 16, NS, NS, NS, true),
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, NS, 8, NS, NS, NS, false),
        new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, NS, 8, NS, NS, NS, false),
    };

    /** The format a line opened without one uses: CD quality. */
    static final AudioFormat DEFAULT_FORMAT = new AudioFormat(44100f, 16, 2, true, false);

    /** Made after the formats it offers. */
    private static final StandInMixer INSTANCE = new StandInMixer();

    private final Mixer.Info info = new Info();

    private final Line.Info[] sourceInfos = {
        new DataLine.Info(SourceDataLine.class, FORMATS, NS, NS),
        new DataLine.Info(Clip.class, FORMATS, NS, NS),
    };

    private final Line.Info[] targetInfos = {
        new DataLine.Info(TargetDataLine.class, FORMATS, NS, NS),
    };

    private final List<Line> openLines = new CopyOnWriteArrayList<Line>();

    private final List<LineListener> listeners = new CopyOnWriteArrayList<LineListener>();

    private boolean open = false;

    static StandInMixer get() {
        return INSTANCE;
    }

    private StandInMixer() {
    }

    @Override
    public Mixer.Info getMixerInfo() {
        return info;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return sourceInfos.clone();
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return targetInfos.clone();
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info request) {
        return matching(sourceInfos, request);
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info request) {
        return matching(targetInfos, request);
    }

    /** As the system's mixers do: the request must match one of the lines offered. */
    @Override
    public boolean isLineSupported(Line.Info request) {
        return matching(sourceInfos, request).length > 0 || matching(targetInfos, request).length > 0;
    }

    @Override
    public Line getLine(Line.Info request) throws LineUnavailableException {
        Line.Info[] found = matching(targetInfos, request);
        if (found.length == 0) found = matching(sourceInfos, request);
        if (found.length == 0) throw new IllegalArgumentException("Line " + request + " is not supported by the stand-in");
        AudioFormat format = DEFAULT_FORMAT;
        if (request instanceof DataLine.Info) {
            AudioFormat[] asked = ((DataLine.Info) request).getFormats();
            if (asked.length > 0 && asked[0].getSampleRate() != NS && asked[0].getChannels() != NS) format = asked[0];
        }
        Class<?> kind = found[0].getLineClass();
        if (kind == TargetDataLine.class) return new GeneratedCaptureLine(this, (DataLine.Info) found[0], format);
        if (kind == SourceDataLine.class) return new DiscardingPlaybackLine(this, (DataLine.Info) found[0], format);
        return new DiscardingClip(this, (DataLine.Info) found[0], format);
    }

    @Override
    public int getMaxLines(Line.Info request) {
        return isLineSupported(request) ? NS : 0;
    }

    @Override
    public Line[] getSourceLines() {
        List<Line> lines = new ArrayList<Line>();
        for (Line line : openLines) {
            if (!(line instanceof TargetDataLine)) lines.add(line);
        }
        return lines.toArray(new Line[0]);
    }

    @Override
    public Line[] getTargetLines() {
        List<Line> lines = new ArrayList<Line>();
        for (Line line : openLines) {
            if (line instanceof TargetDataLine) lines.add(line);
        }
        return lines.toArray(new Line[0]);
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("The stand-in does not synchronize lines");
    }

    @Override
    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("The stand-in does not synchronize lines");
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    @Override
    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    @Override
    public void open() {
        boolean opened;
        synchronized (this) {
            opened = !open;
            open = true;
        }
        if (opened) fire(LineEvent.Type.OPEN);
    }

    @Override
    public void close() {
        for (Line line : openLines) {
            line.close();
        }
        boolean closed;
        synchronized (this) {
            closed = open;
            open = false;
        }
        if (closed) fire(LineEvent.Type.CLOSE);
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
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

    /** A line of this mixer was opened: the mixer is open while it has open lines. */
    void lineOpened(Line line) {
        openLines.add(line);
        open();
    }

    void lineClosed(Line line) {
        openLines.remove(line);
    }

    private void fire(LineEvent.Type type) {
        LineEvent event = new LineEvent(this, type, NS);
        for (LineListener listener : listeners) {
            listener.update(event);
        }
    }

    private static Line.Info[] matching(Line.Info[] offered, Line.Info request) {
        List<Line.Info> found = new ArrayList<Line.Info>();
        for (int i = 0; i < offered.length; i++) {
            if (request.matches(offered[i])) found.add(offered[i]);
        }
        return found.toArray(new Line.Info[0]);
    }

    private static class Info extends Mixer.Info {
        Info() {
            super("Stand-in Sound Device", "stubs", "Generated signal in, discarded sound out (no sound card)", "1.0");
        }
    }
}
