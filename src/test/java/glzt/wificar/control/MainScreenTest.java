/*
 * Tests the main screen's link to the receiver. With Wi-Fi on, it connects to the car's TCP port,
 * copies the receiver's SSID, password and failsafe into the application, and shows the SSID as
 * its status. Otherwise it shows a dialog or NOT Connected, and it refuses to navigate while a
 * connect is pending. tearDown destroys the screen before stopping the car.
 */
package glzt.wificar.control;

import static glzt.wificar.control.Harness.waitFor;
import static glzt.wificar.control.Harness.wifi;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.CarStandIn;

/** Job 2: the main screen connects to the receiver, asks for its info and shows it. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private CarStandIn car;
	private ActivityController<WifiControlActivity> controller;

	@After
	public void tearDown() {
		Harness.destroy(controller);
		if (car != null) {
			car.stop();
		}
	}

	private WifiControlActivity open() {
		controller = Robolectric.buildActivity(WifiControlActivity.class).setup();
		return controller.get();
	}

	private static String status(WifiControlActivity main) {
		return ((TextView) main.findViewById(R.id.tvIsConn)).getText().toString();
	}

	@Test
	public void connectsAndKeepsTheReceiversInfo() throws Exception {
		car = CarStandIn.start("127.0.0.1");
		wifi(true);
		WifiControlActivity main = open();
		waitFor("the receiver's SSID", () -> car.ssid().equals(status(main)));

		ConnectWifiApplication app = (ConnectWifiApplication) RuntimeEnvironment.getApplication();
		assertTrue(app.getIsWifiConnected());
		assertEquals(car.ssid(), app.getSSID());
		assertEquals(car.password(), app.getPassword());
		assertArrayEquals(car.failsafe(), app.getFailsafe());

		// Each button is paired with the screen it must start, and every started intent must carry
		// fromActivity WifiControlActivity.
		Object[][] buttons = { { R.id.Start, BasicControlActivity.class },
				{ R.id.btnEnterProfCfg, ConfigAllActivity.class },
				{ R.id.btnEnterRecvEdit, ReceiverEditActivity.class },
				{ R.id.btnEnterFailsafeEdit, FailsafeEditActivity.class },
				{ R.id.btnInstruction, InstructionActivity.class } };
		for (Object[] b : buttons) {
			main.findViewById((Integer) b[0]).performClick();
			// Each click's intent is taken off the queue, so the next click's intent is read
			// fresh.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) b[1]).getName(), started.getComponent().getClassName());
			assertEquals("WifiControlActivity", started.getStringExtra("fromActivity"));
		}
	}

	@Test
	public void wifiOffShowsTheDialog() {
		wifi(false);
		open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wifi is OFF...Please set Wifi first...", shadowOf(dialog).getMessage().toString());
		assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}

	@Test
	public void noReceiverGivesNotConnectedAndRefreshTriesAgain() throws Exception {
		wifi(true);
		WifiControlActivity main = open();
		waitFor("NOT Connected", () -> "NOT Connected".equals(status(main)));

		// The car starts only after the first attempt has failed, so the status proves that
		// Refresh made a new attempt.
		car = CarStandIn.start("127.0.0.1");
		main.findViewById(R.id.btnRefresh).performClick();
		// Refresh sets Connecting... at once, before any answer arrives.
		assertEquals("Connecting...", status(main));
		waitFor("the receiver's SSID", () -> car.ssid().equals(status(main)));
	}

	@Test
	public void aReceiverThatClosesTheLinkIsShownLostAndRefreshReconnects() throws Exception {
		wifi(true);
		WifiControlActivity main;
		try (ServerSocket receiver = new ServerSocket()) {
			// Must be set before bind to take effect, so the port can be bound again soon after
			// earlier tests used it.
			receiver.setReuseAddress(true);
			receiver.bind(new InetSocketAddress("127.0.0.1", CarStandIn.TCP_PORT));
			main = open();
			try (Socket link = receiver.accept()) {
				waitFor("Connected.", () -> "Connected.".equals(status(main)));
				// Reads the app's request, up to 64 bytes, before answering it.
				link.getInputStream().read(new byte[64]);
				// a receiver whose name holds commas shifts the failsafe fields of its reply
				link.getOutputStream().write("Rxinfo:My,Car,Net,12345,1500,1500,1500,1500,M,S".getBytes());
			}
			waitFor("NOT Connected", () -> "NOT Connected".equals(status(main)));
		}
		car = CarStandIn.start("127.0.0.1");
		main.findViewById(R.id.btnRefresh).performClick();
		waitFor("the receiver's SSID", () -> car.ssid().equals(status(main)));
	}

	@Test
	public void navigationIsRefusedWhileConnecting() throws Exception {
		// A receiver whose accept queue is full leaves the app's connect attempt pending.
		List<Socket> queued = new ArrayList<Socket>();
		// A backlog of 1 and no accept leave connections queued on the port without being served.
		try (ServerSocket busy = new ServerSocket(CarStandIn.TCP_PORT, 1)) {
			while (true) {
				Socket s = new Socket();
				queued.add(s);
				try {
					// Connects with a 200 ms limit until one attempt times out. The loop takes
					// that timeout as a full queue and keeps every socket so it can close them
					// later.
					s.connect(new InetSocketAddress("127.0.0.1", CarStandIn.TCP_PORT), 200);
				} catch (java.net.SocketTimeoutException full) {
					break;
				}
			}
			wifi(true);
			WifiControlActivity main = open();
			for (int id : new int[] { R.id.btnEnterProfCfg, R.id.btnEnterRecvEdit,
					R.id.btnEnterFailsafeEdit, R.id.btnInstruction, R.id.btnRefresh }) {
				main.findViewById(id).performClick();
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals("Tring to Connect", shadowOf(dialog).getTitle().toString());
				dialog.dismiss();
			}
			// None of the five clicks started another screen.
			assertEquals(null, shadowOf(main).getNextStartedActivity());
		} finally {
			// Closing the queued sockets frees the port for the tests that follow.
			for (Socket s : queued) {
				s.close();
			}
		}
	}
}
