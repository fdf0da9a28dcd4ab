/*
 * Connects an AIR native extension to the Umeng game analytics, push, update and sensor SDKs on
 * Android. One object plays three roles: extension, context and the single exported function. The
 * call method decodes a JSON request, picks a handler by its "action" and passes it the "params"
 * map. A handler's non-null string is returned to ActionScript. initUMeng has to run before
 * anything that touches mPushAgent, and magInit before magStart or magStop. Sensor and battery
 * readings go back on their own as status events "UMENG_MAG" and "UMENG_BATTERY", each carrying
 * JSON built with hashon.
 */
package com.umeng.ane;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;

import m.framework.utils.Hashon;
import m.framework.utils.UIHandler;

	public class UMengUtils extends FREContext implements FREExtension,
			FREFunction {

		private FREContext context_;
		/**
		 * Null until initUMeng runs; updateStatus and both alias runnables dereference it.
		 */
		private PushAgent mPushAgent;
		/**
		 * Shared JSON codec: call parses requests with it, and both event dispatchers serialize
		 * their maps with it.
		 */
		private Hashon hashon;
		private SensorManager mSensorManager;
		/**
		 * Null until magInit, and still null after magInit on a device with no magnetic sensor;
		 * magSupport reports on exactly this field.
		 */
		private Sensor mMagneticSensor;

		public UMengUtils() {
			// Prepared here once so that toast can later route its work through UIHandler.
			UIHandler.prepare();
			hashon = new Hashon();
		}

		@Override
		public FREContext createContext(String contextType) {
			// Returns this for every contextType, so the extension and its context share all
			// fields.
			return this;
		}

		@Override
		public void initialize() {

		}

		@Override
		public void dispose() {
			// Releases the battery receiver of powerInit; it throws when none is registered.
			try {
				getActivity().unregisterReceiver(mIntentReceiver);
			} catch (IllegalArgumentException e) {
			}
		}

		@Override
		public Map<String, FREFunction> getFunctions() {

			Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
			// ActionScript sees only the name "UMengUtils"; the real operation is chosen inside
			// call from the JSON "action".
			functionMap.put("UMengUtils", this);
			return functionMap;
		}

		@Override
		public FREObject call(FREContext context, FREObject[] args) {

			context_ = context;

			try {

				// args[0] holds the request text, e.g.
				// {"action":"onEvent","params":{"event_id":"win","acc":3}}, which routes to
				// onEvent with event_id "win" and acc 3.
				String json = args[0] == null ? null : args[0].getAsString();
				if (json != null) {

					HashMap<String, Object> data = hashon.fromJson(json);
					// A request without "action" gets null back and reaches no handler.
					if (data == null || !data.containsKey("action")) {
						return null;
					}

					String action = (String) data.get("action");

					// May be null when the request has no "params"; a handler that then reads a
					// key throws, and the catch below turns that into a null reply.
					HashMap<String, Object> params = (HashMap<String, Object>) data
							.get("params");

					String resp = null;
					log("**********action:" + action);

					// Actions are compared case-sensitively, and an unknown action falls through
					// with resp still null.
					if ("initUMeng".equals(action)) {
						resp = initUMeng(params);
					} else if ("resume".equals(action)) {
						resp = resume();
					} else if ("pause".equals(action)) {
						resp = pause();
					} else if ("onEvent".equals(action)) {
						resp = onEvent(params);
					} else if ("getDeviceToken".equals(action)) {
						resp = getDeviceToken();
					} else if ("onGroupEvent".equals(action)) {
						resp = onGroupEvent(params);
					} else if ("update".equals(action)) {
						resp = update(params);
					} else if ("pay".equals(action)) {
						resp = pay(params);
					} else if ("setPlayerInfo".equals(action)) {
						resp = setPlayerInfo(params);
					} else if ("setPlayerLevel".equals(action)) {
						resp = setPlayerLevel(params);
					} else if ("buy".equals(action)) {
						resp = buy(params);
					} else if ("use".equals(action)) {
						resp = use(params);
					} else if ("bonus4P".equals(action)) {
						resp = bonus4P(params);
					} else if ("bonus2P".equals(action)) {
						resp = bonus2P(params);
					} else if ("reportError".equals(action)) {
						resp = reportError(params);
					} else if ("addAlias".equals(action)) {
						resp = addAlias(params);
					} else if ("removeAlias".equals(action)) {
						resp = removeAlias(params);
					} else if ("magStart".equals(action)) {
						resp = magStart(params);
					} else if ("magStop".equals(action)) {
						resp = magStop(params);
					} else if ("magSupport".equals(action)) {
						resp = magSupport(params);
					} else if ("magInit".equals(action)) {
						resp = magInit(params);
					}  else if ("powerInit".equals(action)) {
						resp = powerInit(params);
					} else if ("onProfileSignIn".equals(action)) {
						resp = onProfileSignIn(params);
					} else if ("onSocialEvent".equals(action)) {
						resp = onSocialEvent(params);
					} else if ("onKillProcess".equals(action)) {
						resp = onKillProcess();
					} else if ("log".equals(action)) {
						resp = logT(params);
					} else if ("toast".equals(action)) {
						resp = toast(params);
					} 

					// Only handlers that return a string produce a value for ActionScript; most
					// return null.
					return resp == null ? null : FREObject.newObject(resp);
				}

			} catch (Throwable t) {
				t.printStackTrace();
			}

			return null;
		}

		public String initUMeng(HashMap<String, Object> params) {

			// All three keys are required. Boolean.parseBoolean is true only for "true" in any
			// case, so "1" or "yes" gives false.
			boolean isDebug = Boolean.parseBoolean(params.get("isDebug")
					.toString());
			boolean canAutoLocation = Boolean
					.parseBoolean(params.get("canAutoLocation").toString());
			int sessionContinueMillis = Integer.parseInt(params.get(
					"sessionContinueMillis").toString());
			// The session interval is set before init, and debug mode is set before init as well.
			UMGameAgent.setSessionContinueMillis(sessionContinueMillis);

			UMGameAgent.setDebugMode(isDebug);
			UMGameAgent.init(getActivity());
			UMGameAgent.setAutoLocation(canAutoLocation);

			/** 友盟推送服务 */
			log("友盟消息推送服务=========>>>>>>>");
			mPushAgent = PushAgent.getInstance(getActivity());
			mPushAgent.onAppStart();
			// Registration is asynchronous; its result arrives later through mRegisterCallback.
			mPushAgent.enable(mRegisterCallback);

			return null;
		}

		public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

			@Override
			public void onRegistered(String registrationId) {
				// The result is posted through handler, so updateStatus runs on the looper of the
				// thread that built this object rather than on the SDK's callback thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						updateStatus();
					}
				});

			}
		};
		/**
		 * new Handler() binds to the Looper of the constructing thread, so this object must be
		 * created on a thread that has one.
		 */
		public Handler handler = new Handler();

		private String getDeviceToken() {
			return UmengRegistrar.getRegistrationId(getActivity());
		}

		private void updateStatus() {

			// Produces a line such as "enabled:true  isRegistered:true  DeviceToken:abc".
			String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
					mPushAgent.isEnabled(), mPushAgent.isRegistered(),
					mPushAgent.getRegistrationId());
			log(info);
		}

		private void log(String s) {
			// logT uses the same tag, so one logcat filter shows both internal and
			// ActionScript-supplied messages.
			Log.i("AAAAA", s);
		}
		private String logT(HashMap<String, Object> params) {

			String mess = params.get("mess").toString();
			Log.i("AAAAA",  mess);

			return null;
		}
		private String toast(HashMap<String, Object> params) {

			final String  message  = params.get("message").toString();
			
			// The Toast is shown from UIHandler's callback rather than from call's thread; message
			// is final so the callback can capture it.
			UIHandler.sendEmptyMessage(1, new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					return false;
				}
			});
			return null;
		}

		public String resume() {
			// Pending data is flushed before the resume is recorded.
			UMGameAgent.flush(getActivity());
			UMGameAgent.onResume(getActivity());
			return null;
		}

		public String pause() {
			UMGameAgent.onPause(getActivity());
			return null;
		}

		public String onEvent(HashMap<String, Object> params) {

			String event_id = params.get("event_id").toString();

			// When "acc" is present its string form must be a plain integer; "3.5" makes parseInt
			// throw, and call returns null.
			if (params.containsKey("acc")) {
				int acc = Integer.parseInt(params.get("acc").toString());
				UMGameAgent.onEvent(getActivity(), event_id, acc);
			} else {
				UMGameAgent.onEvent(getActivity(), event_id);
			}

			return null;
		}

		/**
		 * Requires event_id and label. Returns a summary, e.g. event_id "shop", label "sword", acc
		 * 2 gives "onEvent: event_id=shop , label=sword , acc=2".
		 */
		public String onGroupEvent(HashMap<String, Object> params) {

			String event_id = params.get("event_id").toString();
			String label = params.get("label").toString();
			String str_ = null;
			if (params.containsKey("acc")) {
				int acc = Integer.parseInt(params.get("acc").toString());
				UMGameAgent.onEvent(getActivity(), event_id, label, acc);

				str_ = "onEvent: event_id=" + event_id + " , label=" + label
						+ " , acc=" + acc;
			} else {
				UMGameAgent.onEvent(getActivity(), event_id, label);

				str_ = "onEvent: event_id=" + event_id + " , label=" + label;
			}
			return str_;
		}

		public String pay(HashMap<String, Object> params) {

			// money and coin are parsed as doubles, so money "6" gives the reply "pay--money:6.0
			// coin:60.0  source:1" when coin is 60 and source is 1.
			double money = Double.parseDouble(params.get("money").toString());
			double coin = Double.parseDouble(params.get("coin").toString());
			int source = Integer.parseInt(params.get("source").toString());

			UMGameAgent.pay(money, coin, source);

			return "pay--money:" + money + "  coin:" + coin
					+ "  source:" + source;
		}

		public String setPlayerInfo(HashMap<String, Object> params) {

			String id = params.get("id").toString();
			int age = Integer.parseInt(params.get("age").toString());
			int gender = Integer.parseInt(params.get("gender").toString());
			String source = params.get("source").toString();

			UMGameAgent.setPlayerInfo(id, age, gender, source);

			return null;
		}

		public String setPlayerLevel(HashMap<String, Object> params) {

			String level = params.get("level").toString();
			UMGameAgent.setPlayerLevel(level);

			return null;
		}

		public String buy(HashMap<String, Object> params) {

			// All three keys are required; item "gem", number 5, price 2 gives "buy--item:gem
			// number:5  price:2.0".
			String item = params.get("item").toString();
			int number = Integer.parseInt(params.get("number").toString());
			double price = Double.parseDouble(params.get("price").toString());

			UMGameAgent.buy(item, number, price);

			return "buy--item:" + item + "  number:" + number + "  price:"
					+ price;
		}

		public String use(HashMap<String, Object> params) {

			String item = params.get("item").toString();
			int number = Integer.parseInt(params.get("number").toString());
			double price = Double.parseDouble(params.get("price").toString());

			UMGameAgent.use(item, number, price);

			return null;
		}

		/**
		 * Item-level bonus with four required keys; its reply is the fixed text "bonus4P".
		 */
		public String bonus4P(HashMap<String, Object> params) {

			String item = params.get("item").toString();
			int num = Integer.parseInt(params.get("num").toString());
			double price = Double.parseDouble(params.get("price").toString());
			int trigger = Integer.parseInt(params.get("trigger").toString());

			UMGameAgent.bonus(item, num, price, trigger);

			return "bonus4P";
		}

		/**
		 * Bonus by price alone; price 10 and trigger 1 give "bonus2P--price:10.0  trigger:1".
		 */
		public String bonus2P(HashMap<String, Object> params) {
			double price = Double.parseDouble(params.get("price").toString());
			int trigger = Integer.parseInt(params.get("trigger").toString());

			UMGameAgent.bonus(price, trigger);
			return "bonus2P--price:" + price + "  trigger:" + trigger;
		}

		public String update(HashMap<String, Object> params) {

			// params is not read; the update check needs only the activity.
			UmengUpdateAgent.update(getActivity());

			return null;
		}

		public String reportError(HashMap<String, Object> params) {

			String error_ = params.get("error").toString();
			UMGameAgent.reportError(getActivity(), error_);

			return null;
		}

		/**
		 * Shared by both alias runnables. Each runnable reads it when its thread runs, not when
		 * that thread starts, so it sees the most recent addAlias or removeAlias value.
		 */
		private String userid;

		Runnable addAliasRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Runs on a fresh thread started by addAlias, with the fixed alias type
					// "nobook"; errors only reach the log, never ActionScript.
					mPushAgent.addAlias(userid, "nobook");
				} catch (Exception e) {
					log("addAlias=error:" + e);
				}
			}
		};
		Runnable removeAliasRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					mPushAgent.removeAlias(userid, "nobook");
				} catch (Exception e) {
					log("removeAlias=error:" + e);
				}
			}
		};

		public String addAlias(HashMap<String, Object> params) {

			userid = params.get("userid").toString();

			// Returns at once, so the caller gets no result from the alias operation.
			new Thread(addAliasRunnable).start();

			return null;
		}

		public String removeAlias(HashMap<String, Object> params) {
			userid = params.get("userid").toString();

			new Thread(removeAliasRunnable).start();

			return null;
		}

		private Sensor mAccelerometerSensor = null;
		/**
		 * Hold the newest reading from each sensor; R receives the 3x3 rotation matrix, and values
		 * receives azimuth, pitch and roll in radians.
		 */
		float accelerometerValues[] = new float[3];
		float magneticFieldValues[] = new float[3];
		float values[] = new float[3];
		float R[] = new float[9];

		final SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent event) {

				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					// Keeps a reference to the event's own array rather than a copy.
					accelerometerValues = event.values;
				}
				if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
					magneticFieldValues = event.values;
				}

				// Recomputed on every event from either sensor, using the newest stored reading of
				// the other. The boolean result of getRotationMatrix is not checked, so after a
				// failed computation R keeps its earlier contents.
				SensorManager.getRotationMatrix(R, null, accelerometerValues,
						magneticFieldValues);
				SensorManager.getOrientation(R, values);

				// Radians become degrees, e.g. an azimuth of π/2 becomes 90.0.
				float x_ = (float) Math.toDegrees(values[0]);
				float y_ = (float) Math.toDegrees(values[1]);
				float z_ = (float) Math.toDegrees(values[2]);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("x", x_);
				map.put("y", y_);
				map.put("z", z_);
				// Serialized as an object such as {"x":90.0,"y":-10.0,"z":2.5} and sent with event
				// code "UMENG_MAG".
				String level = hashon.fromHashMap(map);

				log("***磁场强度：" + x_ + "," + y_
						+ "," + z_);

				dispatchStatusEventAsync("UMENG_MAG", level);
			}
		};

		public String magInit(HashMap<String, Object> params) {
			// Must run before magStart and magStop, because both use mSensorManager without a null
			// check.
			mSensorManager = (SensorManager) getActivity().getSystemService(
					Context.SENSOR_SERVICE);
			mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			mMagneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

			return null;
		}

		public String magStart(HashMap<String, Object> params) {
			// One listener is registered for both sensors at the game rate, so onSensorChanged
			// tells them apart by sensor type.
			mSensorManager.registerListener(mOrientationSensorEventListener,
					mAccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
			mSensorManager.registerListener(mOrientationSensorEventListener,
					mMagneticSensor, SensorManager.SENSOR_DELAY_GAME);

			return null;
		}

		public String magStop(HashMap<String, Object> params) {
			// Without a sensor argument, the listener is removed from both sensors at once.
			mSensorManager.unregisterListener(mOrientationSensorEventListener);

			return null;
		}

		public String magSupport(HashMap<String, Object> params) {

			// "1" when magInit found a magnetic sensor; "0" otherwise, including before magInit
			// has run.
			return mMagneticSensor != null ? "1" : "0";
		}

		public String onProfileSignIn(HashMap<String, Object> params) {

			// "Provider" is optional and selects the two-argument sign-in; "ID" is required.
			Object providerValue = params.get("Provider");
			String Provider = providerValue == null ? null : providerValue.toString();
			String ID = params.get("ID").toString();

			if (Provider != null) {

				UMGameAgent.onProfileSignIn(Provider, ID);

			} else {
				UMGameAgent.onProfileSignIn(ID);
			}

			return null;
		}

		public String onSocialEvent(HashMap<String, Object> params) {

			// All five keys are required and are looked up exactly as spelled, including "meida".
			String meida = params.get("meida").toString();
			String usid = params.get("usid").toString();
			String weiboId = params.get("weiboId").toString();
			String name = params.get("name").toString();
			String gender = params.get("gender").toString();
			UMGameAgent.onSocialEvent(getActivity(), meida, usid, weiboId, name, gender);

			return null;
		}

		public String onKillProcess() {

			MobclickAgent.onKillProcess(getActivity());
			return null;
		}

		public String setOpenGLContext(HashMap<String, Object> params) {

			return null;
		}

		private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

					// The "plugged" extra is 0 when the device runs on battery; the default of 0
					// also covers an intent without the extra.
					int lian = intent.getIntExtra("plugged", 0);

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("lian", lian);
					// Sent as {"lian":n} with event code "UMENG_BATTERY" each time the battery
					// state changes.
					String level = hashon.fromHashMap(map);
					 dispatchStatusEventAsync("UMENG_BATTERY", level);
				}
			}
		};

		public String powerInit(HashMap<String, Object> params) {

			 IntentFilter mIntentFilter = new IntentFilter();
			 mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			 // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver fires right after
			 // registering with the current state. dispose undoes this registration.
			 getActivity().registerReceiver(mIntentReceiver, mIntentFilter);

			return null;
		}
		
	}
