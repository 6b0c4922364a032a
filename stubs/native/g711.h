/*
 * G.711 mu-law, shared by the codec stand-ins in this folder (ffmpeg.c, ilbc.c): one byte a
 * 16-bit sample.
 */
#ifndef G711_H
#define G711_H

static unsigned char mulaw_encode(short sample)
{
    int sign = (sample >> 8) & 0x80, exponent = 7, mantissa, magnitude = sample;

    if (sign)
        magnitude = -magnitude;
    if (magnitude > 32635)
        magnitude = 32635;
    magnitude += 0x84;
    while (exponent > 0 && !(magnitude & (0x4000 >> (7 - exponent))))
        exponent--;
    mantissa = (magnitude >> (exponent + 3)) & 0x0f;
    return (unsigned char)~(sign | (exponent << 4) | mantissa);
}

static short mulaw_decode(unsigned char code)
{
    int sign, exponent, magnitude;

    code = ~code;
    sign = code & 0x80;
    exponent = (code >> 4) & 0x07;
    magnitude = (((code & 0x0f) << 3) + 0x84) << exponent;
    magnitude -= 0x84;
    return (short)(sign ? -magnitude : magnitude);
}

/* Little-endian 16-bit PCM, as Android records and plays it. */
static short pcm_at(const unsigned char *pcm, int sample)
{
    return (short)(pcm[2 * sample] | (pcm[2 * sample + 1] << 8));
}

static void pcm_put(unsigned char *pcm, int sample, short value)
{
    pcm[2 * sample] = value & 0xff;
    pcm[2 * sample + 1] = (value >> 8) & 0xff;
}

#endif
