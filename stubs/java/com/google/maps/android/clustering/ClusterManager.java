// Stand-in for the maps utility library's ClusterManager: it keeps its items; the map stand-in
// draws no clusters.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnMarkerClickListener {
    private final List<T> items = new ArrayList<T>();

    public ClusterManager(Context context, GoogleMap map) {
    }

    public void addItem(T item) {
        items.add(item);
    }

    /**
     * Always false here; the library passes the click on to its marker manager.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
