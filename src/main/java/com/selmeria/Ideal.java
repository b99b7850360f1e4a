/*
 * Static bridge between Java and the native library. Each public method, except onCreate, forwards
 * to a private native wrap_ method only when onCreate has stored a result of 0; otherwise it does
 * nothing or returns -1. The calls cover the app lifecycle, the drawing surface, touch and key
 * input, sensors, camera frames, sound, a native registry of Java objects keyed by name or int,
 * and a purchase call.
 */
package com.selmeria;

import com.sound.CSoundManager;

public class Ideal
{
    /**
     * -1 until onCreate stores the native result; only 0 counts as success. If onCreate returns 3,
     * GetCode gives 3 and every gated call is skipped.
     */
    private static int m_IdealCreateOK = -1;

    /**
     * The gate checked by every forwarding method below.
     */
    public static final boolean IsIdealCreateOK() {
        return m_IdealCreateOK == 0;
    }

    public static final int GetCode() {
        return m_IdealCreateOK;
    }

    /**
     * Ideal API
     */
    public static final int AppUpdate() {
        // -1 is returned both when creation failed and whenever native code itself returns -1.
        return (IsIdealCreateOK() ? wrap_AppUpdate() : -1);
    }

    public static final void OnSurfaceCreated(int w, int h) {
        if ( IsIdealCreateOK() )
            wrap_OnSurfaceCreated(w, h);
    }

    public static final void OnSurfaceChanged(int format, int w, int h) {
        if ( IsIdealCreateOK() )
            wrap_OnSurfaceChanged(format, w, h);
    }

    public static final void OnSurfaceDestroyed() {
        if ( IsIdealCreateOK() )
            wrap_OnSurfaceDestroyed();
    }

    // feeding the mouse message into C++
    public static final void nativeActionDn(float rawX, float rawY) {
        if ( IsIdealCreateOK() )
            wrap_nativeActionDn( rawX, rawY );
    }

    public static final void nativeActionUp(float rawX, float rawY) {
        if ( IsIdealCreateOK() )
            wrap_nativeActionUp( rawX, rawY );
    }

    public static final void nativeActionMove(float rawX, float rawY) {
        if ( IsIdealCreateOK() )
            wrap_nativeActionMove(rawX, rawY);
    }

    public static final void nativeActionDn(float rawX, float rawY, int id) {
        if ( IsIdealCreateOK() )
            wrap_nativeActionDn( rawX, rawY, id );
    }

    public static final void nativeActionUp(float rawX, float rawY, int id) {
        if ( IsIdealCreateOK() )
            wrap_nativeActionUp( rawX, rawY, id );
    }

    public static final void nativeActionMove(float rawX, float rawY, int id) {
        if ( IsIdealCreateOK() )
            wrap_nativeActionMove(rawX, rawY, id);
    }

    // feeding the key message into C++
    public static final int nativeKeyDn(int keyCode) {
        // Returns the native result, or -1 when creation has not succeeded.
        return (IsIdealCreateOK() ? wrap_nativeKeyDn(keyCode) : -1);
    }

    public static final int nativeKeyUp(int keyCode) {
        return (IsIdealCreateOK() ? wrap_nativeKeyUp(keyCode) : -1);
    }

    /**
     * The only method that is not gated; calling it again overwrites the stored code, so a failing
     * later call turns every gated call off.
     */
    public static final int onCreate(String appLib, String initPath, String lang) {
        m_IdealCreateOK = wrap_onCreate(appLib, initPath, lang);
        return m_IdealCreateOK;
    }

    public static final void onStart() {
        if ( IsIdealCreateOK() )
            wrap_onStart();
    }

    public static final void onRestart() {
        if ( IsIdealCreateOK() )
            wrap_onRestart();
    }

    public static final void onStop() {
        if ( IsIdealCreateOK() )
            wrap_onStop();
    }

    /**
     * Does not reset m_IdealCreateOK, so calls after onDestroy still reach native code.
     */
    public static final void onDestroy() {
        if ( IsIdealCreateOK() )
            wrap_onDestroy();
    }

    public static final void onPause() {
        if ( IsIdealCreateOK() )
            wrap_onPause();
    }

    public static final void onResume() {
        if ( IsIdealCreateOK() )
            wrap_onResume();
    }

    public static final void nativeGSensor(float x, float y, float z) {
        if ( IsIdealCreateOK() )
            wrap_nativeGSensor(x, y, z);
    }

