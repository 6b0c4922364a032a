/*
 * Stand-in for the native ffmpeg codec library "ffmpeg" (not in this repo) behind FfmpegCodec.
 * Width, height and bit rate never reach it, so it does plain work with what the calls carry.
 * Video: the encoder turns an NV21 frame into Annex-B H.264 NAL units (SPS, PPS, and an IDR
 * slice carrying every 4th luma sample, with emulation prevention); the decoder turns an IDR slice
 * back into grey RGBA pixels, 4 bytes each, each sample repeated 4 times, and SPS/PPS into nothing.
 * Audio: 16-bit PCM is kept every 4th sample and coded as G.711 mu-law (an eighth of the size);
 * decoding repeats each sample 4 times, giving PCM of the original length. Built by the Maven build; see
 * README.md.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include "g711.h"

#define STEP 4

/* Appends an Annex-B NAL unit: start code, header, payload with emulation prevention bytes. */
static int put_nal(unsigned char *out, int pos, int size, int header, const unsigned char *data, int len)
{
    int zeros = 0, i;

    if (pos + 5 > size)
        return -1;
    out[pos++] = 0;
    out[pos++] = 0;
    out[pos++] = 0;
    out[pos++] = 1;
    out[pos++] = header;
    for (i = 0; i < len; i++) {
        if (zeros == 2 && data[i] <= 3) {
            if (pos >= size)
                return -1;
            out[pos++] = 3;
            zeros = 0;
        }
        if (pos >= size)
            return -1;
        out[pos++] = data[i];
        zeros = data[i] == 0 ? zeros + 1 : 0;
    }
    return pos;
}

/* Removes emulation prevention bytes in place; returns the payload length. */
static int unescape(unsigned char *data, int len)
{
    int zeros = 0, n = 0, i;

    for (i = 0; i < len; i++) {
        if (zeros == 2 && data[i] == 3) {
            zeros = 0;
            continue;
        }
        data[n++] = data[i];
        zeros = data[i] == 0 ? zeros + 1 : 0;
    }
    return n;
}

/* Offset of the NAL unit after the start code at or past pos, or len when there is none. */
static int next_nal(const unsigned char *data, int pos, int len)
{
    for (; pos + 3 <= len; pos++)
        if (data[pos] == 0 && data[pos + 1] == 0 && data[pos + 2] == 1)
            return pos + 3;
    return len;
}

#define NAME(m) Java_com_obvilix_robot_video_codec_ffmpeg_FfmpegCodec_##m

static jint next_handle = 1;

JNIEXPORT jint JNICALL NAME(createVideoEncoder)(JNIEnv *env, jclass cls) { return next_handle++; }
JNIEXPORT jboolean JNICALL NAME(openVideoEncoder)(JNIEnv *env, jclass cls, jint codec) { return JNI_TRUE; }
JNIEXPORT void JNICALL NAME(closeVideoEncoder)(JNIEnv *env, jclass cls, jint codec) {}
JNIEXPORT jint JNICALL NAME(createVideoDecoder)(JNIEnv *env, jclass cls) { return next_handle++; }
JNIEXPORT jboolean JNICALL NAME(openVideoDecoder)(JNIEnv *env, jclass cls, jint codec) { return JNI_TRUE; }
JNIEXPORT void JNICALL NAME(closeVideoDecoder)(JNIEnv *env, jclass cls, jint codec) {}
JNIEXPORT jint JNICALL NAME(createAudioEncoder)(JNIEnv *env, jclass cls) { return next_handle++; }
JNIEXPORT jboolean JNICALL NAME(openAudioEncoder)(JNIEnv *env, jclass cls, jint codec) { return JNI_TRUE; }
JNIEXPORT void JNICALL NAME(closeAudioEncoder)(JNIEnv *env, jclass cls, jint codec) {}
JNIEXPORT jint JNICALL NAME(createAudioDecoder)(JNIEnv *env, jclass cls) { return next_handle++; }
JNIEXPORT jboolean JNICALL NAME(openAudioDecoder)(JNIEnv *env, jclass cls, jint codec) { return JNI_TRUE; }
JNIEXPORT void JNICALL NAME(closeAudioDecoder)(JNIEnv *env, jclass cls, jint codec) {}

