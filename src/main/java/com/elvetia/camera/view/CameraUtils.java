/*
 * Holds the orientation and size arithmetic used when configuring the camera preview. A Surface
 * rotation constant is turned into degrees. Those degrees then yield both the rotation applied to
 * the on-screen preview and the rotation recorded for frame data. The two results differ only for
 * front cameras, where the preview result is mirrored. Preview size selection sorts the supported
 * sizes and picks one by aspect ratio, then by height.
 */
package com.elvetia.camera.view;

import android.hardware.Camera;
import android.view.Surface;

import com.elvetia.comm.util.FOSAWLogger;

import java.util.Collections;
import java.util.List;

class CameraUtils {
    /**
     * 设备 旋转角度
     * rotation 设备默认位置（一般是竖屏为默认位置）顺时针旋转的要旋转的角度的枚举
     */
    static int toDegrees(int rotation) {
        // Any value other than the four Surface rotation constants falls through and yields 0.
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    /**
     * @param cameraInfo the camera to use.
     * @param degrees    the screen orientation in degrees.
     * @return the angle to rotate the frame before displaying it in degrees,
     */
    static int displayOrientation(Camera.CameraInfo cameraInfo, int degrees) {
        // Compute the rotation required for *preview* given the screen rotation
        int facing = cameraInfo.facing;
        int orientation = cameraInfo.orientation;
        int result;
        // Example: a front camera mounted at 270 with the screen at 90 gives (270 + 90) % 360 = 0,
        // then (360 - 0) % 360 = 0. With the screen at 0 it gives 270, then 90.
        if (Camera.CameraInfo.CAMERA_FACING_FRONT == facing) {
            result = (orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 keeps the value non-negative before the modulo; e.g. orientation 90 and
            // screen 180 give (90 - 180 + 360) % 360 = 270.
            result = (orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Returns null for a null or empty list; any non-empty list always yields some size, because
     * the fallback loop accepts the first entry. The caller's list is sorted in place.
     */
    static Camera.Size getOptimalPreviewSize(List<Camera.Size> preSizeList, int surfaceWidth, int surfaceHeight) {
        CameraSizeComparator sizeComparator = new CameraSizeComparator();
        FOSAWLogger.d(" getOptimalPreviewSize() ");
        final double ASPECT_TOLERANCE = 0.1;
        // With a zero surfaceHeight and nonzero surfaceWidth this ratio is infinite, so no size
        // passes the tolerance check and the height-only fallback decides.
        double targetRatio = (double) surfaceWidth / surfaceHeight;
        if (preSizeList == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = surfaceHeight;

        /*排序，比较宽度，从小到大顺序*/
        Collections.sort(preSizeList, sizeComparator);
        /*查找预览尺寸和显示尺寸最接近的比例*/
        for (Camera.Size size : preSizeList) {
            double ratio = (double) size.width / size.height;
            // Example: a target of 1920/1080 ≈ 1.78 accepts 1280x720 (1.78) but skips 640x480
            // (1.33), since their difference exceeds 0.1.
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            //查找比例最接近情况下，查找高度最接近的
            if (Math.abs(size.height - targetHeight) < minDiff) {
                // Strict less-than keeps the first of equally close heights, which after sorting
                // is the narrowest.
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        //Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // The fallback ignores aspect ratio. The closest height wins, and among equal height
            // distances the width closest to surfaceWidth wins.
            minDiff = Double.MAX_VALUE;
            double diffW = Double.MAX_VALUE;
            //查找高度差值最小的
            for (Camera.Size size : preSizeList) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                    diffW = Math.abs(size.width - surfaceWidth);
                } else if (Math.abs(size.height - targetHeight) == minDiff) {
                    //高度相同，查找宽度最接近的
                    if (Math.abs(size.width - surfaceWidth) < diffW) {
                        diffW = Math.abs(size.width - surfaceWidth);
                        optimalSize = size;
                    }
                }
            }
        }
        return optimalSize;
    }


    /**
     * 计算帧数据相对屏幕的旋转角度
     */
    static int getFrameOrientation(Camera.CameraInfo cameraInfo, int degrees) {
        int facing = cameraInfo.facing;
        int orientation = cameraInfo.orientation;
        int result;
        if (Camera.CameraInfo.CAMERA_FACING_FRONT == facing) {
            // Front frames get the plain sum, without the mirror compensation used for display;
            // e.g. orientation 270 at screen 90 gives 360, reduced to 0 below.
            result = orientation + degrees;
        } else {  // back-facing
            result = (orientation - degrees + 360) % 360;
        }
        // Only the front branch can reach 360 or more here; the back branch is already in range.
        result %= 360;
        return result;
    }

    /**
     * 相机预览是否需要交换宽高
     */
    static boolean shouldSwapSize(int displayRotation) {
        //向右旋转0度或180度
        return displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180;
    }
}
