/*
 * Shows a settings list for one host and opens a different screen for each of its first three
 * rows. onCreate sets up the list and reads the host_info object and address_id from the launching
 * Intent. The item listener then forwards one of those two values to ConnectDeviceActivity,
 * DeleteDeviceActivity or HostGeneralActivity.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velviria.tairan.adapter.HostInfo;
import com.velviria.tairan.setting.SettingListAdapter;

public class SettingActivity extends Activity {

	private static final String TAG = SettingActivity.class.getSimpleName();
	private Activity activity;
	private RelativeLayout backLayout;
	private ListView listView;
	private SettingListAdapter adapter;
	private String addressId;
	private HostInfo hostInfo;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);

		activity = this;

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

		listView = (ListView) findViewById(R.id.setting_list);
		adapter = new SettingListAdapter(this, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		Intent intent = getIntent();
		// These extras are read before onCreate returns, so they are in place before any item
		// click can fire on the UI thread.
		hostInfo = (HostInfo) intent.getSerializableExtra("host_info");
		addressId = intent.getStringExtra("address_id");
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Log.d(TAG, "ALEX " + TAG + " mListener onItemClick position=" + position);
			int itemPosition = position - listView.getHeaderViewsCount();
			adapter.getSettingItem(itemPosition);
			Intent intent = null;
			Bundle bundle = null;

			// The switch uses the raw ListView position rather than itemPosition, so rows 0, 1 and
			// 2 are counted including any header views.
			switch (position) {
			case 0:
				intent = new Intent(SettingActivity.this,
						ConnectDeviceActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("host_info", hostInfo);
				intent.putExtras(bundle);
				break;
			case 1:
				intent = new Intent(SettingActivity.this,
						DeleteDeviceActivity.class);
				// The delete screen gets only the address id, while the connect and general
				// screens get the whole HostInfo as a Serializable under host_info.
				intent.putExtra("address_id", addressId);
				break;
			case 2:
				intent = new Intent(SettingActivity.this,
						HostGeneralActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("host_info", hostInfo);
				intent.putExtras(bundle);
				break;

			default:
				// Any other row returns early, so startActivity is never called with a null
				// intent.
				return;
			}
			startActivity(intent);
		}
	};
}
