/*
 * Detector contract CaptureTask drives: setFacePercent first, detect per frame, collectImages
 * after success, and release at the end. CaptureTask never calls init.
 */
package com.elvetia.silent.engine;

import java.util.List;

public interface SilentDetector {

    String init() throws Exception;

    int detect(int size, int width, byte[] data, int rotation,
               FaceInfo faceInfo);

    List<Image> collectImages(int size, long warningFlag);

    int setFacePercent(float min, float max);

    int release();
}
