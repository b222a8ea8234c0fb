package com.velviria.tairan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velviria.tairan.utils.PreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Shared set-up: the stand-in servers behind the proxy setting, a signed-in user, waiting for worker threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** The user's password: it holds characters that a URL reserves. */
	static final String PWD = "12 3&4+5", PWD_QUERY = URLEncoder.encode(PWD, StandardCharsets.UTF_8);

	/** One user (13800000000 / PWD) with one address, a host, three sensors and events. */
	static final String DATA = """
			{"users":[{"uid":"1","mobile":"13800000000","name":"13800000000","pwd":"12 3&4+5"}],
			 "addresses":[{"home_id":"1","uid":"1","home_name":"我的家"}],
			 "devices":[
			  {"AddressId":"1","DeviceId":"M10001","Name":"阀门主机","Firmware":"","Password":"ab12CD34","Status":"O","isOnline":"Y","binding_status":"confirmed"},
			  {"AddressId":"1","DeviceId":"G20001","Name":"厨房","Status":"G","BatteryLevel":"80","isOnline":"Y","binding_status":"confirmed"},
			  {"AddressId":"1","DeviceId":"G20002","Name":"客厅","Status":"A","BatteryLevel":"80","isOnline":"Y","binding_status":"confirmed"},
			  {"AddressId":"1","DeviceId":"G20003","Name":"卧室","Status":"G","BatteryLevel":"0","isOnline":"Y","binding_status":"confirmed"}],
			 "events":[{"event_id":"1","AddressId":"1","event_content":"online","event_time":"2026-12-01 08:00:00","DeviceId":"M10001"},
			  {"event_id":"2","AddressId":"1","event_content":"alarm","event_time":"2026-12-01 09:00:00","DeviceId":"G20002"}],
			 "device":{"id":"M10001","password":"00000000"}}
			""";

	protected StandInServer server;

	protected void startServer(String json) throws Exception {
		server = new StandInServer(json);
		server.start(Integer.getInteger("http.proxyPort"));
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	protected static void signIn() {
		PreferenceUtils.setUsername(RuntimeEnvironment.getApplication(), "13800000000");
		PreferenceUtils.setUid(RuntimeEnvironment.getApplication(), "1");
		PreferenceUtils.setPassword(RuntimeEnvironment.getApplication(), PWD);
	}

	/** Lets worker threads finish and their runOnUiThread work run, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			pause(20);
		}
	}

	/** Waits until no worker thread of the class is left, then runs what they handed to the main thread. */
	protected static void workersEnd(Class<?> owner) {
		waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(frame -> frame.getClassName().startsWith(owner.getName() + "$")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the main screen's 2-second refresh run until the condition holds. */
	protected static void refreshUntil(BooleanSupplier condition) {
		waitFor(() -> {
			if (condition.getAsBoolean()) {
				return true;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			pause(200);
			return false;
		});
	}

	/** A GET through the proxy setting, to the stand-in's backend or host device. */
	protected static String get(String url) {
		try (InputStream in = URI.create(url).toURL().openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Asks for an SMS code on the screen and reads it from the message the SMS stand-in got. */
	protected String requestCode(Activity activity, String phone) {
		int sent = server.messages.size();
		type(activity, R.id.input_phone_name, phone);
		click(activity, R.id.get_ver_code);
		waitForToast(string(R.string.send_vecode_succeed));
		return server.messages.get(sent).replaceAll(".*?(\\d{6}).*", "$1");
	}

	protected static void offline(Activity activity) {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void waitForToast(String expected) {
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertEquals(true, view.performClick());
	}

	protected static Class<?> nextStarted(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent() == null ? Object.class : classOf(intent);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
