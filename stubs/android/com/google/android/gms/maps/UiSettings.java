// Stand-in for Google Maps: see MapFragment.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean zoomControls, mapToolbar;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }
}
