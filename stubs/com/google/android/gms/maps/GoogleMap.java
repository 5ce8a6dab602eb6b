// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK, not served here).
// It draws nothing; it records the camera it was last moved to (getLastCameraUpdate, stand-in only).
package com.google.android.gms.maps;

public final class GoogleMap {
    private CameraUpdate lastCameraUpdate;

    GoogleMap() {}

    public void moveCamera(CameraUpdate update) {
        lastCameraUpdate = update;
    }

    /** Stand-in only: the update of the last moveCamera, or null before any. */
    public CameraUpdate getLastCameraUpdate() {
        return lastCameraUpdate;
    }
}
