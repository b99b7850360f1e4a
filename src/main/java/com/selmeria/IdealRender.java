/*
 * Forwards GLSurfaceView render-thread callbacks to the native Ideal layer, and ends the game the
 * first time a frame's Ideal.AppUpdate returns 0.
 */
package com.selmeria;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.valbetro.TribalWarsTD.Defence3D;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class IdealRender implements GLSurfaceView.Renderer{
	public IdealGLSurfaceView m_surfaceView;
	private boolean isCreated = false;
	private static boolean m_bFinish = false;

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.w("ideal", "before onSurfaceCreated");
		
		// A repeated creation, as after EGL context loss, tears down the native surface state
		// before creating it again.
		if(isCreated){
			Ideal.OnSurfaceDestroyed();
			isCreated = false;
		}
		
		if(!isCreated){
			Ideal.OnSurfaceCreated(m_surfaceView.getWidth(), m_surfaceView.getHeight());
			isCreated = true;
		}
	}

	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Ideal.OnSurfaceChanged(0, w, h);
	}
	
	public void onDrawFrame(GL10 gl) {
		int res = Ideal.AppUpdate();
		if(res==0){
			// m_bFinish is static, so finishGame runs at most once per process even if later
			// frames also return 0.
			if(!m_bFinish){
				m_bFinish = true;
				Defence3D.finishGame();
			}
		}
	}
	
}
