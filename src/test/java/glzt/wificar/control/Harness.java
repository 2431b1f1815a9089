/*
 * Shared helpers that set up host state as the framework would: Wi-Fi, surfaces, touches and
 * screen teardown. waitFor runs the main looper so that handler messages posted by background
 * threads get delivered while a condition is polled. Tests call surfaceCreated after a screen is
 * set up and surfaceDestroyed before destroy.
 */
package glzt.wificar.control;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import android.widget.TextView;

import java.util.Arrays;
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
		// Subtype is 0 and available is true; only the CONNECTED or DISCONNECTED state differs
		// between on and off.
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
		// The status line shows the SSID once the main screen has the receiver's info.
		waitFor("the receiver", () -> car.ssid().equals(status.getText().toString()));
		return main;
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			// The looper is idled and the condition checked before the deadline test, so the
			// condition always gets one last check even after five seconds have passed.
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
		// Searches depth-first with the root first, so the first match in layout order wins; gives
		// null when nothing matches.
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

	/** How many receive threads of the given screen are alive. */
	static int receiveThreads(Class<?> screen) {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Counts live threads whose class name is exactly the screen's nested ReceiveThread;
			// thread names play no part.
			n += t.isAlive() && t.getClass().getName().equals(screen.getName() + "$ReceiveThread") ? 1 : 0;
		}
		return n;
	}

	/** A touch event of fingers 0..n-1 at the given points, as the host delivers it. */
	static MotionEvent fingers(int action, int[]... at) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[at.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[at.length];
		for (int i = 0; i < at.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[i][0];
			coords[i].y = at[i][1];
		}
		long now = SystemClock.uptimeMillis();
		// Meta state and buttons are 0, x and y precision are 1, and device id, edge flags, source
		// and flags are all 0.
		return MotionEvent.obtain(now, now, action, at.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Puts three more fingers down outside the controls, one at a time, so the last gets id 3. */
	static void fourFingers(View view, int[] first) {
		int[][] at = { first, { 300, 100 }, { 400, 100 }, { 500, 100 } };
		// n is the finger count after each press, and the new finger's index n-1 goes into the
		// action's pointer-index bits. For n=4 that index is 3, and because ids run 0..n-1 the new
		// finger also gets id 3.
		for (int n = 2; n <= 4; n++) {
			view.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | ((n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
					Arrays.copyOf(at, n)));
		}
		// All four fingers move, then the gesture is cancelled without any finger lifting.
		view.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, at));
		view.onTouchEvent(fingers(MotionEvent.ACTION_CANCEL, at));
	}

	/** Fires the surface callbacks the host gives a view whose surface appears on an 800x480 screen. */
	static SurfaceHolder surfaceCreated(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			cb.surfaceCreated(holder);
		}
		// Format 0, width 800 and height 480 reach the callbacks through surfaceChanged, after
		// surfaceCreated.
		holder.emitSurfaceChanged(0, 800, 480);
		return holder;
	}

	static void surfaceDestroyed(SurfaceView view) {
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
			// Only surfaceDestroyed is sent; no size change comes before it.
			cb.surfaceDestroyed(holder);
		}
	}
}
