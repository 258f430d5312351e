/*
 * Stand-in for the app's native library "audio_lib" (libaudio_lib.so), which is not available.
 * It implements the JNI functions declared by com.mivonia.audio.AudioNative and
 * com.mivonia.audio.format.PcmConvertApi and hands the encoding to FFmpeg (libavformat,
 * libavcodec, libswresample): 16 kHz mono s16le PCM in, a file out whose container and codec
 * follow the file extension (.mp3 -> MP3 via libmp3lame, .m4a -> AAC in MP4, .flac -> FLAC).
 *
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux audio_lib.c \
 *        -o libaudio_lib.so $(pkg-config --cflags --libs libavformat libavcodec libswresample libavutil)
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>
#include <libswresample/swresample.h>
#include <libavutil/channel_layout.h>
#include <libavutil/opt.h>

#define IN_RATE 16000
#define DEFAULT_BITRATE 128000

typedef struct {
    AVFormatContext *fmt;
    AVCodecContext *enc;
    AVStream *st;
    SwrContext *swr;
    AVFrame *frame;
    AVPacket *pkt;
    int frame_size;
    int64_t pts;
    int16_t *pending;      /* input samples not yet encoded */
    int pending_len;
    int pending_cap;
} Converter;

static void converter_free(Converter *c) {
    if (!c) return;
    if (c->fmt) {
        if (c->fmt->pb && !(c->fmt->oformat->flags & AVFMT_NOFILE)) avio_closep(&c->fmt->pb);
        avformat_free_context(c->fmt);
    }
    avcodec_free_context(&c->enc);
    swr_free(&c->swr);
    av_frame_free(&c->frame);
    av_packet_free(&c->pkt);
    free(c->pending);
    free(c);
}

static const AVCodec *pick_encoder(const char *path) {
    const char *ext = strrchr(path, '.');
    if (ext && strcasecmp(ext, ".mp3") == 0) {
        const AVCodec *codec = avcodec_find_encoder_by_name("libmp3lame");
        return codec ? codec : avcodec_find_encoder(AV_CODEC_ID_MP3);
    }
    if (ext && (strcasecmp(ext, ".m4a") == 0 || strcasecmp(ext, ".aac") == 0 || strcasecmp(ext, ".mp4") == 0)) {
        return avcodec_find_encoder(AV_CODEC_ID_AAC);
    }
    if (ext && strcasecmp(ext, ".flac") == 0) {
        return avcodec_find_encoder(AV_CODEC_ID_FLAC);
    }
    return NULL;
}

static enum AVSampleFormat pick_format(const AVCodec *codec) {
    const enum AVSampleFormat *f = NULL;
#if LIBAVCODEC_VERSION_INT >= AV_VERSION_INT(61, 13, 100)
    avcodec_get_supported_config(NULL, codec, AV_CODEC_CONFIG_SAMPLE_FORMAT, 0, (const void **) &f, NULL);
#else
    f = codec->sample_fmts;
#endif
    if (!f) return AV_SAMPLE_FMT_S16;
    for (const enum AVSampleFormat *p = f; *p != AV_SAMPLE_FMT_NONE; p++) {
        if (*p == AV_SAMPLE_FMT_S16) return *p;
    }
    return f[0];
}

/* Sends one frame (or NULL to flush) and writes every packet the encoder returns. */
static int encode(Converter *c, AVFrame *frame) {
    int ret = avcodec_send_frame(c->enc, frame);
    if (ret < 0) return ret;
    while (1) {
        ret = avcodec_receive_packet(c->enc, c->pkt);
        if (ret == AVERROR(EAGAIN) || ret == AVERROR_EOF) return 0;
        if (ret < 0) return ret;
        av_packet_rescale_ts(c->pkt, c->enc->time_base, c->st->time_base);
        c->pkt->stream_index = c->st->index;
        ret = av_interleaved_write_frame(c->fmt, c->pkt);
        if (ret < 0) return ret;
    }
}

/* Converts and encodes count samples from the start of pending (count <= frame_size). */
static int encode_samples(Converter *c, int count) {
    int ret = av_frame_make_writable(c->frame);
    if (ret < 0) return ret;
    const uint8_t *in[1] = {(const uint8_t *) c->pending};
    int out = swr_convert(c->swr, c->frame->data, c->frame_size, in, count);
    if (out < 0) return out;
    c->frame->nb_samples = out;
    c->frame->pts = c->pts;
    c->pts += out;
    ret = encode(c, c->frame);
    memmove(c->pending, c->pending + count, (size_t) (c->pending_len - count) * sizeof(int16_t));
    c->pending_len -= count;
    return ret;
}

JNIEXPORT void JNICALL Java_com_mivonia_audio_AudioNative_globalInitializeFFmpeg(JNIEnv *env, jclass clazz) {
    av_log_set_level(AV_LOG_ERROR);
}

