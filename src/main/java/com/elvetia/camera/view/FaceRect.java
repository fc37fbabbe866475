/*
 * Builds a face rectangle from a left, top, width, height array scaled by one factor; e.g.
 * [10,20,100,120] at 1.5 gives 15,30,165,210. Null, non-four-length or non-positive-width input
 * yields null.
 */
package com.elvetia.camera.view;

import android.graphics.RectF;

public class FaceRect extends RectF {
    public static FaceRect fromScaled(float[] rect, float scale) {
        if (rect == null || rect.length != 4 || rect[2] <= 0) {
            return null;
        }
        FaceRect faceRect = new FaceRect();
        faceRect.left = rect[0] * scale;
        faceRect.top = rect[1] * scale;
        faceRect.right = faceRect.left + (rect[2] * scale);
        faceRect.bottom = faceRect.top + (rect[3] * scale);
        return faceRect;
    }
}
