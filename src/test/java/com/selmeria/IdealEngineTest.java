/*
 * Checks how Defence3D and its GL view drive the native engine under Robolectric, reading the
 * engine calls that EngineLog records from a mark onward. The tests cover a failed engine start,
 * Back and Alt+Back, Volume Up in silent mode, and multi-touch ids on the GL thread. They also
 * cover renderer callbacks, the single end of a finished engine, EGL config choice, lifecycle
 * effects on the engine, wake lock and banner, and accelerometer readings turned by display
 * rotation.
 */
package com.selmeria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.valbetro.TribalWarsTD.Defence3D;
import com.valbetro.TribalWarsTD.EngineLog;
import com.valbetro.TribalWarsTD.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;

/** The game talks to its engine. */
@RunWith(RobolectricTestRunner.class)
public class IdealEngineTest {

	/** Clicks a dialog button; the dialog handles the click on the main looper. */
	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the GL thread has run all that was queued before, and checks it is that thread. */
	private static void drainGlThread(IdealGLSurfaceView view) throws InterruptedException {
		// The latch lets the test thread block until the queued runnable has run, and anything
		// queued before it on that thread runs first.
		final CountDownLatch done = new CountDownLatch(1);
		final String[] thread = new String[1];
		view.queueEvent(new Runnable() {
			public void run() {
				thread[0] = Thread.currentThread().getName();
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// If the runnable ran on some other thread, its name becomes the failure message.
		assertTrue(thread[0], thread[0].startsWith("GLThread"));
	}

	@Test
	public void initFailureShowsTheErrorAndQuitFinishes() {
		// A missing resource file makes the engine's creation fail, and the finally block clears
		// the path again so later tests start normally.
		Defence3D.mResPath = "/no/such/resources.ap_";
		try {
			Defence3D game = Robolectric.buildActivity(Defence3D.class).setup().get();
			assertFalse(Ideal.IsIdealCreateOK());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(game.getString(R.string.err_init), shadowOf(dialog).getMessage().toString());
			// The error dialog's positive button finishes the game.
			click(dialog, DialogInterface.BUTTON_POSITIVE);
			assertTrue(game.isFinishing());
		} finally {
			Defence3D.mResPath = null;
		}
	}

	@Test
	public void backShowsTheExitPromptAndAltBackGoesToTheEngine() {
		Defence3D game = Robolectric.buildActivity(Defence3D.class).setup().get();
		IdealGLSurfaceView view = game.getGlView();

		// A plain Back opens the exit prompt. Its negative button closes the prompt and leaves the
		// game running.
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.message), shadowOf(prompt).getMessage().toString());
		click(prompt, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prompt.isShowing());
		assertFalse(game.isFinishing());

		EngineLog log = EngineLog.mark();
		// Back with Alt held skips the prompt and reaches the engine as key 101 on both press and
		// release.
		KeyEvent altBack = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, KeyEvent.META_ALT_ON);
		view.onKeyDown(KeyEvent.KEYCODE_BACK, altBack);
		view.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent.changeAction(altBack, KeyEvent.ACTION_UP));
		assertTrue(log.calls().contains("wrap_nativeKeyDn 101"));
		assertTrue(log.calls().contains("wrap_nativeKeyUp 101"));

