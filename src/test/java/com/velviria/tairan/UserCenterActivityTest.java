/*
 * Checks the user centre and the screens it opens: the signed-in phone and its seven list entries,
 * the service phone dial intent, the complaint and about texts, the help list in English and
 * Chinese, and quitting. Rows are read with getChildAt, so these helpers only see rows the list
 * has already laid out. The quit test reaches the centre through the main screen so it can check
 * that quitting closes that screen too.
 */
package com.velviria.tairan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class UserCenterActivityTest extends AppTest {

	/**
	 * The child index equals the position only because the list is never scrolled.
	 */
	private static String row(ListView list, int row, int textId) {
		return ((TextView) list.getChildAt(row).findViewById(textId)).getText().toString();
	}

	private static void clickRow(ListView list, int row) {
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/**
	 * True when any view in the window shows the given text.
	 */
	private static boolean shows(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	public void centreListsSevenEntriesWithThePhoneAndOpensEach() {
		signIn();
		UserCenterActivity centre = Robolectric.setupActivity(UserCenterActivity.class);
		assertEquals("13800000000", ((TextView) centre.findViewById(R.id.name)).getText().toString());
		ListView list = centre.findViewById(R.id.user_center_list);
		// Seven titles but six screens: the last entry, quit, starts no screen here and is tested
		// on its own below.
		int[] titles = {R.string.service_phone, R.string.complaints_and_suggestions, R.string.version_upgrade,
				R.string.help, R.string.about, R.string.modify_password, R.string.quit};
		Class<?>[] screens = {ServicePhoneActivity.class, ComplaintsActivity.class, UpdateVersionActivity.class,
				HelpActivity.class, AboutActivity.class, ForgetPwdActivity.class};
		assertEquals(7, list.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(string(titles[i]), row(list, i, R.id.item_person_info_list_tv));
		}
		for (int i = 0; i < screens.length; i++) {
			clickRow(list, i);
			assertEquals(screens[i], nextStarted(centre));
		}
	}

	@Test
	public void servicePhoneDialsTheNumber() {
		ServicePhoneActivity phone = Robolectric.setupActivity(ServicePhoneActivity.class);
		click(phone, R.id.call);
		Intent dial = shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The service number is carried as a tel: URI, and ACTION_DIAL only opens the dialer.
		assertEquals("tel:4001234567", dial.getDataString());
	}

	@Test
	public void complaintsAndAboutShowTheirTextsAndGoBack() {
		ComplaintsActivity complaints = Robolectric.setupActivity(ComplaintsActivity.class);
		assertTrue(shows(complaints, string(R.string.complaints_text)));
		click(complaints, R.id.back_rl);
		assertTrue(complaints.isFinishing());

		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertTrue(shows(about, string(R.string.app_name)));
		// The about screen shows the version name 1.0 after its label.
		assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.current_version)).getText().toString());
		click(about, R.id.back_rl);
		assertTrue(about.isFinishing());
	}

	@Test
	public void helpListsQuestionsAndOpensAnAnswer() {
		HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
		ListView list = help.findViewById(R.id.help_list);
		assertEquals("1.How do I add a host or a sensor?", row(list, 0, R.id.item_help_list_content_tv));
		// Row 2 opens the third question; the details screen takes both the question and its
		// answer from the intent.
		clickRow(list, 2);
		Intent intent = shadowOf(help).getNextStartedActivity();
		HelpDetailsActivity details = Robolectric.buildActivity(HelpDetailsActivity.class, intent).setup().get();
		assertEquals("How do I close the gas valve remotely?",
				((TextView) details.findViewById(R.id.question_content_tv)).getText().toString());
		assertTrue(((TextView) details.findViewById(R.id.help_content_tv)).getText().toString()
				.startsWith("While the host is online"));
	}

	@Test
	public void helpShowsTheChineseGroupOnAChineseDevice() {
		// Setting the qualifiers before building makes the screen load the Chinese resources,
		// which hold five questions.
		RuntimeEnvironment.setQualifiers("zh-rCN");
		HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
		ListView list = help.findViewById(R.id.help_list);
		assertEquals("1.如何添加主机和传感器？", row(list, 0, R.id.item_help_list_content_tv));
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void quitClosesTheMainScreenAndOpensLogin() throws Exception {
		startServer(DATA);
		signIn();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		click(main, R.id.user_center_rel);
		Intent intent = shadowOf(main).getNextStartedActivity();
		UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class, intent).setup().get();
		// Row 6 is quit: it must finish the main screen as well as the centre, and start login.
		clickRow(centre.findViewById(R.id.user_center_list), 6);
		waitFor(main::isFinishing);
		assertTrue(centre.isFinishing());
		assertEquals(LoginActivity.class, nextStarted(centre));
	}
}
