/*
 * Turns touches on two on-screen controls, a vertical throttle bar and the upper half of a
 * steering wheel, into servo pulse widths in microseconds and writes them to a socket as text
 * frames; drawing is left to BasicGLRenderer. surfaceCreated decodes the bitmaps, lays out both
 * zones with processChnRev from the static screen size, and starts a timer thread. onTouchEvent
 * follows each pointer id in mPointers, picks a zone per finger, computes pulses with processACC
 * or processDIR from the per-channel tables that commitConfig fills, stores them in the shared
 * msgData and calls sendMsg. On each timer tick, handlerSendMsgTimer resends msgData unless a
 * touch has sent since the previous tick. msgData is the lock shared by touch handling, the
 * handler and commitConfig.
 */
package glzt.wificar.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.VelocityTracker;

import glzt.util.ConnectData;
import glzt.util.ConstantData;
import glzt.util.ProfileList;
import glzt.util.jni.JniEngine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;

class BasicGLSurfaceView extends GLSurfaceView {

    /**
     * Pixel margins that processChnRev uses to place the wheel and the bar from the screen edges;
     * the bottom margin of the wheel is added, so its centre sits below the half-height line and
     * part of the wheel falls off the bottom edge.
     */
    protected static final int OFFSET_DIR_BOTTOM = 20;
    protected static final int OFFSET_DIR_LEFT = 20;
    protected static final int OFFSET_DIR_RIGHT = 20;
    protected static final int OFFSET_ACC_BOTTOM = 10;
    protected static final int OFFSET_ACC_LEFT = 50;
    protected static final int OFFSET_ACC_RIGHT = 45;
    /**
     * Highest pointer id that gets a PointerState slot; fingers with larger ids are ignored.
     */
    protected static final int MAX_TOUCHPOINTS = 2;
    /**
     * Values kept in PointerState.zoneFlag to record which control a finger is driving; 0 means
     * none, so a release is handled only once.
     */
    protected static final int ACC_ZONE = 1;
    protected static final int DIR_ZONE = 2;
    /**
     * Limits in pixels per second, compared with tracker velocities scaled by 1000 in
     * onTouchEvent.
     */
    protected static final int MAX_VELOCITY_X = 2000;
    protected static final int MAX_VELOCITY_Y = 2000;
    protected static final int MSG_RT_TRM_UP = 4010;
    protected static final int MSG_RT_TRM_DOWN = 4011;
    protected static final int MSG_RT_TRM_LEFT = 4012;
    protected static final int MSG_RT_TRM_RIGHT = 4013;
    protected static final int MSG_RT_DR_UP = 4020;
    protected static final int MSG_RT_DR_DOWN = 4021;
    protected static final int MSG_RT_DR_LEFT = 4022;
    protected static final int MSG_RT_DR_RIGHT = 4023;
    /**
     * Message code that the timer thread posts to handlerSendMsgTimer.
     */
    protected static final int MSG_SEND_BY_TIMER = 4001;
    /**
     * Neutral pulse in microseconds; DEFAULT_SCALE is the half-span, so a percentage of 100 maps
     * to 1500 + 500 = 2000 and -100 maps to 1000.
     */
    protected static final int DEFAULT_MID_POINT = 1500;
    protected static final int DEFAULT_SCALE = 500;
    /**
     * Interval in ms between keep-alive ticks of SendMsgTimerRunnable.
     */
    private static final int SEND_TIMER = 200;

    //创建档案列表实体类
    public static ProfileList currentPL = new ProfileList();
    //屏幕宽度
    public static int screenWidth = 0;
    //屏幕高度
    public static int screenHeight = 0;
    public static String button_str;

    /**
     * Velocities carried between events and tested against MAX_VELOCITY_X/Y; a slot whose value is
     * above either limit is skipped for that event.
     */
    private int mMaxVelocityX = 0;
    private int mMaxVelocityY = 0;

    // 实时配置开关
    static public boolean isInRealTimeCfg = false;
    // 实时配置后需要对加速度区域进行修改
    private static boolean isAccAreaModified = false;

    // 存储EPA正端点，单位为us，范围为1000~2000
    private static int iEPAPositive[] = new int[ConstantData.MAX_CHANNEL_NUM];
    // 存储EPA负端点，单位为us，范围为1000~2000
    private static int iEPANegative[] = new int[ConstantData.MAX_CHANNEL_NUM];
    // 存储中心点，单位为us，范围为1500
    private static int iMidPoint[] = new int[ConstantData.MAX_CHANNEL_NUM];
    // 存储DR，范围为0~500
    private static int iDR[] = new int[ConstantData.MAX_CHANNEL_NUM];
    // 存储EXP，范围为0~1
    private static float iEXP[] = new float[ConstantData.MAX_CHANNEL_NUM];
    // 存储通道正反
    private static boolean bChnRev[] = new boolean[ConstantData.MAX_CHANNEL_NUM];
    // socket defination for use of sending message to wifi module
    public static Socket socketServer = null;
    // 前后驱动光标
    private Bitmap bmpBar;// 滑杆
    private Matrix matrixBar;

    private Bitmap bmpLever;// 推杆
    private Matrix matrixLever;

    private Bitmap bmpConnOK;          //无线连接成功标志
    private Bitmap bmpConnBroken;      //无线连接断开标志

