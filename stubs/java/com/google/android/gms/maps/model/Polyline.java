// Stand-in for Google Play services maps' Polyline: a line the map keeps until it is removed.
package com.google.android.gms.maps.model;

import java.util.Collections;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;
    public final float width;
    public final int color;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        points = Collections.unmodifiableList(options.points);
        width = options.width;
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        owner.remove(this);
    }
}
