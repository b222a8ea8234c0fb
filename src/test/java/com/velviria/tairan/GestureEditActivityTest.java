/*
 * Tests the gesture-setup screen, which asks for a pattern twice before saving it. draw feeds
 * synthetic touch events across the 3x3 node grid, and shown reads back which indicator dots were
 * filled, using legacy graphics so the canvas keeps a record of every circle. The tests cover
 * saving on a matching second drawing, refusing short or different drawings, the offline case,
 * starting over and the back routes. draw and tip are static so GestureVerifyActivityTest can
 * reuse them.
 */
package com.velviria.tairan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velviria.tairan.utils.PreferenceUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

/** Legacy graphics: the canvas keeps what was drawn on it, on every platform. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class GestureEditActivityTest extends AppTest {

	private GestureEditActivity activity;

	@Before
	public void open() {
		activity = Robolectric.setupActivity(GestureEditActivity.class);
	}

	/** One finger from node to node of the path (1..9, rows of three), four moves a step, then up. */
	static void draw(Activity activity, String path) {
		// The first child of the container is the view that takes the touches; nodes are numbered
		// 1 to 9 left to right, top to bottom, each centred in a third of its width.
		View view = ((ViewGroup) activity.findViewById(R.id.gesture_container)).getChildAt(0);
		float cell = view.getWidth() / 3f;
		long t = SystemClock.uptimeMillis();
		// Each segment between two nodes gets four steps, so "1235" gives 12; the loop runs s =
		// 0..13: DOWN at s=0, MOVE for 1..12, UP at 13.
		int steps = 4 * (path.length() - 1);
		for (int s = 0; s <= steps + 1; s++) {
			// i is the segment and a, b its end nodes as 0-based indices; clamping to steps and to
			// the last character keeps the last steps on the final node instead of indexing past
			// the string.
			int i = Math.min(s, steps) / 4, a = path.charAt(i) - '1', b = path.charAt(Math.min(i + 1, path.length() - 1)) - '1';
			// k is how far along the segment a step is: 0, 0.25, 0.5 or 0.75. For "1235" at s=5:
			// i=1, a=1, b=2, k=0.25.
			float k = Math.min(s, steps) % 4 / 4f;
			int action = s == 0 ? MotionEvent.ACTION_DOWN : s <= steps ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			// x is cell times (column of a + column change times k + 0.5), and y is the same with
			// rows. Node 5 (a=4) lies at column 1, row 1, so its centre is (1.5*cell, 1.5*cell);
			// event times step by 1 ms from t.
			MotionEvent event = MotionEvent.obtain(t, t + s, action, cell * (a % 3 + (b % 3 - a % 3) * k + .5f), cell * (a / 3 + (b / 3 - a / 3) * k + .5f), 0);
			view.dispatchTouchEvent(event);
			// Each event goes back to the pool after it is dispatched.
			event.recycle();
		}
	}

	static String tip(Activity activity) {
		return ((TextView) activity.findViewById(R.id.text_tip)).getText().toString();
	}

	/** The indicator's filled dots, as node numbers. */
	private String shown() {
		View indicator = activity.findViewById(R.id.lock_indicator);
		// A fresh bitmap-backed canvas starts with an empty draw history, so only this draw call
		// is read.
		Canvas canvas = new Canvas(Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888));
		indicator.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		float cell = indicator.getWidth() / 3f;
		String lit = "";
		for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
			ShadowLegacyCanvas.CirclePaintHistoryEvent dot = drawn.getDrawnCircle(i);
			// Only FILL-styled circles count as lit; other circles drawn for the dots are skipped.
			if (dot.paint.getStyle() == Paint.Style.FILL) {
				// The centre maps back to a node number: 1 + column + 3 * row. A centre at
				// (1.5*cell, 0.5*cell) gives 1 + 1 + 0 = 2. The string follows the order the
				// circles were drawn.
				lit += 1 + (int) (dot.centerX / cell) + 3 * (int) (dot.centerY / cell);
			}
		}
		return lit;
	}

	@Test
	public void sameSecondDrawingSavesThePatternAndOpensMain() {
		// The first drawing only fills the indicator and shows the reset label; the matching
		// second one saves the pattern, clears the first-setup flag and opens MainActivity.
		draw(activity, "1235");
		assertEquals("1235", shown());
		assertEquals(string(R.string.reset_gesture_code), ((TextView) activity.findViewById(R.id.text_reset)).getText().toString());
		draw(activity, "1235");
		assertEquals("1235", PreferenceUtils.getGesturePassword(RuntimeEnvironment.getApplication()));
		assertEquals(false, PreferenceUtils.isFirstSetup(RuntimeEnvironment.getApplication()));
		assertEquals(MainActivity.class, nextStarted(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shortOrDifferentDrawingsAreRefused() {
		// Three nodes are refused: the tip asks for at least four and the indicator stays empty.
		draw(activity, "123");
		assertEquals(string(R.string.least_four_point_and_try_again), tip(activity));
		assertEquals("", shown());
		draw(activity, "1235");
		assertEquals("1235", shown());
		// The mismatch only sets an animated tip; no screen opens.
		draw(activity, "1236");
		assertEquals(string(R.string.last_draw_different_please_redraw), tip(activity));
		assertNotNull(activity.findViewById(R.id.text_tip).getAnimation());
		assertEquals(null, nextStarted(activity));
		// Runs main-thread work due within 1.3 seconds before the next drawing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		// The match still checks against the first drawing "1235", so the refused "1236" did not
		// replace it.
		draw(activity, "1235");
		assertEquals(MainActivity.class, nextStarted(activity));
	}

	@Test
	public void offlineTheMatchOnlyToasts() {
		// With no active network, a matching pair only toasts, and the saved pattern stays an
		// empty string.
		offline(activity);
		draw(activity, "1235");
		draw(activity, "1235");
		assertEquals(string(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
		assertEquals(null, nextStarted(activity));
		assertEquals("", PreferenceUtils.getGesturePassword(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void resetStartsOver() {
		draw(activity, "1235");
		// Reset clears the indicator and the tip, so the next two drawings form a new pair.
		click(activity, R.id.text_reset);
		assertEquals("", shown());
		assertEquals(string(R.string.set_gesture_pattern), tip(activity));
		draw(activity, "4578");
		draw(activity, "4578");
		assertEquals("4578", PreferenceUtils.getGesturePassword(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void backLeadsToLogin() {
		click(activity, R.id.back_rl);
		assertEquals(LoginActivity.class, nextStarted(activity));
		// A second instance checks the system back key, because the first one is already
		// finishing.
		GestureEditActivity other = Robolectric.setupActivity(GestureEditActivity.class);
		other.onBackPressed();
		assertEquals(LoginActivity.class, nextStarted(other));
		assertTrue(activity.isFinishing() && other.isFinishing());
	}
}
