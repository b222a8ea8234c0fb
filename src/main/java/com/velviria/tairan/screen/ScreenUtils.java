/*
 * Returns the default display's width at index 0 and height at index 1, both in pixels, as the
 * window manager reports them.
 */
package com.velviria.tairan.screen;

import android.content.Context;
import android.view.WindowManager;

/**
 * 获取屏幕尺寸
 *
 */
public class ScreenUtils {
	public static int[] getScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int[] whArr = new int[2];
		whArr[0] = windowManager.getDefaultDisplay().getWidth();
		whArr[1] = windowManager.getDefaultDisplay().getHeight();
		return whArr;
	}
}
