/*
 * The native audio engine behind app.weltalor.proxy.AudioProxy: it takes the captured PCM (16-bit, stereo,
 * little-endian) and hands it to SinkManager.sendAudioPacket(data, length, type) in each output form that a
 * connected sink needs: type 1 ALAC frames of 352 samples (AirPlay), type 2 the raw PCM, type 4 MP3 (LAME).
 * The licence check h() refuses: no licence server is reachable from here.
 */
#include <jni.h>
#include <string.h>
#include <stdlib.h>
#include <lame/lame.h>

#define ALAC_FRAMES 352
#define ALAC_PCM_BYTES (ALAC_FRAMES * 4)

static volatile int alacOn, mp3On, rawOn;
/* set by a switch, taken up by the capture thread, which alone touches the encoders */
static volatile int alacRestart, mp3Restart;
static lame_global_flags *lame;
static int lameRate;
static unsigned char alacCarry[ALAC_PCM_BYTES];
static int alacCarryLen;

static void deliver(JNIEnv *env, const unsigned char *data, int length, int type) {
    jclass manager = (*env)->FindClass(env, "app/weltalor/sinks/SinkManager");
    if (manager == NULL) return;
    jmethodID send = (*env)->GetStaticMethodID(env, manager, "sendAudioPacket", "([BII)V");
    if (send == NULL) return;
    jbyteArray array = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) data);
    (*env)->CallStaticVoidMethod(env, manager, send, array, length, type);
    (*env)->DeleteLocalRef(env, array);
    (*env)->DeleteLocalRef(env, manager);
}

static void putBits(unsigned char *out, int *bitPos, unsigned value, int count) {
    for (int i = count - 1; i >= 0; i--, (*bitPos)++) {
        if ((value >> i) & 1) out[*bitPos / 8] |= (unsigned char) (0x80 >> (*bitPos % 8));
    }
}

/* An uncompressed ("verbatim") stereo ALAC frame: a 23-bit header, then each sample big-endian. */
static void sendAlacFrame(JNIEnv *env, const unsigned char *pcm) {
    unsigned char frame[ALAC_PCM_BYTES + 3];
    int bitPos = 0;
    memset(frame, 0, sizeof frame);
    putBits(frame, &bitPos, 1, 3);  /* channels: stereo */
    putBits(frame, &bitPos, 0, 16); /* unused */
    putBits(frame, &bitPos, 0, 1);  /* no sample count in the header */
    putBits(frame, &bitPos, 0, 2);  /* unused */
    putBits(frame, &bitPos, 1, 1);  /* not compressed */
    for (int i = 0; i < ALAC_PCM_BYTES; i += 2) {
        putBits(frame, &bitPos, (unsigned) pcm[i + 1] << 8 | pcm[i], 16);
    }
    deliver(env, frame, (bitPos + 7) / 8, 1);
}

static void sendAlac(JNIEnv *env, const unsigned char *pcm, int size) {
    if (alacRestart) {
        alacRestart = 0;
        alacCarryLen = 0;
    }
    while (size > 0) {
        int take = ALAC_PCM_BYTES - alacCarryLen < size ? ALAC_PCM_BYTES - alacCarryLen : size;
        memcpy(alacCarry + alacCarryLen, pcm, take);
        alacCarryLen += take;
        pcm += take;
        size -= take;
        if (alacCarryLen == ALAC_PCM_BYTES) {
            sendAlacFrame(env, alacCarry);
            alacCarryLen = 0;
        }
    }
}

static void sendMp3(JNIEnv *env, const unsigned char *pcm, int size, int sampleRate) {
    if (lame == NULL || lameRate != sampleRate || mp3Restart) {
        mp3Restart = 0;
        if (lame != NULL) lame_close(lame);
        lame = lame_init();
        lame_set_in_samplerate(lame, sampleRate);
        lame_set_num_channels(lame, 2);
        lame_set_brate(lame, 320);
        lame_set_quality(lame, 5);
        lame_init_params(lame);
        lameRate = sampleRate;
    }
    int samples = size / 4;
    int capacity = samples * 5 / 4 + 7200;
    unsigned char *mp3 = malloc(capacity);
    short *interleaved = malloc(samples * 4 + 4);
    for (int i = 0; i < samples * 2; i++) interleaved[i] = (short) (pcm[i * 2] | pcm[i * 2 + 1] << 8);
    int length = lame_encode_buffer_interleaved(lame, interleaved, samples, mp3, capacity);
    if (length > 0) deliver(env, mp3, length, 4);
    free(interleaved);
    free(mp3);
}

JNIEXPORT jint JNICALL Java_app_weltalor_proxy_AudioProxy_transferAlac(JNIEnv *env, jclass cls, jboolean on) {
    alacOn = on;
    alacRestart = 1;
    return alacOn;
}

/* Each switch starts a new MP3 stream, so that a sink that just connected gets whole frames from its start. */
JNIEXPORT jint JNICALL Java_app_weltalor_proxy_AudioProxy_transferMp3(JNIEnv *env, jclass cls, jboolean on) {
    mp3On = on;
    mp3Restart = 1;
    return mp3On;
}

JNIEXPORT jint JNICALL Java_app_weltalor_proxy_AudioProxy_transferRaw(JNIEnv *env, jclass cls, jboolean on) {
    rawOn = on;
    return rawOn;
}

JNIEXPORT void JNICALL Java_app_weltalor_proxy_AudioProxy_transfer(JNIEnv *env, jclass cls, jbyteArray data,
                                                                    jint pcmDataSize, jint sampleRate) {
    unsigned char *pcm = malloc(pcmDataSize > 0 ? pcmDataSize : 1);
    (*env)->GetByteArrayRegion(env, data, 0, pcmDataSize, (jbyte *) pcm);
    if (!(*env)->ExceptionCheck(env)) {
        if (rawOn) deliver(env, pcm, pcmDataSize, 2);
        if (mp3On) sendMp3(env, pcm, pcmDataSize, sampleRate);
        if (alacOn) sendAlac(env, pcm, pcmDataSize);
    }
    free(pcm);
}

JNIEXPORT jboolean JNICALL Java_app_weltalor_proxy_AudioProxy_h(JNIEnv *env, jclass cls, jstring clientIp, jstring deviceId) {
    return JNI_FALSE;
}
