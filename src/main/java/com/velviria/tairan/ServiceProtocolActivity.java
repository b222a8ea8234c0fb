/*
 * Displays the service agreement layout, which the register screen's agreement link opens, with a
 * back area that closes it.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class ServiceProtocolActivity extends Activity implements OnClickListener{

	private static final String TAG = ServiceProtocolActivity.class.getSimpleName();
	private RelativeLayout backLayout;
	private Activity activity;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_protocol_activity);
		
		activity = this;
		
		// Translucent system bars are applied only on API 19 and above, where these flags exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		backLayout = (RelativeLayout) findViewById(R.id.back_rl);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only a default branch exists, so any click routed here does nothing.
		switch (v.getId()) {
		
		default:
			break;
		}
	}
}
