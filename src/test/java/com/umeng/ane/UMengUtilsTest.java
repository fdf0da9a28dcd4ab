/*
 * Drives the extension through an AirHostExample host, one test per group of actions. Each test
 * checks what a call returns, the Logcat lines the stub services write (read back by tag through
 * ShadowLog), and the status events and toasts the call produces. Calls are JSON text with an
 * action and usually a params object. The tests expect null back both from actions that return
 * nothing and from any call that can't be read. Each test gets a new, started host and begins with
 * no push registration, aliases or events.
 */
package com.umeng.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** Each job through UMengUtils as the AIR host joins it (see AirHostExample). */
@RunWith(RobolectricTestRunner.class)
public class UMengUtilsTest {

	private final AirHostExample host = new AirHostExample();

	/**
	 * isDebug and canAutoLocation are the strings "true" and "false". The last case in
	 * callsThatCannotBeReadReturnNull shows that a JSON boolean true for isDebug makes initUMeng
	 * return null without reaching analytics.
	 */
	private static final String INIT = "{\"action\":\"initUMeng\",\"params\":{\"isDebug\":\"true\","
			+ "\"canAutoLocation\":\"false\",\"sessionContinueMillis\":30000}}";

	@Before
	public void start() {
		host.start();
	}

	/**
	 * Gives messages only, oldest first, for everything logged under the tag since the last
	 * ShadowLog.clear() in this test.
	 */
	private static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/** Waits for a line, starting with that text, that a thread of the extension logs. */
	private static void awaitLog(String tag, String start) throws InterruptedException {
		// Polls up to 100 times at 50 ms, about five seconds, because this work runs on a thread
		// of the extension that idling the looper does not wait for. If the text never comes, the
		// assert prints that tag's lines.
		for (int i = 0; i < 100 && logs(tag).stream().noneMatch(m -> m.startsWith(start)); i++) {
			Thread.sleep(50);
		}
		assertTrue(logs(tag).toString(), logs(tag).stream().anyMatch(m -> m.startsWith(start)));
	}

	@Test
	public void initUMengSetsUpAnalyticsAndRegistersForPush() {
		// There is no token before initUMeng, which matches the "" that UmengRegistrar gives
		// before registration.
		assertEquals("", host.call("{\"action\":\"getDeviceToken\"}"));
		assertNull(host.call(INIT));
		// containsAll ignores order and any other lines; org.robolectric.default is the package
		// name Robolectric gives the test app.
		assertTrue(logs("UMGameAgent").containsAll(List.of("setDebugMode [true]", "setAutoLocation [false]",
				"setSessionContinueMillis [30000]", "init [org.robolectric.default]")));

		String token = host.call("{\"action\":\"getDeviceToken\"}");
		assertFalse(token.isEmpty());
		assertTrue(logs("AAAAA").contains("enabled:true  isRegistered:true  DeviceToken:" + token));
		// A second init keeps the same token, since the stub PushAgent.enable only draws a new id
		// when none is stored.
		host.call(INIT);
		assertEquals(token, host.call("{\"action\":\"getDeviceToken\"}"));
	}

	@Test
	public void analyticsCallsReachTheServiceAndReturnTheirText() {
		// Each row holds the action, its params, the text returned (null when nothing is) and the
		// expected UMGameAgent lines, joined with ", ". Numbers reach the agent with its parameter
		// types, so money 6 logs as 6.0 for pay's double, and price 2 logs as 2.0 for bonus.
		String[][] cases = {
				// action and params, returned, logged by the analytics stand-in
				{ "resume", "{}", null, "flush [org.robolectric.default], onResume [org.robolectric.default]" },
				{ "pause", "{}", null, "onPause [org.robolectric.default]" },
				{ "onEvent", "{\"event_id\":\"e1\"}", null, "onEvent [e1]" },
				{ "onEvent", "{\"event_id\":\"e2\",\"acc\":3}", null, "onEvent [e2, 3]" },
				{ "onGroupEvent", "{\"event_id\":\"e3\",\"label\":\"l\"}", "onEvent: event_id=e3 , label=l",
						"onEvent [e3, l]" },
				{ "onGroupEvent", "{\"event_id\":\"e4\",\"label\":\"l\",\"acc\":\"2\"}",
						"onEvent: event_id=e4 , label=l , acc=2", "onEvent [e4, l, 2]" },
				{ "pay", "{\"money\":6,\"coin\":60.5,\"source\":1}", "pay--money:6.0  coin:60.5  source:1",
						"pay [6.0, 60.5, 1]" },
				{ "setPlayerInfo", "{\"id\":\"p\",\"age\":20,\"gender\":1,\"source\":\"s\"}", null,
						"setPlayerInfo [p, 20, 1, s]" },
				{ "setPlayerLevel", "{\"level\":7}", null, "setPlayerLevel [7]" },
				{ "buy", "{\"item\":\"gem\",\"number\":2,\"price\":1.5}", "buy--item:gem  number:2  price:1.5",
						"buy [gem, 2, 1.5]" },
				{ "use", "{\"item\":\"gem\",\"number\":1,\"price\":1.5}", null, "use [gem, 1, 1.5]" },
				{ "bonus4P", "{\"item\":\"gem\",\"num\":3,\"price\":2,\"trigger\":1}", "bonus4P",
						"bonus [gem, 3, 2.0, 1]" },
				{ "bonus2P", "{\"price\":5,\"trigger\":2}", "bonus2P--price:5.0  trigger:2", "bonus [5.0, 2]" },
				{ "reportError", "{\"error\":\"boom\"}", null, "reportError [boom]" },
				{ "onProfileSignIn", "{\"ID\":\"u1\"}", null, "onProfileSignIn [u1]" },
				{ "onProfileSignIn", "{\"ID\":\"u2\",\"Provider\":\"qq\"}", null, "onProfileSignIn [qq, u2]" },
				{ "onSocialEvent", "{\"meida\":\"m\",\"usid\":\"u\",\"weiboId\":\"w\",\"name\":\"n\",\"gender\":\"g\"}",
						null, "onSocialEvent [m, u, w, n, g]" }, };
		for (String[] c : cases) {
			// The log is cleared for each row so the list holds only that row's lines; resume's
			// two lines read back as "[flush [...], onResume [...]]".
			ShadowLog.clear();
			// The action name labels a failing row.
			assertEquals(c[0], c[2], host.call("{\"action\":\"" + c[0] + "\",\"params\":" + c[1] + "}"));
			assertEquals(c[0], "[" + c[3] + "]", logs("UMGameAgent").toString());
		}
		// onKillProcess needs no params and reaches MobclickAgent, not the game agent.
		host.call("{\"action\":\"onKillProcess\"}");
		assertEquals(List.of("onKillProcess org.robolectric.default"), logs("MobclickAgent"));
	}

