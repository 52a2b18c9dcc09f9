/*
 * Turns the system's audio-becoming-noisy broadcast into a plain callback. A caller installs a
 * Runnable through setOnNoisyListener, and onReceive runs it only when the intent's action is
 * ACTION_AUDIO_BECOMING_NOISY.
 */
package app.audio.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Registered by PlaybackManager while playing; the output becoming noisy (headphones unplugged)
 * runs the listener.
 */
public class NoisyReceiver extends BroadcastReceiver {

    /**
     * Null until setOnNoisyListener is called, and setting null again turns the callback off,
     * since onReceive checks for null before running it.
     */
    private Runnable onNoisyListener;

    public void setOnNoisyListener(Runnable listener) {
        onNoisyListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction()) && onNoisyListener != null) {
            onNoisyListener.run();
        }
    }
}
