/*
 * Stand-in for the native RTP session library "rtp" (not in this repo) behind RtpSession. Each
 * session is a UDP socket on the loopback interface at its local port: send puts a 12-byte RTP
 * header (version 2, the session's payload type, a sequence number, a timestamp that grows by
 * sampling frequency / frame rate per packet, the session's SSRC) before the payload and sends it to
 * every send address; receive strips that header and returns the payload. A receive waits at most
 * 200 ms and then returns -1, so a closed session's reader gets back to check. Built by the Maven
 * build; see README.md.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define MAX_SESSIONS 64
#define MAX_ADDRS 8
#define MAX_PACKET 65536

struct session {
    int fd;
    int local_port;
    struct sockaddr_in addrs[MAX_ADDRS];
    int addr_count;
    int payload_type;
    float sampling_frequency;
    int frame_rate;
    unsigned short seq;
    unsigned int timestamp;
    unsigned int ssrc;
};

static struct session sessions[MAX_SESSIONS];
static int session_count;

static struct session *get(jint handle)
{
    return handle >= 0 && handle < session_count ? &sessions[handle] : NULL;
}

#define NAME(m) Java_com_obvilix_robot_video_net_RtpSession_##m

JNIEXPORT jint JNICALL NAME(createRtpSession)(JNIEnv *env, jclass cls)
{
    struct session *s;
    if (session_count >= MAX_SESSIONS)
        return -1;
    s = &sessions[session_count];
    memset(s, 0, sizeof(*s));
    s->fd = -1;
    s->frame_rate = 1;
    s->ssrc = (unsigned int)random();
    return session_count++;
}

JNIEXPORT jint JNICALL NAME(open)(JNIEnv *env, jclass cls, jint handle)
{
    struct session *s = get(handle);
    struct sockaddr_in local;
    struct timeval wait = {0, 200000};

    if (s == NULL)
        return -1;
    s->fd = socket(AF_INET, SOCK_DGRAM, 0);
    if (s->fd < 0)
        return -1;
    memset(&local, 0, sizeof(local));
    local.sin_family = AF_INET;
    local.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    local.sin_port = htons((unsigned short)s->local_port);
    setsockopt(s->fd, SOL_SOCKET, SO_RCVTIMEO, &wait, sizeof(wait));
    if (bind(s->fd, (struct sockaddr *)&local, sizeof(local)) < 0) {
        close(s->fd);
        s->fd = -1;
        return -1;
    }
    return 0;
}

JNIEXPORT void JNICALL NAME(close)(JNIEnv *env, jclass cls, jint handle)
{
    struct session *s = get(handle);
    if (s != NULL && s->fd >= 0) {
        close(s->fd);
        s->fd = -1;
    }
}

JNIEXPORT void JNICALL NAME(setLocalPort)(JNIEnv *env, jclass cls, jint handle, jint port)
{
    struct session *s = get(handle);
    if (s != NULL)
        s->local_port = port;
}

JNIEXPORT void JNICALL NAME(addSendAdderss)(JNIEnv *env, jclass cls, jint handle, jstring ip, jint port)
{
    struct session *s = get(handle);
    const char *text;
    struct sockaddr_in *addr;

    if (s == NULL || ip == NULL || s->addr_count >= MAX_ADDRS)
        return;
    text = (*env)->GetStringUTFChars(env, ip, NULL);
    addr = &s->addrs[s->addr_count];
    memset(addr, 0, sizeof(*addr));
    addr->sin_family = AF_INET;
    addr->sin_port = htons((unsigned short)port);
    if (inet_pton(AF_INET, text, &addr->sin_addr) == 1)
        s->addr_count++;
    (*env)->ReleaseStringUTFChars(env, ip, text);
}

JNIEXPORT void JNICALL NAME(setPayLoad)(JNIEnv *env, jclass cls, jint handle, jint payload_type)
{
    struct session *s = get(handle);
    if (s != NULL)
        s->payload_type = payload_type & 0x7f;
}

JNIEXPORT void JNICALL NAME(setSamplingFrequency)(JNIEnv *env, jclass cls, jint handle, jfloat frequency)
{
    struct session *s = get(handle);
    if (s != NULL)
        s->sampling_frequency = frequency;
}

JNIEXPORT void JNICALL NAME(setFrameRate)(JNIEnv *env, jclass cls, jint handle, jint frame_rate)
{
    struct session *s = get(handle);
    if (s != NULL && frame_rate > 0)
        s->frame_rate = frame_rate;
}

JNIEXPORT jint JNICALL NAME(send)(JNIEnv *env, jclass cls, jint handle, jbyteArray data, jint offset, jint length)
{
    struct session *s = get(handle);
    unsigned char packet[MAX_PACKET];
    unsigned int ts;
    int i;

    if (s == NULL || s->fd < 0 || length < 0 || length > MAX_PACKET - 12)
        return -1;
    ts = s->timestamp;
    packet[0] = 0x80;
    packet[1] = 0x80 | (unsigned char)s->payload_type;
    packet[2] = s->seq >> 8;
    packet[3] = s->seq & 0xff;
    packet[4] = ts >> 24;
    packet[5] = (ts >> 16) & 0xff;
    packet[6] = (ts >> 8) & 0xff;
    packet[7] = ts & 0xff;
    packet[8] = s->ssrc >> 24;
    packet[9] = (s->ssrc >> 16) & 0xff;
    packet[10] = (s->ssrc >> 8) & 0xff;
    packet[11] = s->ssrc & 0xff;
    (*env)->GetByteArrayRegion(env, data, offset, length, (jbyte *)packet + 12);
    s->seq++;
    s->timestamp += (unsigned int)(s->sampling_frequency / s->frame_rate);
    for (i = 0; i < s->addr_count; i++)
        sendto(s->fd, packet, 12 + length, 0, (struct sockaddr *)&s->addrs[i], sizeof(s->addrs[i]));
    return length;
}

JNIEXPORT jint JNICALL NAME(receive)(JNIEnv *env, jclass cls, jint handle, jbyteArray data, jint offset, jint length)
{
    struct session *s = get(handle);
    unsigned char packet[MAX_PACKET];
    int n, head;

    if (s == NULL || s->fd < 0)
        return -1;
    n = recv(s->fd, packet, sizeof(packet), 0);
    if (n < 12 || (packet[0] >> 6) != 2)
        return -1;
    head = 12 + (packet[0] & 0x0f) * 4;
    if (n < head || n - head > length)
        return -1;
    (*env)->SetByteArrayRegion(env, data, offset, n - head, (jbyte *)packet + head);
    return n - head;
}
