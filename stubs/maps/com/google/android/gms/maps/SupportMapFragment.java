// Stand-in for the Google Maps v2 API (not served here with a support-v4 map): a support fragment with a plain view and a map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * getMap() never returns null here. Once a new view is shown the map reports its first camera
 * change, as a map does when it first appears.
 */
public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;
    private boolean mFirstCameraChangeDue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFirstCameraChangeDue = true;
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirstCameraChangeDue) {
            mFirstCameraChangeDue = false;
            getMap().postCameraChange();
        }
    }

    public GoogleMap getMap() {
        if (mMap == null) {
            mMap = new GoogleMap(this);
        }
        return mMap;
    }
}
