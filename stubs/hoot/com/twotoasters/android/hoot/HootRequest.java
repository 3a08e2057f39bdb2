// Stand-in for the Hoot HTTP library (not served by any registry): one request, run off the main thread, heard on it.
package com.twotoasters.android.hoot;

import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Properties;

public class HootRequest {

    public interface HootRequestListener {
        void onRequestStarted(HootRequest request);

        void onSuccess(HootRequest request, HootResult result);

        void onFailure(HootRequest request, HootResult result);

        void onCancelled(HootRequest request);

        void onRequestCompleted(HootRequest request);
    }

    private final Hoot mHoot;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mMethod = "GET";
    private String mResource = "";
    private String mData;
    private String mCharset = "UTF-8";
    private Map<String, String> mQueryParameters;
    private Properties mHeaders;
    private Class<?> mExpectedType;
    private String mTag;
    private HootRequestListener mListener;
    private volatile HttpURLConnection mConnection;
    private HootResult mResult;
    private boolean mComplete;
    private boolean mCancelled;
    /** The result arrived while no listener was bound; the next bound listener hears it. */
    private boolean mUndelivered;

    HootRequest(Hoot hoot) {
        mHoot = hoot;
    }

    public HootRequest get() {
        return method("GET", null, mCharset);
    }

    public HootRequest post(String data) {
        return method("POST", data, mCharset);
    }

    public HootRequest put(String data, String charset) {
        return method("PUT", data, charset);
    }

    public HootRequest delete() {
        return method("DELETE", null, mCharset);
    }

    private HootRequest method(String method, String data, String charset) {
        mMethod = method;
        mData = data;
        mCharset = charset;
        return this;
    }

    public HootRequest setResource(String resource) {
        mResource = resource;
        return this;
    }

    public String getResource() {
        return mResource;
    }

    public HootRequest setQueryParameters(Map<String, String> queryParameters) {
        mQueryParameters = queryParameters;
        return this;
    }

    public HootRequest setHeaders(Properties headers) {
        mHeaders = headers;
        return this;
    }

    public Properties getHeaders() {
        return mHeaders;
    }

    public HootRequest setExpectedType(Class<?> expectedType) {
        mExpectedType = expectedType;
        return this;
    }

    public HootRequest setTag(String tag) {
        mTag = tag;
        return this;
    }

    public String getTag() {
        return mTag;
    }

    public HootRequest bindListener(HootRequestListener listener) {
        mListener = listener;
        if (mUndelivered && listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver();
                }
            });
        }
        return this;
    }

    public void unbindListener(boolean cancel) {
        mListener = null;
        if (cancel) {
            cancel();
        }
    }

    public HootRequest execute() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null && !mCancelled) {
                    mListener.onRequestStarted(HootRequest.this);
                }
            }
        });
        mHoot.execute(new Runnable() {
            @Override
            public void run() {
                final HootResult result = mHoot.transport(HootRequest.this);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mCancelled) {
                            mResult = result;
                            mComplete = true;
                            mUndelivered = true;
                            deliver();
                        }
                    }
                });
            }
        });
        return this;
    }

    private void deliver() {
        HootRequestListener listener = mListener;
        if (!mUndelivered || listener == null) {
            return;
        }
        mUndelivered = false;
        if (mResult.isSuccess()) {
            listener.onSuccess(this, mResult);
        } else {
            listener.onFailure(this, mResult);
        }
        listener.onRequestCompleted(this);
    }

    public void cancel() {
        if (mComplete) {
            return;
        }
        mCancelled = true;
        mComplete = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onCancelled(HootRequest.this);
                }
            }
        });
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean isComplete() {
        return mComplete;
    }

    String getMethod() {
        return mMethod;
    }

    String getData() {
        return mData;
    }

    String getCharset() {
        return mCharset;
    }

    Map<String, String> getQueryParameters() {
        return mQueryParameters;
    }

    Class<?> getExpectedType() {
        return mExpectedType;
    }

    void setConnection(HttpURLConnection connection) {
        mConnection = connection;
    }
}
