// Stand-in for the ad SDK's AdError (com.qq.e.comm.util.AdError): the error a failed ad load reports.
package com.qq.e.comm.util;

public class AdError {

    /** Code the stand-ins report: no ad is ever served here. */
    public static final int NO_AD = 5004;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "AdError{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "'}";
    }
}