JNIEXPORT jint JNICALL NAME(videoEncode)(JNIEnv *env, jclass cls, jint codec, jbyteArray in, jint in_off,
                                         jint in_len, jbyteArray out, jint out_off, jint out_len)
{
    int pixels = in_len * 2 / 3, samples = pixels / STEP, pos, i;
    unsigned char sps[3] = {0x42, 0x00, 0x1e}, pps[3] = {0xce, 0x38, 0x80};
    unsigned char *luma, *nals;

    if (samples <= 0 || out_len <= 0)
        return -1;
    luma = malloc(pixels);
    nals = malloc(out_len);
    (*env)->GetByteArrayRegion(env, in, in_off, pixels, (jbyte *)luma);
    for (i = 0; i < samples; i++)
        luma[i] = luma[i * STEP];
    pos = put_nal(nals, 0, out_len, 0x67, sps, 3);
    if (pos >= 0)
        pos = put_nal(nals, pos, out_len, 0x68, pps, 3);
    if (pos >= 0)
        pos = put_nal(nals, pos, out_len, 0x65, luma, samples);
    if (pos > 0)
        (*env)->SetByteArrayRegion(env, out, out_off, pos, (jbyte *)nals);
    free(luma);
    free(nals);
    return pos;
}

JNIEXPORT jint JNICALL NAME(videoDecode)(JNIEnv *env, jclass cls, jint codec, jbyteArray in, jint in_off,
                                         jint in_len, jbyteArray out, jint out_off, jint out_len)
{
    unsigned char *data = malloc(in_len + 1), *rgba;
    int pos, end, len, written = 0, i;

    (*env)->GetByteArrayRegion(env, in, in_off, in_len, (jbyte *)data);
    for (pos = next_nal(data, 0, in_len); pos < in_len; pos = end) {
        end = next_nal(data, pos, in_len);
        len = end < in_len ? end - 3 - pos : in_len - pos;
        while (len > 1 && end < in_len && data[pos + len - 1] == 0)
            len--; /* a four-byte start code leaves a zero behind */
        if ((data[pos] & 0x1f) != 5)
            continue;
        len = unescape(data + pos + 1, len - 1) * STEP; /* pixels */
        if (written + len * 4 > out_len) {
            free(data);
            return -1;
        }
        rgba = malloc(len * 4 + 1);
        for (i = 0; i < len; i++) {
            rgba[4 * i] = rgba[4 * i + 1] = rgba[4 * i + 2] = data[pos + 1 + i / STEP];
            rgba[4 * i + 3] = 0xff;
        }
        (*env)->SetByteArrayRegion(env, out, out_off + written, len * 4, (jbyte *)rgba);
        written += len * 4;
        free(rgba);
    }
    free(data);
    return written;
}

JNIEXPORT jint JNICALL NAME(audioEncode)(JNIEnv *env, jclass cls, jint codec, jbyteArray in, jint in_off,
                                         jint in_len, jbyteArray out, jint out_off, jint out_len)
{
    int samples = in_len / 2, coded = samples / STEP, i;
    unsigned char *pcm, *bytes;

    if (in_len < 0 || coded > out_len)
        return -1;
    pcm = malloc(in_len + 1);
    bytes = malloc(coded + 1);
    (*env)->GetByteArrayRegion(env, in, in_off, in_len, (jbyte *)pcm);
    for (i = 0; i < coded; i++)
        bytes[i] = mulaw_encode(pcm_at(pcm, i * STEP));
    (*env)->SetByteArrayRegion(env, out, out_off, coded, (jbyte *)bytes);
    free(pcm);
    free(bytes);
    return coded;
}

JNIEXPORT jint JNICALL NAME(audioDecode)(JNIEnv *env, jclass cls, jint codec, jbyteArray in, jint in_off,
                                         jint in_len, jbyteArray out, jint out_off, jint out_len)
{
    int samples = in_len * STEP, i;
    unsigned char *bytes, *pcm;

    if (in_len < 0 || samples * 2 > out_len)
        return -1;
    bytes = malloc(in_len + 1);
    pcm = malloc(samples * 2 + 1);
    (*env)->GetByteArrayRegion(env, in, in_off, in_len, (jbyte *)bytes);
    for (i = 0; i < samples; i++)
        pcm_put(pcm, i, mulaw_decode(bytes[i / STEP]));
    (*env)->SetByteArrayRegion(env, out, out_off, samples * 2, (jbyte *)pcm);
    free(bytes);
    free(pcm);
    return samples * 2;
}
