/*
 * Static sound helper for the engine, so initSounds must run before anything else: it stores the
 * context and makes a fresh SoundPool. Sound effects are loaded into that pool under the engine's
 * index and played from it. Each stream id is recorded so that stopAllSound can stop it. A single
 * MediaPlayer plays music from the assets, and setVolume scales both the effects and the music.
 * releaseAll stops everything and drops the pool.
 */
package com.fenlarex.ddungf.gptouch;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sound for the engine: effects in a SoundPool under the engine's index, music from the assets
 * with a MediaPlayer, and vibration.
 */
public class GpTouchSound {

	/** Music tracks (asset paths) that the engine picks by index. */
	public static final String[] RES_SOUND = { "bgm.wav" };

	private static Context mContext;
	static SoundPool mSoundPool;
	/**
	 * Maps the engine's index to the sound id that the pool returns; adding again at the same
	 * index replaces the old mapping.
	 */
	private static final HashMap<Integer, Integer> mSoundIds = new HashMap<Integer, Integer>();
	/**
	 * Every stream started since the last init or stopAllSound.
	 */
	private static final ArrayList<Integer> mStreamIds = new ArrayList<Integer>();
	static MediaPlayer mMediaPlayer;
	/** 0 to 1, from the engine's level 0 to 10. */
	private static float mVolume = 1.0f;

	public static void initSounds(Context context, int maxStreams) {
		mContext = context;
		mSoundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
		mSoundIds.clear();
		mStreamIds.clear();
	}

	public static void addSFXSound(int index, int rawId) {
		// Priority 1; SoundPool loads the sound asynchronously.
		mSoundIds.put(index, mSoundPool.load(mContext, rawId, 1));
	}

	public static void playSFXSound(int index, boolean loop) {
		Integer soundId = mSoundIds.get(index);
		// An index that was never added plays nothing.
		if (soundId == null) return;
		// A loop count of -1 repeats until stopped and 0 plays once; both channels get mVolume, at
		// priority 1 and normal rate.
		mStreamIds.add(mSoundPool.play(soundId, mVolume, mVolume, 1, loop ? -1 : 0, 1.0f));
	}

	public static void setVolume(int level) {
		// Level 5 gives 0.5; music changes at once, while effects take the new volume only on
		// their next play.
		mVolume = level / 10.0f;
		if (mMediaPlayer != null) {
			mMediaPlayer.setVolume(mVolume, mVolume);
		}
	}

	/** Plays a music track from the assets, in place of the one that plays. */
	public static void playPathSound(String path, boolean loop) {
		// Only one music player at a time: the current one is released first.
		stopBGMSound();
		try {
			AssetFileDescriptor afd = mContext.getAssets().openFd(path);
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mMediaPlayer.setLooping(loop);
			mMediaPlayer.setVolume(mVolume, mVolume);
			// prepare is synchronous, so start follows only once the player is ready.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception e) {
			System.out.println("==== playPathSound: " + path + " " + e + " ====");
			// Any failure, such as a missing asset, releases the partly built player so that
			// mMediaPlayer ends null.
			stopBGMSound();
		}
	}

	public static void stopBGMSound() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	public static void stopAllSound() {
		if (mSoundPool != null) {
			for (int streamId : mStreamIds) {
				mSoundPool.stop(streamId);
			}
		}
		// Cleared even when there is no pool, so old ids are not stopped again.
		mStreamIds.clear();
		stopBGMSound();
	}

	public static void releaseAll() {
		stopAllSound();
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
	}

	public static void Vibrator(int ms) {
		((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
	}
}
