/*
 * Lets the user add a device to an address by scanning or typing its serial number, then
 * registering it with the server. At creation it fetches the address's existing devices on a
 * background thread. From that list it keeps the controller id (prefix "M") and the sensors
 * (prefix "G"), which the confirm handler checks before calling addDevice. Scanner results arrive
 * through onActivityResult with request code 1. A broadcast with action MANUAL_INPUT_DEVICE can
 * also fill in the result text. Both network calls send a GET query, read the whole body into a
 * field, then parse it as JSON on the UI thread.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.tairan.adapter.HostInfo;
import com.velviria.tairan.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A single onClick serves the scan icon, the confirm text and the confirm button, and tells them
 * apart by view id.
 */
public class ShowDevicesActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = ShowDevicesActivity.class.getSimpleName();

	private Activity activity;
	private RelativeLayout backLayout;

	private RelativeLayout remarksLayout;
	private ImageView scanIcon;
	private EditText remarksInput;
	private TextView resultText;
	private EditText serialNumberInput;
	private Button confirmButton;

	private TextView confirmText;

	/**
	 * userId and password come from PreferenceUtils and addressId from the "AddressId" intent
	 * extra; all three are sent with both server requests.
	 */
	private String userId;
	private String password;
	private String addressId;
	/**
	 * Built up on the worker thread, then read by the UI-thread runnable that is posted only after
	 * the body has been fully read.
	 */
	private String addressInfoResult = "";
	/**
	 * Stays null unless the loaded list holds an id starting with "M"; once set, adding another
	 * "M" code is refused.
	 */
	private String hostDeviceId;
	private ArrayList<HostInfo> devices = new ArrayList<HostInfo>();
	/**
	 * Holds only the loaded entries whose id starts with "G"; its size is compared with 3 when a
	 * sensor is added.
	 */
	private ArrayList<HostInfo> sensors = new ArrayList<HostInfo>();
	private String addDeviceResult = "";

	/**
	 * Reacts only to the MANUAL_INPUT_DEVICE action and ignores an empty "result" extra; otherwise
	 * it shows the result text together with the remarks and confirm controls.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.velviria.tairan.MANUAL_INPUT_DEVICE".equals(intent
					.getAction())) {
				String result = intent.getStringExtra("result");
				if (!TextUtils.isEmpty(result)) {
					resultText.setVisibility(View.VISIBLE);
					remarksLayout.setVisibility(View.VISIBLE);
					confirmButton.setVisibility(View.VISIBLE);
					resultText.setText(result);
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_devices_activity);

		// Translucent status and navigation bars need API 19 (KitKat) or later, so older devices
		// keep the default window.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		activity = this;
		backLayout = (RelativeLayout) findViewById(R.id.back_rl);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scanIcon = (ImageView) findViewById(R.id.scan_device_iv);
		scanIcon.setOnClickListener(this);
		resultText = (TextView) findViewById(R.id.show_device_result);
		confirmText = (TextView) findViewById(R.id.confirm_tv);
		confirmText.setOnClickListener(this);
		remarksInput = (EditText) findViewById(R.id.input_remarks);
		remarksLayout = (RelativeLayout) findViewById(R.id.input_remarks_rl);
		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);
		serialNumberInput = (EditText) findViewById(R.id.input_serial_number_et);
		// Switches the screen between scan mode and manual-entry mode as the serial number field
		// changes.
		serialNumberInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.d(TAG, "Lanceli ET beforeTextChanged");
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d(TAG, "Lanceli ET afterTextChanged");
				// Clearing the field restores scan mode: the scan icon is back, remarks and the
				// confirm button are hidden, and the keyboard is closed.
				if (TextUtils.isEmpty(s)) {
					confirmText.setVisibility(View.GONE);
					scanIcon.setVisibility(View.VISIBLE);
					remarksLayout.setVisibility(View.INVISIBLE);
					confirmButton.setVisibility(View.INVISIBLE);
					// 关闭软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							serialNumberInput.getWindowToken(), 0);
				} else {
					// Any typed text swaps the scan icon for the confirm text, which the user taps
					// to accept the manual entry.
					confirmText.setVisibility(View.VISIBLE);
					scanIcon.setVisibility(View.GONE);
				}
			}
		});

		userId = PreferenceUtils.getUid(this);
		password = PreferenceUtils.getPassword(this);
		addressId = getIntent().getStringExtra("AddressId");
		Log.d(TAG, "LANCELI ShowDeviceActivity mAddressId=" + addressId);
		// The list is loaded once per creation, so the host and sensor limits in onClick reflect
		// the address as it was when the screen opened.
		loadAddressDevices(userId, password, addressId);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onResume; the receiver stays registered until the
		// activity is destroyed.
		unregisterResultReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerResultReceiver();
	}

	/**
	 * Runs the network request off the UI thread and posts the parsing back to it, so hostDeviceId
	 * and sensors are only written on the thread that onClick reads them from.
	 */
	private void loadAddressDevices(final String userId,
			final String password, final String addressId) {
		new Thread() {
			@Override
			public void run() {
				try {
					// Each query value is URL-encoded as UTF-8, so characters such as '&' or
					// spaces in the credentials cannot break the query string.
					String uri = "http://api.example/api/ApiGetAddressDevices.php?uid=" + URLEncoder.encode(userId, "UTF-8") + "&pwd="
							+ URLEncoder.encode(password, "UTF-8") + "&AddressId=" + URLEncoder.encode(addressId, "UTF-8");
					URL url = new URL(uri);
					// The regex replaces the pwd value with asterisks so the password does not
					// reach the log.
					Log.i(TAG, "lance ShowDevicesActivity getAddressInfo uri==="
							+ uri.replaceAll("pwd=[^&]*", "pwd=***"));
					HttpURLConnection httpConn = (HttpURLConnection) url
							.openConnection();
					httpConn.setRequestMethod("GET");
					httpConn.setDoInput(true);
					httpConn.setRequestProperty("Accept-Charset", "UTF-8");
					httpConn
							.setRequestProperty("User-Agent",
									"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
					httpConn.setRequestProperty("contentType", "UTF-8");
					// Connect and read each wait up to 50000 ms, that is 50 seconds, before the
					// request fails into the catch below.
					httpConn.setConnectTimeout(50000);
					httpConn.setReadTimeout(50000);
					InputStream is = httpConn.getInputStream();
					InputStreamReader in = new InputStreamReader(is);
					BufferedReader buffer = new BufferedReader(in);
					String inputLine = null;
					// Reset before reading, so a second load does not append to an earlier
					// response.
					addressInfoResult = "";
					while ((inputLine = buffer.readLine()) != null) {
						addressInfoResult += inputLine + "\n";
					}
					in.close();
					Log.i(TAG,
							"lanceli ShowDevicesActivity getAddressInfo resultData2==="
									+ addressInfoResult);
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								JSONObject dataJson = new JSONObject(addressInfoResult);
								String status = dataJson.optString("status");
								// Only a status of "ok" is processed; any other status leaves
								// hostDeviceId and sensors unchanged.
								if ("ok".equals(status)) {
									Log.d(TAG,
											"LANCEYUE ShowDevicesActivity getAddressInfo ok");
									JSONArray array = dataJson
											.getJSONArray("list");
									HostInfo device = null;
									for (int i = 0; i < array.length(); i++) {
										device = new HostInfo();
										JSONObject json = array.getJSONObject(i);
										String deviceId = json.optString("DeviceId");
										device.deviceId = deviceId;
										device.name = json.optString("Name");
										device.firmware = json.optString("Firmware");
										device.type = json.optString("Type");
										device.password = json.optString("Password");
										device.status = json.optString("Status");
										device.batteryLevel = json.optString("BatteryLevel");
										device.lastActivity = json.optString("LastActivity");
										device.isOnline = json.optString("isOnline");
										device.bindingStatus = json.optString("binding_status");
										device.deviceName = json.optString("DeviceName");
										// Example: ids "M01", "G1" and "G2" give hostDeviceId
										// "M01" and two sensors. Entries with any other prefix, or
										// no id, are built and then dropped. A later "M" entry
										// replaces an earlier one.
										if (!TextUtils.isEmpty(deviceId)) {
											if (deviceId.startsWith("M")) {
												hostDeviceId = deviceId;
											} else if (deviceId
													.startsWith("G")) {
												sensors.add(device);
											}
										}
									}
								}
							} catch (Exception e) {
								// A malformed entry stops the loop, and entries already handled
								// keep their effect.
								e.printStackTrace();
							}
						}
					});
					// The connection can close right after posting, because the runnable reads
					// only addressInfoResult.
					httpConn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Sends the add request; unlike the other values, action goes into the query unencoded, which
	 * works for plain words such as "add".
	 */
	private void addDevice(final String userId, final String password,
						   final String addressId, final String action, final String deviceId,
						   final String devicePwd, final String content) {
		new Thread() {
			@Override
			public void run() {
				try {
					String uri = "http://api.example/api/ApiModifyDevice.php?uid=" + URLEncoder.encode(userId, "UTF-8") + "&pwd="
							+ URLEncoder.encode(password, "UTF-8") + "&AddressId=" + URLEncoder.encode(addressId, "UTF-8") + "&Action=" + action
							+ "&DeviceId=" + URLEncoder.encode(deviceId, "UTF-8") + "&DevicePWD=" + URLEncoder.encode(devicePwd, "UTF-8") + "&Content=" + URLEncoder.encode(content, "UTF-8");
					URL url = new URL(uri);
					// The group $1 keeps the parameter name, so both pwd and DevicePWD show as
					// name=*** in the log.
					Log.i(TAG, "lance ShowDevicesActivity uri==="
							+ uri.replaceAll("(pwd|DevicePWD)=[^&]*", "$1=***"));
					HttpURLConnection httpConn = (HttpURLConnection) url
							.openConnection();
					httpConn.setRequestMethod("GET");
					httpConn.setDoInput(true);
					httpConn.setRequestProperty("Accept-Charset", "UTF-8");
					httpConn
							.setRequestProperty("User-Agent",
									"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
					httpConn.setRequestProperty("contentType", "UTF-8");
					httpConn.setConnectTimeout(50000);
					httpConn.setReadTimeout(50000);
					InputStream is = httpConn.getInputStream();
					InputStreamReader in = new InputStreamReader(is);
					BufferedReader buffer = new BufferedReader(in);
					String inputLine = null;
					addDeviceResult = "";
					while ((inputLine = buffer.readLine()) != null) {
						addDeviceResult += inputLine + "\n";
					}
					in.close();
					Log.i(TAG,
							"lanceli ShowDevicesActivity addDevice resultData==="
									+ addDeviceResult);
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								JSONObject dataJson = new JSONObject(addDeviceResult);
								String status = dataJson.optString("status");
								// Success closes the screen; any other status shows the failure
								// toast and leaves the entered data in place for another try.
								if ("ok".equals(status)) {
									finish();
								} else {
									Log.d(TAG,
											"LANCEYUE ShowDevicesActivity faild");
									Toast.makeText(
											activity,
											activity.getResources()
													.getString(R.string.add_device_failed),
											Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					httpConn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Registered in onResume, so broadcasts are only handled while the activity is in the
	 * foreground or resuming.
	 */
	private void registerResultReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.velviria.tairan.MANUAL_INPUT_DEVICE");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	private void unregisterResultReceiver() {
		unregisterReceiver(mBroadcastReceiver);
	}

	// 字母跟数字随机以及大小写
	public String randomString(int length) {
		String resultStr = "";
		// SecureRandom is used because the string becomes the device password in the confirm
		// handler.
		Random random = new SecureRandom();
		for (int i = 0; i < length; i++) {
			// A digit and a letter are equally likely, and letters are equally split between upper
			// and lower case.
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num"; // 输出字母还是数字
			if ("char".equalsIgnoreCase(charOrNum)) // 字符串
			{
				int choice = random.nextInt(2) % 2 == 0 ? 65 : 97; // 取得大写字母还是小写字母
				// Example: choice 97 plus nextInt(26) returning 2 gives 'c'; choice 65 with 25
				// gives 'Z'. Length 0 or less returns an empty string.
				resultStr += (char) (choice + random.nextInt(26));
			} else if ("num".equalsIgnoreCase(charOrNum)) // 数字
			{
				resultStr += String.valueOf(random.nextInt(10));
			}
		}
		return resultStr;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 is the one used when the scanner is started from onClick.
		case 1:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				Log.d(TAG, "lanceli ShowDevicesActivity code=" + result);
				if (!TextUtils.isEmpty(result)) {
					// setText fires the text watcher at once, which shows the confirm text and
					// hides the scan icon. The two visibility lines further down undo that,
					// because a scanned code needs no manual confirmation.
					serialNumberInput.setText(result);
					remarksLayout.setVisibility(View.VISIBLE);
					confirmButton.setVisibility(View.VISIBLE);
					// The remarks field is prefilled with a localized label for a controller or a
					// sensor; other prefixes leave whatever the user typed.
					if (result.startsWith("M")) {
						remarksInput.setText(activity.getResources().getString(
								R.string.smart_controller));
					} else if (result.startsWith("G")) {
						remarksInput.setText(activity.getResources().getString(
								R.string.smart_sensor));
					}
					confirmText.setVisibility(View.GONE);
					scanIcon.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scan_device_iv:
			Intent intent = new Intent();
			intent.setClass(this, MipcaActivityCapture.class);
			// CLEAR_TOP makes sure the scanner is the top activity again if it is already in the
			// back stack.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 1);
			break;
		case R.id.confirm_tv:
			// Accepts a typed serial number: closes the keyboard, reveals the remarks and confirm
			// controls, and suggests a remark from the trimmed prefix.
			confirmText.setVisibility(View.GONE);
			remarksLayout.setVisibility(View.VISIBLE);
			scanIcon.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.VISIBLE);
			// 关闭软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(serialNumberInput.getWindowToken(), 0);
			if (serialNumberInput.getText().toString().trim().startsWith("M")) {
				remarksInput.setText(activity.getResources().getString(
						R.string.smart_controller));
			} else if (serialNumberInput.getText().toString().trim()
					.startsWith("G")) {
				remarksInput.setText(activity.getResources().getString(
						R.string.smart_sensor));
			}
			break;
		case R.id.confirm:
			// Every confirm press makes a new 8-character password, which is sent as DevicePWD
			// with the add request.
			String devicePassword = randomString(8);
			String code = serialNumberInput.getText().toString().trim();
			String content = remarksInput.getText().toString().trim();
			// Order matters: empty remarks only warns and stays on the screen, while a duplicate
			// host or a fourth sensor warns and closes it.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(activity,
						activity.getResources()
								.getString(R.string.please_input_remarks),
						Toast.LENGTH_SHORT).show();
			} else if (!TextUtils.isEmpty(hostDeviceId) && code.startsWith("M")) {
				Toast.makeText(activity,
						activity.getResources()
								.getString(R.string.address_exist_host),
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (sensors.size() >= 3 && code.startsWith("G")) {
				Toast.makeText(activity,
						activity.getResources().getString(
								R.string.address_had_three_sensor),
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				addDevice(userId, password, addressId, "add", code,
						devicePassword, content);
			}
			break;
		}
	}

}
