/*
 * Mutable record that the detect call fills and CaptureTask reads, with public fields plus get/set
 * pairs and no logic. The arrays start at fixed lengths: face_rect 4, each eye 2, land_mark 256.
 * Setters store the given array reference, not a copy, so callers sharing an array see each
 * other's changes.
 */
package com.elvetia.silent.engine;

import java.io.Serializable;

public class FaceInfo implements Serializable {
    /**
     * Read by CaptureTask into face_count.
     */
    public int collected_image_count;
    public int alive_action;
    /**
     * Any value above 0 is reported as is_multi_face.
     */
    public int multi_face;

    public float[] getFace_rect() {
        return face_rect;
    }

    public void setFace_rect(float[] face_rect) {
        this.face_rect = face_rect;
    }

    public float[] face_rect = new float[4];
    public float[] left_eye = new float[2];
    public float[] right_eye = new float[2];
    public short[] land_mark = new short[256];
    /**
     * CaptureTask only logs this count.
     */
    public short land_mark_count;
    /**
     * Bit flags: CaptureTask reads 8, 16, 32 and 64 as area_large, area_small, dark and bright.
     */
    public short face_status;

    public float[] getLeft_eye() {
        return left_eye;
    }

    public void setLeft_eye(float[] left_eye) {
        this.left_eye = left_eye;
    }

    public float[] getRight_eye() {
        return right_eye;
    }

    public void setRight_eye(float[] right_eye) {
        this.right_eye = right_eye;
    }

    public short[] getLand_mark() {
        return land_mark;
    }

    public void setLand_mark(short[] land_mark) {
        this.land_mark = land_mark;
    }

    public short getLand_mark_count() {
        return land_mark_count;
    }

    public void setLand_mark_count(short land_mark_count) {
        this.land_mark_count = land_mark_count;
    }

    public short getFace_status() {
        return face_status;
    }

    public void setFace_status(short face_status) {
        this.face_status = face_status;
    }

    public int getCollected_image_count() {
        return collected_image_count;
    }

    public void setCollected_image_count(int collected_image_count) {
        this.collected_image_count = collected_image_count;
    }

    public int getAlive_action() {
        return alive_action;
    }

    public void setAlive_action(int alive_action) {
        this.alive_action = alive_action;
    }

    public int getMulti_face() {
        return multi_face;
    }

    public void setMulti_face(int multi_face) {
        this.multi_face = multi_face;
    }

}
