/*
 * Stand-in for the UCS-20 driver: the natives of ucs20interface.Main (stubs/src/main/java), a thin layer over
 * the simulated analyser (simulator.c), built into the same library UCS30InterfaceJNI.
 */
#include <jni.h>
#include "simulator.h"

/* the natives of tortaria.Main (ucs30_jni.c) this layer shares */
JNIEXPORT jint JNICALL Java_tortaria_Main_openUCS30(JNIEnv *env, jobject self, jstring path);
JNIEXPORT void JNICALL Java_tortaria_Main_closeUCS30(JNIEnv *env, jobject self, jint handle);
JNIEXPORT jint JNICALL Java_tortaria_Main_getPID(JNIEnv *env, jobject self);
jstring sim_jni_list(JNIEnv *env, int ucs30, int with_serial);

/* the attached UCS-20s by name ("UCS20 <serial>") joined by ':' */
JNIEXPORT jstring JNICALL Java_ucs20interface_Main_listUCS20s(JNIEnv *env, jclass cls)
{
	return sim_jni_list(env, 0, 0);
}

/* a UCS-20's path is its name, so it opens and closes as a UCS-30 does */
JNIEXPORT jint JNICALL Java_ucs20interface_Main_openUCS20(JNIEnv *env, jclass cls, jstring name)
{
	return Java_tortaria_Main_openUCS30(env, cls, name);
}

JNIEXPORT void JNICALL Java_ucs20interface_Main_closeUCS20(JNIEnv *env, jclass cls, jint handle)
{
	Java_tortaria_Main_closeUCS30(env, cls, handle);
}

/* sends a command or query and returns its whole reply, null when the device is gone */
JNIEXPORT jbyteArray JNICALL Java_ucs20interface_Main_transact(JNIEnv *env, jclass cls, jint handle, jstring cmd)
{
	unsigned char reply[4 * 4096 + 64];
	const char *c = (*env)->GetStringUTFChars(env, cmd, NULL);
	int sent = sim_write(handle, c), n = sim_read(handle, reply, sizeof reply);
	jbyteArray array = sent ? (*env)->NewByteArray(env, n) : NULL;
	(*env)->ReleaseStringUTFChars(env, cmd, c);
	if (array)
		(*env)->SetByteArrayRegion(env, array, 0, n, (jbyte *)reply);
	return array;
}

JNIEXPORT jint JNICALL Java_ucs20interface_Main_getPID(JNIEnv *env, jclass cls)
{
	return Java_tortaria_Main_getPID(env, cls);
}
