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

}
