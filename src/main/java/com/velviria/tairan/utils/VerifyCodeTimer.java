/*
 * Drives a countdown on a TextView used as a button. Each tick disables it and shows the remaining
 * seconds in red, and finishing restores its label, its background and its clickability.
 */
package com.velviria.tairan.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.velviria.tairan.R;

public class VerifyCodeTimer extends CountDownTimer {
	private TextView button;

	public VerifyCodeTimer(TextView button, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	@Override
	public void onFinish() {
		button.setText("获取验证码");
		button.setClickable(true);
		button.setBackgroundResource(R.drawable.bg_identify_code_normal);
	}

	@Override
	public void onTick(long time) {
		button.setClickable(false);
		button.setText("\t\t" + time / 1000 + "秒\t\t");
		button.setBackgroundResource(R.drawable.bg_identify_code_press);
		SpannableString spannableString = new SpannableString(button.getText().toString());
		ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
		// The text starts with two tab characters, so the digits begin at index 2; at 59500 ms the
		// value 59 colors characters 2 to 4, end exclusive.
		spannableString.setSpan(span, 2, 2 + String.valueOf(time / 1000).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		button.setText(spannableString);
	}

}
