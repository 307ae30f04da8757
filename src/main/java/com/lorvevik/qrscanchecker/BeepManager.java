/*
 * Gives feedback for each read: updatePrefs reloads the beep and vibrate switches from the default
 * shared preferences, and playBeepSoundAndVibrate acts on what was last loaded. close frees the
 * tone generator, so no beep sounds until updatePrefs has run.
 */
package com.lorvevik.qrscanchecker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.preference.PreferenceManager;

/**
 * Beeps and vibrates on each read, as the app's preferences "play_beep" and "vibrate" say.
 */
final class BeepManager {
    /**
     * Sets the length of both the tone and the vibration.
     */
    private static final int DURATION_MS = 200;

    private final Activity activity;
    private ToneGenerator toneGenerator;
    private boolean vibrate;

    BeepManager(Activity activity) {
        this.activity = activity;
    }

    void updatePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        vibrate = prefs.getBoolean("vibrate", true);
        // Frees any earlier generator before making a new one, so repeated calls hold at most one.
        close();
        if (prefs.getBoolean("play_beep", true)) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }
    }

    void playBeepSoundAndVibrate() {
        if (toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, DURATION_MS);
        }
        if (vibrate) {
            ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(DURATION_MS);
        }
    }

    void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            // Nulling it lets close run twice harmlessly, and later beeps skip the tone until
            // updatePrefs runs again.
            toneGenerator = null;
        }
    }
}
