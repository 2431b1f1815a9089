/*
 * Opens an HTTP connection and wraps its body in a buffered data stream, then hands out one frame
 * per call. Callers get an instance from read, call readMjpegFrame repeatedly and call close when
 * done. close closes the stream first and then drops the connection.
 */
package glzt.ui.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reader of the camera's MJPEG stream: a multipart HTTP response whose parts each carry one JPEG
 * frame behind a Content-Length header.
 */
public class VideoMJPGStream {
	private static final int CONNECT_TIMEOUT = 3000;

	private final HttpURLConnection conn;
	private final DataInputStream in;

	private VideoMJPGStream(HttpURLConnection conn, DataInputStream in) {
		this.conn = conn;
		this.in = in;
	}

	/**
	 * Opens the stream at url, or gives null when it cannot be opened.
	 */
	public static VideoMJPGStream read(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			DataInputStream in = new DataInputStream(new BufferedInputStream(conn.getInputStream()));
			return new VideoMJPGStream(conn, in);
		} catch (Exception e) {
			// Any failure ends here, from a malformed URL to a refused connection, so callers must
			// check for null.
			return null;
		}
	}

	/**
	 * Reads the next part's headers up to the blank line after its Content-Length, then that many
	 * bytes of JPEG, and decodes them.
	 */
	public Bitmap readMjpegFrame() throws IOException {
		int length = -1;
		String line;
		while ((line = readLine()) != null) {
			// Blank lines seen before a Content-Length, such as the one after a boundary, are
			// skipped; the first blank line after one ends the headers.
			if (line.length() == 0) {
				if (length >= 0) {
					break;
				}
				continue;
			}
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
				length = Integer.parseInt(line.substring(colon + 1).trim());
			}
		}
		// The loop ends with a null line only at end of stream, so a part cut off before its blank
		// line is reported as EOF.
		if (line == null) {
			throw new EOFException("end of stream");
		}
		byte[] frame = new byte[length];
		in.readFully(frame);
		return BitmapFactory.decodeByteArray(frame, 0, length);
	}

	public void close() throws IOException {
		in.close();
		conn.disconnect();
	}

	/**
	 * Reads one byte at a time, treating each byte as a char, drops CR and stops at LF; a last
	 * line without LF is still returned.
	 */
	private String readLine() throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				return sb.toString();
			}
			if (c != '\r') {
				sb.append((char) c);
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}
}
