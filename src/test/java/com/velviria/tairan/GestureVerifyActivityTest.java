/*
 * Tests the unlock screen against a pattern saved as "1235", reusing draw and tip from
 * GestureEditActivityTest. The right pattern opens MainActivity, a wrong one marks its nodes red
 * and shows an animated tip, offline only toasts, and the forgot-pattern link, other-account link
 * and back key all lead to LoginActivity.
 */
package com.velviria.tairan;

import static com.velviria.tairan.GestureEditActivityTest.draw;
import static com.velviria.tairan.GestureEditActivityTest.tip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.velviria.tairan.utils.PreferenceUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GestureVerifyActivityTest extends AppTest {

	private GestureVerifyActivity activity;

	@Before
	public void open() {
		// The pattern is stored before the activity is built, so it is in place from the first
		// drawing.
		PreferenceUtils.setGesturePassword(RuntimeEnvironment.getApplication(), "1235");
		activity = Robolectric.setupActivity(GestureVerifyActivity.class);
	}

	@Test
	public void savedPatternOpensMain() {
		draw(activity, "1235");
		assertEquals(MainActivity.class, nextStarted(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongPatternTurnsRedAndShowsTheTipUntilTheRightOne() {
		// "12356" begins with the right four nodes, so only the full sequence is compared, not a
		// prefix.
		draw(activity, "12356");
		ViewGroup grid = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.gesture_container)).getChildAt(0);
		String red = "";
		for (int i = 0; i < 9; i++) {
			View node = grid.getChildAt(i);
			// A node counts as wrong when its background was created from the wrong-node drawable.
			if (shadowOf(node.getBackground()).getCreatedFromResId() == R.drawable.gesture_node_wrong) {
				// The node number comes from its position: left*3/width is the column and
				// top*3/width the row, both measured against the grid's width. A node at the left
				// edge, a third of the way down, gives 1 + 0 + 3 = 4.
				red += 1 + node.getLeft() * 3 / grid.getWidth() + 3 * (node.getTop() * 3 / grid.getWidth());
			}
		}
		assertEquals("12356", red);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.text_tip).getVisibility());
		assertEquals(string(R.string.wrong_pwd), tip(activity));
		assertNotNull(activity.findViewById(R.id.text_tip).getAnimation());
		assertEquals(null, nextStarted(activity));
		// After 1.3 seconds of main-thread time, the right pattern still opens the main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		draw(activity, "1235");
		assertEquals(MainActivity.class, nextStarted(activity));
	}

	@Test
	public void offlineTheRightPatternOnlyToasts() {
		offline(activity);
		draw(activity, "1235");
		assertEquals(string(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted(activity));
	}

	@Test
	public void forgottenPatternOtherAccountAndBackLeadToLogin() {
		// nextStarted takes each queued intent off the list, so each of the three checks sees only
		// the route just used.
		click(activity, R.id.text_forget_gesture);
		assertEquals(LoginActivity.class, nextStarted(activity));
		click(activity, R.id.text_other_account);
		assertEquals(LoginActivity.class, nextStarted(activity));
		activity.onBackPressed();
		assertEquals(LoginActivity.class, nextStarted(activity));
		assertTrue(activity.isFinishing());
	}
}
