/*
 * Configures a nearby device over its local HTTP interface. The user first picks or types a Wi-Fi
 * name and password, and then three GET requests run in sequence, each on its own background
 * thread. requestHostId checks the device id, trying the default password and then the stored
 * device password. setHostPassword replaces the default password with the stored one, and
 * setHostInfo sends the user id, Wi-Fi credentials, device password and server path. Each step
 * reads the whole reply into a shared field, then on the UI thread trims it and either starts the
 * next step or dismisses the spinner and shows a toast. The expected id and device password come
 * from the HostInfo extra read in onCreate.
 */
package com.velviria.tairan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velviria.tairan.adapter.HostInfo;
import com.velviria.tairan.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ConnectDeviceActivity extends Activity implements View.OnClickListener {
  private static final String TAG = "ConnectDeviceActivity";
  private RelativeLayout backLayout;
  private RelativeLayout autoSearchLayout;
  private Button hostBootButton;
  private Activity activity;
  private EditText ssidInput;
  private EditText wifiPasswordInput;
  private ProgressDialog progressDialog;
  private String userId;
  private String password;
  /**
   * Device id the device must report before its password is changed; taken from the HostInfo extra
   * in onCreate, together with devicePassword.
   */
  private String expectedHostId;
  private String devicePassword;
  /**
   * Password tried first on the device, and sent as the old password when the stored device
   * password is set; fixed in onCreate.
   */
  private String defaultPassword;
  private HostInfo hostInfo;

  /**
   * Reply bodies shared between each request thread and the UI-thread callback it posts; each
   * request clears its own field before reading, and the callback trims it in place.
   */
  private String hostIdResponse = "";
  private String passwordResponse = "";
  private String setInfoResponse = "";

  /**
   * URL-encodes a query value as UTF-8 and treats null as empty, so for example "a b&c" becomes
   * "a+b%26c" and cannot split the query string.
   */
  private static String encodeParam(String value) throws UnsupportedEncodingException {
    return URLEncoder.encode(value == null ? "" : value, "UTF-8");
  }

  // Asks the device for its id; on a match the device password is set next.
  private void requestHostId(String hostPassword) {

    // The request and the reading of its reply run on a new thread because network access is not
    // allowed on the UI thread; results are handed back with runOnUiThread.
    new Thread() {
      public void run() {
        try {
          URL uri = new URL("http://192.168.4.1/GetID?pwd=" + encodeParam(hostPassword));
          // The logged URL masks the password, so the log never holds the real query.
          Log.i(TAG, "kim ConnectDeviceActivity getHostId uri===" + "http://192.168.4.1/GetID?pwd=***");
          HttpURLConnection uc = (HttpURLConnection) uri.openConnection();
          uc.setRequestMethod("GET");
          uc.setDoInput(true);
          uc.setRequestProperty("Accept-Charset", "UTF-8");
          uc.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
          uc.setRequestProperty("contentType", "UTF-8");
          // Both connecting and reading wait up to 50 seconds (1000 * 50 ms); running out of
          // either lands in the catch below and shows the timeout message.
          uc.setConnectTimeout(1000 * 50);
          uc.setReadTimeout(1000 * 50);
          InputStream isr = uc.getInputStream();
          InputStreamReader amReader = new InputStreamReader(isr);
          BufferedReader bufReader = new BufferedReader(amReader);
          hostIdResponse = "";
          String line = "";
          // Each line is appended with a trailing newline, which the UI callback removes with trim
          // before comparing against the exact replies "ERROR" or "OK".
          while ((line = bufReader.readLine()) != null) {
            hostIdResponse += line + "\n";
          }
          amReader.close();
          Log.i(TAG, "kimpark ConnectDeviceActivity getHostId resultData===" + hostIdResponse);
          activity.runOnUiThread(new Runnable() {
            @Override public void run() {
              try {
                Toast toast;
                hostIdResponse = hostIdResponse.trim();
                // An empty reply does nothing at all, so the spinner stays up.
                if (!TextUtils.isEmpty(hostIdResponse)) {
                  if ("ERROR".equals(hostIdResponse)) {
                    dismissProgressDialog();
                    toast = Toast.makeText(activity, activity.getResources().getString(R.string.host_configure_error_1), Toast.LENGTH_LONG);
                  } else {
                    String hostId = hostIdResponse.trim();
                    // A match starts the password change with defaultPassword as the old password,
                    // whichever password produced this reply.
                    if (expectedHostId.equals(hostId)) {
                      setHostPassword(defaultPassword, devicePassword);
                    } else {
                      // Retries once with the stored device password. The first call uses
                      // defaultPassword, so if the device reports id "A" but "B" was expected and
                      // devicePassword is "1234", the check is repeated with "1234". A second
                      // mismatch reaches the else branch because hostPassword now equals
                      // devicePassword. If devicePassword equals defaultPassword, there is no
                      // retry.
                      if (!devicePassword.equals(hostPassword)) {
                        requestHostId(devicePassword);
                      }else {
                        dismissProgressDialog();
                        toast = Toast.makeText(activity, activity.getResources().getString(R.string.host_configure_error_1), Toast.LENGTH_LONG);
                        toast.show();
                      }
                    }
                    // Branches that start the next request, or that build and show their own
                    // toast, return here, so only the ERROR toast reaches the shared show call
                    // below.
                    return;
                  }
                  toast.show();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          });
          // Disconnect runs after the callback is posted; the body has already been read fully
          // into the field, so the callback does not need the connection.
          uc.disconnect();
        } catch (Exception e) {
          // Any failure in building the URL, connecting, timing out or reading ends the whole
          // sequence here, with the dialog dismissed and the timeout message shown.
          activity.runOnUiThread(new Runnable() {
            @Override public void run() {
              Log.d(TAG, "KIMSONG ConnectDeviceActivity setHostInfo failed");
              dismissProgressDialog();
              Toast.makeText(activity, activity.getResources().getString(R.string.configure_error_request_outtime), Toast.LENGTH_LONG).show();
            }
          });
          e.printStackTrace();
        }
      }
    }.start();
  }

  /**
   * Second step: sends the old and new password to the device; only an exact OK reply moves on to
   * sending the Wi-Fi settings.
   */
  private void setHostPassword(String oldPassword, String newPassword) {

    new Thread() {
      public void run() {
        try {
          URL uri =
              new URL("http://192.168.4.1/SetPWD?pwd1=" + encodeParam(oldPassword) + "&pwd2=" + encodeParam(newPassword));
          Log.i(TAG, "kim ConnectDeviceActivity setHostPwd uri===" + "http://192.168.4.1/SetPWD?pwd1=***&pwd2=***");
          HttpURLConnection uc = (HttpURLConnection) uri.openConnection();
          uc.setRequestMethod("GET");
          uc.setDoInput(true);
          uc.setRequestProperty("Accept-Charset", "UTF-8");
          uc.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
          uc.setRequestProperty("contentType", "UTF-8");
          uc.setConnectTimeout(1000 * 50);
          uc.setReadTimeout(1000 * 50);
          InputStream isr = uc.getInputStream();
          InputStreamReader amReader = new InputStreamReader(isr);
          BufferedReader bufReader = new BufferedReader(amReader);
          passwordResponse = "";
          String line = "";
          while ((line = bufReader.readLine()) != null) {
            passwordResponse += line + "\n";
          }
          amReader.close();
          Log.i(TAG, "kimpark ConnectDeviceActivity setHostPwd resultData2===" + passwordResponse);
          activity.runOnUiThread(new Runnable() {
            @Override public void run() {
              try {
                Toast toast;
                passwordResponse = passwordResponse.trim();
                if (!TextUtils.isEmpty(passwordResponse)) {
                  if ("ERROR".equals(passwordResponse)) {
                    dismissProgressDialog();
                    toast = Toast.makeText(activity, activity.getResources().getString(R.string.host_configure_error_2), Toast.LENGTH_LONG);
                  } else {
                    // The Wi-Fi name and password are read from the inputs at this point, on the
                    // UI thread, so edits made while the earlier requests ran are included.
                    if ("OK".equals(passwordResponse)) {
                      String ssid = ssidInput.getText().toString();
                      String ssidPassword = wifiPasswordInput.getText().toString();
                      // devicePassword is sent as the device password here because the previous
                      // step has just set it on the device.
                      setHostInfo(userId, ssid, ssidPassword, devicePassword, "server.example/api/");
                    } else {
                      dismissProgressDialog();
                      toast = Toast.makeText(activity, activity.getResources().getString(R.string.host_configure_error_2), Toast.LENGTH_LONG);
                      toast.show();
                    }
                    return;
                  }
                  toast.show();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          });
          uc.disconnect();
        } catch (Exception e) {
          activity.runOnUiThread(new Runnable() {
            @Override public void run() {
              Log.d(TAG, "KIMSONG ConnectDeviceActivity setHostInfo failed");
              dismissProgressDialog();
              Toast.makeText(activity, activity.getResources().getString(R.string.configure_error_request_outtime), Toast.LENGTH_LONG).show();
            }
          });
          e.printStackTrace();
        }
      }
    }.start();
  }

  /**
   * Last step: sends the user id, Wi-Fi name and password, device password and server path in one
   * query; an exact OK reply closes the activity.
   */
  private void setHostInfo(String uid, String ssid, String wifiPassword, String hostPassword,
      String server) {
    new Thread() {
      public void run() {
        try {

          URL uri = new URL(
              "http://192.168.4.1/SetInfo?uid=" + encodeParam(uid) + "&ssid=" + encodeParam(ssid) + "&wpwd=" + encodeParam(wifiPassword)
                  + "&pwd=" + encodeParam(hostPassword) + "&server=" + encodeParam(server));
          Log.i(TAG, "kim ConnectDeviceActivity setHostInfo uri===" + "http://192.168.4.1/SetInfo?uid=" + uid + "&ssid=" + ssid + "&wpwd="
              + "***" + "&pwd=" + "***" + "&server=" + server);

          HttpURLConnection uc = (HttpURLConnection) uri.openConnection();

          uc.setRequestMethod("GET");
          uc.setDoInput(true);
          uc.setRequestProperty("Accept-Charset", "UTF-8");
          uc.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:47.0) Gecko/20100101 Firefox/47.0");
          uc.setRequestProperty("contentType", "UTF-8");
          uc.setConnectTimeout(1000 * 50);
          uc.setReadTimeout(1000 * 50);

          InputStream is = uc.getInputStream();
          InputStreamReader amReader = new InputStreamReader(is);
          BufferedReader bufReader = new BufferedReader(amReader);

          setInfoResponse = "";
          String line = "";

          while ((line = bufReader.readLine()) != null) {
            setInfoResponse += line + "\n";
          }

          amReader.close();

          Log.i(TAG, "kimpark ConnectDeviceActivity setHostInfo resultData3===" + setInfoResponse);
          activity.runOnUiThread(new Runnable() {
            @Override public void run() {
              try {
                setInfoResponse = setInfoResponse.trim();
                if (!TextUtils.isEmpty(setInfoResponse)) {
                  // The spinner is dismissed for every non-empty reply. ERROR and unexpected
                  // replies both leave the user on this screen with an error toast, while OK shows
                  // success and calls finish.
                  dismissProgressDialog();
                  Toast toast;
                  if ("ERROR".equals(setInfoResponse)) {
                    dismissProgressDialog();
                    toast = Toast.makeText(activity, activity.getResources().getString(R.string.host_configure_error_3), Toast.LENGTH_LONG);
                  } else {
                    if ("OK".equals(setInfoResponse)) {
                      Log.d(TAG, "KIMSONG ConnectDeviceActivity setHostInfo OK");
                      Toast.makeText(activity, activity.getResources().getString(R.string.host_configure_succeed), Toast.LENGTH_LONG).show();
                      finish();
                    } else {
                      toast = Toast.makeText(activity, activity.getResources().getString(R.string.host_configure_error_3), Toast.LENGTH_LONG);
                      toast.show();
                    }
                    return;
                  }
                  toast.show();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          });

          uc.disconnect();
        } catch (Exception e) {
          activity.runOnUiThread(new Runnable() {
            @Override public void run() {
              Log.d(TAG, "KIMSONG ConnectDeviceActivity setHostInfo failed");
              dismissProgressDialog();
              Toast.makeText(activity, activity.getResources().getString(R.string.configure_error_request_outtime), Toast.LENGTH_LONG).show();
            }
          });
          e.printStackTrace();
        }
      }
    }.start();
  }

  /**
   * Each call creates a fresh non-cancelable spinner and overwrites the field, so
   * dismissProgressDialog only reaches the most recent one.
   */
  private void showProgressDialog() {
    progressDialog = new ProgressDialog(activity);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.setMessage(activity.getResources().getString(R.string.in_configuration));
    progressDialog.setIndeterminate(false);
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  /**
   * The field stays null until the first configuration attempt, so back presses before that do
   * nothing here.
   */
  private void dismissProgressDialog() {
    if (progressDialog != null) progressDialog.dismiss();
  }

  /**
   * Request code 1001 matches the WifiListActivity launch in onClick, and result code 1000 is the
   * result that carries the chosen name in the "ssid" extra; any other result leaves the input
   * unchanged.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case 1001:
        if (resultCode == 1000) {
          String ssid = data.getStringExtra("ssid");
          Log.d(TAG, "kimpark ConnectDeviceActivity ssid=" + ssid);
          ssidInput.setText(ssid);
        }
    }
  }

  @Override public void onBackPressed() {
    Log.d(TAG, "kimpark ConnectDeviceActivity onBackPressed=");
    // The spinner is dismissed before the activity goes away, so it is not left showing over a
    // closed screen.
    dismissProgressDialog();
    super.onBackPressed();
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.host_boot:
        // Only the Wi-Fi name is required; an empty Wi-Fi password is passed on as it is.
        if (TextUtils.isEmpty(ssidInput.getText().toString())) {
          Toast.makeText(activity, activity.getResources().getString(R.string.input_wifi_name), Toast.LENGTH_LONG).show();
          return;
        }
        showProgressDialog();
        // The chain always starts with defaultPassword; requestHostId falls back to the stored
        // device password by itself.
        requestHostId(defaultPassword);
        break;
      case R.id.auto_search_rel:
        Intent intent = new Intent(this, WifiListActivity.class);
        // 1001 is the request code checked in onActivityResult.
        startActivityForResult(intent, 1001);
        break;
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.connect_device_activity);
    // 透明状态栏
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
    // Kept as a field so the background threads and their callbacks can reach the activity for
    // runOnUiThread, resources and toasts.
    activity = this;
    backLayout = (RelativeLayout) findViewById(R.id.back_rl);
    backLayout.setOnClickListener(new View.OnClickListener() {

      @Override public void onClick(View v) {
        finish();
      }
    });
    autoSearchLayout = (RelativeLayout) findViewById(R.id.auto_search_rel);
    autoSearchLayout.setOnClickListener(this);
    hostBootButton = (Button) findViewById(R.id.host_boot);
    hostBootButton.setOnClickListener(this);
    ssidInput = (EditText) findViewById(R.id.manual_input_et);
    wifiPasswordInput = (EditText) findViewById(R.id.input_wifi_secret_key_et);
    userId = PreferenceUtils.getUid(this);
    password = PreferenceUtils.getPassword(this);
    // HostInfo must be present in the launching intent; its deviceId and password become
    // expectedHostId and devicePassword for the request chain.
    hostInfo = (HostInfo) getIntent().getSerializableExtra("host_info");
    userId = PreferenceUtils.getUid(this);
    expectedHostId = hostInfo.deviceId;
    devicePassword = hostInfo.password;
    defaultPassword = "00000000";
  }
}
