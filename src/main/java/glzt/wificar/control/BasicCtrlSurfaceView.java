/*
 * Turns touches on a transparent overlay surface into per-channel pulse widths for a remote car
 * and sends them as text frames over UDP. A finger on the throttle bar moves a lever, and a finger
 * above the wheel's center rotates a steering-wheel bitmap; processACC and processDIR map each
 * position through a curve and write the result into the shared msgData array, then sendUDPMsg is
 * called at once. The midpoint, rate, curve and limit tables are zero until commitConfig fills
 * them from currentPL. A draw thread repaints about ten times a second. A timer thread posts ticks
 * to a Handler, which sends a TCP keepalive and resends msgData when no touch has sent a frame
 * since the previous tick; msgData's monitor guards the values and the send bookkeeping shared by
 * these paths.
 */
package glzt.wificar.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;

import glzt.util.ConnectData;
import glzt.util.ConstantData;
import glzt.util.ProfileList;
import glzt.util.jni.JniEngine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

/**
 * Implements the surface callbacks, which load bitmaps and start and stop the worker threads, and
 * Runnable, whose run is the repaint loop on threadDraw.
 */
public class BasicCtrlSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	/**
	 * Checked by the TCP senders, which return without writing while it is false.
	 */
	public static boolean isSocketOK = true;
	public static int recvFailedCount = 0;
	public static int screenWidth = 0; // 分辨率
	public static int screenHeight = 0;
	/**
	 * Its channel count, control mode, ABS level and per-channel settings drive the layout, the
	 * frame format and commitConfig.
	 */
	public static ProfileList currentPL = new ProfileList(); // 专门指到当前的pl
	/**
	 * With 0.6 the zero-speed point sits 40% of the bar height above the bar's bottom, leaving 60%
	 * above it; processACC divides distances by these same two fractions.
	 */
	private static float accRatio = 0.6f; // 发送停手指中间时的值占推杆偏移总量的比例
	public static boolean isInRealTimeCfg = false; // 是否实时调整，便于判定是否进入操纵区域
	/**
	 * True while the throttle rectangle is narrowed by 30 px on each side for real-time
	 * configuration; isInAccZone and processACC both check it so the narrowing is applied and
	 * undone only once per change of isInRealTimeCfg.
	 */
	private static boolean isAccAreaModified = false;

	/**
	 * Pulse widths are in microseconds: a profile percentage p maps to p/100*500 + 1500, so
	 * -100..100 spans 1000..2000.
	 */
	protected static final int DEFAULT_SCALE = 500;
	protected static final int DEFAULT_MID_POINT = 1500;
	private static int[] iEPAPositive = new int[ConstantData.MAX_CHANNEL_NUM]; // 各通道的 EPA positive
	private static int[] iEPANegative = new int[ConstantData.MAX_CHANNEL_NUM]; // 各通道的 EPA negative
	private static int[] iMidPoint = new int[ConstantData.MAX_CHANNEL_NUM]; // 发送数据时用到的中点
	private static int[] iDR = new int[ConstantData.MAX_CHANNEL_NUM]; // 发送数据时用到的 D/R值
	private static float[] iEXP = new float[ConstantData.MAX_CHANNEL_NUM]; // 计算控制时曲线指数
	private static boolean[] bChnRev = new boolean[ConstantData.MAX_CHANNEL_NUM]; // 正反转状态

	protected static final int MSG_RT_TRM_UP = 4010;
	protected static final int MSG_RT_TRM_DOWN = 4011;
	protected static final int MSG_RT_TRM_LEFT = 4012;
	protected static final int MSG_RT_TRM_RIGHT = 4013;
	protected static final int MSG_RT_DR_UP = 4020;
	protected static final int MSG_RT_DR_DOWN = 4021;
	protected static final int MSG_RT_DR_LEFT = 4022;
	protected static final int MSG_RT_DR_RIGHT = 4023;
	protected static final int MSG_SEND_BY_TIMER = 4001;

	public static Socket socketServer = null;

	private static Matrix matrixDir = new Matrix();
	private static Bitmap bmpDirection, bmpBar, bmpLever, dstDirBmp; // 电台图片参数，速度条图片参数，挡位图片参数

	private static boolean isMsgSend = false;
	/**
	 * Latest value per channel, written by touch handling and commitConfig and read by every send;
	 * its monitor also guards the send bookkeeping below.
	 */
	private static int[] msgData = new int[] { DEFAULT_MID_POINT,
			DEFAULT_MID_POINT, DEFAULT_MID_POINT, DEFAULT_MID_POINT }; // 全局发送数据
	/**
	 * Values last put on the wire; a frame goes out before the 100 ms interval only if some
	 * channel moved more than 10 from these.
	 */
	private static int[] lastMsgData = new int[ConstantData.MAX_CHANNEL_NUM]; // 上一次发送的数据
	private static long lastSendTime = 0; // 上一次发送时间，计算dt用
	private static long sendTime = 0; // 本次发送时间，计算dt用
	/**
	 * Set by processACC while the throttle is on the side below the midpoint; selects the ABS
	 * frame format.
	 */
	private static boolean isSendABS = false; // 发送ABS标志
	private static Bitmap bmpConnOK, bmpConnBroken; // WIFI图片参数
	private static Rect dirtyACC = new Rect();
	private static Rect dirtyDIR = new Rect();
	private static Rect dirtyWifi = new Rect();

	/**
	 * Stopped by clearing drawFlag and isTimerEnable; each loop ends after its current pass.
	 */
	private Thread threadDraw, threadTimer; // 显示线程，定时器线程
	private int flag_lockcanvas = 0;
	private SurfaceHolder sfh; // 处理SurfaceView的帮助类，主要用来对屏幕尺寸变换的处理等
	private Canvas canvas;
	private Paint paint;
	private boolean drawFlag;
	private boolean isTimerEnable;
	int accLeft, accTop, leverLeft, leverTop, dirLeft, dirTop,
			wifiLeft, wifiTop;

	private float screenScale = 1f;
	private float screenStretchX = 1f;
	private float screenStretchY = 1f;
	private Point directionCenter = new Point(); // 电台扇形的中心
	private int directionRadius; // 电台扇形的半径

	private int debugLeft = 0, debugTop = 0, debugRight = 0, debugBotton = 0;
	private int debugWidth = 0, debugHeight = 0;

	private Point accAreaCenter = new Point(); // 油门调整区域的中心
	private Point accLeftTop = new Point(); // 油门控制拉杆左上点
	private Point accRightBottom = new Point(); // 油门控制拉杆右下点
	private Point zeroSpeedPoint = new Point(); // 油门响应区域内的零速点
	private Point leverCenter = new Point(); // 油门控制挡位的中心
	private Point relativeTouchDirCenter = new Point(); // 相对触控转向盘区域中心
	private Point relativeTouchAccCenter = new Point(); // 相对触控油门区域中心

	private Point tmpPoint = new Point(); // 中间用点参数

	/**
	 * Written by processDIR and the zone-change branches; read by draw() to rotate the wheel.
	 */
	private float rotateDegree = 0; // 输出旋转角度
	private float maxRotateDegree = 60; // 最大旋转角度
	private float bmpDirStrech = 1.0f;
	private float bmpBarStrechX = 1.0f;
	private float bmpBarStrechY = 1.0f;
	private float bmpLeverStrech = 1.0f;

	protected static final int OFFSET_DIR_LEFT = 20; // 方向盘左拉距离
	protected static final int OFFSET_DIR_BOTTOM = 20; // 方向盘下拉距离
	protected static final int OFFSET_DIR_RIGHT = 20; // 方向盘右拉距离
	protected static final int OFFSET_ACC_LEFT = 50; // 加速方块离左边距离
	protected static final int OFFSET_ACC_BOTTOM = 10; // 加速方块离底边边距
	protected static final int OFFSET_ACC_RIGHT = 45; // 加速方块离右边边距

	protected static final int ACC_ZONE = 1; // 油门控制区域标识
	protected static final int DIR_ZONE = 2; // 方向控制区域标识
	private static final int SEND_TIMER = 200; // 发送数据的定时时间

	protected static final int MAX_TOUCHPOINTS = 2; // 最多识别的点数
	protected static final int MAX_VELOCITY_X = 2000; // X方向最大速度
	protected static final int MAX_VELOCITY_Y = 2000; // Y方向最大速度
	private int mMaxVelocityX = 0;
	private int mMaxVelocityY = 0;
	/**
	 * Indexed by pointer id, not pointer index; records are created on demand for ids up to
	 * MAX_TOUCHPOINTS.
	 */
	private final ArrayList<PointerState> mPointers = new ArrayList<PointerState>();
	private int mCurNumPointers;
	private int mMaxNumPointers;
	private boolean mCurDown;
	private int iAccPulseWidth, iDirPulseWidth;
	public static boolean isUDPConnected = false;
	public static DatagramSocket udpSocket = null;
	public static String button_str;
	private BufferedWriter writer;
	/**
	 * Incremented on each sendUDPMsg call and placed in each UDP frame.
	 */
	private int seqNo = 0;

	/**
	 * Per-finger record; a zoneFlag of 0 means the finger is not driving either control, so
	 * leaving a zone resets that control only once.
	 */
	public static class PointerState {
		// Most recent velocity.
		private VelocityTracker mVelocity;

		// Most recent x position.
		private int mCurX;

		// Most recent y position.
		private int mCurY;

		// Most recent size.
		private float mCurSize;

		// Current situation, True is Down
		private boolean mCurDown;

		// Current zoneFlag, ACC_ZONE is 1, DIR_ZONE is 2
		private int zoneFlag;

		// Past x data.
		private final ArrayList<Float> mXs = new ArrayList<Float>();

		// Past y data.
		private final ArrayList<Float> mYs = new ArrayList<Float>();
	}

	/**
	 * Prepares a transparent surface drawn above the window; bitmaps, layout and threads wait for
	 * surfaceCreated.
	 */
	public BasicCtrlSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setKeepScreenOn(true);
		
		sfh = this.getHolder(); // 获得SurfaceHolder对象
		sfh.addCallback(this); // 添加回调函数

		// 画笔
		paint = new Paint();
		paint.setAntiAlias(true); // 设置画笔为抗锯齿
		// The paint starts in CLEAR mode and draw() switches it to SRC after the first wheel draw.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		setFocusable(true); // 设置焦点
		setFocusableInTouchMode(true); // 设置当完成触屏后可以获得焦点

		// Top Z order plus a transparent pixel format let the controls overlay whatever lies
		// behind this view.
		setZOrderOnTop(true);
		sfh.setFormat(PixelFormat.TRANSPARENT);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Bitmaps are loaded before processChnRev, which reads their sizes to place the controls.
		bmpDirection = BitmapFactory.decodeResource(getResources(),
				R.drawable.direct);
		bmpBar = BitmapFactory.decodeResource(getResources(),
				R.drawable.speed);
		bmpLever = BitmapFactory.decodeResource(getResources(),
				R.drawable.speed_button);
		bmpConnOK = BitmapFactory.decodeResource(getResources(),
				R.drawable.wifi);
		bmpConnBroken = BitmapFactory.decodeResource(getResources(),
				R.drawable.wifi_broken);

		// Reads the static screen size that surfaceChanged also writes; the two stretch values use
		// integer division, so 1280/800 gives 1.0, not 1.6.
		screenScale = (float) screenWidth / 480;
		screenStretchX = screenWidth / 800;
		screenStretchY = screenHeight / 480;

		processChnRev(screenWidth, screenHeight);

		// A record for pointer id 0 must exist before the first ACTION_DOWN, which reads
		// mPointers.get(0).
		PointerState ps = new PointerState();
		ps.mVelocity = VelocityTracker.obtain();
		
		// 将其添加到集合中， and add to pointer array
		mPointers.add(ps);

		threadDraw = new Thread(this); // 实例化线程
		drawFlag = true; // 设置线程标示为true
		threadDraw.start(); // 启动线程

		// Send the initial data once
		try {
			// Sends the starting values once so a frame goes out before the first timer tick;
			// failures are only logged.
			sendUDPMsg(udpSocket, msgData, isSendABS);
			isMsgSend = true;
		} catch (Exception e) {
			Log.e("sendUDPMsg", "send message failed. in SurfaceView");
		}

		// Use Timer to send data regularly
		threadTimer = new Thread(new SendUDPMsgTimerRunnable());
		isTimerEnable = true;
		threadTimer.start(); // 启动定时发送线程

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Stores the new size in the shared static fields, but recomputes the layout only for
		// landscape sizes, so a portrait change keeps the earlier positions.
		screenWidth = width;
		screenHeight = height;

		if (width > height) {
			screenScale = (float) screenWidth / 480;
			screenStretchX = width / 800;
			screenStretchY = height / 480;
			processChnRev(width, height);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing both flags ends the repaint and timer loops after their current pass; the
		// threads are not joined.
		drawFlag = false;
		isTimerEnable = false;
	}

	/**
	 * Updates each finger's record from the event, then for every tracked finger decides which
	 * control it drives and writes that control's value into msgData. A finger sliding from one
	 * zone into the other first resets the control it was driving to neutral; its next event in
	 * the new zone starts driving the new control. A lifted finger resets its control and, in
	 * relative mode, recenters the reference point. The event is always consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Point touchPoint = new Point();

		int NP = mPointers.size(); // num of pointers

		// 共同用到的参数
		int action = event.getAction(); // 得到动作
		int x, y, id, index;

		// A new gesture: every record's history and down state are reset and entry 0 is marked
		// down.
		if (action == MotionEvent.ACTION_DOWN) {
			for (int p = 0; p < NP; p++) {
				PointerState ps = mPointers.get(p);
				ps.mXs.clear();
				ps.mYs.clear();
				ps.mVelocity = VelocityTracker.obtain();
				ps.mCurDown = false;
			}

			mPointers.get(0).mCurDown = true;
			mMaxNumPointers = 0;

			// Update relative touch center
			if (ConstantData.isRelativeTouchOn) {
				// In relative touch mode the landing point becomes the reference center of the
				// zone it lands in, so output is measured from where the finger came down rather
				// than from the fixed control center.
				tmpPoint.x = (int) event.getX();
				tmpPoint.y = (int) event.getY();
				if (isInAccZone(tmpPoint)) {
					relativeTouchAccCenter.x = tmpPoint.x;
					relativeTouchAccCenter.y = tmpPoint.y;
				} else if (isInDirectionZone(tmpPoint)) {
					relativeTouchDirCenter.x = tmpPoint.x;
					relativeTouchDirCenter.y = tmpPoint.y;
				}
			}
		}

		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			// Pulls the pointer index out of the action bits; the id, not the index, selects the
			// record.
			index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >>> MotionEvent.ACTION_POINTER_ID_SHIFT;
			id = event.getPointerId(index);

			// Grows the list to id+1 records, only for ids up to MAX_TOUCHPOINTS; e.g. with one
			// record and id 2, records 1 and 2 are added.
			while (NP <= id && id <= MAX_TOUCHPOINTS) {
				PointerState ps = new PointerState();
				ps.mVelocity = VelocityTracker.obtain();
				mPointers.add(ps);
				NP++;
			}

			// A finger past id MAX_TOUCHPOINTS gets no state and is not followed.
			if (id >= NP) {
				return true;
			}
			PointerState ps = mPointers.get(id);
			ps.mVelocity = VelocityTracker.obtain();
			ps.mCurDown = true;

			// Update relative touch center
			if (ConstantData.isRelativeTouchOn) {
				tmpPoint.x = (int) event.getX(index);
				tmpPoint.y = (int) event.getY(index);
				if (isInAccZone(tmpPoint)) {
					relativeTouchAccCenter.x = tmpPoint.x;
					relativeTouchAccCenter.y = tmpPoint.y;
				} else if (isInDirectionZone(tmpPoint)) {
					relativeTouchDirCenter.x = tmpPoint.x;
					relativeTouchDirCenter.y = tmpPoint.y;
				}
			}
		}

		// Initialize the current number of pointers, up, cancel will reset this
		// number to 0
		int NI = event.getPointerCount();
		// UP and CANCEL mean no finger remains, so mCurNumPointers becomes 0.
		mCurDown = action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL ? false : true;
		mCurNumPointers = mCurDown ? NI : 0;

		if (mMaxNumPointers < mCurNumPointers) {
			mMaxNumPointers = mCurNumPointers;
		}

		// Deal with the movement
		for (int i = 0; i < NI; i++) {
			id = event.getPointerId(i);
			if (id >= NP) {
				continue;
			}
			PointerState ps = mPointers.get(id);

			// Velocity is computed in pixels per millisecond; the loop further down multiplies it
			// by 1000 for pixels per second.
			ps.mVelocity.addMovement(event);
			ps.mVelocity.computeCurrentVelocity(1); // XY velocity units: pixels
													// per millisecond

			final int N = event.getHistorySize();
			// Batched historical samples are stored before the current sample so mXs and mYs stay
			// in time order.
			for (int j = 0; j < N; j++) {
				ps.mXs.add(event.getHistoricalX(i, j));
				ps.mYs.add(event.getHistoricalY(i, j));
			}

			x = (int) event.getX(i);
			y = (int) event.getY(i);
			ps.mXs.add(event.getX(i));
			ps.mYs.add(event.getY(i));
			ps.mCurX = x;
			ps.mCurY = y;
			ps.mCurSize = event.getSize(i);
		}

		// A non-primary pointer went up
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
			index = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
			id = event.getPointerId(index);
			if (id >= NP) {
				return true;
			}
			PointerState ps = mPointers.get(id);
			// NaN entries mark where this finger's stroke ends in its position history.
			ps.mXs.add(Float.NaN);
			ps.mYs.add(Float.NaN);
			ps.mCurDown = false;
		}

		// Finger leaves screen, or the gesture is cancelled
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Clears the down state of each tracked finger so the pass below takes the release
			// branch for every one of them.
			for (int i = 0; i < NI; i++) {
				id = event.getPointerId(i);
				if (id >= NP) {
					continue;
				}
				PointerState ps = mPointers.get(id);
				if (ps.mCurDown) {
					ps.mCurDown = false;
				}
			}
		}

		// Re-read because the pointer-down branch may have added records.
		NP = mPointers.size();

		for (int p = 0; p < NP; p++) {
			PointerState ps = mPointers.get(p);

			x = 0;
			if (ps.mVelocity != null) {
				// Scaled to pixels per second before comparison with MAX_VELOCITY_X and
				// MAX_VELOCITY_Y.
				x = (int) (ps.mVelocity.getXVelocity() * 1000);
			}
			if (mMaxVelocityX <= x)
				x = mMaxVelocityX;
			mMaxVelocityX = x;

			y = 0;
			if (ps.mVelocity != null) {
				y = (int) (ps.mVelocity.getYVelocity() * 1000);
			}
			if (mMaxVelocityY <= y)
				y = mMaxVelocityY;
			mMaxVelocityY = y;

			if (mMaxVelocityX > MAX_VELOCITY_X || mMaxVelocityY > MAX_VELOCITY_Y) {
				continue;
			}
			touchPoint.x = ps.mCurX;
			touchPoint.y = ps.mCurY;

			// A finger counts as active only while the gesture is down and this finger is down.
			if (mCurDown && ps.mCurDown) {
				// isInAccZone may snap touchPoint.y onto a bar edge, so the y used below can
				// differ from the finger's raw y.
				if (isInAccZone(touchPoint)) {
					// The finger came from the steering zone: passing the same point as touch and
					// center gives zero deflection, so processDIR returns the steering midpoint
					// (clamped to its limits).
					if (DIR_ZONE == ps.zoneFlag) {
						rotateDegree = 0;

						iDirPulseWidth = processDIR(touchPoint, touchPoint);

						if (ConstantData.INVALID_VALUE != iDirPulseWidth){
							ps.zoneFlag = 0;
							if (udpSocket!= null){
								synchronized(msgData){
									msgData[ConstantData.CHANNEL_DIR] = iDirPulseWidth;
								}
								try {
									sendUDPMsg(udpSocket, msgData, isSendABS);
									isMsgSend = true;
								} catch (Exception e) {
								}
							}
						}
					} else {
						// The lever stays on the bar's vertical axis and follows only the finger's
						// y.
						ps.zoneFlag = ACC_ZONE;

						leverCenter.x = accAreaCenter.x;
						leverCenter.y = touchPoint.y;
						// Throttle is measured from the landing point in relative mode, or from
						// the fixed zero-speed point otherwise.
						if (ConstantData.isRelativeTouchOn) {
							iAccPulseWidth = processACC(leverCenter,
									relativeTouchAccCenter);
						} else {
							iAccPulseWidth = processACC(leverCenter,
									zeroSpeedPoint);
						}

						if (ConstantData.INVALID_VALUE != iAccPulseWidth) {
							if (udpSocket != null) {
								synchronized (msgData) {
									msgData[ConstantData.CHANNEL_ACC] = iAccPulseWidth;
								}
								try {
									sendUDPMsg(udpSocket, msgData, isSendABS);
									isMsgSend = true;
								} catch (Exception e) {
								}
							}
						}
					}
				}

				else if (isInDirectionZone(touchPoint)) {
					// The finger came from the throttle: the lever returns to the zero-speed point
					// and the same-point call yields the throttle midpoint.
					if (ACC_ZONE == ps.zoneFlag) {
						leverCenter.x = zeroSpeedPoint.x;
						leverCenter.y = zeroSpeedPoint.y;
						ps.zoneFlag = 0;

						iAccPulseWidth = processACC(touchPoint, touchPoint);
						if (ConstantData.INVALID_VALUE != iAccPulseWidth) {
							if (udpSocket != null) {
								synchronized (msgData) {
									msgData[ConstantData.CHANNEL_ACC] = iAccPulseWidth;
								}
								try {
									sendUDPMsg(udpSocket, msgData, isSendABS);
									isMsgSend = true;
								} catch (Exception e) {
								}
							}
						}
					} else {
						// The angle comes from the finger's position relative to the landing point
						// in relative mode, or to the wheel center otherwise.
						ps.zoneFlag = DIR_ZONE;
						if (ConstantData.isRelativeTouchOn) {
							iDirPulseWidth = processDIR(touchPoint,
									relativeTouchDirCenter);
						} else {
							iDirPulseWidth = processDIR(touchPoint,
									directionCenter);
						}

						if (ConstantData.INVALID_VALUE != iDirPulseWidth) {
							if (udpSocket != null) {
								synchronized (msgData) {
									msgData[ConstantData.CHANNEL_DIR] = iDirPulseWidth;
								}
								try {
									sendUDPMsg(udpSocket, msgData, isSendABS);
									isMsgSend = true;
								} catch (Exception e) {
								}
							}
						}
					}
				}
			}

			else if (!ps.mCurDown) {
				// Released finger: whichever control it drove goes back to neutral and its flag is
				// cleared, so the reset is sent only once per release.
				if (ACC_ZONE == ps.zoneFlag) {
					leverCenter.x = zeroSpeedPoint.x;
					leverCenter.y = zeroSpeedPoint.y;
					if (ConstantData.isRelativeTouchOn) {
						// Putting the relative center back on the zero-speed point makes draw()
						// take its plain branch and show the lever at rest.
						relativeTouchAccCenter.x = leverCenter.x;
						relativeTouchAccCenter.y = leverCenter.y;
					}
					ps.zoneFlag = 0;
					iAccPulseWidth = processACC(touchPoint, touchPoint);

					if (ConstantData.INVALID_VALUE != iAccPulseWidth) {
						if (udpSocket != null) {
							synchronized (msgData) {
								msgData[ConstantData.CHANNEL_ACC] = iAccPulseWidth;
							}
							try {
								sendUDPMsg(udpSocket, msgData, isSendABS);
								isMsgSend = true;
							} catch (Exception e) {
							}
						}
					}
				}

				if (DIR_ZONE == ps.zoneFlag) {
					rotateDegree = 0;
					if (ConstantData.isRelativeTouchOn) {
						relativeTouchDirCenter.x = directionCenter.x;
						relativeTouchDirCenter.y = directionCenter.y;
					}
					ps.zoneFlag = 0;
					iDirPulseWidth = processDIR(touchPoint, touchPoint);

					if (ConstantData.INVALID_VALUE != iDirPulseWidth) {
						if (udpSocket != null) {
							synchronized (msgData) {
								msgData[ConstantData.CHANNEL_DIR] = iDirPulseWidth;
							}
							try {
								sendUDPMsg(udpSocket, msgData, isSendABS);
								isMsgSend = true;
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Repaints three regions, each under its own lock of just that rectangle: the throttle bar
	 * with its lever, the rotated wheel, and the connection icon.
	 */
	public void draw() {
		// Rotate direction control bmp
		matrixDir.reset();
		matrixDir.postRotate(rotateDegree, bmpDirection.getWidth() / 2,
				bmpDirection.getHeight() / 2); // 旋转图片
		// A new rotated copy of the wheel is made every frame; rotating about the bitmap center
		// keeps it centered on directionCenter, while its bounding box grows with the angle, which
		// is why dirtyDIR uses the copy's size.
		dstDirBmp = Bitmap.createBitmap(bmpDirection, 0, 0,
				bmpDirection.getWidth(), bmpDirection.getHeight(), matrixDir,
				true);

		// Calculate the dirty area
		dirtyACC.left = accAreaCenter.x - bmpBar.getWidth() / 2;
		dirtyACC.top = accAreaCenter.y - bmpBar.getHeight() / 2;
		dirtyACC.right = accAreaCenter.x - bmpBar.getWidth() / 2 + bmpBar.getWidth();
		dirtyACC.bottom = accAreaCenter.y - bmpBar.getHeight() / 2 + bmpBar.getHeight();
		dirtyDIR.left = directionCenter.x - dstDirBmp.getWidth() / 2;
		dirtyDIR.top = directionCenter.y - dstDirBmp.getHeight() / 2;
		dirtyDIR.right = directionCenter.x + dstDirBmp.getWidth() / 2;
		dirtyDIR.bottom = directionCenter.y + dstDirBmp.getHeight() / 2;
		// The connection icon sits at a fixed pixel position that does not follow the screen size.
		dirtyWifi.left = 300; // 显示在右上位置
		dirtyWifi.top = 10;
		dirtyWifi.right = dirtyWifi.left + bmpConnOK.getWidth(); // 显示在右上位置
		dirtyWifi.bottom = dirtyWifi.top + bmpConnOK.getHeight();

		// Calculate the lever position, in relative touch also for the touchpoint
		int tmpLeverLeft;
		int tmpLeverTop;
		if (ConstantData.isRelativeTouchOn
				&& relativeTouchAccCenter.y != zeroSpeedPoint.y) {
			// 对相对触控区域加以限制
			tmpLeverLeft = leverCenter.x - bmpLever.getWidth() / 2 + 3;
			// Relative mode: the lever is drawn at the zero-speed point shifted by how far the
			// finger moved from its landing point, e.g. zero y 390, landing y 500, finger y 460
			// gives 390 - 40 = 350; results past the bar's ends are pinned near those ends.
			int tmpDelta = (int) (zeroSpeedPoint.y - (relativeTouchAccCenter.y - leverCenter.y));
			if (tmpDelta > accRightBottom.y) {
				leverCenter.y = tmpLeverTop = accRightBottom.y
						- bmpLever.getHeight() / 2 + 1;
			} else if (tmpDelta < accLeftTop.y) {
				leverCenter.y = tmpLeverTop = accLeftTop.y
						- bmpLever.getHeight() / 2 + 1;
			} else {
				tmpLeverTop = tmpDelta - bmpLever.getHeight() / 2 + 1;
			}
		} else {
			tmpLeverLeft = leverCenter.x - bmpLever.getWidth() / 2 + 3;
			tmpLeverTop = leverCenter.y - bmpLever.getHeight() / 2 + 1;
		}

		try {
			// If lockCanvas returns null, the drawing throws, the exception is swallowed and the
			// null check in finally skips the unlock.
			canvas = sfh.lockCanvas(dirtyACC); // 锁定画布绘画

			// Re-position the dirty area in case that screen is resized by soft
			// keyboard
			dirtyACC.left = accAreaCenter.x - bmpBar.getWidth() / 2;
			dirtyACC.top = accAreaCenter.y - bmpBar.getHeight() / 2;
			dirtyACC.right = accAreaCenter.x - bmpBar.getWidth() / 2 + bmpBar.getWidth();
			dirtyACC.bottom = accAreaCenter.y - bmpBar.getHeight() / 2 + bmpBar.getHeight();

			canvas.drawBitmap(bmpBar, dirtyACC.left, dirtyACC.top, null); // 绘制电台

			canvas.drawBitmap(bmpLever, tmpLeverLeft, tmpLeverTop, null);
		} catch (Exception e) {
		} finally {
			if (canvas != null)
				try {
					sfh.unlockCanvasAndPost(canvas);// 结束锁定显示,并提交改变.
				} catch (Exception e2) {
				}
		}

		try {
			canvas = sfh.lockCanvas(dirtyDIR); // 锁定画布绘画
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawBitmap(dstDirBmp, dirtyDIR.left, dirtyDIR.top, paint); // 绘制电台
			// From here on the wheel is drawn in SRC mode, so its transparent pixels replace the
			// previous frame's pixels in the rectangle instead of blending over them; the first
			// draw used CLEAR.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		} catch (Exception e) {
		} finally {
			if (canvas != null)
				try {
					sfh.unlockCanvasAndPost(canvas);// 结束锁定显示,并提交改变.
				} catch (Exception e2) {
				}
		}

		try {
			canvas = sfh.lockCanvas(dirtyWifi); // 锁定画布绘画
			// Shows the broken-link icon while no TCP socket is set.
			if (socketServer == null)
				canvas.drawBitmap(bmpConnBroken, 300, 10, null); // 绘制Wifi
			else
				canvas.drawBitmap(bmpConnOK, 300, 10, null); // 绘制Wifi
		} catch (Exception e) {
		} finally {
			if (canvas != null)
				try {
					sfh.unlockCanvasAndPost(canvas);// 结束锁定显示,并提交改变.
				} catch (Exception e2) {
				}
		}
	}

	@Override
	public void run() {
		// Frame pacing: sleeps 100 ms minus the draw time, so a 30 ms draw waits 70 ms and a draw
		// over 100 ms loops without sleeping.
		while (drawFlag) {
			Date d = new Date();
			draw();
			long dt = new Date().getTime() - d.getTime();
			long wt = 100 - dt;
			try {
				Thread.sleep(Math.max(0, wt));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Posts a MSG_SEND_BY_TIMER message every ConnectData.SEND_TIMER milliseconds until
	 * isTimerEnable is cleared.
	 */
	public class SendUDPMsgTimerRunnable implements Runnable {
		@Override
		public void run() {
			while (isTimerEnable) {
				try {
					Message message = new Message();

					Thread.sleep(ConnectData.SEND_TIMER);
					message.what = MSG_SEND_BY_TIMER;
					handlerSendUDPMsgTimer.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the looper of the thread that constructs
	 * the view and timer ticks run there, not on the timer thread.
	 */
	Handler handlerSendUDPMsgTimer = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case MSG_SEND_BY_TIMER:
				// A single space keeps the TCP link active; write failures are ignored.
				if (socketServer != null) {
					try {
						sendTCPNullMsg(socketServer);
					} catch (Exception e) {
					}
				}
				if (udpSocket == null) {
					isMsgSend = false;
					break;
				}
				// If a touch already sent a frame since the last tick, this tick only clears the
				// flag. Otherwise the current msgData is sent again, so the car keeps getting
				// frames while nothing moves.
				synchronized (msgData) {
					if (isMsgSend) {
						isMsgSend = false;
					} else {
						try {
							sendUDPMsg(udpSocket, msgData, isSendABS);
						} catch (Exception e) {
						}
					}
				}
				break;		
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Builds a text frame from data and, if throttling allows, sends it on the static udpSocket to
	 * ConnectData.SEND_IP and SEND_UDP_PORT. A frame goes out when more than 100 ms passed since
	 * the last send or any of the first iChannelNum channels of msgData differs by more than 10
	 * from lastMsgData; otherwise the call sends nothing. Only a completed send updates
	 * lastMsgData and lastSendTime, so a skipped or failed send is retried by the next call.
	 */
	public void sendUDPMsg(DatagramSocket socket, final int data[],
			boolean isSendABSFlag) throws IOException 
			{
			String msgString;
			String strABS;
			
			long times = System.currentTimeMillis();
			// seqNo increments on every call, including calls that are throttled or skipped. The
			// receiver can therefore see gaps in the sequence.
			seqNo += 1;
			// Resolved on every call, before the throttling check.
			InetAddress iaddr = InetAddress
					.getByName(ConnectData.SEND_IP);
			synchronized (msgData) {
				// ABS frames start with #4 and carry the ABS level as two digits (5 becomes 05)
				// after the four channels; plain frames start with #0. Both end with seqNo, the
				// millisecond clock and #, e.g. #0,1500,1750,1500,1500,12,<ms>#.
				if (currentPL.iABS != ConstantData.ABS_OFF && isSendABSFlag) {
					if (currentPL.iABS < 10) {
						strABS = "0" + String.valueOf(currentPL.iABS);
					} else {
						strABS = String.valueOf(currentPL.iABS);
					}
				msgString = "#4," + String.valueOf(data[0]) + "," + String.valueOf(data[1]) + "," + String.valueOf(data[2]) + "," + String.valueOf(data[3]) + "," + strABS  + "," + seqNo + "," + times + "#";
					Log.i("ABSMSG", "正在发送ABS数据信息的 msgString ==" + msgString);
				} else {
					msgString = "#0," + String.valueOf(data[0]) + "," + String.valueOf(data[1]) + "," + String.valueOf(data[2]) + "," + String.valueOf(data[3]) + "," + seqNo  + "," + times + "#";
					Log.i("ABSMSG", "正在发送方向盘的数据信息的 msgString ==" + msgString);
				}

				// Judge the difference
				boolean differFlag = false;
				// Compares the shared msgData, not the data argument, with the last values sent.
				for (int i = 0; i < currentPL.iChannelNum; i++) {
					if (Math.abs(msgData[i] - lastMsgData[i]) > 10) {
						differFlag = true;
						break;
					}
				}

				sendTime = System.currentTimeMillis();

				if (sendTime - lastSendTime > 100 || differFlag) // 超过100ms或数据有变化时发送
				{
					// Returns before sending and before updating lastSendTime, so each later call
					// tries again.
					if (!isUDPConnected) {
						Log.d("sendUDPMsg", "send message failed due to socket is not connected");
						return;
					}
					byte[] sndData = msgString.getBytes();					
					Log.i("sendUDPMsg","正在发送的数据信息的 sndData[].length  ==" + sndData.length);

					DatagramPacket pack = new DatagramPacket(sndData,sndData.length, iaddr, ConnectData.SEND_UDP_PORT);
					udpSocket.send(pack);

					// Copy the data for future use
					for (int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++) {
						lastMsgData[i] = msgData[i];
					}
					lastSendTime = sendTime;
				}
			}
		}

	/**
	 * TCP variant of the same framing and throttling without the sequence and time fields; it
	 * writes to socketLocal and returns without updating lastMsgData when the socket is flagged
	 * bad or not connected.
	 */
	public void sendMsgOld(Socket socketLocal, final int data[],
			boolean isSendABSFlag) throws IOException {

		String msgString;
		String strABS;

		synchronized (msgData) {
			if (currentPL.iABS != ConstantData.ABS_OFF && isSendABSFlag) {
				if (currentPL.iABS < 10) {
					strABS = "0" + String.valueOf(currentPL.iABS);
				} else {
					strABS = String.valueOf(currentPL.iABS);
				}
				msgString = "#4," + String.valueOf(data[0]) + ","
						+ String.valueOf(data[1]) + ","
						+ String.valueOf(data[2]) + ","
						+ String.valueOf(data[3]) + "," + strABS + "#";
			} else {
				msgString = "#0," + String.valueOf(data[0]) + ","
						+ String.valueOf(data[1]) + ","
						+ String.valueOf(data[2]) + ","
						+ String.valueOf(data[3]) + "#";
			}

			// Judge the difference
			boolean differFlag = false;
			for (int i = 0; i < currentPL.iChannelNum; i++) {
				if (Math.abs(msgData[i] - lastMsgData[i]) > 10) {
					differFlag = true;
					break;
				}
			}

			sendTime = System.currentTimeMillis();

			if (sendTime - lastSendTime > 100 || differFlag) // 超过100ms或数据有变化时发送
			{
				// socket doesn't close or disconnect
				if (isSocketOK && socketLocal.isConnected()) {
					// The writer wraps the socket's stream anew on each call and is flushed at
					// once, so nothing stays buffered between calls.
					writer = new BufferedWriter(new OutputStreamWriter(
							socketLocal.getOutputStream()));
					writer.write(msgString);
					writer.flush();
				} else {
					return;
				}

				// Copy the data for future use
				for (int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++) {
					lastMsgData[i] = msgData[i];
				}

				lastSendTime = sendTime;

			}
		}
	}

	// Send a single space over the TCP socket
	public void sendTCPNullMsg(Socket socketLocal) throws IOException {
		String msgString = " ";

		// socket doesn't close or disconnect
		if (isSocketOK && socketLocal.isConnected()) {
			writer = new BufferedWriter(new OutputStreamWriter(
					socketLocal.getOutputStream()));
			writer.write(msgString);
			writer.flush();
		} else {
			return;
		}
	}

	/**
	 * Tests whether a point lies on the throttle bar, with a 50 px margin above and below in which
	 * the point's y is moved onto the nearest bar edge; the argument is changed in place. Before
	 * testing, it narrows the bar by 30 px on each side while real-time configuration is on and
	 * restores it when off. E.g. with the bar spanning y 270 to 470, a touch at y 240 becomes 270
	 * and counts as inside, while a touch at 210 does not.
	 */
	private boolean isInAccZone(Point touchPoint) {
		boolean inZone = false;
		int tmp = 30;

		if (isInRealTimeCfg) {
			if (!isAccAreaModified) {
				accLeftTop.x += tmp;
				accRightBottom.x -= tmp;
				isAccAreaModified = true;
			}
		}

		else {
			if (isAccAreaModified) {
				accLeftTop.x -= tmp;
				accRightBottom.x += tmp;
				isAccAreaModified = false;
			}

		}

		if (accLeftTop.x <= touchPoint.x && accRightBottom.x >= touchPoint.x) {
			if (accLeftTop.y <= touchPoint.y
					&& accRightBottom.y >= touchPoint.y) {
				inZone = true;
			} else if (accLeftTop.y > touchPoint.y
					&& accLeftTop.y - 50 < touchPoint.y) // snap touches just above the bar
			{
				touchPoint.y = accLeftTop.y;
				inZone = true;
			} else if (accRightBottom.y < touchPoint.y
					&& accRightBottom.y + 50 > touchPoint.y) {
				// snap touches just below the bar
				touchPoint.y = accRightBottom.y;
				inZone = true;
			}
		}

		return inZone;
	}

	private boolean isInDirectionZone(Point touchPoint) {
		boolean inZone = false;
		// Accepts points within 4/3 of the wheel radius from its center and strictly above the
		// center; the limit uses integer arithmetic, so radius 100 gives 133 px.
		double distanceToRight = Math.sqrt(Math.pow(directionCenter.x
				- touchPoint.x, 2)
				+ Math.pow(directionCenter.y - touchPoint.y, 2));
		if (distanceToRight <= (directionRadius * 4 / 3)
				&& touchPoint.y < directionCenter.y) {
			inZone = true;
		}

		return inZone;
	}

	/**
	 * Lays out the controls from the surface size, the bitmap sizes and the profile's control
	 * mode: the two plain touch modes put the wheel at the right and the bar at the left, the
	 * reversed mode swaps them, and any other mode keeps the earlier wheel and bar positions. E.g.
	 * 800x480 with a 200x200 wheel and an 80x200 bar gives wheel center (680, 400), bar rectangle
	 * (50, 270) to (130, 470) and zero-speed y 390.
	 */
	private void processChnRev(int width, int height) {
		int widthDirect = (int) (bmpDirStrech * bmpDirection.getWidth());
		int heightDirect = (int) (bmpDirStrech * bmpDirection.getHeight());
		int widthBar = (int) (bmpBarStrechX * bmpBar.getWidth());
		int heightBar = (int) (bmpBarStrechY * bmpBar.getHeight());
		int leverWidth = (int) (bmpLeverStrech * bmpLever.getWidth());
		int leverHeight = (int) (bmpLeverStrech * bmpLever.getHeight());

		directionRadius = widthDirect / 2;

		if (currentPL.iControlMode == ConstantData.BASIC_TOUCH_MODE
				|| currentPL.iControlMode == ConstantData.BASIC_RELATIVE_TOUCH_MODE) {
			directionCenter.x = width - widthDirect / 2 - OFFSET_DIR_RIGHT;
			// Adding OFFSET_DIR_BOTTOM puts the wheel's bottom 20 px past the surface's bottom
			// edge.
			directionCenter.y = height - heightDirect / 2 + OFFSET_DIR_BOTTOM;
			// Mode 2 and 3, direction control on right
			accAreaCenter.x = widthBar / 2 + OFFSET_ACC_LEFT;
			accAreaCenter.y = height - heightBar / 2 - OFFSET_ACC_BOTTOM;
			accLeftTop.x = OFFSET_ACC_LEFT;
			accLeftTop.y = height - heightBar - OFFSET_ACC_BOTTOM;
			accRightBottom.x = widthBar + OFFSET_ACC_LEFT;
			accRightBottom.y = height - OFFSET_ACC_BOTTOM;
			zeroSpeedPoint.x = accAreaCenter.x;
			// The zero-speed point lies (1 - accRatio) of the bar height above the bar's bottom:
			// 480 - 200*0.4 - 10 = 390 in the example above.
			zeroSpeedPoint.y = (int) (height - heightBar * (1 - accRatio)
					- OFFSET_ACC_BOTTOM);
		} else if (currentPL.iControlMode == ConstantData.BASIC_TOUCH_REV_MODE) {
			directionCenter.x = widthDirect / 2 + OFFSET_DIR_LEFT;
			directionCenter.y = height - heightDirect / 2 + OFFSET_DIR_BOTTOM;
			// Mode 4, direction control on left
			accAreaCenter.x = width - widthBar / 2 - OFFSET_ACC_RIGHT;
			accAreaCenter.y = height - heightBar / 2 - OFFSET_ACC_BOTTOM;
			accLeftTop.x = width - widthBar - OFFSET_ACC_RIGHT;
			accLeftTop.y = height - heightBar - OFFSET_ACC_BOTTOM;
			accRightBottom.x = width - OFFSET_ACC_RIGHT;
			accRightBottom.y = height - OFFSET_ACC_BOTTOM;
			zeroSpeedPoint.x = accAreaCenter.x;
			zeroSpeedPoint.y = (int) (height - heightBar * (1 - accRatio)
					- OFFSET_ACC_BOTTOM);
		}

		// The lever starts at rest on the zero-speed point.
		leverCenter.x = zeroSpeedPoint.x;
		leverCenter.y = zeroSpeedPoint.y;

		// These cached positions use the raw bitmap sizes, not the stretched ones.
		accLeft = accAreaCenter.x - bmpBar.getWidth() / 2;
		accTop = accAreaCenter.y - bmpBar.getHeight() / 2;
		leverLeft = leverCenter.x - bmpLever.getWidth() / 2 + 3;
		leverTop = leverCenter.y - bmpLever.getHeight() / 2 + 1;
		dirLeft = directionCenter.x - bmpDirection.getWidth() / 2;
		dirTop = directionCenter.y - bmpDirection.getHeight() / 2;
		wifiLeft = 300; // 显示在右上位置
		wifiTop = 10;

		// Reset the relative touch centers
		if (ConstantData.isRelativeTouchOn) {
			// Relative centers start on the resting positions so draw() shows the lever at rest.
			relativeTouchAccCenter.x = leverCenter.x;
			relativeTouchAccCenter.y = leverCenter.y;

			relativeTouchDirCenter.x = directionCenter.x;
			relativeTouchDirCenter.y = directionCenter.y;
		}
	}

	/**
	 * Converts the profile's percentage settings into pulse-width tables and resets msgData to
	 * each channel's trimmed midpoint, with channels past iChannelNum set to 1500. Returns false
	 * and changes nothing when the profile has no channels. E.g. trim 10 gives midpoint 1550, EPA
	 * +100 gives 2000, EPA -80 gives 1100, D/R 80 gives a span of 400 and EXP 50 gives 0.5.
	 */
	public static boolean commitConfig() {
		if (currentPL.iChannelNum > 0) {
			for (int i = 0; i < currentPL.iChannelNum; i++) {
				// the corresponding range is 1000us~2000us
				iMidPoint[i] = (int) (currentPL.iTrim[i] / 100.0f
						* DEFAULT_SCALE + DEFAULT_MID_POINT);
				iEPAPositive[i] = (int) (currentPL.iEPAPositive[i] / 100.0f
						* DEFAULT_SCALE + DEFAULT_MID_POINT);
				iEPANegative[i] = (int) (currentPL.iEPANegative[i] / 100.0f
						* DEFAULT_SCALE + DEFAULT_MID_POINT);

				iDR[i] = (int) (currentPL.iDR[i] / 100.0f * DEFAULT_SCALE);
				bChnRev[i] = currentPL.bChannelReverse[i];
				iEXP[i] = currentPL.iEXPControl[i] / 100.0f;

				synchronized (msgData) {
					msgData[i] = iMidPoint[i];
				}
			}

			if (currentPL.iChannelNum < ConstantData.MAX_CHANNEL_NUM) {
				synchronized (msgData) {
					for (int i = currentPL.iChannelNum; i < ConstantData.MAX_CHANNEL_NUM; i++) {
						msgData[i] = DEFAULT_MID_POINT;
					}
				}
			}

			return true;
		} else {
			return false;
		}
	}

	// 如有油门触控区域偏移，手指和控制拉杆位置不完全一致。
	private int processACC(Point touchPoint, Point accCenter) {
		// Maps the lever's distance from accCenter to a throttle pulse width. Distance below the
		// center is divided by 40% of the bar height and distance above by 60% (with accRatio
		// 0.6), capped at 1, then shaped by y = x^t. Below the center (above it when the channel
		// is reversed) the output drops by y*500 and sets isSendABS; on the other side it rises by
		// y times the D/R span. The result is clamped to the EPA limits.
		double dOut = 0;
		int iTemp = DEFAULT_MID_POINT;

		if (isInRealTimeCfg) {
			if (!isAccAreaModified) {
				accLeftTop.x += 30;
				accRightBottom.x -= 30;
				isAccAreaModified = true;
			}
		}

		else {
			if (isAccAreaModified) {
				accLeftTop.x -= 30;
				accRightBottom.x += 30;
				isAccAreaModified = false;
			}

		}

		// 计算响应曲线
		double t = Math.pow(4, iEXP[ConstantData.CHANNEL_ACC] * -1);
		double x = 0;

		// E.g. bar height 200: a lever 40 px below the center gives x = 40/80 = 0.5, and 40 px
		// above gives 40/120 = 0.33.
		if (accCenter.y <= touchPoint.y) {
			x = Math.abs((double) (accCenter.y - touchPoint.y)
					/ (bmpBar.getHeight() * (1 - accRatio)));
		} else {
			x = Math.abs((double) (accCenter.y - touchPoint.y) / (bmpBar.getHeight() * accRatio));
		}

		// 修正X
		if (x > 1) {
			x = 1;
		}

		double y = Math.pow(x, t);

		// 判定正反转方向
		if (!bChnRev[ConstantData.CHANNEL_ACC])
		// 若方向为正转
		{

			if (accCenter.y < touchPoint.y) {
				isSendABS = true;
				// The lowering side uses the full 500 span rather than the D/R span.
				dOut = y * DEFAULT_SCALE;
				iTemp = (int) (iMidPoint[ConstantData.CHANNEL_ACC] - dOut);
			} else {
				isSendABS = false;
				dOut = y * iDR[ConstantData.CHANNEL_ACC];
				iTemp = (int) (iMidPoint[ConstantData.CHANNEL_ACC] + dOut);
			}
		} else
		// 若方向为反转
		{
			if (accCenter.y > touchPoint.y) {
				isSendABS = true;
				dOut = y * DEFAULT_SCALE;
				iTemp = (int) (iMidPoint[ConstantData.CHANNEL_ACC] - dOut);
			} else {
				isSendABS = false;
				dOut = y * iDR[ConstantData.CHANNEL_ACC];
				iTemp = (int) (iMidPoint[ConstantData.CHANNEL_ACC] + dOut);
			}
		}

		// E.g. midpoint 1500, D/R 500 and y 1 give 2000, which an EPA of +80 (1900) clamps to
		// 1900.
		if (iEPANegative[ConstantData.CHANNEL_ACC] > iTemp) {
			iTemp = iEPANegative[ConstantData.CHANNEL_ACC];
		} else if (iEPAPositive[ConstantData.CHANNEL_ACC] < iTemp) {
			iTemp = iEPAPositive[ConstantData.CHANNEL_ACC];
		}

		return iTemp;
	}

	private int processDIR(Point touchPoint, Point dirCenter) {

		// Turns the finger position into a wheel angle stored in rotateDegree, which draw() also
		// uses, and then into a steering pulse width. In relative mode the angle is 60 degrees
		// times the horizontal offset from dirCenter over the radius, with the offset capped at
		// plus or minus the radius: radius 100 and offset 50 give 30 degrees. Otherwise the native
		// getDegreeNDK result is capped at plus or minus maxRotateDegree, and equal y values give
		// 0 without the call.
		double dOut = 0;
		int iTemp = DEFAULT_MID_POINT;
		// A new JniEngine is created on every call.
		JniEngine jniEngine = new JniEngine();

		if (ConstantData.isRelativeTouchOn) {
			float tmpDelta = touchPoint.x - dirCenter.x;
			if (tmpDelta > directionRadius)
			{
				tmpDelta = directionRadius;
			} else if (tmpDelta < -1 * directionRadius) {
				tmpDelta = -1 * directionRadius;
			}

			if (tmpDelta != 0) {
				rotateDegree = 60 * (tmpDelta / directionRadius);
			} else {
				rotateDegree = 0;
			}
		} else {
			// 计算旋转角度以解决除0异常的问题
			if (dirCenter.y - touchPoint.y != 0) {
				rotateDegree = (float) jniEngine.getDegreeNDK(touchPoint.x,
						touchPoint.y, dirCenter.x, dirCenter.y);

				if (rotateDegree > maxRotateDegree) {
					rotateDegree = maxRotateDegree;
				} else if (rotateDegree < -1 * maxRotateDegree) {
					rotateDegree = -1 * maxRotateDegree;
				}
			} else {
				rotateDegree = 0;
			}

		}

		// 计算响应曲线
		double t = Math.pow(4, iEXP[ConstantData.CHANNEL_DIR] * -1);
		// E.g. 30 degrees gives x = 0.5; with EXP 0 and D/R 500 the output is 1500 plus or minus
		// 250.
		double x = Math.abs(rotateDegree / maxRotateDegree);

		// 修正X
		if (x > 1) {
			x = 1;
		}

		double y = Math.pow(x, t);

		// 判定正反转方向
		if (!bChnRev[ConstantData.CHANNEL_DIR])
		// 若方向为正转
		{
			// Both sides scale by D/R; only the sign depends on the angle's sign and the reverse
			// flag, and a zero angle gives the midpoint either way.
			if (0 > rotateDegree) {
				dOut = y * iDR[ConstantData.CHANNEL_DIR];
				iTemp = (int) (iMidPoint[ConstantData.CHANNEL_DIR] - dOut);
			} else {
				dOut = y * iDR[ConstantData.CHANNEL_DIR];
				iTemp = (int) (iMidPoint[ConstantData.CHANNEL_DIR] + dOut);
			}
		} else
		// 若方向为反转
		{
			if (0 < rotateDegree) {
				dOut = y * iDR[ConstantData.CHANNEL_DIR];
				iTemp = (int) (iMidPoint[ConstantData.CHANNEL_DIR] - dOut);
			} else {
				dOut = y * iDR[ConstantData.CHANNEL_DIR];
				iTemp = (int) (iMidPoint[ConstantData.CHANNEL_DIR] + dOut);
			}
		}

		// Clamped to the steering channel's EPA limits, as in processACC.
		if (iEPANegative[ConstantData.CHANNEL_DIR] > iTemp) {
			iTemp = iEPANegative[ConstantData.CHANNEL_DIR];
		} else if (iEPAPositive[ConstantData.CHANNEL_DIR] < iTemp) {
			iTemp = iEPAPositive[ConstantData.CHANNEL_DIR];
		}

		return iTemp;
	}

	/**
	 * Decodes a raw resource as RGB_565, two bytes per pixel with no alpha, and closes the stream
	 * even when decoding throws.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}
}
