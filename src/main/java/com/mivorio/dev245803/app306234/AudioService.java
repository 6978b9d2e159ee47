/*
 * Runs one playback at a time, moving playbackState through Stopped, Preparing, Playing and
 * Paused. playUrl replaces any player and prepares it asynchronously; what happens once it is
 * prepared is left to onPrepared, which this class does not define. pause, rewind, skip and stop
 * act on that same player. Focus changes arrive through AudioFocusHelper, which writes focusState
 * and calls back into pause and play. Every end of playback releases the player, leaves the
 * foreground and stops the service.
 */
package com.mivorio.dev245803.app306234;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;

/**
 * Plays one sound at a time from a URL, with a foreground notification and audio focus. The
 * subclass names its actions and ids and starts playback once the player is prepared.
 */
public abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener {
  enum PlaybackState { Stopped, Preparing, Playing, Paused }

  enum FocusState { NoFocus, Focused }

  private static final String CHANNEL = "playback";

  /**
   * Package-private so AudioFocusHelper and subclasses can read it; inside this class only
   * setPlaybackState writes it.
   */
  PlaybackState playbackState = PlaybackState.Stopped;
  FocusState focusState = FocusState.NoFocus;
  /**
   * Null after stop or completion; every path that replaces it releases the old player first.
   */
  AudioPlayer player;
  AudioFocusHelper audioFocusHelper;

  /**
   * Falls back to the URL when no title extra is given.
   */
  private String currentTitle = "";

  abstract int getPrimaryId();

  abstract int getSecondaryId();

  public abstract String getPlayAction();

  public abstract String getPauseAction();

  public abstract String getStopAction();

  public abstract String getSkipAction();

  public abstract String getRewindAction();

  abstract void requestAudioFocus();

  protected abstract void onPlaybackStarted();

  protected abstract void onPlaybackPaused();

  protected abstract void onPlaybackStopped();

  protected abstract void onPlaybackCompleted();

  protected abstract void trackEvent(String name);

  protected abstract void trackEvent(String name, long value);

  @Override
  public void onCreate() {
    super.onCreate();
    audioFocusHelper = new AudioFocusHelper(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
          new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
    }
  }

  /** Plays the extra URL (file, android.resource or http), titled by the extra TITLE. */
  void playUrl(Intent intent) {
    // Releasing first means a new URL cuts off any sound still playing or preparing.
    releasePlayer();
    String url = intent.getStringExtra("URL");
    String title = intent.getStringExtra("TITLE");
    currentTitle = title != null ? title : url;
    player = new AudioPlayer();
    player.setOnPreparedListener(this);
    player.setOnCompletionListener(this);
    try {
      player.setDataSource(this, Uri.parse(url));
      // prepareAsync returns at once, so the state is Preparing until the prepared callback runs.
      player.prepareAsync();
      setPlaybackState(PlaybackState.Preparing);
    } catch (IOException e) {
      // A data source that can't be opened ends the whole service, as any stop does.
      stop();
    }
  }

  void play(Intent intent) {
    // From Preparing or Playing a play request is ignored; from Stopped it needs a URL extra.
    if (PlaybackState.Paused.equals(playbackState)) {
      // A paused player is still prepared: it starts as it did once prepared.
      onPrepared(player);
    } else if (PlaybackState.Stopped.equals(playbackState) && intent.getStringExtra("URL") != null) {
      playUrl(intent);
    }
  }

  void pause(boolean userRequest) {
    if (PlaybackState.Playing.equals(playbackState)) {
      player.pause();
      setPlaybackState(PlaybackState.Paused);
      onPlaybackPaused();
      // Taken after pausing, so the value is the position in milliseconds where the sound stopped.
      trackEvent("pause", player.getCurrentPosition());
      updateNotification(currentTitle + " (" + getString(R.string.audio_notification_paused) + ")");
      // Only a user's pause gives focus back; a pause for a loss of focus waits for its return.
      if (userRequest) {
        abandonFocus();
      }
    }
  }

  void pauseIfPlaying() {
    pause(false);
  }

  void playIfPaused(Intent intent) {
    if (PlaybackState.Paused.equals(playbackState)) {
      play(intent);
    }
  }

  void stop() {
    releasePlayer();
    setPlaybackState(PlaybackState.Stopped);
    onPlaybackStopped();
    trackEvent("stop");
    abandonFocus();
    // true also removes the notification.
    stopForeground(true);
    stopSelf();
  }

  void skip() {
    if (player != null) {
      // Skipping ends playback exactly as reaching the end does, so the completion handling runs;
      // with no player it does nothing.
      onCompletion(player);
    }
  }

  void rewind() {
    if ((PlaybackState.Playing.equals(playbackState) || PlaybackState.Paused.equals(playbackState))
        && player.supports(AudioPlayer.Capability.SEEK_TO)) {
      player.seekTo(0);
    }
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    releasePlayer();
    setPlaybackState(PlaybackState.Stopped);
    onPlaybackCompleted();
    trackEvent("complete");
    stopForeground(true);
    stopSelf();
  }

  void startPlayer() {
    // requestAudioFocus belongs to the subclass; start follows it whatever that method decided.
    requestAudioFocus();
    player.start();
    onPlaybackStarted();
    trackEvent("play");
  }

  void setPlaybackState(PlaybackState state) {
    playbackState = state;
  }

  String getCurrentTitle() {
    return currentTitle;
  }

  /** Shows the text in the foreground notification, with a stop action. */
  void updateNotification(String text) {
    Intent stop = new Intent(this, getClass()).setAction(getStopAction());
    // Addressed to the concrete subclass through getClass, with its stop action. getSecondaryId
    // keeps this PendingIntent apart from the notification id, and FLAG_UPDATE_CURRENT refreshes
    // it on every update.
    PendingIntent stopIntent = PendingIntent.getService(this, getSecondaryId(), stop,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    // Channels exist from Android O on, and onCreate made this one; older versions use the builder
    // without a channel.
    Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        ? new Notification.Builder(this, CHANNEL) : new Notification.Builder(this);
    builder.setSmallIcon(android.R.drawable.ic_media_play)
        .setContentTitle(getString(R.string.app_name))
        .setContentText(text)
        .setOngoing(true)
        .addAction(android.R.drawable.ic_media_pause, getString(R.string.audio_notification_stop), stopIntent);
    // A repeated startForeground with the same id replaces the shown notification.
    startForeground(getPrimaryId(), builder.build());
  }

  private void abandonFocus() {
    audioFocusHelper.abandonFocus();
    // Reset directly, so focusState matches once focus has been given up.
    focusState = FocusState.NoFocus;
  }

  private void releasePlayer() {
    if (player != null) {
      player.release();
      player = null;
    }
  }
}
