/*
 * Stand-in for the native engine, libapplication.so. The real engine and its renderer are not
 * part of this project. Each native method here only logs, through android.util.Log under the
 * tag "EngineStub", what it received and on which Java thread, so a run or a test can read what
 * the engine was given. init answers true; run takes about one frame.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <unistd.h>

#include "com_belvavik_application_EngineJNILib.h"
#include "com_belvavik_application_EngineJNIBFGSdk.h"
#include "com_belvavik_application_EngineJNIPurchaseService.h"

static long frames;

/* Logs "<message> [<current thread's name>]" at info level. */
static void engine_log(JNIEnv *env, const char *format, ...) {
    char message[1024];
    va_list args;
    va_start(args, format);
    int used = vsnprintf(message, sizeof message, format, args);
    va_end(args);
    jclass threadClass = (*env)->FindClass(env, "java/lang/Thread");
    jobject thread = (*env)->CallStaticObjectMethod(env, threadClass,
            (*env)->GetStaticMethodID(env, threadClass, "currentThread", "()Ljava/lang/Thread;"));
    jstring name = (*env)->CallObjectMethod(env, thread,
            (*env)->GetMethodID(env, threadClass, "getName", "()Ljava/lang/String;"));
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    if (used >= 0 && used < (int) sizeof message) {
        snprintf(message + used, sizeof message - used, " [%s]", chars);
    }
    (*env)->ReleaseStringUTFChars(env, name, chars);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "EngineStub"),
            (*env)->NewStringUTF(env, message));
}

/* Copies a Java string, or "null", into buffer. */
static const char *text(JNIEnv *env, jstring value, char *buffer, size_t size) {
    if (value == NULL) {
        snprintf(buffer, size, "null");
    } else {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(buffer, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    return buffer;
}

JNIEXPORT jboolean JNICALL Java_com_belvavik_application_EngineJNILib_init(JNIEnv *env, jclass cls,
        jobject activity, jobject renderThread, jobject assets, jstring apkPath, jstring obbPath) {
    char apk[512], obb[512];
    engine_log(env, "init apk=%s obb=%s", text(env, apkPath, apk, sizeof apk), text(env, obbPath, obb, sizeof obb));
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNILib_done(JNIEnv *env, jclass cls) {
    engine_log(env, "done");
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNILib_idle(JNIEnv *env, jclass cls, jboolean paused) {
    engine_log(env, "idle %d", paused);
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNILib_run(JNIEnv *env, jclass cls) {
    usleep(16000);
    engine_log(env, "run frame=%ld", ++frames);
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNILib_invalidateGraphicsDeviceObjects(JNIEnv *env, jclass cls) {
    engine_log(env, "invalidateGraphicsDeviceObjects");
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNILib_queueKeyEvent(JNIEnv *env, jclass cls,
        jint keyCode, jint scanCode, jint state) {
    engine_log(env, "queueKeyEvent key=%d scan=%d state=%d", keyCode, scanCode, state);
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNILib_queueMotionEvent(JNIEnv *env, jclass cls,
        jint action, jfloat x, jfloat y, jfloat pressure, jint pointerId) {
    engine_log(env, "queueMotionEvent action=%d x=%.1f y=%.1f pressure=%.2f pointer=%d", action, x, y, pressure, pointerId);
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNILib_resize(JNIEnv *env, jclass cls, jint width, jint height) {
    engine_log(env, "resize %dx%d", width, height);
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNILib_setActive(JNIEnv *env, jclass cls, jboolean active) {
    engine_log(env, "setActive %d", active);
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNILib_setInputEnabled(JNIEnv *env, jclass cls, jboolean enabled) {
    engine_log(env, "setInputEnabled %d", enabled);
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNILib_setOrientation(JNIEnv *env, jclass cls, jint orientation) {
    engine_log(env, "setOrientation %d", orientation);
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNILib_setPause(JNIEnv *env, jclass cls, jboolean pause) {
    engine_log(env, "setPause %d", pause);
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNILib_screenKeyboardChanged(JNIEnv *env, jclass cls, jboolean shown) {
    engine_log(env, "screenKeyboardChanged %d", shown);
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNIBFGSdk_onMainMenu(JNIEnv *env, jobject sdk, jlong handle) {
    engine_log(env, "onMainMenu handle=%lld", (long long) handle);
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNIBFGSdk_onSplashScreenFinished(JNIEnv *env, jobject sdk, jlong handle) {
    engine_log(env, "onSplashScreenFinished handle=%lld", (long long) handle);
}

/* Logs the list's size, then each transaction's product, state and reason. */
JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNIPurchaseService_processTransactions(JNIEnv *env, jclass cls,
        jlong handle, jobject list) {
    jclass listClass = (*env)->GetObjectClass(env, list);
    jint count = (*env)->CallIntMethod(env, list, (*env)->GetMethodID(env, listClass, "size", "()I"));
    jmethodID get = (*env)->GetMethodID(env, listClass, "get", "(I)Ljava/lang/Object;");
    engine_log(env, "processTransactions handle=%lld count=%d", (long long) handle, count);
    for (jint i = 0; i < count; i++) {
        jobject transaction = (*env)->CallObjectMethod(env, list, get, i);
        jclass transactionClass = (*env)->GetObjectClass(env, transaction);
        jfieldID product = (*env)->GetFieldID(env, transactionClass, "productId", "Ljava/lang/String;");
        jfieldID state = (*env)->GetFieldID(env, transactionClass, "transactionState", "I");
        jfieldID reason = (*env)->GetFieldID(env, transactionClass, "failReason", "Ljava/lang/String;");
        char productText[256], reasonText[512];
        engine_log(env, "transaction product=%s state=%d reason=%s",
                text(env, (*env)->GetObjectField(env, transaction, product), productText, sizeof productText),
                (*env)->GetIntField(env, transaction, state),
                text(env, (*env)->GetObjectField(env, transaction, reason), reasonText, sizeof reasonText));
    }
}

JNIEXPORT void JNICALL Java_com_belvavik_application_EngineJNIPurchaseService_restoreCompletedTransactionsFailed(JNIEnv *env,
        jclass cls, jlong handle, jboolean cancelled, jstring reason) {
    char reasonText[512];
    engine_log(env, "restoreCompletedTransactionsFailed handle=%lld cancelled=%d reason=%s", (long long) handle, cancelled,
            text(env, reason, reasonText, sizeof reasonText));
}
