/*
 * Answers the two EGL calls a config chooser makes from a list of configs kept in insertion order.
 * eglChooseConfig returns the configs that meet every requested size as a minimum, and
 * eglGetConfigAttrib reads one attribute back. Every other EGL call does nothing and returns
 * false, null or success, so only config choice can be exercised through it.
 */
package com.selmeria;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * An EGL10 that lists the configs it is given, each an attribute list; eglChooseConfig takes the
 * requested sizes as minimums, as EGL does. (A class, not a proxy: a proxy would load EGL10's
 * constants, and with them the native GLES bridge.)
 */
final class ListingEgl implements EGL10 {
	/**
	 * Insertion order is kept, so matches come back in the order the configs were added. The test
	 * also removes entries from this map directly.
	 */
	final Map<EGLConfig, int[]> configs = new LinkedHashMap<EGLConfig, int[]>();

	EGLConfig add(int... attribs) {
		// Each config is a fresh anonymous object compared by identity, so configs with equal
		// attributes stay distinct.
		EGLConfig config = new EGLConfig() {};
		configs.put(config, attribs);
		return config;
	}

	/**
	 * Scans key, value pairs and returns the value of the first matching key, or null when the
	 * list lacks that key. The list must hold whole pairs.
	 */
	private static Integer value(int[] attribs, int attribute) {
		for (int i = 0; i < attribs.length; i += 2)
			if (attribs[i] == attribute)
				return attribs[i + 1];
		return null;
	}

	public boolean eglChooseConfig(EGLDisplay display, int[] wanted, EGLConfig[] out, int size, int[] count) {
		List<EGLConfig> matching = new ArrayList<EGLConfig>();
		for (Map.Entry<EGLConfig, int[]> config : configs.entrySet()) {
			boolean ok = true;
			// The wanted list must end in EGL_NONE. A config that lacks an attribute still matches
			// it, and one that has it matches when its value is at least the wanted one: a wanted
			// depth of 16 takes 24 but not 8.
			for (int i = 0; wanted[i] != EGL_NONE; i += 2) {
				Integer has = value(config.getValue(), wanted[i]);
				ok &= has == null || has >= wanted[i + 1];
			}
			if (ok)
				matching.add(config.getKey());
		}
		// When out is given, at most size matches are copied into it, while count always gets the
		// full number of matches. A caller can therefore pass a null out first just to learn the
		// count.
		for (int i = 0; out != null && i < Math.min(size, matching.size()); i++)
			out[i] = matching.get(i);
		count[0] = matching.size();
		return true;
	}

	/**
	 * value[0] is written only when the config has the attribute, and the return value says
	 * whether it did.
	 */
	public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
		Integer has = value(configs.get(config), attribute);
		if (has != null)
			value[0] = has;
		return has != null;
	}

	/**
	 * The remaining calls return false or null, and eglGetError reports success.
	 */
	public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
	public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
	public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
	public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
	public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
	public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
	public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
	public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int size, int[] n) { return false; }
	public EGLContext eglGetCurrentContext() { return null; }
	public EGLDisplay eglGetCurrentDisplay() { return null; }
	public EGLSurface eglGetCurrentSurface(int which) { return null; }
	public EGLDisplay eglGetDisplay(Object d) { return null; }
	public int eglGetError() { return EGL_SUCCESS; }
	public boolean eglInitialize(EGLDisplay d, int[] v) { return false; }
	public boolean eglMakeCurrent(EGLDisplay d, EGLSurface w, EGLSurface r, EGLContext c) { return false; }
	public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
	public String eglQueryString(EGLDisplay d, int name) { return null; }
	public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
	public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
	public boolean eglReleaseThread() { return false; }
	public boolean eglTerminate(EGLDisplay d) { return false; }
	public boolean eglWaitGL() { return false; }
	public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
}
