/*
 * libJNIWifi: the native part of glzt.util.jni.JniEngine.
 * Only getDegreeNDK is implemented, the one native method the app calls.
 */
#include <jni.h>
#include <math.h>

/*
 * Steering angle in degrees of the touch (x, y) about the wheel centre (cx, cy), positive to the
 * right: atan((x - cx) / (cy - y)), as BasicGLSurfaceView.getDegree computes it. A touch level
 * with the centre gives 90.
 */
JNIEXPORT jdouble JNICALL Java_glzt_util_jni_JniEngine_getDegreeNDK(JNIEnv *env, jobject thiz,
		jdouble x, jdouble y, jdouble cx, jdouble cy)
{
	double dx = x - cx;
	double dy = cy - y;
	double rad;

	if (dy == 0) {
		rad = M_PI / 2;
	} else {
		rad = atan(dx / dy);
	}
	return 180.0 * rad / M_PI;
}
