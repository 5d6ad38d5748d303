/*
 * Stand-in for the native segmentation engine "cut" (libcut.so), which runs TFLite person and hair
 * models. It ignores the models and treats the photo's plain background as background: the colour
 * most common along the border, and every pixel close to it that is connected to the border, becomes
 * transparent; the rest (the person) is copied opaque. Pixels go through Bitmap.getPixels/setPixels.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

/* Largest squared RGB distance from the border colour still counted as background. */
#define BG_DISTANCE2 (60 * 60)

typedef struct {
    int distance2;
} CutContext;

JNIEXPORT jlong JNICALL
Java_com_draveto_module_cut_Cut_nativeInitContext(JNIEnv *env, jobject thiz, jobject objectsModel, jobject hairModel) {
    CutContext *ctx = (CutContext *) calloc(1, sizeof(CutContext));
    if (ctx == NULL) {
        return 0;
    }
    ctx->distance2 = BG_DISTANCE2;
    return (jlong) (intptr_t) ctx;
}

JNIEXPORT void JNICALL
Java_com_draveto_module_cut_Cut_nativeCloseContext(JNIEnv *env, jobject thiz, jlong handle) {
    free((CutContext *) (intptr_t) handle);
}

static int distance2(jint a, jint b) {
    int dr = ((a >> 16) & 0xff) - ((b >> 16) & 0xff);
    int dg = ((a >> 8) & 0xff) - ((b >> 8) & 0xff);
    int db = (a & 0xff) - (b & 0xff);
    return dr * dr + dg * dg + db * db;
}

/* Most frequent colour (4 bits a channel) among the border pixels, averaged within that bin. */
static jint border_colour(const jint *px, int w, int h) {
    int count[4096];
    int sum[4096][3];
    int i, best = 0;
    memset(count, 0, sizeof(count));
    memset(sum, 0, sizeof(sum));
    for (i = 0; i < 2 * (w + h); i++) {
        int x, y, bin;
        jint c;
        if (i < w) { x = i; y = 0; }
        else if (i < 2 * w) { x = i - w; y = h - 1; }
        else if (i < 2 * w + h) { x = 0; y = i - 2 * w; }
        else { x = w - 1; y = i - 2 * w - h; }
        c = px[y * w + x];
        bin = ((c >> 12) & 0xf00) | ((c >> 8) & 0xf0) | ((c >> 4) & 0xf);
        count[bin]++;
        sum[bin][0] += (c >> 16) & 0xff;
        sum[bin][1] += (c >> 8) & 0xff;
        sum[bin][2] += c & 0xff;
        if (count[bin] > count[best]) {
            best = bin;
        }
    }
    return (jint) ((sum[best][0] / count[best]) << 16 | (sum[best][1] / count[best]) << 8 | (sum[best][2] / count[best]));
}

/* Returns 0 and fills out when a person is left; non-zero when nothing is (or on failure). */
JNIEXPORT jint JNICALL
Java_com_draveto_module_cut_Cut_nativeCut(JNIEnv *env, jobject thiz, jlong handle, jobject in, jobject out) {
    CutContext *ctx = (CutContext *) (intptr_t) handle;
    jclass cls;
    jmethodID getWidth, getHeight, getPixels, setPixels;
    jintArray array;
    jint *px, bg;
    int w, h, n, i, top = 0, person = 0;
    int *stack;
    unsigned char *background;

    if (ctx == NULL || in == NULL || out == NULL) {
        return -1;
    }
    cls = (*env)->GetObjectClass(env, in);
    getWidth = (*env)->GetMethodID(env, cls, "getWidth", "()I");
    getHeight = (*env)->GetMethodID(env, cls, "getHeight", "()I");
    getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    setPixels = (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V");
    w = (*env)->CallIntMethod(env, in, getWidth);
    if ((*env)->ExceptionCheck(env)) {
        return -1;
    }
    h = (*env)->CallIntMethod(env, in, getHeight);
    n = w * h;
    if ((*env)->ExceptionCheck(env) || n <= 0) {
        return -1;
    }
    array = (*env)->NewIntArray(env, n);
    if (array == NULL) {
        return -1;
    }
    (*env)->CallVoidMethod(env, in, getPixels, array, 0, w, 0, 0, w, h);
    if ((*env)->ExceptionCheck(env)) {
        return -1;
    }
    stack = (int *) malloc(sizeof(int) * n);
    background = (unsigned char *) calloc(n, 1);
    px = (*env)->GetIntArrayElements(env, array, NULL);
    if (stack == NULL || background == NULL || px == NULL) {
        free(stack);
        free(background);
        if (px != NULL) (*env)->ReleaseIntArrayElements(env, array, px, JNI_ABORT);
        return -1;
    }
    bg = border_colour(px, w, h);

    /* Flood fill from every border pixel near the border colour, through 4-neighbours near it. */
    for (i = 0; i < n; i++) {
        int x = i % w, y = i / w;
        if ((x == 0 || y == 0 || x == w - 1 || y == h - 1) && distance2(px[i], bg) <= ctx->distance2) {
            background[i] = 1;
            stack[top++] = i;
        }
    }
    while (top > 0) {
        int p = stack[--top], x = p % w, y = p / w, k;
        int next[4] = {x > 0 ? p - 1 : -1, x < w - 1 ? p + 1 : -1, y > 0 ? p - w : -1, y < h - 1 ? p + w : -1};
        for (k = 0; k < 4; k++) {
            int q = next[k];
            if (q >= 0 && !background[q] && distance2(px[q], bg) <= ctx->distance2) {
                background[q] = 1;
                stack[top++] = q;
            }
        }
    }

    for (i = 0; i < n; i++) {
        if (background[i]) {
            px[i] = 0;
        } else {
            px[i] |= (jint) 0xff000000;
            person++;
        }
    }
    free(stack);
    free(background);
    (*env)->ReleaseIntArrayElements(env, array, px, 0);
    if (person == 0) {
        return 1;
    }
    (*env)->CallVoidMethod(env, out, setPixels, array, 0, w, 0, 0, w, h);
    return (*env)->ExceptionCheck(env) ? -1 : 0;
}
