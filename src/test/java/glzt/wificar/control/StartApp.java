/*
 * CarStandIn is started here unless its ports are taken; a BindException means another instance
 * already listens and is used instead, and only an instance started here is stopped at the end.
 * The main screen's status text is awaited in two steps, first past "Connecting..." and then past
 * "Connected.", before print() writes out every visible text leaf.
 */
package glzt.wificar.control;

import static glzt.wificar.control.Harness.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.CarStandIn;

/**
 * Starts the app's launcher under Robolectric with Wi-Fi on, against the car stand-in (started here
 * unless one already listens), and prints what the main screen shows. Run by the README's start
 * command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		CarStandIn car = null;
		try {
			car = CarStandIn.start("127.0.0.1");
		} catch (BindException alreadyRunning) {
		}
		Harness.wifi(true);
		WifiControlActivity main = Robolectric.buildActivity(WifiControlActivity.class).setup().get();
		final TextView status = (TextView) main.findViewById(R.id.tvIsConn);
		// The status is expected to read "Connecting...", then "Connected.", then the receiver's
		// info, so each wait ends when the text leaves one of these.
		waitFor("the connection", () -> !"Connecting...".equals(status.getText().toString()));
		waitFor("the receiver's info", () -> !"Connected.".equals(status.getText().toString()));
		System.out.println("---- main screen ----");
		print(main.getWindow().getDecorView());
		if (car != null) {
			car.stop();
		}
	}

	private static void print(View v) {
		// Visibility is checked only on leaves: children of a hidden group are still visited, and
		// each is judged by its own visibility.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		} else if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			String kind = v.getClass().getSimpleName();
			// Buttons and other TextView subclasses print under their own class name.
			System.out.println(kind + ": " + ((TextView) v).getText());
		}
	}
}
