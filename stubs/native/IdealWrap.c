/*
 * Stand-in for the game's native engine (libIdealWrap.so), reached through com.selmeria.Ideal.
 * It renders and simulates nothing: each native method prints one line on stderr,
 * "IdealWrap: <method> <arguments>", and answers as the engine's Java callers expect.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

#define CLS(name) Java_com_selmeria_Ideal_wrap_1##name

/* Prints "IdealWrap: " and the formatted call as one line. */
static void say(const char *fmt, ...)
{
    char line[1024];
    va_list args;
    va_start(args, fmt);
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    fprintf(stderr, "IdealWrap: %s\n", line);
    fflush(stderr);
}

/* say() with the Java string name as the first argument, then up to two ints. */
static void say_named(JNIEnv *env, const char *fmt, jstring name, int a, int b)
{
    const char *s = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    say(fmt, s ? s : "null", a, b);
    if (s)
        (*env)->ReleaseStringUTFChars(env, name, s);
}

/* Set by wrap_onCreate, cleared by wrap_onDestroy: a frame's update gives 0 once the game ended. */
static int running = 0;

JNIEXPORT jint JNICALL CLS(AppUpdate)(JNIEnv *env, jclass c)
{ say("wrap_AppUpdate"); return running; }

JNIEXPORT void JNICALL CLS(OnSurfaceCreated)(JNIEnv *env, jclass c, jint w, jint h)
{ say("wrap_OnSurfaceCreated %d %d", w, h); }

JNIEXPORT void JNICALL CLS(OnSurfaceChanged)(JNIEnv *env, jclass c, jint format, jint w, jint h)
{ say("wrap_OnSurfaceChanged %d %d %d", format, w, h); }

JNIEXPORT void JNICALL CLS(OnSurfaceDestroyed)(JNIEnv *env, jclass c)
{ say("wrap_OnSurfaceDestroyed"); }

/* 0 when the part of initPath after '|' names a readable file (the resource package), else -1. */
JNIEXPORT jint JNICALL CLS(onCreate)(JNIEnv *env, jclass c, jstring appLib, jstring initPath, jstring lang)
{
    const char *lib = (*env)->GetStringUTFChars(env, appLib, NULL);
    const char *init = (*env)->GetStringUTFChars(env, initPath, NULL);
    const char *lng = (*env)->GetStringUTFChars(env, lang, NULL);
    const char *res = strchr(init, '|');
    jint result = (res != NULL && access(res + 1, R_OK) == 0) ? 0 : -1;
    say("wrap_onCreate %s %s %s", lib, init, lng);
    (*env)->ReleaseStringUTFChars(env, appLib, lib);
    (*env)->ReleaseStringUTFChars(env, initPath, init);
    (*env)->ReleaseStringUTFChars(env, lang, lng);
    running = 1;
    return result;
}

JNIEXPORT void JNICALL CLS(onDestroy)(JNIEnv *env, jclass c) { say("wrap_onDestroy"); running = 0; }
JNIEXPORT void JNICALL CLS(onStart)(JNIEnv *env, jclass c) { say("wrap_onStart"); }
JNIEXPORT void JNICALL CLS(onRestart)(JNIEnv *env, jclass c) { say("wrap_onRestart"); }
JNIEXPORT void JNICALL CLS(onStop)(JNIEnv *env, jclass c) { say("wrap_onStop"); }
JNIEXPORT void JNICALL CLS(onPause)(JNIEnv *env, jclass c) { say("wrap_onPause"); }
JNIEXPORT void JNICALL CLS(onResume)(JNIEnv *env, jclass c) { say("wrap_onResume"); }
JNIEXPORT void JNICALL CLS(onCameraPreview)(JNIEnv *env, jclass c) { say("wrap_onCameraPreview"); }

JNIEXPORT void JNICALL CLS(nativeActionDn__FF)(JNIEnv *env, jclass c, jfloat x, jfloat y)
{ say("wrap_nativeActionDn %g %g", x, y); }

