/*
 * Shows the customer service screen, whose call button opens the phone dialer with a fixed number
 * filled in; the back area closes the screen.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

public class ServicePhoneActivity extends Activity implements OnClickListener{

	private static final String TAG = ServicePhoneActivity.class.getSimpleName();
	private RelativeLayout backLayout;
	private Button callButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_phone_activity);
		
		// The translucent bar flags exist only from API 19, so older devices keep opaque bars.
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
		
		callButton = (Button) findViewById(R.id.call);
		callButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call:
			// ACTION_DIAL only opens the dialer with the number pre-filled, so the user still has
			// to press call, and no call permission is needed.
			Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4001234567"));
			dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dialIntent);
			break;

		default:
			break;
		}
	}
}
