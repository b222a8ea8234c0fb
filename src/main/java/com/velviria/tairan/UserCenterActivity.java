/*
 * Shows the stored user name above a menu list and opens a screen for the tapped row. The row's
 * position picks the target activity. The last row also broadcasts "ExitApp" and finishes this
 * screen before opening LoginActivity.
 */
package com.velviria.tairan;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velviria.tairan.adapter2.UserCenterAdapter;
import com.velviria.tairan.utils.MyListView;
import com.velviria.tairan.utils.PreferenceUtils;

public class UserCenterActivity extends BaseActivity {
	
	private static final String TAG = UserCenterActivity.class.getSimpleName();
	
	private RelativeLayout backLayout;
	private MyListView menuList;
	private UserCenterAdapter menuAdapter;
	private TextView nameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_activity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		backLayout = (RelativeLayout) findViewById(R.id.back_rl);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		menuList = (MyListView) findViewById(R.id.user_center_list);
		menuAdapter = new UserCenterAdapter(this, null);
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(itemClickListener);

		nameText = (TextView) findViewById(R.id.name);
		// The name comes from PreferenceUtils, so it reflects the stored login rather than
		// anything fetched here.
		nameText.setText(PreferenceUtils.getUsername(this));
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int menuPosition = position - menuList.getHeaderViewsCount();
			menuAdapter.getItemAt(menuPosition);
			Intent intent = null;
			// The switch uses the raw list position: rows 0 to 6 map to the seven screens, and any
			// other position returns without starting anything.
			switch (position) {
			case 0:
				intent = new Intent(UserCenterActivity.this,
						ServicePhoneActivity.class);
				break;
			case 1:
				intent = new Intent(UserCenterActivity.this,
						ComplaintsActivity.class);
				break;
			case 2:
				intent = new Intent(UserCenterActivity.this,
						UpdateVersionActivity.class);
				break;
			case 3:
				intent = new Intent(UserCenterActivity.this, HelpActivity.class);
				break;
			case 4:
				intent = new Intent(UserCenterActivity.this, AboutActivity.class);
				break;
			case 5:
				intent = new Intent(UserCenterActivity.this, ForgetPwdActivity.class);
				break;
			case 6:
				// exitApp runs first, so the broadcast is sent and this screen is finishing when
				// LoginActivity starts.
				exitApp();
				intent = new Intent(UserCenterActivity.this, LoginActivity.class);
				break;
			default:
				return;
			}
			startActivity(intent);
		}
	};

	/**
	 * Broadcasts the "ExitApp" action to any receiver registered for it, then calls super.finish
	 * so this screen closes whatever BaseActivity does in its own finish.
	 */
	protected void exitApp() {
		Intent intent = new Intent();
		intent.setAction("ExitApp");
		sendBroadcast(intent);
		super.finish();
	}

}
