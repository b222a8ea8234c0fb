package com.velviria.tairan.adapter;

import java.io.Serializable;

/**
 * 一台设备（主机或传感器）的信息，字段与 ApiGetAddressDevices 的返回一一对应。
 */
public class HostInfo implements Serializable {
	public String deviceId;
	public String name;
	public String firmware;
	public String type;
	public String password;
	public String status;
	public String batteryLevel;
	public String lastActivity;
	public String isOnline;
	public String addressId;
	public String bindingStatus;
	public String deviceName;
	public boolean isHost;
	public boolean available;
}
