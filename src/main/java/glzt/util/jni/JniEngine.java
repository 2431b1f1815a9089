/*
 * Loads native library JNIWifi at class initialisation and declares three methods implemented
 * there.
 */
package glzt.util.jni;

public class JniEngine {

	static{
		System.loadLibrary("JNIWifi");
	}
	
	public native String getResultFromJni();
	public native int verifyRx(String str, String s1, String s2);
	public native double getDegreeNDK(double M1, double M2, double M3, double M4);
	
}
