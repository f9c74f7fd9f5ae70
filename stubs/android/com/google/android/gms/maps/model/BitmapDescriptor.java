// Stand-in for Google Maps: see com.google.android.gms.maps.MapFragment. A marker icon by resource id.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
