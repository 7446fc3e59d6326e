/*
 * Flattens a directions reply into one point list per route. parse walks routes, then legs, then
 * steps, decodes each step's polyline with decodePoly, and appends the points in order. A route's
 * list therefore runs from its first step to its last, and each point is a map of string lat and
 * lng. A missing key throws JSONException out of parse.
 */
package com.Utilities.gtrack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Reads a directions answer into one list of points ("lat", "lng") per route. */
public class DirectionsJSONParser {

	public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		JSONArray jRoutes = jObject.getJSONArray("routes");
		for (int i = 0; i < jRoutes.length(); i++) {
			List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
			JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
			for (int j = 0; j < jLegs.length(); j++) {
				JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
				for (int k = 0; k < jSteps.length(); k++) {
					String points = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
					for (double[] p : decodePoly(points)) {
						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put("lat", Double.toString(p[0]));
						hm.put("lng", Double.toString(p[1]));
						path.add(hm);
					}
				}
			}
			routes.add(path);
		}
		return routes;
	}

	/** Decodes the encoded polyline format: zig-zag deltas of 1e-5 degrees, five bits a character. */
	private List<double[]> decodePoly(String encoded) {
		List<double[]> poly = new ArrayList<double[]>();
		// lat and lng accumulate across the whole string because each pair is a delta from the
		// previous point.
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] value = new int[2];
			for (int n = 0; n < 2; n++) {
				int b, shift = 0, result = 0;
				do {
					// Each character minus 63 gives six bits: the low five are data, and 0x20
					// means another chunk follows.
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Zig-zag sign: an odd result is negative, so 3 becomes ~1 = -2, while 4 becomes
				// 2.
				value[n] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += value[0];
			lng += value[1];
			// Integers are in units of 1e-5 degrees, so a running total of 150000 becomes 1.5.
			poly.add(new double[] { lat / 1E5, lng / 1E5 });
		}
		return poly;
	}
}
