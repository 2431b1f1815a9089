/*
 * Repaints a fixed background bitmap onto the surface from a worker thread at about ten frames per
 * second while the surface exists. surfaceCreated loads the bitmap and starts run(), which calls
 * draw() in a loop until surfaceDestroyed clears drawFlag. surfaceChanged records the surface size
 * in static fields, and like the bitmap, matrix and dirty rectangle, these are shared by every
 * instance.
 */
package glzt.ui.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import glzt.util.ProfileList;
import glzt.wificar.control.R;

import java.net.DatagramSocket;
import java.util.Date;

/**  
 * 控制器视图，继承了SurfaceView，并且实现了SurfaceHolder.Callback接口
 * 由绘图线程定时绘制背景
 *
 */
public class MonitorCtrlSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	
	protected static final int MAX_VELOCITY_X = 2000;
	protected static final int MAX_VELOCITY_Y = 2000;
	public static boolean isSocketOK = true;//连接是否成功
	public static int recvFailedCount = 0;
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	public static ProfileList currentPL = new ProfileList();
	
	private static Bitmap bmpBackground;

	private static Matrix matrixDir = new Matrix();
	
	/**
	 * Passed to lockCanvas as the region locked for each frame; it is static, so all instances
	 * share it.
	 */
	private static Rect dirtyACC = new Rect();
	
	private static Rect dirtyDIR = new Rect();

	public static   boolean isUDPConnected = false;
	
	public static  DatagramSocket udpSocket = null;
	
	private Paint paint;
	
	private Canvas canvas;
	
	private SurfaceHolder sfh;
	
	private Thread threadDraw;
	
	private boolean drawFlag;
	
	/**
	 * Registers this view as its own holder callback, so the surface callbacks below start and
	 * stop the draw thread.
	 */
	public MonitorCtrlSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);		
		this.setKeepScreenOn(true);		
		sfh = this.getHolder();	
		sfh.addCallback(this);		
		paint = new Paint();		
		paint.setAntiAlias(true);	
		this.setFocusable(true);
        this.setFocusableInTouchMode(true);      
	}

	/**
	 * 加载背景图，启动画图线程（draw()）
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Decoded again on every surface creation into the static field, replacing the bitmap any
		// earlier surface used.
		bmpBackground = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
		 // new thread
		threadDraw = new Thread(this);		
		// Set before start() so the loop's first check in run() already sees true.
		drawFlag = true;
		threadDraw.start();		
	}

	/**
	 * 阻止线程绘图
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The loop in run() exits at its next check; a draw() already in progress finishes first.
		drawFlag = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}
	
	/**
	 * Consumes every touch event without acting on it, so none reach views behind this one.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	public void draw() {

        // reset all matrices
		matrixDir.reset(); 
		
		// Any failure while locking or drawing is swallowed, and that frame is skipped.
		try
		{
			//锁住该区域画图，提高效率
			canvas = sfh.lockCanvas(dirtyACC);
			
			//画背景
			canvas.drawBitmap(bmpBackground, 0, 0, paint);
		}
		catch(Exception e)
		{
		}
		finally
		{
			try
			{
				// Only a canvas that lockCanvas returned is posted back; a null canvas is left
				// alone.
				if(canvas != null)
				{
					sfh.unlockCanvasAndPost(canvas);
				}
			}
			catch(Exception e)
			{
			}
		}
		
	}
	
	public void run() {
		
		while (drawFlag){
			
			//实时监控屏幕
			Date prevTS = new Date();						
			draw();
			Date nowTS = new Date();
			// Time spent drawing is subtracted from the 100 ms period: a 30 ms draw sleeps 70 ms,
			// while a 120 ms draw gives a negative value that Math.max turns into a zero sleep.
			long span = (nowTS.getTime() - prevTS.getTime());
			
			try {
				Thread.sleep(Math.max(0, 100 - span));// 10fps
			} catch (Exception e) {
			}	
		}
	}
}
