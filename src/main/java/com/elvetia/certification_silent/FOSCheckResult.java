package com.elvetia.certification_silent;

import java.io.Serializable;
import java.util.List;

/**
 * What SilentDetAct returns under "det_result": a code, a message and, on success, the collected
 * image bytes.
 */
public class FOSCheckResult implements Serializable {

    private final int code;
    private final String msg;
    private final List<byte[]> images;

    public FOSCheckResult(int code, String msg) {
        this(code, msg, null);
    }

    public FOSCheckResult(int code, String msg, List<byte[]> images) {
        this.code = code;
        this.msg = msg;
        this.images = images;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<byte[]> getImages() {
        return images;
    }
}
