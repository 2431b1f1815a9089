/*
 * Clears the GL surface to opaque black on every frame and keeps the viewport matched to the
 * surface size. The clear colour is set once when the surface is created and is used by each later
 * clear.
 */
package glzt.wificar.control;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of BasicGLSurfaceView: sets the viewport on a size change and clears every frame.
 */
class BasicGLRenderer implements GLSurfaceView.Renderer {

	public BasicGLRenderer(Context context) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}
}
