/*
 * Stand-in for the robot's breathing-LED driver library "BreathLed" (a device, not in this repo).
 * It keeps each LED's on/off, colour and frequency as last set, opened or not, and answers the
 * getters from that state. Built by the Maven build; see README.md.
 */
#include <jni.h>
#include <stddef.h>
#include <string.h>

#define MAX_LEDS 16
#define ID_LEN 16

struct led {
    char id[ID_LEN];
    jchar onoff, color, freq;
};

static struct led leds[MAX_LEDS];
static int led_count;
static int opened;

/* The LED named by id, added on first use; NULL when the id is null, too long or the table full. */
static struct led *find(JNIEnv *env, jstring id)
{
    const char *s;
    struct led *l = NULL;
    int i;

    if (id == NULL)
        return NULL;
    s = (*env)->GetStringUTFChars(env, id, NULL);
    if (s == NULL)
        return NULL;
    if (strlen(s) < ID_LEN) {
        for (i = 0; i < led_count; i++)
            if (strcmp(leds[i].id, s) == 0)
                l = &leds[i];
        if (l == NULL && led_count < MAX_LEDS) {
            l = &leds[led_count++];
            strcpy(l->id, s);
            l->onoff = l->color = l->freq = '0';
        }
    }
    (*env)->ReleaseStringUTFChars(env, id, s);
    return l;
}

/* Stores the first character of value; -1 for a bad id or an empty value. */
static jint set(JNIEnv *env, jstring id, jstring value, size_t field)
{
    struct led *l = find(env, id);
    const jchar *v;

    if (l == NULL || value == NULL || (*env)->GetStringLength(env, value) == 0)
        return -1;
    v = (*env)->GetStringChars(env, value, NULL);
    *(jchar *)((char *)l + field) = v[0];
    (*env)->ReleaseStringChars(env, value, v);
    return 0;
}

static jchar get(JNIEnv *env, jstring id, size_t field)
{
    struct led *l = find(env, id);
    return l == NULL ? 0 : *(jchar *)((char *)l + field);
}

#define NAME(m) Java_com_obvilix_robot_breathled_service_BreathLed_##m

JNIEXPORT jint JNICALL NAME(openDev)(JNIEnv *env, jobject self) { opened = 1; return 0; }
JNIEXPORT jint JNICALL NAME(closeDev)(JNIEnv *env, jobject self) { opened = 0; return 0; }

JNIEXPORT jint JNICALL NAME(setOnoff)(JNIEnv *env, jobject self, jstring id, jstring v) { return set(env, id, v, offsetof(struct led, onoff)); }
JNIEXPORT jchar JNICALL NAME(getOnoff)(JNIEnv *env, jobject self, jstring id) { return get(env, id, offsetof(struct led, onoff)); }
JNIEXPORT jint JNICALL NAME(setColor)(JNIEnv *env, jobject self, jstring id, jstring v) { return set(env, id, v, offsetof(struct led, color)); }
JNIEXPORT jchar JNICALL NAME(getColor)(JNIEnv *env, jobject self, jstring id) { return get(env, id, offsetof(struct led, color)); }
JNIEXPORT jint JNICALL NAME(setFreq)(JNIEnv *env, jobject self, jstring id, jstring v) { return set(env, id, v, offsetof(struct led, freq)); }
JNIEXPORT jchar JNICALL NAME(getFreq)(JNIEnv *env, jobject self, jstring id) { return get(env, id, offsetof(struct led, freq)); }
