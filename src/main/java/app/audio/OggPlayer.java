/*
 * Decodes an Ogg Vorbis stream from a URL into one in-memory buffer of 16-bit PCM on a daemon
 * loader thread, then plays that buffer through a javax.sound SourceDataLine fed by a second
 * daemon thread. Playback can only start once decoding has ended and isLoading is false. The
 * instance monitor guards the line, format and positions. The loader and player threads each check
 * that they are still the current thread before they publish a result or pause, so a thread that
 * open or play has replaced leaves no effect.
 */
package app.audio;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays an Ogg Vorbis file through javax.sound. open decodes the whole stream to 16-bit PCM in the
 * background (isLoading meanwhile); the position is kept in sample frames.
 */
public class OggPlayer {
  private static final int CHUNK = 4096;

  /**
   * Interleaved PCM of the whole clip, volatile because the player thread reads it outside the
   * lock; it is assigned as a whole array, not changed in place.
   */
  private volatile byte[] pcm = new byte[0];
  private volatile boolean loading = false;
  private volatile boolean playing = false;
  private AudioFormat format = null;
  private Thread loader = null;
  private volatile Thread player = null;
  private SourceDataLine line = null;
  private long framePos = 0L;   // position while stopped
  /**
   * A freshly opened line counts frames from zero, so the live clip position is this plus the
   * line's own count.
   */
  private long startFrame = 0L; // position where the line started

  /**
   * Starts decoding the file or URL; a stream that cannot be decoded leaves an empty clip and a
   * message on the error output.
   */
  public synchronized void open(String url) throws MalformedURLException {
    // Parsing the URL first means a malformed one throws before the current clip is disposed.
    final URL u = new URL(url);
    dispose();
    loading = true;
    loader = new Thread("OggPlayer loader") {
      public void run() {
        try (InputStream in = u.openStream()) {
          decode(in);
        } catch (IOException e) {
          System.err.println("OggPlayer: cannot read " + u + ": " + e.getMessage());
        } finally {
          synchronized (OggPlayer.this) {
            // When a later open has replaced this loader, the flag is left alone, so the newer
            // decode does not look finished.
            if (loader == this) {
              loading = false;
            }
          }
        }
      }
    };
    loader.setDaemon(true);
    loader.start();
  }

  private int fill(SyncState oy, InputStream in) throws IOException {
    // buffer reserves CHUNK bytes in the sync state's array and returns the write index; wrote
    // commits only what was read, and a result of -1 or 0 tells the caller no data came.
    int index = oy.buffer(CHUNK);
    int bytes = in.read(oy.data, index, CHUNK);
    if (bytes > 0) {
      oy.wrote(bytes);
    }
    return bytes;
  }

  private void decode(InputStream in) throws IOException {
    SyncState oy = new SyncState();
    StreamState os = new StreamState();
    Page og = new Page();
    Packet op = new Packet();
    Info vi = new Info();
    Comment vc = new Comment();
    DspState vd = new DspState();
    Block vb = new Block(vd);
    oy.init();
    fill(oy, in);
    // The first chunk must already hold a whole Ogg page; its serial number selects the logical
    // stream.
    if (oy.pageout(og) != 1) {
      throw new IOException("not an Ogg stream");
    }
    os.init(og.serialno());
    vi.init();
    vc.init();
    if (os.pagein(og) < 0 || os.packetout(op) != 1 || vi.synthesis_headerin(vc, op) < 0) {
      throw new IOException("not an Ogg Vorbis stream");
    }
    // The comment and codebook headers follow the identification header.
    int headers = 0;
    // Collects exactly two more header packets; a -1 from pageout just retries, and a 0 asks fill
    // for more bytes.
    while (headers < 2) {
      int result = oy.pageout(og);
      if (result == 1) {
        os.pagein(og);
        while (headers < 2 && (result = os.packetout(op)) != 0) {
          if (result == -1 || vi.synthesis_headerin(vc, op) < 0) {
            throw new IOException("damaged Vorbis header");
          }
          headers++;
        }
      } else if (result == 0 && fill(oy, in) <= 0) {
        throw new IOException("end of file before the Vorbis headers");
      }
    }
    // Signed little-endian 16-bit samples with interleaved channels, so a frame is 2 × channels
    // bytes, 4 for stereo.
    AudioFormat decoded = new AudioFormat(vi.rate, 16, vi.channels, true, false);
    vd.synthesis_init(vi);
    vb.init(vd);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    float[][][] pcmOut = new float[1][][];
    int[] offsets = new int[vi.channels];
    boolean eos = false;
    while (!eos) {
      int result = oy.pageout(og);
      if (result == 0) {
        eos = fill(oy, in) <= 0;
        continue;
      }
      if (result == -1) {
        continue; // a hole in the data
      }
      os.pagein(og);
      while ((result = os.packetout(op)) != 0) {
        if (result == -1) {
          continue;
        }
        // A packet that fails synthesis is not fed to the decoder, but PCM it already holds is
        // still drained.
        if (vb.synthesis(op) == 0) {
          vd.synthesis_blockin(vb);
        }
        int samples;
        while ((samples = vd.synthesis_pcmout(pcmOut, offsets)) > 0) {
          float[][] channels = pcmOut[0];
          for (int s = 0; s < samples; s++) {
            for (int c = 0; c < vi.channels; c++) {
              // Scales a float sample to 16 bits and clamps overshoot: 0.5 gives 16383, and 1.2
              // gives 39320, clamped to 32767.
              int v = (int) (channels[c][offsets[c] + s] * 32767.0f);
              v = Math.max(-32768, Math.min(32767, v));
              out.write(v & 0xff);
              out.write((v >> 8) & 0xff);
            }
          }
          // Marks these samples consumed so the next pcmout returns new ones.
          vd.synthesis_read(samples);
        }
      }
      if (og.eos() != 0) {
        eos = true;
      }
    }
    // A clip opened again meanwhile keeps its own sound.
    synchronized (this) {
      if (loader == Thread.currentThread()) {
        pcm = out.toByteArray();
        format = decoded;
      }
    }
  }

