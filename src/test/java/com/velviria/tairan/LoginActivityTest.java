/*
 * Tests the login screen against a server seeded with DATA. A right password stores the uid and
 * password and opens gesture setup; a wrong one shows the backend's message and opens nothing. The
 * form checks run before any request, a stopped server gives the network toast, and the two links
 * open their screens.
 */
package com.velviria.tairan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velviria.tairan.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginActivityTest extends AppTest {

	private LoginActivity activity;

	@Before
	public void open() throws Exception {
		startServer(DATA);
		activity = Robolectric.setupActivity(LoginActivity.class);
	}

	private void signInWith(String phone, String pwd) {
		type(activity, R.id.input_phone_name, phone);
		type(activity, R.id.input_user_pwd, pwd);
		click(activity, R.id.login);
	}

	@Test
	public void rightPasswordStoresTheAccountAndOpensGestureSetup() {
		// PWD holds a space, & and +, so this also covers how the password is put into the
		// request.
		signInWith("13800000000", PWD);
		waitFor(activity::isFinishing);
		assertEquals(GestureEditActivity.class, nextStarted(activity));
		assertEquals("1", PreferenceUtils.getUid(RuntimeEnvironment.getApplication()));
		assertEquals(PWD, PreferenceUtils.getPassword(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void wrongPasswordShowsTheBackendError() {
		signInWith("13800000000", "654321");
		waitForToast("用户名或密码错误");
		assertEquals(null, nextStarted(activity));
	}

	@Test
	public void formIsCheckedBeforeAnyRequest() {
		// Each call fails exactly one check, in the order the form is checked: empty phone, bad
		// phone, empty password.
		signInWith("", "123456");
		waitForToast(string(R.string.phone_cannot_empty));
		signInWith("2380000000", "123456");
		waitForToast(string(R.string.input_right_phone));
		signInWith("13800000000", "");
		waitForToast(string(R.string.pwd_cannot_empty));
	}

	@Test
	public void unreachableBackendShowsANetworkToast() {
		// Stopping the server before the click means the login request itself fails.
		server.stop();
		signInWith("13800000000", PWD);
		waitForToast(string(R.string.login_failed_check_network));
	}

	@Test
	public void linksOpenRegistrationAndPasswordReset() {
		click(activity, R.id.register_link);
		assertEquals(RegisterActivity.class, nextStarted(activity));
		click(activity, R.id.forget_pwd_link);
		assertEquals(ForgetPwdActivity.class, nextStarted(activity));
		// Opening registration or reset leaves the login screen running underneath.
		assertTrue(!activity.isFinishing());
	}
}
