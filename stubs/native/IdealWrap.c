/*
 * Stand-in for the game's native engine (libIdealWrap.so), reached through com.selmeria.Ideal.
 * It renders and simulates nothing: each native method prints one line on stderr,
 * "IdealWrap: <method> <arguments>", and answers as the engine's Java callers expect.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>
#include <unistd.h>

#define CLS(name) Java_com_selmeria_Ideal_wrap_1##name

static void say(const char *line)
{
    fprintf(stderr, "IdealWrap: %s\n", line);
    fflush(stderr);
}

static void say_f3(const char *method, float a, float b, float c)
{
    char line[160];
    snprintf(line, sizeof line, "%s %g %g %g", method, a, b, c);
    say(line);
}

static void say_ffi(const char *method, float x, float y, const char *id)
{
    char line[160];
    snprintf(line, sizeof line, "%s %g %g%s", method, x, y, id);
    say(line);
}

static void say_i(const char *method, int count, int a, int b, int c)
{
    char line[160];
    if (count == 1)
        snprintf(line, sizeof line, "%s %d", method, a);
    else if (count == 2)
        snprintf(line, sizeof line, "%s %d %d", method, a, b);
    else
        snprintf(line, sizeof line, "%s %d %d %d", method, a, b, c);
    say(line);
}

static void say_si(JNIEnv *env, const char *method, jstring name, const char *rest)
{
    char line[512];
    const char *s = name ? (*env)->GetStringUTFChars(env, name, NULL) : NULL;
    snprintf(line, sizeof line, "%s %s%s", method, s ? s : "null", rest);
    if (s)
        (*env)->ReleaseStringUTFChars(env, name, s);
    say(line);
}

/* Set by wrap_onCreate, cleared by wrap_onDestroy: a frame's update gives 0 once the game ended. */
static int running = 0;

JNIEXPORT jint JNICALL CLS(AppUpdate)(JNIEnv *env, jclass c)
{ say("wrap_AppUpdate"); return running; }

JNIEXPORT void JNICALL CLS(OnSurfaceCreated)(JNIEnv *env, jclass c, jint w, jint h)
{ say_i("wrap_OnSurfaceCreated", 2, w, h, 0); }

JNIEXPORT void JNICALL CLS(OnSurfaceChanged)(JNIEnv *env, jclass c, jint format, jint w, jint h)
{ say_i("wrap_OnSurfaceChanged", 3, format, w, h); }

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
    char line[1024];
    snprintf(line, sizeof line, "wrap_onCreate %s %s %s", lib, init, lng);
    say(line);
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
{ say_ffi("wrap_nativeActionDn", x, y, ""); }

JNIEXPORT void JNICALL CLS(nativeActionUp__FF)(JNIEnv *env, jclass c, jfloat x, jfloat y)
{ say_ffi("wrap_nativeActionUp", x, y, ""); }

JNIEXPORT void JNICALL CLS(nativeActionMove__FF)(JNIEnv *env, jclass c, jfloat x, jfloat y)
{ say_ffi("wrap_nativeActionMove", x, y, ""); }

static void say_touch(const char *method, jfloat x, jfloat y, jint id)
{
    char tail[32];
    snprintf(tail, sizeof tail, " %d", id);
    say_ffi(method, x, y, tail);
}

JNIEXPORT void JNICALL CLS(nativeActionDn__FFI)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id)
{ say_touch("wrap_nativeActionDn", x, y, id); }

JNIEXPORT void JNICALL CLS(nativeActionUp__FFI)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id)
{ say_touch("wrap_nativeActionUp", x, y, id); }

JNIEXPORT void JNICALL CLS(nativeActionMove__FFI)(JNIEnv *env, jclass c, jfloat x, jfloat y, jint id)
{ say_touch("wrap_nativeActionMove", x, y, id); }

/* Back (4) and the Alt+Back code 101 are taken (1); other keys are left to Android (0). */
JNIEXPORT jint JNICALL CLS(nativeKeyDn)(JNIEnv *env, jclass c, jint keyCode)
{ say_i("wrap_nativeKeyDn", 1, keyCode, 0, 0); return (keyCode == 4 || keyCode == 101) ? 1 : 0; }

JNIEXPORT jint JNICALL CLS(nativeKeyUp)(JNIEnv *env, jclass c, jint keyCode)
{ say_i("wrap_nativeKeyUp", 1, keyCode, 0, 0); return (keyCode == 4 || keyCode == 101) ? 1 : 0; }

JNIEXPORT void JNICALL CLS(nativeGSensor)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{ say_f3("wrap_nativeGSensor", x, y, z); }

JNIEXPORT void JNICALL CLS(nativeTiltSensor)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z)
{ say_f3("wrap_nativeTiltSensor", x, y, z); }

JNIEXPORT void JNICALL CLS(EnableSensor)(JNIEnv *env, jclass c, jint sensorId, jint period)
{ say_i("wrap_EnableSensor", 2, sensorId, period, 0); }

JNIEXPORT jint JNICALL CLS(SetSoundManager)(JNIEnv *env, jclass c, jobject man)
{ say(man ? "wrap_SetSoundManager manager" : "wrap_SetSoundManager null"); return man ? 1 : 0; }

static void say_named_id(JNIEnv *env, const char *method, jstring name, jint id)
{
    char tail[32];
    snprintf(tail, sizeof tail, " %d", id);
    say_si(env, method, name, tail);
}

JNIEXPORT void JNICALL CLS(RegisterSfx)(JNIEnv *env, jclass c, jstring name, jint id)
{ say_named_id(env, "wrap_RegisterSfx", name, id); }

JNIEXPORT void JNICALL CLS(RegisterMusic)(JNIEnv *env, jclass c, jstring name, jint id)
{ say_named_id(env, "wrap_RegisterMusic", name, id); }

JNIEXPORT jint JNICALL CLS(AddJniObject__Ljava_lang_String_2Ljava_lang_Object_2)(JNIEnv *env, jclass c, jstring name, jobject obj)
{ say_si(env, "wrap_AddJniObject", name, ""); return 0; }

JNIEXPORT jint JNICALL CLS(AddJniObject__ILjava_lang_Object_2)(JNIEnv *env, jclass c, jint key, jobject obj)
{ say_i("wrap_AddJniObject", 1, key, 0, 0); return 0; }

JNIEXPORT jint JNICALL CLS(RemoveJniObject__Ljava_lang_String_2)(JNIEnv *env, jclass c, jstring name)
{ say_si(env, "wrap_RemoveJniObject", name, ""); return 0; }

JNIEXPORT jint JNICALL CLS(RemoveJniObject__I)(JNIEnv *env, jclass c, jint key)
{ say_i("wrap_RemoveJniObject", 1, key, 0, 0); return 0; }

JNIEXPORT void JNICALL CLS(AmazonBuy)(JNIEnv *env, jclass c, jstring sku, jint sucIndex, jint entitlIndex)
{
    char tail[64];
    snprintf(tail, sizeof tail, " %d %d", sucIndex, entitlIndex);
    say_si(env, "wrap_AmazonBuy", sku, tail);
}
