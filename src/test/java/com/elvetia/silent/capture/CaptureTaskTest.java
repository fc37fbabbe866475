/*
 * Checks a capture task that feeds frames from a video source into a face detector off the test
 * thread and reports through hooks: onStart, onImagesCollected when detection passes, onStopped
 * with an optional error, then onDone. The tests override the factory methods to inject a source
 * that yields frames until finished and a detector with a fixed result. Every hook call is
 * recorded in a shared list. The tests pin down that a second task cannot start while another
 * runs, that hooks come in a fixed order, and that a cancel after the end reports nothing and does
 * not release the engine again.
 */
package com.elvetia.silent.capture;

import static org.junit.Assert.assertEquals;

import com.cy.manghe.Device;
import com.elvetia.camera.view.FOSIVideoSource;
import com.elvetia.silent.FOSSilentError;
import com.elvetia.silent.engine.FaceInfo;
import com.elvetia.silent.engine.Image;
import com.elvetia.silent.engine.SilentDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** One capture at a time, and each task reports its end once. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTaskTest {

    /**
     * Synchronized because hooks run off the test thread while the test thread reads the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** A camera that always has a frame ready, until finish() ends it. */
    private static class Source implements FOSIVideoSource {
        /**
         * Volatile, so a finish() called from the test thread is seen by the thread reading
         * frames.
         */
        private volatile boolean ended;

        public void clearBuffers() {
        }

        public void finish() {
            ended = true;
        }

        public VideoFrame getVideoFrame() {
            // A 4x4 frame with a 24-byte buffer, 4*4*3/2; after finish(), every frame is the
            // one-argument form with true and carries no image data.
            return ended ? new VideoFrame(true) : new VideoFrame(4, 4, 0, 4, new byte[24], false);
        }

        public void setRectInfo(float[] rectInfo) {
        }

        public void start() {
        }

        public void stop() {
        }
    }

    /** An engine that gives the same detect result for every frame; 0 passes. */
    private static class Detector implements SilentDetector {
        private final int result;
        /**
         * Counts release calls, so a test can check how often the engine was released.
         */
        private final AtomicInteger released = new AtomicInteger();

        Detector(int result) {
            this.result = result;
        }

        public String init() {
            return "{\"code\":0}";
        }

        public int detect(int size, int width, byte[] data, int rotation, FaceInfo faceInfo) {
            return result;
        }

        public List<Image> collectImages(int size, long warningFlag) {
            return null;
        }

        public int setFacePercent(float min, float max) {
            return 0;
        }

        public int release() {
            return released.incrementAndGet();
        }
    }

    /**
     * Builds a task whose source, detector and hooks all come from the test, with each hook
     * appending "name event" to the shared list.
     */
    private CaptureTask task(String name, FOSIVideoSource source, SilentDetector detector) {
        return new CaptureTask(new HashMap<>()) {
            protected FOSIVideoSource createVideoSource() {
                return source;
            }

            protected SilentDetector createDetector() {
                return detector;
            }

            protected void onStart() {
                events.add(name + " start");
            }

            protected void onFrameResult(Map<String, Object> result) {
            }

            protected void onImagesCollected(List<Image> images) {
                events.add(name + " images");
            }

            protected void onStopped(Map<String, Object> result) {
                FOSSilentError error = (FOSSilentError) result.get("error");
                events.add(name + " stopped " + (error == null ? "ok" : error.getErrorCode()));
            }

            protected void release() {
            }

            protected void onDone() {
                events.add(name + " done");
            }
        };
    }

    private void await(String event) {
        // Waits through Device.idleUntil until the named event is recorded, since hooks fire off
        // the test thread.
        Device.idleUntil(() -> events.contains(event));
    }

    @Test
    public void aTaskStartedWhileAnotherRunsIsRefusedAndRunsCleanlyOnceItEnds() {
        // A detector result of 1 never passes, so a keeps running until finish() and holds the one
        // capture slot.
        CaptureTask running = task("a", new Source(), new Detector(1));
        CaptureTask waiting = task("b", new Source(), new Detector(0));
        running.startWorking();
        await("a start");
        // Both calls come while a runs and add no events, so b records nothing until its third
        // call.
        waiting.startWorking();
        waiting.startWorking();
        running.finish();
        await("a done");

        waiting.startWorking();
        await("b done");
        // a ends through finish() with error code 1015 and no images; b, started once a is done,
        // passes and collects images before stopping without error.
        assertEquals(Arrays.asList("a start", "a stopped 1015", "a done",
                "b start", "b images", "b stopped ok", "b done"), events);
    }

    @Test
    public void cancelAfterATaskStoppedReleasesAndReportsNothingMore() {
        Detector detector = new Detector(0);
        CaptureTask passed = task("a", new Source(), detector);
        passed.startWorking();
        await("a done");
        // This cancel comes after a is done; it adds no event and leaves the release count at one.
        passed.cancel();
        // With a null detector, b reports only a stop with code 1009, with no start and no done,
        // and the cancel that follows adds nothing.
        CaptureTask withoutEngine = task("b", new Source(), null);
        withoutEngine.startWorking();
        withoutEngine.cancel();

        assertEquals(Arrays.asList("a start", "a images", "a stopped ok", "a done", "b stopped 1009"), events);
        // One release in total, across a's end and the later cancel.
        assertEquals(1, detector.released.get());
    }
}
