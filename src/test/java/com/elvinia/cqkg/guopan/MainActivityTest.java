/*
 * Drives MainActivity under Robolectric and checks what it sends to the game, read back as "Unity"
 * log lines, and what it hands to the GPApiFactory API, whose answers each test sets through
 * system properties before launch. Helpers rebuild the expected log lines, most of all the
 * start/set/done frames used for token and device data. The activity reads the properties at call
 * time, so each test sets them before the call that uses them, and the @After hook removes them
 * again.
 */
package com.elvinia.cqkg.guopan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.flamingo.sdk.access.IGPPayObsv;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Separator placed between the method word and each field in frame lines; the assertions only
	 * compare it as text.
	 */
	private static final String S = "IUU1024IUU";

	@After
	public void clearSettings() {
		System.clearProperty("gp.initCode");
		System.clearProperty("gp.uid");
		System.clearProperty("gp.token");
		System.clearProperty("gp.exitCode");
	}

	private static MainActivity launch() {
		// setup() runs create, start and resume, so the launch-time SDK init has already logged
		// its result when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static List<String> logs(String tag) {
		List<String> out = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			out.add(item.msg);
		}
		return out;
	}

	private static List<String> messages() {
		return logs("Unity");
	}

	private static int initResults() {
		int n = 0;
		for (String line : logs("CQKG_GP")) {
			if (line.startsWith("GPSDKInitResult mInitErrCode")) n++;
		}
		return n;
	}

	private static List<String> frame(String method, String... sets) {
		List<String> out = new ArrayList<>();
		// For example, frame("TokenArr", "uid", "u1") gives three lines: the start line, one set
		// line with uid and u1, and the done line; the start and done lines always carry "0" in
		// both fields.
		out.add("MyMsgObj " + method + " start" + S + "0" + S + "0");
		// sets holds key/value pairs; an odd count would read past the end of the array.
		for (int i = 0; i < sets.length; i += 2) {
			out.add("MyMsgObj " + method + " set" + S + sets[i] + S + sets[i + 1]);
		}
		out.add("MyMsgObj " + method + " done" + S + "0" + S + "0");
		return out;
	}

	@Test
	public void launchKeepsScreenOnAndInitsOnce() {
		MainActivity activity = launch();
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Launch logs exactly one init result and a null login token, so the launch path inits
		// once and does not log in.
		assertEquals(Arrays.asList("GPSDKInitResult mInitErrCode: 0", "loginTokennull"), logs("CQKG_GP"));
	}

	@Test
	public void initSendsSettingsThenInitFinishedThenLogsIn() {
		System.setProperty("gp.uid", "u1");
		MainActivity activity = launch();
		// The device id is set after launch, so the IDFA line can only show "dev1" if it is read
		// when _initTGameSDK runs.
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("dev1");
		activity._initTGameSDK();
		List<String> sent = messages();
		assertEquals(Arrays.asList("MyMsgObj MainServerURL http://api.studio.example/api2/",
				"MyMsgObj SdkVersion 2.1.0", "MyMsgObj Version 1.0.1.CN.AN.GP",
				"MyMsgObj PartnerId androidguopan", "MyMsgObj IDFA dev1",
				"MyMsgObj MACAddress 02:00:00:00:00:00", "MyMsgObj Device " + Build.BRAND,
				"MyMsgObj DeviceVersion " + Build.MODEL, "MyMsgObj InitFinished "), sent.subList(0, 9));
		// An unset gp.token makes getLoginToken return null, and the test expects it to arrive as
		// the text "null".
		assertEquals(frame("TokenArr", "uid", "u1", "token", "null"), sent.subList(9, sent.size()));
	}

	@Test
	public void loginSendsTokenFrame() {
		System.setProperty("gp.uid", "u42");
		System.setProperty("gp.token", "t-9");
		launch()._loginTGameSDK();
		assertEquals(frame("TokenArr", "uid", "u42", "token", "t-9"), messages());
	}

	@Test
	public void logoutSendsLogout() {
		launch()._logoutTGameSDK();
		assertEquals(Arrays.asList("MyMsgObj Logout "), messages());
	}

	@Test
	public void buyHandsJsonFieldsToSdk() {
		launch()._buyTGameSDK("{\"price\":\"6.5\",\"nums\":\"2\",\"id\":\"A1\",\"product_id\":\"p9\"}");
		assertEquals(Arrays.asList("buy id=p9 name=商品名称 price=6.5 count=2 serial=A1 des=订单描述信息"), logs("GPSDK"));
	}

	@Test
	public void exitChoiceOneShowsToastGoesHomeAndExits() {
		System.setProperty("gp.exitCode", "1");
		MainActivity activity = launch();
		SecurityManager before = System.getSecurityManager();
		// The empty checkPermission lets the manager be installed and everything else run, while
		// checkExit turns System.exit into an exception so the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			activity._escapeTGameSDK();
			fail("System.exit was not called");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restored in finally so that a failed assertion does not leave exit blocked for later
			// tests.
			System.setSecurityManager(before);
		}
		assertEquals("GPSDKExitResultCodeExitGame", ShadowToast.getTextOfLatestToast());
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		// assertEquals on the whole flag word, so no flag other than NEW_TASK may be set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
	}

	@Test
	public void deviceInfoSendsFrameWithUuid() {
		MainActivity activity = launch();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
		TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
		shadowOf(tm).setDeviceId("dev");
		shadowOf(tm).setSimSerialNumber("sim");
		activity._getDeviceInfo();
		assertEquals(frame("DeviceInfoArr", "deviceid", "00000000-0001-793c-0001-84150001bcd7",
				"mac", "02:00:00:00:00:00", "device", Build.BRAND, "deviceversion", Build.MODEL,
				"os", "Android", "osversion", Build.VERSION.RELEASE, "sdkversion", "2.1.0"), messages());
		// The deviceid value is expected to change when only the SIM serial changes.
		shadowOf(tm).setSimSerialNumber("serial");
		activity._getDeviceInfo();
		// The first call logged 9 lines at indices 0 to 8 (start, seven sets, done), so in the
		// second frame the start line is index 9 and deviceid is index 10.
		assertEquals("MyMsgObj DeviceInfoArr set" + S + "deviceid" + S + "00000000-0001-793c-0001-8415ca01fdf4", messages().get(10));
	}

	@Test
	public void openOfficeUrlStartsView() {
		MainActivity activity = launch();
		activity._openOfficeUrl();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.studio.example", view.getDataString());
	}

	@Test
	public void emptyCallsDoNothing() {
		MainActivity activity = launch();
		activity._showCenterTGameSDK();
		activity._setUserInfo("{\"name\":\"x\"}");
		activity._setUmengTag();
		assertTrue(messages().isEmpty());
	}

	@Test
	public void initRetriesCodesOneAndTwoThreeTimesAndOtherCodesBlockLogin() {
		System.setProperty("gp.uid", "u1");
		for (String code : new String[] {"1", "2", "7"}) {
			// Robolectric clears logs between tests but not between rounds of this loop, so each
			// code's count starts from zero.
			ShadowLog.clear();
			System.setProperty("gp.initCode", code);
			launch()._loginTGameSDK();
			// Codes 1 and 2 give four init results, the first plus three retries, while 7 gives
			// one; in every case no message reaches the game.
			assertEquals(code.equals("7") ? 1 : 4, initResults());
			assertTrue(messages().isEmpty());
		}
	}

	@Test
	public void loginFailureSendsNothing() {
		launch()._loginTGameSDK();
		assertTrue(messages().isEmpty());
	}

	@Test
	public void buyKeepsDefaultsFromMissingKeyAndLeavesBadCountUnset() {
		MainActivity activity = launch();
		activity._buyTGameSDK("{\"price\":\"6\",\"id\":\"A1\",\"product_id\":\"p9\"}");
		activity._buyTGameSDK("{\"price\":\"6\",\"nums\":\"x\",\"id\":\"A1\",\"product_id\":\"p9\"}");
		// In the first call price is filled but id and serial keep their default 1, so a missing
		// "nums" leaves the fields after it unset; a non-numeric "nums" leaves count at 0 while
		// the fields after it are still filled.
		assertEquals(Arrays.asList("buy id=1 name=商品名称 price=6.0 count=1 serial=1 des=订单描述信息",
				"buy id=p9 name=商品名称 price=6.0 count=0 serial=A1 des=订单描述信息"), logs("GPSDK"));
	}

	@Test
	public void nullPayResultIsDropped() throws Exception {
		MainActivity activity = launch();
		Field field = MainActivity.class.getDeclaredField("mPayObsv");
		field.setAccessible(true);
		((IGPPayObsv) field.get(activity)).onPayFinish(null);
	}

	@Test
	public void otherExitChoiceStaysInGame() {
		System.setProperty("gp.exitCode", "2");
		MainActivity activity = launch();
		activity._escapeTGameSDK();
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void nullDeviceIdAndMacAreSentAsNullText() {
		MainActivity activity = launch();
		shadowOf(activity.getSystemService(WifiManager.class).getConnectionInfo()).setMacAddress(null);
		activity._initTGameSDK();
		activity._getDeviceInfo();
		List<String> sent = messages();
		assertEquals("MyMsgObj IDFA null", sent.get(4));
		assertEquals("MyMsgObj MACAddress null", sent.get(5));
		// With gp.uid unset, init sends its 9 lines (indices 0 to 8) and no token frame, so the
		// device frame starts at 9, deviceid is 10 and mac is 11.
		assertEquals("MyMsgObj DeviceInfoArr set" + S + "mac" + S + "null", sent.get(9 + 2));
	}
}
