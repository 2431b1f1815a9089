/*
 * Binds TCP 8000, UDP 60000 and HTTP 8080 on one address and serves each from daemon threads, so
 * stop() or the end of the JVM ends them. TCP links pass '#'-delimited bodies to command(), which
 * answers "1" with an Rxinfo line, stores SSID and KEY on "2" and CHn failsafes on "3", and
 * records "0" and "4" frames. UDP keeps the last datagram, and HTTP serves video_cgi JSON and an
 * MJPEG stream. Volatile fields and the synchronized failsafe array let tests read state through
 * the getters while these threads write it.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the car's devices, which are not to be had here: the WiFi receiver's TCP link
 * (port 8000), the car's UDP control input (port 60000) and its camera's HTTP server (port 8080),
 * all on one local address. Run it alone with {@code java stubs/CarStandIn.java [address]} or start
 * it in-process with {@link #start(String)}.
 */
public class CarStandIn {
	public static final int TCP_PORT = 8000;
	public static final int UDP_PORT = 60000;
	public static final int HTTP_PORT = 8080;
	public static final String DEVICE = "video0";
	private static final String[] RESOLUTIONS = { "640x480", "320x240" };

	private volatile String ssid = "CarWiFi";
	private volatile String password = "12345";
	private final int[] failsafe = { 1500, 1500, 1500, 1500 };
	private volatile String lastTcpFrame;
	private volatile int tcpFrames;
	private volatile int keepAlives;
	private volatile String lastUdpFrame;
	private volatile int udpFrames;
	private volatile String resolution = RESOLUTIONS[0];
	private volatile String fps = "15";
	private volatile int streamFrames;

	private final ServerSocket tcp;
	private final DatagramSocket udp;
	private final HttpServer http;
	private final List<Socket> links = new CopyOnWriteArrayList<Socket>();
	private volatile boolean running = true;

