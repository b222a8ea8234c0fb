/*
 * Lists the devices registered at one address and lets the user check rows and delete them on the
 * server. onCreate wires the views, reads the user id and password from preferences and takes the
 * address id from the launching intent. onResume then calls loadDevices, which fetches the list on
 * a background thread and, on the UI thread, refills deviceItems and builds a fresh
 * DelDeviceAdapter. The delete button walks the adapter's checked states, removes each checked row
 * locally and sends one modifyDevice request per row. A refused or failed request reloads the list
 * from the server.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.tairan.adapter.DelDeviceAdapter;
import com.velviria.tairan.adapter.DeviceItem;
import com.velviria.tairan.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeleteDeviceActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = DeleteDeviceActivity.class.getSimpleName();

    private RelativeLayout backLayout;
    private Button deleteButton;
    private TextView selectAllText;
    private ListView devicesList;

    private Activity activity;
    private DelDeviceAdapter adapter;
    /**
     * Shared by onResume and loadDevices, which clears and refills it on the UI thread; the
     * adapter built in loadDevices is handed this same list.
     */
    private ArrayList<DeviceItem> deviceItems = new ArrayList<>();
    /**
     * Response bodies live in fields because the UI-thread runnables posted after each read take
     * them from here; each is reset to empty before its read loop, so a new body is never appended
     * to the previous one.
     */
    private String devicesResultData = "", deleteResultData = "";

    /**
     * Set once in onCreate and reused for every list and delete request.
     */
    private String userId, password, addressId;

    /**
     * The GET runs on a new thread because Android rejects network access on the main thread;
     * parsing and view updates are posted back to the UI thread afterwards.
     */
    private void loadDevices(final String uid, final String pwd, final String addressId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each value is URL-encoded as UTF-8, so characters such as & or spaces in the
                    // password cannot split the query string.
                    String uri = "http://server.example/api/ApiGetAddressDevices.php?uid=" + URLEncoder.encode(uid, "UTF-8")
                            + "&pwd=" + URLEncoder.encode(pwd, "UTF-8") + "&AddressId=" + URLEncoder.encode(addressId, "UTF-8");

                    URL url = new URL(uri);
                    Log.i(TAG, "kim DeleteDevicesActivity getMyDevices uri===" + url.getPath());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
                    conn.setRequestProperty("contentType", "UTF-8");
                    conn.setConnectTimeout(50000);
                    conn.setReadTimeout(50000);

                    // Lines are joined with "\n", so the body ends with a newline, which
                    // JSONObject treats as trailing whitespace.
                    InputStreamReader reader = new InputStreamReader(conn.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    devicesResultData = "";
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        devicesResultData += line + "\n";
                    }
                    reader.close();

                    Log.i(TAG, "kimlee DeleteDeviceActivity getMyDevices resultData===" + devicesResultData);

                    // Posted to the UI thread because it changes views; it reads
                    // devicesResultData, which the loop above has already filled.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!TextUtils.isEmpty(devicesResultData)) {
                                    JSONObject object = new JSONObject(devicesResultData);
                                    // Only a status of exactly "ok" rebuilds the list; any other
                                    // status, or a missing one, hides the delete button and keeps
                                    // the old rows.
                                    if ("ok".equals(object.optString("status"))) {
                                        // Clearing first keeps rows from an earlier load from
                                        // appearing twice.
                                        deviceItems.clear();
                                        JSONArray devicesArray = object.optJSONArray("list");
                                        JSONObject device;
                                        for (int i = 0; i < devicesArray.length(); i++) {
                                            device = devicesArray.optJSONObject(i);
                                            String deviceName = device.optString("Name", "");
                                            String deviceId = device.optString("DeviceId", "");
                                            String devPwd = device.optString("Password", "");
                                            String dtype = "";
                                            // The type label comes from the id's first letter:
                                            // "M12" is shown as host, "G7" as sensor, and any
                                            // other id gets an empty label.
                                            if (deviceId.startsWith("M")) {
                                                dtype = activity.getResources().getString(R.string.host);
                                            } else if (deviceId.startsWith("G")) {
                                                dtype = activity.getResources().getString(R.string.sensor);
                                            }

                                            DeviceItem item = new DeviceItem(deviceName, dtype, true);
                                            // The device id and device password are stored on the
                                            // item because the delete request in onClick sends
                                            // both.
                                            item.deviceId = deviceId;
                                            item.password = devPwd;
                                            deviceItems.add(item);
                                        }

                                        // A new adapter is built on every load, so any checked
                                        // states held by the previous adapter are dropped with it.
                                        adapter = new DelDeviceAdapter(activity, deviceItems);
                                        devicesList.setAdapter(adapter);
                                        // The button is shown only when at least one device came
                                        // back; an ok reply with an empty list leaves its
                                        // visibility unchanged.
                                        if (deviceItems.size() > 0) {
                                            deleteButton.setVisibility(View.VISIBLE);
                                        }

                                    } else {
                                        deleteButton.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // The posted runnable uses only the string already read, so the connection can
                    // be closed right after posting it.
                    conn.disconnect();

                } catch (Exception e) {
                    // Failures while building the URL, connecting or reading land here and show
                    // the network message; JSON errors are caught inside the runnable and only
                    // printed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getResources().
                                    getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Sends one modify request on its own thread; onClick passes action "del" and the device id as
     * content. Unlike the other values, action is appended without encoding, so it must be a value
     * that needs none, such as "del".
     */
    private void modifyDevice(final String uid, final String pwd, final String addressId,
                              final String action, final String deviceId, final String devPwd, final String content) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String uri = "http://server.example/api/ApiModifyDevice.php?uid=" + URLEncoder.encode(uid, "UTF-8")
                            + "&pwd=" + URLEncoder.encode(pwd, "UTF-8") + "&AddressId=" + URLEncoder.encode(addressId, "UTF-8") + "&Action=" + action
                            + "&DeviceId=" + URLEncoder.encode(deviceId, "UTF-8") + "&DevicePWD=" + URLEncoder.encode(devPwd, "UTF-8")
                            + "&Content=" + URLEncoder.encode(content, "UTF-8");

                    URL url = new URL(uri);
                    Log.i(TAG, "kim DeleteDevicesActivity delDevice uri===" + url.getPath());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
                    conn.setRequestProperty("contentType", "UTF-8");
                    conn.setConnectTimeout(50000);
                    conn.setReadTimeout(50000);

                    InputStreamReader reader = new InputStreamReader(conn.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    deleteResultData = "";
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        deleteResultData += line + "\n";
                    }
                    reader.close();

                    Log.i(TAG, "kimlee DeleteDeviceActivity delDevice resultData2===" + deleteResultData);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // On "ok" the row has already been removed in onClick, so only a
                                // toast is shown.
                                if (!TextUtils.isEmpty(deleteResultData)) {
                                    JSONObject object = new JSONObject(deleteResultData);
                                    if ("ok".equals(object.optString("status"))) {
                                        Toast.makeText(activity, activity.getResources().
                                                getString(R.string.delete_succeed), Toast.LENGTH_LONG).show();
                                    } else {
                                        // the device stays on the server: show the list it holds
                                        Toast.makeText(activity, object.optString("error", ""), Toast.LENGTH_LONG).show();
                                        loadDevices(userId, password, addressId);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    conn.disconnect();

                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getResources().
                                    getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
                            // A network failure also reloads the list, so a row removed locally
                            // but never deleted on the server reappears.
                            loadDevices(userId, password, addressId);
                        }
                    });
                    e.printStackTrace();
                }

            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delete_device_activity);
        this.activity = this;

        // Both window flags exist only from API 19 on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        backLayout = (RelativeLayout) findViewById(R.id.back_rl);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        deleteButton = (Button) findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        selectAllText = (TextView) findViewById(R.id.select_all);
        selectAllText.setOnClickListener(this);

        devicesList = (ListView) findViewById(R.id.devices_list);
        devicesList.setOnItemClickListener(this);

        // Credentials come from preferences; only the address id arrives through the intent.
        userId = PreferenceUtils.getUid(this);
        password = PreferenceUtils.getPassword(this);
        Intent intent = getIntent();
        addressId = intent.getStringExtra("address_id");

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.delete:
                Map<Integer, Boolean> states = adapter.getCheckedStates();
                // cnt is the row count before any removal; the loop walks the original positions,
                // which are the keys of the checked-state map.
                int cnt = adapter.getCount();
                for (int position = 0; position < cnt; position++) {
                    // pos turns an original position into the current adapter index by subtracting
                    // the rows already removed in this pass. With 3 rows and positions 0 and 2
                    // checked, position 0 maps to 0 and is removed; position 2 then maps to 2 - (3
                    // - 2) = 1, which now holds the old third row.
                    int pos = position - (cnt - adapter.getCount());
                    // The null check avoids unboxing a missing entry for rows that were never
                    // toggled.
                    if (states.get(position) != null && states.get(position)) {
                        DeviceItem deviceItem = (DeviceItem) adapter.getItem(pos);
                        if (deviceItem.isSelectable()) {
                            // The state entry is removed under its original position key before
                            // the row itself is taken out of the adapter.
                            adapter.getCheckedStates().remove(position);
                            adapter.removeItem(pos);
                            // Each checked row gets its own request and thread; the requests run
                            // independently and may finish in any order.
                            modifyDevice(userId, password, addressId, "del",
                                    deviceItem.deviceId, deviceItem.password, deviceItem.deviceId);
                        } else {
                            states.put(pos, false);
                        }
                    }
                }
                // The list is redrawn once, after all removals.
                adapter.notifyDataSetChanged();
                break;
            case R.id.select_all:
                // Tapping select-all does nothing until a list has been loaded.
                if (adapter == null) {
                    break;
                }
                // The current label decides the direction: while it reads the select-all string, a
                // tap checks every row and switches the label to the unselect string; otherwise
                // the tap unchecks all rows and switches the label back.
                if (selectAllText.getText().toString().trim().equals(activity.getResources().getString(R.string.select_all))) {
                    adapter.setAllChecked(true);
                    adapter.notifyDataSetChanged();
                    selectAllText.setText(activity.getResources().getString(R.string.unslect_all));
                } else {
                    adapter.setAllChecked(false);
                    adapter.notifyDataSetChanged();
                    selectAllText.setText(activity.getResources().getString(R.string.select_all));
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows tagged with the adapter's ViewHolder respond, so a tap anywhere on such a row
        // toggles its checkbox.
        if (view.getTag() instanceof DelDeviceAdapter.ViewHolder) {
            DelDeviceAdapter.ViewHolder holder = (DelDeviceAdapter.ViewHolder) view.getTag();
            holder.checkBox.toggle();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so this is where the first load starts; the list is
        // emptied here and cleared again in loadDevices before it is refilled.
        if (deviceItems.size() > 0) {
            deviceItems.removeAll(deviceItems);
        }
        loadDevices(userId, password, addressId);
    }
}
