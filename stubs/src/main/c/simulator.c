/*
 * Stand-in for the UCS-30 and UCS-20 analysers themselves: one simulated analyser of each kind, with a
 * Cs-137 check source in front of its detector. It keeps its settings, ROI tags and counts, acquires on
 * the wall clock and answers the commands and queries the program sends (see README.md, Stand-ins).
 */
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include "simulator.h"

#define CHANNELS 4096
#define HANDLES 64
#define RATE 1500.0	/* events a second from the source while the high voltage is on */
#define DEAD 15e-6	/* seconds the device is dead after each event */
#define IS(code) (!strncmp(cmd, code, 4))

/* settings read back as set; those from VPOL on only on a UCS-30 */
enum { MODE, CVGN, CSGN, FNGN, DETV, DETF, VOLT, LLDR, ULDR, DWLL, PSLT, PSRT, PPAS, VPOL, IPOL, SHAP, ROIW, ROIA, SETTINGS };
static const char *names[SETTINGS] = { "MODE", "CVGN", "CSGN", "FNGN", "DETV", "DETF", "VOLT", "LLDR", "ULDR",
	"DWLL", "PSLT", "PSRT", "PPAS", "VPOL", "IPOL", "SHAP", "ROIW", "ROIA" };

typedef struct {
	int ucs30, serial, attached;
	const char *path;
	int set[SETTINGS];
	int pint_roi, pint;		/* integral preset: the ROI and its gross count */
	int acqu, passes, dwell_channel;
	double real, live, dwell_time, last;
	unsigned int counts[CHANNELS];
	unsigned char roi[CHANNELS];
	unsigned long long seed;
} Device;

typedef struct {
	Device *dev;
	int len, pos;
	unsigned char reply[4 * CHANNELS + 64];
} Handle;

