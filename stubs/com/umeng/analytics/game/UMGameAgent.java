// Stand-in for the analytics service's game agent, which can't be had here: each call writes one Logcat
// line (tag UMGameAgent) with the values that the service would have been sent.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * No state is kept between calls, so init, setDebugMode and the other settings have no effect on
 * what later calls log, whereas the real agent's settings apply to its later calls; onEvent and
 * reportError ignore their Context argument.
 */
public class UMGameAgent {

	private static void log(String call, Object... values) {
		Log.i("UMGameAgent", call + " " + Arrays.toString(values));
	}

	public static void setDebugMode(boolean debug) {
		log("setDebugMode", debug);
	}

	public static void init(Context context) {
		log("init", context.getPackageName());
	}

	public static void setAutoLocation(boolean autoLocation) {
		log("setAutoLocation", autoLocation);
	}

	public static void setSessionContinueMillis(long millis) {
		log("setSessionContinueMillis", millis);
	}

	public static void flush(Context context) {
		log("flush", context.getPackageName());
	}

	public static void onResume(Context context) {
		log("onResume", context.getPackageName());
	}

	public static void onPause(Context context) {
		log("onPause", context.getPackageName());
	}

	public static void onEvent(Context context, String eventId) {
		log("onEvent", eventId);
	}

	public static void onEvent(Context context, String eventId, int acc) {
		log("onEvent", eventId, acc);
	}

	public static void onEvent(Context context, String eventId, String label) {
		log("onEvent", eventId, label);
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
		log("onEvent", eventId, label, acc);
	}

	public static void pay(double money, double coin, int source) {
		log("pay", money, coin, source);
	}

	public static void setPlayerInfo(String id, int age, int gender, String source) {
		log("setPlayerInfo", id, age, gender, source);
	}

	public static void setPlayerLevel(String level) {
		log("setPlayerLevel", level);
	}

	public static void buy(String item, int number, double price) {
		log("buy", item, number, price);
	}

	public static void use(String item, int number, double price) {
		log("use", item, number, price);
	}

	public static void bonus(String item, int number, double price, int trigger) {
		log("bonus", item, number, price, trigger);
	}

	public static void bonus(double price, int trigger) {
		log("bonus", price, trigger);
	}

	public static void reportError(Context context, String error) {
		log("reportError", error);
	}

	public static void onProfileSignIn(String id) {
		log("onProfileSignIn", id);
	}

	public static void onProfileSignIn(String provider, String id) {
		log("onProfileSignIn", provider, id);
	}

	public static void onSocialEvent(Context context, String media, String usid, String weiboId,
			String name, String gender) {
		log("onSocialEvent", media, usid, weiboId, name, gender);
	}
}
