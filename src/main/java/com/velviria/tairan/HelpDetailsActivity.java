/*
 * Shows the question and answer of one HelpItem that HelpActivity passes in the Intent. onCreate
 * reads the item and fills two text views; the back row just finishes.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velviria.tairan.help.HelpItem;

public class HelpDetailsActivity extends Activity implements View.OnClickListener{
	private final static String tag = HelpDetailsActivity.class.getSimpleName();
	private RelativeLayout backLayout;
	
	private TextView questionTitleView;
	private TextView questionView;
	private TextView contentView;
	private HelpItem helpInfo;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_details_activity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		backLayout = (RelativeLayout) findViewById(R.id.back_rl);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HelpDetailsActivity.this.finish();
			}
		});
		contentView = (TextView) findViewById(R.id.help_content_tv);
		questionView = (TextView) findViewById(R.id.question_content_tv);
		questionTitleView = (TextView) findViewById(R.id.question_tv);
		
		// The "help_info" extra must be present, because its fields are read right after.
		helpInfo = (HelpItem) getIntent().getSerializableExtra("help_info");
		
		// description fills the content view and name fills the question view.
		contentView.setText(helpInfo.description);
		questionView.setText(helpInfo.name);
		
	}
	
}
