/*
 * Starts Defence3D once and checks that the engine was created, that the GL view sits under the
 * main layout, that sounds were registered with their raw resource ids as the engine logged them,
 * and that the channel id is set.
 */
package com.valbetro.TribalWarsTD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;

import com.selmeria.Ideal;
import com.selmeria.IdealGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startCreatesTheEngineWithTheGameViewAndSounds() {
		// The mark is taken before setup so the calls read below come only from this start.
		EngineLog log = EngineLog.mark();
		Defence3D game = Robolectric.buildActivity(Defence3D.class).setup().get();

		assertTrue(Ideal.IsIdealCreateOK());
		RelativeLayout root = (RelativeLayout) game.findViewById(R.id.MainLayout);
		assertTrue(root.indexOfChild(game.getGlView()) >= 0);
		List<String> calls = log.calls();
		assertTrue(calls.contains("wrap_RegisterSfx skill_ymr_kbdj " + R.raw.jn_1));
		assertTrue(calls.contains("wrap_RegisterMusic backGround02_music " + R.raw.bj_3));
		assertEquals("google", Defence3D.channelID);
	}
}
