/*
 * Backs a list of host devices: each row shows a name, a status text with a matching status icon,
 * and a Wi-Fi on/off icon. The adapter keeps its own copy of the host list, which setDevices
 * replaces. A long press on the name opens a rename dialog. Its OK button sends a GET request on a
 * background thread with the stored uid and password, the device's ids and the new name. A long
 * press elsewhere on the row shows the device id in a message dialog. The server reply is only
 * collected into resultData and logged.
 */
package com.velviria.tairan.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velviria.tairan.R;
import com.velviria.tairan.utils.PreferenceUtils;
import com.velviria.tairan.view.CustomDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class AddressDevicesAdapter extends BaseAdapter {
    private static final String TAG = AddressDevicesAdapter.class.getSimpleName();
    private Context context;//上下文对象
    private ArrayList<HostInfo> devices;//主机数据
    /**
     * messageView and dialog hold the most recent serial-number dialog; each showMessageDialog
     * call replaces both.
     */
    private TextView messageView;
    private CustomDialog dialog;
    /**
     * Text of the last modify response; it is reset at the start of each request and filled from a
     * background thread.
     */
    private String resultData = "";

    /**
     * 构造方法
     *
     * @param context 上下文对象
     * @param devices 主机数据
     */
    public AddressDevicesAdapter(Context context, ArrayList<HostInfo> devices) {
        this.context = context;
        // Copying into a fresh list means later changes to the caller's list do not reach the
        // adapter until setDevices is called; a null argument gives an empty adapter.
        this.devices = new ArrayList<HostInfo>();
        if (devices != null) {
            this.devices.addAll(devices);
        }
    }

    /**
     * 根据序列号数据显示弹出框
     *
     * @param content 序列号数据
     */
    private void showMessageDialog(String content) {
        messageView = new TextView(context);
        messageView.setTextSize(16);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setText(content);
        dialog = new CustomDialog.DialogBuilder(context)
                .setTitle(context.getResources().getString(R.string.sensor_serial_number))
                .setView(messageView)
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
        dialog.show();
        // This is set after show, so tapping outside the dialog does not close it; only the OK
        // button does.
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Prefills the input with the current name. On OK the dialog closes first, then the typed
     * text, even if empty, is sent with the uid and password read from preferences at that moment.
     * Cancel just closes the dialog.
     */
    private void showModifyDialog(String currentName, final String action, final String addressId, final String deviceId, final String password) {
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.custom_edittext_dialog_view, null);
        final EditText input = (EditText) view.findViewById(R.id.input_apply_content);
        input.setHint(context.getResources().getString(R.string.input_new_name));
        input.setText(currentName);
        builder.setTitle(context.getResources().getString(R.string.modify_sensor_name));
        builder.setView(view);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                String content = input.getText().toString();
                String uid = PreferenceUtils.getUid(context);
                String pwd = PreferenceUtils.getPassword(context);
                sendModifyRequest(uid, pwd, addressId, action, deviceId, password, content);
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.create().show();
    }

    private void sendModifyRequest(final String uid, final String pwd, final String addressId,
                                   final String action, final String deviceId, final String password, final String content) {
        // The request runs on a new thread because it blocks for up to the timeouts below; nothing
        // is posted back to the UI, so this call does not refresh the list.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Each value is encoded with URLEncoder in UTF-8, apart from action, which is
                    // appended as passed (the rename dialog passes modify). A null value makes
                    // encode throw, which the catch below absorbs, so no request is sent.
                    String uri = "http://server.example/api/ApiModifyDevice.php?uid=" + URLEncoder.encode(uid, "UTF-8") + "&pwd=" + URLEncoder.encode(pwd, "UTF-8")
                            + "&AddressId=" + URLEncoder.encode(addressId, "UTF-8") + "&Action=" + action + "&DeviceId=" + URLEncoder.encode(deviceId, "UTF-8")
                            + "&DevicePWD=" + URLEncoder.encode(password, "UTF-8") + "&Content=" + URLEncoder.encode(content, "UTF-8");
                    URL url = new URL(uri);
                    Log.i(TAG, "sam AddressDevicesAdapter delDevice uri===" + url.getPath());
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    // 允许读取输入流
                    connection.setDoInput(true);
                    // 设置字符编码
                    connection.setRequestProperty("Accept-Charset", "UTF-8");
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
                    connection.setRequestProperty("contentType", "UTF-8");
                    // 设置超时时间
                    connection.setConnectTimeout(50000);
                    connection.setReadTimeout(50000);
                    InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                    // 获取缓存
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    // Each response line is appended with a trailing newline, so a reply with
                    // lines a and b becomes a, newline, b, newline.
                    resultData = "";
                    String inputLine = null;
                    while ((inputLine = bufferedReader.readLine()) != null) {

                        resultData += inputLine + "\n";
                    }
                    inputStreamReader.close();
                    Log.i(TAG, "samlee AddressDevicesAdapter delDevice resultData===" + resultData);
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 获取主机数据
     *
     * @param position 索引
     * @return 主机对象
     */
    public HostInfo getDevice(int position) {
        // Returns null for a position at or past the end, so getItem and getView tolerate an index
        // beyond the list; a negative index still reaches ArrayList.get and throws.
        HostInfo hostInfo = null;
        if (position < getCount()) {
            hostInfo = devices.get(position);
        }
        return hostInfo;
    }

    /**
     * 设置设备
     *
     * @param info
     */
    public void setDevices(ArrayList<HostInfo> info) {
        // Clears and refills the same list object rather than replacing it, then notifies so the
        // ListView redraws; null clears all rows.
        devices.clear();
        if (info != null) {
            devices.addAll(info);
        }
        notifyDataSetChanged();
    }


    public int getCount() {
        int count = 0;
        if (null != devices) {
            count = devices.size();
        }
        return count;
    }


    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply positions, so an id refers to whatever device sits at that index
        // after setDevices.
        return position;
    }

    /**
     * 缓存View容器
     */
    private class ViewHolder {
        public TextView statusText;
        public TextView nameText;
        public ImageView statusImage;
        public ImageView wifiIcon;
        public RelativeLayout itemLayout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        final HostInfo device = getDevice(position);
        // Only a fresh row is inflated and given a holder; a recycled convertView already carries
        // its holder in the tag read below.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.address_devices_list_item, null);
            holder = new ViewHolder();
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.item_address_device_list_rel);
            holder.statusText = (TextView) convertView.findViewById(R.id.sensor_status_tv);
            holder.nameText = (TextView) convertView.findViewById(R.id.sensor_name_tv);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.sensor_status_img);
            holder.wifiIcon = (ImageView) convertView.findViewById(R.id.wifi_icon);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        // A null device, for a position past the end, leaves a recycled row showing its previous
        // content.
        if (device != null) {
            // Status is matched against the localised normal, fault and alarm_two strings, so the
            // comparison follows the device language; any other text, including null, shows the
            // gray icon.
            if (context.getResources().getString(R.string.normal).equals(device.status)) {
                holder.statusImage.setImageResource(R.drawable.main_normal);
            } else if (context.getResources().getString(R.string.fault).equals(device.status)) {
                holder.statusImage.setImageResource(R.drawable.main_trouble);
            } else if (context.getResources().getString(R.string.alarm_two).equals(device.status)) {
                holder.statusImage.setImageResource(R.drawable.main_alarm);

            } else {
                holder.statusImage.setImageResource(R.drawable.main_gray);
            }
            if (device.available) {
                holder.wifiIcon.setImageResource(R.drawable.wifi_on);
            } else {
                holder.wifiIcon.setImageResource(R.drawable.wifi_off);
            }
            holder.nameText.setText(device.name);
            holder.statusText.setText(device.status);

            // Listeners are set again on every bind because rows are recycled; each new listener
            // captures this position's device and replaces the one from the row's previous use.
            holder.nameText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // An empty or null name skips the rename dialog; returning true consumes the
                    // long press so no click follows.
                    if (!TextUtils.isEmpty(device.name)) {
                        showModifyDialog(device.name, "modify", device.addressId, device.deviceId, device.password);
                    }

                    return true;
                }
            });
            holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Shows the device id as the serial number; rows without one do nothing on a
                    // long press.
                    if (!TextUtils.isEmpty(device.deviceId)) {
                        showMessageDialog(device.deviceId);
                    }
                    return true;
                }
            });
        }
        return convertView;
    }

}
