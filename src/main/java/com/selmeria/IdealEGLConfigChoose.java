/*
 * Picks an EGL config for a GLSurfaceView. It first asks EGL for configs with RGB565 colour,
 * OpenGL ES 2, depth 16, stencil 1 and one extra attribute, then keeps the first whose colour and
 * alpha sizes match exactly and whose depth and stencil are at least the requested sizes. If that
 * attempt throws, or EGL reports no match, it switches the fields to defaults with stencil 0 and
 * retries with a shorter list. It returns null when nothing fits.
 */
package com.selmeria;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

class IdealEGLConfigChoose implements GLSurfaceView.EGLConfigChooser {

    /**
     * Requested sizes read by the private filter and by the attribute list; setDefaultConf lowers
     * the stencil to 0, which stays for later calls on this instance.
     */
    private int mRedSize    = 5;
    private int mGreenSize  = 6;
    private int mBlueSize   = 5;
    private int mAlphaSize  = 0;
    private int mDepthSize  = 16;
    private int mStencilSize= 1;
	
	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {

        int[] num_config = new int[1];
        // Attribute and value pairs ending with EGL_NONE; index 13 keeps its array default of 0 as
        // the value for the attribute at index 12.
        int[] conflist = new int[15];
        conflist[0] = EGL10.EGL_RED_SIZE;
        conflist[1] = mRedSize;
        conflist[2] = EGL10.EGL_GREEN_SIZE;
        conflist[3] = mGreenSize;
        conflist[4] = EGL10.EGL_BLUE_SIZE;
        conflist[5] = mBlueSize;
        conflist[6] = EGL10.EGL_RENDERABLE_TYPE;
        conflist[7] = EGL14.EGL_OPENGL_ES2_BIT;
        conflist[8] = EGL10.EGL_DEPTH_SIZE;
        conflist[9] = mDepthSize;
        conflist[10] = EGL10.EGL_STENCIL_SIZE;
        conflist[11] = mStencilSize;
        conflist[12] = 12514;
        conflist[14] = EGL10.EGL_NONE;

        // Fallback list without stencil or alpha entries; its numbers equal those set by
        // setDefaultConf.
        int[] defaultConf = new int[] {
                EGL10.EGL_RED_SIZE, 5,
                EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_NONE };

        // A null config array makes EGL only count matches into num_config[0].
        egl.eglChooseConfig(display, conflist, null, 0, num_config);
        Log.d("ideal", "conflist eglChooseConfig num 1:" + num_config[0] );

        if ( num_config[0] != 0 ) {
            EGLConfig[] conf = new EGLConfig[num_config[0]];

            try {
                // The second call fills conf; if the filter finds no exact match the throw below
                // sends control to the fallback in the catch block.
                if ( egl.eglChooseConfig(display, conflist, conf, num_config[0], num_config) ) {
                    EGLConfig config = chooseConfig( egl, display, conf );

                    if (config == null) {
                        throw new IllegalArgumentException("IdealEGLConfigChoose: config is null");
                    }
                    return config;
                }
            } catch (Exception e) {
                Log.e("ideal", e.getMessage() );
                e.printStackTrace();

                // fallback
                setDefaultConf();
                egl.eglChooseConfig(display, defaultConf, null, 0, num_config);
                Log.d("ideal", "conflist eglChooseConfig num 2: " + num_config[0]);

                EGLConfig[] conf1 = new EGLConfig[ num_config[0] ];
                try {
                    if ( egl.eglChooseConfig(display, defaultConf, conf1, num_config[0], num_config) ) {
                        EGLConfig config = chooseConfig( egl, display, conf1 );
                        // In this path a null from the filter is returned as is, with no further
                        // retry.
                        return config;
                    }
                } catch (Exception e1) {
                    Log.e("ideal", e1.getMessage());
                    e1.printStackTrace();
                }
            }
        } else {
            // 尝试下
            setDefaultConf();
            egl.eglChooseConfig(display, defaultConf, null, 0, num_config);
            Log.d("ideal", "conflist eglChooseConfig num 3:" + num_config[0]);

            EGLConfig[] conf = new EGLConfig[num_config[0]];
            try {
                if ( egl.eglChooseConfig(display, defaultConf, conf, num_config[0], num_config) ) {
                    EGLConfig config = chooseConfig( egl, display, conf );
                    return config;
                }
            } catch (Exception e) {
                Log.e("ideal", e.getMessage());
                e.printStackTrace();
            }
        }

		// Reached when eglChooseConfig reports false or a fallback attempt throws.
		return null;
	}

    private void setDefaultConf() {
        mRedSize    = 5;
        mGreenSize  = 6;
        mBlueSize   = 5;
        mAlphaSize  = 0;
        mDepthSize  = 16;
        mStencilSize= 0;
    }

    /**
     * A config with RGBA 5/6/5/0, depth 24 and stencil 8 passes, because depth and stencil need
     * only reach the minimum; 8/8/8/8 fails on the exact colour check.
     */
    private EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
        for (EGLConfig config : configs) {
            int d = findConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE, 0);
            int s = findConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE, 0);
            Log.d("ideal", "EGL_DEPTH_SIZE: " + d);
            Log.d("ideal", "EGL_STENCIL_SIZE: " + s);

            if ( (d < mDepthSize) || (s < mStencilSize) )
                continue;

            int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
            int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
            int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
            int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
            if ( (r == mRedSize) && (g == mGreenSize)
                    && (b == mBlueSize) && (a == mAlphaSize) ) {
                return config;
            }
        }
        return null;
    }

    /**
     * A failed query yields defaultValue, 0 at every call here, so a depth that cannot be read
     * falls below the required 16 and the config is skipped.
     */
    private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue ) {
        int[] mValue = new int[1];

        if ( egl.eglGetConfigAttrib(display, config, attribute, mValue ) ) {
            return mValue[0];
        }

        return defaultValue;
    }

}