JNIEXPORT void JNICALL CLS(nativeActionUp__FF)(JNIEnv *env, jclass c, jfloat x, jfloat y)
{ say("wrap_nativeActionUp %g %g", x, y); }

JNIEXPORT void JNICALL CLS(nativeActionMove__FF)(JNIEnv *env, jclass c, jfloat x, jfloat y)
{ say("wrap_nativeActionMove %g %g", x, y); }

JNIEXPORT void JNICALL CLS(nativeActionDn__FFI)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id)
{ say("wrap_nativeActionDn %g %g %d", x, y, id); }

JNIEXPORT void JNICALL CLS(nativeActionUp__FFI)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id)
{ say("wrap_nativeActionUp %g %g %d", x, y, id); }

JNIEXPORT void JNICALL CLS(nativeActionMove__FFI)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id)
{ say("wrap_nativeActionMove %g %g %d", x, y, id); }

/* Back (4) and the Alt+Back code 101 are taken (1); other keys are left to Android (0). */
JNIEXPORT jint JNICALL CLS(nativeKeyDn)(JNIEnv *env, jclass c, jint keyCode)
{ say("wrap_nativeKeyDn %d", keyCode); return (keyCode == 4 || keyCode == 101) ? 1 : 0; }

JNIEXPORT jint JNICALL CLS(nativeKeyUp)(JNIEnv *env, jclass c, jint keyCode)
{ say("wrap_nativeKeyUp %d", keyCode); return (keyCode == 4 || keyCode == 101) ? 1 : 0; }

JNIEXPORT void JNICALL CLS(nativeGSensor)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{ say("wrap_nativeGSensor %g %g %g", x, y, z); }

JNIEXPORT void JNICALL CLS(nativeTiltSensor)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{ say("wrap_nativeTiltSensor %g %g %g", x, y, z); }

JNIEXPORT void JNICALL CLS(EnableSensor)(JNIEnv *env, jclass c, jint sensorId, jint period)
{ say("wrap_EnableSensor %d %d", sensorId, period); }

JNIEXPORT jint JNICALL CLS(SetSoundManager)(JNIEnv *env, jclass c, jobject man)
{ say(man ? "wrap_SetSoundManager manager" : "wrap_SetSoundManager null"); return man ? 1 : 0; }

JNIEXPORT void JNICALL CLS(RegisterSfx)(JNIEnv *env, jclass c, jstring name, jint id)
{ say_named(env, "wrap_RegisterSfx %s %d", name, id, 0); }

JNIEXPORT void JNICALL CLS(RegisterMusic)(JNIEnv *env, jclass c, jstring name, jint id)
{ say_named(env, "wrap_RegisterMusic %s %d", name, id, 0); }

JNIEXPORT jint JNICALL CLS(AddJniObject__Ljava_lang_String_2Ljava_lang_Object_2)(JNIEnv *env, jclass c, jstring name, jobject obj)
{ say_named(env, "wrap_AddJniObject %s", name, 0, 0); return 0; }

JNIEXPORT jint JNICALL CLS(AddJniObject__ILjava_lang_Object_2)(JNIEnv *env, jclass c, jint key, jobject obj)
{ say("wrap_AddJniObject %d", key); return 0; }

JNIEXPORT jint JNICALL CLS(RemoveJniObject__Ljava_lang_String_2)(JNIEnv *env, jclass c, jstring name)
{ say_named(env, "wrap_RemoveJniObject %s", name, 0, 0); return 0; }

JNIEXPORT jint JNICALL CLS(RemoveJniObject__I)(JNIEnv *env, jclass c, jint key)
{ say("wrap_RemoveJniObject %d", key); return 0; }

JNIEXPORT void JNICALL CLS(AmazonBuy)(JNIEnv *env, jclass c, jstring sku, jint sucIndex, jint entitlIndex)
{ say_named(env, "wrap_AmazonBuy %s %d %d", sku, sucIndex, entitlIndex); }
