// Stand-in for Google Maps: see com.google.android.gms.maps.MapFragment. Removing it takes it off its map.
package com.google.android.gms.maps.model;

import java.util.List;

public class Circle {
    private final CircleOptions options;
    private final List<Circle> map;

    public Circle(CircleOptions options, List<Circle> map) {
        this.options = options;
        this.map = map;
    }

    public LatLng getCenter() {
        return options.center;
    }

    public double getRadius() {
        return options.radius;
    }

    public void remove() {
        map.remove(this);
    }
}
