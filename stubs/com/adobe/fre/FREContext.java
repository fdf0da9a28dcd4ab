// Stand-in for the AIR runtime's FREContext. The runtime knows the Activity that the application runs in
// and where ActionScript receives status events; here the host hands both in through attach().
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

public abstract class FREContext {

	private Activity activity;
	private BiConsumer<String, String> statusEvents;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	/** Called by the host once it has created the context. */
	public void attach(Activity activity, BiConsumer<String, String> statusEvents) {
		this.activity = activity;
		this.statusEvents = statusEvents;
	}

	public Activity getActivity() {
		return activity;
	}

	/** Hands the event, its code and level, to the host's listener. */
	public void dispatchStatusEventAsync(String code, String level) {
		// Runs the listener at once on the calling thread, whereas AIR delivers status events to
		// ActionScript asynchronously.
		statusEvents.accept(code, level);
	}
}
