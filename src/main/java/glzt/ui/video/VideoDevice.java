/*
 * Holds one video device parsed from a JSON object: its identifying strings, the formats it
 * supports and the resolutions it offers as VideoParam entries. The constructor fills everything
 * at once, and a JSONException stops parsing at that point, leaving later fields at their
 * defaults. The current parameter index starts at -1 and must be set with setCurrentParamIndex
 * before getCurrentParam is used.
 */
package glzt.ui.video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频类从网络中获取到json类对象，在进保存在该类中
 *
 */
public class VideoDevice {
	
	/**
	 * 视频参数
	 *
	 */
	public class VideoParam {

		public String height;

		public String width;

		public String fps;

		public VideoParam() {
		}

		/**
		 * 视频长宽，如"640x480"
		 * 
		 * @param resolution
		 * @param fps
		 */
		public VideoParam(String resolution, String fps) {
			// Splits on lowercase x, so "640x480" gives width "640" and height "480". Without an x
			// the split yields one element, parts[1] throws and is caught, and height and fps stay
			// null, so isValid returns false.
			try {
				String[] parts = resolution.split("x");// 必须敲'x'，不能是'X'
				width = parts[0];
				height = parts[1];
				this.fps = fps;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public VideoParam(JSONObject json) {
			try {
				width = json.getString("width");
				height = json.getString("height");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Every parameter built from JSON gets a frame rate of 15, whatever the JSON holds.
			fps = "15";
		}

		/**
		 * Compares only the "WxH" strings, ignoring case and fps, so 640x480 at 5fps equals
		 * 640x480 at 30fps.
		 */
		public boolean equal(VideoParam v) {
			return resolution().equalsIgnoreCase(v.resolution());
		}

		public String resolution() {
			return width + "x" + height;
		}

		public String toString() {
			// An empty string when no width was parsed.
			return width != null ? (width + "x" + height + " (" + fps + "fps)")
					: "";
		}

		public boolean isValid() {
			return width != null && height != null && fps != null;
		}
	}

	/**
	 * Parallel to fpsDesc: the same index gives a rate and its label.
	 */
	public static final String[] fps = { "5", "10", "15", "20", "25", "30" };
	public static final String[] fpsDesc = { "5fps", "10fps", "15fps", "20fps",
			"25fps", "30fps" };

	private String driver;
	private String version;
	private boolean supportMJPEG;
	private boolean supportYUV;

	private String name;
	private String model;
	private ArrayList<VideoParam> params = new ArrayList<VideoParam>();
	private int currentParamIndex;

	public VideoDevice(JSONObject video) {
		try {
			setName(video.getString("device"));
			driver = video.getString("driver");
			setModel(video.getString("model"));
			version = video.getString("version");

			supportMJPEG = video.getBoolean("MJPEG");
			supportYUV = video.getBoolean("YUV");

			// The MJPEG list takes precedence; the YUV list is read only when MJPEG is
			// unsupported. With neither, params stays empty.
			if (supportMJPEG) {
				JSONArray mjpeg_support = video.getJSONArray("mjpeg_support");
				params = new ArrayList<VideoParam>();
				for (int i = 0; i < mjpeg_support.length(); i++) {
					JSONObject tmp = mjpeg_support.getJSONObject(i);
					VideoParam vp = new VideoParam(tmp);
					params.add(vp);
				}
			}
			if (!supportMJPEG && supportYUV) {
				// YUV 支持
				params = new ArrayList<VideoParam>();
				JSONArray yuv_support = video.getJSONArray("yuv_support");
				for (int i = 0; i < yuv_support.length(); i++) {
					JSONObject tmp = yuv_support.getJSONObject(i);
					VideoParam vp = new VideoParam(tmp);
					params.add(vp);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set after the try, so the index is -1 even when parsing stopped early.
		currentParamIndex = -1;
	}

	public String getDescription() {
		return getModel() + " " + driver;
	}

	public void setCurrentParamIndex(int index) {
		currentParamIndex = index;
	}

	public VideoParam getCurrentParam() {
		// With assertions disabled, an unset index of -1 reaches ArrayList.get and throws
		// IndexOutOfBoundsException.
		assert (currentParamIndex != -1);
		return params.get(currentParamIndex);
	}

	public boolean equal(VideoDevice other) {
		// Devices match by name alone, ignoring case.
		return getName().equalsIgnoreCase(other.getName());
	}
	
	public String description() {
		StringBuffer sb = new StringBuffer();
		sb.append("vedio test").append("\n");
		return sb.toString();
	}

	public String[] resolutions() {
		String[] re = new String[params.size()];
		for (int i = 0; i < re.length; i++)
			re[i] = params.get(i).resolution();
		return re;
	}

	/**
	 * Joins the resolutions with commas and trims the last one, e.g. "640x480,320x240"; an empty
	 * list gives "".
	 */
	public String resolutions2() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).resolution()).append(",");
		}
		if (sb.length() > 0) {
			sb.setLength(sb.length() - 1);
		}
		return sb.toString();
	}

	public boolean supportMJPEG() {
		return supportMJPEG;
	}

	public boolean supportYUV() {
		return supportYUV;
	}

	/**
	 * Returns the internal list itself, so changes made by a caller affect this device.
	 */
	public ArrayList<VideoParam> getParams() {
		return params;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
