// Stand-in for the update service, which can't be had here: it logs the app and version it would check.
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class UmengUpdateAgent {

	public static void update(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Log.i("UmengUpdateAgent", "update " + info.packageName + " versionCode " + info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("UmengUpdateAgent", "update " + e);
		}
	}
}
