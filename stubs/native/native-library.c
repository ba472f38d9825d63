/*
 * Stand-in for the native library that BaseApplication loads at start.
 * The real library and the values it holds can't be had here: each call returns an empty string.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_co_uk_zaltevel_android_base_BaseApplication_getAdjustTracker(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_co_uk_zaltevel_android_base_BaseApplication_getLiveApiKey(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}
