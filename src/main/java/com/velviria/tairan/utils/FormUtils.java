package com.velviria.tairan.utils;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

import com.velviria.tairan.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Pattern;

public class FormUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 中国大陆手机号：1 开头，第二位 3-9，共 11 位数字 */
	public static boolean isMobileNumber(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** 显示或隐藏密码，图标随之切换 */
	public static void setPasswordVisible(boolean visible, EditText input, ImageView icon) {
		input.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
				: PasswordTransformationMethod.getInstance());
		input.setSelection(input.getText().length());
		icon.setImageResource(visible ? R.drawable.pwd_visible : R.drawable.pwd_hidden);
	}

	/** 读取 assets 下的文本文件，读不到时返回空串 */
	public static String readAssetFile(String fileName, Context context) {
		try (InputStream in = context.getAssets().open(fileName)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isChineseLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return "zh".equals(locale.getLanguage());
	}
}
