/*
 * Requests and gives up audio focus for an AudioService, and turns focus changes into that
 * service's state. A gain sets focusState and resumes a paused player; any loss clears focusState
 * and pauses. The service's package-private fields and methods are written directly.
 */
package com.mivorio.dev245803.app306234;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks for audio focus for an AudioService, and pauses and resumes it as focus goes and comes.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
  private final AudioService service;
  private final AudioManager audioManager;

  public AudioFocusHelper(AudioService service) {
    this.service = service;
    this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
  }

  /** Answers whether focus was granted. */
  public boolean requestFocus(int streamType) {
    // Only a full, lasting gain is requested; any answer other than granted gives false.
    return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
        == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
  }

  public void abandonFocus() {
    audioManager.abandonAudioFocus(this);
  }

  @Override
  public void onAudioFocusChange(int focusChange) {
    if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
      service.focusState = AudioService.FocusState.Focused;
      // A null intent is enough: playIfPaused acts only when paused, and that path needs no URL.
      service.playIfPaused(null);
    } else if (focusChange < 0) {
      // AUDIOFOCUS_LOSS and the transient losses are negative.
      service.focusState = AudioService.FocusState.NoFocus;
      // pauseIfPlaying passes userRequest false, so focus is not abandoned and the next gain
      // resumes playback.
      service.pauseIfPlaying();
    }
  }
}
