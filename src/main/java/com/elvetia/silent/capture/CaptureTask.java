/*
 * Runs one face-capture session on a background thread. Frames are pulled from the video source
 * that the subclass creates and passed to its detector, and each frame's result is reported
 * through onFrameResult. The loop stops when detection succeeds, when finish or cancel is called,
 * or when an end frame arrives. A static running flag lets only one task across all instances run
 * at a time. When the loop ends, the source is stopped, the detector is released and nulled, and
 * onStopped then onDone are called. The stop map gets an "error" entry only when the run failed.
 */
package com.elvetia.silent.capture;

import com.elvetia.camera.view.FOSIVideoSource;
import com.elvetia.comm.util.FOSAWLogger;
import com.elvetia.comm.util.FOSCommons;
import com.elvetia.silent.FOSSilentError;
import com.elvetia.silent.engine.FaceInfo;
import com.elvetia.silent.engine.Image;
import com.elvetia.silent.engine.SilentDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class CaptureTask {

    /**
     * Created once by the constructor and used by every run of this instance.
     */
    private FOSIVideoSource videoSource;
    /**
     * Nulled after a run or a cancel releases it, so a later startWorking on this instance fails
     * its null check with 1009.
     */
    private volatile SilentDetector detector;
    /**
     * Filled on the capture thread with at most the first collected image, then passed to
     * onImagesCollected.
     */
    private List<Image> images = new ArrayList<>();
    /**
     * Volatile because finish and cancel set these on the caller's thread while the capture thread
     * reads them in its loop condition.
     */
    private volatile boolean cancelled = false, finished = false, detected = false;
    /**
     * Counts frames that carried data; it is only used in the log line after the loop.
     */
    private int frameCount = 0;
    private FOSSilentError error = null;
    private Map<String, Object> params;
    /**
     * Shared by all instances; startWorking sets it and the capture thread clears it before the
     * stop callbacks.
     */
    private static volatile boolean running = false;
    /**
     * Size passed to collectImages after a successful detection.
     */
    private static int frameSize = 320;

    /**
     * Both factories run inside this constructor, before the subclass's own field initializers, so
     * overrides must not depend on subclass fields.
     */
    protected CaptureTask(Map<String, Object> params) {
        this.params = params;
        this.videoSource = createVideoSource();
        this.detector = createDetector();
    }

    protected abstract FOSIVideoSource createVideoSource();

    /**
     * Called on the capture thread only when the run ended with no error and finished set.
     */
    protected abstract void onImagesCollected(List<Image> images);

    /**
     * Called on the capture thread once per frame with data, with keys det_result, face_count,
     * face_status, area_large, area_small, dark, bright and is_multi_face.
     */
    protected abstract void onFrameResult(Map<String, Object> result);

    protected abstract SilentDetector createDetector();

    /**
     * Called once per run: from the capture thread at the end, or directly on the caller's thread
     * from startWorking or cancel.
     */
    protected abstract void onStopped(Map<String, Object> result);

    protected abstract void onStart();

    /**
     * Called in the capture thread's finally, after the detector is released and nulled.
     */
    protected abstract void release();

    protected abstract void onDone();

    /**
     * A call while another task runs records 1009, but starts no thread and raises no onStopped.
     */
    public void startWorking() {
        FOSAWLogger.d(" startWorking()   ");
        if (running) {
            FOSAWLogger.e(" is busy ");
            error = new FOSSilentError(1009);
        } else {
            // Set before the thread starts, so a second call made right away is refused as busy.
            running = true;
            // An error from an earlier refusal is not this run's.
            error = null;
            cancelled = false;
            finished = false;
            detected = false;
            // If either object is missing, for example a detector released by an earlier run, 1009
            // is reported at once and running is cleared again.
            if (videoSource != null && detector != null) {
                new CaptureThread().start();
            } else {
                FOSAWLogger.e(String.format(Locale.getDefault(), " mVideoSource: %s, mFOSSilentIProcessor: %s ", videoSource, detector));
                error = new FOSSilentError(1009);
                Map<String, Object> stop_params = new HashMap<>();
                stop_params.put("error", error);
                onStopped(stop_params);
                running = false;
            }
        }
    }

    /**
     * Only asks the loop to stop after its current frame; if nothing was detected yet, the run
     * then ends with 1015.
     */
    public void finish() {
        FOSAWLogger.d(" finishWorking() ");
        finished = true;
        if (videoSource != null) {
            videoSource.finish();
        }
    }

    /**
     * While the thread runs, this only sets the flag, and the thread reports 1010 when it ends.
     * Otherwise, unless a run or an earlier cancel already released the detector, it is released
     * and 1010 is reported here.
     */
    public void cancel() {
        FOSAWLogger.d(" cancel() ");
        cancelled = true;
        if (!running && detector != null) {
            detector.release();
            detector = null;
            error = new FOSSilentError(1010);

            Map<String, Object> stop_params = new HashMap<>();
            stop_params.put("error", error);

            onStopped(stop_params);
            onDone();
        }
    }

    /**
     * One instance per startWorking; it owns the whole run, from onStart to onDone.
     */
    private class CaptureThread extends Thread {
        /**
         * Latest collected image count from the detector, reported as face_count.
         */
        private int mFaceCollected;

        @Override
        public void run() {
            FOSAWLogger.d(" run() start ");
            try {
                onStart();
                // Defaults apply when params lack the keys: 0.5 and 0.8.
                float facePercentMin = FOSCommons.getFloat(params, "facePercentMin", 0.5F);
                float facePercentMax = FOSCommons.getFloat(params, "facePercentMax", 0.8F);
                FOSAWLogger.d("facePercentMin:" + facePercentMin + ",facePercentMax:" + facePercentMax);
                FOSAWLogger.d("setFacePercentResult:" + detector.setFacePercent(facePercentMin, facePercentMax));

                // A detection success sets finished inside the loop, so this check also ends the
                // loop after that frame.
                while (!cancelled && !finished) {
                    FOSIVideoSource.VideoFrame frame = videoSource.getVideoFrame();
                    // a null frame is skipped; only an end frame stops the loop
                    if (frame != null && frame.isEnd()) {
                        break;
                    }

                    if (frame != null && frame.getVideoData() != null) {
                        ++frameCount;
                        Map<String, Object> detect_params = new HashMap<>();

                        FaceInfo faceInfo = new FaceInfo();
                        // The size argument is 1.5 times the frame height, truncated; for example,
                        // a 480-high frame passes 720.
                        int detectResult = detector.detect((int) (1.5 * frame.getFrameHeight()), frame.getFrameWidth(), frame.getVideoData(), frame.getCameraRotation(), faceInfo);
                        this.mFaceCollected = faceInfo.getCollected_image_count();

                        FOSAWLogger.d(" detectResult:" + detectResult + ",mFaceCollected:" + mFaceCollected + "faceInfo" + ":land_mark_count:" + faceInfo.land_mark_count + ",face_rect:" + Arrays.toString(faceInfo.face_rect) + ",face_status:" + faceInfo.getFace_status());

                        short status = faceInfo.getFace_status();
                        // Result 0 ends the run as a success; the rest of this frame is still
                        // reported through onFrameResult.
                        if (detectResult == 0) {
                            detected = true;
                            finished = true;
                        }

                        // Each flag is one bit of face_status: 8 area_large, 16 area_small, 32
                        // dark, 64 bright.
                        boolean area_large = (status & 8) > 0;
                        boolean area_small = (status & 16) > 0;
                        boolean dark = (status & 32) > 0;
                        boolean bright = (status & 64) > 0;
                        boolean is_multi_face = faceInfo.multi_face > 0;

                        detect_params.put("det_result", detectResult == 0);
                        detect_params.put("face_count", mFaceCollected);
                        detect_params.put("face_status", status);
                        detect_params.put("area_large", area_large);
                        detect_params.put("area_small", area_small);
                        detect_params.put("dark", dark);
                        detect_params.put("bright", bright);
                        detect_params.put("is_multi_face", is_multi_face);

                        // setFace_rect keeps the array reference, so the source receives
                        // faceInfo's own rect array.
                        FaceInfo rectInfo = new FaceInfo();
                        rectInfo.setFace_rect(faceInfo.face_rect);
                        videoSource.setRectInfo(rectInfo.getFace_rect());
                        onFrameResult(detect_params);
                    }
                }
                // Only the first image of the list is kept; if the list is null or empty, success
                // still follows with an empty images list.
                if (detected) {
                    List<Image> faceList = detector.collectImages(frameSize, 1L);
                    if (faceList != null && !faceList.isEmpty()) {
                        images.add(faceList.get(0));
                    }
                } else {
                    // An error set earlier is kept; otherwise a loop that ended without detection,
                    // through finish, cancel or an end frame, records 1015.
                    if (error == null) {
                        error = new FOSSilentError(1015);
                    }
                }
                videoSource.clearBuffers();
                FOSAWLogger.d(" total processed frames: " + frameCount);
            } catch (Exception e) {
                e.printStackTrace();
                FOSAWLogger.e(" Exception: " + e.getMessage());
                error = new FOSSilentError(1001);
            } finally {
                if (videoSource != null) {
                    videoSource.stop();
                }

                detector.release();
                detector = null;
                release();
            }
            // Cleared before the callbacks, so onStopped or onDone may start another task.
            running = false;

            Map<String, Object> stop_params;
            // Success needs both no error and finished; the stop map is then empty.
            if (error == null && finished) {
                onImagesCollected(images);

                stop_params = new HashMap<>();
            } else {
                // A cancel replaces whatever error was recorded with 1010.
                if (cancelled) {
                    error = new FOSSilentError(1010);
                }

                stop_params = new HashMap<>();

                stop_params.put("error", error);
            }

            onStopped(stop_params);
            FOSAWLogger.d(" didStopWorking ");
            onDone();
        }
    }
}
