/*
 * Lists the SSIDs from the system's latest Wi-Fi scan results and returns the tapped one to the
 * caller. onCreate builds an SSID array in scan order, wraps each entry in a one-key map for a
 * SimpleAdapter and registers the click listener. The listener reads the same scanResults list by
 * position, so row index and scan index stay aligned. With no scan list, the single row reads
 * NoWiFi and taps do nothing.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiListActivity extends ListActivity {
	
	private final static String TAG = WifiListActivity.class.getSimpleName();
	private WifiManager wifiManager;
	private ListView listView;
	private SimpleAdapter adapter;
	private Activity activity;
	List<ScanResult> scanResults;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
		setContentView(R.layout.wifi_list_activity);
		activity = this;
		listView = (ListView) findViewById(android.R.id.list);
		wifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);
		scanResults = wifiManager.getScanResults();
		// A null scan list still gets one slot so the list can show a placeholder row; an empty
		// list gives zero rows.
		String[] ssids = new String[scanResults != null ? scanResults.size() : 1];
		if (scanResults != null) {
			for (int i = 0; i < scanResults.size(); i++) {
				ssids[i] = scanResults.get(i).SSID;
			}
		}
		if (scanResults == null) {
			ssids[0] = "NoWiFi";
		}
		adapter = new SimpleAdapter(this, toMapList(ssids),
				R.layout.listtest, new String[] { "title" }, new int[] { R.id.title });
		setListAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		
	}


	List<ScanResult> cachedResults = null;
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				if (scanResults == null) {
					return;
				}
				String ssid = scanResults.get(position).SSID;
				Intent intent = new Intent();
				intent.putExtra("ssid", ssid);//把返回数据存入Intent
				Log.d(TAG, "SAMLEE SSID="+ssid);
				// The caller receives result code 1000 with the SSID under the extra key ssid, and
				// then the activity closes.
				setResult(1000, intent);//设置返回数据
			
			finish();
		}
	};
	
	
	
	/**
	 * Each value becomes a map with the single key title, which the adapter's from array binds to
	 * the title view.
	 */
	private List<? extends Map<String, ?>> toMapList(String[] values) {
		List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < values.length; i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("title", values[i]);
			mapList.add(item);
		}
		return mapList;
	}
	
}