    // store the accACC value and DIRACC value in protocol format
    private static boolean isMsgSend = false;
    /**
     * Current pulse width per channel, in the order the frame sends them, starting at neutral;
     * also used as the lock for every read and write of the send state.
     */
    private static int msgData[] = {DEFAULT_MID_POINT,
            DEFAULT_MID_POINT,
            DEFAULT_MID_POINT,
            DEFAULT_MID_POINT};
    /**
     * Copy of msgData taken at the last successful write; sendMsg compares against it to decide
     * whether a change is large enough to send at once.
     */
    private static int lastMsgData[] = new int[ConstantData.MAX_CHANNEL_NUM];
    /**
     * Time in ms of the last write; sendTime is the time of the current attempt.
     */
    private static long lastSendTime = 0;
    private static long sendTime = 0;
    /**
     * Rebuilt around the socket's output stream on every write.
     */
    private BufferedWriter writer;

    // flag for is send abs at present
    private static boolean isSendABS = false;
    // 方向
    private Bitmap bmpDirection;
    private Matrix matrixDir;

    // 手机被去触点数量
    private int mCurNumPointers;
    // The pointers associated with ids.  The mPointers array contains
    // the identifier of the pointer which leads to the index into mPointers
    // from an event pointer id.
    private final ArrayList<PointerState> mPointers = new ArrayList<PointerState>();

    // The maximum number of touch points and the current number of pointers down.
    private int mMaxNumPointers;
    /**
     * False only when the current event is ACTION_UP or ACTION_CANCEL; gates every press branch in
     * onTouchEvent.
     */
    private boolean mCurDown;

    // The scale factor that is used to scale
    private float screenScale = 1.0f;
    private float screenStretchX = 1.0f;
    private float screenStretchY = 1.0f;

    // 方向盘圆心坐标及半径
    private Point directionCenter = new Point();
    /**
     * Half the scaled wheel width; isInDirectionZone accepts touches up to 4/3 of it from
     * directionCenter.
     */
    private int directionRadius;
    // 加速度区域中心点X/Y坐标，区域左边/右上边，右边/下边坐标,零速度点
    private Point accAreaCenter = new Point();
    /**
     * Hit box of the throttle bar; while isInRealTimeCfg is on, both x edges move 30 px inward,
     * tracked by isAccAreaModified so the shift is applied once.
     */
    private Point accLeftTop = new Point();
    private Point accRightBottom = new Point();
    /**
     * Bar point that yields neutral throttle: 40% of the bar height above its bottom, since
     * accRatio 0.6 of the height lies above it.
     */
    private Point zeroSpeedPoint = new Point();
    /**
     * Where the lever knob sits: at the bar's x and the finger's y while throttling, and back on
     * zeroSpeedPoint on release.
     */
    private Point leverCenter = new Point();

    // 方向盘旋转角度
    private float rotateDegree = 0;
    /**
     * Wheel angle at which steering saturates; processDIR clamps rotateDegree to ±60 and divides
     * by it.
     */
    private float maxRotateDegree = 60; // 方向盘最大旋转角度
    /**
     * Scale factors applied to bitmap sizes in processChnRev; all start at 1.
     */
    private float bmpDirStrech = 1;
    private float bmpBarStrechX = 1;
    private float bmpBarStrechY = 1;
    private float bmpLeverStrech = 1;

    /**
     * Top-left draw positions worked out at the end of processChnRev.
     */
    int accLeft = 0;
    int accTop = 0;
    int leverLeft = 0;
    int leverTop = 0;
    int dirLeft = 0;
    int dirTop = 0;
    int wifiLeft = 0;
    int wifiTop = 0;

    private SurfaceHolder sfh;

    private Paint paint;

    private Thread threadDraw;
    private Thread threadTimer;
    private boolean drawFlag;
    private Canvas canvas;
    /**
     * Share of the bar height above zeroSpeedPoint; processACC divides upward travel by height*0.6
     * and downward travel by height*0.4, so both ends of the bar reach full scale.
     */
    private static float accRatio = 0.6f;
    private Rect dirtyACC;
    private Rect dirtyDIR;
    private Rect dirtyWifi;

    private Bitmap bmpBackground;

    // pulse width that is used to send message for protocol format
    private int iAccPulseWidth;
    /**
     * Most recent pulses computed for the throttle and steering channels.
     */
    private int iDirPulseWidth;

    /**
     * State for one pointer id: a trace of positions (NaN pairs mark a lift), a velocity tracker,
     * the latest sample, and zoneFlag, which remembers which control the finger owns.
     */
    public static class PointerState {
        // X/Y trace for the pointer.  This list is cleared when the
        // pointer first goes down and accumulates entries as it moves.
        private final ArrayList<Float> mXs = new ArrayList<Float>();
        private final ArrayList<Float> mYs = new ArrayList<Float>();

        // Most recent velocity.
        private VelocityTracker mVelocity;

        // Current pointer data.
        private boolean mCurDown;
        private int mCurX;
        private int mCurY;
        private float mCurPressure;
        private float mCurSize;
        private int mCurWidth;
        private int zoneFlag;
    }

    /**
     * Passes only the context to the superclass. Slot 0 is created up front so the first finger of
     * a gesture always has state, and the GL ES 2 version is set before setRenderer, which
     * GLSurfaceView requires.
     */
    public BasicGLSurfaceView(Context context, AttributeSet attrs) {
        super(context);

        Log.v("Mike144", "BasicGLSurfaceView");
        setKeepScreenOn(true);// 保持屏幕点亮

        sfh = this.getHolder();
        sfh.addCallback(this);

        paint = new Paint();// 创建画笔
        paint.setAntiAlias(true);// 去除毛刺
        setFocusable(true);
        setFocusableInTouchMode(true);

        PointerState ps = new PointerState();
        ps.mVelocity = VelocityTracker.obtain();
        mPointers.add(ps);

        // Create an OpenGL ES 2.0 context.
        setEGLContextClientVersion(2);

        // Set the Renderer for drawing on the GLSurfaceView
        setRenderer(new BasicGLRenderer(context));
    }

