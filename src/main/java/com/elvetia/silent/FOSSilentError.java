package com.elvetia.silent;

/**
 * An error code and its description: the capture codes raised by CaptureTask, or an engine init
 * code with the message the engine gave.
 */
public class FOSSilentError {

    private final int errorCode;
    private final String errorDescription;

    public FOSSilentError(int errorCode) {
        this(errorCode, describe(errorCode));
    }

    public FOSSilentError(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    private static String describe(int errorCode) {
        switch (errorCode) {
            case 1001:
                return "检测过程出现异常";
            case 1009:
                return "检测器忙或未就绪";
            case 1010:
                return "检测已取消";
            case 1015:
                return "未检测到合格人脸";
            default:
                return "未知错误";
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
