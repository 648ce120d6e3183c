/*
 * Stand-in for libzlitmus, the native strip-recognition engine behind zallenix.ZLitmus and
 * zallenix.ZColorInfo, which can't be had here. It really reads the photo (a JPEG, decoded with
 * libjpeg) and measures it, but finds no strip in it: the pads are taken to lie in a fixed layout,
 * scaled to the image. process2 fails when the photo can't be decoded, when it is under 16 pixels
 * wide or high, or when the mode is neither 9 nor 10. The engine data file it is given is not read.
 *
 * Layout, for an image W x H with N big pads (mode 9 = U1: N = 2, mode 10 = U2ka: N = 3):
 *   - the image is cut into N columns of width W / N, one per pad, left to right;
 *   - pad i's big region is the middle half of its column across, from 0.10 H to 0.40 H down;
 *   - its small reference squares sit below, from 0.50 H to 0.95 H, in a grid of 2 columns and
 *     3 rows (mode 9) or 4 rows (mode 10), filled row by row; each square is the middle 60% of
 *     its grid cell;
 *   - small squares per pad: mode 9: 6, 0; mode 10: 6, 7, 0.
 * The total region is the rectangle from 0.10 H to 0.95 H across the whole width. A colour is the
 * mean of the region's pixels; a histogram has 8 bins per channel (r, then g, then b), each the
 * share of the region's pixels that fall in it. Corners are given as x, y pairs clockwise from the
 * top left.
 */
#include <jni.h>
#include <jpeglib.h>
#include <setjmp.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define BIG_MAX 10
#define SMALL_MAX 7
#define BINS 8

typedef struct { int x0, y0, x1, y1; } Rect;

typedef struct {
    int bigCount;
    Rect big[BIG_MAX];
    int bigColor[BIG_MAX][3];
    int smallCount[BIG_MAX];
    Rect small[BIG_MAX][SMALL_MAX];
    int smallColor[BIG_MAX][SMALL_MAX][3];
} ColorInfo;

static unsigned char *pixels;
static int width, height;
static Rect total;
static ColorInfo info;

struct decode_error { struct jpeg_error_mgr mgr; jmp_buf jump; };

static void on_decode_error(j_common_ptr cinfo) {
    longjmp(((struct decode_error *) cinfo->err)->jump, 1);
}

/* Decodes a JPEG to packed RGB; 0 when the file can't be read as one. */
static int decode(const char *path) {
    struct jpeg_decompress_struct cinfo;
    struct decode_error err;
    FILE *file = fopen(path, "rb");
    if (!file) return 0;
    cinfo.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = on_decode_error;
    if (setjmp(err.jump)) {
        jpeg_destroy_decompress(&cinfo);
        fclose(file);
        return 0;
    }
    jpeg_create_decompress(&cinfo);
    jpeg_stdio_src(&cinfo, file);
    jpeg_read_header(&cinfo, TRUE);
    cinfo.out_color_space = JCS_RGB;
    jpeg_start_decompress(&cinfo);
    free(pixels);
    width = cinfo.output_width;
    height = cinfo.output_height;
    pixels = malloc((size_t) width * height * 3);
    while (cinfo.output_scanline < cinfo.output_height) {
        JSAMPROW row = pixels + (size_t) cinfo.output_scanline * width * 3;
        jpeg_read_scanlines(&cinfo, &row, 1);
    }
    jpeg_finish_decompress(&cinfo);
    jpeg_destroy_decompress(&cinfo);
    fclose(file);
    return 1;
}

static Rect rect(double x0, double y0, double x1, double y1) {
    Rect r = { (int) x0, (int) y0, (int) x1, (int) y1 };
    return r;
}

static void mean_color(Rect r, int out[3]) {
    long sum[3] = {0, 0, 0}, n = 0;
    for (int y = r.y0; y < r.y1; y++)
        for (int x = r.x0; x < r.x1; x++, n++)
            for (int c = 0; c < 3; c++) sum[c] += pixels[((size_t) y * width + x) * 3 + c];
    for (int c = 0; c < 3; c++) out[c] = n ? (int) (sum[c] / n) : 0;
}

static void locate(int mode) {
    static const int smalls9[] = {6, 0}, smalls10[] = {6, 7, 0};
    const int *smalls = mode == 9 ? smalls9 : smalls10;
    double cw = (double) width / (mode == 9 ? 2 : 3), gh = 0.45 * height / (mode == 9 ? 3 : 4);
    memset(&info, 0, sizeof info);
    info.bigCount = mode == 9 ? 2 : 3;
    total = rect(0, 0.10 * height, width, 0.95 * height);
    for (int i = 0; i < info.bigCount; i++) {
        info.big[i] = rect(i * cw + 0.25 * cw, 0.10 * height, i * cw + 0.75 * cw, 0.40 * height);
        mean_color(info.big[i], info.bigColor[i]);
        info.smallCount[i] = smalls[i];
        for (int j = 0; j < smalls[i]; j++) {
            double cx = i * cw + (j % 2) * cw / 2, cy = 0.50 * height + (j / 2) * gh;
            info.small[i][j] = rect(cx + 0.2 * cw / 2, cy + 0.2 * gh, cx + 0.8 * cw / 2, cy + 0.8 * gh);
            mean_color(info.small[i][j], info.smallColor[i][j]);
        }
    }
}