    public static final void nativeTiltSensor(float x, float y, float z) {
        if ( IsIdealCreateOK() )
            wrap_nativeTiltSensor(x, y, z);
    }

    /**
     * CDeviceCamera calls this once for each preview frame.
     */
    public static final void onCameraPreview() {
        if ( IsIdealCreateOK() )
            wrap_onCameraPreview();
    }

    public static final void EnableSensor(int sensorId, int period) {
        if ( IsIdealCreateOK() )
            wrap_EnableSensor(sensorId, period);
    }

    public static final int SetSoundManager(CSoundManager man) {
        return (IsIdealCreateOK() ? wrap_SetSoundManager(man) : -1);
    }

    public static final void RegisterSfx(String name, int id) {
        if ( IsIdealCreateOK() )
            wrap_RegisterSfx(name, id);
    }

    public static final void RegisterMusic(String name, int id) {
        if ( IsIdealCreateOK() )
            wrap_RegisterMusic(name, id);
    }

    /**
     * EditTextViewFactory and CDeviceCamera register themselves here from their Init; before
     * creation succeeds the object is not passed on and -1 comes back.
     */
    public static final int AddJniObject(String objName, Object jniObject) {
        return IsIdealCreateOK() ? wrap_AddJniObject(objName, jniObject) : -1;
    }

    public static final int AddJniObject(int key, Object jniObject) {
        return IsIdealCreateOK() ? wrap_AddJniObject(key, jniObject) : -1;
    }

    /**
     * Removal mirrors AddJniObject, by name or by int key.
     */
    public static final int RemoveJniObject(String objName) {
        return IsIdealCreateOK() ? wrap_RemoveJniObject(objName) : -1;
    }

    public static final int RemoveJniObject(int key) {
        return IsIdealCreateOK() ? wrap_RemoveJniObject(key) : -1;
    }

    public static final void AmazonBuy(String skuname, int SucIndex, int EntitlIndex){
    	if(IsIdealCreateOK())
    		wrap_AmazonBuy(skuname, SucIndex, EntitlIndex);
    }

    /**
     * native interface
     */
    private static final native int     wrap_AppUpdate();

    /**
     * Implemented in the native library; calling any of these before it is loaded throws
     * UnsatisfiedLinkError.
     */
    private static final native void    wrap_OnSurfaceCreated(int w, int h);

    private static final native void    wrap_OnSurfaceChanged(int format, int w, int h);

    private static final native void    wrap_OnSurfaceDestroyed();

    /**
     * Its return value becomes m_IdealCreateOK, and 0 opens the gate.
     */
    private static final native int     wrap_onCreate(String appLib, String initPath, String lang);

    private static final native void    wrap_onDestroy();

    private static final native void    wrap_onStart();

    private static final native void    wrap_onRestart();

    private static final native void    wrap_onStop();

    private static final native void    wrap_nativeActionDn(float rawx, float rawy);

    private static final native void    wrap_nativeActionUp(float rawx, float rawy);

    private static final native void    wrap_nativeActionMove(float rawx, float rawy);

    private static final native void    wrap_nativeActionDn(float rawx, float rawy, int id);

    private static final native void    wrap_nativeActionUp(float rawx, float rawy, int id);

    private static final native void    wrap_nativeActionMove(float rawx, float rawy, int id);

    private static final native int     wrap_nativeKeyDn(int keyCode);

    private static final native int     wrap_nativeKeyUp(int keyCode);

    private static final native void    wrap_onCameraPreview();

    private static final native void	wrap_onPause();

    private static final native void	wrap_onResume();

    private static final native void	wrap_nativeGSensor(float x, float y, float z);

    private static final native void	wrap_nativeTiltSensor(float x, float y, float z);

    private static final native void    wrap_EnableSensor(int sensorId, int period);

    private static final native int     wrap_SetSoundManager(CSoundManager man);

    private static final native void	wrap_RegisterSfx(String name, int id);

    private static final native void	wrap_RegisterMusic(String name, int id);

    /**
     * Native side of the object registry, with one overload for name keys and one for int keys.
     */
    private static final native int		wrap_AddJniObject(String objName, Object jniObject);

    private static final native int		wrap_AddJniObject(int key, Object jniObject);

    private static final native int		wrap_RemoveJniObject(String objName);

    private static final native int		wrap_RemoveJniObject(int key);

    private static final native void	wrap_AmazonBuy(String skuname, int SucIndex, int EntitlIndex);

}
