/*
 * Drives Defence3D through Robolectric and inspects the static sound manager it creates, reading
 * private fields by reflection. One test counts the registrations the engine logs, checks the id
 * maps, and checks that destroy nulls the pool. The other changes the ringer mode between pause
 * and resume and reads back the total volume scale.
 */
package com.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.media.AudioManager;
import android.util.SparseIntArray;

import com.selmeria.IdealGLSurfaceView;
import com.valbetro.TribalWarsTD.Defence3D;
import com.valbetro.TribalWarsTD.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The game's sound manager as Defence3D drives it. */
@RunWith(RobolectricTestRunner.class)
public class CSoundManagerTest {

	/**
	 * Reads the private scale from the static manager, so it reflects whichever activity wrote
	 * that field last.
	 */
	private static float scale() {
		return ReflectionHelpers.getField(IdealGLSurfaceView.soundManager, "m_TotalVolumeScale");
	}

	@Test
	public void startLoadsTheEffectsRegistersTheMusicAndDestroyReleases() {
		// The mark is taken before setup so that only this start's registrations are counted.
		EngineLog log = EngineLog.mark();
		ActivityController<Defence3D> controller = Robolectric.buildActivity(Defence3D.class).setup();
		CSoundManager sound = IdealGLSurfaceView.soundManager;

		// These counts follow the game's sound list, so adding or removing a sound changes them.
		assertEquals(29, log.calls("wrap_RegisterSfx ").size());
		assertEquals(3, log.calls("wrap_RegisterMusic ").size());
		assertEquals(30, ((SparseIntArray) ReflectionHelpers.getField(sound, "m_ResIds")).size());
		// 29 effect names share 27 clips; the music is registered only
		assertEquals(27, ((SparseIntArray) ReflectionHelpers.getField(sound, "m_PoolIds")).size());

		controller.pause().stop().destroy();
		assertNull(ReflectionHelpers.getField(sound, "m_SoundPool"));
	}

	@Test
	public void ringerModesMuteAndRestoreOnlyWhenTheStateFlips() {
		ActivityController<Defence3D> controller = Robolectric.buildActivity(Defence3D.class).setup();
		AudioManager audio = (AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(1.0f, scale(), 0);

		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		// The ringer mode takes effect only through a pause and resume, so each change is followed
		// by one.
		controller.pause().resume();
		assertEquals(0.0f, scale(), 0);

		// still silent: the scale is left as it is
		IdealGLSurfaceView.soundManager.setTotalVolueScale(0.5f);
		// Going from vibrate to silent is no flip, so the 0.5 set above survives. Returning to
		// normal below restores 1.0 rather than that 0.5.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		controller.pause().resume();
		assertEquals(0.5f, scale(), 0);

		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		controller.pause().resume();
		assertEquals(1.0f, scale(), 0);
	}
}
