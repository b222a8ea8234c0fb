package com.velviria.tairan.adapter;

public class DeviceItem {
	private String title = null;
	public String remark = null;
	private boolean selectable = true;
	public String deviceId;//deviceid
	public String deviceModel;//devicemodel
	public DeviceItem() {
	}
	
	public DeviceItem(String title,String deviceId, boolean selectable) {
		this.title = title;
		this.deviceId = deviceId;
		this.selectable = selectable;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public boolean isSelectable() {
		return this.selectable;
	}
}
