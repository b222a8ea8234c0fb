package com.velviria.tairan;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.tairan.utils.FormUtils;
import com.velviria.tairan.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener {

	private static final String TAG = LoginActivity.class.getSimpleName();
	private Activity activity;
	private EditText phoneInput;
	private EditText passwordInput;
	private Button loginButton;
	private TextView registerLink;
	private TextView forgetPwdLink;
	private String loginResponse = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		activity = this;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}

		phoneInput = (EditText) findViewById(R.id.input_phone_name);
		phoneInput.setText(PreferenceUtils.getUsername(this));
		passwordInput = (EditText) findViewById(R.id.input_user_pwd);

		loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(this);
		registerLink = (TextView) findViewById(R.id.register_link);
		registerLink.setOnClickListener(this);
		forgetPwdLink = (TextView) findViewById(R.id.forget_pwd_link);
		forgetPwdLink.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String phone = phoneInput.getText().toString().trim();
		String pwd = passwordInput.getText().toString().trim();

		switch (v.getId()) {
		case R.id.login:
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(activity, activity.getResources().getString(R.string.phone_cannot_empty), Toast.LENGTH_LONG).show();
			} else if (!FormUtils.isMobileNumber(phone)) {
				Toast.makeText(activity, activity.getResources().getString(R.string.input_right_phone), Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(pwd)) {
				Toast.makeText(activity, activity.getResources().getString(R.string.pwd_cannot_empty), Toast.LENGTH_LONG).show();
			} else {
				login(phone, pwd);
			}
			break;
		case R.id.register_link:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.forget_pwd_link:
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		default:
			break;
		}
	}

	private void login(final String phone, final String password) {
		new Thread() {

			@Override
			public void run() {
				try {
					String uri = "http://api.gasmonitor.example/api/ApiLogin.php?mobile="
							+ URLEncoder.encode(phone, "UTF-8") + "&pwd="
							+ URLEncoder.encode(password, "UTF-8");

					HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(uri).openConnection();
					httpURLConnection.setRequestMethod("GET");
					httpURLConnection.setDoInput(true);
					httpURLConnection.setRequestProperty("Accept-Charset", "UTF-8");
					httpURLConnection.setRequestProperty("contentType", "UTF-8");
					httpURLConnection.setConnectTimeout(50000);
					httpURLConnection.setReadTimeout(50000);

					InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
					BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
					loginResponse = "";
					String line = "";
					while ((line = bufferedReader.readLine()) != null) {
						loginResponse += line + "\n";
					}
					inputStreamReader.close();
					httpURLConnection.disconnect();

					Log.d(TAG, TAG + " login resultData=" + loginResponse);

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								JSONObject jsonObject = new JSONObject(loginResponse);
								if ("ok".equals(jsonObject.optString("status"))) {
									PreferenceUtils.setUsername(activity, phone);
									PreferenceUtils.setUid(activity, jsonObject.optString("uid"));
									PreferenceUtils.setPassword(activity, password);

									startActivity(new Intent(activity, GestureEditActivity.class));
									finish();
								} else {
									Toast.makeText(activity, jsonObject.optString("error"), Toast.LENGTH_LONG).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(activity, activity.getResources().getString(R.string.login_failed_check_network), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}.start();
	}
}
