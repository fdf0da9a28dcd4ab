// Stand-in for the analytics service's agent, which can't be had here: the call writes one Logcat line.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	/** The service saves its pending data before the process ends. */
	public static void onKillProcess(Context context) {
		Log.i("MobclickAgent", "onKillProcess " + context.getPackageName());
	}
}
