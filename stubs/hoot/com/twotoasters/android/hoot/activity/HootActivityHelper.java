// Stand-in for the Hoot HTTP library (not served by any registry): keeps an activity's requests across re-creation.
package com.twotoasters.android.hoot.activity;

import android.support.v4.app.FragmentActivity;

import com.twotoasters.android.hoot.Hoot;
import com.twotoasters.android.hoot.HootRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests made through this helper are detached from their listeners while the activity is
 * paused and handed back through {@link OnHootRequestReconnect} on resume, also to the next
 * instance of the activity when its retained object comes from {@link #onRetainNonConfigurationInstance()}.
 */
public class HootActivityHelper {
    private static final String KEY_REQUESTS = HootActivityHelper.class.getName() + ".requests";

    public interface OnHootRequestReconnect {
        /** @return false when the request is not wanted any more */
        boolean onRequestReconnect(HootRequest request);
    }

    private final OnHootRequestReconnect mReconnect;
    private final List<HootRequest> mRequests = new ArrayList<HootRequest>();
    private final List<HootRequest> mDetached = new ArrayList<HootRequest>();
    private final Map<String, Object> mData = new HashMap<String, Object>();
    private Map<?, ?> mLastInstance;

    @SuppressWarnings("unchecked")
    public HootActivityHelper(FragmentActivity activity, OnHootRequestReconnect reconnect) {
        mReconnect = reconnect;
        Object last = activity.getLastCustomNonConfigurationInstance();
        if (last instanceof Map) {
            mLastInstance = (Map<?, ?>) last;
            Object requests = mLastInstance.get(KEY_REQUESTS);
            if (requests instanceof List) {
                mRequests.addAll((List<HootRequest>) requests);
                mDetached.addAll(mRequests);
            }
        }
    }

    public HootRequest createRequest(Hoot hoot, HootRequest.HootRequestListener listener) {
        HootRequest request = hoot.createRequest().bindListener(listener);
        mRequests.add(request);
        return request;
    }

    public HootRequest connectToRequest(HootRequest request, HootRequest.HootRequestListener listener) {
        request.bindListener(listener);
        if (!mRequests.contains(request)) {
            mRequests.add(request);
        }
        return request;
    }

    /**
     * Unbinds every request; with cancel they are also cancelled and forgotten. Requests that
     * already completed are forgotten either way.
     */
    public void detachAll(boolean cancel) {
        for (HootRequest request : new ArrayList<HootRequest>(mRequests)) {
            if (cancel || request.isComplete()) {
                request.unbindListener(cancel);
                mRequests.remove(request);
            } else {
                request.unbindListener(false);
                if (!mDetached.contains(request)) {
                    mDetached.add(request);
                }
            }
        }
        if (cancel) {
            mDetached.clear();
        }
    }

    public void reattachAll() {
        List<HootRequest> detached = new ArrayList<HootRequest>(mDetached);
        mDetached.clear();
        for (HootRequest request : detached) {
            if (!mReconnect.onRequestReconnect(request)) {
                mRequests.remove(request);
            }
        }
    }

    public Object onRetainNonConfigurationInstance() {
        HashMap<String, Object> instance = new HashMap<String, Object>(mData);
        instance.put(KEY_REQUESTS, new ArrayList<HootRequest>(mRequests));
        return instance;
    }

    public void addDataToNonConfigurationInstance(String key, Object object) {
        mData.put(key, object);
    }

    public Object fetchDataFromNonConfigurationInstance(String key) {
        return mLastInstance != null ? mLastInstance.get(key) : null;
    }
}
