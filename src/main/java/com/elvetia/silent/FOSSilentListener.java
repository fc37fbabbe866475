package com.elvetia.silent;

import java.util.List;
import java.util.Map;

/**
 * Hears FOSSilentChecker. Every call runs on the UI thread.
 */
public interface FOSSilentListener {
    void onReady();

    void onStatusChanged(Map<String, Object> statusMap);

    void onCollectedImages(List<byte[]> images);

    void onEnd();

    void onFinish(Map<String, Object> resultMap);
}