	private CarStandIn(String address) throws IOException {
		InetAddress host = InetAddress.getByName(address);
		tcp = new ServerSocket();
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(host, TCP_PORT));
		udp = new DatagramSocket(null);
		udp.setReuseAddress(true);
		udp.bind(new InetSocketAddress(host, UDP_PORT));
		http = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
		http.createContext("/", this::handleHttp);
		// a car's camera serves its stream and the video_cgi calls side by side
		http.setExecutor(CarStandIn::daemon);
		http.start();
		daemon(this::acceptReceiverLinks);
		daemon(this::receiveControl);
	}

	public static CarStandIn start(String address) throws IOException {
		return new CarStandIn(address);
	}

	public static void main(String[] args) throws Exception {
		String address = args.length > 0 ? args[0] : "127.0.0.1";
		start(address);
		System.out.println("car stand-in on " + address + ": receiver tcp " + TCP_PORT + ", control udp "
				+ UDP_PORT + ", camera http " + HTTP_PORT);
		Thread.currentThread().join();
	}

	public void stop() {
		running = false;
		try {
			tcp.close();
		} catch (IOException ignored) {
		}
		for (Socket s : links) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
		udp.close();
		http.stop(0);
	}

	public String ssid() {
		return ssid;
	}

	public String password() {
		return password;
	}

	public synchronized int[] failsafe() {
		return failsafe.clone();
	}

	public String lastTcpFrame() {
		return lastTcpFrame;
	}

	public int tcpFrames() {
		return tcpFrames;
	}

	public int keepAlives() {
		return keepAlives;
	}

	public String lastUdpFrame() {
		return lastUdpFrame;
	}

	public int udpFrames() {
		return udpFrames;
	}

	public String resolution() {
		return resolution;
	}

	public String fps() {
		return fps;
	}

	public int streamFrames() {
		return streamFrames;
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "car-stand-in");
		t.setDaemon(true);
		t.start();
	}

	// ---- receiver link: '#'-framed commands, single spaces as keep-alive ----

	private void acceptReceiverLinks() {
		while (running) {
			try {
				final Socket s = tcp.accept();
				links.add(s);
				daemon(() -> serveReceiverLink(s));
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serveReceiverLink(Socket s) {
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			StringBuilder frame = null;
			int c;
			while (running && (c = in.read()) != -1) {
				if (frame == null) {
					if (c == '#') {
						frame = new StringBuilder();
					} else if (c == ' ') {
						keepAlives++;
					}
				} else if (c == '#') {
					String reply = command(frame.toString());
					frame = null;
					if (reply != null) {
						out.write(reply.getBytes(StandardCharsets.UTF_8));
						out.flush();
					}
				} else {
					frame.append((char) c);
				}
			}
		} catch (IOException ignored) {
		}
	}

	/** Carries out one command (the text between the two '#'); gives the reply or null. */
	public String command(String body) {
		System.out.println("receiver: #" + body + "#");
		String kind = body.indexOf(',') < 0 ? body : body.substring(0, body.indexOf(','));
		Map<String, String> args = pairs(body.substring(kind.length()).replace(',', '&'));
		switch (kind) {
		case "1":
			return rxInfo();
		case "2":
			if (args.containsKey("SSID") && args.containsKey("KEY")) {
				ssid = args.get("SSID");
				password = args.get("KEY");
			}
			return null;
		case "3":
			synchronized (this) {
				for (int i = 0; i < failsafe.length; i++) {
					String v = args.get("CH" + (i + 1));
					if (v != null) {
						failsafe[i] = Integer.parseInt(v);
					}
				}
			}
			return null;
		case "0":
		case "4":
			lastTcpFrame = "#" + body + "#";
			tcpFrames++;
			return null;
		default:
			return null;
		}
	}

	private synchronized String rxInfo() {
		String mac = String.format("%08X", ssid.hashCode());
		String superKey = String.format("%08X", (ssid + password).hashCode());
		return "Rxinfo:" + ssid + "," + password + "," + failsafe[0] + "," + failsafe[1] + ","
				+ failsafe[2] + "," + failsafe[3] + "," + mac + "," + superKey;
	}

	private static Map<String, String> pairs(String text) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	// ---- control input: keeps the last UDP frame ----

	private void receiveControl() {
		byte[] buf = new byte[512];
		while (running) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(p);
			} catch (IOException e) {
				return;
			}
			lastUdpFrame = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
			udpFrames++;
		}
	}

	// ---- camera: MJPEG stream and the video_cgi settings calls ----

	private void handleHttp(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			if (path.equals("/video_cgi") && ex.getRequestMethod().equals("POST")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				System.out.println("camera: POST " + body);
				respond(ex, "{\"success\":" + setVideo(pairs(body)) + "}");
			} else if (path.equals("/video_cgi") && "action=get".equals(query)) {
				respond(ex, videoJson());
			} else if (path.equals("/") && "action=stream".equals(query)) {
				stream(ex);
			} else {
				ex.sendResponseHeaders(404, -1);
			}
		} finally {
			ex.close();
		}
	}

	private boolean setVideo(Map<String, String> form) {
		String res = form.get("resolution");
		boolean known = false;
		for (String r : RESOLUTIONS) {
			known |= r.equals(res);
		}
		if (!"set".equals(form.get("action")) || !DEVICE.equals(form.get("device")) || !known) {
			return false;
		}
		resolution = res;
		if (form.get("fps") != null) {
			fps = form.get("fps");
		}
		return true;
	}

	private String videoJson() {
		StringBuilder sizes = new StringBuilder();
		for (String r : RESOLUTIONS) {
			String[] wh = r.split("x");
			sizes.append(sizes.length() > 0 ? "," : "").append("{\"width\":").append(wh[0])
					.append(",\"height\":").append(wh[1]).append("}");
		}
		return "{\"devices\":[{\"device\":\"" + DEVICE + "\",\"driver\":\"uvcvideo\",\"model\":\"CarCam\","
				+ "\"version\":\"1.0\",\"MJPEG\":true,\"YUV\":false,\"mjpeg_support\":[" + sizes
				+ "],\"yuv_support\":[]}],\"config\":{\"fps\":\"" + fps + "\",\"resolution\":\""
				+ resolution + "\"}}";
	}

	private static void respond(HttpExchange ex, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
	}

	private void stream(HttpExchange ex) throws IOException {
		String boundary = "carframe";
		ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=" + boundary);
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		try {
			for (int n = 0; running; n++) {
				byte[] jpeg = frame(n);
				String head = "--" + boundary + "\r\nContent-Type: image/jpeg\r\nContent-Length: "
						+ jpeg.length + "\r\n\r\n";
				out.write(head.getBytes(StandardCharsets.US_ASCII));
				out.write(jpeg);
				out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				streamFrames++;
				Thread.sleep(100);
			}
		} catch (IOException | InterruptedException e) {
			// the viewer went away or the stand-in stops
		}
	}

	/** A small JPEG whose colour changes with the frame number. */
	private byte[] frame(int n) throws IOException {
		String[] wh = resolution.split("x");
		BufferedImage img = new BufferedImage(Integer.parseInt(wh[0]) / 10, Integer.parseInt(wh[1]) / 10,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((n % 36) / 36f, 0.8f, 0.9f));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", bytes);
		return bytes.toByteArray();
	}

	static {
		// java.awt in a headless JVM
		System.setProperty("java.awt.headless", "true");
	}
}
