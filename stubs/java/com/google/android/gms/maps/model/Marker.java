// Stand-in for Google Play services maps' Marker: keeps what the app sets, and shows its info
// window through the map's adapter as the real map does when the marker is tapped.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final String id;
    private LatLng position;
    private final String title;
    private String snippet;
    private final BitmapDescriptor icon;
    private View infoWindow;

    public Marker(GoogleMap map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** The view the adapter gave when the window was last shown, or null while it is hidden. */
    public View getInfoWindow() {
        return infoWindow;
    }

    /**
     * No adapter, or null from both calls, leaves it hidden; Play services shows its default
     * window.
     */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        View view = adapter == null ? null : adapter.getInfoWindow(this);
        if (view == null && adapter != null)
            view = adapter.getInfoContents(this);
        infoWindow = view;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindow != null;
    }
}
