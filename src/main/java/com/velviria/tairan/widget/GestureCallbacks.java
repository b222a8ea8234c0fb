package com.velviria.tairan.widget;

/**
 * 手势密码回调
 */
public class GestureCallbacks {

	public interface Listener {
		/**
		 * 校验模式下, 手势与保存的密码一致
		 */
		void onSuccess();

		/**
		 * 校验模式下, 手势与保存的密码不一致
		 */
		void onError();

		/**
		 * 设置模式下, 一次绘制完成; path 为依次连接的节点序号, 如 "1235"
		 */
		void onComplete(String path);
	}
}
