/*
 * Stand-in for elvetia_silent, the engine maker's native face-liveness library, which can't be
 * had. It serves FOSSilentEngine's six natives with a plain analysis of the NV21 preview frame:
 * the mean luma tells a dark or bright frame, the pixels that stand out above the mean make the
 * face box, and the box's share of the frame is checked against the bounds set by setFacePercent.
 * It is no face detector and no liveness check. Its licence check, initDetector, always refuses.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define STATUS_AREA_LARGE 8
#define STATUS_AREA_SMALL 16
#define STATUS_DARK 32
#define STATUS_BRIGHT 64

#define DARK_MEAN 40
#define BRIGHT_MEAN 215
/* a frame whose brightest pixel is within this of the mean has nothing that stands out */
#define MIN_CONTRAST 16

static float face_min = 0.5f;
static float face_max = 0.8f;

/* the luma of the last frame that passed, with its face box */
static unsigned char *kept = NULL;
static int kept_width, kept_height, kept_count;
static float kept_rect[4];

static void drop_kept(void) {
    free(kept);
    kept = NULL;
    kept_count = 0;
}

JNIEXPORT jstring JNICALL
Java_com_elvetia_silent_engine_FOSSilentEngine_initDetector(JNIEnv *env, jclass cls, jobject context,
                                                          jstring secret) {
    return (*env)->NewStringUTF(env,
            "{\"code\":10014,\"msg\":\"授权校验失败:引擎替身不接受任何密钥\"}");
}

JNIEXPORT jstring JNICALL
Java_com_elvetia_silent_engine_FOSSilentEngine_getVersionNum(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "elvetia_silent stand-in 1.0");
}

JNIEXPORT jint JNICALL
Java_com_elvetia_silent_engine_FOSSilentEngine_setFacePercent(JNIEnv *env, jclass cls, jfloat min,
                                                            jfloat max) {
    face_min = min;
    face_max = max;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_elvetia_silent_engine_FOSSilentEngine_releaseDetector(JNIEnv *env, jclass cls) {
    drop_kept();
    return 0;
}

/*
 * size is the frame's row count in NV21 (1.5 times its height), width its row length; the first
 * two thirds of the rows are the luma. Returns 0 for a frame with one face box within the bounds.
 */
JNIEXPORT jint JNICALL
Java_com_elvetia_silent_engine_FOSSilentEngine_imageDetect(JNIEnv *env, jclass cls, jint size,
                                                         jint width, jbyteArray data, jint rotation,
                                                         jobject faceInfo) {
    int height = size * 2 / 3;
    if (data == NULL || faceInfo == NULL || width <= 0 || height <= 0
            || (*env)->GetArrayLength(env, data) < width * height) {
        return -1;
    }
    jbyte *frame = (*env)->GetByteArrayElements(env, data, NULL);
    const unsigned char *luma = (const unsigned char *) frame;
    int pixels = width * height;
    long sum = 0;
    int brightest = 0;
    for (int i = 0; i < pixels; i++) {
        sum += luma[i];
        if (luma[i] > brightest) {
            brightest = luma[i];
        }
    }
    int mean = (int) (sum / pixels);

    int status = 0, faces = 0, ret = 1;
    float rect[4] = {0, 0, 0, 0};
    if (mean < DARK_MEAN) {
        status |= STATUS_DARK;
    } else if (mean > BRIGHT_MEAN) {
        status |= STATUS_BRIGHT;
    } else if (brightest - mean > MIN_CONTRAST) {
        /* standing out: brighter than halfway from the mean to the brightest pixel */
        int threshold = (mean + brightest) / 2;
        int left = width, top = height, right = -1, bottom = -1, lastColumn = -2;
        for (int x = 0; x < width; x++) {
            int hit = 0;
            for (int y = 0; y < height; y++) {
                if (luma[y * width + x] > threshold) {
                    hit = 1;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
            if (hit) {
                /* each run of columns with standing-out pixels is one face */
                if (x != lastColumn + 1) {
                    faces++;
                }
                lastColumn = x;
                if (x < left) left = x;
                right = x;
            }
        }
        if (faces == 1) {
            rect[0] = (float) left;
            rect[1] = (float) top;
            rect[2] = (float) (right - left + 1);
            rect[3] = (float) (bottom - top + 1);
            float share = rect[2] * rect[3] / (float) pixels;
            if (share < face_min) {
                status |= STATUS_AREA_SMALL;
            } else if (share > face_max) {
                status |= STATUS_AREA_LARGE;
            } else {
                ret = 0;
                free(kept);
                kept = malloc(pixels);
                memcpy(kept, luma, pixels);
                kept_width = width;
                kept_height = height;
                memcpy(kept_rect, rect, sizeof(rect));
                kept_count++;
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, frame, JNI_ABORT);

    jclass infoClass = (*env)->GetObjectClass(env, faceInfo);
    (*env)->SetShortField(env, faceInfo, (*env)->GetFieldID(env, infoClass, "face_status", "S"),
                          (jshort) status);
    (*env)->SetIntField(env, faceInfo, (*env)->GetFieldID(env, infoClass, "multi_face", "I"),
                        faces > 1 ? faces : 0);
    (*env)->SetIntField(env, faceInfo,
                        (*env)->GetFieldID(env, infoClass, "collected_image_count", "I"),
                        kept_count);
    jfloatArray faceRect = (jfloatArray) (*env)->GetObjectField(env, faceInfo,
            (*env)->GetFieldID(env, infoClass, "face_rect", "[F"));
    if (faceRect != NULL && (*env)->GetArrayLength(env, faceRect) >= 4) {
        (*env)->SetFloatArrayRegion(env, faceRect, 0, 4, rect);
    }
    return ret;
}

/* The kept frame as one gray Image (channel 1) at its own size; empty when none is kept. */
JNIEXPORT jobject JNICALL
Java_com_elvetia_silent_engine_FOSSilentEngine_getCollectedImages(JNIEnv *env, jclass cls, jint size,
                                                                jlong flag) {
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, listClass,
                                     (*env)->GetMethodID(env, listClass, "<init>", "()V"));
    if (kept == NULL) {
        return list;
    }
    int pixels = kept_width * kept_height;
    jclass imageClass = (*env)->FindClass(env, "com/elvetia/silent/engine/Image");
    jobject image = (*env)->NewObject(env, imageClass,
                                      (*env)->GetMethodID(env, imageClass, "<init>", "()V"));
    jbyteArray bytes = (*env)->NewByteArray(env, pixels);
    (*env)->SetByteArrayRegion(env, bytes, 0, pixels, (const jbyte *) kept);
    jfloatArray rect = (*env)->NewFloatArray(env, 4);
    (*env)->SetFloatArrayRegion(env, rect, 0, 4, kept_rect);
    (*env)->SetIntField(env, image, (*env)->GetFieldID(env, imageClass, "width", "I"), kept_width);
    (*env)->SetIntField(env, image, (*env)->GetFieldID(env, imageClass, "height", "I"), kept_height);
    (*env)->SetIntField(env, image, (*env)->GetFieldID(env, imageClass, "channel", "I"), 1);
    (*env)->SetIntField(env, image, (*env)->GetFieldID(env, imageClass, "size", "I"), pixels);
    (*env)->SetObjectField(env, image, (*env)->GetFieldID(env, imageClass, "data", "[B"), bytes);
    (*env)->SetObjectField(env, image, (*env)->GetFieldID(env, imageClass, "face_rect", "[F"),
                           rect);
    (*env)->CallBooleanMethod(env, list,
                              (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z"),
                              image);
    return list;
}
