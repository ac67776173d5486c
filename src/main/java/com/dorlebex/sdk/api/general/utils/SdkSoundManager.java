/*
 * Plays sound files through one lazily made SoundPool and a map from path to sound id, so each
 * file is loaded only once. playSound calls preloadSound first, and both methods lock on the
 * class, which guards the pool and the map.
 */
package com.dorlebex.sdk.api.general.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Short sound effects of the SDK's views, played from sound files in the asset cache. Each file
 * is loaded once into a shared SoundPool; a sound asked to play while it is still loading is
 * skipped by the pool.
 */
public class SdkSoundManager {

    private static SoundPool mSoundPool;
    private static final HashMap<String, Integer> mSoundIds = new HashMap<String, Integer>();

    /**
     * Loads the sound file so that a later playSound starts it at once.
     */
    public static synchronized void preloadSound(String path) {
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        }
        if (!mSoundIds.containsKey(path)) {
            mSoundIds.put(path, mSoundPool.load(path, 1));
        }
    }

    /**
     * Plays the sound file once at the device's media volume, loading it first if needed.
     */
    public static synchronized void playSound(Context context, String path) {
        preloadSound(path);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The float cast keeps the division from truncating: a stream volume of 7 out of 15 gives
        // 0.47, not 0.
        float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Priority 1, no loop and normal rate, with the same volume on both channels.
        mSoundPool.play(mSoundIds.get(path), volume, volume, 1, 0, 1f);
    }
}
