// Replacement for the framework library's UIHandler: a Handler on the main looper that runs each
// message's callback on the UI thread.
package m.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UIHandler {

	private static Handler handler;

	public static void prepare() {
		handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return ((Handler.Callback) msg.obj).handleMessage(msg);
			}
		});
	}

	public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
		return handler.sendMessage(handler.obtainMessage(what, callback));
	}
}
