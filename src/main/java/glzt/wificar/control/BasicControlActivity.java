/*
 * Runs the full-screen driving screen for the Wi-Fi car, showing the MonitorView video feed under
 * trim and DR adjustment controls. onCreate binds the UDP port on a background thread. Each
 * onResume calls findView, which rebuilds the layout, loads the current profile into
 * BasicCtrlSurfaceView's static fields and starts a thread that watches the application's TCP
 * socket. Single presses step one of four static values by one, clamp it, write it into
 * BasicCtrlSurfaceView.currentPL, hand that to the application and commit it. Long presses repeat
 * the step every 50 ms through handlerAll and commit once on release.
 */
package glzt.wificar.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import glzt.common.unit.ServiceMsg;
import glzt.ui.video.MonitorView;
import glzt.util.ConnectData;
import glzt.util.ConstantData;
import glzt.util.ProfileList;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as click, long-click and checked-change listener for its own widgets, telling them apart
 * by comparing view references (or ids for the toggles).
 */
public class BasicControlActivity extends FragmentActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, View.OnLongClickListener {
	
	/*
	 *自定义常量
	 */
	protected static final int TRM_UP = 1002;      // TRIM按键 上
	protected static final int TRM_DOWN = 1003;    // TRIM按键 下
	protected static final int TRM_LEFT = 1004;  // TRIM按键 左
	protected static final int TRM_RIGHT = 1005; // TRIM按键 右
	
	/**
	 * Together with the TRM_ codes above, these are the message codes setTimer's task posts to
	 * handlerAll, one per adjustment button; they share one switch with SHOW_WIFI_STATUS and the
	 * TMP_ codes, so all of them must stay distinct.
	 */
	protected static final int DR_UP = 1006;      // DR按键 上
	protected static final int DR_DOWN = 1007;    // DR按键 下
	protected static final int DR_LEFT = 1008;  // DR按键 左
	protected static final int DR_RIGHT = 1009; // DR按键 右
	
	protected static final int MSG_RT_TRM_UP    = 4010;   // TRIM按键 上
	protected static final int MSG_RT_TRM_DOWN  = 4011;   // TRIM按键 下
	protected static final int MSG_RT_TRM_LEFT  = 4012;   // TRIM按键 左
	protected static final int MSG_RT_TRM_RIGHT = 4013;   // TRIM按键 右
	
	protected static final int MSG_RT_DR_UP    = 4020;   // DR按键 上
	protected static final int MSG_RT_DR_DOWN  = 4021;   // DR按键 下
	protected static final int MSG_RT_DR_LEFT  = 4022;   // DR按键 左
	protected static final int MSG_RT_DR_RIGHT = 4023;   // DR按键 右
	
	/**
	 * handlerAll makes tvWifiStatus visible and shows the "WifiStatus" string from the message
	 * data.
	 */
	protected static final int SHOW_WIFI_STATUS = 1001;    // TextView Wifi状态提示
	
	/**
	 * Both TMP_ codes produce the same toast built from the "location" string in the message data.
	 */
	protected static final int TMP_RECV_TOAST = 1200;   // 接收收据调试用
	protected static final int TMP_RECV_FAILED_TOAST = 1201;   // 接收收据调试用
	
	/*
	 *自定义变量
	 */
	private static int iTrimUpDown     = ConstantData.DEFAULT_TRIM_VALUE;   // TRIM 上下方向微调（叶舵） (-100 ~ 100) %
	/**
	 * These four are static, so every instance of the activity shares them. findView overwrites
	 * them from the current profile on each resume, so the defaults apply only before the first
	 * resume. Every change clamps them to the MINIMUM/MAXIMUM constants of ConstantData.
	 */
	private static int iTrimLeftRight  = ConstantData.DEFAULT_TRIM_VALUE;   // TRIM 左右方向微调（叶舵） (-100 ~ 100) %
	private static int iDRUpDown       = ConstantData.DEFAULT_DR_VALUE;  // DR   上下方向（叶舵）(30 ~ 150) %
	private static int iDRLeftRight    = ConstantData.DEFAULT_DR_VALUE;  // DR   左右方向（叶舵）(30 ~ 150) %
	
	/**
	 * Loop flag for ApplyUDPSocketRunnable: onCreate sets it, and it is cleared either by the
	 * runnable once binding succeeds or by onDestroy.
	 */
	protected static boolean isApplyUDPSocket = false;
	
	protected static final boolean IS_CHECK_RECV_SWITCH = true;   // Socket状态确认功能开关
	
	/*
	 *自定义对象
	 */
	private Thread threadApplyUDPSocket;
	
	/**
	 * Assigned in onCreate so the UDP thread can use it, and assigned again in findView.
	 */
	private ConnectWifiApplication app;
	private ImageView imgbg;
	private Button btnConfig;
	private Button btnBack;
	private Button btnTrimUp;
	private Button btnTrimDown;
	private Button btnTrimLeft;
	private Button btnTrimRight;
	
