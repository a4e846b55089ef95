/*
 * Checks that the engine's sound callbacks reach Android's SoundPool, MediaPlayer and Vibrator:
 * effects by index, looping and one-shot music, stopping, pausing and vibration. Each test drives
 * a callback by name with engine(...), then reads GpTouchSound's static player fields and the
 * Robolectric shadows to see what happened.
 */
package com.fenlarex.ddungf.gptouch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Vibrator;

import com.fenlarex.ddungf.AppTest;
import com.fenlarex.ddungf.Natives;
import com.fenlarex.ddungf.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

public class GpTouchSoundTest extends AppTest {
    private ActivityController<Natives> app;

    @Before
    public void launchApp() {
        // Without MediaInfo for a source, Robolectric's MediaPlayer shadow cannot prepare it; a
        // 1000 ms length with no preparation delay lets any music the app loads prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
        app = launch();
    }

    @Test
    public void eachEngineIndexPlaysItsEffect() throws Exception {
        // Entry i is the effect the engine's index i must play, so index 3 is jump.
        int[] effects = { R.raw.back, R.raw.coin, R.raw.dash, R.raw.jump, R.raw.jumptwo, R.raw.select,
                R.raw.breaktwo, R.raw.collision, R.raw.fall, R.raw.puzzle, R.raw.rotation, R.raw.check };
        // This runs before the loop so that no earlier play can mask it: index 3 plays jump and
        // not coin.
        engine("OnSoundPlay", 3, 50, false);
        assertTrue(shadowOf(GpTouchSound.mSoundPool).wasResourcePlayed(R.raw.jump));
        assertFalse(shadowOf(GpTouchSound.mSoundPool).wasResourcePlayed(R.raw.coin));
        for (int i = 0; i < effects.length; ++i) {
            // wasResourcePlayed keeps every earlier play, so the loop can only check that each
            // effect was played, not that it was the only one.
            engine("OnSoundPlay", i, 50, false);
            assertTrue(shadowOf(GpTouchSound.mSoundPool).wasResourcePlayed(effects[i]));
        }
    }

    @Test
    public void musicLoopsUntilStopped() throws Exception {
        engine("OnSoundPlayBGM", 0, 50, true);
        MediaPlayer music = GpTouchSound.mMediaPlayer;
        assertTrue(music.isPlaying());
        assertTrue(music.isLooping());

        // The same call with 0 in place of 50 stops the music: the player is released, reaching
        // END, and the field is cleared.
        engine("OnSoundPlayBGM", 0, 0, true);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        assertNull(GpTouchSound.mMediaPlayer);
    }

    @Test
    public void stopAndPauseStopWhatPlays() throws Exception {
        // A false last argument plays the RES_SOUND path once, without looping.
        engine("OnSoundPlayBGMforPath", GpTouchSound.RES_SOUND[0], 30, false);
        MediaPlayer music = GpTouchSound.mMediaPlayer;
        assertTrue(music.isPlaying());
        assertFalse(music.isLooping());
        engine("OnStopSound");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());

        // A path with no matching file leaves no player at all.
        engine("OnSoundPlayBGMforPath", "missing.wav", 30, false);
        assertNull(GpTouchSound.mMediaPlayer);

        engine("OnSoundPlayBGM", 0, 50, true);
        music = GpTouchSound.mMediaPlayer;
        // Pausing the activity releases the looping music as well.
        app.pause();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void vibratesForTheEnginesTime() throws Exception {
        engine("OnVibrate", 200);
        assertEquals(200, shadowOf(app.get().getSystemService(Vibrator.class)).getMilliseconds());
    }
}
