package com.elvetia.silent;

import android.app.Activity;

import com.elvetia.camera.view.FOSCameraPreview;
import com.elvetia.camera.view.FOSIVideoSource;
import com.elvetia.silent.capture.CaptureTask;
import com.elvetia.silent.engine.Image;
import com.elvetia.silent.engine.SilentDetector;
import com.elvetia.silent.engine.SilentDetectorImpl;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs one silent liveness capture: the camera view is the video source and a SilentDetectorImpl
 * over the same params is the detector. Every listener call is posted to the UI thread, in the
 * order the capture raises them.
 */
public class FOSSilentChecker {

    private final Activity activity;
    private final FOSCameraPreview cameraView;
    private final Map<String, Object> params;
    private final SilentDetector detector;
    private final CaptureTask task;
    private FOSSilentListener listener;
    private volatile boolean finished = false;

    public FOSSilentChecker(Activity activity, FOSCameraPreview cameraView, Map<String, Object> params) {
        this.activity = activity;
        this.cameraView = cameraView;
        this.params = params;
        this.detector = new SilentDetectorImpl(params);
        // CaptureTask's constructor calls the factory methods before a subclass's own fields are
        // set, so they return the checker's fields, which are set by now.
        this.task = new CaptureTask(params) {
            @Override
            protected FOSIVideoSource createVideoSource() {
                return FOSSilentChecker.this.cameraView;
            }

            @Override
            protected SilentDetector createDetector() {
                return FOSSilentChecker.this.detector;
            }

            @Override
            protected void onStart() {
                activity.runOnUiThread(() -> {
                    cameraView.start();
                    listener.onReady();
                });
            }

            @Override
            protected void onFrameResult(Map<String, Object> result) {
                activity.runOnUiThread(() -> listener.onStatusChanged(result));
            }

            @Override
            protected void onImagesCollected(List<Image> images) {
                List<byte[]> bytes = new ArrayList<>();
                for (Image image : images) {
                    bytes.add(image.getData());
                }
                activity.runOnUiThread(() -> listener.onCollectedImages(bytes));
            }

            @Override
            protected void onStopped(Map<String, Object> result) {
                activity.runOnUiThread(() -> {
                    FOSSilentChecker.this.finished = true;
                    listener.onFinish(result);
                });
            }

            @Override
            protected void onDone() {
                activity.runOnUiThread(() -> listener.onEnd());
            }

            @Override
            protected void release() {
                // The task itself stops the camera view and releases the detector.
            }
        };
    }

    public void setSilentListener(FOSSilentListener listener) {
        this.listener = listener;
    }

    /**
     * Runs the engine's init, off the UI thread. Returns the engine's answer on code 0, otherwise a
     * FOSSilentError with the engine's code and message.
     */
    public Object prepare() {
        params.put("context", activity);
        try {
            String result = detector.init();
            JSONObject json = new JSONObject(result);
            int code = json.getInt("code");
            if (code != 0) {
                return new FOSSilentError(code, json.optString("msg"));
            }
            return result;
        } catch (Exception e) {
            return new FOSSilentError(1001, String.valueOf(e.getMessage()));
        }
    }

    public void startWorking() {
        task.startWorking();
    }

    public void finishWorking() {
        task.finish();
    }

    public void cancel() {
        task.cancel();
    }

    public boolean isFinished() {
        return finished;
    }
}
