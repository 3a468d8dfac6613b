package com.renvivex.easiair.protocol;

/**
 * Reply to a request: resultType 1 is success, negative values are failures (-100 failed,
 * -101 out of range, -102 denied, ...), failReason may explain other codes.
 */
public class BaseResponse extends Message {

    private int resultType;
    private String failReason;

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }
}
