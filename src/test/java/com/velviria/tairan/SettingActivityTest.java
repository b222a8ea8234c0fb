/*
 * Covers the settings reached from the main screen: configuring a host's Wi-Fi, deleting devices,
 * and showing host information, all against the test server. settings starts the server, signs in,
 * waits until the main screen shows the host, taps the settings icon and builds the
 * SettingActivity that was started. entry then clicks a list position and builds whatever screen
 * that click started, asserting its class; positions 0, 1 and 2 lead to configuration, deletion
 * and host information. main is kept in a field so a test can watch the main screen's host status
 * change after configuring.
 */
package com.velviria.tairan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velviria.tairan.adapter.HostInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTest {

	/** DATA with its host added but not configured yet. */
	static final String PENDING = DATA.replace("\"isOnline\":\"Y\",\"binding_status\":\"confirmed\"},",
			"\"isOnline\":\"N\",\"binding_status\":\"pending\"},");

	/**
	 * The device list of address 1, fetched straight from the server so a test can confirm what a
	 * screen changed on the backend.
	 */
	static final String DEVICES = "http://api.example/api/ApiGetAddressDevices.php?uid=1&pwd=" + PWD_QUERY + "&AddressId=1";

	private MainActivity main;

	/** Opens the main screen, waits for its host and opens the settings from it. */
	private SettingActivity settings(String json) throws Exception {
		startServer(json);
		signIn();
		main = Robolectric.setupActivity(MainActivity.class);
		// The settings icon is only tapped once the host from the server data is showing on the
		// main screen.
		refreshUntil(() -> text(main, R.id.host_name_tv).equals("阀门主机"));
		click(main, R.id.iv_setting);
		// The intent main actually started is used to build SettingActivity, so its extras reach
		// the screen.
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Builds a fresh row from the adapter instead of reading an attached child, so it works
	 * whether or not the list has been laid out; clicks use this view as their target.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Picks the settings entry and opens the screen it starts, which must be that screen. */
	private static <T extends Activity> T entry(SettingActivity settings, int position, Class<T> screen) {
		ListView list = settings.findViewById(R.id.setting_list);
		// The position doubles as the item id.
		list.performItemClick(row(list, position), position, position);
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Position 0 of the settings list is the Wi-Fi configuration entry.
	 */
	private ConnectDeviceActivity configure(String json) throws Exception {
		return entry(settings(json), 0, ConnectDeviceActivity.class);
	}

	/**
	 * Joins an included row's label and value with a space, the form the host-information
	 * assertions expect.
	 */
	private static String item(Activity activity, int id) {
		View row = activity.findViewById(id);
		return ((TextView) row.findViewById(R.id.item_host_general_tv)).getText() + " "
				+ ((TextView) row.findViewById(R.id.item_selected_content)).getText();
	}

	@Test
	public void hostJoinsTheNetworkPickedFromTheScanAndGoesOnline() throws Exception {
		ConnectDeviceActivity connect = configure(PENDING);
		// Before any change, the pending host shows as not configured on the main screen.
		assertEquals(string(R.string.host_not_configured), text(main, R.id.host_status_tv));
		ScanResult office = new ScanResult(), home = new ScanResult();
		office.SSID = "office";
		home.SSID = "home";
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		// Two scan results make row 1 the home network, whose name must come back through the
		// activity result.
		shadowOf(wifi).setScanResults(List.of(office, home));

		click(connect, R.id.auto_search_rel);
		Intent pick = shadowOf(connect).getNextStartedActivityForResult().intent;
		WifiListActivity list = Robolectric.buildActivity(WifiListActivity.class, pick).setup().get();
		View homeRow = row(list.getListView(), 1);
		assertEquals("home", ((TextView) homeRow.findViewById(R.id.title)).getText().toString());
		list.getListView().performItemClick(homeRow, 1, 1);
		// The list's result code and intent are handed to connect with receiveResult by hand,
		// which puts the picked name into the network field.
		shadowOf(connect).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("home", text(connect, R.id.manual_input_et));

		type(connect, R.id.input_wifi_secret_key_et, "wifi-pass");
		click(connect, R.id.host_boot);
		waitForToast(string(R.string.host_configure_succeed));
		assertTrue(connect.isFinishing());
		// On success the progress dialog has been dismissed, and the main screen is refreshed
		// until it reports the valve as open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		refreshUntil(() -> string(R.string.valve_open).equals(text(main, R.id.host_status_tv)));
	}

	@Test
	public void emptyNetworkAndAnotherHostAreRefused() throws Exception {
		// Only the data's "id" entry becomes M10002, which the device's id query then returns, so
		// the device reached is not the host being configured.
		ConnectDeviceActivity connect = configure(PENDING.replace("\"id\":\"M10001\"", "\"id\":\"M10002\""));
		click(connect, R.id.host_boot);
		// An empty network name is refused before any dialog is created.
		waitForToast(string(R.string.input_wifi_name));
		assertEquals(null, ShadowDialog.getLatestDialog());

		type(connect, R.id.manual_input_et, "home");
		click(connect, R.id.host_boot);
		// With a name entered, the progress dialog appears; the id mismatch then yields error_1
		// and the screen stays open.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		waitForToast(string(R.string.host_configure_error_1));
		assertFalse(connect.isFinishing());
		assertEquals("M10002", get("http://192.168.4.1/GetID?pwd=00000000"));
	}

	@Test
	public void anotherHostOnTheDevicePasswordIsRefusedOnce() throws Exception {
		// With the password values in the data changed as well as the id, the refusal must still
		// produce exactly one toast by the time the background work ends.
		ConnectDeviceActivity connect = configure(PENDING.replace("ab12CD34", "00000000").replace("\"id\":\"M10001\"", "\"id\":\"M10002\""));
		type(connect, R.id.manual_input_et, "home");
		click(connect, R.id.host_boot);
		waitForToast(string(R.string.host_configure_error_1));
		workersEnd(ConnectDeviceActivity.class);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void deviceErrorAnswerEndsWithTheErrorToast() throws Exception {
		// A different device password in the data makes configuration fail; the dialog must close
		// and the host must stay pending on the backend.
		ConnectDeviceActivity connect = configure(PENDING.replace("\"password\":\"00000000\"", "\"password\":\"11111111\""));
		type(connect, R.id.manual_input_et, "home");
		click(connect, R.id.host_boot);
		waitForToast(string(R.string.host_configure_error_1));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(get(DEVICES).contains("\"binding_status\":\"pending\""));
	}

	@Test
	public void backKeyLeavesTheConfigurationBeforeTheHostIsBooted() {
		// Built from a bare HostInfo with only deviceId set, so no server is involved; back must
		// finish the screen at once.
		HostInfo host = new HostInfo();
		host.deviceId = "M10001";
		Intent intent = new Intent().putExtra("host_info", host);
		ConnectDeviceActivity connect = Robolectric.buildActivity(ConnectDeviceActivity.class, intent).setup().get();
		connect.onBackPressed();
		assertTrue(connect.isFinishing());
	}

	@Test
	public void deletesTheCheckedDevices() throws Exception {
		// Position 1 opens deletion; the delete button only becomes visible after the device list
		// has loaded.
		DeleteDeviceActivity delete = entry(settings(DATA), 1, DeleteDeviceActivity.class);
		waitFor(() -> delete.findViewById(R.id.delete).getVisibility() == View.VISIBLE);
		ListView list = delete.findViewById(R.id.devices_list);
		assertEquals(4, list.getAdapter().getCount());

		// Select all toggles its own label and every checkbox; row 3 is the last of the four rows.
		click(delete, R.id.select_all);
		assertEquals(string(R.string.unslect_all), text(delete, R.id.select_all));
		assertTrue(((CheckBox) row(list, 3).findViewById(R.id.cbCheckBox)).isChecked());
		click(delete, R.id.select_all);
		assertEquals(string(R.string.select_all), text(delete, R.id.select_all));
		assertFalse(((CheckBox) row(list, 3).findViewById(R.id.cbCheckBox)).isChecked());

		// The final check shows that rows 1 and 3 hold G20001 and G20003, which are marked and
		// deleted, leaving two rows.
		list.performItemClick(row(list, 1), 1, 0);
		list.performItemClick(row(list, 3), 3, 0);
		click(delete, R.id.delete);
		waitForToast(string(R.string.delete_succeed));
		assertEquals(2, list.getAdapter().getCount());
		// The backend deletion is polled because it may land after the toast.
		waitFor(() -> {
			String left = get(DEVICES);
			return left.contains("M10001") && left.contains("G20002") && !left.contains("G20001") && !left.contains("G20003");
		});
	}

	@Test
	public void unreachableBackendIsReportedWhenDeletingOrLoading() throws Exception {
		SettingActivity settings = settings(DATA);
		DeleteDeviceActivity delete = entry(settings, 1, DeleteDeviceActivity.class);
		waitFor(() -> delete.findViewById(R.id.delete).getVisibility() == View.VISIBLE);
		ListView list = delete.findViewById(R.id.devices_list);
		list.performItemClick(row(list, 1), 1, 0);
		// Stopping the server after the list has loaded makes only the delete call fail.
		server.stop();
		click(delete, R.id.delete);
		waitForToast(string(R.string.network_unavailable));
		workersEnd(DeleteDeviceActivity.class);

		ShadowToast.reset();
		// Re-entering with the server down makes the load itself fail, and select all on the empty
		// list leaves its label unchanged.
		DeleteDeviceActivity unloaded = entry(settings, 1, DeleteDeviceActivity.class);
		waitForToast(string(R.string.network_unavailable));
		workersEnd(DeleteDeviceActivity.class);
		click(unloaded, R.id.select_all);
		assertEquals(string(R.string.select_all), text(unloaded, R.id.select_all));
	}

	@Test
	public void hostInformationShowsNameIdAndFirmware() throws Exception {
		// A HostInfo carrying only a firmware value then shows that value, so this screen reads
		// what it shows from the intent's host_info.
		HostGeneralActivity info = entry(settings(DATA), 2, HostGeneralActivity.class);
		assertEquals(string(R.string.host_name) + " 阀门主机", item(info, R.id.item1));
		assertEquals(string(R.string.host_id) + " M10001", item(info, R.id.item2));
		assertEquals(string(R.string.firmware_version) + " 1.0", item(info, R.id.item3));

		HostInfo host = new HostInfo();
		host.firmware = "2.1";
		info = Robolectric.buildActivity(HostGeneralActivity.class, new Intent().putExtra("host_info", host)).setup().get();
		assertEquals(string(R.string.firmware_version) + " 2.1", item(info, R.id.item3));
	}
}