    /**
     * Bitmaps must be decoded before processChnRev, which reads their sizes; screenWidth and
     * screenHeight must already be set by the owner, or the zones are laid out for a 0x0 screen.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        bmpDirection = BitmapFactory.decodeResource(getResources(), R.drawable.direct);
        bmpBar = BitmapFactory.decodeResource(getResources(), R.drawable.speed);
        bmpLever = BitmapFactory.decodeResource(getResources(), R.drawable.speed_button);
        bmpConnOK = BitmapFactory.decodeResource(getResources(), R.drawable.wifi);
        bmpConnBroken = BitmapFactory.decodeResource(getResources(), R.drawable.wifi_broken);

        processChnRev(screenWidth, screenHeight);

        threadTimer = new Thread(new SendMsgTimerRunnable());
        // Enabled before start so the loop's first check passes.
        isTimerEnable = true;
        threadTimer.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The timer loop exits after its current sleep.
        isTimerEnable = false;
        super.surfaceDestroyed(holder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The whole event is handled under the mPointers lock, so slot growth and the zone logic
        // below see a consistent list.
        synchronized (mPointers) {
            int action = event.getAction();
            Point touchPoint = new Point();
            int NP = mPointers.size();

            // A new gesture: every slot's trace is cleared and gets a new tracker, and only slot 0
            // is marked down, since the first finger's id is taken to be 0.
            if (action == MotionEvent.ACTION_DOWN) {
                for (int i = 0; i < NP; i++) {
                    PointerState ps = mPointers.get(i);
                    ps.mXs.clear();
                    ps.mYs.clear();
                    ps.mVelocity = VelocityTracker.obtain();
                    ps.mCurDown = false;
                }
                mPointers.get(0).mCurDown = true;

                mMaxNumPointers = 0;
            }

            // The index of the finger that went down is packed into the action bits; for example,
            // a second finger arrives as ACTION_POINTER_DOWN with index 1 in the bits under
            // ACTION_POINTER_INDEX_MASK.
            if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                        MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int id = event.getPointerId(index);
                // Slots are indexed by pointer id and grown on demand, but only up to id
                // MAX_TOUCHPOINTS (at most 3 slots); a finger past that is not followed.
                while (NP <= id && id <= MAX_TOUCHPOINTS) {
                    PointerState ps = new PointerState();
                    ps.mVelocity = VelocityTracker.obtain();
                    mPointers.add(ps);
                    NP++;
            }

            // A finger whose id has no slot is consumed without further processing.
            if (id >= NP) {
                return true;
            }
            PointerState ps = mPointers.get(id);
            ps.mVelocity = VelocityTracker.obtain();
            ps.mCurDown = true;
        }

        int NI = event.getPointerCount();
        // With the gesture over, mCurNumPointers drops to 0; otherwise it equals the event's
        // pointer count.
        mCurDown = action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_CANCEL ? false : true;
        mCurNumPointers = mCurDown ? NI : 0;

        if (mMaxNumPointers < mCurNumPointers) {
            mMaxNumPointers = mCurNumPointers;
        }

        // Updates every pointer in the event that has a slot. computeCurrentVelocity(1) gives
        // pixels per ms, so the ×1000 below yields pixels per second.
        for (int i = 0; i < NI; i++) {
            int id = event.getPointerId(i);
            if (id >= NP) {
                continue;
            }

            PointerState ps = mPointers.get(id);

            ps.mVelocity.addMovement(event);
            ps.mVelocity.computeCurrentVelocity(1);

            // Batched historical samples are appended before the current one, which keeps the
            // trace in time order.
            final int N = event.getHistorySize();
            for (int j = 0; j < N; j++) {
                ps.mXs.add(event.getHistoricalX(i, j));
                ps.mYs.add(event.getHistoricalY(i, j));
            }
            ps.mXs.add(event.getX(i));
            ps.mYs.add(event.getY(i));
            ps.mCurX = (int) event.getX(i);
            ps.mCurY = (int) event.getY(i);
            ps.mCurPressure = event.getPressure(i);
            ps.mCurSize = event.getSize(i);
            // Contact size times a third of the view width, in pixels.
            ps.mCurWidth = (int) (ps.mCurSize * (getWidth() / 3));
        }

        // The lifted finger is marked up in this same event, so the release branch further down
        // resets its control now.
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
            int index = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                    >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            int id = event.getPointerId(index);
            if (id >= NP) {
                return true;
            }
            PointerState ps = mPointers.get(id);
            // Just add something to the trace to indicate that it swhes down now.
            ps.mXs.add(Float.NaN);

            ps.mYs.add(Float.NaN);
            ps.mCurDown = false;
        }

        // On UP or CANCEL every slot still in the event is marked up, which sends each owned
        // control back to neutral below.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            for (int i = 0; i < NI; i++) {
                int id = event.getPointerId(i);
                if (id >= NP) {
                    continue;
                }
                PointerState ps = mPointers.get(id);
                if (ps.mCurDown) {
                    ps.mCurDown = false;
                }
            }
        }

        // Slots are never removed, so this is the largest count reached so far, not the number of
        // fingers down.
        NP = mPointers.size();
        if (NP >= 2) {
            Log.d("onTouchEvent", "too much point founded: " + String.valueOf(NP));
        }

        // Walks every slot, including fingers absent from this event; fingers that are up fall
        // into the release branch, which acts only while zoneFlag is set.
        for (int i = 0; i < NP; i++) {
            PointerState ps = mPointers.get(i);

            // keeps the smaller of the stored and the current velocity
            int velocityTrackerX = ps.mVelocity == null ? 0 :
                    ((int) (ps.mVelocity.getXVelocity() * 1000));
            mMaxVelocityX = mMaxVelocityX <= velocityTrackerX ? mMaxVelocityX : velocityTrackerX;
            int velocityTrackerY = ps.mVelocity == null ? 0 :
                    ((int) (ps.mVelocity.getYVelocity() * 1000));
            mMaxVelocityY = mMaxVelocityY <= velocityTrackerY ? mMaxVelocityY : velocityTrackerY;

            if (mMaxVelocityX > MAX_VELOCITY_X || mMaxVelocityY > MAX_VELOCITY_Y) {
                continue;
            }

            // touchPoint is shared across iterations, and isInAccZone may snap its y onto the bar
            // edge.
            touchPoint.x = ps.mCurX;
            touchPoint.y = ps.mCurY;

            // Press branch: needs both a live gesture and this finger down.
            if (mCurDown && ps.mCurDown) {
                if (isInAccZone(touchPoint)) {// 判断点击点是否在加速控制区
                    // A steering finger has slid onto the bar. Passing the same point twice gives
                    // zero height difference, so processDIR returns the steering midpoint, and
                    // clearing zoneFlag lets the next event take the throttle.
                    if (DIR_ZONE == ps.zoneFlag) {
                        rotateDegree = 0;
                        // process direction:
                        iDirPulseWidth = processDIR(touchPoint, touchPoint);

                        if (ConstantData.INVALID_VALUE == iDirPulseWidth) {
                            Log.e("processDIR", "get invalid pulse width");
                            continue;
                        }

                        ps.zoneFlag = 0;

                        // Without a socket, the computed pulse is not stored in msgData either.
                        if (null == socketServer) {
                            continue;
                        }

                        synchronized (msgData) {
                            msgData[ConstantData.CHANNEL_DIR] = iDirPulseWidth;
                        }

                        try {
                            Log.e("Mike334", "sending message  in SurfaceView");
                            sendMsg(socketServer, msgData, isSendABS);

                            // Tells the next timer tick to skip its resend.
                            isMsgSend = true;
                        } catch (Exception e) {
                            Log.e("Mike334", "send message failed. in SurfaceView");
                        }
                    }

                    else {
                        // Claims the throttle: the knob follows the finger's y, possibly snapped
                        // to the bar edge, at the bar's centre x.
                        ps.zoneFlag = ACC_ZONE;

                        leverCenter.x = accAreaCenter.x;
                        leverCenter.y = touchPoint.y;

                        // process accelerator
                        iAccPulseWidth = processACC(leverCenter, zeroSpeedPoint);

                        if (ConstantData.INVALID_VALUE == iAccPulseWidth) {
                            Log.e("processACC", "get invalid pulse width");
                            continue;
                        }

                        if (null == socketServer) {
                            continue;
                        }

                        synchronized (msgData) {
                            msgData[ConstantData.CHANNEL_ACC] = iAccPulseWidth;
                        }

                        try {
                            // process acc message
                            sendMsg(socketServer, msgData, isSendABS);

                            isMsgSend = true;
                        } catch (Exception e) {
                            Log.e("Mike282", "send message failed. in SurfaceView");
                        }

                    }
                } else if (isInDirectionZone(touchPoint)) {//在方向控制区
                    // A throttle finger has moved into the wheel. Equal points give x = 0 in
                    // processACC, which falls into the non-ABS branch and returns the throttle
                    // midpoint with isSendABS false, whether or not the channel is reversed.
                    if (ACC_ZONE == ps.zoneFlag) {
                        // set lever to zero position
                        leverCenter.x = zeroSpeedPoint.x;
                        leverCenter.y = zeroSpeedPoint.y;

                        ps.zoneFlag = 0;
                        iAccPulseWidth = processACC(touchPoint, touchPoint);

                        if (ConstantData.INVALID_VALUE == iAccPulseWidth) {
                            Log.e("processACC", "get invalid pulse width");
                            continue;
                        }

                        if (null == socketServer) {
                            continue;
                        }

                        synchronized (msgData) {
                            msgData[ConstantData.CHANNEL_ACC] = iAccPulseWidth;
                        }

                        try {
                            sendMsg(socketServer, msgData, isSendABS);

                            isMsgSend = true;
                        } catch (Exception e) {
                            Log.e("Mike423", "send ACC message failed. in SurfaceView");
                        }

                    }
                    else {
                        // Claims steering; the angle is measured around directionCenter.
                        ps.zoneFlag = DIR_ZONE;
                        // process direction:

                        iDirPulseWidth = processDIR(touchPoint, directionCenter);
                        if (ConstantData.INVALID_VALUE == iDirPulseWidth) {
                            Log.e("processDIR", "get invalid pulse width");
                            continue;
                        }

                        if (null == socketServer) {
                            continue;
                        }

                        synchronized (msgData) {
                            msgData[ConstantData.CHANNEL_DIR] = iDirPulseWidth;
                        }

                        try {
                            sendMsg(socketServer, msgData, isSendABS);

                            isMsgSend = true;
                        } catch (Exception e) {
                            Log.e("Mike334", "send message failed. in SurfaceView");
                        }
                    }
                }
            } else if (!ps.mCurDown) {
                if (ACC_ZONE == ps.zoneFlag) {
                    // set lever to zero position
                    leverCenter.x = zeroSpeedPoint.x;
                    leverCenter.y = zeroSpeedPoint.y;

                    ps.zoneFlag = 0;
                    iAccPulseWidth = processACC(touchPoint, touchPoint);

                    if (ConstantData.INVALID_VALUE == iAccPulseWidth) {
                        Log.e("processACC", "get invalid pulse width");
                        continue;
                    }

                    if (null == socketServer) {
                        continue;
                    }

                    synchronized (msgData) {
                        msgData[ConstantData.CHANNEL_ACC] = iAccPulseWidth;
                    }

                    try {
                        sendMsg(socketServer, msgData, isSendABS);

                        isMsgSend = true;
                    } catch (Exception e) {
                        Log.e("Mike282", "send message failed. in SurfaceView");
                    }
                }

                // Equal points give rotateDegree 0 in processDIR, and x^t with x = 0 and t > 0 is
                // 0, so the pulse is the steering midpoint.
                if (DIR_ZONE == ps.zoneFlag) {
                    rotateDegree = 0;
                    ps.zoneFlag = 0;

                    // process direction:
                    iDirPulseWidth = processDIR(touchPoint, touchPoint);

                    if (ConstantData.INVALID_VALUE == iDirPulseWidth) {
                        Log.e("processDIR", "get invalid pulse width");
                        continue;
                    }

                    if (null == socketServer) {
                        continue;
                    }

                    synchronized (msgData) {
                        msgData[ConstantData.CHANNEL_DIR] = iDirPulseWidth;
                    }

                    try {
                        sendMsg(socketServer, msgData, isSendABS);

                        isMsgSend = true;
                    } catch (Exception e) {
                        Log.e("Mike334", "send message failed. in SurfaceView");
                    }
                }
            }
        }

        return true;
      }
    }

    /**
     * Builds a text frame and writes it if enough time has passed or a value moved enough.
     * Throttled frames are dropped, not queued; the timer resends later. A disconnected socket is
     * only logged, while write errors propagate to the caller. The text comes from data, but the
     * change test reads msgData, and every shown caller passes msgData.
     */
    public void sendMsg(Socket socket, int data[], boolean isSendABSFlag) throws IOException {
        String msgString;

        String strDR;

        synchronized (msgData) {
            // ABS mode needs both a configured level and a throttle below zero. For example, data
            // {1500,1800,1500,1500} with level 5 gives "#4,1500,1800,1500,1500,05#"; otherwise the
            // frame is "#0,1500,1800,1500,1500#".
            if ((ConstantData.ABS_OFF != currentPL.iABS) && isSendABSFlag) {
                // Pads the level to two digits.
                if (currentPL.iABS < 10) {
                    strDR = "0" + String.valueOf(currentPL.iABS);
                } else {
                    strDR = String.valueOf(currentPL.iABS);
                }

                msgString = "#" + "4," +
                        String.valueOf(data[0]) + "," +
                        String.valueOf(data[1]) + "," +
                        String.valueOf(data[2]) + "," +
                        String.valueOf(data[3]) + "," + strDR + "#";
            } else {

                msgString = "#" + "0," +
                        String.valueOf(data[0]) + "," +
                        String.valueOf(data[1]) + "," +
                        String.valueOf(data[2]) + "," +
                        String.valueOf(data[3]) + "#";
            }

            // 当各个通道和上次发送的值超过限，则需要立即发送
            boolean differFlag = false;
            // Only the configured channels count toward an immediate send.
            for (int i = 0; i < currentPL.iChannelNum; i++) {
                if (Math.abs(msgData[i] - lastMsgData[i]) > 10) {
                    differFlag = true;
                    break;
                }
            }

            sendTime = System.currentTimeMillis();
            // For example, if 1500 was written at t = 0, a change to 1505 at t = 50 ms is held
            // back, while 1520 at that time is sent because it differs by more than 10.
            if ((sendTime - lastSendTime) > 100 || true == differFlag) {
                if (socket.isConnected()) {
                    Log.d("sendMsg", "msgString ==" + msgString);
                    writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
                    writer.write(msgString);
                    writer.flush();

                    // Snapshot and timestamp are updated only after a successful flush, so a
                    // failed write leaves the next attempt free to send.
                    for (int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++) {
                        lastMsgData[i] = msgData[i];
                    }
                    lastSendTime = sendTime;

                    return;
                } else {
                    Log.d("sendMsg", "send message failed due to socket is not connected");
                }
            }
        }
    }

