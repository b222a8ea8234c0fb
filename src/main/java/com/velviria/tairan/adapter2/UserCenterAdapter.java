/*
 * Feeds a list view with a fixed menu of seven entries, each an icon paired with a localized
 * title. The constructor fills the backing list through initItems, which pairs the icon and title
 * arrays by index, and getView binds each entry into a recycled row whose child views are cached
 * in a ViewHolder. Only the entry whose title matches the sixth title shows the row's extra
 * layout.
 */
package com.velviria.tairan.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velviria.tairan.R;
import com.velviria.tairan.setting.SettingItem;

import java.util.ArrayList;

public class UserCenterAdapter extends BaseAdapter {
	private Context context;
	
	/**
	 * Parallel to titles: entry j takes icons[j] and titles[j], so both arrays must keep the same
	 * length and the same order.
	 */
	private int[] icons;
	private String[] titles;
	private ArrayList<SettingItem> items;

	public UserCenterAdapter(Context context, ArrayList<SettingItem> items) {
		this.context = context;
		this.items = new ArrayList<SettingItem>();
		initItems();
	}

	
	private void initItems(){
		icons = new int[]{
				                       R.drawable.service_phone,
				                       R.drawable.complaints_and_suggestions,R.drawable.version_upgrade,
				                        R.drawable.help, R.drawable.about,
				                         R.drawable.set_password, R.drawable.quit};
		// Index 5 here must stay the modify-password title, because getView picks the row with the
		// extra layout by comparing against titles[5] by text.
		titles = new String[]{
				                          context.getResources().getString(R.string.service_phone),
				                          context.getResources().getString(R.string.complaints_and_suggestions),
				                          context.getResources().getString(R.string.version_upgrade),
				                          context.getResources().getString(R.string.help),
				                          context.getResources().getString(R.string.about), 
				                          context.getResources().getString(R.string.modify_password),
				                          context.getResources().getString(R.string.quit)};

		// The loop runs over the title count, so an icons array shorter than titles would throw
		// ArrayIndexOutOfBoundsException here.
		for (int j = 0, len = titles.length; j < len; j++) {
			SettingItem item = new SettingItem();
			item.icon = icons[j];
			item.title = titles[j];
			items.add(item);
		}
	}

	public SettingItem getItemAt(int position) {
		// Positions at or past the end give null instead of throwing, and getView then skips
		// binding for that row.
		if (position < getCount()) {
			return items.get(position);
		}
		return null;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, which stays stable because nothing adds to or
		// removes from the list after construction.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final SettingItem item = getItemAt(position);
		// Inflating and looking up child views happens only for a fresh row; a recycled row reuses
		// the holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_center_list_item, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(R.id.item_person_info_list_tv);
			holder.settingIcon = (ImageView) convertView
					.findViewById(R.id.item_setting_list_iv);
			holder.selectedContent = (TextView) convertView
					.findViewById(R.id.item_selected_content);
			holder.infoLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_person_info_list_rel);
			holder.mineLayout = (LinearLayout) convertView
					.findViewById(R.id.item_mine_list_lin);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(item != null){
			holder.title.setText(item.title);
			holder.settingIcon.setImageResource(item.icon);
			// only the "modify password" entry shows the extra layout
			if(item.title.equals(titles[5])){
				holder.mineLayout.setVisibility(View.VISIBLE);
				holder.mineLayout.setOnClickListener(null);
			}else{
				// Hiding must be explicit, since a recycled row may still carry the visible layout
				// from the password entry.
				holder.mineLayout.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	private class ViewHolder {
		public TextView title;
		public TextView   selectedContent;
		public RelativeLayout infoLayout;
		public LinearLayout   mineLayout;
		public ImageView  settingIcon;
	}



}