	private Button btnDRUp;
	private Button btnDRDown;
	private Button btnDRLeft;
	private Button btnDRRight;
	
	private TextView tvTrimUpDown;      // TextView TRIM Up/Down微调
	private TextView tvTrimLeftRight;   // TextView TRIM Left/Right微调
	private TextView tvDRUpDown;        // TextView DR Up/Down
	private TextView tvDRLeftRight;     // TextView DR Left/Right
	
	private static TextView tvWifiStatus;    // TextView Wifi状态提示
	
	/**
	 * Adjust-mode toggle; its checked state decides whether the trim, DR, Config and Back controls
	 * are shown.
	 */
	private ToggleButton tglBtnRealTimeCfg;
	/**
	 * Switches whether the MonitorView displays the camera picture.
	 */
	private ToggleButton camra;
	
	private boolean visibleFlag = false;
	private MonitorView mv;

	/**
	 * Used only inside findView to choose touch mode and layout, then set to null.
	 */
	private ProfileList pl;
	private Intent intent;
	/**
	 * Taken from the "fromActivity" extra in findView; the Back button uses it to pick where to
	 * return.
	 */
	private String activityName;
	
	// 接收线程停止标志
	private volatile boolean stop = true;
	/**
	 * stop and this field are volatile because the receive thread polls them while lifecycle
	 * methods on the UI thread write them. stop starts true, so no receive loop runs until
	 * findView clears it.
	 */
	private volatile ReceiveThread mReceiveThread = null;
	
	android.net.wifi.WifiManager wifiManager;
	
	/**
	 * Returns the video-event handler, not handlerAll; findView and the handler itself pass it to
	 * the MonitorView.
	 */
	public Handler getHandler()
	{
		return handler;
	}
	
	 /**
	  * Runs the task on the UI thread; when the caller is already on that thread, Android runs it
	  * at once instead of queuing it.
	  */
	 public void asyncUpdateUI(Runnable run){
			runOnUiThread(run);
		}
	 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before any content is set, and setContentView
		// happens later, in findView on resume.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
		
		// The UDP port is opened on its own thread because binding may be retried many times. It
		// is opened once per creation, unlike the layout and the receive thread, which are set up
		// again on each resume. The thread stores the socket in the application, so app is set
		// before it starts rather than only in findView.
		app = (ConnectWifiApplication) getApplicationContext();
		threadApplyUDPSocket = new Thread(new ApplyUDPSocketRunnable());
		isApplyUDPSocket = true;
		
