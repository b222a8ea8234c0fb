/*
 * Lists device history records, copying the given list and returning null for positions past the
 * end. Each row is inflated once from the history layout, and its status, address and time views
 * are cached in a holder tag. getView colours the status text by matching it against the localized
 * offline, online and alarm strings. It then builds the status line from the first letter of the
 * device code, adding the valve-closed text for alarms. setItems replaces the records and asks the
 * list to redraw.
 */
package com.velviria.tairan.history;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velviria.tairan.R;

import java.util.ArrayList;

public class HistoryListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HistoryItem> items;

    public HistoryListAdapter(Context context, ArrayList<HistoryItem> items) {
        this.context = context;
        // A private copy, so the caller's list can change without affecting what is shown until
        // setItems runs.
        this.items = new ArrayList<HistoryItem>();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public HistoryItem getHistoryItem(int position) {
        HistoryItem item = null;
        // Only the upper bound is checked; with two records, position 2 gives null.
        if (position < getCount()) {
            item = items.get(position);
        }
        return item;
    }

    public void setItems(ArrayList<HistoryItem> items) {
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
        return getHistoryItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryItem item = getHistoryItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.history_news_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.statusText = (TextView) convertView.findViewById(R.id.item_history_list_tv);
            holder.addressText = (TextView) convertView.findViewById(R.id.item_history_list_address_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.item_history_list_time_tv);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_history_list_rel);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (item != null) {
            // Statuses are compared with string resources, so a match depends on the text stored
            // in each item being in the current language; a status matching none of the three
            // keeps the colour a reused row already had.
            if (item.status.equals(context.getResources().getString(R.string.offline_two))) {
                holder.statusText.setTextColor(Color.BLACK);
            } else if (item.status.equals(context.getResources().getString(R.string.online))) {
                holder.statusText.setTextColor(Color.GREEN);
            } else if (item.status.equals(context.getResources().getString(R.string.alarm))) {
                holder.statusText.setTextColor(Color.RED);
            }
            // These labels are looked up again on every getView call.
            String valve_closed = context.getString(R.string.valve_closed);
            String child_machine = context.getString(R.string.child_machine);
            String host = context.getString(R.string.host);
            String time = context.getString(R.string.time);
            // A code starting with G gets the child-machine label directly followed by the code,
            // with no colon. For an alarm, the valve-closed text is appended after the status.
            if (item.deviceCode.startsWith("G")) {
                if (item.status.equals(context.getResources().getString(R.string.alarm))) {
                    holder.statusText.setText(child_machine + item.deviceCode + item.status + valve_closed);
                } else {
                    holder.statusText.setText(child_machine + item.deviceCode + item.status);
                }
            }
            // A code starting with M gets the host label and a colon. For M01 in alarm, that gives
            // host label, ":", M01, the status, then the valve-closed text. A code starting with
            // neither letter leaves the status text as it was.
            if (item.deviceCode.startsWith("M")) {
                if (item.status.equals(context.getResources().getString(R.string.alarm))) {
                    holder.statusText.setText(host + ":" + item.deviceCode + item.status + valve_closed);
                } else {
                    holder.statusText.setText(host + ":" + item.deviceCode + item.status);
                }
            }
            // Shown as the time label, a colon and the raw time string, unformatted.
            holder.timeText.setText(time + ":" + item.time);
            holder.addressText.setText(item.address);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView statusText;
        public TextView addressText;
        public TextView timeText;
        public RelativeLayout layout;

    }
}
