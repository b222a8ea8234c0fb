/*
 * Runs the main screen of the app. onResume fetches the user's addresses and keeps or picks a
 * current addressId, which then loads up to seven recent history events for it. A self-reposting
 * runnable on a Handler polls that address's devices every two seconds and redraws the host panel
 * and the sensor grid. Each request runs on a new Thread as a GET with URL-encoded credentials
 * taken from PreferenceUtils in onCreate, and stores the body in a response field; most requests
 * then parse that field on the UI thread via runOnUiThread. The address is set by the address
 * list, the host fields by the poll, and both are read by the dialogs and onClick, which send
 * rename, add, delete and valve requests; address changes end by reloading the address list.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.tairan.adapter.AddressDevicesAdapter;
import com.velviria.tairan.adapter.HostInfo;
import com.velviria.tairan.address.DeviceItem;
import com.velviria.tairan.address.DeviceListAdapter;
import com.velviria.tairan.history.HistoryItem;
import com.velviria.tairan.history.HistoryListAdapter;
import com.velviria.tairan.utils.DateUtils;
import com.velviria.tairan.utils.MyListView;
import com.velviria.tairan.utils.PreferenceUtils;
import com.velviria.tairan.view.CustomDialog;
import com.velviria.tairan.view.CustomDialog.DialogBuilder;
import com.velviria.tairan.view.DragLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag used for every Log call in this activity.
     */
    private static final String LOG_TAG = "MainActivity";
    /**
     * Same object as this, stored in onCreate so that anonymous listeners and worker threads can
     * use it as the Context for dialogs and resources and can call runOnUiThread.
     */
    private Activity activity;
    /**
     * Backing list handed to historyAdapter in onCreate; loadHistoryEvents empties it and refills
     * it with at most seven items.
     */
    private ArrayList<HistoryItem> historyItems = new ArrayList<HistoryItem>();
    /**
     * Backing list for addressAdapter; emptied in onResume and refilled by loadAddresses from the
     * server's "list" array.
     */
    private ArrayList<DeviceItem> addressItems = new ArrayList<DeviceItem>();

    private LinearLayout noHostLayout; // 没有主机
    private LinearLayout hostInfoLayout;
    private LinearLayout sensorLayout;
    private LinearLayout historyEventLayout;   // 是否显示历史事件栏
    private LinearLayout allInfoLayout;  // 是否显示传感器等信息的栏
    private LinearLayout noInfoLayout;  // 没有地址时显示的栏

    private ScrollView infoScrollView;

    private RelativeLayout userCenterLayout;  // 用户中心
    private RelativeLayout addHomeLayout;  // 添加房子
    private RelativeLayout onlineShopLayout;  // 网上商城
    private RelativeLayout addDeviceLayout;  // 添加设备

    private MyListView historyList; // 历史事件列表
    private HistoryListAdapter historyAdapter;  //历史事件Adapter

    private ListView addressList;  // 地址列表
    private DeviceListAdapter addressAdapter;  // 地址适配器

    private TextView addAddressView;  // 添加地址
    private TextView moreView;  // 更多历史事件
    private TextView hostNameView;  // 主机名称
    private TextView hostStatusView; // 主机状态
    private TextView homeNameView;  // 此用户的某个地址
    private TextView phoneView;  // 登陆的手机
    private TextView messageView;
    private TextView deleteMessageView;

    private CustomDialog messageDialog; // 自定义dialog
    private CustomDialog deleteDialog; // 删除Dilog

    /**
     * Currently selected address. It is set by a row click or by loadAddresses auto-selecting the
     * first row, and set to null when that address is deleted; while it is empty, statusRunnable
     * sends no device request.
     */
    private String addressId;
    /**
     * Name of the selected address, copied into history items and passed to MoreHistoryActivity;
     * loadAddresses refreshes it when the selected id reappears in a new list.
     */
    private String addressName;
    /**
     * Id of the most recent device whose id starts with "M" in the latest poll; the valve dialogs,
     * the serial dialog and the host rename use it.
     */
    private String hostDeviceId;
    /**
     * Password field of that same host record, sent as DevicePWD when the host is renamed.
     */
    private String hostDevicePassword;

    private View headerView;
    private DragLayout dragLayout;

    private ImageView settingIcon;
    private ImageView closeHostIcon;
    private ImageView openHostIcon;
    private ImageView hostTypeIcon;

    private GridView sensorGridView;
    private AddressDevicesAdapter sensorAdapter;

    /**
     * Last host record found by the device poll, passed to SettingActivity; it stays null until a
     * poll returns a device id starting with "M".
     */
    private HostInfo hostInfo;

    /**
     * Created on the UI thread in onCreate, so statusRunnable runs on the main looper and may
     * touch views directly.
     */
    private Handler handler;

    /**
     * Credentials are read once in onCreate and reused for every request in this activity.
     */
    private String userId;
    private String password;

    /**
     * Each request writes its own response field on its worker thread and then reads that field
     * inside the runnable it posts to the UI thread, so the parser only sees the text after
     * reading has finished.
     */
    private String statusResponse = "";
    private String addressResponse = "";
    private String historyResponse = "";
    private String responseText = "";
    private String addressModifyResponse = "";
    private String hostStateResponse = "";
    private String modifyDeviceResponse = "";
    /**
     * Every device parsed in the latest poll, including the host; rebuilt from scratch on each
     * poll.
     */
    private ArrayList<HostInfo> allDevices = new ArrayList<HostInfo>();
    /**
     * Only the non-host devices of the latest poll; this is the list the sensor grid adapter
     * displays.
     */
    private ArrayList<HostInfo> sensors = new ArrayList<HostInfo>();    //存储传感器传送过来的数据

    /**
     * True only when the latest poll saw a confirmed host whose isOnline is not "N"; onClick uses
     * it to decide between the valve dialog and a "not working" toast.
     */
    private boolean hostOnline = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The translucent status and navigation bar flags exist from KitKat (API 19) onward, so
        // they are only requested there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        activity = this;
        settingIcon = (ImageView) findViewById(R.id.iv_setting);
        settingIcon.setOnClickListener(this);

        userCenterLayout = (RelativeLayout) findViewById(R.id.user_center_rel);
        userCenterLayout.setOnClickListener(this);

        addHomeLayout = (RelativeLayout) findViewById(R.id.add_my_home_rel);
        addHomeLayout.setOnClickListener(this);

        onlineShopLayout = (RelativeLayout) findViewById(R.id.online_shop_rel);
        onlineShopLayout.setOnClickListener(this);

        addDeviceLayout = (RelativeLayout) findViewById(R.id.main_add_device_rel);
        addDeviceLayout.setOnClickListener(this);

        noHostLayout = (LinearLayout) findViewById(R.id.no_host_lin);
        hostInfoLayout = (LinearLayout) findViewById(R.id.show_host_info_lin);
        sensorLayout = (LinearLayout) findViewById(R.id.show_sensor_lin);
        historyEventLayout = (LinearLayout) findViewById(R.id.show_history_event_lin);

        allInfoLayout = (LinearLayout) findViewById(R.id.show_all_info_lin);
        noInfoLayout = (LinearLayout) findViewById(R.id.show_no_info_lin);

        infoScrollView = (ScrollView) findViewById(R.id.show_info_sv);

        phoneView = (TextView) findViewById(R.id.phone_tv);
        // The phone line shows the stored username.
        phoneView.setText(PreferenceUtils.getUsername(MainActivity.this));

        addAddressView = (TextView) findViewById(R.id.main_add_address_tv);
        addAddressView.setOnClickListener(this);

        historyList = (MyListView) findViewById(R.id.history_list);
        // The adapter wraps historyItems; loadHistoryEvents later pushes the refilled list to it
        // through setItems.
        historyAdapter = new HistoryListAdapter(MainActivity.this, historyItems);
        historyList.setAdapter(historyAdapter);
        historyList.setFocusable(false);
        historyList.setOnItemClickListener(historyClickListener);

        homeNameView = (TextView) findViewById(R.id.main_home_name);
        // Long-pressing the address title opens the rename dialog for the current addressId;
        // returning true consumes the long press.
        homeNameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                    showModifyAddressDialog("modify", addressId);
                return true;
            }
        });

        hostStatusView = (TextView) findViewById(R.id.host_status_tv);

        addressList = (ListView) findViewById(R.id.address_list);
        addressAdapter = new DeviceListAdapter(MainActivity.this,addressItems);
        // The footer is added with isSelectable false, so taps on it do not reach
        // addressClickListener; its own click listener opens the add-address dialog with id "0".
        // It is added before setAdapter, which older platform versions require for header and
        // footer views.
        AddressFooterView addressFooterView = new AddressFooterView(MainActivity.this);
        addressList.addFooterView(addressFooterView, null, false);
        addressList.setAdapter(addressAdapter);
        addressList.setOnItemClickListener(addressClickListener);
        addressList.setOnItemLongClickListener(addressLongClickListener);
        addressFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showModifyAddressDialog("add", "0");
            }
        });

        // Bound to the main thread's looper because it is created here on the UI thread.
        handler = new Handler();

        userId = PreferenceUtils.getUid(MainActivity.this);
        password = PreferenceUtils.getPassword(MainActivity.this);

        headerView = findViewById(R.id.iv_header);

        dragLayout = (DragLayout) findViewById(R.id.dl);
        // The header fades as the drawer opens: a drag percent of 0 gives alpha 1, 0.25 gives
        // 0.75, and a fully open drawer (1) hides it.
        dragLayout.setDragListener(new DragLayout.DragListener() {
            @Override
            public void onDrag(float percent) {
                headerView.setAlpha(1.0F - percent);
            }

            @Override
            public void onDragStart() {

            }

            @Override
            public void onDragEnd() {

            }
        });

        // Tapping the header opens the drawer that holds the address list.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dragLayout.setOpen(true);
            }
        });

        // Starts the poll loop at once; on first launch addressId is still empty, so the first
        // runs only reschedule themselves until loadAddresses selects an address.
        handler.post(statusRunnable);

        moreView = (TextView) findViewById(R.id.more_tv);
        moreView.setOnClickListener(this);

        sensorGridView = (GridView) findViewById(R.id.sensor_gridview);
        sensorAdapter = new AddressDevicesAdapter(activity, sensors);
        sensorGridView.setAdapter(sensorAdapter);

        hostNameView = (TextView) findViewById(R.id.host_name_tv);
        // Renaming is offered only once a host name is shown; the current text pre-fills the
        // dialog.
        hostNameView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String hostName = hostNameView.getText().toString();
                if (!TextUtils.isEmpty(hostName)) {
                    showModifyHostNameDialog(hostName, "modify", hostDeviceId);
                }
                return true;
            }
        });

        closeHostIcon = (ImageView) findViewById(R.id.close_host_iv);
        openHostIcon = (ImageView) findViewById(R.id.open_host_iv);
        hostTypeIcon = (ImageView) findViewById(R.id.host_type_iv);

        openHostIcon.setOnClickListener(this);
        closeHostIcon.setOnClickListener(this);
        // A long press shows the host serial number, but only after a poll has set hostDeviceId.
        hostTypeIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!TextUtils.isEmpty(hostDeviceId)) {
                    showHostSerialDialog(hostDeviceId);
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll loop; without this the runnable would keep reposting itself every two
        // seconds after the activity is gone.
        if(handler != null){
            handler.removeCallbacks(statusRunnable);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every return to this screen, for example back from UserCenterActivity or
        // SettingActivity, so the address list is rebuilt from the server each time; removeAll
        // with the list itself empties it.
        if(addressItems.size() > 0){
            addressItems.removeAll(addressItems);
        }
        loadAddresses(userId, password);
    }

    /**
     * The dialog pre-fills the old name. OK sends the rename through modifyDevice with the current
     * addressId, hostDeviceId and hostDevicePassword. For "modify", the label is updated straight
     * away without waiting for the server's answer.
     */
    private void showModifyHostNameDialog(String oldHostName, final String action, final String deviceId){
        DialogBuilder dialogBuilder = new DialogBuilder(activity);
        View inputView = LayoutInflater.from(activity).inflate(R.layout.custom_edittext_dialog_view, null);
        final EditText inputText = (EditText)inputView.findViewById(R.id.input_apply_content);
        inputText.setHint(activity.getResources().getString(R.string.input_new_name));
        inputText.setText(oldHostName);

        dialogBuilder.setTitle(activity.getResources().getString(R.string.modify_host_name));
        dialogBuilder.setView(inputView);
        dialogBuilder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the request starts, so the UI does not wait for
                // the network.
                dialog.cancel();
                String hostName = inputText.getText().toString();
                modifyDevice(userId, password, addressId, action, hostDeviceId, hostDevicePassword, hostName);
                if(action.equals("modify")){
                    hostNameView.setText(hostName);
                }
            }
        });
        dialogBuilder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        CustomDialog customDialog = dialogBuilder.create();
        customDialog.show();
    }

    /**
     * messageView and messageDialog are shared by several dialogs; each call replaces both with
     * new instances. The dialog shows the serial number and has only an OK button.
     */
    private void showHostSerialDialog(String serialNumber){
        messageView = new TextView(activity);
        messageView.setTextSize(16);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setText(serialNumber);

        DialogBuilder builder = new DialogBuilder(activity);
        messageDialog = builder.setTitle(activity.getResources().getString(R.string.host_serial_number)).setView(messageView).setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create();
        messageDialog.show();
        // Applied after show; a tap outside does not close the dialog, so the user must press OK.
        messageDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 打开／关闭阀门
     */
    private void showValveDialog(String dialogTitle, final String deviceId, final String state){
        // The title comes from the caller (open or close valve); the body is the OK string
        // followed by a full-width question mark. Confirming sends the state "on" or "off" through
        // updateHostState.
        messageView = new TextView(activity);
        messageView.setTextSize(16);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        String message = activity.getResources().getString(R.string.ok)+"？";
        messageView.setText(message);
        DialogBuilder builder = new DialogBuilder(activity);
        messageDialog = builder.setTitle(dialogTitle).setView(messageView).setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                updateHostState(userId, password, deviceId, state);
            }
        }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create();
        messageDialog.show();
        messageDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 打开或关闭主机
     */
    private void updateHostState(final String uid, final String pwd, final String deviceId, final String state){
        // Network I/O runs on a separate thread because Android forbids it on the main thread;
        // only the result handling is posted back to the UI.
        new Thread() {
            @Override
            public void run() {
                try {
                    // state is appended without encoding; onClick only ever passes "on" or "off".
                    String httpUrl = "http://api.smarthome.example/api/ApiUpdateHostState.php?uid=" + URLEncoder.encode(uid, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8") + "&DeviceId=" + URLEncoder.encode(deviceId, "UTF-8") + "&state=" + state;
                    URL url = new URL(httpUrl);
                    // The log masks the password: replaceAll swaps everything from "&pwd=" up to
                    // the next "&", so "...&pwd=abc&DeviceId=M1" is logged as
                    // "...&pwd=***&DeviceId=M1".
                    Log.i(LOG_TAG, "dev MainActivity updateHostState uri===" + httpUrl.replaceAll("&pwd=[^&]*", "&pwd=***"));
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
                    conn.setRequestProperty("contentType", "UTF-8");
                    // Connect and read timeouts are 50 000 ms each; a timeout throws and lands in
                    // the outer catch.
                    conn.setConnectTimeout(50000);
                    conn.setReadTimeout(50000);
                    InputStream inputStream = conn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(inputStream);
                    BufferedReader br = new BufferedReader(isr);
                    // The field is shared across calls, so it is reset before appending; otherwise
                    // a second valve request would parse two bodies joined together.
                    hostStateResponse = "";
                    String temp = "";
                    // readLine strips line endings, and the loop adds "\n" back; a one-line body
                    // "{...}" becomes "{...}\n", which JSONObject still parses.
                    while ((temp = br.readLine()) != null) {
                        hostStateResponse += temp + "\n";
                    }
                    isr.close();
                    Log.i(LOG_TAG, "devlog MainActivity updateHostState resultData6===" + hostStateResponse);

                    // The Toast is created on the UI thread; parsing happens there too, using the
                    // already stored string.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(hostStateResponse);
                                String status = jsonObject.optString("status");
                                // A toast appears only when the server answers status "ok"; any
                                // other status, or JSON that cannot be parsed, produces no
                                // feedback.
                                if ("ok".equals(status)) {
                                    // The message depends on the requested state: "on" gives the
                                    // valve-open notice, anything else the valve-off notice.
                                    Toast toast = state.equals("on")?Toast.makeText(activity, activity.getResources().getString(R.string.host_notified_valve_open), Toast.LENGTH_LONG):Toast.makeText(activity, activity.getResources().getString(R.string.host_notified_valve_off), Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Disconnecting after posting is fine because the posted runnable reads
                    // hostStateResponse, not the connection.
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * A long press on an address row opens the delete confirmation; returning true consumes the
     * event, so the normal item click does not also fire.
     */
    private AdapterView.OnItemLongClickListener addressLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // 删除地址位置
            showDeleteAddressDialog(position);
            return true;
        }
    };

    /**
     * 显示删除地址的对话框
     */
    private void showDeleteAddressDialog(final int position){
        // The body shows the row's name in the blue button colour; the id is only looked up when
        // the user confirms.
        deleteMessageView = new TextView(activity);
        deleteMessageView.setTextSize(16);
        deleteMessageView.setGravity(Gravity.CENTER_HORIZONTAL);
        deleteMessageView.setTextColor(activity.getResources().getColor(R.color.blue_btn));
        deleteMessageView.setText(addressAdapter.getDeviceItem(position).name);

        DialogBuilder builder = new DialogBuilder(activity);
        deleteDialog = builder.setTitle(activity.getResources().getString(R.string.delete_address)).setView(deleteMessageView).setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The same adapter position is resolved again on confirm and sent as a "del"
                // action with empty content; a successful reply makes modifyAddress reload the
                // list.
                String deleteAddressId = addressAdapter.getDeviceItem(position).id;
                // 删除地址
                modifyAddress(userId, password, "del", deleteAddressId, "");
            }
        }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create();
        deleteDialog.show();
        deleteDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 显示功能尚未开通的对话框
     */
    private void showFunctionNotOpenDialog(){
        // Informational only: both buttons just close the dialog and no request is sent.
        messageView = new TextView(activity);
        messageView.setTextSize(16);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setTextColor(activity.getResources().getColor(R.color.blue_btn));
        messageView.setText(activity.getResources().getString(R.string.function_not_open) );

        DialogBuilder builder = new DialogBuilder(activity);
        messageDialog = builder.setTitle(activity.getResources().getString(R.string.online_shop)).setView(messageView).setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).create();
        messageDialog.show();
        messageDialog.setCanceledOnTouchOutside(false);
    }

    private AdapterView.OnItemClickListener addressClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracting the header count maps a ListView position to an adapter index; this list
            // has no headers, so the offset is zero.
            position = position - addressList.getHeaderViewsCount();
            DeviceItem deviceItem = addressAdapter.getDeviceItem(position);

            // Selecting a row makes it the current address: the title, addressId and addressName
            // are updated, the drawer closes and its history loads. The device poll picks up the
            // new id on its next run, within two seconds.
            homeNameView.setText(deviceItem.name);
            addressId = deviceItem.id;
            addressName = deviceItem.name;
            Log.d(LOG_TAG, "DEVLOG MainActivity mAddressId="+addressId);
            dragLayout.close();
            loadHistoryEvents(userId, password, addressId);
        }
    };

    private AdapterView.OnItemClickListener historyClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Same position mapping as the address list. The item is sent as a Serializable extra
            // under "history_info", which compiles only because HistoryItem is Serializable.
            position = position - historyList.getHeaderViewsCount();
            HistoryItem historyItem  = historyAdapter.getHistoryItem(position);

            Intent goToHistoryDetailsIntent = new Intent(MainActivity.this, HistoryDetailsActivity.class);
            Bundle intentData = new Bundle();
            intentData.putSerializable("history_info", historyItem);
            goToHistoryDetailsIntent.putExtras(intentData);
            startActivity(goToHistoryDetailsIntent);
        }
    };

    /**
     * 修改设备信息
     */
    private void modifyDevice(final String uid, final String pwd, final String addressId, final String action,  final String deviceId, final String password, final String newName) {
        // Fire-and-forget: the reply is only logged and nothing on screen is refreshed from it;
        // the host name changes on screen only through the caller's own update or a later poll.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Action is appended without encoding while the other values are URL-encoded;
                    // callers pass only "modify".
                    String httpUrl = "http://api.smarthome.example/api/ApiModifyDevice.php?uid=" + URLEncoder.encode(uid, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8") + "&AddressId=" + URLEncoder.encode(addressId, "UTF-8") + "&Action=" + action + "&DeviceId=" + URLEncoder.encode(deviceId, "UTF-8") + "&DevicePWD=" + URLEncoder.encode(password, "UTF-8") + "&Content=" + URLEncoder.encode(newName, "UTF-8");
                    URL url = new URL(httpUrl);
                    Log.i(LOG_TAG, "dev DeleteDevicesActivity delDevice uri===" + httpUrl.replaceAll("&pwd=[^&]*", "&pwd=***"));
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    //创建首部，发送http请求的指定方式
                    conn.setRequestMethod("GET");
                    //将socket的输出语句和输入语句沟通一下，通道打开
                    conn.setDoInput(true);
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
                    conn.setRequestProperty("contentType", "UTF-8");
                    //设置连接超时的时间
                    conn.setConnectTimeout(50000);
                    //设置读取时的超时时间
                    conn.setReadTimeout(50000);
                    InputStream inputStream = conn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(inputStream);
                    BufferedReader br = new BufferedReader(isr);
                    modifyDeviceResponse = "";
                    String temp = "";

                    //将输入流逐行读取到响应字符串中
                    while ((temp = br.readLine()) != null) {
                        modifyDeviceResponse += temp + "\n";
                    }
                    isr.close();
                    Log.i(LOG_TAG, "devlog MainActivity delDevice resultData7===" + modifyDeviceResponse);

                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 获取地址信息
     */
    private void loadAddresses(final String uid, final String pwd) {
        // Fetches all of the user's addresses, refills the drawer list, and when no address is
        // selected yet, selects the first one and loads its history.
        new Thread() {
            @Override
            public void run() {
                try {
                    String httpUrl = "http://api.smarthome.example/api/ApiGetMyAddress.php?uid=" + URLEncoder.encode(uid, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8");
                    URL url = new URL(httpUrl);
                    Log.i(LOG_TAG, "dev getHomeAddress uri===" + httpUrl.replaceAll("&pwd=[^&]*", "&pwd=***"));
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    //创建首部，发送http请求的指定方式
                    conn.setRequestMethod("GET");
                    //将socket的输出语句和输入语句沟通一下，通道打开
                    conn.setDoInput(true);
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
                    conn.setRequestProperty("contentType", "UTF-8");
                    //设置连接超时的时间
                    conn.setConnectTimeout(50000);
                    //设置读取时的超时时间
                    conn.setReadTimeout(50000);
                    InputStream inputStream = conn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(inputStream);
                    BufferedReader br = new BufferedReader(isr);
                    addressResponse = "";
                    String temp = "";

                    //将输入流逐行读取到响应字符串中
                    while ((temp = br.readLine()) != null) {
                        addressResponse += temp + "\n";
                    }
                    isr.close();
                    Log.i(LOG_TAG, "devlog getHomeAddress resultData2===" + addressResponse);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // This runs on the UI thread so that addressItems, which the
                                // adapter displays, is only changed there.
                                JSONObject jsonObject = new JSONObject(addressResponse);
                                String status = jsonObject.optString("status");
                                if ("ok".equals(status)) {
                                    // The list is cleared again here because a previous request
                                    // may have refilled it since onResume cleared it.
                                    if(addressItems.size()>0){
                                        addressItems.removeAll(addressItems);
                                    }

                                    // If "list" is missing, optJSONArray returns null and the loop
                                    // below throws; the catch swallows it, leaving the list
                                    // already emptied.
                                    JSONArray addressArray = jsonObject.optJSONArray("list");
                                    for(int i = 0; i<addressArray.length(); i++){
                                        JSONObject addressObejct = addressArray.optJSONObject(i);
                                        DeviceItem deviceItem = new DeviceItem();
                                        deviceItem.name = addressObejct.optString("home_name");
                                        deviceItem.id = addressObejct.optString("home_id");
                                        // When the selected address is still in the list, its name
                                        // is refreshed, for example after a rename.
                                        if (deviceItem.id.equals(addressId)) {
                                            addressName = deviceItem.name;
                                        }
                                        addressItems.add(deviceItem);
                                    }
                                    addressAdapter.setItems(addressItems);

                                    // With status "ok" but an empty list, the panels keep whatever
                                    // visibility they had before.
                                    if(addressItems.size()>0){
                                        noInfoLayout.setVisibility(View.GONE);
                                        allInfoLayout.setVisibility(View.VISIBLE);
                                        infoScrollView.setVisibility(View.VISIBLE);

                                        // Auto-selection: on first launch, or after the selected
                                        // address was deleted (modifyAddress sets addressId to
                                        // null), an answer with addresses [A, B] makes A current
                                        // and loads A's history.
                                        if(TextUtils.isEmpty(addressId)){
                                            DeviceItem deviceItem = addressAdapter.getDeviceItem(0);
                                            homeNameView.setText(deviceItem.name);
                                            addressId = deviceItem.id;
                                            addressName = deviceItem.name;
                                            loadHistoryEvents(userId, password, addressId);
                                        }

                                    }

                                } else {
                                    // Any non-"ok" status empties the list, resets the title to
                                    // the app name string and shows the no-address panel in place
                                    // of the content.
                                    if(addressItems.size()>0){
                                        addressItems.removeAll(addressItems);
                                    }
                                    addressAdapter.setItems(addressItems);

                                    homeNameView.setText(activity.getResources().getString(R.string.tairan_smart_home));

                                    noInfoLayout.setVisibility(View.VISIBLE);
                                    allInfoLayout.setVisibility(View.GONE);
                                    infoScrollView.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 获取历史事件，显示最近的至多7条
     */
    private void loadHistoryEvents(final String uid, final String pwd, final String addressId) {
        // Fetches the event history of one address, newest first, and shows at most seven entries;
        // the parameter addressId shadows the field of the same name.
        new Thread() {
            @Override
            public void run() {
                try {
                    String httpUrl = "http://api.smarthome.example/api/ApiHistoricalEvent.php?uid=" + URLEncoder.encode(uid, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8") + "&AddressId=" + URLEncoder.encode(addressId, "UTF-8");
                    URL url = new URL(httpUrl);
                    Log.i(LOG_TAG, "dev getHistoryEvent uri===" + httpUrl.replaceAll("&pwd=[^&]*", "&pwd=***"));
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    //创建首部，发送http请求的指定方式
                    conn.setRequestMethod("GET");
                    //将socket的输出语句和输入语句沟通一下，通道打开
                    conn.setDoInput(true);
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
                    conn.setRequestProperty("contentType", "UTF-8");
                    //设置连接超时的时间
                    conn.setConnectTimeout(50000);
                    //设置读取时的超时时间
                    conn.setReadTimeout(50000);
                    InputStream inputStream = conn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(inputStream);
                    BufferedReader br = new BufferedReader(isr);
                    historyResponse = "";
                    String temp = "";

                    //将输入流逐行读取到响应字符串中
                    while ((temp = br.readLine()) != null) {
                        historyResponse += temp + "\n";
                    }
                    isr.close();
                    Log.i(LOG_TAG, "devlog getHistoryEvent resultData3===" + historyResponse);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(historyResponse);
                                String status = jsonObject.optString("status");
                                if ("ok".equals(status)) {
                                    if (historyItems.size() > 0) {
                                        historyItems.removeAll(historyItems);
                                    }
                                    // If "events" is missing, the loop below throws; the catch
                                    // leaves historyItems already emptied and the panel's
                                    // visibility unchanged.
                                    JSONArray eventsArray = jsonObject.optJSONArray("events");

                                    ArrayList<HistoryItem> allEvents = new ArrayList<HistoryItem>();

                                    for (int i = 0; i < eventsArray.length(); i++) {
                                        JSONObject eventObject = eventsArray.optJSONObject(i);
                                        HistoryItem historyItem = new HistoryItem();

                                        // Only "online", "offline" and "alarm" are translated into
                                        // localized strings; any other content leaves status as
                                        // the HistoryItem default.
                                        String eventContent = eventObject.optString("event_content");
                                        if (eventContent.equals("online")) {
                                            historyItem.status = activity.getResources().getString(R.string.online);
                                        } else if (eventContent.equals("offline")) {
                                            historyItem.status = activity.getResources().getString(R.string.offline_two);
                                        } else if (eventContent.equals("alarm")) {
                                            historyItem.status = activity.getResources().getString(R.string.alarm);
                                        }
                                        historyItem.name = eventObject.optString("event_id");
                                        historyItem.time = eventObject.optString("event_time");
                                        historyItem.deviceCode = eventObject.optString("DeviceId");
                                        // This address is overwritten in the copy loop below; only
                                        // the copies reach the adapter.
                                        historyItem.address = addressName;
                                        allEvents.add(historyItem);
                                    }
                                    // The list is reversed so that the last events in the server's
                                    // order come first: for events e1..e10, the reversed list is
                                    // e10..e1 and the loop below keeps e10..e4.
                                    Collections.reverse(allEvents);

                                    // n is min(7, size): 10 events give 7 and 3 events give 3, so
                                    // get(i) never runs past the end.
                                    int n = 7;
                                    if (allEvents.size() < 7) {
                                        n = allEvents.size();
                                    }
                                    for (int i = 0; i < n; i++) {
                                        HistoryItem historyItem = new HistoryItem();
                                        Log.d(LOG_TAG, "DEVTRACE getHistoryEvent I="+i);
                                        historyItem.status = allEvents.get(i).status;
                                        historyItem.name = allEvents.get(i).name;
                                        historyItem.time = allEvents.get(i).time;
                                        historyItem.deviceCode = allEvents.get(i).deviceCode;
                                        // The copies carry the trimmed text of the title label as
                                        // their address, not addressName.
                                        historyItem.address = homeNameView.getText().toString().trim();
                                        historyItems.add(historyItem);
                                    }

                                    historyAdapter.setItems(historyItems);
                                    // The history panel is shown only after a successful load; a
                                    // non-"ok" status hides it and leaves the previous items in
                                    // the list.
                                    historyEventLayout.setVisibility(View.VISIBLE);

                                }else{
                                    historyEventLayout.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * 获取地址下的主机和传感器状态
     */
    private void loadAddressDevices(final String uid, final String pwd, final String addressId) {
        // Polls one address's devices, redraws the host panel from devices whose id starts with
        // "M", and rebuilds the sensor grid from the others. statusRunnable calls it every two
        // seconds.
        new Thread() {
            @Override
            public void run() {
                try {
                    String httpUrl = "http://api.smarthome.example/api/ApiGetAddressDevices.php?uid=" + URLEncoder.encode(uid, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8") + "&AddressId=" + URLEncoder.encode(addressId, "UTF-8");
                    URL url = new URL(httpUrl);
                    Log.i(LOG_TAG, "dev getStatus uri===" + httpUrl.replaceAll("&pwd=[^&]*", "&pwd=***"));
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
                    conn.setRequestProperty("contentType", "UTF-8");
                    conn.setConnectTimeout(50000);
                    conn.setReadTimeout(50000);

                    InputStream inputStream = conn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(inputStream);
                    BufferedReader br = new BufferedReader(isr);
                    statusResponse = "";
                    String temp = "";

                    while ((temp = br.readLine()) != null) {
                        statusResponse += temp + "\n";
                    }
                    isr.close();

                    Log.i(LOG_TAG, "devlog getStatus resultData===" + statusResponse);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // Both lists are cleared before parsing, so a failed parse leaves
                                // them empty rather than holding stale devices.
                                if (sensors.size() > 0) {
                                    sensors.removeAll(sensors);
                                }
                                allDevices.clear();
                                JSONObject jsonObject = new JSONObject(statusResponse);
                                String status = jsonObject.optString("status");

                                if ("ok".equals(status)) {
                                    Log.d(LOG_TAG, "DEVTRACE MainActivity getStatus ok");
                                    // Defaults before the loop: no host panel and hostOnline
                                    // false. A device id starting with "M" switches the panel back
                                    // on, so an answer without a host ends in the no-host state.
                                    sensorLayout.setVisibility(View.VISIBLE);
                                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                                    hostInfoLayout.setVisibility(View.GONE);
                                    noHostLayout.setVisibility(View.VISIBLE);
                                    hostOnline = false;
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        HostInfo hostInfo = new HostInfo();

                                        JSONObject hostDevicesObejct = jsonArray.getJSONObject(i);
                                        String deviceId = hostDevicesObejct.optString("DeviceId");
                                        hostInfo.deviceId = deviceId;
                                        hostInfo.name = hostDevicesObejct.optString("Name");
                                        hostInfo.firmware = hostDevicesObejct.optString("Firmware");
                                        hostInfo.type = hostDevicesObejct.optString("Type");
                                        hostInfo.password = hostDevicesObejct.optString("Password");
                                        hostInfo.status = hostDevicesObejct.optString("Status");
                                        hostInfo.batteryLevel = hostDevicesObejct.optString("BatteryLevel");
                                        hostInfo.lastActivity = hostDevicesObejct.optString("LastActivity");
                                        hostInfo.isOnline = hostDevicesObejct.optString("isOnline");
                                        // Every record is stamped with the currently selected
                                        // address, not a value from the reply.
                                        hostInfo.addressId = MainActivity.this.addressId;
                                        hostInfo.bindingStatus = hostDevicesObejct.optString("binding_status");
                                        hostInfo.deviceName = hostDevicesObejct.optString("DeviceName");

                                        // The settings icon is shown for any device, but a later
                                        // device with an unrecognized prefix hides it again, so
                                        // the last such device decides.
                                        settingIcon.setVisibility(View.VISIBLE);
                                        // An "M" prefix marks the host. If several such devices
                                        // appear, each overwrites hostDeviceId, hostDevicePassword
                                        // and hostInfo, so the last one wins.
                                        if (deviceId.startsWith("M")) {
                                            hostInfoLayout.setVisibility(View.VISIBLE);
                                            noHostLayout.setVisibility(View.GONE);
                                            hostInfo.isHost = true;
                                            hostDeviceId = hostInfo.deviceId;
                                            hostDevicePassword = hostInfo.password;

                                            hostNameView.setText(hostInfo.name);

                                            MainActivity.this.hostInfo = hostInfo;
                                            // A pending binding shows the not-configured state. A
                                            // bindingStatus that is neither "pending" nor
                                            // "confirmed" shows the host panel but keeps the
                                            // previous icon and status text.
                                            if ("pending".equals(hostInfo.bindingStatus)) {
                                                hostTypeIcon.setImageResource(R.drawable.host_not_set);
                                                hostStatusView.setText(activity.getResources().getString(R.string.host_not_configured));
                                                hostOnline = false;

                                            } else if ("confirmed".equals(hostInfo.bindingStatus)) {
                                                // The age is computed and logged only; whether the
                                                // host counts as online is decided by the isOnline
                                                // field. For a last activity 5 s ago, diffTimes is 5
                                                // + 2 = 7.
                                                long lastTimeStamp = Long.valueOf(DateUtils.parseToMillis(hostInfo.lastActivity));
                                                long currentTimeMillis = System.currentTimeMillis();
                                                long diffTimes = (currentTimeMillis - lastTimeStamp) / 1000 + 2;
                                                Log.d(LOG_TAG, "DEVTRACE 主机活跃时间 lastTimeStamp="+lastTimeStamp);
                                                Log.d(LOG_TAG, "DEVTRACE 主机活跃时间 currentTime="+currentTimeMillis);
                                                Log.d(LOG_TAG, "DEVTRACE 主机活跃时间 difTime="+diffTimes);
                                                // Any isOnline value other than "N" counts as
                                                // online. Status "O" shows the valve-open text and
                                                // icon and "C" the closed ones; any other status
                                                // keeps the previous text and icon.
                                                if (!hostInfo.isOnline.equals("N")) {
                                                    hostOnline = true;

                                                    if ("O".equals(hostInfo.status)) {
                                                        hostStatusView.setText(activity.getResources().getString(R.string.valve_open));
                                                        hostTypeIcon.setImageResource(R.drawable.host_online);
                                                    } else if ("C".equals(hostInfo.status)) {
                                                        hostStatusView.setText(activity.getResources().getString(R.string.valve_off));
                                                        hostTypeIcon.setImageResource(R.drawable.host_close);
                                                    }
                                                } else {
                                                    hostTypeIcon.setImageResource(R.drawable.host_offline);
                                                    hostStatusView.setText(activity.getResources().getString(R.string.host_offline));
                                                    hostOnline = false;
                                                }
                                            }
                                        } else if (deviceId.startsWith("G")) {
                                            hostInfo.isHost = false;

                                            if ("pending".equals(hostInfo.bindingStatus)) {
                                                Log.d(LOG_TAG, "DEVTRACE 子机配置中"+hostInfo.status);
                                                hostInfo.available = false;
                                                hostInfo.status = activity.getResources().getString(R.string.in_configurate);

                                            } else if ("confirmed".equals(hostInfo.bindingStatus)) {
                                                // As for the host, the age in seconds (here without
                                                // the +2) is only logged; isOnline decides
                                                // availability.
                                                long lastTimeStamp = Long.valueOf(DateUtils.parseToMillis(hostInfo.lastActivity));
                                                long currentTimeMillis = System.currentTimeMillis();
                                                long diffTimes = (currentTimeMillis - lastTimeStamp) / 1000;
                                                Log.d(LOG_TAG, "DEVTRACE 子机活跃时间 difTime="+diffTimes);
                                                Log.d(LOG_TAG, "DEVTRACE 子机活跃时间 lastTimeStamp="+lastTimeStamp);
                                                Log.d(LOG_TAG, "DEVTRACE 子机活跃时间 currentTime="+currentTimeMillis);
                                                if (!hostInfo.isOnline.equals("N")) {
                                                    hostInfo.available = true;
                                                    // Order matters: alarm "A" beats fault "E", which
                                                    // beats battery "0", which beats "N" and "G". Status
                                                    // "G" with battery "0" therefore shows low power,
                                                    // while "A" with battery "0" shows the alarm.
                                                    if ("A".equals(hostInfo.status)) {
                                                        hostInfo.status = activity.getResources().getString(R.string.alarm_two);
                                                    } else if ("E".equals(hostInfo.status)) {
                                                        hostInfo.status = activity.getResources().getString(R.string.fault);
                                                    } else if ("0".equals(hostInfo.batteryLevel)) {
                                                        hostInfo.status = activity.getResources().getString(R.string.low_power);
                                                    } else if ("N".equals(hostInfo.status)) {
                                                        hostInfo.status = activity.getResources().getString(R.string.offline);
                                                    } else if ("G".equals(hostInfo.status)) {
                                                        hostInfo.status = activity.getResources().getString(R.string.normal);
                                                    } else {
                                                        hostInfo.status = activity.getResources().getString(R.string.unknown);
                                                    }
                                                } else {
                                                    hostInfo.available = false;
                                                    hostInfo.status = activity.getResources().getString(R.string.offline);
                                                }
                                            }
                                        } else {
                                            // An id with any other prefix hides the host, sensor,
                                            // settings and history panels; later devices in the
                                            // loop can show some of them again.
                                            hostInfoLayout.setVisibility(View.GONE);
                                            noHostLayout.setVisibility(View.VISIBLE);
                                            sensorLayout.setVisibility(View.GONE);
                                            settingIcon.setVisibility(View.GONE);
                                            historyEventLayout.setVisibility(View.GONE);
                                        }

                                        allDevices.add(hostInfo);
                                        // Every parsed device goes into allDevices, and only those
                                        // not marked as host go into sensors for the grid.
                                        if(!hostInfo.isHost){
                                            sensors.add(hostInfo);
                                        }
                                    }
                                    // The final sensor panel visibility depends only on the count,
                                    // overriding any per-device change made in the loop.
                                    if (sensors.size() > 0) {
                                        sensorLayout.setVisibility(View.VISIBLE);
                                    }else{
                                        sensorLayout.setVisibility(View.GONE);
                                    }
                                    sensorAdapter.setDevices(sensors);
                                } else {
                                    // A non-"ok" status clears the host name and hides every
                                    // device-related panel. The sensors list was already emptied
                                    // above, but the adapter is not given it on this path.
                                    Log.d(LOG_TAG, "DEVTRACE MainActivity getStatus failed");
                                    hostNameView.setText("");
                                    hostInfoLayout.setVisibility(View.GONE);
                                    noHostLayout.setVisibility(View.VISIBLE);
                                    sensorLayout.setVisibility(View.GONE);
                                    settingIcon.setVisibility(View.GONE);
                                    historyEventLayout.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Poll loop: each run requests the selected address's devices and schedules itself again two
     * seconds later.
     */
    private Runnable statusRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(MainActivity.LOG_TAG, "DEVLOG for getStatusRunnable ");
            // Removing pending copies first keeps at most one instance queued, even if the
            // runnable was posted again from elsewhere.
            handler.removeCallbacks(statusRunnable);
            if (!TextUtils.isEmpty(addressId)) {
                loadAddressDevices(userId, password, addressId);
            }
            // The next run is scheduled whether or not the previous request has finished, so a
            // reply slower than 2000 ms can overlap the next request.
            handler.postDelayed(statusRunnable, 2000);
        }
    };

    /**
     * 修改地址信息
     * @param action add / del / modify
     */
    private void modifyAddress(final String uid, final String pwd, final String action, final String addressId, final String content) {
        // Sends an address add, delete or rename. On an "ok" reply it reloads the address list;
        // any other reply is ignored.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Action is appended unencoded; callers pass "add", "del" or "modify", and
                    // "add" uses the AddressId "0".
                    String httpUrl = "http://api.smarthome.example/api/ApiModifyAddress.php?uid=" + URLEncoder.encode(uid, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8") + "&Action=" + action + "&AddressId=" + URLEncoder.encode(addressId, "UTF-8") + "&Content=" + URLEncoder.encode(content, "UTF-8");
                    URL url = new URL(httpUrl);
                    Log.i(LOG_TAG, "dev getHomeAddress uri===" + httpUrl.replaceAll("&pwd=[^&]*", "&pwd=***"));
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    //创建首部，发送http请求的指定方式
                    conn.setRequestMethod("GET");
                    //将socket的输出语句和输入语句沟通一下，通道打开
                    conn.setDoInput(true);
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
                    conn.setRequestProperty("contentType", "UTF-8");
                    //设置连接超时的时间
                    conn.setConnectTimeout(50000);
                    //设置读取时的超时时间
                    conn.setReadTimeout(50000);
                    InputStream inputStream = conn.getInputStream();
                    InputStreamReader isr = new InputStreamReader(inputStream);
                    BufferedReader br = new BufferedReader(isr);
                    addressModifyResponse = "";
                    String temp = "";

                    //将输入流逐行读取到响应字符串中
                    while ((temp = br.readLine()) != null) {
                        addressModifyResponse += temp + "\n";
                    }
                    isr.close();
                    Log.i(LOG_TAG, "devlog MainActivity getHomeAddress resultData5===" + addressModifyResponse);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonObject = new JSONObject(addressModifyResponse);
                                String status = jsonObject.optString("status");
                                if ("ok".equals(status)) {
                                    // The reply echoes the affected AddressId. If the deleted
                                    // address was the selected one, clearing addressId makes
                                    // loadAddresses auto-select the first remaining address and
                                    // stops polling in the meantime.
                                    String AddressId = jsonObject.optString("AddressId");
                                    if ("del".equals(action) && AddressId.equals(MainActivity.this.addressId)) {
                                        MainActivity.this.addressId = null;
                                    }
                                    loadAddresses(userId, password);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        Intent goToSubActivity;
        String dialogTitle;
        String openOrCloseState;
        Bundle data;
        // Dispatches clicks from every view registered with this listener in onCreate; other ids
        // do nothing.
        switch (v.getId()) {
            case R.id.user_center_rel:
                goToSubActivity = new Intent(this, UserCenterActivity.class);
                startActivity(goToSubActivity);
                break;
            case R.id.add_my_home_rel:
                showModifyAddressDialog("add", "0");
                break;
            case R.id.iv_setting:
                goToSubActivity = new Intent(this, SettingActivity.class);
                data = new Bundle();
                // SettingActivity gets the last polled host record and the current address id; the
                // settings icon becomes visible only after a poll returned at least one device.
                data.putSerializable("host_info", hostInfo);
                data.putString("address_id", addressId);
                goToSubActivity.putExtras(data);
                startActivity(goToSubActivity);
                break;
            case R.id.main_add_address_tv:
                dragLayout.setOpen(true);
                break;
            case R.id.close_host_iv:
                // The valve can only be closed when the last poll saw the host online; otherwise a
                // "host not working" toast is shown instead of the dialog.
                if(hostOnline){
                    dialogTitle = activity.getResources().getString(R.string.close_valve);
                    openOrCloseState = "off";
                    showValveDialog(dialogTitle, hostDeviceId, openOrCloseState);
                }else{
                    Toast.makeText(activity, activity.getResources().getString(R.string.host_not_start_work), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.open_host_iv:
                // Same check for opening the valve; the dialog sends "on" through updateHostState.
                if(hostOnline){
                    dialogTitle = activity.getResources().getString(R.string.open_valve);
                    openOrCloseState = "on";
                    showValveDialog(dialogTitle, hostDeviceId, openOrCloseState);
                }else{
                    Toast.makeText(activity, activity.getResources().getString(R.string.host_not_start_work), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.online_shop_rel:
                showFunctionNotOpenDialog();
                break;
            case R.id.main_add_device_rel:
                goToSubActivity = new Intent(this, ShowDevicesActivity.class);
                // ShowDevicesActivity receives the current address id, which may still be null if
                // no address has been selected.
                goToSubActivity.putExtra("AddressId", addressId);
                startActivity(goToSubActivity);
                break;
            case R.id.more_tv:
                // 跳转到更多页面
                goToSubActivity = new Intent(this, MoreHistoryActivity.class);
                // The full history screen gets both the id and the display name of the current
                // address.
                goToSubActivity.putExtra("AddressId", addressId);
                goToSubActivity.putExtra("AddressName", addressName);
                startActivity(goToSubActivity);
                break;
        }
    }

    /**
     * 修改地址名的对话框
     * @param action add/modify
     */
    private void showModifyAddressDialog(final String action, final String addressId) {
        // Shared by add and rename: action is "add" with id "0" or "modify" with the current
        // address id. The title is the same in both cases.
        DialogBuilder dialogBuilder = new DialogBuilder(activity);
        View inputView = LayoutInflater.from(activity).inflate(R.layout.custom_edittext_dialog_view, null);
        final EditText inputText = (EditText)inputView.findViewById(R.id.input_apply_content);

        dialogBuilder.setTitle(activity.getResources().getString(R.string.modify_address));
        dialogBuilder.setView(inputView);
        dialogBuilder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                String newAddressName = inputText.getText().toString();
                // An empty name is rejected with a toast. A name of only spaces is accepted,
                // because isEmpty does not trim.
                if(!TextUtils.isEmpty(newAddressName)){
                    modifyAddress(userId, password, action, addressId, newAddressName);
                    // A rename updates the title at once, without waiting for the reply. An added
                    // address appears only when modifyAddress reloads the list after an "ok"
                    // reply.
                    if(action.equals("modify")){
                        homeNameView.setText(newAddressName);
                    }
                }else{
                    Toast.makeText(activity, activity.getResources().getString(R.string.home_address_not_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialogBuilder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        CustomDialog customDialog = dialogBuilder.create();
        customDialog.show();
    }
}
