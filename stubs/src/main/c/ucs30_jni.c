/* placeholder: no device */
#include <jni.h>
#include <unistd.h>
JNIEXPORT jstring JNICALL Java_tortaria_Main_findUCS30s(JNIEnv *env, jobject self) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jstring JNICALL Java_tortaria_Main_updateUCS30List(JNIEnv *env, jclass cls) { return (*env)->NewStringUTF(env, ""); }
JNIEXPORT jint JNICALL Java_tortaria_Main_getPID(JNIEnv *env, jobject self) { return getpid(); }
