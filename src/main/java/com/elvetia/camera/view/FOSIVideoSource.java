/*
 * Defines the contract between a frame producer and its consumer. start and stop control capture,
 * and getVideoFrame polls for queued frames. finish and clearBuffers drop pending data, and
 * setRectInfo passes a face rectangle back. VideoFrame carries either one frame's sizes, rotation,
 * target width and raw bytes, or an end marker.
 */
package com.elvetia.camera.view;

public interface FOSIVideoSource {
    void clearBuffers();

    void finish();

    VideoFrame getVideoFrame();

    void setRectInfo(float[] rectInfo);

    void start();

    void stop();

    class VideoFrame {
        private int frameHeight;
        private int frameWidth;
        private int cameraRotation;
        private float targetWidth;
        private byte[] videoData;
        boolean end;

        public VideoFrame(int frameHeight, int frameWidth,
                          int rotation, float targetWidth,
                          byte[] image, boolean end) {
            this.frameHeight = frameHeight;
            this.frameWidth = frameWidth;
            this.cameraRotation = rotation;
            this.targetWidth = targetWidth;
            // A null image leaves videoData null, as in end frames.
            if (image != null) {
                this.videoData = image;
            }
            this.end = end;
        }

        /**
         * Always builds an end frame with zero sizes and no data, whatever value is passed.
         */
        public VideoFrame(boolean end) {
            this(0, 0, 0, 0, null, true);
        }

        public int getCameraRotation() {
            return cameraRotation;
        }

        public int getFrameHeight() {
            return frameHeight;
        }

        public int getFrameWidth() {
            return frameWidth;
        }

        public float getTargetWidth() {
            return targetWidth;
        }

        public byte[] getVideoData() {
            return videoData;
        }

        public boolean isEnd() {
            return end;
        }
    }
}
