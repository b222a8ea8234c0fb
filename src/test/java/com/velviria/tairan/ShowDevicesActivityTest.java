/*
 * Exercises adding a device to address 1, either by a typed serial number or by a QR code read
 * from a simulated camera frame, and then checks the result on the main screen. Within a test,
 * open starts the server and signs in only on its first call, so the refusal test can open the
 * screen twice against the same data. Confirming a serial fills the remark: G20004 gets the sensor
 * label and M10009 the controller label. ROOM gives the address space for both kinds by dropping
 * its host and its third sensor.
 */
package com.velviria.tairan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ShowDevicesActivityTest extends AppTest {

	/** DATA without its host and its third sensor: room for a host and a sensor. */
	static final String ROOM = DATA.replaceAll("\\{\"AddressId\":\"1\",\"DeviceId\":\"M10001\"[^}]*\\},\\s*", "")
			.replaceAll(",\\s*\\{[^}]*\"G20003\"[^}]*\\}", "");

	private ShowDevicesActivity open(String json) throws Exception {
		// server is set after the first call, so a later call in the same test reuses the running
		// server and session.
		if (server == null) {
			startServer(json);
			signIn();
		}
		Intent intent = new Intent().putExtra("AddressId", "1");
		return Robolectric.buildActivity(ShowDevicesActivity.class, intent).setup().get();
	}

	/** The status the main screen's sensor grid shows for the sensor of that name. */
	private static String sensorStatus(MainActivity main, String name) {
		GridView grid = main.findViewById(R.id.sensor_gridview);
		// Builds each cell from the adapter and returns null when no sensor has that name.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View row = grid.getAdapter().getView(i, null, grid);
			if (((TextView) row.findViewById(R.id.sensor_name_tv)).getText().toString().equals(name)) {
				return ((TextView) row.findViewById(R.id.sensor_status_tv)).getText().toString();
			}
		}
		return null;
	}

	/** An NV21 preview frame of the camera's size showing the QR code of text (none when null). */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 stores one luma byte per pixel followed by half as many chroma bytes; a 640x480
		// preview needs 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// A value of 128 leaves the chroma part neutral, so only the luma plane written below
		// matters.
		Arrays.fill(frame, (byte) 128);
		// The code is a square as high as the preview, drawn in the top-left corner; for null, a
		// 1x1 matrix with no set module makes the whole frame white.
		BitMatrix code = text == null ? new BitMatrix(1) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become 0 and everything else, including the area right of the
				// square, becomes 255.
				frame[y * size.width + x] = (byte) (x < code.getWidth() && y < code.getHeight() && code.get(x, y) ? 0 : 255);
			}
		}
		return frame;
	}

	/**
	 * The fake surface never creates itself, so surfaceCreated is fired on every registered
	 * callback; the preview that later tests check depends on this.
	 */
	private static MipcaActivityCapture startScan(Intent scan) {
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup().get();
		SurfaceView preview = capture.findViewById(R.id.preview_view);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		return capture;
	}

	@Test
	public void typedSerialNumberIsAddedAsAPendingHost() throws Exception {
		ShowDevicesActivity activity = open(ROOM);
		type(activity, R.id.input_serial_number_et, "G20004");
		click(activity, R.id.confirm_tv);
		assertEquals(string(R.string.smart_sensor), text(activity, R.id.input_remarks));
		// A second serial replaces the remark, so the last one typed, a controller, is what gets
		// added.
		type(activity, R.id.input_serial_number_et, "M10009");
		click(activity, R.id.confirm_tv);
		assertEquals(string(R.string.smart_controller), text(activity, R.id.input_remarks));
		click(activity, R.id.confirm);
		waitFor(activity::isFinishing);

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The new host appears on the main screen named with the controller label and shown as not
		// configured.
		refreshUntil(() -> text(main, R.id.host_name_tv).equals(string(R.string.smart_controller)));
		assertEquals(string(R.string.host_not_configured), text(main, R.id.host_status_tv));
	}

	@Test
	public void emptyRemarkIsRefused() throws Exception {
		ShowDevicesActivity activity = open(ROOM);
		type(activity, R.id.input_serial_number_et, "G20004");
		click(activity, R.id.confirm_tv);
		// A remark of a single space is refused as empty.
		type(activity, R.id.input_remarks, " ");
		click(activity, R.id.confirm);
		waitForToast(string(R.string.please_input_remarks));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void secondHostAndFourthSensorAreRefused() throws Exception {
		// Against the full DATA, a second host and a fourth sensor are each refused with their own
		// toast, and the screen closes.
		for (String[] refusal : new String[][] {{"M10002", string(R.string.address_exist_host)},
				{"G20004", string(R.string.address_had_three_sensor)}}) {
			ShowDevicesActivity activity = open(DATA);
			waitFor(() -> ReflectionHelpers.getField(activity, "hostDeviceId") != null); // the address's devices are in
			type(activity, R.id.input_serial_number_et, refusal[0]);
			click(activity, R.id.confirm_tv);
			click(activity, R.id.confirm);
			// The toast is asserted right after the click, with no wait.
			assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void scannedCodeIsAddedAsAPendingSensor() throws Exception {
		ShowDevicesActivity activity = open(ROOM);
		click(activity, R.id.scan_device_iv);
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		MipcaActivityCapture capture = startScan(scan);
		// The capture screen's camera is read from its field by reflection.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		// One frame carrying the G20004 code is enough: capture finishes and releases the camera.
		shadowOf(camera).invokePreviewCallback(frame(camera, "G20004"));
		assertTrue(capture.isFinishing());
		assertTrue(shadowOf(camera).isReleased());

		// The capture result is handed back by hand, which fills both the serial and the sensor
		// remark.
		shadowOf(activity).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("G20004", text(activity, R.id.input_serial_number_et));
		assertEquals(string(R.string.smart_sensor), text(activity, R.id.input_remarks));
		click(activity, R.id.confirm);
		waitFor(activity::isFinishing);

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		refreshUntil(() -> string(R.string.in_configurate).equals(sensorStatus(main, string(R.string.smart_sensor))));
	}

	@Test
	public void frameWithoutACodeKeepsScanningAndBackReturnsNothing() throws Exception {
		ShowDevicesActivity activity = open(ROOM);
		click(activity, R.id.scan_device_iv);
		MipcaActivityCapture capture = startScan(shadowOf(activity).getNextStartedActivityForResult().intent);
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// A frame without a code keeps capture running; back then cancels with RESULT_CANCELED.
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		assertFalse(capture.isFinishing());
		capture.onBackPressed();
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
	}
}
