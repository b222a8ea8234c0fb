/*
 * Plain data holder for one device row. title and selectable are set only by the three-argument
 * constructor; the no-argument one leaves selectable true and all strings null.
 */
package com.velviria.tairan.adapter;

public class DeviceItem {
	private String title = null;
	public String password = null;
	private boolean selectable = true;
	public String type;
	public String deviceId;
	public DeviceItem() {
	}
	
	public DeviceItem(String title,String type, boolean selectable) {
		this.title = title;
		this.type = type;
		this.selectable = selectable;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public boolean isSelectable() {
		return this.selectable;
	}
}
