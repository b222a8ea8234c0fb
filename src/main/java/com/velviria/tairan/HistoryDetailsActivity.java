/*
 * Displays one HistoryItem, taken from the "history_info" extra, as three labeled lines: content,
 * time and id. The back row just finishes.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velviria.tairan.history.HistoryItem;

public class HistoryDetailsActivity extends Activity implements View.OnClickListener{
	private final static String tag = HistoryDetailsActivity.class.getSimpleName();
	private Activity activity;
	private RelativeLayout backLayout;
	
	private TextView idView;
	private TextView timeView;
	private TextView contentView;
	private HistoryItem historyInfo;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_details_activity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		activity = this;
		backLayout = (RelativeLayout) findViewById(R.id.back_rl);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HistoryDetailsActivity.this.finish();
			}
		});
		contentView = (TextView) findViewById(R.id.history_content_tv);
		timeView = (TextView) findViewById(R.id.history_content_time_tv);
		idView = (TextView) findViewById(R.id.history_content_id_tv);
		
		// The extra must be present, because every line below reads from it.
		historyInfo = (HistoryItem) getIntent().getSerializableExtra("history_info");
		
		
		// Each line is a resource label, then "==", then the value. With deviceCode "A1" and
		// status "2", the content line ends in "==A1_2".
		String content = activity.getResources().getString(R.string.content) + "==";
		String time = activity.getResources().getString(R.string.time) + "==";
		String id = activity.getResources().getString(R.string.history_id) + "==";
		
		contentView.setText(content + historyInfo.deviceCode + "_" + historyInfo.status);
		timeView.setText(time + historyInfo.time);
		// The id line shows the item's name field.
		idView.setText(id + historyInfo.name);
		
	}
	
}
