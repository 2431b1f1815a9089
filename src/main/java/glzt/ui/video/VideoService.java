/*
 * Keeps, as one shared instance, the video devices reported by a camera server over HTTP, along
 * with the server's current resolution and frame rate. getVideos fetches URL +
 * "/video_cgi?action=get" and rebuilds both the ordered list and a name-keyed map, remembering the
 * first device that supports MJPEG or YUV. setVideoParam posts a device, resolution and fps, and
 * stores them only when the server reports success. The current device index starts at -1 and
 * falls back on use to that first supported device. The state is held in plain fields that both
 * the caller's thread and the Async methods' background threads read and write.
 */
package glzt.ui.video;

import glzt.common.unit.HttpService;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoService {

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized VideoService getInstance() {
		if (instance == null)
			instance = new VideoService();
		return instance;
	}

	/**
	 * Keyed by device name. With duplicate names the later device replaces the earlier one here,
	 * while both stay in videoList.
	 */
	private HashMap<String, VideoDevice> videosMap = new HashMap<String, VideoDevice>();

	/**
	 * 视频设备列表
	 */
	private ArrayList<VideoDevice> videoList = new ArrayList<VideoDevice>();

	/**
	 * 当前正在使用的设备的索引，视频搜索关键字
	 */
	public int currentIndex;

	/**
	 * 视频质量索引
	 */
	public int resolutionIndex;

	/**
	 * 视频帧率索引
	 */
	public int fpsIndex;
	/**
	 * 视频长宽
	 */
	public String resolution;
	/**
	 * 帧率
	 */
	public String fps;

	/**
	 * Index in videoList of the first device supporting MJPEG or YUV, or -1 when none does.
	 */
	private int firstSupportVideoDevIndex;

	private static VideoService instance;

	private VideoService() {
		reset();
	}

	public void reset() {
		videosMap.clear();
		videoList.clear();
		currentIndex = -1;
		resolutionIndex = -1;
		fpsIndex = -1;
		resolution = "";
		fps = "";
		firstSupportVideoDevIndex = -1;
	}

	/**
	 * 得到当前的视频设备描述
	 * 
	 * @return
	 */
	public String getDescription() {
		VideoDevice vd = getCurrentVideo();
		// When no current device is available, the fixed string is returned instead of a model
		// name.
		return vd == null ? "Const.INET_VIDEO_NODEVICE_AVAILABLE2" :

		vd.getModel();
	}

	/**
	 * 获得设备列表信息，列表信息包括title和info
	 * 
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getDevicesItems3() {
		// Each entry maps "title" to the device name and "info" to its model and driver.
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < videoList.size(); i++) {
			HashMap<String, Object> h = new HashMap<String, Object>();
			h.put("title", videoList.get(i).getName());
			h.put("info", videoList.get(i).getDescription());
			list.add(h);
		}
		return list;
	}

	/**
	 * 配置列表， 如 “ 0.080 B04”
	 * 
	 * @return
	 */
	public String[] getDevicesItems() {
		String[] re = new String[videoList.size()];
		for (int i = 0; i < re.length; i++)
			re[i] = videoList.get(i).getName();
		return re;
	}



	/**
	 * 配置列表，以逗号分隔，如 “0.080 B04,007 Spy Camera”
	 * 
	 * @return
	 */
	public String getDevicesItems2() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < videoList.size(); i++) {
			sb.append(videoList.get(i).getName()).append(",");
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	public String[] getFpsnItems2(){
		// Builds a new array on every call, with the same values as VideoDevice.fps.
		String[] fps = {"5","10","15","20","25","30"};
		return fps;
	}
	/**
	 * 根据设备名，获得该设备的视频质量，如”320x240转352x288
	 * 
	 * @param name
	 * @return
	 */
	public String[] getResolutionItems(String name) {
		VideoDevice video = videosMap.get(name);
		// An unknown name gives an empty array rather than null.
		return video == null ? new String[0] : video.resolutions();
	}

	/**
	 * 根据设备名，获得该设备的视频质量，如”320x240转352x288
	 * 
	 * @param name
	 * @return
	 */
	public String getResolutionItems2(String name) {
		VideoDevice video = videosMap.get(name);
		return video == null ? "" : video.resolutions2();
	}

	/**
	 * Fetches and then checks on a new thread; both return values are discarded, so callers learn
	 * the outcome later through checkVideo or hasVideo.
	 */
	public void getVideosAsync(final String URL) {

		new Thread(new Runnable() {
			public void run() {
				getVideos(URL);
			    checkVideo();
			}
		}).start();
	}

	/**
	 * Returns -1 for an empty or null response, 0 for an empty device array, 1 on success and -2
	 * on a JSON error. currentIndex is cleared in every case, but the lists are rebuilt only on
	 * the success path, so 0 and an early -2 leave the old devices in place.
	 */
	public int getVideos(String URL) {
		int re = 0;
		currentIndex = -1;
		String url = URL + "/video_cgi" + "?action=get";
		String ret = HttpService.getInstance().get(url);
		if (ret == null || ret.isEmpty())
			return -1;

		JSONObject root;
		try {
			root = new JSONObject(ret);// 返回的json
			JSONArray devices = root.getJSONArray("devices");
			if (devices.length() == 0) {
				return re;
			}
			JSONObject config = root.getJSONObject("config");
			// Read before the lists are cleared, so a missing "config" fails with -2 and leaves
			// the previous device list untouched.
			setFps(config.getString("fps"));
			resolution = config.getString("resolution");

			videoList.clear();
			videosMap.clear();
			firstSupportVideoDevIndex = -1;
			for (int i = 0; i < devices.length(); i++) {
				JSONObject video = devices.getJSONObject(i);
				VideoDevice videoDev = new VideoDevice(video);

				// firstSupportVideoDevIndex is cleared with the lists above, so it always points
				// into the new list.
				if ((videoDev.supportMJPEG() || videoDev.supportYUV())
						&& firstSupportVideoDevIndex == -1) {
					firstSupportVideoDevIndex = i;
				}

				videoList.add(videoDev);
				videosMap.put(videoDev.getName(), videoDev);
			}
			re = 1;
		} catch (JSONException e) {
			e.printStackTrace();
			re = -2;
		}
		return re;
	}

	public VideoDevice getVideoDevice(int index) {
		// -1 gives null; any other out-of-range index throws.
		return (index != -1 ? videoList.get(index) : null);
	}

	public String toString() {
		VideoDevice video = getCurrentVideo();
		// For example "640x480/15fps@name", or "" when there is no current device.
		return video != null ? (resolution + "/" + getFps() + "fps" + "@" + video
				.getName()) : "";
	}

	public void setVideoParamAsync(final String name,
			final String resolution, final String fps, final String url) {

		new Thread(new Runnable() {
			public void run() {
				setVideoParam(name, resolution, fps, url);
			}
		}).start();
	}

	/**
	 * Resends the stored resolution and fps for the current device on the calling thread, waiting
	 * for the HTTP reply; it does nothing without a current device.
	 */
	public void restart(String URL) {
		VideoService vs = VideoService.getInstance();
		VideoDevice vd = vs.getCurrentVideo();
		if (vd == null)
			return;
		vs.setVideoParam(vd.getName(), vs.resolution,vs.fps, URL);
	}

	public boolean setVideoParam(String name, String resolution, String fps,
			String url) {
		url += "/video_cgi";
		NameValuePair action_p = new BasicNameValuePair("action", "set");
		NameValuePair name_p = new BasicNameValuePair("device", name);
		NameValuePair resolution_p = new BasicNameValuePair("resolution",
				resolution);
		NameValuePair fps_p = new BasicNameValuePair("fps", fps);
		// Waits up to 10000 ms for the reply.
		String ret = HttpService.getInstance().postWithTimeout(url, 10000,
				action_p, name_p, resolution_p, fps_p);

		boolean re = false;
		if (ret != null && !ret.isEmpty()) {
			JSONObject root;
			try {
				root = new JSONObject(ret);
				// A reply without a boolean "success" throws, and that counts as failure.
				re = root.getBoolean("success");
			} catch (JSONException e) {
				re = false;
			}
		}

		// Only a confirmed change updates the stored resolution and fps, so a failed post leaves
		// the previous values for restart to resend.
		if (re) {
			this.resolution = resolution;
			setFps(fps);
		}
		return re;
	}

	public void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	public int getCurrentIndex() {
		// Falls back to the first supported device, so it can still return -1 when no device
		// supports MJPEG or YUV.
		if (currentIndex == -1) {
			currentIndex = firstSupportVideoDevIndex;
		}
		return currentIndex;
	}

	public boolean checkVideo() {
		return firstSupportVideoDevIndex != -1;
	}

	public VideoDevice getCurrentVideo() {
		if (currentIndex == -1) {
			currentIndex = firstSupportVideoDevIndex;
		}
		// Empty list or no supported device gives null instead of an index error.
		if (videoList.size() == 0 || currentIndex == -1)
			return null;
		else
			return videoList.get(currentIndex);
	}

	public String getFps() {
		return fps;
	}

	public void setFps(String fps) {
		this.fps = fps;
	}

	public boolean hasVideo() {
		return videoList.size() > 0;
	}

	/**
	 * Same result as checkVideo.
	 */
	public boolean checkVideoUI() {
		return checkVideo();

	}
}
