package com.Utilities.gtrack;

import android.content.Context;
import android.provider.Settings;

public class Utils {
	 public String  getDeviceToken(Context context)
	 {
		 String device_Token=Settings.Secure.getString(context.getContentResolver(),
                 Settings.Secure.ANDROID_ID); 
		return device_Token;
	 }
}
