/*
 * Stand-in for the UCS-30 and UCS-20 analysers themselves: one simulated analyser (simulator.c) that both
 * driver stand-ins drive, the JNI layer of tortaria.Main (ucs30_jni.c) and that of ucs20interface.Main
 * (ucs20_jni.c). A device is reached through a handle; its state belongs to the device.
 */
#ifndef SIMULATOR_H
#define SIMULATOR_H

/* Marks attached the devices named in list ("ucs30,ucs20"; NULL means both) and writes the attached ones
   of the kind (ucs30 1, UCS-20 0) to out, joined by ':', each as "path;serial" (with_serial) or "path".
   A UCS-20's path is its name, "UCS20 <serial>". */
void sim_list(const char *list, int ucs30, int with_serial, char *out);

int sim_serial(const char *path);	/* the serial number of the device at path, -1 if none */
int sim_open(const char *path);		/* a handle > 0 on the attached device at path, 0 if none */
void sim_close(int handle);
int sim_connected(int handle, int serial);

/* Sends a command or query; its reply waits for sim_read. 0 if the device is not attached. */
int sim_write(int handle, const char *cmd);
/* Takes up to max bytes of the reply; the count taken. */
int sim_read(int handle, unsigned char *out, int max);

#endif
