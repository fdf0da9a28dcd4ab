// Stand-in for the push service's registrar: the device's registration id, kept by PushAgent.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	/** "" before the device has registered. */
	public static String getRegistrationId(Context context) {
		return PushAgent.preferences(context).getString("registrationId", "");
	}
}
