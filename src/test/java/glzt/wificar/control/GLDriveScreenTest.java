/*
 * Tests the GL drive screen, which sends control frames to the car over the main screen's TCP link
 * rather than over UDP. Every test that checks frames or the receive thread first connects the
 * main screen through Harness.connect and keeps it open. Touches go straight to the surface's
 * onTouchEvent, and frames are read back as the car's last TCP frame.
 */
package glzt.wificar.control;

import static glzt.wificar.control.Harness.waitFor;
import static glzt.wificar.control.Harness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ToggleButton;

import glzt.util.ProfileList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.CarStandIn;

/** Job 5: the GL drive screen sends its control frames over the receiver's TCP link. */
@RunWith(RobolectricTestRunner.class)
public class GLDriveScreenTest {
	private CarStandIn car;
	private ActivityController<WifiControlActivity> main;
	private ActivityController<BasicGLSurfaceViewActivity> controller;
	private BasicGLSurfaceView surface;

	@After
	public void tearDown() {
		if (surface != null) {
			Harness.surfaceDestroyed(surface);
		}
		Harness.destroy(controller);
		Harness.destroy(main);
		if (car != null) {
			car.stop();
		}
	}


	private BasicGLSurfaceViewActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasicGLSurfaceViewActivity.class);
		intent.putExtra("fromActivity", "WifiControlActivity");
		controller = Robolectric.buildActivity(BasicGLSurfaceViewActivity.class, intent).setup();
		return controller.get();
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		surface.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private String[] frame() {
		String f = car.lastTcpFrame();
		// Before any frame arrives this gives fields whose index 2 parses as 0, so the throttle
		// waits can call parseInt without a null check.
		return f == null ? new String[] { "", "0", "0" } : f.replace("#", "").split(",");
	}

	@Test
	public void throttleFramesGoOverTheReceiverLink() throws Exception {
		car = CarStandIn.start("127.0.0.1");
		main = Harness.connect(car);
		ProfileList pl = app().readCurrentProfile();
		// ABS 5 should appear as the two-digit field "05" in braking frames.
		pl.iABS = 5;
		app().updateConfigToApp(pl);
		BasicGLSurfaceViewActivity gl = open();
		surface = Harness.find(gl.getWindow().getDecorView(), BasicGLSurfaceView.class);
		Harness.surfaceCreated(surface);

		// throttle bar on the left (x 50..110, y 270..470), zero point at y 390
		touch(MotionEvent.ACTION_DOWN, 80, 280);
		// Field 0 is "0" for a plain drive frame and field 2 is the throttle channel; y 280 lies
		// above the zero point at 390.
		waitFor("throttle forward", () -> frame()[0].equals("0") && Integer.parseInt(frame()[2]) > 1500);
		touch(MotionEvent.ACTION_UP, 80, 280);
		waitFor("throttle at its midpoint", () -> Integer.parseInt(frame()[2]) == 1500);
		// y 450 lies below the zero point, so this brakes. Field 0 becomes "4", the frame gains a
		// sixth field for ABS, and the throttle falls under 1500.
		touch(MotionEvent.ACTION_DOWN, 80, 450);
		waitFor("braking with ABS", () -> frame()[0].equals("4"));
		assertEquals(6, frame().length);
		assertEquals("05", frame()[5]);
		assertTrue(Integer.parseInt(frame()[2]) < 1500);
		touch(MotionEvent.ACTION_UP, 80, 450);

		int frames = car.tcpFrames();
		waitFor("frames while nothing moves", () -> car.tcpFrames() >= frames + 3);
		// At rest the frame has only the leading field and four channels at 1500, with no ABS
		// field.
		assertEquals("#0,1500,1500,1500,1500#", car.lastTcpFrame());
	}

	@Test
	public void aFourthFingerIsIgnoredAndACancelledGestureCentresTheThrottle() throws Exception {
		car = CarStandIn.start("127.0.0.1");
		main = Harness.connect(car);
		BasicGLSurfaceViewActivity gl = open();
		surface = Harness.find(gl.getWindow().getDecorView(), BasicGLSurfaceView.class);
		Harness.surfaceCreated(surface);

		touch(MotionEvent.ACTION_DOWN, 80, 280);
		waitFor("throttle forward", () -> Integer.parseInt(frame()[2]) > 1500);
		Harness.fourFingers(surface, new int[] { 80, 280 });
		waitFor("throttle back to its midpoint", () -> Integer.parseInt(frame()[2]) == 1500);
	}

	@Test
	public void oneReceiveThreadWatchesTheLinkAfterEachResume() throws Exception {
		car = CarStandIn.start("127.0.0.1");
		main = Harness.connect(car);
		open();
		// One pause and resume must leave a single receive thread on the link, not one per resume.
		controller.pause().resume();
		waitFor("one receive thread", () -> Harness.receiveThreads(BasicGLSurfaceViewActivity.class) == 1);
	}

	@Test
	public void adjustButtonsStepClampAndSave() {
		BasicGLSurfaceViewActivity gl = open();
		((ToggleButton) gl.findViewById(R.id.tglBtnRealTimeCfg)).setChecked(true);
		// 101 presses down and 51 presses right run into the -100 and 150 limits. Trim down is
		// stored under Trim1 and DR right under DR0.
		for (int i = 0; i < 101; i++) {
			gl.findViewById(R.id.btnTrimDown).performClick();
		}
		for (int i = 0; i < 51; i++) {
			gl.findViewById(R.id.btnDRRight).performClick();
		}
		assertEquals("-100%", ((TextView) gl.findViewById(R.id.tvTrimUpDown)).getText().toString());
		assertEquals("150%", ((TextView) gl.findViewById(R.id.tvDRLeftRight)).getText().toString());
		assertEquals(-100, app().getSharedPreferences("defaultCFG", 0).getInt("Trim1", 0));
		assertEquals(150, app().getSharedPreferences("defaultCFG", 0).getInt("DR0", 0));
	}

	@Test
	public void modeThreeProfileOpensTheScreen() {
		ProfileList pl = app().readCurrentProfile();
		// Mode 3 must still open the screen with its real-time config toggle in place.
		pl.iControlMode = 3;
		app().updateConfigToApp(pl);
		assertNotNull(open().findViewById(R.id.tglBtnRealTimeCfg));
	}
}
