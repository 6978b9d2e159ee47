/*
 * Extends MediaPlayer with a single capability test, which decides whether rewinding by seeking is
 * possible.
 */
package com.mivorio.dev245803.app306234;

import android.media.MediaPlayer;

/**
 * A MediaPlayer that tells what its media allows.
 */
public class AudioPlayer extends MediaPlayer {
  public enum Capability { SEEK_TO }

  /** Seeking needs prepared media with a duration; a live stream has none. */
  public boolean supports(Capability capability) {
    return capability == Capability.SEEK_TO && getDuration() > 0;
  }
}
