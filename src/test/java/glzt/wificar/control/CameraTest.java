/*
 * Tests the drive screen's camera view and VideoService against the CarStandIn car or against a
 * small HTTP server the test starts itself. The monitor surface is created by hand so that the
 * stream starts. The stream's first result is read from the activity handler's queue before the
 * looper runs it. tearDown undoes the surface, the screen, the car and the server, in that order.
 */
package glzt.wificar.control;

import static glzt.wificar.control.Harness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ToggleButton;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import glzt.common.unit.HttpService;
import glzt.ui.video.MonitorView;
import glzt.ui.video.VideoService;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubs.CarStandIn;

/** Job 4: the camera view on the drive screen and the camera settings calls. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	private static final String CAMERA = "http://127.0.0.1:8080";
	private CarStandIn car;
	private ActivityController<BasicControlActivity> controller;
	private MonitorView monitor;
	private HttpServer server;

	@After
	public void tearDown() {
		if (monitor != null) {
			Harness.surfaceDestroyed(monitor);
		}
		Harness.destroy(controller);
		if (car != null) {
			car.stop();
		}
		if (server != null) {
			server.stop(0);
		}
	}

	/** A camera of the test's own on a free local port; gives its base URL. */
	private String serve(HttpHandler handler) throws Exception {
		// Port 0 lets the system pick a free port, which is read back below, so this server never
		// takes the car's ports.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The first message with this code queued for the handler, read before the looper runs it. */
	private static Message queued(Handler handler, int what) {
		// Polls every 20 ms for up to five seconds without idling the looper, because running the
		// looper would first dispatch the message to the activity's handler.
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			// Holds the queue's own lock while walking its linked list of pending messages, so
			// messages posted from other threads do not change the list mid-walk.
			synchronized (Looper.getMainLooper().getQueue()) {
				Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
				for (; m != null; m = ReflectionHelpers.getField(m, "next")) {
					if (m.getTarget() == handler && m.what == what) {
						return m;
					}
				}
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no message " + what);
	}

	private BasicControlActivity openWithCamera() {
		controller = Robolectric.buildActivity(BasicControlActivity.class).setup();
		BasicControlActivity drive = controller.get();
		assertTrue(((ToggleButton) drive.findViewById(R.id.camra)).isChecked());
		monitor = (MonitorView) drive.findViewById(R.id.monitor_surface);
		Harness.surfaceCreated(monitor);
		return drive;
	}

	@Test
	public void driveScreenPlaysTheCarsStream() throws Exception {
		car = CarStandIn.start("127.0.0.1");
		BasicControlActivity drive = openWithCamera();
		// Message 22 carries the result of opening the stream as a "success" boolean in its data.
		Message first = queued(drive.getHandler(), 22);
		assertTrue(first.getData().getBoolean("success"));
		waitFor("more frames", () -> car.streamFrames() > 3);

		// the camera answers its settings calls while the stream plays
		VideoService vs = VideoService.getInstance();
		assertEquals(1, vs.getVideos(CAMERA));
		assertArrayEquals(new String[] { CarStandIn.DEVICE }, vs.getDevicesItems());
		assertEquals("640x480", vs.resolution);
		assertTrue(vs.setVideoParam(CarStandIn.DEVICE, "320x240", "5", CAMERA));
		assertEquals("320x240", car.resolution());
		assertEquals("5", car.fps());
		// Frames counted up to here are excluded, so the wait proves the stream still delivers
		// after the change to 320x240 at 5 fps.
		int frames = car.streamFrames();
		waitFor("frames after the change", () -> car.streamFrames() > frames + 3);
	}

	@Test
	public void noCameraReportsFailure() {
		BasicControlActivity drive = openWithCamera();
		// No car is started here, so nothing answers at the camera address and message 22 reports
		// failure.
		assertFalse(queued(drive.getHandler(), 22).getData().getBoolean("success"));
	}

	@Test
	public void videoServiceReadsAndSetsTheCamerasSettings() throws Exception {
		car = CarStandIn.start("127.0.0.1");
		VideoService vs = VideoService.getInstance();
		assertEquals(1, vs.getVideos(CAMERA));
		assertArrayEquals(new String[] { CarStandIn.DEVICE }, vs.getDevicesItems());
		assertEquals("640x480", vs.resolution);
		assertEquals("15", vs.getFps());
		assertArrayEquals(new String[] { "640x480", "320x240" }, vs.getResolutionItems(CarStandIn.DEVICE));

		assertTrue(vs.setVideoParam(CarStandIn.DEVICE, "320x240", "10", CAMERA));
		assertEquals("320x240", car.resolution());
		assertEquals("10", car.fps());
		assertEquals("320x240", vs.resolution);
		assertEquals("10", vs.getFps());

		// An unsupported resolution is refused, and both the car and the service keep the 320x240
		// at 10 fps set above.
		assertFalse(vs.setVideoParam(CarStandIn.DEVICE, "1x1", "30", CAMERA));
		assertEquals("320x240", car.resolution());
		assertEquals("10", car.fps());
		assertEquals("320x240", vs.resolution);
		assertEquals("10", vs.getFps());
	}

	@Test
	public void answersOtherThanOkGiveTheirConnectionsBack() throws Exception {
		car = CarStandIn.start("127.0.0.1");
		VideoService vs = VideoService.getInstance();
		HttpService http = HttpService.getInstance();
		// the host client pools two connections to the camera; the next request would wait for ever
		assertTrue(Executors.newSingleThreadExecutor().submit(() -> {
			// Three rounds give twelve answers other than OK, more than the two pooled
			// connections. The final getVideos therefore succeeds only if every one of those
			// connections was given back.
			for (int i = 0; i < 3; i++) {
				assertEquals(-1, vs.getVideos(CAMERA + "/none"));
				assertFalse(vs.setVideoParam(CarStandIn.DEVICE, "320x240", "10", CAMERA + "/none"));
				assertEquals("", http.resolveDns2(CAMERA + "/none"));
				assertEquals("", http.resolveDns(CAMERA + "/none"));
			}
			return vs.getVideos(CAMERA) == 1;
		}).get(10, TimeUnit.SECONDS));
	}

	@Test
	public void aReloadPicksTheFirstUsableDeviceOfTheNewList() throws Exception {
		// A one-element array lets the handler below read a list that the test swaps between
		// loads.
		String[] devices = { dev("a", false) + "," + dev("b", true) };
		String camera = serve(ex -> {
			byte[] body = ("{\"devices\":[" + devices[0] + "],\"config\":{\"fps\":\"15\",\"resolution\":\"640x480\"}}")
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		VideoService vs = VideoService.getInstance();
		assertEquals(1, vs.getVideos(camera));
		// Device a has MJPEG false, so the first usable device is b, and a offers no resolutions.
		assertEquals("b", vs.getCurrentVideo().getName());
		assertArrayEquals(new String[0], vs.getResolutionItems("a"));

		// The new list has no b at all, so the reload has to pick a device again rather than keep
		// the old current one.
		devices[0] = dev("c", true);
		assertEquals(1, vs.getVideos(camera));
		assertEquals("c", vs.getCurrentVideo().getName());
	}

	/** One device entry of the camera's list, with MJPEG at 640x480 or with no format at all. */
	private static String dev(String name, boolean mjpeg) {
		return "{\"device\":\"" + name + "\",\"driver\":\"uvc\",\"model\":\"m\",\"version\":\"1\",\"MJPEG\":" + mjpeg
				+ ",\"YUV\":false,\"mjpeg_support\":[{\"width\":640,\"height\":480}],\"yuv_support\":[]}";
	}

	@Test
	public void postsKeepTheirOwnTimeoutAndGetsEncodeTheirParameters() throws Exception {
		String url = serve(ex -> {
			byte[] body = String.valueOf(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
			try {
				// POSTs are answered after two seconds and GETs at once; a failed answer after the
				// client has left is ignored.
				Thread.sleep(ex.getRequestMethod().equals("POST") ? 2000 : 0);
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			} catch (Exception e) {
				// the client gave up
			}
			ex.close();
		}) + "/video_cgi";
		long start = System.currentTimeMillis();
		// A 300 ms timeout gives null well before the two-second answer, and the 1500 ms bound
		// shows the timeout was honoured.
		assertEquals(null, HttpService.getInstance().postWithTimeout(url, 300));
		assertTrue(System.currentTimeMillis() - start < 1500);

		HttpResponse r = HttpService.getInstance().get2(url, new BasicNameValuePair("action", "get"),
				new BasicNameValuePair("name", "a b&c"));
		// The space becomes + and the ampersand %26, so the value cannot be split off as a second
		// parameter.
		assertEquals("action=get&name=a+b%26c", EntityUtils.toString(r.getEntity()));
	}
}
