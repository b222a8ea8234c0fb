/*
 * Holds values copied in through setters, in two groups: account fields such as token, uid, phone
 * and nickname, and update fields such as download URL, checksum, version code and version name.
 * No setter validates or converts its input, so the strings stay null and the ints stay 0 until
 * they are set.
 */
package com.velviria.tairan.utils;

public class UserInfo {
	
	private String nickname;
	private int code;
	public String getNickname() {
		return nickname;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	/**
	 * Account fields; time is kept as a string and is not parsed here.
	 */
	private String token;
	private String uid;
	private String phone;
	private String time;
	private String message;
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getTime() {
		return time;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getCode() {
		return code;
	}
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * Update fields; versionCode is the only numeric one among them, so it is the one that
	 * compares numerically.
	 */
	private String fileName;
	private String checksum;
	private String appName;
	private String downloadUrl;
	private String description;
	private int versionCode;
	private String versionName;
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

}
