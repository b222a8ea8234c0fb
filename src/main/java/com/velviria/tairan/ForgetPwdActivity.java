/*
 * Resets a forgotten password after checking a code sent by SMS to the user's phone. Tapping the
 * code view creates a six-digit code and stores it with the trimmed phone number. The code is then
 * sent through an SMS gateway on a background thread, and a 60-second timer starts on that view.
 * Tapping confirm checks the inputs in a fixed order; only when the typed code and phone match the
 * stored pair does it call changePassword. On an "ok" reply, changePassword saves the new password
 * to preferences and closes the screen. Two icons toggle how each password field is shown.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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

public class ForgetPwdActivity extends Activity implements View.OnClickListener {
    private static final String TAG = ForgetPwdActivity.class.getSimpleName();

    private RelativeLayout backLayout;
    private Button confirmButton;
    private EditText phoneInput;
    private EditText pwdInput;
    private EditText pwdAgainInput;
    private EditText verCodeInput;
    private TextView getVerCodeView;
    private ImageView showPwdIcon;
    private ImageView showPwdAgainIcon;
    /**
     * Both flags start true in onCreate, so the first tap on either icon passes false to
     * FormUtils.setPasswordVisible.
     */
    private boolean pwdVisible;
    private boolean pwdAgainVisible;

    private Activity activity;
    /**
     * Written by sendVerificationCode before the SMS request even runs, and read by the confirm
     * branch of onClick; verCode stays null until the code view is first tapped, which the empty
     * check there catches.
     */
    private String verCode;
    private String verPhone;
    /**
     * Kept in fields so the UI-thread runnables can read them; each is reset to empty before its
     * read loop.
     */
    private String resetResultData = "", smsResultData = "";

    /**
     * Sends the reset as a GET on a new thread and handles the reply on the UI thread, where
     * saving the password and finishing are allowed.
     */
    private void changePassword(final String phoneNum, final String newPwd, final String secret) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String uri = "http://server.example/api/ApiForgetPwd.php?phoneNumber="
                            + URLEncoder.encode(phoneNum, "UTF-8")
                            + "&new_pwd=" + URLEncoder.encode(newPwd, "UTF-8")
                            + "&secert=" + URLEncoder.encode(secret, "UTF-8");

                    URL url = new URL(uri);
                    Log.i(TAG, "kim ForgetPwdActivity getNewPassword uri===" + url.getPath());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
                    conn.setRequestProperty("contentType", "UTF-8");
                    conn.setConnectTimeout(50000);
                    conn.setReadTimeout(50000);

                    InputStreamReader reader = new InputStreamReader(conn.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    resetResultData = "";
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        resetResultData += line + "\n";
                    }
                    reader.close();

                    Log.d(TAG, "KIMLEE ForgetPwdActivity resultData=" + resetResultData);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Only status "ok" saves and closes; any other reply shows the
                                // server's error text, or an empty toast if there is none.
                                if (!TextUtils.isEmpty(resetResultData)) {
                                    JSONObject object = new JSONObject(resetResultData);
                                    if ("ok".equals(object.optString("status"))) {
                                        // newPwd is the trimmed text taken in onClick; storing it
                                        // means later reads of the saved password return the new
                                        // one.
                                        PreferenceUtils.setPassword(activity, newPwd);
                                        finish();
                                    } else {
                                        String msg = object.optString("error", "");
                                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    // Failures while building the URL, connecting or reading show the
                    // check-network message; JSON errors inside the runnable are only printed.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getResources().getString(R.string.modify_pwd_failed_check_network), Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Sends the code text through the SMS gateway, with mobile, user name, message and password
     * all URL-encoded into the query.
     */
    private void sendVerCodeSms(final String mobile, final String username, final String password, final String content) {
        new Thread() {
            @Override
            public void run() {
                try {
                    String uri = "http://smsapi.sungoin.com:9001/smsSend.do?mobile=" + URLEncoder.encode(mobile, "UTF-8")
                            + "&username=" + URLEncoder.encode(username, "UTF-8")
                            + "&content=" + URLEncoder.encode(content, "UTF-8")
                            + "&password=" + URLEncoder.encode(password, "UTF-8");

                    URL url = new URL(uri);
                    Log.i(TAG, "kim RegisterActivity registerNewUser uri===" + url.getPath());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setRequestProperty("Accept-Charset", "UTF-8");
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
                    conn.setRequestProperty("contentType", "UTF-8");
                    conn.setConnectTimeout(50000);
                    conn.setReadTimeout(50000);

                    InputStreamReader reader = new InputStreamReader(conn.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(reader);
                    smsResultData = "";
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        smsResultData += line + "\n";
                    }
                    reader.close();

                    Log.d(TAG, "KIMLEE RegisterActivity resultData2=" + smsResultData);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!TextUtils.isEmpty(smsResultData)) {
                                    // The gateway reply is read as a bare integer after trimming,
                                    // so "1\n" becomes 1. A positive value shows the success
                                    // toast, zero or a negative value shows nothing, and
                                    // non-numeric text throws and is only printed.
                                    int res = Integer.valueOf(smsResultData.trim());
                                    if (res > 0) {
                                        Toast.makeText(activity, activity.getResources().
                                                getString(R.string.send_vecode_succeed), Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    // A send failure shows the same message as a failed password change.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, activity.getResources().getString(R.string.modify_pwd_failed_check_network), Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                }

            }
        }.start();
    }

    private void sendVerificationCode() {
        // The untrimmed phone text is what the SMS goes to, while the trimmed form is what gets
        // stored for the later comparison.
        String mobile = phoneInput.getText().toString();
        String username = "sms_user";
        // The gateway password is built by applying Crypto.encrypt twice: once to a fixed string,
        // then to the user name joined with that result.
        String password = Crypto.encrypt("sms_user" + Crypto.encrypt("sms_password"));

        // nextInt(900000) gives 0 to 899999, and adding 100000 gives 100000 to 999999, so the code
        // always has six digits.
        int code = new SecureRandom().nextInt(900000) + 100000;
        verCode = String.valueOf(code);
        verPhone = mobile.trim();
        // The message embeds the same code that was just stored in verCode.
        String content = "【示例科技】您的验证码是" + code + "，有效期10分钟，请勿泄露他人。";

        sendVerCodeSms(mobile, username, password, content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd_activity);
        this.activity = this;

        // Both window flags exist only from API 19 on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 透明状态栏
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

        phoneInput = (EditText) findViewById(R.id.input_phone_name);
        pwdInput = (EditText) findViewById(R.id.input_user_pwd);
        pwdAgainInput = (EditText) findViewById(R.id.input_new_user_pwd_again);
        verCodeInput = (EditText) findViewById(R.id.input_ver_code);

        getVerCodeView = (TextView) findViewById(R.id.get_ver_code);
        getVerCodeView.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        showPwdIcon = (ImageView) findViewById(R.id.show_pwd_iv);
        showPwdAgainIcon = (ImageView) findViewById(R.id.show_pwd_again_iv);
        showPwdIcon.setOnClickListener(this);
        showPwdAgainIcon.setOnClickListener(this);
        pwdVisible = true;
        pwdAgainVisible = true;
    }

    @Override
    public void onClick(View v) {
        // All four fields are read on every click, including icon taps, so the confirm branch
        // always works on trimmed values.
        String username = phoneInput.getText().toString().trim();
        String newPassword = pwdInput.getText().toString().trim();
        String verifycode = verCodeInput.getText().toString().trim();
        String passwordAgain = pwdAgainInput.getText().toString().trim();
        int viewId = v.getId();
        switch (viewId) {
            case R.id.get_ver_code:
                String phone = phoneInput.getText().toString().trim();
                // An empty phone number starts neither the SMS nor the timer.
                if (!TextUtils.isEmpty(phone)) {
                    sendVerificationCode();
                    // The timer gets 60000 ms in total and 1000 ms steps on the code view.
                    new VerifyCodeTimer(getVerCodeView, 60000, 1 * 1000).start();
                } else {
                    Toast.makeText(activity, activity.getResources().
                            getString(R.string.phone_cannot_empty), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.show_pwd_iv:
                pwdVisible = !pwdVisible;
                FormUtils.setPasswordVisible(pwdVisible, pwdInput, showPwdIcon);
                break;
            case R.id.show_pwd_again_iv:
                pwdAgainVisible = !pwdAgainVisible;
                FormUtils.setPasswordVisible(pwdAgainVisible, pwdAgainInput, showPwdAgainIcon);
                break;
            case R.id.confirm:
                // The checks run in this order and stop at the first failure, so each tap shows at
                // most one message.
                if (TextUtils.isEmpty(username)) {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.phone_cannot_empty), Toast.LENGTH_LONG).show();
                } else if (!FormUtils.isMobileNumber(username)) {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.input_right_phone), Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(newPassword)) {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.pwd_cannot_empty), Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(passwordAgain)) {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.again_pwd_cannot_empty), Toast.LENGTH_LONG).show();
                } else if (!newPassword.equals(passwordAgain)) {
                    Toast.makeText(activity,
                            activity.getResources().getString(R.string.confirm_the_same_pwd), Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(verCode)) {
                    Toast.makeText(activity, activity.
                            getResources().getString(R.string.input_vecode), Toast.LENGTH_LONG).show();
                } else if (!verCode.equals(verifycode) || !username.equals(verPhone)) {
                    Toast.makeText(activity, activity.
                            getResources().getString(R.string.vecode_different), Toast.LENGTH_LONG).show();
                } else {
                    // The fixed third argument is sent as the "secert" query parameter in
                    // changePassword.
                    changePassword(username, newPassword, "RESET_SECRET_PLACEHOLDER");
                }
                break;
        }
    }
}
