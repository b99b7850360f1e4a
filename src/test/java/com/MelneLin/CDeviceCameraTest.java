/*
 * Checks the engine's camera wrapper as Defence3D registers it. Starting the activity must add the
 * wrapper as a JNI object. The test then opens camera 0 and overrides the preview sizes and
 * formats that the shadow camera lists. One test follows the engine's path from choosing a size,
 * through preview frames, to closing. The other checks which listed size a request picks and when
 * RGB565 counts as supported.
 */
package com.MelneLin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.valbetro.TribalWarsTD.Defence3D;
import com.valbetro.TribalWarsTD.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The camera that Defence3D registers with the engine. */
@RunWith(RobolectricTestRunner.class)
public class CDeviceCameraTest {

	/**
	 * Sizes and formats are comma-separated lists in the camera parameters' own text form. They
	 * are set after OpenCamera because the device object only exists once the camera is open.
	 */
	private static CDeviceCamera startAndOpen(String sizes, String formats) {
		EngineLog log = EngineLog.mark();
		Robolectric.buildActivity(Defence3D.class).setup();
		assertTrue(log.calls().contains("wrap_AddJniObject CDeviceCamera"));
		CDeviceCamera camera = ReflectionHelpers.getStaticField(Defence3D.class, "m_DeviceCamera");
		camera.OpenCamera(0);
		Camera device = ReflectionHelpers.getField(camera, "mCamera");
		Camera.Parameters parameters = device.getParameters();
		parameters.set("preview-size-values", sizes);
		parameters.set("preview-format-values", formats);
		device.setParameters(parameters);
		return camera;
	}

	@Test
	public void theEngineOpensSizesPreviewsReceivesFramesAndCloses() {
		CDeviceCamera camera = startAndOpen("320x240,640x480", "yuv420sp,rgb565");
		Camera device = ReflectionHelpers.getField(camera, "mCamera");
		ShadowCamera shadow = shadowOf(device);
		// A 600x400 request gets 640x480, and that size then fixes the callback buffer's length.
		int[] size = camera.GetDeviceCameraClosestSupportSize(600, 400);
		assertEquals(1, camera.IsDeviceCameraSupportFormat(2)[0]);
		camera.SetPreviewSize(size[0], size[1]);
		camera.SetPreviewFormat(2);
		camera.StartView();
		assertTrue(shadow.isPreviewing());
		// The buffer holds one frame at 16 bits a pixel, 640 × 480 × 16 / 8 = 614400 bytes, and
		// exactly one such buffer is handed to the camera.
		assertEquals(640 * 480 * 16 / 8, camera.GetCallBackBuffer().length);
		assertEquals(1, shadow.getAddedCallbackBuffers().size());

		EngineLog log = EngineLog.mark();
		shadow.invokePreviewCallback(camera.GetCallBackBuffer());
		assertTrue(log.calls().contains("wrap_onCameraPreview"));
		// Delivering a frame passes it to the engine and hands a buffer back to the camera, so the
		// added count rises to two.
		assertEquals(2, shadow.getAddedCallbackBuffers().size());

		camera.EndView();
		assertFalse(shadow.isPreviewing());
		camera.CloseCamera(0);
		assertTrue(shadow.isReleased());
	}

	@Test
	public void closestWidthWinsAndOnlyAListedRgb565IsSupported() {
		CDeviceCamera camera = startAndOpen("176x144,320x240,1280x720", "yuv420sp");
		// With widths 176, 320 and 1280 listed, the width nearest the request wins whatever the
		// height. A request of 100 takes 176, 500 takes 320 (180 away against 780), and 1000 takes
		// 1280 (280 away against 680). The third value is the chosen size's index in the list.
		assertArrayEquals(new int[] { 176, 144, 0 }, camera.GetDeviceCameraClosestSupportSize(100, 700));
		assertArrayEquals(new int[] { 320, 240, 1 }, camera.GetDeviceCameraClosestSupportSize(500, 100));
		assertArrayEquals(new int[] { 1280, 720, 2 }, camera.GetDeviceCameraClosestSupportSize(1000, 100));
		// With only yuv420sp listed, format 2 (RGB565) is unsupported, and so is format 0.
		assertEquals(0, camera.IsDeviceCameraSupportFormat(2)[0]);
		assertEquals(0, camera.IsDeviceCameraSupportFormat(0)[0]);
	}
}
