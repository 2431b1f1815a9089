/*
 * Robolectric tests of the receiver edit and failsafe screens, run against a CarStandIn on the
 * loopback address that Harness.connect links the main screen to. open() starts a screen with the
 * fromActivity extra and idles the looper, so data posted during create is shown before it is
 * read. Results are checked on both sides: in what CarStandIn stored from the app's commands, and
 * in what the application keeps. tearDown destroys the main screen and stops CarStandIn, freeing
 * its ports for the next test.
 */
package glzt.wificar.control;

import static glzt.wificar.control.Harness.waitFor;
import static glzt.wificar.control.Harness.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CarStandIn;

/** Jobs 8 and 9: the receiver edit and failsafe screens against the stand-in's receiver. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverFailsafeTest {
	/**
	 * Value views in channel order, so index i lines up with failsafe()[i].
	 */
	private static final int[] VALUE_IDS = { R.id.tvChn1Value, R.id.tvChn2Value, R.id.tvChn3Value, R.id.tvChn4Value };
	private CarStandIn car;
	private ActivityController<WifiControlActivity> main;

	@After
	public void tearDown() {
		Harness.destroy(main);
		// The test with no receiver never starts one, so car can be null here.
		if (car != null) {
			car.stop();
		}
	}


	private static <T extends android.app.Activity> T open(Class<T> type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra("fromActivity", "WifiControlActivity");
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void apply(ReceiverEditActivity recv, String ssid, String pwd) {
		((EditText) recv.findViewById(R.id.etSSID)).setText(ssid);
		((EditText) recv.findViewById(R.id.etPassword)).setText(pwd);
		recv.findViewById(R.id.btnApply).performClick();
	}

	@Test
	public void receiverScreenShowsAndChangesTheReceiversCredentials() throws Exception {
		car = CarStandIn.start("127.0.0.1");
		main = Harness.connect(car);
		ReceiverEditActivity recv = open(ReceiverEditActivity.class);
		// The fields must show the credentials from the receiver's Rxinfo reply, which are CarWiFi
		// and 12345 at start.
		assertEquals(car.ssid(), text(recv, R.id.etSSID));
		assertEquals(car.password(), text(recv, R.id.etPassword));

		apply(recv, "Bad", "abc");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A three-character password must be refused in a dialog, leaving the application's SSID
		// unchanged.
		assertEquals("Invalid password", shadowOf(dialog).getMessage().toString());
		assertEquals("CarWiFi", app().getSSID());

		apply(recv, "Buggy", "abcde");
		// CarStandIn handles the command on its socket thread, so the test polls instead of
		// checking at once.
		waitFor("the new credentials", () -> "Buggy".equals(car.ssid()) && "abcde".equals(car.password()));
		// the receiver's next Rxinfo, on a new connection, carries them
		Harness.destroy(main);
		// The application learns the new credentials only from a fresh Rxinfo, so the main link is
		// rebuilt first.
		main = Harness.connect(car);
		assertEquals("Buggy", app().getSSID());
		assertEquals("abcde", app().getPassword());

		EditText pwd = (EditText) recv.findViewById(R.id.etPassword);
		((CheckBox) recv.findViewById(R.id.cbShowPassword)).setChecked(true);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		((CheckBox) recv.findViewById(R.id.cbShowPassword)).setChecked(false);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());

		// a password holding a comma still lets both screens open, and stays stored
		apply(open(ReceiverEditActivity.class), "Buggy", "ab,cd");
		assertEquals("0%", text(open(FailsafeEditActivity.class), R.id.tvChn1Value));
		open(ReceiverEditActivity.class);
		assertEquals("ab,cd", app().getPassword());
	}

	@Test
	public void failsafeScreenShowsStepsZeroesAndApplies() throws Exception {
		car = CarStandIn.start("127.0.0.1");
		// Body "3,&CH1=..." has its commas turned into '&' by command(), so all four failsafes are
		// set before connecting.
		car.command("3,&CH1=1750&CH2=1250&CH3=1000&CH4=2000&");
		main = Harness.connect(car);
		FailsafeEditActivity fs = open(FailsafeEditActivity.class);
		String[] shown = new String[4];
		for (int i = 0; i < 4; i++) {
			shown[i] = text(fs, VALUE_IDS[i]);
		}
		// Values are shown as (value-1500)/5 percent: 1750 gives 50%, 1250 gives -50%, 1000 gives
		// -100% and 2000 gives 100%.
		assertArrayEquals(new String[] { "50%", "-50%", "-100%", "100%" }, shown);

		fs.findViewById(R.id.btnChn3Left).performClick();
		fs.findViewById(R.id.btnChn4Right).performClick();
		fs.findViewById(R.id.btnChn1Right).performClick();
		// Clicks are clamped at ±100%, while channel 1 moves one step from 50% to 51%.
		assertEquals("-100%", text(fs, R.id.tvChn3Value));
		assertEquals("100%", text(fs, R.id.tvChn4Value));
		assertEquals("51%", text(fs, R.id.tvChn1Value));

		fs.findViewById(R.id.btnZero).performClick();
		for (int id : VALUE_IDS) {
			assertEquals("0%", text(fs, id));
		}
		for (int i = 0; i < 10; i++) {
			fs.findViewById(R.id.btnChn2Right).performClick();
		}
		// After Zero, ten Right clicks put channel 2 at 10%, which is 1500+10*5=1550 µs.
		fs.findViewById(R.id.btnApply).performClick();
		waitFor("the new failsafes", () -> car.failsafe()[1] == 1550);
		assertArrayEquals(new int[] { 1500, 1550, 1500, 1500 }, car.failsafe());
		assertArrayEquals(new int[] { 1500, 1550, 1500, 1500 }, app().getFailsafe());
	}

	@Test
	public void failsafeApplyWithoutReceiverShowsToastAndStoresNothing() {
		FailsafeEditActivity fs = open(FailsafeEditActivity.class);
		fs.findViewById(R.id.btnChn1Right).performClick();
		fs.findViewById(R.id.btnApply).performClick();
		assertEquals("Cannot Set Failsafe... Receiver disconnected, try to connect again or restart Receiver",
				ShadowToast.getTextOfLatestToast());
		// Without a receiver the stored value stays at 9999, as it was before the click.
		assertEquals(9999, app().getFailsafe()[0]);
	}
}