		threadApplyUDPSocket.start();
		
	}

	/**
	 * findView runs before super.onResume, so the layout, profile values and receive thread are
	 * rebuilt on every return to this screen.
	 */
	protected void onResume() {
		findView();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == btnConfig) {
			// Opens the full config screen tagged with this activity's name; this activity is not
			// finished here.
			Intent intent = new Intent(this, ConfigAllActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("fromActivity", "BasicControlActivity");
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == btnBack) {
			
			// All four values are written back and committed before leaving, so changes survive
			// even if adjust mode was never switched off. In both iTrim and iDR, CHANNEL_ACC holds
			// the up/down axis and CHANNEL_DIR the left/right axis.
			BasicCtrlSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_ACC] = iTrimUpDown;
			BasicCtrlSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_DIR] = iTrimLeftRight;
			BasicCtrlSurfaceView.currentPL.iDR[ConstantData.CHANNEL_ACC] = iDRUpDown;
			BasicCtrlSurfaceView.currentPL.iDR[ConstantData.CHANNEL_DIR] = iDRLeftRight;
			
			app.updateConfigToApp(BasicCtrlSurfaceView.currentPL);
			
			BasicCtrlSurfaceView.commitConfig();
			
			if( mReceiveThread != null )
			{
				// Only the flag is set; the thread may stay blocked in read until data arrives or
				// the stream fails.
				stop = true;
			}
			// Returns to the screen named by fromActivity by starting it again with this
			// activity's tag; in those two cases this activity is not finished. Any other name
			// just finishes.
			if( activityName.equals("WifiControlActivity") )
			{
				Intent intent = new Intent(this, WifiControlActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("fromActivity", "BasicControlActivity");
				intent.putExtras(bundle);
				
				startActivity(intent);
			}
			else if(activityName.equals("ConfigAllActivity"))
			{
				Intent intent = new Intent(this, ConfigAllActivity.class);
				
				Bundle bundle = new Bundle();
				bundle.putString("fromActivity", "BasicControlActivity");
				intent.putExtras(bundle);
				
				startActivity(intent);
			}
			else
				finish();
		} else if (v == btnTrimUp) {
			// Each press moves its value by exactly one percent. Example: if iTrimUpDown already
			// equals MAXIMUM_TRIM_VALUE, the sum goes one above it and the clamp brings it back,
			// so nothing changes, yet the text, profile and commit are still rewritten.
			iTrimUpDown = iTrimUpDown + 1;
			if (iTrimUpDown > ConstantData.MAXIMUM_TRIM_VALUE) {
				iTrimUpDown = ConstantData.MAXIMUM_TRIM_VALUE;
			}
			tvTrimUpDown.setText(String.valueOf(iTrimUpDown)
					+ "%");
			
			// Only this axis's channel is written; handing the whole profile to the application
			// and committing it makes each single press take effect at once.
			BasicCtrlSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_ACC] = iTrimUpDown;
			
			app.updateConfigToApp(BasicCtrlSurfaceView.currentPL);
			
			BasicCtrlSurfaceView.commitConfig();
			
		} else if (v == btnTrimDown) {
			iTrimUpDown = iTrimUpDown - 1;
			if (iTrimUpDown < ConstantData.MINIMUM_TRIM_VALUE) {
				iTrimUpDown = ConstantData.MINIMUM_TRIM_VALUE;
			}
			tvTrimUpDown.setText(String.valueOf(iTrimUpDown)
					+ "%");
			
			BasicCtrlSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_ACC] = iTrimUpDown;
			
			app.updateConfigToApp(BasicCtrlSurfaceView.currentPL);
			
			BasicCtrlSurfaceView.commitConfig();
			
		} else if (v == btnTrimLeft) {
			// Left lowers and right raises the left/right trim, matching how the DR buttons below
			// treat their axis.
			iTrimLeftRight = iTrimLeftRight - 1;
			if (iTrimLeftRight < ConstantData.MINIMUM_TRIM_VALUE) {
				iTrimLeftRight = ConstantData.MINIMUM_TRIM_VALUE;
			}
			tvTrimLeftRight.setText(String.valueOf(iTrimLeftRight)
					+ "%");
			
			BasicCtrlSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_DIR] = iTrimLeftRight;
			
			app.updateConfigToApp(BasicCtrlSurfaceView.currentPL);
			
			BasicCtrlSurfaceView.commitConfig();
			
		} else if (v == btnTrimRight) {
			iTrimLeftRight = iTrimLeftRight + 1;
			if (iTrimLeftRight > ConstantData.MAXIMUM_TRIM_VALUE) {
				iTrimLeftRight = ConstantData.MAXIMUM_TRIM_VALUE;
			}
			tvTrimLeftRight.setText(String.valueOf(iTrimLeftRight)
					+ "%");
			
			BasicCtrlSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_DIR] = iTrimLeftRight;
			
			app.updateConfigToApp(BasicCtrlSurfaceView.currentPL);
			
			BasicCtrlSurfaceView.commitConfig();
			
		}
		else if (v== btnDRUp)
		{
			// DR uses its own MINIMUM/MAXIMUM_DR_VALUE limits instead of the trim limits, but is
			// otherwise stepped and saved like trim.
			iDRUpDown = iDRUpDown + 1;
			if( iDRUpDown > ConstantData.MAXIMUM_DR_VALUE)
				iDRUpDown = ConstantData.MAXIMUM_DR_VALUE;
			tvDRUpDown.setText(String.valueOf(iDRUpDown)
					+ "%");
			
			BasicCtrlSurfaceView.currentPL.iDR[ConstantData.CHANNEL_ACC] = iDRUpDown;
			
			app.updateConfigToApp(BasicCtrlSurfaceView.currentPL);
			
			BasicCtrlSurfaceView.commitConfig();
			
		}
		else if (v== btnDRDown)
		{
			iDRUpDown = iDRUpDown - 1;
			if( iDRUpDown < ConstantData.MINIMUM_DR_VALUE)
				iDRUpDown = ConstantData.MINIMUM_DR_VALUE;
			tvDRUpDown.setText(String.valueOf(iDRUpDown)
					+ "%");
			
			BasicCtrlSurfaceView.currentPL.iDR[ConstantData.CHANNEL_ACC] = iDRUpDown;
			
			app.updateConfigToApp(BasicCtrlSurfaceView.currentPL);
			
			BasicCtrlSurfaceView.commitConfig();
			
		}
		else if (v== btnDRLeft)
		{
			iDRLeftRight = iDRLeftRight - 1;
			if( iDRLeftRight < ConstantData.MINIMUM_DR_VALUE)
				iDRLeftRight = ConstantData.MINIMUM_DR_VALUE;
			tvDRLeftRight.setText(String.valueOf(iDRLeftRight)
					+ "%");
			
			BasicCtrlSurfaceView.currentPL.iDR[ConstantData.CHANNEL_DIR] = iDRLeftRight;
			
			app.updateConfigToApp(BasicCtrlSurfaceView.currentPL);
			
			BasicCtrlSurfaceView.commitConfig();
			
		}
		else if (v== btnDRRight)
		{
			iDRLeftRight = iDRLeftRight + 1;
			if( iDRLeftRight > ConstantData.MAXIMUM_DR_VALUE)
				iDRLeftRight = ConstantData.MAXIMUM_DR_VALUE;
			tvDRLeftRight.setText(String.valueOf(iDRLeftRight)
					+ "%");
			
			BasicCtrlSurfaceView.currentPL.iDR[ConstantData.CHANNEL_DIR] = iDRLeftRight;
			
			app.updateConfigToApp(BasicCtrlSurfaceView.currentPL);
			
			BasicCtrlSurfaceView.commitConfig();
		}
		
	}

	/**
	 * Starts the repeat timer for whichever adjustment button was held. Returning false leaves the
	 * long press unconsumed, so Android also delivers onClick when the finger lifts, adding one
	 * more step and commit after the repeats.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (v == btnTrimUp) {
			setTimer(btnTrimUp);
		} else if (v == btnTrimDown) {
			setTimer(btnTrimDown);
		} else if (v == btnTrimLeft) {
			setTimer(btnTrimLeft);
		} else if (v == btnTrimRight) {
			setTimer(btnTrimRight);
		} else if (v == btnDRUp) {
			setTimer(btnDRUp);
		} else if (v == btnDRDown) {
			setTimer(btnDRDown);
		} else if (v == btnDRLeft) {
			setTimer(btnDRLeft);
		} else if (v == btnDRRight) {
			setTimer(btnDRRight);
		}
		return false;
	}
	
	protected void onDestroy()
	{		
		// Stops the receive loop, ends the UDP bind loop after its current attempt, then closes
		// the UDP socket and clears the application's reference to it.
		if( mReceiveThread != null )
		{
			stop = true;
		}
		
		if(threadApplyUDPSocket != null)
		{
			isApplyUDPSocket = false;
		}
		// The socket is a static field of BasicCtrlSurfaceView, so closing it here also closes it
		// for any other user of that field.
		if(BasicCtrlSurfaceView.udpSocket != null)
		{
			BasicCtrlSurfaceView.udpSocket.close();
			app.setCurServerUDPSocket(null);
		}
		
		super.onDestroy();
	}
	
	/**
	 * Stopping here pairs with findView on resume, which starts a fresh receive thread, so at most
	 * one keeps looping across a pause.
	 */
	protected void onPause() {
		if( mReceiveThread != null )
		{
			stop = true;
		}
		
		super.onPause();

	}

	/**
	 * Called on every resume. It reloads the profile twice: once into the shared currentPL that
	 * the buttons edit, and once into pl, used only to pick touch mode and layout.
	 */
	private void findView() {
		app = (ConnectWifiApplication) getApplicationContext();
		
		// May be null when the application has no server socket; in that case no receive thread is
		// started below.
		BasicCtrlSurfaceView.socketServer = app.getCurServerSocket();
		BasicCtrlSurfaceView.currentPL = app.readCurrentProfile();
		
		pl = app.readCurrentProfile();
		
		// 获取当前屏幕大小
		DisplayMetrics dm = new DisplayMetrics();
		// The screen size goes into static fields before setContentView inflates the layout, so
		// the values are already set when the views in that layout are built.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		BasicCtrlSurfaceView.screenWidth = dm.widthPixels;      // 屏幕宽度（像素）
		BasicCtrlSurfaceView.screenHeight = dm.heightPixels;   // 屏幕高度（像素）
		
		// 相对坐标用设置
		if( ConstantData.BASIC_RELATIVE_TOUCH_MODE == pl.iControlMode )
		{
			// Relative touch is set globally in ConstantData; it is on only for
			// BASIC_RELATIVE_TOUCH_MODE, which still uses the normal layout below.
			ConstantData.isRelativeTouchOn = true;
		}
		else
		{
			ConstantData.isRelativeTouchOn = false;
		}
		
		if (ConstantData.BASIC_TOUCH_MODE == pl.iControlMode
				|| ConstantData.BASIC_RELATIVE_TOUCH_MODE == pl.iControlMode)
			setContentView(R.layout.basic_control_mode_layout);
		else if (ConstantData.BASIC_TOUCH_REV_MODE == pl.iControlMode)
			setContentView(R.layout.basic_control_mode_reverse_layout);
		
		// The camera toggle is checked before its listener is attached further down, so this
		// setChecked does not trigger onCheckedChanged.
		camra = (ToggleButton)findViewById(R.id.camra);
		camra.setTextOn("Camra ON");
		camra.setTextOff("Camra Off");
		camra.setChecked(true);

		// The video view reads its address from ConnectData and reports events to the handler from
		// getHandler.
		mv = (MonitorView) findViewById(R.id.monitor_surface);
		mv.setDisplayMode(MonitorView.SIZE_BEST_FIT);
		String videoUrl = ConnectData.videoUrl_connect_videoIP_Port;
		mv.setSource(videoUrl);
		mv.setSessionStart(true);
		mv.setChangeSetting(false);
		mv.setHandler(getHandler());
		mv.setVisibility(View.VISIBLE);
		
		mv.setBlnDisplayCamra(true);
		
		imgbg = (ImageView) findViewById(R.id.back_img);
		imgbg.setVisibility(View.INVISIBLE);
		pl = null;
		btnConfig = (Button) findViewById(R.id.Config);
		btnConfig.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.Back);
		btnBack.setOnClickListener(this);
		btnTrimUp = (Button) findViewById(R.id.btnTrimUp);
		btnTrimUp.setOnClickListener(this);
		btnTrimUp.setOnLongClickListener(this);
		btnTrimDown = (Button) findViewById(R.id.btnTrimDown);
		btnTrimDown.setOnClickListener(this);
		btnTrimDown.setOnLongClickListener(this);
		btnTrimLeft = (Button) findViewById(R.id.btnTrimLeft);
		btnTrimLeft.setOnClickListener(this);
		btnTrimLeft.setOnLongClickListener(this);
		btnTrimRight = (Button) findViewById(R.id.btnTrimRight);
		btnTrimRight.setOnClickListener(this);
		btnTrimRight.setOnLongClickListener(this);
		
		btnDRUp = (Button)findViewById(R.id.btnDRUp);
		btnDRUp.setOnClickListener(this);
		btnDRUp.setOnLongClickListener(this);
		
		btnDRDown = (Button) findViewById(R.id.btnDRDown);
		btnDRDown.setOnClickListener(this);
		btnDRDown.setOnLongClickListener(this);
		
		btnDRLeft = (Button) findViewById(R.id.btnDRLeft);
		btnDRLeft.setOnClickListener(this);
		btnDRLeft.setOnLongClickListener(this);
		
		btnDRRight = (Button) findViewById(R.id.btnDRRight);
		btnDRRight.setOnClickListener(this);
		btnDRRight.setOnLongClickListener(this);
		
		tvTrimUpDown = (TextView) findViewById(R.id.tvTrimUpDown);
		tvTrimLeftRight = (TextView) findViewById(R.id.tvTrimLeftRight);
		
		tvDRUpDown = (TextView) findViewById(R.id.tvDRUpDown);
		tvDRLeftRight = (TextView) findViewById(R.id.tvDRLeftRight);
		
		tglBtnRealTimeCfg = (ToggleButton) findViewById(R.id.tglBtnRealTimeCfg);
		tglBtnRealTimeCfg.setTextOn("Adj");
		tglBtnRealTimeCfg.setTextOff("Adj");
		tglBtnRealTimeCfg.setOnCheckedChangeListener(this);
		
		camra.setOnCheckedChangeListener(this);
		
		// Inflation does not call the toggle's listener, so the starting visibility is applied
		// here directly from the toggle's state.
		visibleFlag = tglBtnRealTimeCfg.isChecked();
		
		BasicCtrlSurfaceView.isInRealTimeCfg = visibleFlag;
		setRealTimeCfgVisible(visibleFlag);
		
		intent = this.getIntent();
		activityName = intent.getStringExtra("fromActivity");
		
		// 数值初始化
		iTrimUpDown = BasicCtrlSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_ACC];
		iTrimLeftRight = BasicCtrlSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_DIR];
		
		// Values loaded from currentPL replace whatever the static fields held, so unsaved
		// adjustments from an earlier instance are dropped.
		tvTrimUpDown.setText(String.valueOf(iTrimUpDown)
				+ "%");
		tvTrimLeftRight.setText(String.valueOf(iTrimLeftRight)
				+ "%");
		
		iDRUpDown = BasicCtrlSurfaceView.currentPL.iDR[ConstantData.CHANNEL_ACC];
		iDRLeftRight = BasicCtrlSurfaceView.currentPL.iDR[ConstantData.CHANNEL_DIR];
		
		tvDRUpDown.setText(String.valueOf(iDRUpDown)
				+ "%");
		tvDRLeftRight.setText(String.valueOf(iDRLeftRight)
				+ "%");
		
		// 应用配置至连接
		BasicCtrlSurfaceView.commitConfig();
		
		// Hidden until a SHOW_WIFI_STATUS message arrives in handlerAll.
		tvWifiStatus =(TextView)findViewById(R.id.tvWifiStatus);
		tvWifiStatus.setVisibility(View.INVISIBLE);
		
		wifiManager = (android.net.wifi.WifiManager) getSystemService(Context.WIFI_SERVICE);
				
		// 接收线程开启
		if(BasicCtrlSurfaceView.socketServer != null)
		{
			// A new thread is made on every resume. stop is cleared before start so its loop runs;
			// an older thread still blocked in read exits on its identity check instead of reading
			// alongside it.
			mReceiveThread = new ReceiveThread(BasicCtrlSurfaceView.socketServer);
			stop = false;
			mReceiveThread.start();
		}
		
	}

	// ToggleButton控件监听事件处理
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Turning adjust mode on only reveals the controls. Turning it off first writes all four
		// values back, hands the profile to the application and commits it, then hides the
		// controls.
		int id = buttonView.getId();
		switch (id) {
		case R.id.tglBtnRealTimeCfg:
			if (isChecked) {
				visibleFlag = true;
				BasicCtrlSurfaceView.isInRealTimeCfg = visibleFlag;
				setRealTimeCfgVisible(visibleFlag);
			} else {
				
				BasicCtrlSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_ACC] = iTrimUpDown;
				BasicCtrlSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_DIR] = iTrimLeftRight;
				BasicCtrlSurfaceView.currentPL.iDR[ConstantData.CHANNEL_ACC] = iDRUpDown;
				BasicCtrlSurfaceView.currentPL.iDR[ConstantData.CHANNEL_DIR] = iDRLeftRight;
				
				app.updateConfigToApp(BasicCtrlSurfaceView.currentPL);
				
				BasicCtrlSurfaceView.commitConfig();
				
				visibleFlag = false;
				setRealTimeCfgVisible(visibleFlag);
			}
			break;
		// This is the last case, so the lack of a break does not fall into anything.
		case R.id.camra:
			if(isChecked){
				Log.i("checked", "true");
				mv.setBlnDisplayCamra(true);
			}
			else{
				Log.i("checked", "false");
				mv.setBlnDisplayCamra(false);
			}
		}
	}

	/**
	 * INVISIBLE keeps each view's layout space, so the screen layout does not shift. Config and
	 * Back are hidden too, so they can be reached only in adjust mode.
	 */
	private void setRealTimeCfgVisible(boolean vFlag) {
		if (vFlag == false) {
			btnTrimUp.setVisibility(View.INVISIBLE);
			btnTrimDown.setVisibility(View.INVISIBLE);
			btnTrimLeft.setVisibility(View.INVISIBLE);
			btnTrimRight.setVisibility(View.INVISIBLE);
			
			btnDRUp.setVisibility(View.INVISIBLE);
			btnDRDown.setVisibility(View.INVISIBLE);
			btnDRLeft.setVisibility(View.INVISIBLE);
			btnDRRight.setVisibility(View.INVISIBLE);
			
			btnConfig.setVisibility(View.INVISIBLE);
			btnBack.setVisibility(View.INVISIBLE);
			
			tvTrimUpDown.setVisibility(View.INVISIBLE);
			tvDRUpDown.setVisibility(View.INVISIBLE);
			tvTrimLeftRight.setVisibility(View.INVISIBLE);
			tvDRLeftRight.setVisibility(View.INVISIBLE);
		} else {
			btnTrimUp.setVisibility(View.VISIBLE);
			btnTrimDown.setVisibility(View.VISIBLE);
			btnTrimLeft.setVisibility(View.VISIBLE);
			btnTrimRight.setVisibility(View.VISIBLE);
			
			btnDRUp.setVisibility(View.VISIBLE);
			btnDRDown.setVisibility(View.VISIBLE);
			btnDRLeft.setVisibility(View.VISIBLE);
			btnDRRight.setVisibility(View.VISIBLE);
			
			btnConfig.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.VISIBLE);
			
			tvTrimUpDown.setVisibility(View.VISIBLE);
			tvDRUpDown.setVisibility(View.VISIBLE);
			tvTrimLeftRight.setVisibility(View.VISIBLE);
			tvDRLeftRight.setVisibility(View.VISIBLE);
		}
	}

	// 长按时每50ms调整一次数值，松开后保存配置
	private void setTimer(Button btn) {
		// Each long press makes its own Timer thread. Its task runs off the UI thread, so it posts
		// codes to handlerAll instead of touching views. Example: holding for one second gives
		// about 20 steps, since the first run comes after 50 ms and then every 50 ms.
		final Button b = btn;
		Timer t = new Timer();
		TimerTask tt = new TimerTask() {
			public void run() {
				if (b.isPressed()) {
					Message message = new Message();

					if (btnTrimUp == b)
						message.what = TRM_UP;
					else if (btnTrimDown == b)
						message.what = TRM_DOWN;
					else if (btnTrimLeft == b)
						message.what = TRM_LEFT;
					else if (btnTrimRight == b)
						message.what = TRM_RIGHT;
					else if (btnDRUp == b)
						message.what = DR_UP;
					else if (btnDRDown == b)
						message.what = DR_DOWN;
					else if (btnDRLeft == b)
						message.what = DR_LEFT;
					else if (btnDRRight == b)
						message.what = DR_RIGHT;

					// handlerAll was created on the UI thread, so the step and the TextView update
					// run there.
					handlerAll.sendMessage(message);
				} else {
					// Once the button is no longer pressed, only the axis of the held button is
					// saved and committed, once, from this timer thread.
					if (btnTrimUp == b || btnTrimDown == b) {
						
						BasicCtrlSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_ACC] =
								iTrimUpDown;
						
						app.updateConfigToApp(BasicCtrlSurfaceView.currentPL);
						
						BasicCtrlSurfaceView.commitConfig();
					} else if (btnTrimLeft == b || btnTrimRight == b) {
						
						BasicCtrlSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_DIR] =
								iTrimLeftRight;
						
						app.updateConfigToApp(BasicCtrlSurfaceView.currentPL);
						
						BasicCtrlSurfaceView.commitConfig();
					}
					else if (btnDRUp == b || btnDRDown == b) {
						
						BasicCtrlSurfaceView.currentPL.iDR[ConstantData.CHANNEL_ACC] = iDRUpDown;
						
						app.updateConfigToApp(BasicCtrlSurfaceView.currentPL);
						
						BasicCtrlSurfaceView.commitConfig();
					}
					else if (btnDRLeft == b || btnDRRight == b) {
						
						BasicCtrlSurfaceView.currentPL.iDR[ConstantData.CHANNEL_DIR] = iDRLeftRight;
						
						app.updateConfigToApp(BasicCtrlSurfaceView.currentPL);
						
						BasicCtrlSurfaceView.commitConfig();
					}
					
					// Cancelling ends this timer's thread after the current run, so no further
					// steps are sent.
					t.cancel();
				}
			}
		};
		t.schedule(tt, 50, 50);
	}

	/**
	 * Created as a field while the activity is constructed, so it is bound to the main looper.
	 * Repeat steps here only change the static value and its text; saving waits for setTimer to
	 * see the release.
	 */
	Handler handlerAll = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) 
			{
				case TRM_UP:
					iTrimUpDown = iTrimUpDown + 1;
					if (iTrimUpDown > ConstantData.MAXIMUM_TRIM_VALUE) {
						iTrimUpDown = ConstantData.MAXIMUM_TRIM_VALUE;
					}
					tvTrimUpDown.setText(String.valueOf(iTrimUpDown)
							+ "%");
					break;
					
				case TRM_DOWN:
					iTrimUpDown = iTrimUpDown - 1;
					if (iTrimUpDown < ConstantData.MINIMUM_TRIM_VALUE) {
						iTrimUpDown = ConstantData.MINIMUM_TRIM_VALUE;
					}
					tvTrimUpDown.setText(String.valueOf(iTrimUpDown)
							+ "%");
					break;
				case TRM_LEFT:
					iTrimLeftRight = iTrimLeftRight - 1;
					if (iTrimLeftRight < ConstantData.MINIMUM_TRIM_VALUE) {
						iTrimLeftRight = ConstantData.MINIMUM_TRIM_VALUE;
					}
					tvTrimLeftRight.setText(String.valueOf(iTrimLeftRight)
							+ "%");
					break;
				case TRM_RIGHT:
					iTrimLeftRight = iTrimLeftRight + 1;
					if (iTrimLeftRight > ConstantData.MAXIMUM_TRIM_VALUE) {
						iTrimLeftRight = ConstantData.MAXIMUM_TRIM_VALUE;
					}
					tvTrimLeftRight.setText(String.valueOf(iTrimLeftRight)
							+ "%");
					break;
				case DR_UP:
					iDRUpDown = iDRUpDown + 1;
					if( iDRUpDown > ConstantData.MAXIMUM_DR_VALUE)
						iDRUpDown = ConstantData.MAXIMUM_DR_VALUE;
					tvDRUpDown.setText(String.valueOf(iDRUpDown)
							+ "%");
					break;
				case DR_DOWN:
					iDRUpDown = iDRUpDown - 1;
					if( iDRUpDown < ConstantData.MINIMUM_DR_VALUE)
						iDRUpDown = ConstantData.MINIMUM_DR_VALUE;
					tvDRUpDown.setText(String.valueOf(iDRUpDown)
							+ "%");
					break;
				case DR_LEFT:
					iDRLeftRight = iDRLeftRight - 1;
					if( iDRLeftRight < ConstantData.MINIMUM_DR_VALUE)
						iDRLeftRight = ConstantData.MINIMUM_DR_VALUE;
					tvDRLeftRight.setText(String.valueOf(iDRLeftRight)
							+ "%");
					break;
				case DR_RIGHT:
					iDRLeftRight = iDRLeftRight + 1;
					if( iDRLeftRight > ConstantData.MAXIMUM_DR_VALUE)
						iDRLeftRight = ConstantData.MAXIMUM_DR_VALUE;
					tvDRLeftRight.setText(String.valueOf(iDRLeftRight)
							+ "%");
					break;
				// Becomes visible on the first status message and stays visible, since findView is
				// the only place that hides it again.
				case SHOW_WIFI_STATUS:
					tvWifiStatus.setVisibility(View.VISIBLE);
					String textStr;
					textStr = msg.getData().getString("WifiStatus");
					tvWifiStatus.setText(textStr);
					tvWifiStatus.invalidate();
					break;
				
				case TMP_RECV_TOAST:
					textStr = msg.getData().getString("location");
					Toast.makeText(BasicControlActivity.this, "Recv failed Location: " + String.valueOf(textStr), Toast.LENGTH_SHORT).show();
					
					break;
					
				case TMP_RECV_FAILED_TOAST:
					textStr = msg.getData().getString("location");
					Toast.makeText(BasicControlActivity.this, "Recv failed Location: " + String.valueOf(textStr), Toast.LENGTH_SHORT).show();
					
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Given to the MonitorView through getHandler. Only ON_MSG_REQUEST_VIDEOS_INFO with "success"
	 * set changes the video source; the other codes are only logged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// success is read before the switch so the Runnable below can capture it; a missing
			// key reads as false.
			boolean success = msg.getData().getBoolean("success");
			switch (msg.what) {
			case ServiceMsg.ON_MSG_CONNECT_VIDEO_INFO:
				Log.i("BasicControlActivity", "Basic hander receive ON_MSG_CONNECT_VIDEO_INFO");
				break;
			case ServiceMsg.ON_MSG_REQUEST_VIDEOS_INFO:
				Log.i("BasicControlActivity", "Basic hander receive ON_MSG_REQUEST_VIDEOS_INFO");
				// Only a successful request resets the video source, re-attaches this handler and
				// shows the view; a failure leaves the view unchanged.
				asyncUpdateUI(new Runnable() {
					@Override
					public void run() {
						if(success)
						{
							String videoUrl = ConnectData.videoUrl_connect_videoIP_Port;
							mv.setSource(videoUrl);
							mv.setHandler(getHandler());
							mv.setVisibility(View.VISIBLE);
						}
					}
				});
				break;
			case ServiceMsg.ON_MSG_RESTART_VIDEO_INFO:
				Log.i("BasicControlActivity", "Basic hander receive ON_MSG_RESTART_VIDEO_INFO");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Retries binding the fixed UDP port with no pause between attempts until it succeeds or
	 * onDestroy clears isApplyUDPSocket.
	 */
	public class ApplyUDPSocketRunnable implements Runnable {
		Message message;
		int connectCount = 0;

		public void run() {
			while(isApplyUDPSocket)
			{		
				try {
					// DatagramSocket throws when the port cannot be bound; the catch marks UDP as
					// down and the loop tries again at once.
					BasicCtrlSurfaceView.udpSocket = new DatagramSocket(ConnectData.UDP_PORT);
					// Clearing the flag right after a successful bind ends the loop, and the
					// socket is then published to the application and the surface view.
					isApplyUDPSocket = false;
					app.setCurServerUDPSocket(BasicCtrlSurfaceView.udpSocket);
					BasicCtrlSurfaceView.isUDPConnected = true;
				} catch (Exception e) {
					e.printStackTrace();
					BasicCtrlSurfaceView.isUDPConnected = false;
				}
			}
		}
	}
	
	/**
	 * Watches the TCP socket from the application. Each read that returns data marks it up, and
	 * end of stream or repeated failures mark it down through BasicCtrlSurfaceView.isSocketOK.
	 */
	private class ReceiveThread extends Thread {

		private  InputStream inStream = null;
		
		private byte[] buf = new byte[512];
		
		Message messageInRecv;
		
		/**
		 * If getInputStream throws, inStream stays null and the first pass of run takes the else
		 * branch, which ends the thread.
		 */
		ReceiveThread(Socket s) {
			try {
				inStream = s.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
				
				BasicCtrlSurfaceView.isSocketOK = false;
			}
		}

		public void run() {
			
			// A thread that a later findView replaced ends too, so only one reads the socket.
			while (!stop && mReceiveThread == this)
			{
				// The application's socket is checked again on every pass, so clearing it there
				// ends this loop on its next pass.
				if (app.getCurServerSocket()!= null && inStream != null) {
					try {
						
						// Read blocks until data arrives or the stream fails, so setting stop
						// takes effect only after the read returns and the 100 ms sleep ends. The
						// bytes are not used; any read that returns data counts as the link being
						// alive, while -1 at end of stream marks it down and ends the thread.
						if (-1 == inStream.read(buf)) {  //阻塞
							BasicCtrlSurfaceView.isSocketOK = false;
							break;
						}
								
						BasicCtrlSurfaceView.isSocketOK = true;
						
						BasicCtrlSurfaceView.recvFailedCount = 0;
						
					
					} catch (IOException e) {
						e.printStackTrace();
						
						// Failures are counted together with the else branch below. Example: from
						// 0, ten failed reads raise the count to 10, and the eleventh resets it to
						// 0 and marks the socket down, about one second later given the 100 ms
						// sleeps.
						if( BasicCtrlSurfaceView.recvFailedCount < 10 )
						{
							BasicCtrlSurfaceView.recvFailedCount++;
						}
						else
						{
							BasicCtrlSurfaceView.recvFailedCount = 0;
							
							BasicCtrlSurfaceView.isSocketOK = false;
						}
					}
					
					// 线程休眠
					try {
						// The sleep follows both successful and failed reads, so a failing stream
						// is retried at most about ten times a second.
						Thread.sleep(100L);
					} catch (Exception e) {
					}
				}
				else
				{
					// A missing socket or stream counts as one failure and ends the thread at
					// once, so it marks the socket down only if the count was already at 10.
					stop = true;
					
					if( BasicCtrlSurfaceView.recvFailedCount < 10 )
					{
						BasicCtrlSurfaceView.recvFailedCount++;
					}
					else
					{
						BasicCtrlSurfaceView.recvFailedCount = 0;
						
						BasicCtrlSurfaceView.isSocketOK = false;
					}
					
					break;
				
				}
			}
		}
	}
	
}
