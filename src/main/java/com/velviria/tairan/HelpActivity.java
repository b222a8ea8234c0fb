/*
 * Shows help questions loaded from help.json in the app assets and opens HelpDetailsActivity for a
 * tapped question. parseGroups turns the JSON array into HelpSection groups, one per language.
 * onCreate first installs the adapter on an empty list, then picks one group by device language
 * and hands its items to the adapter through setItems.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velviria.tairan.help.HelpItem;
import com.velviria.tairan.help.HelpListAdapter;
import com.velviria.tairan.help.HelpSection;
import com.velviria.tairan.utils.FormUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends Activity{
	private final static String tag = HelpActivity.class.getSimpleName();
	private Activity activity;
	private RelativeLayout backLayout;
	
	private ListView helpList;//帮助信息
	private HelpListAdapter helpAdapter;
	private LinkedList<HelpItem> helpItems = new LinkedList<HelpItem>();
	private String emptyText = "";

	private LinkedList<HelpSection> languageGroups = new LinkedList<HelpSection>();

	/**
	 * Expects an array of objects, each with "language" and a "paramlist" array whose entries give
	 * id, Question and Answer. Those fill group, name and description, and index is the 1-based
	 * position, so the second entry gets 2. A JSONException stops parsing and returns the groups
	 * added so far, which is empty if the outer array fails to parse.
	 */
	private LinkedList<HelpSection> parseGroups(String json) {
		LinkedList<HelpSection> groups = new LinkedList<HelpSection>();
		
		try {
			JSONArray groupsArray = new JSONArray(json);
			for (int i = 0; i < groupsArray.length(); i++) {
				JSONObject languageObj = groupsArray.optJSONObject(i);
				HelpSection languageGroup = new HelpSection();
				languageGroup.title = languageObj.optString("language");
				
				JSONArray itemsArray = languageObj.optJSONArray("paramlist");
				for (int j = 0; j < itemsArray.length(); j++) {
					JSONObject itemObj = itemsArray.optJSONObject(j);
					HelpItem item = new HelpItem();
					item.group = itemObj.optString("id");
					item.name = itemObj.optString("Question");
					item.description = itemObj.optString("Answer");
					item.index = j + 1;
					languageGroup.items.add(item);
				}
				
				groups.add(languageGroup);
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return groups;
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
			// pos counts header views too, so they are subtracted to index the adapter's items.
			// With one header, a tap at pos 3 selects item 2.
			int position = pos - helpList.getHeaderViewsCount();
			HelpItem item = helpAdapter.getHelpItem(position);
			
			Intent intent = new Intent(HelpActivity.this, HelpDetailsActivity.class);
			Bundle bundle = new Bundle();
			// The item travels as a Serializable under "help_info", the key HelpDetailsActivity
			// reads.
			bundle.putSerializable("help_info", item);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_activity);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		activity = this;
		backLayout = (RelativeLayout) findViewById(R.id.back_rl);
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HelpActivity.this.finish();
			}
		});
		helpList = (ListView) findViewById(R.id.help_list);

		// The adapter starts on the still-empty helpItems list; real items arrive through setItems
		// below.
		helpAdapter = new HelpListAdapter(this, helpItems);
		
		helpList.setAdapter(helpAdapter);
		helpList.setOnItemClickListener(itemClickListener);
		
		String helpJson = FormUtils.readAssetFile("help.json", this);
		Log.d(tag, "JANEDOE HelpActivity json=" + helpJson);
		languageGroups = parseGroups(helpJson);
		// A Chinese device language takes group 0, any other takes group 1. The file must
		// therefore hold at least two groups, or get(1) throws.
		helpItems = FormUtils.isChineseLanguage(this)?
				languageGroups.get(0).items: languageGroups.get(1).items;
		
		// Needed because reassigning helpItems does not change the list the adapter was built
		// with.
		helpAdapter.setItems(helpItems);
		
	}
		
	
}
