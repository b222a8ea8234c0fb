/*
 * Drives the registration screen under Robolectric against a test server started with DATA. Each
 * test fills the form through register and checks the resulting toast, the stored uid, or whether
 * the screen finishes. A fresh server and activity are set up before every test, so one test's
 * code request and typed fields never reach the next. The tests cover a successful sign-up, each
 * form check in turn, a phone already taken, a code used for another phone, a stopped backend, the
 * password eye icon and the agreement link.
 */
package com.velviria.tairan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.velviria.tairan.utils.PreferenceUtils;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTest {

	private RegisterActivity activity;

	/**
	 * The server is started before the activity is set up, so every test's screen works against
	 * unchanged DATA.
	 */
	@Before
	public void open() throws Exception {
		startServer(DATA);
		activity = Robolectric.setupActivity(RegisterActivity.class);
	}

	/**
	 * Fills both password fields and the code, then taps register; the phone field is left
	 * untouched, so the caller must already have put a phone there.
	 */
	private void register(String pwd, String again, String code) {
		type(activity, R.id.input_user_pwd, pwd);
		type(activity, R.id.input_user_pwd_again, again);
		type(activity, R.id.input_ver_code, code);
		click(activity, R.id.register);
	}

	@Test
	public void registersWithTheCodeFromTheSms() throws Exception {
		// Nothing else types a phone in this test, so the number the successful registration uses
		// is whatever requestCode left in the field.
		register("abc123", "abc123", requestCode(activity, "13900000000"));
		waitFor(activity::isFinishing);
		assertEquals("2", PreferenceUtils.getUid(RuntimeEnvironment.getApplication()));
		// Logging in with the same phone and password must answer ok, which shows the backend
		// stored the password that was typed twice.
		String answer = get("http://api.example/api/ApiLogin.php?mobile=13900000000&pwd=abc123");
		assertTrue(answer, answer.contains("\"ok\""));
	}

	@Test
	public void formIsCheckedBeforeRegistering() {
		click(activity, R.id.get_ver_code);
		waitForToast(string(R.string.phone_cannot_empty));
		// The order of these steps matters: each one clears the fault the previous toast named and
		// exposes the next check. This ten-digit number is rejected as malformed.
		type(activity, R.id.input_phone_name, "2390000000");
		register("abc123", "abc123", "");
		waitForToast(string(R.string.input_right_phone));
		type(activity, R.id.input_phone_name, "13900000000");
		register("", "abc123", "");
		waitForToast(string(R.string.pwd_cannot_empty));
		register("abc123", "", "");
		waitForToast(string(R.string.again_pwd_cannot_empty));
		register("abc123", "abc124", "");
		waitForToast(string(R.string.pwd_different_and_try_again));
		// A six-digit code typed before any code was requested gets input_vecode2, not the
		// mismatch message used further down.
		register("abc123", "abc123", "123456");
		waitForToast(string(R.string.input_vecode2));
		requestCode(activity, "13900000000");
		register("abc123", "abc123", "000000");
		waitForToast(string(R.string.vecode_different));
		// A code is now requested, yet clearing the phone still yields the empty-phone toast, so
		// the phone check runs before the code check.
		type(activity, R.id.input_phone_name, "");
		register("abc123", "abc123", "000000");
		waitForToast(string(R.string.phone_cannot_empty));
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void takenPhoneShowsTheBackendError() {
		register("abc123", "abc123", requestCode(activity, "13800000000"));
		// The toast shows the backend's own message text directly rather than a string resource.
		waitForToast("该手机号已注册");
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void codeHoldsOnlyForThePhoneItWasSentTo() {
		String code = requestCode(activity, "13900000000");
		// The code was requested for the number ending in 0; changing only the last digit is
		// enough for it to be rejected.
		type(activity, R.id.input_phone_name, "13900000001");
		register("abc123", "abc123", code);
		waitForToast(string(R.string.vecode_different));
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void unreachableBackendShowsANetworkToastAndEndsTheWorker() {
		String code = requestCode(activity, "13900000000");
		// Stopping the server after the code was issued makes only the register call fail.
		server.stop();
		register("abc123", "abc123", code);
		waitForToast(string(R.string.register_failed_check_network));
		workersEnd(RegisterActivity.class);
		// The toast record is reset so the next wait cannot match the toast already shown;
		// requesting a code with the server down must give the same network message.
		ShadowToast.reset();
		click(activity, R.id.get_ver_code);
		waitForToast(string(R.string.register_failed_check_network));
		workersEnd(RegisterActivity.class);
	}

	@Test
	public void eyeIconHidesAndShowsThePassword() {
		EditText pwd = activity.findViewById(R.id.input_user_pwd);
		ImageView icon = activity.findViewById(R.id.show_pwd_iv);
		// The first tap hides the password, so the field starts out showing plain text. The icon
		// is compared by constant state because each getDrawable call yields a separate object.
		click(activity, R.id.show_pwd_iv);
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals(activity.getDrawable(R.drawable.pwd_hidden).getConstantState(), icon.getDrawable().getConstantState());
		click(activity, R.id.show_pwd_iv);
		assertTrue(!(pwd.getTransformationMethod() instanceof PasswordTransformationMethod));
		assertEquals(activity.getDrawable(R.drawable.pwd_visible).getConstantState(), icon.getDrawable().getConstantState());
	}

	@Test
	public void agreementLinkOpensTheAgreement() {
		click(activity, R.id.service_protocol);
		// The started intent only names the class, so the agreement screen is built on its own and
		// searched for exactly one view with the agreement text.
		assertEquals(ServiceProtocolActivity.class, nextStarted(activity));
		ServiceProtocolActivity page = Robolectric.setupActivity(ServiceProtocolActivity.class);
		ArrayList<View> found = new ArrayList<>();
		page.getWindow().getDecorView().findViewsWithText(found, string(R.string.service_protocol_text), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		click(page, R.id.back_rl);
		assertTrue(page.isFinishing());
	}
}
