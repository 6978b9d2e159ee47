/*
 * Drives SoundboardService through start-command intents whose actions are a package prefix plus a
 * verb. ShadowMediaPlayer supplies a ten-second media source for the one URL. Each test starts
 * with the service already playing "Bark" from setup, then sends more actions. It checks
 * playbackState, the player's position and the text of notification 1. Every send idles the main
 * looper, so work the service posts there has run before the assertions.
 */
package com.mivorio.dev245803.app306234;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
  /**
   * Verbs such as "PAUSE" are appended to this prefix to make the full action.
   */
  private static final String ACTION = "com.mivorio.dev245803.app306234.soundboard.action.";
  private static final String URL = "http://localhost/bark.mp3";

  private ServiceController<SoundboardService> controller;
  private SoundboardService service;

  @Before
  public void start() {
    Context context = RuntimeEnvironment.getApplication();
    // The media info must be registered before the service sets its data source. It gives a 10000
    // ms duration and no preparation delay, so playback starts as soon as the looper idles.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(URL)),
        new ShadowMediaPlayer.MediaInfo(10000, 0));
    // Only create() runs here. onStartCommand runs later, on each send.
    controller = Robolectric.buildService(SoundboardService.class).create();
    service = controller.get();
    send(new Intent(ACTION + "URL").putExtra("URL", URL).putExtra("TITLE", "Bark"));
  }

  private void send(String action) {
    // An action without a dot gets the prefix, so "SKIP" becomes ACTION + "SKIP". An action with a
    // dot, such as "com.example.UNKNOWN", is sent unchanged.
    send(new Intent(action.contains(".") ? action : ACTION + action));
  }

  private void send(Intent intent) {
    // The arguments are flags 0 and start id 1.
    controller.withIntent(intent).startCommand(0, 1);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private String notificationText() {
    NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = shadowOf(manager).getNotification(1);
    // The result is null once notification 1 has been removed, which is how the skip and stop
    // tests see the notification is gone.
    return notification == null ? null : notification.extras.getString(Notification.EXTRA_TEXT);
  }

  @Test
  public void urlPlaysAndPauseAndPlayResume() {
    assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
    assertEquals("Bark (Playing)", notificationText());

    send("PAUSE");
    assertEquals(AudioService.PlaybackState.Paused, service.playbackState);
    assertEquals("Bark (Paused)", notificationText());

    send("PLAY");
    assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
    assertEquals("Bark (Playing)", notificationText());
  }

  @Test
  public void playWhilePlayingAndRewindStartAtZero() {
    // idleFor moves the looper clock forward, and the shadow player's position follows it, so it
    // reads 2000 ms.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    assertEquals(2000, service.player.getCurrentPosition());
    // PLAY while already playing restarts at 0 instead of being ignored.
    send("PLAY");
    assertEquals(0, service.player.getCurrentPosition());

    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    send("REWIND");
    assertEquals(0, service.player.getCurrentPosition());
  }

  @Test
  public void conditionalActionsActOnlyInTheirState() {
    send("PLAY_IF_PAUSED");
    assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
    send("PAUSE_IF_PLAYING");
    assertEquals(AudioService.PlaybackState.Paused, service.playbackState);
    send("PAUSE_IF_PLAYING");
    assertEquals(AudioService.PlaybackState.Paused, service.playbackState);
    send("PLAY_IF_PAUSED");
    assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
    // An unknown action leaves the Playing state as it was.
    send("com.example.UNKNOWN");
    assertEquals(AudioService.PlaybackState.Playing, service.playbackState);
  }

  @Test
  public void skipAndStopEndPlaybackAndRemoveTheNotification() {
    send("SKIP");
    assertEquals(AudioService.PlaybackState.Stopped, service.playbackState);
    assertNull(notificationText());

    // With no TITLE extra, the notification uses the URL itself as the title.
    send(new Intent(ACTION + "URL").putExtra("URL", URL));
    assertEquals(URL + " (Playing)", notificationText());
    send("STOP");
    assertEquals(AudioService.PlaybackState.Stopped, service.playbackState);
    // STOP releases the player entirely; only this case asserts a null player.
    assertNull(service.player);
    assertNull(notificationText());
  }

  @Test
  public void bindingHandsBackTheService() {
    LocalBinder<?> binder = (LocalBinder<?>) service.onBind(new Intent(service, SoundboardService.class));
    assertSame(service, binder.getService());
  }

  @Test
  public void noFocusRequestWhileFocusIsHeld() {
    AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    // This is the focus request made when setup started "Bark". assertSame afterwards shows that
    // pausing and resuming recorded no newer request.
    Object first = shadowOf(audio).getLastAudioFocusRequest();
    assertNotNull(first);
    send("PAUSE_IF_PLAYING");
    send("PLAY_IF_PAUSED");
    assertSame(first, shadowOf(audio).getLastAudioFocusRequest());
  }
}
