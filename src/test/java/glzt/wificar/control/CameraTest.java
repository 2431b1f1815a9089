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

import glzt.ui.video.MonitorView;
import glzt.ui.video.VideoService;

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

	@After
	public void tearDown() {
		if (monitor != null) {
			Harness.surfaceDestroyed(monitor);
		}
		Harness.destroy(controller);
		if (car != null) {
			car.stop();
		}
	}

	/** The first message with this code queued for the handler, read before the looper runs it. */
	private static Message queued(Handler handler, int what) {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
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
		int frames = car.streamFrames();
		waitFor("frames after the change", () -> car.streamFrames() > frames + 3);
	}

	@Test
	public void noCameraReportsFailure() {
		BasicControlActivity drive = openWithCamera();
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

		assertFalse(vs.setVideoParam(CarStandIn.DEVICE, "1x1", "30", CAMERA));
		assertEquals("320x240", car.resolution());
		assertEquals("10", car.fps());
		assertEquals("320x240", vs.resolution);
		assertEquals("10", vs.getFps());
	}
}
