/*
 * Shows event history for one address. onCreate binds the ListView to the events list, takes the
 * address id and name from the launching Intent, and reads the uid and password from stored
 * preferences. Each onResume empties the list and starts a load. The load sends an HTTP GET on a
 * worker thread and keeps the raw reply in responseData. It then posts a Runnable that parses the
 * reply on the UI thread, refills events and passes them to the adapter. Tapping a row opens
 * HistoryDetailsActivity with that row's item.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velviria.tairan.history.HistoryItem;
import com.velviria.tairan.history.HistoryListAdapter;
import com.velviria.tairan.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreHistoryActivity extends Activity implements
		OnClickListener {

	private static final String TAG = MoreHistoryActivity.class.getSimpleName();
	private Activity activity;
	private RelativeLayout backLayout;
	private ListView historyList;
	private HistoryListAdapter adapter;
	/**
	 * Shared by the adapter, onResume and the parser; it is only changed on the UI thread, because
	 * the worker thread just posts a Runnable.
	 */
	private ArrayList<HistoryItem> events = new ArrayList<HistoryItem>();
	private String uid;
	private String pwd;
	private String responseData = "";
	private String addressId;
	private String addressName;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_history_activity);

		// The translucent bar flags exist only from API 19, so older devices keep opaque system
		// bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		activity = this;

		backLayout = (RelativeLayout) findViewById(R.id.back_rl);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		historyList = (ListView) findViewById(R.id.history_list);
		adapter = new HistoryListAdapter(this, events);
		historyList.setAdapter(adapter);
		historyList.setFocusable(false);
		historyList.setOnItemClickListener(itemClickListener);

		Intent intent = getIntent();
		addressId = intent.getStringExtra("AddressId");
		addressName = intent.getStringExtra("AddressName");

		uid = PreferenceUtils.getUid(this);
		pwd = PreferenceUtils.getPassword(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (events.size() > 0) {
			events.removeAll(events);
		}

		loadHistoryEvents(uid, pwd, addressId);
	}

	private void loadHistoryEvents(final String uid, final String pwd,
			final String addressId) {
		new Thread() {

			@Override
			public void run() {

				URL url = null;
				HttpURLConnection httpURLConnection = null;
				InputStreamReader inputStreamReader = null;
				BufferedReader bufferedReader = null;

				try {
					// Each query value is URL-encoded as UTF-8 so that characters like & in the
					// password cannot split the query. Any exception in this block, such as a
					// timeout, is only printed.
					String uri = "http://api.gasmonitor.example/api/ApiHistoricalEvent.php?uid=" + URLEncoder.encode(uid, "UTF-8")
							+ "&pwd=" + URLEncoder.encode(pwd, "UTF-8") + "&AddressId=" + URLEncoder.encode(addressId, "UTF-8");

					url = new URL(uri);
					httpURLConnection = (HttpURLConnection) url
							.openConnection();
					httpURLConnection.setRequestMethod("GET");
					httpURLConnection.setDoInput(true);

					// The connect and read limits set below are 50000 ms each, so a stalled server
					// can hold this thread for up to 50 seconds per phase.
					httpURLConnection.setRequestProperty("Accept-Charset",
							"UTF-8");
					httpURLConnection
							.setRequestProperty("User-Agent",
									"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
					httpURLConnection.setRequestProperty("contentType", "UTF-8");
					// 设置连接超时时间
					httpURLConnection
							.setConnectTimeout(50000);
					// 设置读取超时时间
					httpURLConnection.setReadTimeout(50000);

					inputStreamReader = new InputStreamReader(
							httpURLConnection.getInputStream());
					bufferedReader = new BufferedReader(inputStreamReader);
					responseData = "";
					String line = "";
					// Each line gets a newline appended, so a one-line reply is stored with one
					// trailing newline.
					while ((line = bufferedReader.readLine()) != null) {
						responseData += line + "\n";
					}

					inputStreamReader.close();
					
					Log.i(TAG, "alexwu " + TAG + " getHistoryEvent resultData===" + responseData);

					// Parsing is posted to the UI thread because events backs the ListView
					// adapter.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								JSONObject data = new JSONObject(responseData);
								String status = data.optString("status");
								if ("ok".equals(status)) {
									// Cleared again right before filling, so that if two loads
									// finish back to back the list holds only the latest reply's
									// items.
									events.clear();
									JSONArray items = data
											.optJSONArray("events");

									for (int i = 0; i < items.length(); i++) {
										JSONObject jsonObject = items
												.optJSONObject(i);
										HistoryItem item = new HistoryItem();
										// status
										String event = jsonObject
												.optString("event_content");
										// Only online, offline and alarm get a localized label;
										// this code leaves item.status unset for any other
										// event_content.
										if (event.equals("online")) {
											item.status = activity.getResources()
													.getString(R.string.online);

										} else if (event.equals("offline")) {
											item.status = activity.getResources()
													.getString(R.string.offline_two);
										} else if (event.equals("alarm")) {
											item.status = activity.getResources()
													.getString(R.string.alarm);
										}

										// name
										item.name = jsonObject
												.optString("event_id");

										// time
										item.time = jsonObject
												.optString("event_time");

										// device code
										item.deviceCode = jsonObject
												.optString("DeviceId");

										// address
										item.address = addressName;

										events.add(item);
									}
									// Reverses the server's order: a reply listing A, B, C is
									// shown as C, B, A.
									Collections.reverse(events);

									adapter.setItems(events);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					httpURLConnection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			// Skips header rows: with none the position is used as is, and with one header a tap
			// on row 1 reads item 0.
			position = position - historyList.getHeaderViewsCount();
			HistoryItem item = adapter.getHistoryItem(position);
			Intent intent = new Intent(MoreHistoryActivity.this,
					HistoryDetailsActivity.class);
			Bundle bundle = new Bundle();
			// The whole HistoryItem travels as a Serializable extra under history_info.
			bundle.putSerializable("history_info", item);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

}
