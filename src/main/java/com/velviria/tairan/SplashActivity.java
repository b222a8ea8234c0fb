/*
 * Routes the app at launch: if PreferenceUtils reports first setup it opens LoginActivity,
 * otherwise GestureVerifyActivity, and it finishes itself so Back does not return here.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velviria.tairan.utils.PreferenceUtils;

public class SplashActivity extends Activity {
	
	private static final String TAG = SplashActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		boolean isFirstSetUp = PreferenceUtils.isFirstSetup(this);
		Log.d(TAG, "LANCELI isFirstSetUp=" + isFirstSetUp);
		Intent intent = isFirstSetUp ? new Intent(this, LoginActivity.class) : new Intent(this, GestureVerifyActivity.class);
		startActivity(intent);
		finish();
	}

}
