/*
 * Signs up a new account with a phone number, a password typed twice and an SMS code. Asking for a
 * code generates a random six-digit number locally and stores it with the trimmed phone in verCode
 * and verPhone. The code is then sent through an SMS gateway on a worker thread. The register
 * button checks the form against those two fields before calling the registration API on another
 * worker thread. Each network call keeps its reply in a field and posts a Runnable to the UI
 * thread, which shows a toast or, on success, saves the uid and closes the screen.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.tairan.utils.Crypto;
import com.velviria.tairan.utils.FormUtils;
import com.velviria.tairan.utils.PreferenceUtils;
import com.velviria.tairan.utils.VerifyCodeTimer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import org.json.JSONObject;

public class RegisterActivity extends Activity implements OnClickListener {

	private static final String TAG = RegisterActivity.class.getSimpleName();
	private Activity activity;
	private RelativeLayout backLayout;
	private EditText phoneInput;
	private EditText passwordInput;
	private EditText confirmPasswordInput;
	private EditText verCodeInput;
	private TextView getVerCodeButton;
	private Button registerButton;
	private TextView protocolLink;
	private ImageView showPwdIcon;
	private ImageView showPwdAgainIcon;
	/**
	 * Both visibility flags start true, so the first tap on an eye icon flips them to false before
	 * FormUtils applies the new state.
	 */
	private boolean passwordVisible;
	private boolean confirmPasswordVisible;
	/**
	 * verCode and verPhone stay null until requestVerCode runs. Register compares against them, so
	 * a code must be requested first, and changing the phone afterwards fails the check.
	 */
	private String verCode;
	private String verPhone;
	private String registerResponse = "";
	private String smsResponse = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);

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

		protocolLink = (TextView) findViewById(R.id.service_protocol);
		// 下划线
		protocolLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		protocolLink.setOnClickListener(this);

		phoneInput = (EditText) findViewById(R.id.input_phone_name);
		passwordInput = (EditText) findViewById(R.id.input_user_pwd);
		confirmPasswordInput = (EditText) findViewById(R.id.input_user_pwd_again);
		verCodeInput = (EditText) findViewById(R.id.input_ver_code);

		getVerCodeButton = (TextView) findViewById(R.id.get_ver_code);
		getVerCodeButton.setOnClickListener(this);

		showPwdIcon = (ImageView) findViewById(R.id.show_pwd_iv);
		showPwdIcon.setOnClickListener(this);
		passwordVisible = true;

		showPwdAgainIcon = (ImageView) findViewById(R.id.show_pwd_again_iv);
		showPwdAgainIcon.setOnClickListener(this);
		confirmPasswordVisible = true;

		registerButton = (Button) findViewById(R.id.register);
		registerButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All four fields are read and trimmed on every click, even for the icon and link buttons
		// that never use them.
		String phone = phoneInput.getText().toString().trim();
		String pwd = passwordInput.getText().toString().trim();
		String confirmPwd = confirmPasswordInput.getText().toString().trim();
		String code = verCodeInput.getText().toString().trim();

		String msg = "";

		switch (v.getId()) {
		case R.id.service_protocol:
			Intent intent = new Intent(this, ServiceProtocolActivity.class);
			startActivity(intent);
			break;

		case R.id.register:
			// Checks run in a fixed order and only the first failing one shows a toast: empty
			// phone, bad phone format, empty password, empty confirmation, mismatched passwords,
			// no code requested yet, then wrong code or changed phone.
			if (TextUtils.isEmpty(phone)) {
				msg = activity.getResources()
						.getString(R.string.phone_cannot_empty);
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			} else if (!FormUtils.isMobileNumber(phone)) {
				msg = activity.getResources().getString(
						R.string.input_right_phone);
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(pwd)) {
				msg = activity.getResources().getString(R.string.pwd_cannot_empty);
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(confirmPwd)) {
				msg = activity.getResources().getString(
						R.string.again_pwd_cannot_empty);
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			} else if (!pwd.equals(confirmPwd)) {
				msg = activity.getResources().getString(R.string.pwd_different_and_try_again);
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(verCode)) {
				msg = activity.getResources().getString(R.string.input_vecode2);

				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			} else if (!verCode.equals(code) || !phone.equals(verPhone)) {
				// Reached when the code differs or the phone changed since the request; both
				// compared values are trimmed, so surrounding spaces do not cause a mismatch.
				msg = activity.getResources().getString(R.string.vecode_different);

				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			} else {
				// The phone number serves as both the mobile number and the account name.
				registerNewUser(phone, phone, pwd);
			}
			break;

		case R.id.get_ver_code:
			if (TextUtils.isEmpty(phone)) {
				msg = activity.getResources()
						.getString(R.string.phone_cannot_empty);
				Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			} else {
				// request vercode from netsevice
				requestVerCode();

				// The countdown gets 60000 ms in 1000 ms steps on the code button; it starts right
				// after the send thread is launched, whether or not the SMS later succeeds.
				VerifyCodeTimer verTimer = new VerifyCodeTimer(getVerCodeButton, 60 * 1000, 1000);
				verTimer.start();
			}
			break;
			
		case R.id.show_pwd_iv:
			passwordVisible = !passwordVisible;
			FormUtils.setPasswordVisible(passwordVisible, passwordInput, showPwdIcon);
			break;
		case R.id.show_pwd_again_iv:
			confirmPasswordVisible = !confirmPasswordVisible;
			FormUtils.setPasswordVisible(confirmPasswordVisible, confirmPasswordInput, showPwdAgainIcon);
			break;
			
		default:
			break;
		}
	}

	private void requestVerCode() {
		// The raw field value goes to the SMS gateway, while verPhone keeps a trimmed copy for the
		// later comparison.
		String phone = phoneInput.getText().toString();
		// The gateway password is Crypto.encrypt applied to one constant followed by the encrypted
		// form of a second constant.
		String password = Crypto.encrypt("YOUR_SMS_USERNAME" + Crypto.encrypt("YOUR_SMS_PASSWORD"));

		SecureRandom random = new SecureRandom();
		// nextDouble is in [0, 1), so the factor is in [1, 10) and the product is in [100000,
		// 1000000). The cast truncates, giving 100000 to 999999, which is always six digits; for
		// example 0.5 gives 5.5 * 100000 = 550000.
		int numcode = (int) ((random.nextDouble() * 9 + 1) * 100000);
		// The code is stored before the SMS is sent, so it is set even if the send fails.
		verCode = String.valueOf(numcode);
		verPhone = phone.trim();

		String content = "【示例科技】您的验证码是" + numcode + "，有效期10分钟，请勿泄露他人。";

		sendVerCodeSms(phone, "YOUR_SMS_USERNAME", password, content);
	}

	/**
	 * phone is used only to save the username on success; username fills both the mobile and name
	 * query values.
	 */
	private void registerNewUser(final String phone, final String username,
			final String password) {
		new Thread() {

			@Override
			public void run() {

				URL url = null;
				HttpURLConnection httpURLConnection = null;
				InputStreamReader inputStreamReader = null;
				BufferedReader bufferedReader = null;

				try {
					// Each value is URL-encoded as UTF-8 so that symbols in the password cannot
					// break the query string.
					String uri = "http://api.gasmonitor.example/api/ApiRegisterNewUser.php?mobile="
							+ URLEncoder.encode(username, "UTF-8") + "&name="
							+ URLEncoder.encode(username, "UTF-8") + "&pwd="
							+ URLEncoder.encode(password, "UTF-8");

					url = new URL(uri);
					httpURLConnection = (HttpURLConnection) url
							.openConnection();
					httpURLConnection.setRequestMethod("GET");
					httpURLConnection.setDoInput(true);

					httpURLConnection.setRequestProperty("Accept-Charset",
							"UTF-8");
					httpURLConnection
							.setRequestProperty("User-Agent",
									"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
					httpURLConnection.setRequestProperty("contentType", "UTF-8");
					// 设置连接超时时间
					httpURLConnection
							.setConnectTimeout(50000);
					// 设置读取超时时间
					httpURLConnection.setReadTimeout(50000);

					inputStreamReader = new InputStreamReader(
							httpURLConnection.getInputStream());
					bufferedReader = new BufferedReader(inputStreamReader);
					registerResponse = "";
					String line = "";
					// Lines are joined with a newline each, rebuilding the reply in
					// registerResponse for the UI-thread Runnable to parse.
					while ((line = bufferedReader.readLine()) != null) {
						registerResponse += line + "\n";
					}

					inputStreamReader.close();

					Log.d(TAG, "ALEXWU " + TAG + " resultData="
							+ registerResponse);

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								// An empty reply does nothing: no toast appears and the screen
								// stays open.
								if (!TextUtils.isEmpty(registerResponse)) {
									JSONObject jsonObject = new JSONObject(
											registerResponse);
									String state = jsonObject
											.optString("status");
									// On ok, the phone is saved as username and the returned uid
									// is stored before finish closes the screen. Otherwise the
									// server's error text is shown as is, and it is empty if that
									// key is missing.
									if ("ok".equals(state)) {
										String uid = jsonObject
												.optString("uid");

										PreferenceUtils.setUsername(activity,
												phone);
										PreferenceUtils.setUid(activity, uid);

										finish();
									} else {
										String errorMsg = jsonObject
												.optString("error");

										Toast.makeText(activity, errorMsg,
												Toast.LENGTH_LONG).show();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					// Any failure in building, sending or reading the request lands here; the
					// toast has to be posted to the UI thread because this code runs on the
					// worker.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String msg = activity.getResources().getString(
									R.string.register_failed_check_network);

							Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
						}
					});

					e.printStackTrace();
				}
			}
		}.start();
	}

	private void sendVerCodeSms(final String mobile, 
			final String username,final String password, final String content) {
		new Thread() {

			@Override
			public void run() {

				URL url = null;
				HttpURLConnection httpURLConnection = null;
				InputStreamReader inputStreamReader = null;
				BufferedReader bufferedReader = null;

				try {
					// Every value is URL-encoded, including the message text with its non-ASCII
					// characters.
					String uri = "http://smsapi.sungoin.com:9001/smsSend.do?mobile="
							+ URLEncoder.encode(mobile, "UTF-8") + "&username="
							+ URLEncoder.encode(username, "UTF-8") + "&content="
							+ URLEncoder.encode(content, "UTF-8") + "&password="
							+ URLEncoder.encode(password, "UTF-8");

					url = new URL(uri);
					httpURLConnection = (HttpURLConnection) url
							.openConnection();
					httpURLConnection.setRequestMethod("GET");
					httpURLConnection.setDoInput(true);

					httpURLConnection.setRequestProperty("Accept-Charset",
							"UTF-8");
					httpURLConnection
							.setRequestProperty("User-Agent",
									"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
					httpURLConnection.setRequestProperty("contentType", "UTF-8");
					// 设置连接超时时间
					httpURLConnection
							.setConnectTimeout(50000);
					// 设置读取超时时间
					httpURLConnection.setReadTimeout(50000);

					inputStreamReader = new InputStreamReader(
							httpURLConnection.getInputStream());
					bufferedReader = new BufferedReader(inputStreamReader);
					smsResponse = "";
					String line = "";
					while ((line = bufferedReader.readLine()) != null) {
						smsResponse += line + "\n";
					}

					inputStreamReader.close();

					Log.d(TAG, "ALEXWU " + TAG + " resultData2="
							+ smsResponse);

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								if (!TextUtils.isEmpty(smsResponse)) {
									// The reply is trimmed to drop the newline added per line
									// before it is parsed as a number. For example, "12345\n"
									// becomes 12345 and shows the success toast. A value of 0 or
									// below shows nothing, and non-numeric text throws
									// NumberFormatException, which is only printed.
									long number = Long.valueOf(smsResponse.trim());
									if (number > 0) {
										String msg = activity.getResources()
												.getString(R.string.send_vecode_succeed);
										Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					// A network failure here reuses the registration failure message.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							String msg = activity.getResources().getString(
									R.string.register_failed_check_network);

							Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
						}
					});

					e.printStackTrace();
				}
			}
		}.start();
	}
}