		// The positive button of the latest prompt quits the game.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	@Test
	public void volumeUpNotTakenByTheEngineRestoresTheSoundAfterSilentMode() {
		ActivityController<Defence3D> controller = Robolectric.buildActivity(Defence3D.class);
		((AudioManager) controller.get().getSystemService(Context.AUDIO_SERVICE))
				.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		IdealGLSurfaceView view = controller.setup().get().getGlView();
		assertEquals(0.0f, (Float) ReflectionHelpers.getField(IdealGLSurfaceView.soundManager, "m_TotalVolumeScale"), 0);

		EngineLog log = EngineLog.mark();
		// Volume Up is passed to the engine, and when the engine does not take it the view
		// restores the scale to 1.
		view.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(log.calls().contains("wrap_nativeKeyDn " + KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(1.0f, (Float) ReflectionHelpers.getField(IdealGLSurfaceView.soundManager, "m_TotalVolumeScale"), 0);
	}

	/**
	 * Builds a two-pointer event with ids 0 and 1 at the given points. The fixed arguments give no
	 * meta or button state, a precision of 1 and no device, edge flags, source or flags.
	 */
	private static MotionEvent twoPointers(int action, float x0, float y0, float x1, float y1) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		float[][] xy = { { x0, y0 }, { x1, y1 } };
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[i][0];
			coords[i].y = xy[i][1];
		}
		return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineOnTheGlThreadWithTheirIds() throws Exception {
		IdealGLSurfaceView view = Robolectric.buildActivity(Defence3D.class).setup().get().getGlView();
		EngineLog log = EngineLog.mark();
		// The pointer index sits in the action's index bits, so OR-ing it in makes POINTER_DOWN
		// and POINTER_UP refer to the second pointer.
		int secondIndex = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		MotionEvent[] events = {
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0),
				twoPointers(MotionEvent.ACTION_POINTER_DOWN | secondIndex, 10, 20, 30, 40),
				// only the first pointer moved
				twoPointers(MotionEvent.ACTION_MOVE, 11, 21, 30, 40),
				twoPointers(MotionEvent.ACTION_MOVE, 11, 21, 30, 40),
				twoPointers(MotionEvent.ACTION_POINTER_UP | secondIndex, 11, 21, 30, 40),
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 11, 21, 0),
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0),
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 7, 8, 0),
				// after the cancel no touch is left to move
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 9, 9, 0) };
		// Each event must be consumed. The GL thread is drained before the next event so the
		// logged calls follow the order of the events.
		for (MotionEvent event : events) {
			assertTrue(view.onTouchEvent(event));
			drainGlThread(view);
		}
		// Each pointer goes down with its own id, and the first move reports only the pointer that
		// moved. The repeated move sends nothing, and pointer ups report their last point. The
		// cancel is sent as an up at the last reported point 5 6, not at 7 8, and the move after
		// it sends nothing.
		assertEquals(java.util.Arrays.asList(
				"wrap_nativeActionDn 10 20 0",
				"wrap_nativeActionDn 30 40 1",
				"wrap_nativeActionMove 11 21 0",
				"wrap_nativeActionUp 30 40 1",
				"wrap_nativeActionUp 11 21 0",
				"wrap_nativeActionDn 5 6 0",
				"wrap_nativeActionUp 5 6 0"), log.calls("wrap_nativeAction"));
	}

	@Test
	public void rendererReachesTheEngineAndAFinishedEngineEndsTheGameOnce() {
		Defence3D game = Robolectric.buildActivity(Defence3D.class).setup().get();
		IdealRender renderer = game.getGlView().mRenderer;
		EngineLog log = EngineLog.mark();
		// Creating the surface a second time makes the engine destroy the first surface before
		// creating again.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);
		List<String> calls = log.calls("wrap_");
		assertEquals(java.util.Arrays.asList("wrap_OnSurfaceCreated", "wrap_OnSurfaceDestroyed", "wrap_OnSurfaceCreated",
				"wrap_OnSurfaceChanged 0 800 480", "wrap_AppUpdate"), firstWordsBut(calls, "wrap_OnSurfaceChanged"));
		assertFalse(game.isFinishing());

		// Once the engine is destroyed, the next frame finishes the game.
		Ideal.onDestroy();
		renderer.onDrawFrame(null);
		assertTrue(game.isFinishing());

		// A later game under the same condition does not finish, because the game is ended only
		// once.
		Defence3D next = Robolectric.buildActivity(Defence3D.class).setup().get();
		Ideal.onDestroy();
		next.getGlView().mRenderer.onDrawFrame(null);
		assertFalse(next.isFinishing());
	}

	/**
	 * Cuts each call to its first word unless it starts with keepWhole.
	 */
	private static List<String> firstWordsBut(List<String> calls, String keepWhole) {
		List<String> words = new ArrayList<String>();
		for (String call : calls)
			words.add(call.startsWith(keepWhole) ? call : call.split(" ")[0]);
		return words;
	}

	/**
	 * Builds key, value pairs for the colour, depth and stencil sizes. No EGL_NONE ends the list,
	 * because ListingEgl's lookup scans pairs and needs none.
	 */
	private static int[] rgbaDepthStencil(int r, int g, int b, int a, int depth, int stencil) {
		return new int[] { EGL10.EGL_RED_SIZE, r, EGL10.EGL_GREEN_SIZE, g, EGL10.EGL_BLUE_SIZE, b,
				EGL10.EGL_ALPHA_SIZE, a, EGL10.EGL_DEPTH_SIZE, depth, EGL10.EGL_STENCIL_SIZE, stencil };
	}

	@Test
	public void eglConfigIsTheExact565WithStencilElseTheOneWithout() {
		// The 8888 config exceeds every requested minimum, yet the chooser must pick the exact 565
		// with an 8-bit stencil, or else the 565 without one.
		ListingEgl egl = new ListingEgl();
		egl.add(rgbaDepthStencil(8, 8, 8, 8, 24, 8));
		EGLConfig rgb565 = egl.add(rgbaDepthStencil(5, 6, 5, 0, 16, 0));
		EGLConfig rgb565Stencil = egl.add(rgbaDepthStencil(5, 6, 5, 0, 16, 8));
		assertSame(rgb565Stencil, new IdealEGLConfigChoose().chooseConfig(egl, null));

		egl.configs.remove(rgb565Stencil);
		assertSame(rgb565, new IdealEGLConfigChoose().chooseConfig(egl, null));
	}

	@Test
	public void lifeCycleDrivesEngineWakeLockAndBanner() {
		ActivityController<Defence3D> controller = Robolectric.buildActivity(Defence3D.class).setup();
		Defence3D game = controller.get();
		View banner = game.findViewById(R.id.adView);

		EngineLog log = EngineLog.mark();
		// Pausing and then losing focus pauses the engine only once.
		controller.pause();
		game.onWindowFocusChanged(false);
		assertEquals(1, log.calls("wrap_onPause").size());

		// Regaining focus resumes the engine and holds a wake lock.
		game.onWindowFocusChanged(true);
		assertTrue(log.calls().contains("wrap_onResume"));
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());

		// Losing focus releases the wake lock, hides a showing banner and pauses the engine again.
		banner.setVisibility(View.VISIBLE);
		game.onWindowFocusChanged(false);
		assertFalse(wakeLock.isHeld());
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(2, log.calls("wrap_onPause").size());

		// A pause that follows a resume and regained focus also releases the latest wake lock.
		controller.resume();
		game.onWindowFocusChanged(true);
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

		controller.stop();
		controller.destroy();
		List<String> calls = log.calls();
		assertTrue(calls.contains("wrap_onStop"));
		// On destroy, the engine's surface is destroyed before the engine itself.
		assertTrue(calls.indexOf("wrap_OnSurfaceDestroyed") < calls.indexOf("wrap_onDestroy"));
	}

	@Test
	public void accelerometerReadingsReachTheEngineTurnedByTheDisplayRotation() {
		ActivityController<Defence3D> controller = Robolectric.buildActivity(Defence3D.class);
		SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before setup so that the game can find it when it registers its
		// listener.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		controller.setup();
		assertNotNull(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));

		EngineLog log = EngineLog.mark();
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 3 }).build());
		// display rotation 0 sends (y, -x, z)
		assertEquals(java.util.Arrays.asList("wrap_nativeGSensor 2 -1 3"), log.calls("wrap_nativeGSensor"));

		// Pausing unregisters every sensor listener.
		controller.pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}
}
