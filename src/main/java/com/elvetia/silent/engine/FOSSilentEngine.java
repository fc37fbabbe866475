/*
 * Static JNI bridge to the native library "elvetia_silent", loaded once when the class
 * initializes. A failed load is recorded instead of thrown, so initEngine can return an error
 * JSON. The package-private wrappers are synchronized on the class lock, which serializes
 * face-percent, init and collection calls. imageDetect and releaseDetector are public natives and
 * are called without that lock.
 */
package com.elvetia.silent.engine;

import android.content.Context;
import android.text.TextUtils;

import com.elvetia.comm.util.FOSAWLogger;
import com.elvetia.comm.util.FOSCommons;

import java.util.List;
import java.util.Map;

public class FOSSilentEngine {

    /**
     * Set true once initDetector has been called, whatever result string it returned; otherwise
     * only logged.
     */
    private static boolean initialized = false;
    /**
     * Stays true unless loadLibrary throws in the static block.
     */
    private static boolean libraryLoaded = true;

    static {
        try {
            System.loadLibrary("elvetia_silent");
        } catch (Throwable e) {
            libraryLoaded = false;
            FOSAWLogger.d("loadLibrary failed" + e.getMessage());
        }
    }

    /**
     * Fills the given FaceInfo and returns a result code; CaptureTask treats 0 as a successful
     * detection.
     */
    public static native int imageDetect(int size, int width, byte[] data, int rotation, FaceInfo faceInfo);


    public static native int releaseDetector();


    public static native List<Image> getCollectedImages(int size, long flag);

    static synchronized int applyFacePercent(float minFacePercent, float maxFacePercent) {
        FOSAWLogger.d("setFacePercent minFacePercent:" + minFacePercent + ",maxFacePercent:" + maxFacePercent);
        return setFacePercent(minFacePercent, maxFacePercent);
    }


    /**
     * Checks run in order: library loaded, then a non-empty LicenseSecret and a non-null
     * "context". Each failure returns a fixed JSON without touching the native side. A non-Context
     * value under "context" throws ClassCastException.
     */
    static synchronized String initEngine(Map<String, Object> params) {
        FOSAWLogger.d("FOSSilentEngine init" + initialized);
        if (initialized) {
            FOSAWLogger.d("FOSSilentEngine init, pass");
        }
        if (!libraryLoaded) {
            return "{\"code\":20013,\"msg\":\"动态库加载失败\"}";
        }

        String secret = FOSCommons.getString(params, "LicenseSecret", "");
        Context context = (Context) params.get("context");
        if (TextUtils.isEmpty(secret) || context == null) {
            return "{\"code\":10013,\"msg\":\"校验Key未设置\"}";
        }
        String result = FOSSilentEngine.initDetector(context, secret);
        FOSAWLogger.d("initNativeEngine result:" + result);
        FOSAWLogger.d(" detVersion:" + FOSSilentEngine.getVersionNum());

        initialized = true;
        return result;
    }

    static synchronized List<Image> collectImages(int frameSize, long token) {
        return FOSSilentEngine.getCollectedImages(frameSize, token);
    }

    private static synchronized native int setFacePercent(float facePercentMin, float facePercentMax);


    private static synchronized native String initDetector(Context context, String secret);


    private static synchronized native String getVersionNum();
}
