/*
 * Tests the main screen against HOMES: five addresses whose hosts and sensors cover each display
 * state, plus nine events on the first address. open(json) starts the server, stores the signed-in
 * account and builds the activity; the no-argument open also lets the 2-second refresh run until
 * the first address's host shows the valve as open. pick switches addresses through the drawer,
 * longPress holds a finger on a list row, dialog and answer check and fill the app's dialogs, and
 * backend reads the server directly to confirm a change was saved. The tests cover the drawer, the
 * host and sensor panels, adding, renaming and deleting addresses and devices, valve control, the
 * history lists and the links to other screens.
 */
package com.velviria.tairan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velviria.tairan.adapter.AddressDevicesAdapter;
import com.velviria.tairan.adapter.HostInfo;
import com.velviria.tairan.history.HistoryItem;
import com.velviria.tairan.utils.DateUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

	/** Five addresses: 1 host open + normal/alarm/fault sensors + nine events; 2 host closed + low power and two offline
	 * sensors; 3 host and sensor being configured + a sensor of unknown state; 4 host offline; 5 one sensor only. */
	static final String HOMES = """
			{"users":[{"uid":"1","mobile":"13800000000","pwd":"12 3&4+5"}],
			 "addresses":[{"home_id":"1","uid":"1","home_name":"家"},{"home_id":"2","uid":"1","home_name":"公司"},
			  {"home_id":"3","uid":"1","home_name":"仓库"},{"home_id":"4","uid":"1","home_name":"老宅"},{"home_id":"5","uid":"1","home_name":"车库"}],
			 "devices":[
			  {"AddressId":"1","DeviceId":"M1","Name":"主阀","Password":"p1","Status":"O","isOnline":"Y","binding_status":"confirmed"},
			  {"AddressId":"1","DeviceId":"G1","Name":"厨房","Status":"G","BatteryLevel":"80","isOnline":"Y","binding_status":"confirmed"},
			  {"AddressId":"1","DeviceId":"G2","Name":"客厅","Status":"A","BatteryLevel":"80","isOnline":"Y","binding_status":"confirmed"},
			  {"AddressId":"1","DeviceId":"G3","Name":"卧室","Status":"E","BatteryLevel":"80","isOnline":"Y","binding_status":"confirmed"},
			  {"AddressId":"2","DeviceId":"M2","Name":"二号","Status":"C","isOnline":"Y","binding_status":"confirmed"},
			  {"AddressId":"2","DeviceId":"G4","Name":"甲","Status":"G","BatteryLevel":"0","isOnline":"Y","binding_status":"confirmed"},
			  {"AddressId":"2","DeviceId":"G5","Name":"乙","Status":"G","BatteryLevel":"80","isOnline":"N","binding_status":"confirmed"},
			  {"AddressId":"2","DeviceId":"G6","Name":"丙","Status":"N","BatteryLevel":"80","isOnline":"Y","binding_status":"confirmed"},
			  {"AddressId":"3","DeviceId":"M3","Name":"三号","Status":"O","isOnline":"N","binding_status":"pending"},
			  {"AddressId":"3","DeviceId":"G7","Name":"丁","Status":"G","isOnline":"N","binding_status":"pending"},
			  {"AddressId":"3","DeviceId":"G8","Name":"戊","Status":"X","BatteryLevel":"80","isOnline":"Y","binding_status":"confirmed"},
			  {"AddressId":"4","DeviceId":"M4","Name":"四号","Status":"O","isOnline":"N","binding_status":"confirmed"},
			  {"AddressId":"5","DeviceId":"G9","Name":"己","Status":"G","BatteryLevel":"80","isOnline":"Y","binding_status":"confirmed"}],
			 "events":[{"event_id":"1","AddressId":"1","event_content":"online","event_time":"2026-12-01 01:00:00","DeviceId":"M1"},
			  {"event_id":"2","AddressId":"1","event_content":"offline","event_time":"2026-12-01 02:00:00","DeviceId":"M1"},
			  {"event_id":"3","AddressId":"1","event_content":"online","event_time":"2026-12-01 03:00:00","DeviceId":"M1"},
			  {"event_id":"4","AddressId":"1","event_content":"online","event_time":"2026-12-01 04:00:00","DeviceId":"G1"},
			  {"event_id":"5","AddressId":"1","event_content":"online","event_time":"2026-12-01 05:00:00","DeviceId":"G2"},
			  {"event_id":"6","AddressId":"1","event_content":"online","event_time":"2026-12-01 06:00:00","DeviceId":"G3"},
			  {"event_id":"7","AddressId":"1","event_content":"offline","event_time":"2026-12-01 07:00:00","DeviceId":"G3"},
			  {"event_id":"8","AddressId":"1","event_content":"online","event_time":"2026-12-01 08:00:00","DeviceId":"G3"},
			  {"event_id":"9","AddressId":"1","event_content":"alarm","event_time":"2026-12-01 09:00:00","DeviceId":"G2"}]}
			""";

	private MainActivity activity;

	/**
	 * The order is fixed: the server is listening and the account is stored before the activity is
	 * set up.
	 */
	private void open(String json) throws Exception {
		startServer(json);
		signIn();
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	/** Opens the main screen on the first address, once its devices have been shown. */
	private void open() throws Exception {
		open(HOMES);
		refreshUntil(() -> text(R.id.host_status_tv).equals(string(R.string.valve_open)));
	}

	private String text(int id) {
		return text(activity, id);
	}

	private boolean shown(int id) {
		return activity.findViewById(id).isShown();
	}

	private ListView addresses() {
		return activity.findViewById(R.id.address_list);
	}

	/**
	 * getChildAt counts visible children, so the position matches the adapter position only while
	 * the list is not scrolled.
	 */
	private String row(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/** Picks an address in the drawer and waits for the next refresh. */
	private void pick(int position, BooleanSupplier until) throws InterruptedException {
		// The header click opens the drawer before the row is clicked; the row's position is also
		// passed as its id.
		click(activity, R.id.iv_header);
		ListView list = addresses();
		list.performItemClick(list.getChildAt(position), position, position);
		refreshUntil(until);
	}

	/**
	 * Each event is followed by 100 ms of main-thread time, so the handlers a gesture schedules
	 * get to run.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * The finger rests on the row for about 1.1 seconds (the 100 ms after DOWN plus ten more
	 * idles), longer than the platform's long-press timeout, so the list sees a long press and not
	 * a tap.
	 */
	private static void longPress(ListView list, int position) {
		View row = list.getChildAt(position);
		touch(list, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10);
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		touch(list, MotionEvent.ACTION_UP, 10, row.getTop() + 10);
	}

	/**
	 * The latest dialog must be on screen and carry the expected title before a test reads or
	 * answers it.
	 */
	private static Dialog dialog(int title) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(string(title), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		return dialog;
	}

	/**
	 * The editable or read-only text is the first child of the dialog's content area.
	 */
	private static TextView content(Dialog dialog) {
		return (TextView) ((ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(0);
	}

	/**
	 * A null text leaves the content as it is, for dialogs that only confirm; the dialog must be
	 * closed after the button click.
	 */
	private static void answer(Dialog dialog, int button, String text) {
		if (text != null) {
			content(dialog).setText(text);
		}
		assertTrue(dialog.findViewById(button).performClick());
		assertTrue(!dialog.isShowing());
	}

	/**
	 * Reads an API page for address 1 as user 1, with the password URL-encoded.
	 */
	private static String backend(String path) {
		return get("http://api.smarthome.example/api/" + path + "?uid=1&pwd=" + PWD_QUERY + "&AddressId=1");
	}

	@Test
	public void drawerOpensByDragOrHeaderAndClosesOnATap() throws Exception {
		// The drawer does not need device data, so no refresh is waited for.
		open(HOMES);
		View drawer = activity.findViewById(R.id.dl);
		View panel = ((ViewGroup) drawer).getChildAt(1);
		View header = activity.findViewById(R.id.iv_header);
		// Dragging from x=20 to x=260 opens the panel to 70% of the drawer's width and fades the
		// header out.
		touch(drawer, MotionEvent.ACTION_DOWN, 20, 300);
		touch(drawer, MotionEvent.ACTION_MOVE, 120, 300);
		touch(drawer, MotionEvent.ACTION_MOVE, 260, 300);
		touch(drawer, MotionEvent.ACTION_UP, 260, 300);
		assertEquals(drawer.getWidth() * 0.7f, panel.getTranslationX(), 1);
		assertEquals(0f, header.getAlpha(), 0.01);
		// A tap at x=300 on the open drawer closes it and brings the header back.
		touch(drawer, MotionEvent.ACTION_DOWN, 300, 300);
		touch(drawer, MotionEvent.ACTION_UP, 300, 300);
		assertEquals(0f, panel.getTranslationX(), 0);
		assertEquals(1f, header.getAlpha(), 0.01);
		click(activity, R.id.iv_header);
		assertTrue(panel.getTranslationX() > 0);
	}

	@Test
	public void drawerListsTheAddressesAndPickingOneShowsIt() throws Exception {
		open();
		// Five addresses plus one more row: the add-address footer.
		assertEquals(6, addresses().getChildCount());
		assertEquals("车库", row(addresses(), 4, R.id.item_device_list_tv));
		assertEquals("家", text(R.id.main_home_name));
		// The history section shows for address 1, which has events, and hides after switching to
		// address 2, which has none.
		waitFor(() -> shown(R.id.show_history_event_lin));
		pick(1, () -> text(R.id.host_name_tv).equals("二号"));
		assertEquals("公司", text(R.id.main_home_name));
		assertEquals(0f, ((ViewGroup) activity.findViewById(R.id.dl)).getChildAt(1).getTranslationX(), 0);
		waitFor(() -> !shown(R.id.show_history_event_lin));
	}

	@Test
	public void hostPanelShowsEachHostState() throws Exception {
		open();
		// Each pair is the status text and host icon for addresses 1 to 4: open, closed, binding
		// still pending, and offline.
		int[][] states = {{R.string.valve_open, R.drawable.host_online}, {R.string.valve_off, R.drawable.host_close},
				{R.string.host_not_configured, R.drawable.host_not_set}, {R.string.host_offline, R.drawable.host_offline}};
		for (int i = 0; i < states.length; i++) {
			int[] state = states[i];
			pick(i, () -> text(R.id.host_status_tv).equals(string(state[0])));
			assertEquals(state[1], shadowOf(((ImageView) activity.findViewById(R.id.host_type_iv)).getDrawable()).getCreatedFromResId());
			assertTrue(shown(R.id.show_host_info_lin) && !shown(R.id.no_host_lin));
		}
		// Address 5 has a sensor but no host: the no-host panel replaces the host panel while the
		// sensors still show.
		pick(4, () -> shown(R.id.no_host_lin));
		assertTrue(!shown(R.id.show_host_info_lin));
		assertTrue(shown(R.id.show_sensor_lin));
	}

	@Test
	public void sensorGridShowsEachSensorState() throws Exception {
		open();
		// Three rows per address for the first three. Address 1: statuses G, A, E. Address 2:
		// battery 0, isOnline N, then Status N on an online sensor, which shows the offline text
		// with the online wifi icon. Address 3: a pending binding, then Status X.
		Object[][] rows = {{"正常", R.drawable.main_normal, R.drawable.wifi_on}, {"报警中", R.drawable.main_alarm, R.drawable.wifi_on},
				{"故障", R.drawable.main_trouble, R.drawable.wifi_on}, {"电量低", R.drawable.main_gray, R.drawable.wifi_on},
				{"离线", R.drawable.main_gray, R.drawable.wifi_off}, {"离线", R.drawable.main_gray, R.drawable.wifi_on},
				{"配置中", R.drawable.main_gray, R.drawable.wifi_off}, {"未知", R.drawable.main_gray, R.drawable.wifi_on}};
		GridView grid = activity.findViewById(R.id.sensor_gridview);
		for (int i = 0; i < rows.length; i++) {
			Object status = rows[i][0];
			// Every third row switches to the next address and waits until its first sensor shows
			// the expected status.
			if (i % 3 == 0) {
				pick(i / 3, () -> ((TextView) grid.getChildAt(0).findViewById(R.id.sensor_status_tv)).getText().toString().equals(status));
			}
			View item = grid.getChildAt(i % 3);
			assertEquals(rows[i][0], ((TextView) item.findViewById(R.id.sensor_status_tv)).getText().toString());
			assertEquals(rows[i][1], shadowOf(((ImageView) item.findViewById(R.id.sensor_status_img)).getDrawable()).getCreatedFromResId());
			assertEquals(rows[i][2], shadowOf(((ImageView) item.findViewById(R.id.wifi_icon)).getDrawable()).getCreatedFromResId());
		}
		// Address 3 lists two sensors, because M3 is its host and not a sensor.
		assertEquals(2, grid.getChildCount());
	}

	@Test
	public void addressesAreAddedFromTheFooterAndAddHomeButNotWithAnEmptyName() throws Exception {
		// An account with no addresses: the empty panel shows and the title falls back to the app
		// name.
		open("{\"users\":[{\"uid\":\"1\",\"mobile\":\"13800000000\",\"pwd\":\"" + PWD + "\"}]}");
		assertTrue(shown(R.id.show_no_info_lin) && !shown(R.id.show_info_sv));
		assertEquals(string(R.string.tairan_smart_home), text(R.id.main_home_name));
		click(activity, R.id.main_add_address_tv);
		assertTrue(((ViewGroup) activity.findViewById(R.id.dl)).getChildAt(1).getTranslationX() > 0);
		// With no addresses the footer is the only row, and clicking it asks for a name.
		assertTrue(addresses().getChildAt(0).performClick());
		answer(dialog(R.string.modify_address), R.id.dialog_positive, "新家");
		waitFor(() -> text(R.id.main_home_name).equals("新家"));
		assertTrue(!shown(R.id.show_no_info_lin) && shown(R.id.show_info_sv));
		click(activity, R.id.add_my_home_rel);
		// An empty name only toasts and adds nothing.
		answer(dialog(R.string.modify_address), R.id.dialog_positive, "");
		waitForToast(string(R.string.home_address_not_empty));
		click(activity, R.id.add_my_home_rel);
		answer(dialog(R.string.modify_address), R.id.dialog_positive, "公司");
		// The footer plus two addresses makes three rows; the new address goes second while the
		// one on screen stays.
		waitFor(() -> addresses().getChildCount() == 3);
		assertEquals("公司", row(addresses(), 1, R.id.item_device_list_tv));
		assertEquals("新家", text(R.id.main_home_name));
	}

	@Test
	public void longPressOnTheHomeNameRenamesTheAddress() throws Exception {
		open();
		assertTrue(activity.findViewById(R.id.main_home_name).performLongClick());
		answer(dialog(R.string.modify_address), R.id.dialog_positive, "老家");
		// The title changes at once; the drawer row changes only after the list is reloaded, and
		// the backend is read to confirm the save.
		assertEquals("老家", text(R.id.main_home_name));
		waitFor(() -> row(addresses(), 0, R.id.item_device_list_tv).equals("老家"));
		assertTrue(backend("ApiGetMyAddress.php").contains("\"老家\""));
	}

	@Test
	public void longPressOnAnAddressDeletesItOnceConfirmed() throws Exception {
		open();
		click(activity, R.id.iv_header);
		longPress(addresses(), 1);
		Dialog dialog = dialog(R.string.delete_address);
		assertEquals("公司", content(dialog).getText().toString());
		answer(dialog, R.id.dialog_positive, null);
		// Four addresses plus the footer remain, the next address moves up, and the address on
		// screen does not change.
		waitFor(() -> addresses().getChildCount() == 5);
		assertEquals("仓库", row(addresses(), 1, R.id.item_device_list_tv));
		assertTrue(!backend("ApiGetMyAddress.php").contains("公司"));
		assertEquals("家", text(R.id.main_home_name));
	}

	@Test
	public void deletingTheShownAddressShowsTheFirstOneLeft() throws Exception {
		open();
		click(activity, R.id.iv_header);
		longPress(addresses(), 0);
		answer(dialog(R.string.delete_address), R.id.dialog_positive, null);
		// Deleting the address on screen switches to the first one left, and the next refresh
		// shows its host.
		waitFor(() -> text(R.id.main_home_name).equals("公司"));
		refreshUntil(() -> text(R.id.host_name_tv).equals("二号"));
	}

	@Test
	public void longPressOnTheHostNameRenamesTheHost() throws Exception {
		open();
		assertTrue(activity.findViewById(R.id.host_name_tv).performLongClick());
		Dialog dialog = dialog(R.string.modify_host_name);
		assertEquals("主阀", content(dialog).getText().toString());
		answer(dialog, R.id.dialog_positive, "总阀");
		assertEquals("总阀", text(R.id.host_name_tv));
		// The rename is written in the background, so the backend is polled until it holds the new
		// name.
		waitFor(() -> {
			try {
				return backend("ApiGetAddressDevices.php").contains("\"总阀\"");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void renamesThatCannotReachTheBackendEndTheirWorkers() throws Exception {
		open();
		// With the server stopped, both rename requests fail; workersEnd waits until no thread is
		// running code in a nested class of MainActivity or of AddressDevicesAdapter.
		server.stop();
		assertTrue(activity.findViewById(R.id.host_name_tv).performLongClick());
		answer(dialog(R.string.modify_host_name), R.id.dialog_positive, "总阀");
		workersEnd(MainActivity.class);
		// Grid child 1 is the second sensor of address 1.
		View item = ((GridView) activity.findViewById(R.id.sensor_gridview)).getChildAt(1);
		assertTrue(item.findViewById(R.id.sensor_name_tv).performLongClick());
		answer(dialog(R.string.modify_sensor_name), R.id.dialog_positive, "阳台");
		workersEnd(AddressDevicesAdapter.class);
	}

	@Test
	public void lastActivityIsReadOnTheTwentyFourHourClock() {
		// parseToMillis returns milliseconds as text. A clock that reads hours as 1 to 12 would
		// take 12:30 as 00:30 and give 0 here, not 12 hours.
		assertEquals(12 * 3600 * 1000L, Long.parseLong(DateUtils.parseToMillis("2026-12-01 12:30:00"))
				- Long.parseLong(DateUtils.parseToMillis("2026-12-01 00:30:00")));
	}

	@Test
	public void longPressOnTheHostShowsItsSerialNumber() throws Exception {
		open();
		assertTrue(activity.findViewById(R.id.host_type_iv).performLongClick());
		Dialog dialog = dialog(R.string.host_serial_number);
		assertEquals("M1", content(dialog).getText().toString());
		answer(dialog, R.id.dialog_positive, null);
	}

	@Test
	public void valveIsClosedAndOpenedOnceConfirmed() throws Exception {
		open();
		// Closing is confirmed, toasted, and then seen in the next refresh.
		click(activity, R.id.close_host_iv);
		answer(dialog(R.string.close_valve), R.id.dialog_positive, null);
		waitForToast(string(R.string.host_notified_valve_off));
		refreshUntil(() -> text(R.id.host_status_tv).equals(string(R.string.valve_off)));
		click(activity, R.id.open_host_iv);
		// The negative button only closes the dialog; the later positive answer is what opens the
		// valve.
		answer(dialog(R.string.open_valve), R.id.dialog_negative, null);
		click(activity, R.id.open_host_iv);
		answer(dialog(R.string.open_valve), R.id.dialog_positive, null);
		waitForToast(string(R.string.host_notified_valve_open));
		refreshUntil(() -> text(R.id.host_status_tv).equals(string(R.string.valve_open)));
	}

	@Test
	public void valveOfAHostThatIsNotOnlineOnlyToasts() throws Exception {
		open();
		// Each row is an address index, the status to wait for, and which valve button to press: a
		// host still being configured and an offline host.
		int[][] hosts = {{2, R.string.host_not_configured, R.id.open_host_iv}, {3, R.string.host_offline, R.id.close_host_iv}};
		for (int[] host : hosts) {
			pick(host[0], () -> text(R.id.host_status_tv).equals(string(host[1])));
			Dialog before = ShadowDialog.getLatestDialog();
			click(activity, host[2]);
			waitForToast(string(R.string.host_not_start_work));
			// The latest dialog is the same object as before the click, so no confirmation was
			// shown.
			assertEquals(before, ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void longPressOnASensorNameRenamesIt() throws Exception {
		open();
		// Child 1 is the second sensor of address 1; the new name appears after a refresh.
		View item = ((GridView) activity.findViewById(R.id.sensor_gridview)).getChildAt(1);
		assertTrue(item.findViewById(R.id.sensor_name_tv).performLongClick());
		Dialog dialog = dialog(R.string.modify_sensor_name);
		assertEquals("客厅", content(dialog).getText().toString());
		answer(dialog, R.id.dialog_positive, "阳台");
		GridView grid = activity.findViewById(R.id.sensor_gridview);
		refreshUntil(() -> ((TextView) grid.getChildAt(1).findViewById(R.id.sensor_name_tv)).getText().toString().equals("阳台"));
	}

	@Test
	public void longPressOnASensorShowsItsSerialNumber() throws Exception {
		open();
		// Child 2 is the third sensor of address 1, so its serial is G3.
		assertTrue(((GridView) activity.findViewById(R.id.sensor_gridview)).getChildAt(2).performLongClick());
		Dialog dialog = dialog(R.string.sensor_serial_number);
		assertEquals("G3", content(dialog).getText().toString());
		answer(dialog, R.id.dialog_positive, null);
	}

	@Test
	public void historyShowsTheLatestSevenEventsNewestFirstAndOpensTheirDetails() throws Exception {
		open();
		ListView list = activity.findViewById(R.id.history_list);
		// Only seven of the nine events are listed, newest first: row 0 is event 9, the alarm, and
		// row 6 is event 3.
		waitFor(() -> list.getChildCount() == 7);
		assertEquals("子机G2报警，阀门已关闭", row(list, 0, R.id.item_history_list_tv));
		assertEquals("时间:2026-12-01 09:00:00", row(list, 0, R.id.item_history_list_time_tv));
		assertEquals("家", row(list, 0, R.id.item_history_list_address_tv));
		assertEquals("主机:M1上线", row(list, 6, R.id.item_history_list_tv));
		// Row 1 is event 8, and the intent it starts is used to build the details screen, which
		// shows that event's content, time and number.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HistoryDetailsActivity.class.getName(), intent.getComponent().getClassName());
		HistoryDetailsActivity details = Robolectric.buildActivity(HistoryDetailsActivity.class, intent).setup().get();
		assertEquals("内容==G3_上线", ((TextView) details.findViewById(R.id.history_content_tv)).getText().toString());
		assertEquals("时间==2026-12-01 08:00:00", ((TextView) details.findViewById(R.id.history_content_time_tv)).getText().toString());
		assertEquals("编号==8", ((TextView) details.findViewById(R.id.history_content_id_tv)).getText().toString());
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void moreShowsEveryEventOfTheAddressNewestFirst() throws Exception {
		open();
		click(activity, R.id.more_tv);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		MoreHistoryActivity more = Robolectric.buildActivity(MoreHistoryActivity.class, intent).setup().get();
		ListView list = more.findViewById(R.id.history_list);
		waitFor(() -> list.getChildCount() == 9);
		assertEquals("子机G2报警，阀门已关闭", row(list, 0, R.id.item_history_list_tv));
		assertEquals("主机:M1上线", row(list, 8, R.id.item_history_list_tv));
		assertEquals("家", row(list, 8, R.id.item_history_list_address_tv));
		// The last row is the oldest event; the HistoryItem passed to the next screen as
		// history_info is read back from its intent.
		list.performItemClick(list.getChildAt(8), 8, 8);
		HistoryItem item = (HistoryItem) shadowOf(more).getNextStartedActivity().getSerializableExtra("history_info");
		assertEquals("1", item.name);
	}

	@Test
	public void onlineShopSaysTheFunctionIsNotOpen() throws Exception {
		// The shop dialog needs no device data, so no refresh is waited for.
		open(HOMES);
		click(activity, R.id.online_shop_rel);
		Dialog dialog = dialog(R.string.online_shop);
		assertEquals(string(R.string.function_not_open), content(dialog).getText().toString());
		answer(dialog, R.id.dialog_positive, null);
	}

	@Test
	public void settingsAddDeviceAndUserCentreOpenTheirScreens() throws Exception {
		open();
		click(activity, R.id.iv_setting);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
		// The settings intent carries the host of address 1 and the address id; the add-device
		// intent passes the address id under "AddressId".
		assertEquals("M1", ((HostInfo) intent.getSerializableExtra("host_info")).deviceId);
		assertEquals("1", intent.getStringExtra("address_id"));
		click(activity, R.id.main_add_device_rel);
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowDevicesActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("AddressId"));
		click(activity, R.id.user_center_rel);
		assertEquals(UserCenterActivity.class, nextStarted(activity));
		// Nothing else was started, so each click opened exactly one screen.
		assertNull(nextStarted(activity));
	}
}
