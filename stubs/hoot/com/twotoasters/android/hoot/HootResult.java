// Stand-in for the Hoot HTTP library (not served by any registry): the outcome of one request.
package com.twotoasters.android.hoot;

public class HootResult {
    private int mResponseCode;
    private String mResponseString;
    private Object mDeserializedResult;
    private Exception mException;

    public boolean isSuccess() {
        return mException == null && mResponseCode / 100 == 2;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public String getResponseString() {
        return mResponseString;
    }

    void setResponseString(String responseString) {
        mResponseString = responseString;
    }

    public Object getDeserializedResult() {
        return mDeserializedResult;
    }

    void setDeserializedResult(Object deserializedResult) {
        mDeserializedResult = deserializedResult;
    }

    public Exception getException() {
        return mException;
    }

    void setException(Exception exception) {
        mException = exception;
    }
}
