/*
 * Specialises AudioService for a soundboard by supplying two ids and five action strings.
 * onStartCommand matches each start intent's action against those strings and three more literals,
 * then calls the matching inherited playback method. A play request that arrives while a sound is
 * playing seeks back to zero first, so the sound restarts. Audio focus is requested only when not
 * already held, and a prepared player is marked Playing, announced in the notification and
 * started.
 */
package com.mivorio.dev245803.app306234;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
  @Override
  final int getPrimaryId() {
    return 1;
  }
  
  @Override
  final int getSecondaryId() {
    return 2;
  }
  
  @Override
  public final String getPlayAction() {
    return "com.mivorio.dev245803.app306234.soundboard.action.PLAY";
  }
  
  @Override
  public final String getPauseAction() {
    return "com.mivorio.dev245803.app306234.soundboard.action.PAUSE";
  }
  
  @Override
  public final String getStopAction() {
    return "com.mivorio.dev245803.app306234.soundboard.action.STOP";
  }
  
  @Override
  public final String getSkipAction() {
    return "com.mivorio.dev245803.app306234.soundboard.action.SKIP";
  }
  
  @Override
  public final String getRewindAction() {
    return "com.mivorio.dev245803.app306234.soundboard.action.REWIND";
  }

  @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    // A null intent, or an action matching no branch, does nothing. START_NOT_STICKY means the
    // system does not recreate the service after killing it unless a new start arrives.
    if (intent != null) {
      String action = intent.getAction();
      // equals is called on the constant, so an intent whose action is null matches no branch
      // instead of throwing.
      if (getPlayAction().equals(action)) {
        this.play(intent);
      } else if (getPauseAction().equals(action)) {
        this.pause(true);
      } else if (getSkipAction().equals(action)) {
        this.skip();
      } else if (getStopAction().equals(action)) {
        this.stop();
      } else if (getRewindAction().equals(action)) {
        this.rewind();
      } else if ("com.mivorio.dev245803.app306234.soundboard.action.URL".equals(action)) {
        this.playUrl(intent);
      } else if ("com.mivorio.dev245803.app306234.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
        this.pauseIfPlaying();
      } else if ("com.mivorio.dev245803.app306234.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
        this.playIfPaused(intent);
      }
    }

    return Service.START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Each bind returns a new LocalBinder wrapping this service.
    return new LocalBinder<>(this);
  }

  @Override
  final void play(Intent intent) {
    // restart from the beginning if already playing
    if (AudioService.PlaybackState.Playing.equals(playbackState)) {
      // A player without SEEK_TO keeps its position and simply goes on to super.play.
      if (player != null && player.supports(AudioPlayer.Capability.SEEK_TO)) {
        player.seekTo(0);
      }
    }
    super.play(intent);
  }

  @Override
  final void requestAudioFocus() {
    // Focus becomes Focused only when it is not already Focused, a helper exists and the request
    // succeeds; if the request fails, focusState is unchanged.
    if (!FocusState.Focused.equals(focusState) && audioFocusHelper != null && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
      focusState = FocusState.Focused;
    }
  }

  @Override
  public void onPrepared(MediaPlayer player) {
    // The state is set before the notification, whose text is the title followed by the localized
    // playing label in parentheses, and before the player starts.
    setPlaybackState(AudioService.PlaybackState.Playing);
    updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
    startPlayer();
  }

  @Override
  protected final void onPlaybackStarted() {
  }

  @Override
  protected final void trackEvent(String name, long value) {
  }

  @Override
  protected final void onPlaybackPaused() {
  }

  @Override
  protected final void onPlaybackStopped() {
  }

  @Override
  protected final void onPlaybackCompleted() {
  }

  @Override
  protected final void trackEvent(String name) {
  }
}
