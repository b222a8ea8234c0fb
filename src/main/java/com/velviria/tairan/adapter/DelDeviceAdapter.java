/*
 * Backs a list of devices for a delete screen. Each row shows a title, a type:deviceId line and,
 * for selectable items, a checkbox. Check marks live in checkedStates, keyed by row position
 * rather than stored on the views, so they survive row recycling. Callers read that map through
 * getCheckedStates to see which positions were chosen.
 */
package com.velviria.tairan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velviria.tairan.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DelDeviceAdapter extends BaseAdapter {
	private Context context = null;
	private List<DeviceItem> devices = null;
	private Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
	/**
	 * devices must be non-null here, since setAllChecked reads its size; the list is kept by
	 * reference.
	 */
	public DelDeviceAdapter(Context context, List<DeviceItem> devices) {
		this.devices = devices;
		this.context = context;
		setAllChecked(false);
	}
	
	/**
	 * 获取选择好的数据
	 * @return
	 */
	public Map<Integer,Boolean> getCheckedStates(){
		return checkedStates;
	}
	
	public void removeItem(int position) {
		devices.remove(position);
	}
	
	public void setAllChecked(boolean checked) {
		for(int position=0; position <devices.size(); position++) {
			checkedStates.put(position, checked);
		}
	}
	
	public int getCount() {
		if (devices == null)
			return 0;
		return devices.size();
	}

	public Object getItem(int position) {
		return devices.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
	
	public static class ViewHolder {
		public TextView titleView = null;
		public TextView typeView = null;
		public CheckBox checkBox = null;
		public Object tag = null;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewGroup group = null;
		ViewHolder holder = null;
		if (convertView == null) {
			group = (ViewGroup) LayoutInflater.from(context).inflate(
					R.layout.del_device_item_layout, parent, false);
		} else {
			group = (ViewGroup) convertView;
		}
		final DeviceItem device = devices.get(position);
		boolean selectable = device.isSelectable();
		
		TextView titleView = (TextView) group.findViewById(R.id.tvTitle);
		titleView.setText(device.getTitle());
		
		TextView typeView = (TextView)group.findViewById(R.id.type);
		typeView.setText(device.type+":"+device.deviceId);
		
		CheckBox checkBox = (CheckBox) group.findViewById(R.id.cbCheckBox);
		// The listener is replaced before the setChecked calls below, so a recycled checkbox
		// writes into this row's position. When those calls change the box's state they fire it
		// too. That stores false for a non-selectable row, or rewrites the stored value.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				checkedStates.put(position, isChecked);
			}
		});
		if (selectable == false) {
			checkBox.setVisibility(View.GONE);
			checkBox.setChecked(false);
			return group;
		}
		checkBox.setVisibility(View.VISIBLE);

		// Positions not yet seen, such as rows added after construction, default to unchecked.
		if (checkedStates.get(position) == null) {
			checkedStates.put(position, false);
		}
		checkBox.setChecked(checkedStates.get(position));

		holder = new ViewHolder();
		holder.checkBox = checkBox;
		holder.titleView = titleView;
		holder.typeView = typeView;
		group.setTag(holder);
		return group;
	}
}
