/*
 * Checks the splash screen's routing: with the first-setup flag as tests start, it opens login,
 * and once the flag is cleared it opens the pattern check instead.
 */
package com.velviria.tairan;

import static org.junit.Assert.assertEquals;

import com.velviria.tairan.utils.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends AppTest {

	@Test
	public void firstRunSignsInAndLaterRunsAskForThePattern() {
		SplashActivity first = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(LoginActivity.class, nextStarted(first));

		PreferenceUtils.setFirstSetup(RuntimeEnvironment.getApplication(), false);
		SplashActivity later = Robolectric.setupActivity(SplashActivity.class);
		assertEquals(GestureVerifyActivity.class, nextStarted(later));
	}
}
