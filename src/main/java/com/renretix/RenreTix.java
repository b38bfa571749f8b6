/*
 * At process start this Application builds a single-stream SoundPool holding the alert sound,
 * takes a volume ratio from the music stream and resets a set of stored preferences. playSound
 * replays that alert at the ratio captured then, and getTracker hands out Google Analytics
 * trackers.
 */
package com.renretix;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.b.a.d;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.renretix.utils.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;

public class RenreTix extends Application {

    private SoundPool soundPool;
    private AudioManager audioManager;
    private HashMap<Integer, Integer> soundIds;

    /**
     * Id of the last stream played, 0 until playSound first runs.
     */
    public int streamId = 0;
    /**
     * Music volume as a fraction of its maximum, taken once in onCreate and not updated
     * afterwards.
     */
    float volumeScale;

    @Override
    public void onCreate() {

        // d.a is called only when AppPreferences.isDebug returns false.
        if (!AppPreferences.isDebug(this))
        {
            d.a(this);
        }

        // At most one stream plays at a time; key 1 in soundIds holds the id of the loaded alert
        // sound.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        soundIds = new HashMap<Integer, Integer>();
        soundIds.put(1, soundPool.load(this, R.raw.alert_sound, 1));
        volumeScale = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // volumeScale is a float, so this is not integer division: volume 7 of a maximum of 15
        // gives about 0.47 rather than 0.
        volumeScale = volumeScale / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Runs on every process start, before super.onCreate.
        resetPreferences();

        super.onCreate();
    }

    public void playSound() {
        // Stops the previous stream first, then plays the alert at equal left and right volume
        // with priority 1, no loop and normal rate.
        soundPool.stop(streamId);
        streamId = soundPool.play(soundIds.get(1), volumeScale, volumeScale, 1, 0, 1f);
    }

    public void resetPreferences() {
        AppPreferences.resetSearchSettings(getApplicationContext());

        AppPreferences.setCurrencies(getApplicationContext(), (ArrayList) null);

        AppPreferences.setWaitingNewIntent(getApplicationContext(), false);
        AppPreferences.setOnActivityCreatedHome(getApplicationContext(), false);
        AppPreferences.setArea(getApplicationContext(), -1L);
        AppPreferences.setCameFromSearchAux(getApplicationContext(), false);
        AppPreferences.setActionWhenNoCountryOrCity(getApplicationContext(), "None");

        AppPreferences.setSelectedRestoFromFavorites(getApplicationContext(), false);
    }

    /**
     * Synchronized on the application; each call creates a new tracker for the analytics id with
     * advertising id collection enabled.
     */
    synchronized Tracker getTracker() {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

        Tracker tracker = analytics.newTracker(getResources().getString(R.string.analytics_tracker_id));
        tracker.enableAdvertisingIdCollection(true);
        return tracker;
    }
}
