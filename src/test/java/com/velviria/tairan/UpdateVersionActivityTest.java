/*
 * Checks the version screen against an update record served by the test server. When the record's
 * version code is newer than the installed one, the user is asked, the package is downloaded into
 * the files directory and an install intent is started. When the codes are equal, only an
 * up-to-date toast appears. check builds the record from the given version code and taps the check
 * button.
 */
package com.velviria.tairan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateVersionActivityTest extends AppTest {

	private static final String PACKAGE = "stand-in package bytes for version 2.0";
	private static final String URL = "http://api.example/download/app-2.0.apk";

	/**
	 * The two tests show the installed code is 1, so 2 counts as newer and 1 as the same; PACKAGE
	 * is served as the downloaded file's content.
	 */
	private UpdateVersionActivity check(int versionCode) throws Exception {
		startServer("{\"update\":{\"VersionCode\":" + versionCode + ",\"VersionName\":\"2.0\","
				+ "\"URL\":\"" + URL + "\",\"Desc\":\"修复问题\",\"Package\":\"" + PACKAGE + "\"}}");
		UpdateVersionActivity activity = Robolectric.setupActivity(UpdateVersionActivity.class);
		click(activity, R.id.check_new_version);
		return activity;
	}

	@Test
	public void newerVersionDownloadsAndAsksToInstall() throws Exception {
		UpdateVersionActivity activity = check(2);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		assertTrue(message, message.contains("2.0") && message.contains("修复问题"));
		// The positive button starts the download; the install intent only appears once it has
		// ended, hence the wait. The saved file must be AppUpdate.apk in the files directory and
		// hold exactly the served bytes.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(activity.getFilesDir(), "AppUpdate.apk"), apk);
		assertArrayEquals(PACKAGE.getBytes(StandardCharsets.UTF_8), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void sameVersionSaysUpToDate() throws Exception {
		UpdateVersionActivity activity = check(1);
		waitForToast(string(R.string.already_latest_version));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(null, nextStarted(activity));
	}
}
