package glzt.util;

public class ConnectData {
	public static final int TCP_PORT = 8000;
	public static final int UDP_PORT = 8001;	
	public static final int SEND_UDP_PORT = 60000;
	
	/**
	 * Send period in milliseconds. It is not final, so it can be changed at run time.
	 */
	public static int SEND_TIMER = 200; //ms

	/**
	 * The car's and the receiver's addresses; the system properties wificar.send.ip and
	 * wificar.recv.ip point them elsewhere.
	 */
	public static final String SEND_IP = System.getProperty("wificar.send.ip", "192.168.8.1");
	public static final String RECV_IP = System.getProperty("wificar.recv.ip", "192.168.10.10");
	public static final String videoUrl_connect_videoIP_Port = "http://" + SEND_IP + ":8080/?action=stream";

}
