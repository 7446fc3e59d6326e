/*
 * Wraps a fixed latitude and longitude as a map-clustering item, building the LatLng once at
 * construction.
 */
package com.Utilities.gtrack;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class MyClasterItem implements ClusterItem {
	private final LatLng mPosition;

	public MyClasterItem(double lat, double lng) {
		mPosition = new LatLng(lat, lng);
	}

	@Override
	public LatLng getPosition() {
		return mPosition;
	}
}
