// Stand-in for the push service's agent, which can't be had here: the device registers at once with a
// random id, and its state and aliases are kept in the app's preferences, so the device keeps them.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushAgent {

	private final Context context;

	private PushAgent(Context context) {
		this.context = context;
	}

	static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("push", Context.MODE_PRIVATE);
	}

	/**
	 * Returns a new agent on every call, where the push library keeps one shared instance; the
	 * state lives in preferences, so all agents agree.
	 */
	public static PushAgent getInstance(Context context) {
		return new PushAgent(context);
	}

	public void onAppStart() {
		Log.i("PushAgent", "onAppStart " + context.getPackageName());
	}

	public void enable(IUmengRegisterCallback callback) {
		String id = getRegistrationId();
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString();
		}
		preferences(context).edit().putString("registrationId", id).putBoolean("enabled", true).commit();
		callback.onRegistered(id);
	}

	public boolean isEnabled() {
		return preferences(context).getBoolean("enabled", false);
	}

	public boolean isRegistered() {
		return !getRegistrationId().isEmpty();
	}

	public String getRegistrationId() {
		return UmengRegistrar.getRegistrationId(context);
	}

	public boolean addAlias(String alias, String type) {
		return changeAliases(alias, type, true);
	}

	public boolean removeAlias(String alias, String type) {
		return changeAliases(alias, type, false);
	}

	private synchronized boolean changeAliases(String alias, String type, boolean add) {
		SharedPreferences preferences = preferences(context);
		Set<String> aliases = new HashSet<String>(preferences.getStringSet("alias:" + type, new HashSet<String>()));
		boolean changed = add ? aliases.add(alias) : aliases.remove(alias);
		preferences.edit().putStringSet("alias:" + type, aliases).commit();
		Log.i("PushAgent", "aliases of type " + type + ": " + aliases);
		return changed;
	}
}
