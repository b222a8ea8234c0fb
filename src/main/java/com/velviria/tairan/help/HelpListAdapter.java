/*
 * Shows help entries in a list. It copies the given LinkedList, hands out entries by position
 * (null past the end) and builds rows from the help item layout, caching the text view in a holder
 * tag. Each row reads as the entry's index, a dot and its name. setItems swaps the contents and
 * notifies the list.
 */
package com.velviria.tairan.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velviria.tairan.R;

import java.util.LinkedList;

public class HelpListAdapter extends BaseAdapter {

    private Context context;
    private LinkedList<HelpItem> items;

    public HelpListAdapter(Context context, LinkedList<HelpItem> items) {
        this.context = context;
        this.items = new LinkedList<HelpItem>();
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public HelpItem getHelpItem(int position) {
        HelpItem item = null;
        if (position < getCount()) {
            // LinkedList.get walks the links from the nearer end, so a lookup costs time in
            // proportion to that distance.
            item = items.get(position);
        }
        return item;
    }

    public void setItems(LinkedList<HelpItem> items) {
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
        return getHelpItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HelpItem item = getHelpItem(position);
        if (convertView == null) {
            // Inflated without a parent; the list view attaches the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.help_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.contentText = (TextView) convertView.findViewById(R.id.item_help_list_content_tv);

            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (item != null) {
            // Index 3 with name "Reset" shows "3.Reset", with no space after the dot.
            holder.contentText.setText(item.index + "." + item.name);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView contentText;
    }
}
