/*
 * Returns the device's ANDROID_ID secure setting as a string, read through the given context's
 * content resolver.
 */
package com.Utilities.gtrack;

import android.content.Context;
import android.provider.Settings;

public class Utils {
	 public String  getDeviceToken(Context context)
	 {
		return Settings.Secure.getString(context.getContentResolver(),
                 Settings.Secure.ANDROID_ID);
	 }
}
