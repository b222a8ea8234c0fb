/*
 * Drives the password-reset screen against a server seeded with DATA. Each test types a phone, the
 * new password twice and an SMS code, presses confirm, and checks the toast or the result. The
 * success path carries on into LoginActivity, so it also proves the stored and backend passwords
 * changed. The other tests cover the order of the form checks, a code sent to another phone, an
 * unregistered phone and a backend that cannot be reached.
 */
package com.velviria.tairan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velviria.tairan.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ForgetPwdActivityTest extends AppTest {

	private ForgetPwdActivity activity;

	@Before
	public void open() throws Exception {
		startServer(DATA);
		activity = Robolectric.setupActivity(ForgetPwdActivity.class);
	}

	/**
	 * The phone field is left alone, so a phone typed earlier in a test stays in place across
	 * several calls.
	 */
	private void reset(String pwd, String again, String code) {
		type(activity, R.id.input_user_pwd, pwd);
		type(activity, R.id.input_new_user_pwd_again, again);
		type(activity, R.id.input_ver_code, code);
		click(activity, R.id.confirm);
	}

	@Test
	public void resetWithTheSmsCodeThenSignInWithTheNewPassword() {
		// requestCode runs first: it types the phone and pulls the six-digit code out of the last
		// message the server recorded.
		reset("new789", "new789", requestCode(activity, "13800000000"));
		waitFor(activity::isFinishing);
		assertEquals("new789", PreferenceUtils.getPassword(RuntimeEnvironment.getApplication()));
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.input_phone_name, "13800000000");
		type(login, R.id.input_user_pwd, "new789");
		click(login, R.id.login);
		waitFor(login::isFinishing);
		assertEquals(GestureEditActivity.class, nextStarted(login));
	}

	@Test
	public void formIsCheckedBeforeResetting() {
		// With an empty phone field, even asking for a code is refused.
		click(activity, R.id.get_ver_code);
		waitForToast(string(R.string.phone_cannot_empty));
		// Ten digits starting with 2 fails the phone check before the password fields are looked
		// at.
		type(activity, R.id.input_phone_name, "2380000000");
		reset("new789", "new789", "");
		waitForToast(string(R.string.input_right_phone));
		type(activity, R.id.input_phone_name, "13800000000");
		reset("", "new789", "");
		waitForToast(string(R.string.pwd_cannot_empty));
		reset("new789", "", "");
		waitForToast(string(R.string.again_pwd_cannot_empty));
		reset("new789", "new780", "");
		waitForToast(string(R.string.confirm_the_same_pwd));
		// A code typed before any was requested is refused with its own toast.
		reset("new789", "new789", "123456");
		waitForToast(string(R.string.input_vecode));
		requestCode(activity, "13800000000");
		reset("new789", "new789", "000000");
		waitForToast(string(R.string.vecode_different));
		// Emptying the phone again shows the phone check still comes first once a code exists.
		type(activity, R.id.input_phone_name, "");
		reset("new789", "new789", "000000");
		waitForToast(string(R.string.phone_cannot_empty));
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void codeHoldsOnlyForThePhoneItWasSentTo() {
		String code = requestCode(activity, "13900000000");
		type(activity, R.id.input_phone_name, "13800000000");
		reset("new789", "new789", code);
		waitForToast(string(R.string.vecode_different));
		// The old PWD still logs in, so the refused reset changed nothing; PWD_QUERY is the
		// URL-encoded form because PWD holds a space, & and +.
		assertTrue(get("http://api.example/api/ApiLogin.php?mobile=13800000000&pwd=" + PWD_QUERY).contains("\"ok\""));
	}

	@Test
	public void unknownPhoneShowsTheBackendError() {
		// 13900000000 is not a user in DATA: the code request succeeds, but the reset shows the
		// backend's own message.
		reset("new789", "new789", requestCode(activity, "13900000000"));
		waitForToast("该手机号未注册");
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void unreachableBackendShowsANetworkToast() {
		String code = requestCode(activity, "13800000000");
		// The server stops only after the code was sent, so only the reset request itself fails.
		server.stop();
		reset("new789", "new789", code);
		waitForToast(string(R.string.modify_pwd_failed_check_network));
	}
}