static jintArray ints(JNIEnv *env, const int *values, int n) {
    jintArray array = (*env)->NewIntArray(env, n);
    (*env)->SetIntArrayRegion(env, array, 0, n, values);
    return array;
}

static jintArray corners(JNIEnv *env, Rect r) {
    int pts[8] = { r.x0, r.y0, r.x1 - 1, r.y0, r.x1 - 1, r.y1 - 1, r.x0, r.y1 - 1 };
    return ints(env, pts, 8);
}

static jfloatArray histogram(JNIEnv *env, Rect r) {
    float bins[3 * BINS] = {0};
    long n = (long) (r.x1 - r.x0) * (r.y1 - r.y0);
    for (int y = r.y0; y < r.y1; y++)
        for (int x = r.x0; x < r.x1; x++)
            for (int c = 0; c < 3; c++)
                bins[c * BINS + pixels[((size_t) y * width + x) * 3 + c] * BINS / 256] += 1.0f / n;
    jfloatArray array = (*env)->NewFloatArray(env, 3 * BINS);
    (*env)->SetFloatArrayRegion(env, array, 0, 3 * BINS, bins);
    return array;
}

JNIEXPORT void JNICALL Java_zallenix_ZLitmus_create_1ndk(JNIEnv *env, jobject self) {
    memset(&info, 0, sizeof info);
}

/* Reads the photo and locates the pads of the strip mode: false when the photo can't be read,
   is too small to hold the layout, or the mode is not one of the layouts above. */
JNIEXPORT jboolean JNICALL Java_zallenix_ZLitmus_process2_1ndk(JNIEnv *env, jobject self, jstring data, jstring image, jint mode) {
    const char *path = (*env)->GetStringUTFChars(env, image, NULL);
    int ok = (mode == 9 || mode == 10) && decode(path) && width >= 16 && height >= 16;
    (*env)->ReleaseStringUTFChars(env, image, path);
    if (ok) locate(mode);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jintArray JNICALL Java_zallenix_ZLitmus_getTotalRegion_1ndk(JNIEnv *env, jobject self) {
    return corners(env, total);
}

/* A copy of the last measurement, so a later photo leaves it as it is. */
JNIEXPORT jlong JNICALL Java_zallenix_ZLitmus_getColorInfo_1ndk(JNIEnv *env, jobject self) {
    ColorInfo *copy = malloc(sizeof info);
    *copy = info;
    return (jlong) (intptr_t) copy;
}

JNIEXPORT jfloatArray JNICALL Java_zallenix_ZLitmus_calcHistogramOfBig_1ndk(JNIEnv *env, jobject self, jint big) {
    return histogram(env, info.big[big]);
}

JNIEXPORT jfloatArray JNICALL Java_zallenix_ZLitmus_calcHistogramOfSmall_1ndk(JNIEnv *env, jobject self, jint big, jint small) {
    return histogram(env, info.small[big][small]);
}

JNIEXPORT jlong JNICALL Java_zallenix_ZColorInfo_create_1ndk(JNIEnv *env, jobject self) {
    return (jlong) (intptr_t) calloc(1, sizeof(ColorInfo));
}

#define INFO(ptr) ((ColorInfo *) (intptr_t) (ptr))

JNIEXPORT jintArray JNICALL Java_zallenix_ZColorInfo_getBigRegion_1ndk(JNIEnv *env, jobject self, jlong ptr, jint big) {
    return corners(env, INFO(ptr)->big[big]);
}

JNIEXPORT jintArray JNICALL Java_zallenix_ZColorInfo_getSmallRegion_1ndk(JNIEnv *env, jobject self, jlong ptr, jint big, jint small) {
    return corners(env, INFO(ptr)->small[big][small]);
}

JNIEXPORT jintArray JNICALL Java_zallenix_ZColorInfo_getBigColor_1ndk(JNIEnv *env, jobject self, jlong ptr, jint big) {
    return ints(env, INFO(ptr)->bigColor[big], 3);
}

JNIEXPORT jintArray JNICALL Java_zallenix_ZColorInfo_getSmallColor_1ndk(JNIEnv *env, jobject self, jlong ptr, jint big, jint small) {
    return ints(env, INFO(ptr)->smallColor[big][small], 3);
}

JNIEXPORT jint JNICALL Java_zallenix_ZColorInfo_getSmallCount_1ndk(JNIEnv *env, jobject self, jlong ptr, jint big) {
    return INFO(ptr)->smallCount[big];
}
