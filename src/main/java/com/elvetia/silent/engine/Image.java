/*
 * Serializable record of one collected face image, returned in the lists from collectImages, of
 * which CaptureTask keeps only the first. It holds pixel bytes with width, height, channel, size
 * and type, plus face_rect (4 floats), eye_center and mouth_top (2 each). Getters and setters pass
 * array references through without copying.
 */
package com.elvetia.silent.engine;

import java.io.Serializable;

public class Image implements Serializable {
    public int width;
    public int height;
    public int channel;
    /**
     * Stored and returned by reference, so changes made through one holder show in the other.
     */
    public byte[] data;

    public float[] getFace_rect() {
        return face_rect;
    }

    public void setFace_rect(float[] face_rect) {
        this.face_rect = face_rect;
    }

    public float[] getEye_center() {
        return eye_center;
    }

    public void setEye_center(float[] eye_center) {
        this.eye_center = eye_center;
    }

    public float[] eye_center = new float[2];

    public float[] getMouth_top() {
        return mouth_top;
    }

    public void setMouth_top(float[] mouth_top) {
        this.mouth_top = mouth_top;
    }

    public float[] mouth_top = new float[2];

    public float[] face_rect = new float[4];


    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int size;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int type;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }


}
