/*
 * Wraps audio playback behind one interface, sending OGG files to an OggPlayer and all other files
 * to a JMF Player. For JMF media it keeps its own playing flag and a media offset in nanoseconds.
 * On platforms using clock timing, the position is computed from the wall clock since play started
 * plus that offset. A controller listener clears the realizing flag when realization completes and
 * pauses at end of media, and play is ignored until realization completes. open must come before
 * the other calls, and close releases the JMF player.
 */
package app.core;

import app.audio.OggPlayer;
import common.util.FileUtil;
import common.util.PlatformInfo;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.Time;

public class MediaClip 
{
  /**
   * open returns these codes as the literals 0 to 3.
   */
  public static final int RESULT_OK = 0;
  public static final int RESULT_EMPTY_SOURCE = 1;
  public static final int RESULT_OPEN_FAILED = 2;
  public static final int RESULT_NO_PLAYER = 3;
  
  private transient Player player = null;
  private ControllerListener playerListener = null;
  
  /**
   * Set by open and cleared by the listener on a RealizeCompleteEvent; play does nothing while it
   * is true.
   */
  private volatile boolean realizing = false;
  private boolean loaded = false;
  private volatile boolean playing = false;
  private long playStartMillis = 0L;
  /**
   * Holds the media time at the last seek or pause, and getPosition reports it while not playing.
   */
  private long mediaOffsetNanos = 0L;
  
  private boolean usesOgg = false;
  private final OggPlayer oggPlayer = new OggPlayer();
  
  public MediaClip()
  {
    this.playerListener = new ControllerListener()
    {
      public void controllerUpdate(ControllerEvent ev)
      {
        if ((ev instanceof RealizeCompleteEvent)) {
          MediaClip.this.realizing = false;
        }
        if ((ev instanceof EndOfMediaEvent)) {
          MediaClip.this.pause();
        }
      }
    };
  }
  
  public void close()
  {
    if (this.player != null)
    {
      // Kept in a local because unload sets the field to null before the player is closed and its
      // listener removed.
      Player closing = this.player;
      unload();
      closing.close();
      closing.removeControllerListener(this.playerListener);
      
      this.player = null;
    }
  }
  
  public void finalize()
    throws Throwable
    {
      close();
      this.oggPlayer.dispose();
      super.finalize();
    }
  
  public synchronized int open(String filename)
  {
    if (this.player != null) {
      close();
    }
    // The choice rests on the file extension alone. An OGG name that fails as a URL returns
    // RESULT_OPEN_FAILED, and the JMF flags are left as they were.
    this.usesOgg = FileUtil.hasExtension(filename, "OGG");
    if (this.usesOgg)
    {
      try
      {
        this.oggPlayer.open(filename);
      }
      catch (MalformedURLException e)
      {
        return 2;
      }
      return 0;
    }
    this.loaded = false;
    this.realizing = false;
    MediaLocator loc = null;Player tempPlayer = null;
    if ("".equals(filename)) {
      return 1;
    }
    try
    {
      // Opening and at once closing a stream checks that the URL is reachable before a player is
      // built; any IOException, including a malformed URL, gives RESULT_OPEN_FAILED.
      URL u = new URL(filename);
      u.openStream().close();
    }
    catch (IOException e)
    {
      return 2;
    }
    try
    {
      loc = new MediaLocator(filename);
    }
    catch (Exception e)
    {
      return 2;
    }
    try
    {
      tempPlayer = Manager.createPlayer(loc);
    }
    catch (IOException e)
    {
      return 2;
    }
    catch (NoPlayerException e)
    {
      return 3;
    }
    // JMF realize does not block, so loaded is true here while realizing stays true until the
    // listener sees completion.
    this.player = tempPlayer;
    this.player.addControllerListener(this.playerListener);
    this.realizing = true;
    this.player.realize();
    this.loaded = true;
    return 0;
  }
  
  /**
   * Does nothing for OGG clips. Otherwise it pauses first so the offset is saved, then frees the
   * player's resources and drops the reference.
   */
  public void unload()
  {
    if (this.usesOgg) {
      return;
    }
    if (this.player != null)
    {
      pause();
      
      this.player.deallocate();
      this.player = null;
    }
    this.loaded = false;
  }
  
  /**
   * For JMF media both the offset and the start time are reset, so the clock-based position
   * continues from v; this happens even without a player.
   */
  public void seekTo(Time v)
  {
    if (this.usesOgg)
    {
      this.oggPlayer.seek(v.getSeconds());
    }
    else
    {
      if (this.player != null) {
        this.player.setMediaTime(v);
      }
      this.mediaOffsetNanos = v.getNanoseconds();
      this.playStartMillis = System.currentTimeMillis();
    }
  }
  
  /**
   * With clock timing, elapsed wall time is added to the saved offset: a start 1500 ms ago with a
   * 2 s offset gives 3.5 s. Otherwise the player's own media time is used, or null if there is no
   * player.
   */
  private Time currentTime()
  {
    if (this.usesOgg) {
      return new Time(this.oggPlayer.getPosition());
    }
    if (PlatformInfo.usesClockTiming())
    {
      long mediaNanos = (System.currentTimeMillis() - this.playStartMillis) * 1000000L + this.mediaOffsetNanos;
      
      return new Time(mediaNanos);
    }
    if (this.player != null) {
      return this.player.getMediaTime();
    }
    return null;
  }
  
  public Time getPosition()
  {
    if (this.usesOgg) {
      return new Time(this.oggPlayer.getPosition());
    }
    if ((this.player != null) && (this.playing)) {
      return currentTime();
    }
    Time t = new Time(this.mediaOffsetNanos);
    return t;
  }
  
  /**
   * Ignored while realizing, while already playing or with no player. The start time is recorded
   * before start so that clock timing counts from here.
   */
  public void play()
  {
    if (this.usesOgg) {
      this.oggPlayer.play();
    } else if ((this.player != null) && (!this.playing) && (!this.realizing))
    {
      this.playStartMillis = System.currentTimeMillis();
      
      this.player.start();
      this.playing = true;
    }
  }
  
  public void pause()
  {
    if (this.usesOgg) {
      this.oggPlayer.pause();
    } else if ((this.player != null) && (this.playing))
    {
      // Captures the position before stopping, so the next play continues clock timing from this
      // offset.
      this.mediaOffsetNanos = currentTime().getNanoseconds();
      this.playing = false;
      this.player.stop();
    }
  }
  
  public boolean isPlaying()
  {
    return this.usesOgg ? this.oggPlayer.isPlaying() : this.playing;
  }
  
  /**
   * OGG clips always report loaded once open has selected them.
   */
  public boolean isLoaded()
  {
    return this.usesOgg ? true : this.loaded;
  }
  
  public boolean isRealizing()
  {
    return this.usesOgg ? this.oggPlayer.isLoading() : this.realizing;
  }
  
  public boolean isOgg()
  {
    return this.usesOgg;
  }
}
