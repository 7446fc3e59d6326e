/*
 * Picks the last known fix with the newest timestamp among enabled location providers, or returns
 * null when none has a fix.
 */
package com.Utilities.gtrack;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last known fix, from the newest of its location providers. */
public class GPSTracker {
	private final Context context;

	public GPSTracker(Context context) {
		this.context = context;
	}

	public Location getLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			// Only a strictly newer fix replaces the current one, so on equal times the provider
			// listed first is kept.
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		return best;
	}
}