/* powered up as the program's Restore Default Settings leaves them */
static Device devices[2] = {
	{ 1, 30117, 0, "\\\\?\\usb#vid_0000&pid_0030#30117#{a5dcbf10-6530-11d2-901f-00c04fb951ed}",
		{ [CVGN] = 2, [LLDR] = 100, [ULDR] = 1023, [DWLL] = 1, [VPOL] = 1, [IPOL] = 1 }, .seed = 30117 },
	{ 0, 20513, 0, "UCS20 20513", { [CVGN] = 1, [LLDR] = 25, [ULDR] = 255, [DWLL] = 1 }, .seed = 20513 }
};
static Handle handles[HANDLES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static double now(void)
{
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec + t.tv_nsec * 1e-9;
}

static int clamp(int v, int low, int high)
{
	return v < low ? low : v > high ? high : v;
}

/* xorshift random numbers from the device's seed */
static double uniform(Device *d)
{
	d->seed ^= d->seed << 13;
	d->seed ^= d->seed >> 7;
	d->seed ^= d->seed << 17;
	return (d->seed >> 11) * (1.0 / 9007199254740992.0);
}

static double gauss(Device *d)
{
	return sqrt(-2 * log(1 - uniform(d))) * cos(2 * M_PI * uniform(d));
}

static int poisson(Device *d, double mean)
{
	int n = -1;
	double p = 1, limit = exp(-mean);
	if (mean > 30)
		return (int)fmax(0, floor(mean + sqrt(mean) * gauss(d) + 0.5));
	do {
		n++;
		p *= uniform(d);
	} while (p > limit);
	return n;
}

/* the energy (keV) one event of the source leaves in the detector, smeared to 7 % FWHM at 662 keV */
static double cs137(Device *d)
{
	double u = uniform(d), e;
	if (u < 0.28)
		e = 661.7;					/* photopeak */
	else if (u < 0.36)
		e = 32.0;					/* Ba K X-rays */
	else if (u < 0.43)
		e = 184 + 25 * gauss(d);			/* backscatter peak */
	else if (u < 0.47)
		e = 477 + 185 * uniform(d);			/* multiple scattering above the Compton edge */
	else
		e = 477 * (sqrt(1 + 3 * uniform(d)) - 1);	/* Compton continuum, rising to its 477 keV edge */
	return e + 0.0297 * sqrt(661.7 * fabs(e)) * gauss(d);
}

/* the part of the ADC's full scale a 662 keV pulse fills: the detector's gain goes as the tenth power of
   the high voltage, then come the coarse gain (x1..x64) and the fine gain (1 + n * 0.005859375) */
static double gain(Device *d)
{
	double hv = d->set[DETV] * (d->ucs30 ? 2 : 10) / 1000.0;
	return 0.72 * pow(hv, 10) * (1 << clamp(d->set[CSGN], 0, 6)) * (1 + d->set[FNGN] * 0.005859375);
}

static int channels(Device *d)
{
	return d->ucs30 ? 4096 >> clamp(d->set[CVGN], 0, 4) : 2048 >> clamp(d->set[CVGN], 0, 3);
}

static int mcs(Device *d)
{
	return d->set[MODE] == 1 || d->set[MODE] == 2;
}

static int mossbauer(Device *d)
{
	return d->set[MODE] == (d->ucs30 ? 5 : 3) || d->set[MODE] == (d->ucs30 ? 6 : 4);
}

static long gross(Device *d, int roi)
{
	long n = 0;
	for (int c = 0; c < CHANNELS; c++)
		if (d->roi[c] == roi)
			n += d->counts[c];
	return n;
}

static int preset_reached(Device *d, long integral)
{
	return (d->set[PSLT] > 0 && d->live >= d->set[PSLT] - 1e-9) || (d->set[PSRT] > 0 && d->real >= d->set[PSRT] - 1e-9)
		|| (d->pint > 0 && integral >= d->pint) || (d->set[PPAS] > 0 && d->passes >= d->set[PPAS]);
}

/* runs the acquisition on to now, in steps that end where a preset or a dwell does: events inside the
   discriminators (full scale 1000 on a UCS-30, 240 on a UCS-20, as the program draws them) count, in PHA
   mode in the channel of their pulse height, in MCS and Mossbauer modes in that of the dwell they fall in */
static void advance(Device *d)
{
	double t = now(), rate = d->set[VOLT] ? RATE : 0, live_part = 1 - rate * DEAD, g = gain(d);
	double full = d->ucs30 ? 1000 : 240, lld = d->set[LLDR] / full, uld = d->set[ULDR] / full;
	double dwell = (d->set[DWLL] > 0 ? d->set[DWLL] : 1) * (mossbauer(d) ? 1e-4 : 1e-2);
	int n = channels(d), sweep = mcs(d) || mossbauer(d);
	long integral = d->pint > 0 ? gross(d, d->pint_roi) : 0;
	while (d->acqu && d->last < t && !preset_reached(d, integral)) {
		double step = fmin(t - d->last, 0.05);
		if (d->set[PSLT] > 0)
			step = fmin(step, (d->set[PSLT] - d->live) / live_part);
		if (d->set[PSRT] > 0)
			step = fmin(step, d->set[PSRT] - d->real);
		if (sweep)
			step = fmin(step, fmax(dwell - d->dwell_time, 0));
		for (int k = poisson(d, rate * step); k > 0 && !preset_reached(d, integral); k--) {
			double f = cs137(d) / 661.7 * g;
			int c = sweep ? d->dwell_channel : (int)(f * n);
			if (f < lld || f > uld || c < 0 || c >= n)
				continue;
			if (mossbauer(d) && uniform(d) < 0.25 / (1 + pow((c - n / 2) * 40.0 / n, 2)))
				continue;	/* one absorption line in the middle of the velocity sweep */
			if (d->counts[c] < 0xFFFFFF)
				d->counts[c]++;
			if (d->pint > 0 && d->roi[c] == d->pint_roi)
				integral++;
		}
		d->last += step;
		d->real += step;
		d->live += step * live_part;
		if (sweep && (d->dwell_time += step) >= dwell - 1e-9) {
			d->dwell_time = 0;
			if (++d->dwell_channel >= n) {
				d->dwell_channel = 0;
				d->passes++;
			}
		}
	}
	if (preset_reached(d, integral))
		d->acqu = 0;
	d->last = t;
}

static int setting(Device *d, const char *cmd)
{
	for (int i = 0; i < SETTINGS; i++)
		if (IS(names[i]))
			return i < VPOL || d->ucs30 ? i : -1;
	return -1;
}

/* carries out a command ("CODE args") or a query ("CODE?"); the reply (the command's first letter,
   "CODE value\n", or 4 bytes a channel for RDCH) goes to out, its length returned, 0 for none */
static int execute(Device *d, const char *cmd, unsigned char *out)
{
	char *o = (char *)out;
	int a[3] = { 0, 0, 0 }, i = setting(d, cmd), n = 0;
	if (strlen(cmd) < 4)
		return 0;
	advance(d);
	if (strlen(cmd) == 5 && cmd[4] == '?') {
		if (i >= 0)
			return sprintf(o, "%.4s %d\n", cmd, d->set[i]);
		if (IS("ELLT") || IS("ELRT"))
			return sprintf(o, "%.4s %.2f\n", cmd, IS("ELLT") ? d->live : d->real);
		if (IS("ACQU") || IS("EPAS") || IS("EINT") || IS("PINT") || IS("IRAM"))
			return sprintf(o, "%.4s %ld\n", cmd, IS("ACQU") ? d->acqu : IS("EPAS") ? d->passes : IS("PINT") ? d->pint
				: IS("EINT") ? (d->pint_roi > 0 ? gross(d, d->pint_roi) : 0) : 1);
		if (IS("PARM"))	/* model, largest conversion gain, serial, flags: positive HV, ROI shaping */
			return sprintf(o, "PARM UCS%d %d %d %s\n", d->ucs30 ? 30 : 20, d->ucs30 ? 4096 : 2048, d->serial,
				d->ucs30 ? "0010" : "0000");
		return 0;
	}
	sscanf(cmd + 4, " %d,%d,%d", &a[0], &a[1], &a[2]);
	if (i >= 0)
		d->set[i] = a[0];
	else if (IS("ACQU"))
		d->acqu = a[0] != 0;
	else if (IS("ERAS")) {
		memset(d->counts, 0, sizeof d->counts);
		d->real = d->live = d->dwell_time = 0;
		d->passes = d->dwell_channel = 0;
	} else if (IS("ELLT") || IS("ELRT"))
		*(IS("ELLT") ? &d->live : &d->real) = atof(cmd + 4);
	else if (IS("EPAS"))
		d->passes = a[0];
	else if (IS("PINT")) {
		d->pint_roi = a[0];
		d->pint = a[1];
	} else if (IS("SROI") && a[0] < 0)
		return 0;	/* no such channel: refused, nothing tagged */
	else if (IS("SROI"))
		for (int c = a[0]; c <= a[1] && c < CHANNELS; c++)
			d->roi[c] = a[2];
	else if (IS("RDCH")) {
		for (int c = a[0]; c <= a[1] && n < 4 * CHANNELS; c++) {
			int in = c >= 0 && c < CHANNELS;
			unsigned int v = in ? d->counts[c] : 0;
			out[n++] = v;
			out[n++] = v >> 8;
			out[n++] = v >> 16;
			out[n++] = in ? d->roi[c] : 0;
		}
		return n;
	} else if (!IS("EINT"))
		return 0;
	out[0] = cmd[0];
	return 1;
}

void sim_list(const char *list, int ucs30, int with_serial, char *out)
{
	pthread_mutex_lock(&lock);
	*out = 0;
	for (int i = 0; i < 2; i++) {
		Device *d = &devices[i];
		d->attached = strstr(list ? list : "ucs30,ucs20", d->ucs30 ? "ucs30" : "ucs20") != NULL;
		if (d->attached && d->ucs30 == ucs30) {
			sprintf(out + strlen(out), "%s%s", *out ? ":" : "", d->path);
			if (with_serial)
				sprintf(out + strlen(out), ";%d", d->serial);
		}
	}
	pthread_mutex_unlock(&lock);
}

static Device *find(const char *path)
{
	for (int i = 0; i < 2; i++)
		if (!strcmp(path, devices[i].path))
			return &devices[i];
	return NULL;
}

int sim_serial(const char *path)
{
	Device *d = find(path);
	return d ? d->serial : -1;
}

int sim_open(const char *path)
{
	int h;
	Device *d = find(path);
	pthread_mutex_lock(&lock);
	for (h = 0; h < HANDLES && handles[h].dev; h++)
		;
	if (d == NULL || !d->attached || h == HANDLES)
		h = -1;
	else {
		handles[h].dev = d;
		handles[h].len = handles[h].pos = 0;
	}
	pthread_mutex_unlock(&lock);
	return h + 1;
}

void sim_close(int handle)
{
	pthread_mutex_lock(&lock);
	if (handle > 0 && handle <= HANDLES)
		handles[handle - 1].dev = NULL;
	pthread_mutex_unlock(&lock);
}

/* the handle's entry while it is open on an attached device, else NULL */
static Handle *reach(int handle)
{
	Handle *h = handle > 0 && handle <= HANDLES ? &handles[handle - 1] : NULL;
	return h && h->dev && h->dev->attached ? h : NULL;
}

int sim_connected(int handle, int serial)
{
	pthread_mutex_lock(&lock);
	Handle *h = reach(handle);
	int connected = h && h->dev->serial == serial;
	pthread_mutex_unlock(&lock);
	return connected;
}

int sim_write(int handle, const char *cmd)
{
	pthread_mutex_lock(&lock);
	Handle *h = reach(handle);
	if (h) {
		h->len = execute(h->dev, cmd, h->reply);
		h->pos = 0;
	}
	pthread_mutex_unlock(&lock);
	return h != NULL;
}

int sim_read(int handle, unsigned char *out, int max)
{
	int n = 0;
	pthread_mutex_lock(&lock);
	Handle *h = reach(handle);
	if (h) {
		n = clamp(h->len - h->pos, 0, max);
		memcpy(out, h->reply + h->pos, n);
		h->pos += n;
	}
	pthread_mutex_unlock(&lock);
	return n;
}
