/*
 * Shows the name, device id and firmware version of a HostInfo passed under "host_info". Each
 * value sits in one of three included rows, item1 to item3, that share the same child ids. Each
 * bind method finds its row, sets the row label, then fills the value. hostInfo must be read
 * before any bind call.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velviria.tairan.adapter.HostInfo;

import java.util.ArrayList;

public class HostGeneralActivity extends Activity implements View.OnClickListener{
	private final static String tag = HostGeneralActivity.class.getSimpleName();
	private Activity activity;
	private RelativeLayout backLayout;
	
	private ArrayList<Object> items = new ArrayList<Object>();
	
	private TextView nameView;
	private TextView idView;
	private TextView firmwareView;
	private HostInfo hostInfo;
	
	
	private void bindNameItem(){
		View v = findViewById(R.id.item1);
		// The three rows use the same child ids, so lookups are scoped to row v. A lookup on the
		// activity would return the first row's views.
		TextView tv = (TextView) v.findViewById(R.id.item_host_general_tv);
		tv.setText(R.string.host_name);
		nameView = (TextView) v.findViewById(R.id.item_selected_content);
		nameView.setText(hostInfo.name);
	}
	
	private void bindIdItem(){
		View v = findViewById(R.id.item2);
		TextView tv = (TextView) v.findViewById(R.id.item_host_general_tv);
		tv.setText(R.string.host_id);
		idView = (TextView) v.findViewById(R.id.item_selected_content);
		idView.setText(hostInfo.deviceId);
	}
	
	private void bindFirmwareItem(){
		View v = findViewById(R.id.item3);
		TextView tv = (TextView) v.findViewById(R.id.item_host_general_tv);
		tv.setText(R.string.firmware_version);
		firmwareView = (TextView) v.findViewById(R.id.item_selected_content);
		
		// Falls back to "1.0" when firmware is null or empty.
		if (!TextUtils.isEmpty(hostInfo.firmware)) {
			firmwareView.setText(hostInfo.firmware);
		} else {
			firmwareView.setText("1.0");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.host_general_activity);
		activity = this;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		backLayout = (RelativeLayout) findViewById(R.id.back_rl);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HostGeneralActivity.this.finish();
			}
		});
		
		// Must run before the bind calls, since each one reads hostInfo.
		hostInfo = (HostInfo) getIntent().getSerializableExtra("host_info");
		
		bindNameItem();
		bindIdItem();
		bindFirmwareItem();
		
	}
	
	
}
