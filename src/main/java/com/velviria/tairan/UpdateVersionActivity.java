/*
 * Shows the installed version name and, on request, fetches an update description from the server.
 * checkNewVersion reads the JSON body on a background thread into newVersionInfo. It then parses
 * it on the UI thread into a UserInfo and hands that to UpdateManager, calling setup before start.
 * Failures at any step are only printed, and the screen stays as it was.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velviria.tairan.utils.UpdateManager;
import com.velviria.tairan.utils.UserInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateVersionActivity extends Activity {

	private static final String TAG = UpdateVersionActivity.class
			.getSimpleName();
	private RelativeLayout backLayout;
	private Button checkUpdateButton;
	private Activity activity;
	private TextView currentVersionText;

	/**
	 * Written by the worker thread and read by the UI runnable that is posted after reading
	 * finishes.
	 */
	private String newVersionInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_version_activity);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		this.activity = this;

		backLayout = (RelativeLayout) findViewById(R.id.back_rl);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		checkUpdateButton = (Button) findViewById(R.id.check_new_version);
		checkUpdateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkNewVersion();
			}
		});

		currentVersionText = (TextView) findViewById(R.id.current_version);
		// Stays empty if the package lookup fails, so the label then shows the format with an
		// empty version.
		String version = "";
		try {
			version = getApplicationContext().getPackageManager()
					.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		currentVersionText.setText(String.format(getResources().getString(R.string.version), version));
	}

	/**
	 * Each tap starts a new thread and a new request; nothing stops several checks from running at
	 * once.
	 */
	private void checkNewVersion() {
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL("http://api.example/download/Update.json");
					Log.i(TAG, "lance getNewVersion uri===" + "http://api.example/download/Update.json");
					HttpURLConnection httpConn = (HttpURLConnection) url
							.openConnection();
					httpConn.setRequestMethod("GET");
					httpConn.setDoInput(true);
					httpConn.setRequestProperty("Accept-Charset", "UTF-8");
					httpConn.setRequestProperty("contentType", "UTF-8");
					httpConn.setConnectTimeout(50000);
					httpConn.setReadTimeout(50000);
					InputStream is = httpConn.getInputStream();
					InputStreamReader in = new InputStreamReader(is);
					BufferedReader buffer = new BufferedReader(in);
					String inputLine = null;
					// Cleared before reading so an earlier check's body is not appended to.
					newVersionInfo = "";
					while ((inputLine = buffer.readLine()) != null) {
						newVersionInfo += inputLine + "\n";
					}
					in.close();
					Log.i(TAG,
							"lanceli getNewVersion resultData==="
									+ newVersionInfo);
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								JSONObject dataJson = new JSONObject(
										newVersionInfo);
								// VersionCode is read as a string and parsed; a missing or
								// non-numeric value throws NumberFormatException, which is caught
								// below, so no update dialog appears.
								int versionCode = Integer.valueOf(dataJson
										.optString("VersionCode"));
								String versionName = dataJson
										.optString("VersionName");
								String url = dataJson.optString("URL");
								String desc = dataJson.optString("Desc");
								// Packs the server values with a fixed file name, checksum and the
								// app name for UpdateManager.
								UserInfo userInfo = new UserInfo();
								userInfo.setFileName("AppUpdate.apk");
								userInfo.setChecksum("A0BE8AF79475995C8EEE906690D2ED4A134CDFA8");
								userInfo.setAppName(activity.getResources().getString(
										R.string.app_name));
								userInfo.setDownloadUrl(url);
								userInfo.setDescription(desc);
								userInfo.setVersionCode(versionCode);
								userInfo.setVersionName(versionName);
								// setup must come before start, since start acts on the
								// configuration that setup stores.
								UpdateManager.setup(activity, userInfo, true, true);
								UpdateManager.start();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					});
					// Safe to close here, because the posted runnable uses only the copied string.
					httpConn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

}
