/*
 * Stand-in for the UCS-30 driver library UCS30InterfaceJNI: every native of tortaria.Main, a thin layer over
 * the simulated analyser (simulator.c). Which devices are attached comes from the system property
 * ucs.sim.devices, read on every listing (see README.md).
 */
#include <jni.h>
#include <errno.h>
#include <signal.h>
#include <stdlib.h>
#include <unistd.h>
#include "simulator.h"

/* the attached devices of the kind (UCS-30 1, UCS-20 0), "path;serial" or "path" entries joined by ':' */
jstring sim_jni_list(JNIEnv *env, int ucs30, int with_serial)
{
	char out[512];
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring value = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "ucs.sim.devices"));
	const char *devices = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
	sim_list(devices, ucs30, with_serial, out);
	if (value)
		(*env)->ReleaseStringUTFChars(env, value, devices);
	return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_tortaria_Main_findUCS30s(JNIEnv *env, jobject self)
{
	return sim_jni_list(env, 1, 1);
}

JNIEXPORT jstring JNICALL Java_tortaria_Main_updateUCS30List(JNIEnv *env, jclass cls)
{
	return sim_jni_list(env, 1, 0);
}

JNIEXPORT jint JNICALL Java_tortaria_Main_getNewUCS30SN(JNIEnv *env, jclass cls, jstring path)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int serial = sim_serial(p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return serial;
}

JNIEXPORT jint JNICALL Java_tortaria_Main_openUCS30(JNIEnv *env, jobject self, jstring path)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int handle = sim_open(p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return handle;
}

JNIEXPORT void JNICALL Java_tortaria_Main_closeUCS30(JNIEnv *env, jobject self, jint handle)
{
	sim_close(handle);
}

JNIEXPORT jboolean JNICALL Java_tortaria_Main_writeMCA(JNIEnv *env, jobject self, jint handle, jstring cmd)
{
	const char *c = (*env)->GetStringUTFChars(env, cmd, NULL);
	int sent = sim_write(handle, c);
	(*env)->ReleaseStringUTFChars(env, cmd, c);
	return sent;
}

/* the next count characters of the reply ("" when there are none) */
JNIEXPORT jstring JNICALL Java_tortaria_Main_readMCA(JNIEnv *env, jobject self, jint handle, jint count)
{
	unsigned char text[65];
	text[sim_read(handle, text, count < 64 ? count : 64)] = 0;
	return (*env)->NewStringUTF(env, (char *)text);
}

/* the next size bytes of the reply, fewer if it ends first */
static jbyteArray bytes(JNIEnv *env, int handle, int size)
{
	unsigned char *data = malloc(size > 0 ? size : 1);
	int n = sim_read(handle, data, size);
	jbyteArray array = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, array, 0, n, (jbyte *)data);
	free(data);
	return array;
}

JNIEXPORT jbyteArray JNICALL Java_tortaria_Main_readMCA_1Channels(JNIEnv *env, jobject self, jint handle, jint size)
{
	return bytes(env, handle, size);
}

JNIEXPORT jbyteArray JNICALL Java_tortaria_Main_readMCA_1All_1Channels(JNIEnv *env, jobject self, jint handle, jint size)
{
	return bytes(env, handle, size);
}

JNIEXPORT jboolean JNICALL Java_tortaria_Main_isMCAConnected(JNIEnv *env, jobject self, jint handle, jint serial)
{
	return sim_connected(handle, serial);
}

JNIEXPORT jint JNICALL Java_tortaria_Main_getPID(JNIEnv *env, jobject self)
{
	return getpid();
}

JNIEXPORT jboolean JNICALL Java_tortaria_Main_isPIDActive(JNIEnv *env, jclass cls, jint pid)
{
	return pid > 0 && (kill(pid, 0) == 0 || errno == EPERM);
}
