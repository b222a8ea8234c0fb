/*
 * Backs a device list view. It keeps its own copy of the given devices and returns null for
 * positions at or past the end. It inflates the address row layout only when no recycled row is
 * offered, and keeps that row's views in a holder stored as the view tag. setItems replaces the
 * copy and calls notifyDataSetChanged so the list redraws with the new contents.
 */
package com.velviria.tairan.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velviria.tairan.R;

import java.util.ArrayList;

/**
 * 地址页面的适配器
 */
public class DeviceListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DeviceItem> items;

    public DeviceListAdapter(Context context, ArrayList<DeviceItem> items) {
        this.context = context;
        // Copying into a fresh list means later changes to the caller's list do not show until
        // setItems is called with it.
        this.items = new ArrayList<DeviceItem>();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public DeviceItem getDeviceItem(int position) {
        DeviceItem item = null;
        // Only the upper bound is checked: with three items, position 3 or more gives null instead
        // of an exception.
        if (position < getCount()) {
            item = items.get(position);
        }
        return item;
    }

    public void setItems(ArrayList<DeviceItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getDeviceItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceItem item = getDeviceItem(position);
        if (convertView == null) {
            // Inflated without a parent, so the row is not attached here; the list view adds it
            // after getView returns.
            convertView = LayoutInflater.from(context).inflate(R.layout.address_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.item_device_list_tv);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_device_list_rel);
            // Storing the holder as the tag lets reused rows skip the findViewById lookups.
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A null item leaves a reused row showing whatever text it had before.
        if (item != null) {
            holder.nameText.setText(item.name);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView nameText;
        public RelativeLayout layout;
    }
}
