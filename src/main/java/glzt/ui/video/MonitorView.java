/*
 * Plays an MJPEG stream from a URL on a SurfaceView by reading frames on a worker thread and
 * drawing each one scaled into the surface. Surface callbacks drive the lifecycle: surfaceCreated
 * records the size and calls startPlayback, which starts a MjpegViewThread once a URL is set and
 * no thread is running. surfaceDestroyed calls stopPlayback, which clears mRun and closes the
 * stream on a separate thread. The worker shares mIn, mRun, blnDisplay, surfaceDone, the display
 * size and the mode with the view through plain fields. It reports connection results through the
 * Handler, so setSource must come before surfaceCreated or a later startPlayback, and setHandler
 * before the first report.
 */
package glzt.ui.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import glzt.common.unit.DateTimeUtil;
import glzt.common.unit.ServiceMsg;

/**
 * MJPEG监控视频播放视图
 *
 */
public class MonitorView extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Worker that opens the stream, then loops reading one frame at a time and drawing it until
	 * mRun is cleared.
	 */
	public class MjpegViewThread extends Thread {
        private SurfaceHolder mSurfaceHolder;
        
        private boolean isDay;

        public MjpegViewThread(SurfaceHolder surfaceHolder, Context context, boolean isDay) {
        	
            mSurfaceHolder = surfaceHolder;
            this.isDay = isDay;
        }
     
        /**
         * Places a bmw x bmh frame by displayMode. In standard mode a 640x480 frame on an 800x480
         * surface is centred at (80,0)-(720,480). In best-fit mode a 320x240 frame first scales to
         * 800x600, which is too tall, so it becomes 640x480 at the same place. Fullscreen
         * stretches to the whole surface, and any other mode returns null.
         */
        private Rect destRect(int bmw, int bmh) {
            int tempx;
            int tempy;
            Rect rectReturn = null;
            if (displayMode == SIZE_STANDARD) {
                tempx = (dispWidth / 2) - (bmw / 2);
                tempy = (dispHeight / 2) - (bmh / 2);
                rectReturn = new Rect(tempx, tempy, bmw + tempx, bmh + tempy);
            } else if (displayMode == SIZE_BEST_FIT) {
                float bmasp = (float) bmw / (float) bmh;
                bmw = dispWidth;
                bmh = (int) (dispWidth / bmasp);
                if (bmh > dispHeight) {
                    bmh = dispHeight;
                    bmw = (int) (dispHeight * bmasp);
                }
                tempx = (dispWidth / 2) - (bmw / 2);
                tempy = (dispHeight / 2) - (bmh / 2);
                rectReturn = new Rect(tempx, tempy, bmw + tempx, bmh + tempy);
            } else if (displayMode == SIZE_FULLSCREEN)
                rectReturn = new Rect(0, 0, dispWidth, dispHeight);
            return rectReturn;
        }
        
        /**
         * Takes the same lock the draw step holds, so the size cannot change while a frame's
         * rectangle is computed and drawn.
         */
        public void setSurfaceSize(int width, int height) {
            synchronized(mSurfaceHolder) {
               dispWidth = width;
               dispHeight = height;
            }
        }

        @Override
        public void run() {
        	// With no stream there is nothing to play, so the thread reports failure with
        	// ON_MSG_CONNECT_VIDEO_INFO and ends.
        	mIn = VideoMJPGStream.read(url);
        	Log.i("runMonitor", "read url=="+url);
            Log.i("runMonitor", "read mIn=="+mIn);
            if (mIn == null){
            	sendMessageToUI(ServiceMsg.ON_MSG_CONNECT_VIDEO_INFO, false, 0, "");
            	mRun = false;
            }else{
            	Bitmap bm = null;
                Paint p = new Paint();
                // While mRun is true, startPlayback does nothing. When blnDisplay is false,
                // stopPlayback clears mRun on another thread, so this loop ends at a later check.
                while (mRun) {
                	Log.i("checked", "blnDisplay =="+blnDisplay);
                	if (blnDisplay) {
                		startPlayback();
					}
                	if (!blnDisplay) {
                		stopPlayback();
					}
                	// Frames are read only while the surface exists; otherwise the loop keeps
                	// cycling without reading or drawing.
                	if(surfaceDone) {
                		try {
                			//开启一帧帧播放
                			bm = mIn.readMjpegFrame();
                			Log.i("runMonitor", "read bm=="+bm);
                			// ON_MSG_CONNECT_VIDEO_INFO with success is sent only for the first
                			// frame of a session; isSessionStart is static, so all instances share
                			// it.
                			if(isSessionStart) {
                				sendMessageToUI(ServiceMsg.ON_MSG_CONNECT_VIDEO_INFO, true, 0, "");
                        		isSessionStart = false;
                        	}
                		} catch (Exception e) {
                			String excpDes = e.getLocalizedMessage();
							// A closed socket, an exception with no message, or a settings change
							// reopens the stream and retries silently, unless playback was stopped.
							// Any other error is reported and the current video parameters are sent
							// again.
							if (excpDes == null || excpDes.equalsIgnoreCase("Socket closed") || MonitorView.this.isChangeSetting()) {
								// Reset so the first frame after reopening reports success to the
								// UI again.
								isSessionStart = true;
								if (mRun) {
									mIn = VideoMJPGStream.read(url);
								}
								continue;
							}else{
								// After the report and the parameter resend, the loop carries on
								// with the same stream object, and nothing is drawn this pass.
								sendMessageToUI(ServiceMsg.ON_MSG_CONNECT_VIDEO_INFO, false, 0, "");
								//重新设置视频参数
								VideoService.getInstance().restart(url);
							}
                		}
                		if (bm != null) {//surface区域
                            // lockCanvas can return null. The drawing calls below then throw and
                            // are caught, and the null check in finally skips posting.
                            Canvas canvas = mSurfaceHolder.lockCanvas();
                            synchronized(mSurfaceHolder) {
                            	try {
                            		
                            		Rect destRect = destRect(bm.getWidth(),bm.getHeight());
                            		// The grey fill covers the area that standard and best-fit
                            		// modes leave outside destRect.
                            		canvas.drawColor(Color.LTGRAY);
                            		//drawBitmap播放画面
                                	canvas.drawBitmap(bm, null, destRect, p);
                                	// Each frame's bitmap is recycled right after drawing, so
                                	// every pass releases the previous frame's pixels before the
                                	// next one is read.
                                	bm.recycle();
                                	bm = null;
                            	} catch (Exception e) {
                            		
								} finally {
									if (canvas != null) {
										mSurfaceHolder.unlockCanvasAndPost(canvas);
									}
								}
                        	}
                		}
                	}
                }
            }
        }
    }

	/**执行最新一帧图片播放线程*/
	private MjpegViewThread thread;
	
	//视频流
	private VideoMJPGStream mIn;
	/**
	 * Written by the UI thread, by stopPlayback's thread and by the worker. It both gates
	 * startPlayback and ends the worker loop.
	 */
	private boolean mRun = false;
	private boolean surfaceDone = false;
	private boolean isChangeSetting = false;//改变视频参数时，设置为true
	private boolean blnDisplay = false;//在该页是否显示播放监控图片  true:显示camra false隐藏
	private int dispWidth;
	private int dispHeight;
	private int displayMode;
	private String url;
	private Handler handler;
	public static final int SIZE_STANDARD = 1;
	/**
	 * Mode constants compared in destRect; init selects SIZE_STANDARD.
	 */
	public static final int SIZE_BEST_FIT = 4;
	public static final int SIZE_FULLSCREEN = 8;
	private static boolean isSessionStart = true;//是否第一次启动session
	
	/**
	 * isSessionStart is static, so this changes the first-frame report for every instance.
	 */
	public void setSessionStart(boolean s) {
		isSessionStart = s;
	}
	
	public MonitorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
    }

	public MonitorView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
	    SurfaceHolder holder = getHolder();
	    holder.addCallback(this);
	    setFocusable(false);
	    setFocusableInTouchMode(false);
	    displayMode = SIZE_STANDARD;
	}
	
	/**
	 * 向UI界面传播信息
	 * 
	 * @param what
	 *            通过该参数区分UI处理的类型(动作类型)
	 * @param isOK
	 *            通过该参数区分UI处理的结果
	 * @param a
	 *            整型数
	 * @param desc
	 *            信息描述
	 */
	private void sendMessageToUI(int what, boolean isOK, int a, String desc) {
		// Packs isOK, a and desc under the keys "success", "indication" and "description". The
		// handler must already be set, because the assert is checked only when assertions are
		// enabled.
		assert (handler != null);
		Message msg = handler.obtainMessage(what);
		Bundle b = new Bundle();
		b.putInt("indication", a);
		b.putBoolean("success", isOK);
		b.putString("description", desc);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	public void setSource(String url) {
		this.url = url;
	}

	/**停止监控实时工作线程*/
	public void stopPlayback() {
		// Runs on a new thread so closing the stream never blocks the caller; mRun is therefore
		// cleared slightly later, not before this method returns. If close() throws, finally still
		// nulls mIn, so the second pass skips close() and ends the loop, giving at most two
		// passes.
		new Thread(new Runnable() {
			
			public void run() {
				mRun = false;
				boolean retry = true;
				while(retry) {//错误的情况下，重复循环
					try {
						if (null != mIn) {
							mIn.close();
						}
						retry = false;
					} catch (Exception e) {
                    	if (e.getLocalizedMessage() != null) {
                    		Log.d("MjpgVieoView.stopPlayback:", e.getLocalizedMessage());
						}
					} finally{
						mIn = null;//关闭后将stream置空
					}
				}
			}
		}).start();
		
		
	}
	//开启监控实时工作线程
	public void startPlayback() {
        // The mRun guard keeps a second worker from starting while one runs. isDay is read once
        // per start and handed to the new thread.
        if(!mRun && url != null) {
        	boolean isDay = DateTimeUtil.isDay();
        	mRun = true;
        	SurfaceHolder holder = getHolder();
        	//设置白天夜晚状态
        	thread = new MjpegViewThread(holder, getContext(), isDay);
        	thread.start();
        }
	}
	
	/**
	 * Closes the stream but leaves mRun and mIn as they are. The worker's next read then fails,
	 * and if the error is a closed socket or has no message, the worker reopens the stream.
	 */
	public void closeStream() {
		if (mIn!=null) {
			try {
				mIn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setDisplayMode(int mode) {
		displayMode = mode;
	}
	/**判断是否修改了视频设置*/
	public boolean isChangeSetting() {
		return isChangeSetting;
	}
	/**修改了视频设置，设置isChangeSetting参数*/
	public void setChangeSetting(boolean isChangeSetting) {
		this.isChangeSetting = isChangeSetting;
	}
	

	public void setBlnDisplayCamra(boolean blnDisplay) {
		this.blnDisplay = blnDisplay;
	}
	/**
	 * Before the first worker exists, the new size is not recorded here; the size taken in
	 * surfaceCreated stands until a worker is running.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (thread !=null) {
			thread.setSurfaceSize(width, height);
		}			
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
    	dispWidth = getWidth();
    	dispHeight = getHeight();
    	// Set before startPlayback so the new worker reads and draws frames from its first pass.
    	surfaceDone = true;
    	startPlayback();

	}
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceDone = false;
		stopPlayback();
	}
}