  /**
   * Plays from the current position. Where javax.sound offers no line for the clip's format, it
   * says so on the error output and does not play.
   */
  public synchronized void play() {
    // Nothing to play while decoding, while already playing, or with no decoded clip.
    if (loading || playing || format == null) {
      return;
    }
    try {
      line = AudioSystem.getSourceDataLine(format);
      line.open(format);
    } catch (LineUnavailableException | IllegalArgumentException e) {
      System.err.println("OggPlayer: no sound line: " + e.getMessage());
      line = null;
      return;
    }
    startFrame = framePos;
    playing = true;
    line.start();
    final SourceDataLine out = line;
    final int frameSize = format.getFrameSize();
    player = new Thread("OggPlayer") {
      public void run() {
        // Byte offset of the start frame, capped at the clip's end: at 44.1 kHz stereo, frame
        // 88200 (2 s) is byte 352800.
        int at = (int) Math.min((long) pcm.length, startFrame * frameSize);
        // Ends on pause, when another player thread has taken over, or at the end of the clip;
        // write blocks until the line takes the bytes.
        while (playing && player == this && at < pcm.length) {
          int n = Math.min(CHUNK, pcm.length - at);
          at += out.write(pcm, at, n);
        }
        // Only a natural end drains the line and pauses under the lock, which saves the end
        // position and closes the line.
        if (playing && player == this) {
          out.drain();
          synchronized (OggPlayer.this) {
            if (player == this) {
              pause();
            }
          }
        }
      }
    };
    player.setDaemon(true);
    player.start();
  }

  public synchronized void pause() {
    if (!playing) {
      return;
    }
    playing = false;
    framePos = startFrame + line.getLongFramePosition();
    line.stop();
    line.close();
    line = null;
  }

  public synchronized void seek(double seconds) {
    boolean wasPlaying = playing;
    pause();
    // Seconds to frames, clamped at zero: 1.5 s at 44100 Hz is frame 66150; a frame past the end
    // makes the player thread start at the end and stop at once.
    framePos = (format == null) ? 0L : Math.max(0L, (long) (seconds * format.getFrameRate()));
    if (wasPlaying) {
      play();
    }
  }

  /**
   * Seconds from the start of the clip.
   */
  public synchronized double getPosition() {
    if (format == null) {
      return 0.0;
    }
    long frames = playing ? startFrame + line.getLongFramePosition() : framePos;
    return frames / (double) format.getFrameRate();
  }

  public boolean isPlaying() {
    return playing;
  }

  public boolean isLoading() {
    return loading;
  }

  public synchronized void dispose() {
    // Closes any line first; with format null, play does nothing until a decode stores a new one.
    pause();
    pcm = new byte[0];
    format = null;
    framePos = 0L;
  }
}