JNIEXPORT jint JNICALL Java_com_mivonia_audio_format_PcmConvertApi_create(JNIEnv *env, jclass clazz, jlongArray outPtr, jstring url) {
    if (!url || !outPtr) return -1;
    const char *path = (*env)->GetStringUTFChars(env, url, NULL);
    if (!path) return -1;
    int ret = -1;
    Converter *c = calloc(1, sizeof(Converter));
    const AVCodec *codec = pick_encoder(path);
    if (!c || !codec) goto fail;
    if (avformat_alloc_output_context2(&c->fmt, NULL, NULL, path) < 0 || !c->fmt) goto fail;
    c->st = avformat_new_stream(c->fmt, NULL);
    c->enc = avcodec_alloc_context3(codec);
    if (!c->st || !c->enc) goto fail;
    c->enc->sample_rate = IN_RATE;
    c->enc->sample_fmt = pick_format(codec);
    av_channel_layout_default(&c->enc->ch_layout, 1);
    if (codec->id != AV_CODEC_ID_FLAC) c->enc->bit_rate = DEFAULT_BITRATE;
    c->enc->time_base = (AVRational) {1, IN_RATE};
    if (c->fmt->oformat->flags & AVFMT_GLOBALHEADER) c->enc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
    if ((ret = avcodec_open2(c->enc, codec, NULL)) < 0) goto fail;
    if ((ret = avcodec_parameters_from_context(c->st->codecpar, c->enc)) < 0) goto fail;
    c->st->time_base = c->enc->time_base;

    c->frame_size = (codec->capabilities & AV_CODEC_CAP_VARIABLE_FRAME_SIZE) || c->enc->frame_size <= 0 ? 1024 : c->enc->frame_size;
    c->frame = av_frame_alloc();
    c->pkt = av_packet_alloc();
    if (!c->frame || !c->pkt) goto fail;
    c->frame->format = c->enc->sample_fmt;
    c->frame->sample_rate = IN_RATE;
    av_channel_layout_copy(&c->frame->ch_layout, &c->enc->ch_layout);
    c->frame->nb_samples = c->frame_size;
    if ((ret = av_frame_get_buffer(c->frame, 0)) < 0) goto fail;

    AVChannelLayout mono;
    av_channel_layout_default(&mono, 1);
    if ((ret = swr_alloc_set_opts2(&c->swr, &c->enc->ch_layout, c->enc->sample_fmt, IN_RATE,
                                   &mono, AV_SAMPLE_FMT_S16, IN_RATE, 0, NULL)) < 0) goto fail;
    if ((ret = swr_init(c->swr)) < 0) goto fail;

    if (!(c->fmt->oformat->flags & AVFMT_NOFILE)) {
        if ((ret = avio_open(&c->fmt->pb, path, AVIO_FLAG_WRITE)) < 0) goto fail;
    }
    if ((ret = avformat_write_header(c->fmt, NULL)) < 0) goto fail;

    jlong handle = (jlong) (intptr_t) c;
    (*env)->SetLongArrayRegion(env, outPtr, 0, 1, &handle);
    (*env)->ReleaseStringUTFChars(env, url, path);
    return 0;

fail:
    converter_free(c);
    (*env)->ReleaseStringUTFChars(env, url, path);
    return ret < 0 ? ret : -1;
}

JNIEXPORT jint JNICALL Java_com_mivonia_audio_format_PcmConvertApi_writePcm(JNIEnv *env, jclass clazz, jlong ptr, jbyteArray data,
                                                                           jint size, jintArray outLength, jboolean isEnd) {
    Converter *c = (Converter *) (intptr_t) ptr;
    if (!c || !data || size < 0) return -1;
    int samples = size / 2;
    if (c->pending_len + samples > c->pending_cap) {
        int cap = (c->pending_len + samples) * 2 + c->frame_size;
        int16_t *p = realloc(c->pending, (size_t) cap * sizeof(int16_t));
        if (!p) return -1;
        c->pending = p;
        c->pending_cap = cap;
    }
    (*env)->GetByteArrayRegion(env, data, 0, samples * 2, (jbyte *) (c->pending + c->pending_len));
    c->pending_len += samples;
    int ret = 0;
    while (c->pending_len >= c->frame_size && ret >= 0) {
        ret = encode_samples(c, c->frame_size);
    }
    if (outLength && (*env)->GetArrayLength(env, outLength) > 0) {
        jint written = size;
        (*env)->SetIntArrayRegion(env, outLength, 0, 1, &written);
    }
    return ret < 0 ? ret : 0;
}

JNIEXPORT jint JNICALL Java_com_mivonia_audio_format_PcmConvertApi_destroyApi(JNIEnv *env, jclass clazz, jlong ptr) {
    Converter *c = (Converter *) (intptr_t) ptr;
    if (!c) return -1;
    int ret = 0;
    if (c->pending_len > 0) {
        /* the last partial frame: padded with silence unless the encoder takes a short one */
        if (!(c->enc->codec->capabilities & (AV_CODEC_CAP_SMALL_LAST_FRAME | AV_CODEC_CAP_VARIABLE_FRAME_SIZE))) {
            int pad = c->frame_size - c->pending_len;
            memset(c->pending + c->pending_len, 0, (size_t) pad * sizeof(int16_t));
            c->pending_len = c->frame_size;
        }
        ret = encode_samples(c, c->pending_len);
    }
    if (ret >= 0) ret = encode(c, NULL);
    int trailer = av_write_trailer(c->fmt);
    converter_free(c);
    return ret < 0 ? ret : trailer;
}