    private double getDegree(Point touchPoint, Point circleCenter) {
        double degree;

        // 对地理坐标系进行处理，将原点设为圆心
        int x = touchPoint.x - circleCenter.x;
        int y = circleCenter.y - touchPoint.y;

        float piefloat = 3.1415927f;
        float radfloat = 0;

        if (0 == y) {
            radfloat = piefloat / 2;
        } else {
            radfloat = (float) Math.atan(x / y);
        }

        // 弧度转角度
        degree = 180 * radfloat / piefloat; // -90~90

        return degree;
    }

    /**
     * Applies or undoes the 30 px real-time narrowing, then hit-tests the bar. Within the bar's x
     * range, a touch up to 50 px above the top or below the bottom still counts and has its y
     * moved onto that edge, changing the caller's Point. For example, with the bar spanning y
     * 410..710, y = 380 becomes 410 and y = 355 is rejected.
     */
    private boolean isInAccZone(Point touchPoint) {
        if (true == isInRealTimeCfg) {
            if (false == isAccAreaModified) {
                accLeftTop.x = accLeftTop.x + 30;
                accRightBottom.x = accRightBottom.x - 30;
                isAccAreaModified = true;
            }
        } else {
            if (true == isAccAreaModified) {
                accLeftTop.x = accLeftTop.x - 30;
                accRightBottom.x = accRightBottom.x + 30;
                isAccAreaModified = false;
            }
        }

        if (accLeftTop.x <= touchPoint.x && accRightBottom.x >= touchPoint.x) {
            if (accLeftTop.y <= touchPoint.y && accRightBottom.y >= touchPoint.y) {
                return true;
            } else if (accLeftTop.y > touchPoint.y && (accLeftTop.y - 50) < touchPoint.y) {
                touchPoint.y = accLeftTop.y;
                return true;
            } else if (accRightBottom.y < touchPoint.y && (accRightBottom.y + 50) > touchPoint.y) {
                touchPoint.y = accRightBottom.y;
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Accepts only the upper half of a disc of radius 4/3 × directionRadius around
     * directionCenter; with a radius of 150, that is within 200 px and strictly above the centre.
     */
    private boolean isInDirectionZone(Point touchPoint) {
        double distanceToRight = Math.sqrt(Math.pow((directionCenter.x - touchPoint.x), 2)
                + Math.pow((directionCenter.y - touchPoint.y), 2));

        if (distanceToRight <= directionRadius * 4 / 3) {
            if (touchPoint.y < directionCenter.y) {
                return true;
            } else {

                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Built with the no-argument Handler, so it runs on the thread that created the view, and
     * sendMsg from the timer runs there too. The same msgData lock as touch handling keeps the
     * isMsgSend check and the resend together.
     */
    Handler handlerSendMsgTimer = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_BY_TIMER:
                    if (null == socketServer) {
                        isMsgSend = false;
                        break;
                    }

                    synchronized (msgData) {
                        // A touch sent since the last tick: clear the flag and skip this one
                        // resend.
                        if (true == isMsgSend) {
                            isMsgSend = false;
                        } else {
                            try {
                                Log.d("handleMessage", "send message  handleMessage");

                                // Still passes through sendMsg's 100 ms and change checks.
                                sendMsg(socketServer, msgData, isSendABS);

                                isMsgSend = false;
                            } catch (Exception e) {
                                Log.d("handleMessage", "send message in timer failed");
                            }
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Lays out the wheel and bar from the screen size w×h and the control mode. The first two
     * modes are identical; the reversed mode mirrors them, wheel on the left and bar on the right.
     * For an unknown mode the points keep their earlier values. For example, w = 1280, h = 720, a
     * 300×300 wheel and a 100×300 bar in BASIC_TOUCH_MODE give a wheel centre (1110, 590), radius
     * 150, a bar box x 50..150, y 410..710, and zeroSpeedPoint y 590.
     */
    private void processChnRev(int w, int h) {
        int dirWidth = bmpDirection.getWidth();
        int dirHeight = bmpDirection.getHeight();
        int barWidth = (int) ((bmpBarStrechX) * bmpBar.getWidth());
        int barHeight = (int) ((bmpBarStrechY) * bmpBar.getHeight());
        int leverWidth = (int) ((bmpLeverStrech) * bmpLever.getWidth());
        int leverHeight = (int) ((bmpLeverStrech) * bmpLever.getHeight());
        dirWidth = (int) ((bmpDirStrech) * dirWidth);
        dirHeight = (int) ((bmpDirStrech) * dirHeight);

        directionRadius = dirWidth / 2;

        if (currentPL.iControlMode == ConstantData.BASIC_TOUCH_MODE) {
            directionCenter.x = w - dirWidth / 2 - OFFSET_DIR_RIGHT;
            directionCenter.y = h - dirHeight / 2 + OFFSET_DIR_BOTTOM;

            accAreaCenter.x = barWidth / 2 + OFFSET_ACC_LEFT;
            accAreaCenter.y = h - barHeight / 2 - OFFSET_ACC_BOTTOM;

            accLeftTop.x = OFFSET_ACC_LEFT;
            accLeftTop.y = h - barHeight - OFFSET_ACC_BOTTOM;

            accRightBottom.x = barWidth + OFFSET_ACC_LEFT;
            accRightBottom.y = h - OFFSET_ACC_BOTTOM;

            zeroSpeedPoint.x = accAreaCenter.x;
            zeroSpeedPoint.y = (int) (h - (barHeight) * (1.0f - (accRatio)) - OFFSET_ACC_BOTTOM);
        } else if (currentPL.iControlMode == ConstantData.BASIC_RELATIVE_TOUCH_MODE) {
            directionCenter.x = w - dirWidth / 2 - OFFSET_DIR_RIGHT;
            directionCenter.y = h - dirHeight / 2 + OFFSET_DIR_BOTTOM;

            accAreaCenter.x = barWidth / 2 + OFFSET_ACC_LEFT;
            accAreaCenter.y = h - barHeight / 2 - OFFSET_ACC_BOTTOM;

            accLeftTop.x = OFFSET_ACC_LEFT;
            accLeftTop.y = h - barHeight - OFFSET_ACC_BOTTOM;

            accRightBottom.x = barWidth + OFFSET_ACC_LEFT;
            accRightBottom.y = h - OFFSET_ACC_BOTTOM;

            zeroSpeedPoint.x = accAreaCenter.x;
            zeroSpeedPoint.y = (int) (h - (barHeight) * (1.0f - (accRatio)) - OFFSET_ACC_BOTTOM);
        } else if (currentPL.iControlMode == ConstantData.BASIC_TOUCH_REV_MODE) {// 右手油门。需要调换两个圆心
            directionCenter.x = dirWidth / 2 + OFFSET_DIR_LEFT;
            directionCenter.y = h - dirHeight / 2 + OFFSET_DIR_BOTTOM;

            accAreaCenter.x = w - barWidth / 2 - OFFSET_ACC_RIGHT;
            accAreaCenter.y = h - barHeight / 2 - OFFSET_ACC_BOTTOM;

            accLeftTop.x = w - barWidth - OFFSET_ACC_RIGHT;
            accLeftTop.y = h - barHeight - OFFSET_ACC_BOTTOM;

            accRightBottom.x = w - OFFSET_ACC_RIGHT;
            accRightBottom.y = h - OFFSET_ACC_BOTTOM;

            zeroSpeedPoint.x = accAreaCenter.x;
            zeroSpeedPoint.y = (int) (h - (barHeight) * (1.0f - (accRatio)) - OFFSET_ACC_BOTTOM);
        }

        // The knob starts at neutral throttle.
        leverCenter.x = zeroSpeedPoint.x;
        leverCenter.y = zeroSpeedPoint.y;

        // Draw origins centre the unscaled bitmaps on their centres.
        accLeft = accAreaCenter.x - bmpBar.getWidth() / 2;
        accTop = accAreaCenter.y - bmpBar.getHeight() / 2;
        leverLeft = leverCenter.x - bmpLever.getWidth() / 2 + 3;
        leverTop = leverCenter.y - bmpLever.getHeight() / 2 + 1;
        dirLeft = directionCenter.x - bmpDirection.getWidth() / 2;
        dirTop = directionCenter.y - bmpDirection.getHeight() / 2;
        wifiLeft = 300;
        wifiTop = 10;
    }

    /**
     * Converts currentPL percentages to microseconds: us = p/100 × 500 + 1500. Trim 10 gives 1550,
     * EPA 80 gives 1900 and -80 gives 1100, DR 100 gives 500, and EXP 50 gives 0.5. It also resets
     * msgData to each channel's midpoint and unused channels to 1500. With no channels it changes
     * nothing and returns false.
     */
    public static boolean commitConfig() {
        if (currentPL.iChannelNum > 0) {
            for (int i = 0; i < currentPL.iChannelNum; i++) {
                // 参考主函数发送标准中心点1500
                iMidPoint[i] = (int) ((currentPL.iTrim[i] / 100.0f) * DEFAULT_SCALE
                        + DEFAULT_MID_POINT);
                iEPAPositive[i] = (int) ((currentPL.iEPAPositive[i] / 100.0f) * DEFAULT_SCALE
                        + DEFAULT_MID_POINT);
                iEPANegative[i] = (int) ((currentPL.iEPANegative[i] / 100.0f) * DEFAULT_SCALE
                        + DEFAULT_MID_POINT);
                iDR[i] = (int) ((currentPL.iDR[i] / 100.0f) * DEFAULT_SCALE);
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
            Log.e("processConfig", "invalid channel num,in currentPL");
            return false;
        }
    }

    /**
     * Same real-time narrowing as isInAccZone, under the same flag, so it is applied once in
     * total.
     */
    private int processACC(Point touchPoint, Point accCenter) {
        if (true == isInRealTimeCfg) {
            if (false == isAccAreaModified) {
                accLeftTop.x = accLeftTop.x + 30;
                accRightBottom.x = accRightBottom.x - 30;
                isAccAreaModified = true;
            }
        } else {
            if (true == isAccAreaModified) {
                accLeftTop.x = accLeftTop.x - 30;
                accRightBottom.x = accRightBottom.x + 30;
                isAccAreaModified = false;
            }
        }

        double accPulseWidth;

        double x;

        // Curve exponent t = 4^-EXP: EXP 0 gives t = 1 (linear), 0.5 gives 0.5, and 1 gives 0.25,
        // so a higher EXP raises the output for small moves.
        double t = Math.pow(4.0, (-1) * iEXP[ConstantData.CHANNEL_ACC]);
        double y;

        // 滑动点低于零速度点
        if (accCenter.y <= touchPoint.y) {
            x = Math.abs((double) (accCenter.y - touchPoint.y) / (bmpBar.getHeight() * (1 - accRatio)));
        } else {// 滑动点高于零速度点
            x = Math.abs((double) (accCenter.y - touchPoint.y) / (bmpBar.getHeight() * (accRatio)));
        }

        if (x > 1) {
            x = 1;
            Log.d("processAcc", "x>1");
        }

        // x = 0.5 with t = 0.5 gives y ≈ 0.707, so with DR 500 the throttle is about 1500 + 353 =
        // 1853.
        y = Math.pow(x, t);

        // Below the zero point the pulse drops by a fixed DEFAULT_SCALE * y and ABS is switched
        // on. Above it the pulse rises by DR * y. Channel reversal swaps which side counts as
        // below.
        if (false == bChnRev[ConstantData.CHANNEL_ACC]) {
            if (accCenter.y < touchPoint.y) {
                // Also sets the shared isSendABS that sendMsg reads; for x = 0.5 below zero the
                // pulse is 1500 - 250 = 1250.
                isSendABS = true;

                accPulseWidth = (iMidPoint[ConstantData.CHANNEL_ACC] - DEFAULT_SCALE * y);
            } else {
                isSendABS = false;

                accPulseWidth = (iMidPoint[ConstantData.CHANNEL_ACC]
                        + iDR[ConstantData.CHANNEL_ACC] * y);
            }
        } else {
            if (accCenter.y > touchPoint.y) {
                isSendABS = true;

                accPulseWidth = (iMidPoint[ConstantData.CHANNEL_ACC] - DEFAULT_SCALE * y);
            } else {
                isSendABS = false;

                accPulseWidth = (iMidPoint[ConstantData.CHANNEL_ACC]
                        + iDR[ConstantData.CHANNEL_ACC] * y);
            }
        }

        // Clamps to the EPA endpoints, lower bound checked first.
        if (iEPANegative[ConstantData.CHANNEL_ACC] > accPulseWidth) {
            accPulseWidth = iEPANegative[ConstantData.CHANNEL_ACC];
        } else if (iEPAPositive[ConstantData.CHANNEL_ACC] < accPulseWidth) {
            accPulseWidth = iEPAPositive[ConstantData.CHANNEL_ACC];
        }

        return ((int) accPulseWidth);
    }

    /**
     * Steering pulse from the wheel angle clamped to ±60. For example, 30 degrees gives x = 0.5;
     * with EXP 0 and DR 400 that is mid + 200, or mid - 200 when reversed. A touch at the centre's
     * height gives 0 degrees and the midpoint, which callers use to recentre by passing the same
     * point twice.
     */
    private int processDIR(Point touchPoint, Point dirCenter) {
        double DIRPulseWidth;
        double x;
        double y;

        // A new engine is built for each call.
        JniEngine jniEngine = new JniEngine();

        // 触点与圆心同高时不计算角度，避免分母为0
        int y_0 = dirCenter.y - touchPoint.y;
        // Skips the angle call when the touch is level with the centre; the angle is then 0.
        if (y_0 != 0) {
            rotateDegree = (float) jniEngine.getDegreeNDK(touchPoint.x, touchPoint.y, dirCenter.x, dirCenter
                    .y);

            if (rotateDegree > maxRotateDegree) {
                rotateDegree = maxRotateDegree;
            } else if (rotateDegree < -1 * maxRotateDegree) {
                rotateDegree = -1 * maxRotateDegree;
            }
        } else {
            rotateDegree = 0;
        }
        // 根据EXP值计算EXP曲线中的一个参数
        double t = Math.pow(4.0, (-1) * iEXP[ConstantData.CHANNEL_DIR]);
        x = Math.abs((double)
                (rotateDegree / maxRotateDegree));
        // Cannot exceed 1 after the clamp above; this is a second bound.
        x = (x) > 1 ? 1 : x;

        y = Math.pow(x, t);

        // 判断DIR channel是否反向
        if (false == bChnRev[ConstantData.CHANNEL_DIR]) {
      /* 计算相应的脉宽 */
            if (0 > rotateDegree) {
                DIRPulseWidth = (iMidPoint[ConstantData.CHANNEL_DIR]
                        - iDR[ConstantData.CHANNEL_DIR] * y);
            } else {
                DIRPulseWidth = (iMidPoint[ConstantData.CHANNEL_DIR]
                        + iDR[ConstantData.CHANNEL_DIR] * y);
            }
        } else {
            // 根据触屏所在的角度值
            if (0 < rotateDegree) {
                DIRPulseWidth = (iMidPoint[ConstantData.CHANNEL_DIR]
                        - iDR[ConstantData.CHANNEL_DIR] * y);
            } else {
                DIRPulseWidth = (iMidPoint[ConstantData.CHANNEL_DIR]
                        + iDR[ConstantData.CHANNEL_DIR] * y);
            }
        }

        // Limits the steering pulse to the EPA endpoints.
        if (iEPANegative[ConstantData.CHANNEL_DIR] > DIRPulseWidth) {
            DIRPulseWidth = iEPANegative[ConstantData.CHANNEL_DIR];
        } else if (iEPAPositive[ConstantData.CHANNEL_DIR] < DIRPulseWidth) {
            DIRPulseWidth = iEPAPositive[ConstantData.CHANNEL_DIR];
        }

        return ((int) DIRPulseWidth);
    }

    private void drawRightZone() {
        paint.setColor(0x70ff0000);
        // 通过直角坐标系圆方程绘制右边区域
        canvas.drawCircle(directionCenter.x, directionCenter.y, directionRadius, paint);
        // 因为圆方程是通过坐标点X/Y算出来的，所以取得放置在X/Y轴上的1/4外接方形，将正负号的极性
        // 隐含在坐标值上正，负值。
        canvas.drawRect(directionCenter.x - directionRadius,
                directionCenter.y - directionRadius,
                directionCenter.x + directionRadius,
                directionCenter.y, paint);
    }

    /**
     * Keep-alive tick: sleeps ConnectData.SEND_TIMER ms, then posts MSG_SEND_BY_TIMER. An
     * interrupt is logged and the loop goes on, so only clearing isTimerEnable stops it.
     */
    public class SendMsgTimerRunnable implements Runnable {
        public SendMsgTimerRunnable() {

        }

        @Override
        public void run() {
            while (isTimerEnable) {
                try {
                    Thread.sleep(ConnectData.SEND_TIMER);
                    Message message = new Message();
                    message.what = MSG_SEND_BY_TIMER;
                    handlerSendMsgTimer.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Set true in surfaceCreated before the thread starts, and false in surfaceDestroyed.
     */
    private boolean isTimerEnable = false;
}
