/*
 * Tests the drive screen. Touches on its surface become control frames that the car receives over
 * UDP, and a receive thread watches the TCP link. The Trim and DR buttons clamp and save their
 * values, and Back and the layout follow the intent and the profile. Each test opens its own
 * screen; tearDown destroys the surface before the screen and stops the car last.
 */
package glzt.wificar.control;

import static glzt.wificar.control.Harness.waitFor;
import static glzt.wificar.control.Harness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import glzt.util.ProfileList;

import java.net.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.CarStandIn;

/** Job 3: the drive screen turns touches into UDP frames and adjusts Trim/DR live. */
@RunWith(RobolectricTestRunner.class)
public class DriveScreenTest {
	private CarStandIn car;
	private ActivityController<BasicControlActivity> controller;
	private BasicCtrlSurfaceView surface;

	@After
	public void tearDown() throws Exception {
		if (surface != null) {
			Harness.surfaceDestroyed(surface);
		}
		Harness.destroy(controller);
		if (car != null) {
			car.stop();
		}
	}

	/**
	 * The fromActivity extra decides where Back leads, as backReturnsToTheScreenItCameFrom checks.
	 */
	private BasicControlActivity open(String from) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasicControlActivity.class);
		intent.putExtra("fromActivity", from);
		controller = Robolectric.buildActivity(BasicControlActivity.class, intent).setup();
		return controller.get();
	}


	/** Opens the drive screen, gives its surface to the host and waits for the UDP socket. */
	private void drive() {
		BasicControlActivity drive = open("WifiControlActivity");
		surface = Harness.find(drive.getWindow().getDecorView(), BasicCtrlSurfaceView.class);
		Harness.surfaceCreated(surface);
		waitFor("the UDP socket", () -> BasicCtrlSurfaceView.isUDPConnected);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Single-pointer events with no meta state, using the current uptime as both down time and
		// event time.
		surface.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private int channel(int ch) {
		// Frames look like "#0,1500,1500,1500,1500,...". After stripping # and splitting, field 0
		// is the leading field and channel ch is field 1+ch, so channel(0) is steering and
		// channel(1) is throttle.
		String[] f = car.lastUdpFrame().replace("#", "").split(",");
		return Integer.parseInt(f[1 + ch]);
	}

	@Test
	public void touchesBecomeUdpFramesThatKeepComing() throws Exception {
		car = CarStandIn.start("127.0.0.1");
		// Handing the app a TCP socket to the car lets the keep-alives checked at the end reach
		// it.
		app().setCurServerSocket(new Socket("127.0.0.1", CarStandIn.TCP_PORT));
		drive();

		// throttle bar on the left (x 50..110, y 270..470), zero point at y 390
		touch(MotionEvent.ACTION_DOWN, 80, 280);
		waitFor("throttle forward", () -> car.lastUdpFrame() != null && channel(1) > 1500);
		touch(MotionEvent.ACTION_UP, 80, 280);
		waitFor("throttle back to its midpoint", () -> channel(1) == 1500);
		// wheel on the right, centred at (680, 400)
		touch(MotionEvent.ACTION_DOWN, 740, 350);
		waitFor("steering right", () -> channel(0) > 1500);
		touch(MotionEvent.ACTION_UP, 740, 350);
		waitFor("steering back to its midpoint", () -> channel(0) == 1500);

		// With both fingers up, frames keep coming and all four channels sit at 1500.
		int frames = car.udpFrames();
		waitFor("frames while the finger rests", () -> car.udpFrames() >= frames + 3);
		assertTrue(car.lastUdpFrame().startsWith("#0,1500,1500,1500,1500,"));
		waitFor("keep-alives over TCP", () -> car.keepAlives() > 0);
	}

	@Test
	public void aFourthFingerIsIgnoredAndACancelledGestureCentresTheThrottle() throws Exception {
		car = CarStandIn.start("127.0.0.1");
		drive();

		touch(MotionEvent.ACTION_DOWN, 80, 280);
		waitFor("throttle forward", () -> car.lastUdpFrame() != null && channel(1) > 1500);
		// The fourth finger lands outside the controls and the gesture then ends in CANCEL, which
		// must still bring the throttle back to 1500.
		Harness.fourFingers(surface, new int[] { 80, 280 });
		waitFor("throttle back to its midpoint", () -> channel(1) == 1500);
	}

	@Test
	public void oneReceiveThreadWatchesTheLinkAndSeesTheReceiverClose() throws Exception {
		car = CarStandIn.start("127.0.0.1");
		Socket link = new Socket("127.0.0.1", CarStandIn.TCP_PORT);
		link.setSoTimeout(1000); // as the main screen sets it
		app().setCurServerSocket(link);
		open("WifiControlActivity");
		// Two pause and resume cycles must still leave exactly one receive thread, as checked
		// below.
		controller.pause().resume();
		controller.pause().resume();
		// The test writes a frame to the car through the app's own link; the app's receive thread
		// then reads the car's reply on that link.
		link.getOutputStream().write("#1,0#".getBytes());
		waitFor("the receiver's reply", () -> BasicCtrlSurfaceView.isSocketOK);
		waitFor("one receive thread", () -> Harness.receiveThreads(BasicControlActivity.class) == 1);

		// Stopping the car closes the link, which should clear isSocketOK and end the receive
		// thread.
		car.stop();
		waitFor("the link marked down", () -> !BasicCtrlSurfaceView.isSocketOK);
		waitFor("no receive thread", () -> Harness.receiveThreads(BasicControlActivity.class) == 0);
	}

	@Test
	public void adjustButtonsStepClampAndSave() {
		BasicControlActivity drive = open("WifiControlActivity");
		View trimUp = drive.findViewById(R.id.btnTrimUp);
		// The adjust buttons stay hidden until real-time config is switched on.
		assertEquals(View.INVISIBLE, trimUp.getVisibility());
		((ToggleButton) drive.findViewById(R.id.tglBtnRealTimeCfg)).setChecked(true);
		assertEquals(View.VISIBLE, trimUp.getVisibility());

		// Each pair is a button and a press count. The counts are chosen so that the last presses
		// run into the limits asserted below: Trim at 100 and -100, DR at 150 and 30.
		int[][] presses = { { R.id.btnTrimUp, 101 }, { R.id.btnTrimLeft, 101 },
				{ R.id.btnDRUp, 51 }, { R.id.btnDRLeft, 71 } };
		for (int[] p : presses) {
			for (int i = 0; i < p[1]; i++) {
				drive.findViewById(p[0]).performClick();
			}
		}
		assertEquals("100%", ((TextView) drive.findViewById(R.id.tvTrimUpDown)).getText().toString());
		assertEquals("-100%", ((TextView) drive.findViewById(R.id.tvTrimLeftRight)).getText().toString());
		assertEquals("150%", ((TextView) drive.findViewById(R.id.tvDRUpDown)).getText().toString());
		assertEquals("30%", ((TextView) drive.findViewById(R.id.tvDRLeftRight)).getText().toString());

		ProfileList pl = app().readCurrentProfile();
		// Index 1 holds the up/down value and index 0 the left/right value, matching the Trim0 and
		// DR0 keys in the defaultCFG preferences.
		assertEquals(100, pl.iTrim[1]);
		assertEquals(-100, pl.iTrim[0]);
		assertEquals(150, pl.iDR[1]);
		assertEquals(30, pl.iDR[0]);
		SharedPreferences stored = app().getSharedPreferences("defaultCFG", 0);
		assertEquals(-100, stored.getInt("Trim0", 0));
		assertEquals(30, stored.getInt("DR0", 0));
	}

	@Test
	public void backReturnsToTheScreenItCameFrom() {
		String[][] cases = { { "WifiControlActivity", WifiControlActivity.class.getName() },
				{ "ConfigAllActivity", ConfigAllActivity.class.getName() } };
		for (String[] c : cases) {
			BasicControlActivity drive = open(c[0]);
			((ToggleButton) drive.findViewById(R.id.tglBtnRealTimeCfg)).setChecked(true);
			drive.findViewById(R.id.Back).performClick();
			Intent back = shadowOf(drive).getNextStartedActivity();
			assertEquals(c[1], back.getComponent().getClassName());
			assertEquals("BasicControlActivity", back.getStringExtra("fromActivity"));
			// Each case destroys its own screen and clears controller, so tearDown does not
			// destroy it a second time.
			Harness.destroy(controller);
			controller = null;
		}
	}

	@Test
	public void modeFourInflatesTheReverseLayout() {
		ProfileList pl = app().readCurrentProfile();
		pl.iControlMode = 4;
		app().updateConfigToApp(pl);
		BasicControlActivity drive = open("WifiControlActivity");
		// The adjust panel is the grandparent of btnTrimUp, and in mode 4 it carries
		// ALIGN_PARENT_RIGHT.
		View adjust = (View) drive.findViewById(R.id.btnTrimUp).getParent().getParent();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adjust.getLayoutParams();
		assertNotEquals(0, lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
	}
}
