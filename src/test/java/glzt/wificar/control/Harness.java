package glzt.wificar.control;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import stubs.CarStandIn;

/** What the tests share: the host's Wi-Fi state and waiting on the main looper. */
final class Harness {
	private Harness() {
	}

	static ConnectWifiApplication app() {
		return (ConnectWifiApplication) RuntimeEnvironment.getApplication();
	}

	/** Ends the screens as the host would; null ones are skipped. */
	static void destroy(ActivityController<?>... screens) {
		for (ActivityController<?> c : screens) {
			if (c != null) {
				c.pause().stop().destroy();
			}
		}
	}

	/** Sets the Wi-Fi state that ConnectivityManager reports, as the host would. */
	static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true,
				on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
	}

	/** Opens the main screen with Wi-Fi on and waits until it shows the stand-in receiver's SSID. */
	static ActivityController<WifiControlActivity> connect(CarStandIn car) {
		wifi(true);
		ActivityController<WifiControlActivity> main = Robolectric.buildActivity(WifiControlActivity.class).setup();
		TextView status = (TextView) main.get().findViewById(R.id.tvIsConn);
		waitFor("the receiver", () -> car.ssid().equals(status.getText().toString()));
		return main;
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The first view of the given class under root. */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Fires the surface callbacks the host gives a view whose surface appears on an 800x480 screen. */
	static SurfaceHolder surfaceCreated(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 800, 480);
		return holder;
	}

	static void surfaceDestroyed(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceDestroyed(holder);
		}
	}
}
