/*
 * Orders camera sizes by width alone, smallest first. Two sizes of equal width compare as equal
 * whatever their heights, so a stable sort keeps their existing relative order.
 */
package com.elvetia.camera.view;

import android.hardware.Camera;

import java.util.Comparator;

class CameraSizeComparator implements Comparator<Camera.Size> {

    public int compareWidth(Camera.Size lhs, Camera.Size rhs) {
        // 比较width
        if (lhs.width == rhs.width) {
            return 0;
        } else if (lhs.width > rhs.width) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public int compare(Camera.Size o, Camera.Size o2) {
        return compareWidth(o, o2);
    }
}
