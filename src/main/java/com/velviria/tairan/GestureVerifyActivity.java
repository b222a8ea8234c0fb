/*
 * Checks a drawn pattern against the one stored through PreferenceUtils and opens MainActivity on
 * a match. onCreate first reads a phone number and an intent code from the launching Intent.
 * initViews then builds a GestureLockView with true and the stored pattern, so the view itself
 * reports onSuccess or onError; onComplete does nothing here. Forget, other account and hardware
 * back all lead to LoginActivity, while cancel only finishes.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.tairan.utils.NetworkUtils;
import com.velviria.tairan.utils.PreferenceUtils;
import com.velviria.tairan.widget.GestureCallbacks;
import com.velviria.tairan.widget.GestureLockView;

public class GestureVerifyActivity extends Activity implements View.OnClickListener{
	private final static String tag = GestureVerifyActivity.class.getSimpleName();

	private Activity activity;

	private RelativeLayout topLayout;
	
	private TextView titleView;

	private TextView cancelView;
	private ImageView userLogo;
	private TextView phoneView;
	private TextView tipView;
	private TextView forgetView;
	private TextView otherAccountView;
	private FrameLayout gestureContainer;
	private GestureLockView gestureView;
	
	private long lastTime = 0;
	
	private int intentCode;

	private String phoneNumber;
	
	private void readIntent() {
		Intent intent = getIntent();

		// getStringExtra gives null when the extra is absent. The int code defaults to 0.
		phoneNumber = intent.getStringExtra("PARAM_PHONE_NUMBER");
		intentCode = getIntent().getIntExtra("PARAM_INTENT_CODE", 0);
	}

	private void initViews() {
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		titleView = (TextView) findViewById(R.id.text_title);
		cancelView = (TextView) findViewById(R.id.text_cancel);
		userLogo = (ImageView) findViewById(R.id.user_logo);
		phoneView = (TextView) findViewById(R.id.text_phone_number);
		tipView = (TextView) findViewById(R.id.text_tip);
		gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		forgetView = (TextView) findViewById(R.id.text_forget_gesture);
		otherAccountView = (TextView) findViewById(R.id.text_other_account);
		
		// The stored pattern is read once, when the view is built. A pattern saved later is not
		// seen until the activity is created again.
		String gesturePwd = PreferenceUtils.getGesturePassword(this);
		
		// Logs only whether a pattern exists, never its value.
		Log.d(tag, "GestureVerifyActivity JOHNDOE gesturePwd set=" + !TextUtils.isEmpty(gesturePwd));
		gestureView = new GestureLockView(this, true, gesturePwd,
				new GestureCallbacks.Listener() {
					@Override
					public void onSuccess() {
						// The drawn pattern is cleared at once (delay 0) before deciding where to
						// go.
						gestureView.resetPattern(0);
						// Network state is queried twice, so the logged value and the branch below
						// come from separate calls.
						boolean isAvailable = NetworkUtils.isNetworkAvailable(GestureVerifyActivity.this);
						Log.d(tag, "JANEDOE checkedSuccess isAvailable=" + isAvailable);
						// With no network the user stays on this screen after a correct draw and
						// has to draw again once connected.
						if (NetworkUtils.isNetworkAvailable(GestureVerifyActivity.this)) {
							Intent intent = new Intent(GestureVerifyActivity.this, MainActivity.class);
							startActivity(intent);
							GestureVerifyActivity.this.finish();
						} else {
							Toast.makeText(GestureVerifyActivity.this, 
									activity.getResources().getString(R.string.network_unavailable),
									Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onError() {
						// A wrong draw resets after 1300, unlike the 0 used on success. The tip is
						// made visible, turned red and shaken.
						gestureView.resetPattern(1300);
						tipView.setVisibility(View.VISIBLE);
						String tip = activity.getResources().getString(R.string.wrong_pwd);
						tipView.setText(tip);
						tipView.setTextColor(activity.getResources().getColor(R.color.gesture_wrong_text));
						Animation shake = AnimationUtils.loadAnimation(GestureVerifyActivity.this,
								R.anim.shake);
						tipView.startAnimation(shake);
					}

					@Override
					public void onComplete(String path) {
						
					}
				});
		gestureView.setParentView(gestureContainer);
	}

	private void bindClicks() {
		cancelView.setOnClickListener(this);
		forgetView.setOnClickListener(this);
		otherAccountView.setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    
	    Intent intent = new Intent(GestureVerifyActivity.this, LoginActivity.class);
		startActivity(intent);
		GestureVerifyActivity.this.finish();
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.text_cancel :
				finish();
				break;
				
			// Forget and other account take the same route: open LoginActivity and close this
			// screen.
			case R.id.text_forget_gesture :
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
	
			case R.id.text_other_account :
				intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
	
			default :
				break;
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_verify);
		// The translucent bar flags are added only from API 19 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		activity = this;
		readIntent();
		initViews();
		bindClicks();
	}
}