	@Test
	public void updateChecksThisAppsVersion() {
		host.call("{\"action\":\"update\",\"params\":{}}");
		assertEquals(List.of("update org.robolectric.default versionCode 0"), logs("UmengUpdateAgent"));
	}

	@Test
	public void aliasesNeedPushAndAreAddedThenRemoved() throws InterruptedException {
		// Before initUMeng, addAlias fails on the extension's thread with a NullPointerException
		// logged under AAAAA, and nothing reaches PushAgent.
		host.call("{\"action\":\"addAlias\",\"params\":{\"userid\":\"u1\"}}");
		awaitLog("AAAAA", "addAlias=error:java.lang.NullPointerException");
		assertTrue(logs("PushAgent").isEmpty());

		host.call(INIT);
		host.call("{\"action\":\"addAlias\",\"params\":{\"userid\":\"u1\"}}");
		// The alias is stored under type nobook. The stub logs the whole set after each change, so
		// the removal shows up as [].
		awaitLog("PushAgent", "aliases of type nobook: [u1]");
		host.call("{\"action\":\"removeAlias\",\"params\":{\"userid\":\"u1\"}}");
		awaitLog("PushAgent", "aliases of type nobook: []");
	}

	@Test
	public void magneticSensorSendsOrientationInDegreesWhileStarted() {
		// magSupport answers "0" until magInit has run and "1" after it.
		assertEquals("0", host.call("{\"action\":\"magSupport\",\"params\":{}}"));
		host.call("{\"action\":\"magInit\",\"params\":{}}");
		assertEquals("1", host.call("{\"action\":\"magSupport\",\"params\":{}}"));

		host.call("{\"action\":\"magStart\",\"params\":{}}");
		// With gravity on z only and a field along +x and downward, the expected reading is x -90,
		// y 0, z 0 in whole degrees. It is the second event recorded since start(), hence index 1.
		host.sensor(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		host.sensor(Sensor.TYPE_MAGNETIC_FIELD, 30, 0, -40);
		assertEquals("UMENG_MAG {\"x\":-90,\"y\":0,\"z\":0}", host.events.get(1));

		host.call("{\"action\":\"magStop\",\"params\":{}}");
		// After magStop a reading adds nothing, so the two events from before remain the only
		// ones.
		host.sensor(Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -40);
		assertEquals(2, host.events.size());
	}

	@Test
	public void batteryPluggedIsSentNowAndOnEachChange() {
		// This sticky value of 1 is sent before powerInit, yet it still reaches the receiver when
		// it registers, giving lian 1 at once; the later 0 gives the second event.
		host.battery(1);
		host.call("{\"action\":\"powerInit\",\"params\":{}}");
		host.battery(0);
		assertEquals(List.of("UMENG_BATTERY {\"lian\":1}", "UMENG_BATTERY {\"lian\":0}"), host.events);
	}

	@Test
	public void logAndToastShowTheirText() {
		host.call("{\"action\":\"log\",\"params\":{\"mess\":\"hello log\"}}");
		// The log action writes mess under tag AAAAA, and the toast action shows message.
		assertTrue(logs("AAAAA").contains("hello log"));
		host.call("{\"action\":\"toast\",\"params\":{\"message\":\"hello toast\"}}");
		assertEquals("hello toast", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void callsThatCannotBeReadReturnNull() {
		// In order: no text, text that is not JSON, no action, an unknown action, pay with no
		// params, money that is not a number, acc set to JSON null, and isDebug as a boolean
		// rather than text.
		String[] calls = { null, "not json", "{\"params\":{}}", "{\"action\":\"unknown\"}",
				"{\"action\":\"pay\"}", "{\"action\":\"pay\",\"params\":{\"money\":\"x\",\"coin\":1,\"source\":1}}",
				"{\"action\":\"onEvent\",\"params\":{\"event_id\":\"e\",\"acc\":null}}",
				"{\"action\":\"initUMeng\",\"params\":{\"isDebug\":true}}" };
		for (String json : calls) {
			assertNull(json, host.call(json));
		}
		// None of these calls reached the game agent.
		assertTrue(logs("UMGameAgent").isEmpty());
	}
}
