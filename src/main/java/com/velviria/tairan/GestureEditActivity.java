/*
 * Lets the user draw a new unlock pattern twice and saves it once both draws match. onCreate wires
 * the back row, then initViews builds a GestureLockView whose onComplete callback drives a
 * two-step state held in firstSetup and firstGesture. The reset view puts the screen back to the
 * first step. On a matching second draw with a network available, the pattern is stored through
 * PreferenceUtils and MainActivity starts. Hardware back and the back row both go to
 * LoginActivity.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.tairan.utils.NetworkUtils;
import com.velviria.tairan.utils.PreferenceUtils;
import com.velviria.tairan.widget.GestureCallbacks;
import com.velviria.tairan.widget.GestureLockView;
import com.velviria.tairan.widget.LockIndicator;

public class GestureEditActivity extends Activity implements View.OnClickListener{
	private final static String tag = GestureEditActivity.class.getSimpleName();
	private Activity activity;

	private RelativeLayout backLayout;
	
	private TextView titleView;

	private TextView cancelView;
	private TextView resetView;
	private LockIndicator lockIndicator;
	private TextView tipView;
	private FrameLayout gestureContainer;
	private GestureLockView gestureView;

	private String gesturePath = null;
	/**
	 * True while the next valid draw counts as the first one. It is set false at the end of every
	 * valid onComplete and back to true by the reset view.
	 */
	private boolean firstSetup = true;
	/**
	 * The first valid draw, which the second draw must equal exactly.
	 */
	private String firstGesture = null;
	
	private String phoneNumber = null;
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.text_title);
		cancelView = (TextView) findViewById(R.id.text_cancel);
		resetView = (TextView) findViewById(R.id.text_reset);
		resetView.setClickable(false);
		lockIndicator = (LockIndicator) findViewById(R.id.lock_indicator);
		tipView = (TextView) findViewById(R.id.text_tip);
		gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);
		
		// Built with false and an empty string, unlike the verify screen, which passes true and
		// the stored pattern. Only onComplete does work here, so matching is done by this
		// activity.
		gestureView = new GestureLockView(this, false, "",
				new GestureCallbacks.Listener() {
					@Override
					public void onSuccess() {
						
					}
					
					@Override
					public void onError() {
						
					}

					@Override
					public void onComplete(String path) {
						// A short draw returns before firstSetup is cleared, so it never advances
						// the step. For example, path "123" has length 3, so the tip is shown, the
						// pattern is reset, and the screen stays on the same step.
						if (!isValidGesture(path)) {
							String tip = activity.getResources().getString(R.string.least_four_point_and_try_again);
							tipView.setText(tip);
							tipView.setTextColor(activity.getResources().getColor(R.color.gesture_wrong_text));
							gestureView.resetPattern(0);
							return;
						}
						// First step: remember the draw, mirror it on the indicator, and enable
						// the reset view so the user can start over.
						if (firstSetup) {
							firstGesture = path;
							showPath(path);
							gestureView.resetPattern(0);
							resetView.setClickable(true);
							resetView.setText(getString(R.string.reset_gesture_code));
						} else {
							// Second step: the two draws are compared as plain strings.
							if (path.equals(firstGesture)) {
								gestureView.resetPattern(0);
								// Without a network nothing is saved and only a toast appears.
								// firstGesture is kept and firstSetup stays false, so drawing the
								// same pattern again retries the save.
								if (NetworkUtils.isNetworkAvailable(GestureEditActivity.this)) {
									PreferenceUtils.setFirstSetup(activity, false);
									PreferenceUtils.setGesturePassword(activity, firstGesture);

									Intent intent = new Intent(GestureEditActivity.this, MainActivity.class);
									startActivity(intent);
									finish();
								} else {
									Toast.makeText(GestureEditActivity.this, 
											activity.getResources().getString(R.string.network_unavailable),
											Toast.LENGTH_SHORT).show();
								}
							} else {
								String tip = activity.getResources().getString(R.string.last_draw_different_please_redraw);
								tipView.setText(tip);
								tipView.setTextColor(activity.getResources().getColor(R.color.gesture_wrong_text));
								Animation shake = AnimationUtils.loadAnimation(GestureEditActivity.this,
										R.anim.shake);
								tipView.startAnimation(shake);
								// A mismatch resets with 1300 instead of the 0 used on the other
								// paths. The shake animation and the red tip are shown first.
								gestureView.resetPattern(1300);
							}
						}
						// Runs after every valid draw, including a mismatch, so later draws keep
						// being compared with firstGesture until the reset view is tapped.
						firstSetup = false;
					}
				});
		gestureView.setParentView(gestureContainer);
		// The indicator starts with an empty path.
		showPath("");
	}

	private void showPath(String path) {
		lockIndicator.setPath(path);
	}

	private void bindClicks() {
		cancelView.setOnClickListener(this);
		resetView.setOnClickListener(this);
	}

	// 手势密码至少需要 4 个点
	private boolean isValidGesture(String path) {
		// TextUtils.isEmpty also covers null. The length test counts characters of the path
		// string.
		return !TextUtils.isEmpty(path) && path.length() >= 4;
	}
	
	/**
	 * After the default back handling, the app always moves on to LoginActivity.
	 */
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
	    
	    Intent intent = new Intent(GestureEditActivity.this, LoginActivity.class);
		startActivity(intent);
		GestureEditActivity.this.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.text_cancel :
				finish();
				break;
	
			// Returns to the first step and clears the indicator. firstGesture is not cleared, but
			// the next valid draw overwrites it.
			case R.id.text_reset :
				firstSetup = true;
				showPath("");
				tipView.setText(getString(R.string.set_gesture_pattern));
				break;
	
			default :
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit);
		// The translucent bar flags are added only from API 19 (KitKat) on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		activity = this;
		backLayout = (RelativeLayout) findViewById(R.id.back_rl);
		// The back row behaves like hardware back and goes to LoginActivity.
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GestureEditActivity.this, LoginActivity.class);
				startActivity(intent);
				GestureEditActivity.this.finish();
			}
		});
		
		initViews();
		bindClicks();
	}
}
