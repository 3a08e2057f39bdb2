// Stand-in for the Google Maps v2 API (not served here with a support-v4 map): a marker on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final String mId;
    private final LatLng mPosition;
    private final List<Marker> mMapMarkers;

    /** Made by GoogleMap.addMarker; mapMarkers is the map's own marker list. */
    public Marker(String id, MarkerOptions options, List<Marker> mapMarkers) {
        mId = id;
        mPosition = options.getPosition();
        mMapMarkers = mapMarkers;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void remove() {
        mMapMarkers.remove(this);
    }
}
