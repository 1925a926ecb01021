/*
 * Exercises MediaClip on two sound formats and on bad sources. The ogg clip comes from a test
 * resource. The wav clip is written on the fly as one second of a 440 Hz sine at 8000 samples per
 * second, 16-bit mono little-endian. Each clip is waited on until realizing ends, then positioned,
 * played briefly and released. The play check adapts to machines with no sound line, where the
 * position must stay where it was.
 */
package app.core;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import javax.media.Time;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 5: a drill's sound (ogg through OggPlayer, wav through JMF) opens, plays and reports its
 * position. Where the machine has no sound line, playing is refused and the position stays, and
 * JMF makes no player.
 */
class MediaClipTest {
    @TempDir
    File dir;

    /**
     * Polls every 50 ms for at most 100 tries, so about five seconds, before requiring that
     * realizing has ended.
     */
    private static void waitWhileRealizing(MediaClip clip) throws InterruptedException {
	for (int i = 0; i < 100 && clip.isRealizing(); i++) {
	    Thread.sleep(50);
	}
	assertFalse(clip.isRealizing());
    }

    /**
     * If play is refused, isPlaying stays false and the position must still equal from within 0.01
     * s. Otherwise 400 ms of playback must move it past from.
     */
    private static void playAWhile(MediaClip clip, double from) throws InterruptedException {
	clip.play();
	if (clip.isPlaying()) {
	    Thread.sleep(400);
	    assertTrue(clip.getPosition().getSeconds() > from);
	    clip.pause();
	} else {
	    assertEquals(from, clip.getPosition().getSeconds(), 0.01);
	}
    }

    @Test
    void oggSoundOpensPlaysAndKeepsItsPosition() throws Exception {
	MediaClip clip = new MediaClip();
	assertEquals(MediaClip.RESULT_OK, clip.open(getClass().getResource("tone.ogg").toString()));
	assertTrue(clip.isOgg());
	waitWhileRealizing(clip);
	assertEquals(0.0, clip.getPosition().getSeconds(), 0.001);
	clip.seekTo(new Time(1.5));
	assertEquals(1.5, clip.getPosition().getSeconds(), 0.001);
	playAWhile(clip, 1.5);
	clip.unload();
    }

    @Test
    void wavSoundOpensThroughJmf() throws Exception {
	// Each sample takes two bytes, low byte first, to match the little-endian format built below.
	// The 8000 given to AudioInputStream is a frame count, so the file lasts one second.
	byte[] pcm = new byte[8000 * 2];
	for (int i = 0; i < 8000; i++) {
	    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0));
	    pcm[2 * i] = (byte) v;
	    pcm[2 * i + 1] = (byte) (v >> 8);
	}
	AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
	File wav = new File(dir, "tone.wav");
	AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, 8000), AudioFileFormat.Type.WAVE, wav);

	MediaClip clip = new MediaClip();
	int result = clip.open(wav.toURI().toString());
	assertFalse(clip.isOgg());
	// The expected open result depends on the machine, so the result is checked only after it is
	// known whether AWT and a matching sound line are available.
	if (GraphicsEnvironment.isHeadless() || !AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, format))) {
	    // JMF's players are built with AWT parts and a sound line; without them there is none.
	    assertEquals(MediaClip.RESULT_NO_PLAYER, result);
	    return;
	}
	assertEquals(MediaClip.RESULT_OK, result);
	waitWhileRealizing(clip);
	assertTrue(clip.isLoaded());
	assertEquals(0.0, clip.getPosition().getSeconds(), 0.001);
	playAWhile(clip, 0.0);
	clip.seekTo(new Time(0.5)); // held while paused, as an ogg sound's is
	assertEquals(0.5, clip.getPosition().getSeconds(), 0.01);
	clip.close();
    }

    @Test
    void missingSoundsAreReported() throws IOException {
	MediaClip clip = new MediaClip();
	assertEquals(MediaClip.RESULT_EMPTY_SOURCE, clip.open(""));
	assertEquals(MediaClip.RESULT_OPEN_FAILED, clip.open(new File(dir, "none.wav").toURI().toString()));
	// A string with a space and no scheme cannot be opened, so it counts as a failed open rather
	// than an empty source.
	assertEquals(MediaClip.RESULT_OPEN_FAILED, clip.open("no url.ogg"));
    }
}
