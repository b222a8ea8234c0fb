package com.velviria.tairan.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velviria.tairan.R;

import java.util.ArrayList;

/**
 * Supplies a fixed settings list of three rows. initItems pairs each icon drawable with the
 * localized title at the same index and stores them in that order. Rows are inflated from the
 * settings layout only when no recycled row is given, with their views held in a tag for reuse.
 * getView fills just the title and icon. There is no setter, so the rows stay as built in the
 * constructor.
 */
public class SettingListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SettingItem> items;
    private int[] icons;
    private String[] titles;

    // The passed list is ignored; the entries are fixed.
    public SettingListAdapter(Context context, ArrayList<SettingItem> items) {
        this.context = context;
        this.items = new ArrayList<SettingItem>();
        // context must be assigned first because initItems reads the titles from its resources.
        initItems();
    }

    private void initItems() {
        // The i-th icon goes with the i-th title, so the two arrays must stay in the same order
        // and length.
        icons = new int[]{R.drawable.network_configuration, R.drawable.del_device, R.drawable.host_general};
        titles = new String[]{context.getResources().getString(R.string.host_configuration), context.getResources().getString(R.string.del_device), context.getResources().getString(R.string.host_general)};
        // The loop runs over titles.length, so icons needs at least as many entries or icons[i]
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0, length = titles.length; i < length; i++) {
            SettingItem item = new SettingItem();
            item.icon = icons[i];
            item.title = titles[i];
            items.add(item);
        }
    }

    public SettingItem getSettingItem(int position) {
        SettingItem item = null;
        // With the three fixed rows, any position from 3 up returns null.
        if (position < getCount()) {
            item = items.get(position);
        }
        return item;
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getSettingItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingItem item = getSettingItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.setting_list_item, null);
            ViewHolder holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.item_person_info_list_tv);
            holder.iconView = (ImageView) convertView.findViewById(R.id.item_setting_list_iv);
            // contentText and layout are looked up and cached, but getView never writes to them.
            holder.contentText = (TextView) convertView.findViewById(R.id.item_selected_content);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.item_person_info_list_rel);

            convertView.setTag(holder);

        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // A null item leaves a reused row showing its earlier title and icon.
        if (item != null) {
            holder.titleText.setText(item.title);
            holder.iconView.setImageResource(item.icon);
        }
        return convertView;
    }

    private class ViewHolder {
        public TextView titleText;
        public TextView contentText;
        public RelativeLayout layout;
        public ImageView iconView;
    }


}
