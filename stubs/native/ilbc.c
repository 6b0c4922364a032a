/*
 * Stand-in for the native iLBC codec library "ilbc" (not in this repo, nor in Debian) behind
 * AudioCodec. audioCodecInit sets the frame length (15, 20 or 30 ms of 8 kHz 16-bit PCM); encode
 * turns each whole frame into a coded frame of half the size (G.711 mu-law), decode turns coded
 * bytes back into PCM of the original length. Built by the Maven build; see README.md.
 */
#include <jni.h>
#include <stdlib.h>
#include "g711.h"

static int frame_bytes;

#define NAME(m) Java_com_obvilix_robot_video_codec_ilbc_AudioCodec_##m

JNIEXPORT jint JNICALL NAME(audioCodecInit)(JNIEnv *env, jclass cls, jint frame_ms)
{
    if (frame_ms != 15 && frame_ms != 20 && frame_ms != 30)
        return -1;
    frame_bytes = 8 * frame_ms * 2;
    return 0;
}

JNIEXPORT jint JNICALL NAME(audioEncode)(JNIEnv *env, jclass cls, jbyteArray in, jint in_off, jint in_len,
                                         jbyteArray out, jint out_off, jint out_len)
{
    int frames, samples, i;
    unsigned char *pcm, *coded;

    if (frame_bytes == 0 || in_len < 0)
        return -1;
    frames = in_len / frame_bytes;
    samples = frames * frame_bytes / 2;
    if (samples > out_len)
        return -1;
    pcm = malloc(samples * 2 + 1);
    coded = malloc(samples + 1);
    (*env)->GetByteArrayRegion(env, in, in_off, samples * 2, (jbyte *)pcm);
    for (i = 0; i < samples; i++)
        coded[i] = mulaw_encode(pcm_at(pcm, i));
    (*env)->SetByteArrayRegion(env, out, out_off, samples, (jbyte *)coded);
    free(pcm);
    free(coded);
    return samples;
}

JNIEXPORT jint JNICALL NAME(audioDecode)(JNIEnv *env, jclass cls, jbyteArray in, jint in_off, jint in_len,
                                         jbyteArray out, jint out_off, jint out_len)
{
    unsigned char *coded, *pcm;
    int i;

    if (frame_bytes == 0 || in_len < 0 || in_len * 2 > out_len)
        return -1;
    coded = malloc(in_len + 1);
    pcm = malloc(in_len * 2 + 1);
    (*env)->GetByteArrayRegion(env, in, in_off, in_len, (jbyte *)coded);
    for (i = 0; i < in_len; i++)
        pcm_put(pcm, i, mulaw_decode(coded[i]));
    (*env)->SetByteArrayRegion(env, out, out_off, in_len * 2, (jbyte *)pcm);
    free(coded);
    free(pcm);
    return in_len * 2;
}
