/*
 * Builds a Robolectric activity that has an accelerometer and a magnetic field sensor, then
 * creates the extension's context the way the AIR runtime would and keeps its one UMengUtils
 * function. Each later step either sends that function a JSON call or gives the device a sensor
 * reading or a battery broadcast. It then idles the main looper, so work posted there has run
 * before anything is read. Status events from the context gather in events, which run() prints and
 * clears after every line of the calls file, and which UMengUtilsTest reads directly. start() must
 * come first, since every other method uses the fields it sets.
 */
package com.umeng.ane;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: does the AIR runtime's part for the extension inside Robolectric, the Android host here,
 * on a device with an accelerometer and a magnetic field sensor. It runs the calls file named by
 * -Dcalls (see README.md): mvn -q test -Dtest=AirHostExample -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

	/**
	 * Each entry is "code level", as the listener in start() joins them; only run() clears it, so
	 * a test that calls the methods itself sees every event since start().
	 */
	final List<String> events = new ArrayList<String>();
	Activity activity;
	SensorManager sensors;
	FREContext context;
	FREFunction function;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));

		FREExtension extension = new UMengUtils();
		// This is the runtime's order: initialize, then createContext, then attach, which must
		// come before any call because the context's activity and listener stay null until then.
		extension.initialize();
		context = extension.createContext("");
		context.attach(activity, (code, level) -> events.add(code + " " + level));
		function = context.getFunctions().get("UMengUtils");
	}

	/** One ActionScript context.call("UMengUtils", json); returns the string that comes back. */
	String call(String json) {
		FREObject result = function.call(context, new FREObject[] { FREObject.newObject(json) });
		// Runs messages the extension posted to the main looper, so the toasts and status events
		// they cause exist by the time the call returns.
		shadowOf(Looper.getMainLooper()).idle();
		return result == null ? null : result.getAsString();
	}

	/** The device's sensor of that type reports a reading. */
	void sensor(int type, float... values) {
		Sensor sensor = sensors.getDefaultSensor(type);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device sends its sticky battery broadcast. */
	void battery(int plugged) {
		// The broadcast is sticky, so a receiver registered later still gets this last value at
		// once.
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", plugged));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		String calls = System.getProperty("calls", "src/test/java/com/umeng/ane/calls.txt");
		for (String line : Files.readAllLines(Paths.get(calls))) {
			// Only a # in the first column marks a comment; an indented # line is sent to call()
			// as JSON.
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			// The line is split only for sensor and battery steps: "sensor 1 0 0 9.81" gives type
			// 1 and three floats, and a line with fewer than three values throws. Any other line
			// goes to call() whole.
			String[] words = line.trim().split("\\s+");
			// The count is taken before the step so that only a toast shown by this step is
			// printed, and only the latest one if the step showed several.
			int toasts = ShadowToast.shownToastCount();
			System.out.println("> " + line);
			if (words[0].equals("sensor")) {
				sensor(Integer.parseInt(words[1]), Float.parseFloat(words[2]), Float.parseFloat(words[3]),
						Float.parseFloat(words[4]));
			} else if (words[0].equals("battery")) {
				battery(Integer.parseInt(words[1]));
			} else {
				System.out.println("returned: " + call(line));
			}
			for (String event : events) {
				System.out.println("status event: " + event);
			}
			events.clear();
			if (ShadowToast.shownToastCount() > toasts) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
	}
}
