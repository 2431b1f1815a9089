/*
 * Runs the driving screen for a network-connected car, with a BasicGLSurfaceView and an adjustment
 * panel for trim and DR values on two channels. findView is called from both onCreate and
 * onResume. It loads the current profile from the application, picks a layout by control mode,
 * binds every view, copies the profile's trim and DR values into static fields, pushes them to the
 * car with commitConfig, and starts a ReceiveThread if the application holds a server socket. A
 * tap moves one value by one step, clamps it, stores it in BasicGLSurfaceView.currentPL, saves it
 * with app.updateConfigToApp and commits it. A long press starts a 50 ms timer that posts step
 * messages to handlerAll while the button is held, then saves and commits once on release. The
 * volatile stop flag and the identity of mReceiveThread together end the reader thread.
 */
package glzt.wificar.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import glzt.util.ConstantData;
import glzt.util.ProfileList;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One instance serves as click, long-click and toggle listener for every control, so each callback
 * tells buttons apart by reference comparison against the fields bound in findView.
 */
public class BasicGLSurfaceViewActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, View.OnLongClickListener

{

	/**
	 * The launching Intent, reread in each findView to learn which activity opened this one.
	 */
	private Intent intent;

	/**
	 * Value of the "fromActivity" extra; onClick uses it to choose where the Back button leads.
	 */
	private String activityName;

	private BasicGLSurfaceView mView;
	/**
	 * Application object that owns the server socket and the saved profile; findView reassigns it
	 * each time it runs.
	 */
	private ConnectWifiApplication app;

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

	private TextView tvTrimUpDown;
	private TextView tvTrimLeftRight;
	private TextView tvDRUpDown;
	private TextView tvDRLeftRight;

	private ToggleButton tglBtnRealTimeCfg;

	/**
	 * Static, so the values outlive this instance and the timer thread can read them; every change
	 * path clamps them to MINIMUM_TRIM_VALUE..MAXIMUM_TRIM_VALUE, and findView overwrites them
	 * from the profile.
	 */
	private static int iTrimUpDown = ConstantData.DEFAULT_TRIM_VALUE;
	private static int iTrimLeftRight = ConstantData.DEFAULT_TRIM_VALUE;

	/**
	 * Same pattern as the trim pair, clamped to MINIMUM_DR_VALUE..MAXIMUM_DR_VALUE.
	 */
	private static int iDRUpDown = ConstantData.DEFAULT_DR_VALUE;
	private static int iDRLeftRight = ConstantData.DEFAULT_DR_VALUE;

	// 定义Wifi管理器
	WifiManager wifiManager;

	/**
	 * Status label filled by SHOW_WIFI_STATUS messages; findView hides it until such a message
	 * arrives.
	 */
	private static TextView tvWifiStatus;

	protected static final int SHOW_WIFI_STATUS = 1001;

	/**
	 * Step codes that setTimer posts during a long press, one per adjust button.
	 */
	protected static final int TRM_UP = 1002;
	protected static final int TRM_DOWN = 1003;
	protected static final int TRM_LEFT = 1004;
	protected static final int TRM_RIGHT = 1005;

	protected static final int DR_UP = 1006;
	protected static final int DR_DOWN = 1007;
	protected static final int DR_LEFT = 1008;
	protected static final int DR_RIGHT = 1009;

	protected static final int MSG_RT_TRM_UP = 4010; // 实时调整：trim上移
	protected static final int MSG_RT_TRM_DOWN = 4011; // 实时调整：trim下移
	protected static final int MSG_RT_TRM_LEFT = 4012; // 实时调整：trim左移
	protected static final int MSG_RT_TRM_RIGHT = 4013; // 实时调整：trim右移

	protected static final int MSG_RT_DR_UP = 4020; // 实时调整：DR上移
	protected static final int MSG_RT_DR_DOWN = 4021; // 实时调整：DR下移
	protected static final int MSG_RT_DR_LEFT = 4022; // 实时调整：DR左移
	protected static final int MSG_RT_DR_RIGHT = 4023; // 实时调整：DR右移

	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread; the
	 * timer thread posts here because views may only be changed on that thread. Step cases change
	 * only the field and its label; the profile is written when the button is released. Example:
	 * iTrimUpDown already at MAXIMUM_TRIM_VALUE and TRM_UP arrives, so it goes one over, is
	 * clamped back, and the label is unchanged.
	 */
	Handler handlerAll = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_WIFI_STATUS:
				tvWifiStatus.setVisibility(View.VISIBLE);
				// The sender must put the text in the message Bundle under the key "WifiStatus".
				String textStr = msg.getData().getString("WifiStatus");
				tvWifiStatus.setText(textStr);
				tvWifiStatus.invalidate();
				break;

			case TRM_UP:

				iTrimUpDown++;
				if (iTrimUpDown > ConstantData.MAXIMUM_TRIM_VALUE) {
					iTrimUpDown = ConstantData.MAXIMUM_TRIM_VALUE;
				}
				tvTrimUpDown.setText(String.valueOf(iTrimUpDown) + "%");
				break;

			case TRM_DOWN:

				iTrimUpDown--;
				if (iTrimUpDown < ConstantData.MINIMUM_TRIM_VALUE) {
					iTrimUpDown = ConstantData.MINIMUM_TRIM_VALUE;
				}
				tvTrimUpDown.setText(String.valueOf(iTrimUpDown) + "%");
				break;

			case TRM_LEFT:

				iTrimLeftRight--;
				if (iTrimLeftRight < ConstantData.MINIMUM_TRIM_VALUE) {
					iTrimLeftRight = ConstantData.MINIMUM_TRIM_VALUE;
				}
				tvTrimLeftRight.setText(String.valueOf(iTrimLeftRight) + "%");
				break;

			case TRM_RIGHT:

				iTrimLeftRight++;
				if (iTrimLeftRight > ConstantData.MAXIMUM_TRIM_VALUE) {
					iTrimLeftRight = ConstantData.MAXIMUM_TRIM_VALUE;
				}
				tvTrimLeftRight.setText(String.valueOf(iTrimLeftRight) + "%");
				break;

			case DR_UP:

				iDRUpDown++;
				if (iDRUpDown > ConstantData.MAXIMUM_DR_VALUE) {
					iDRUpDown = ConstantData.MAXIMUM_DR_VALUE;
				}
				tvDRUpDown.setText(String.valueOf(iDRUpDown) + "%");
				break;

			case DR_DOWN:

				iDRUpDown--;
				if (iDRUpDown < ConstantData.MINIMUM_DR_VALUE) {
					iDRUpDown = ConstantData.MINIMUM_DR_VALUE;
				}
				tvDRUpDown.setText(String.valueOf(iDRUpDown) + "%");
				break;

			case DR_LEFT:

				iDRLeftRight--;
				if (iDRLeftRight < ConstantData.MINIMUM_DR_VALUE) {
					iDRLeftRight = ConstantData.MINIMUM_DR_VALUE;
				}
				tvDRLeftRight.setText(String.valueOf(iDRLeftRight) + "%");
				break;

			case DR_RIGHT:

				iDRLeftRight++;
				if (iDRLeftRight > ConstantData.MAXIMUM_DR_VALUE) {
					iDRLeftRight = ConstantData.MAXIMUM_DR_VALUE;
				}
				tvDRLeftRight.setText(String.valueOf(iDRLeftRight) + "%");
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	private boolean visibleFlag = false;

	/**
	 * Starts true and is cleared only in findView right before a reader starts; volatile because
	 * the UI thread writes it and the reader thread polls it.
	 */
	private volatile boolean stop = true;
	/**
	 * The reader currently in charge; a running ReceiveThread compares itself to this field and
	 * stops once another thread replaces it.
	 */
	private volatile ReceiveThread mReceiveThread = null;

	/**
	 * Used only for the control-mode check in findView; its initial value is replaced there.
	 */
	private ProfileList pl = new ProfileList();

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// 禁用title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// requestWindowFeature must come before any content is set, so it runs ahead of findView,
		// which calls setContentView.
		findView();

	}

	@Override
	protected void onPause() {
		// Only raises the flag; the thread is not joined and ends after its current blocking read
		// returns.
		if (mReceiveThread != null) {
			stop = true;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Rebuilds the whole screen: reloads the profile, re-inflates the layout, rebinds
		// listeners and starts a new reader. Because onCreate also calls findView, a first launch
		// starts two readers, and the first exits through the mReceiveThread identity check.
		findView();
		super.onResume();
	}

	@Override
	public boolean onLongClick(View v) {

		// Each adjust button gets its own polling timer.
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

		// Returning false leaves the long press unconsumed, so Android still delivers onClick when
		// the finger lifts, adding one more tap step after the timer's steps.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Same shutdown as onPause: the reader sees stop after its read returns.
		if (mReceiveThread != null) {
			stop = true;
			Log.i("BasicGLSurfaceViewActivity", "RecieveThread destoryed...");
		}
		super.onDestroy();
	}

	/**
	 * 读取服务器socket数据的线程，直到stop被置位或连接断开
	 */
	private class ReceiveThread extends Thread {

		/**
		 * Stays null if getInputStream fails; run then logs and stops on its first pass.
		 */
		private InputStream inStream = null;

		private byte[] buf;

		ReceiveThread(Socket s) {
			try {
				inStream = s.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			// read blocks until data arrives, so a set stop is seen only after the next read
			// returns or fails. A thread that a later findView replaced ends too.
			while (!stop && mReceiveThread == this) {

				buf = new byte[512];

				if ((app.getCurServerSocket() != null) && (inStream != null)) {
					try {
						// Up to 512 bytes per pass go into a fresh buffer; the loop then pauses
						// 100 ms. End of stream ends the thread.
						if (-1 == inStream.read(buf)) {
							break;
						}
					} catch (IOException e) {
						// A failed read is only printed, and the loop tries again after the 100 ms
						// pause until stop is set or the socket disappears.
						e.printStackTrace();
					}
					try {
						Thread.sleep(100); // 减少系统负担
					} catch (Exception e) {
					}
					continue;
				} else {
					// Writes the shared flag, so the activity also sees that no reader is active.
					stop = true;
					if (inStream == null) {
						Log.e("BasicGLSurfaceViewActivity",
								"inStream is null!!!!");
					}
					break;
				}
			}
		}
	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Turning adjust mode on shows the panel and tells the view through isInRealTimeCfg.
		// Turning it off saves all four values at once and hides the panel.
		if (isChecked == true) {

			visibleFlag = true;
			BasicGLSurfaceView.isInRealTimeCfg = visibleFlag;
			setRealTimeCfgVisible(visibleFlag);
		} else {

			// CHANNEL_ACC holds the up/down value and CHANNEL_DIR the left/right value, in both
			// iTrim and iDR.
			BasicGLSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_ACC] = iTrimUpDown;

			BasicGLSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_DIR] = iTrimLeftRight;

			BasicGLSurfaceView.currentPL.iDR[ConstantData.CHANNEL_ACC] = iDRUpDown;

			BasicGLSurfaceView.currentPL.iDR[ConstantData.CHANNEL_DIR] = iDRLeftRight;

			// The profile is stored in the application before commitConfig sends it, so the saved
			// copy and the car get the same values.
			app.updateConfigToApp(BasicGLSurfaceView.currentPL);

			// 指令到车
			BasicGLSurfaceView.commitConfig();

			visibleFlag = false;
			setRealTimeCfgVisible(visibleFlag);
		}

	}

	@Override
	public void onClick(View v) {
		if (v == btnConfig) {
			// Opens the full configuration screen and tags it with this activity as origin; this
			// activity is not finished.
			Intent intent = new Intent(this, ConfigAllActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("fromActivity", "BasicGLSurfaceViewActivity");
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (v == btnBack) {

			// Back saves and commits all four values the same way as turning the toggle off.
			BasicGLSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_ACC] = iTrimUpDown;

			BasicGLSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_DIR] = iTrimLeftRight;

			BasicGLSurfaceView.currentPL.iDR[ConstantData.CHANNEL_ACC] = iDRUpDown;

			BasicGLSurfaceView.currentPL.iDR[ConstantData.CHANNEL_DIR] = iDRLeftRight;

			app.updateConfigToApp(BasicGLSurfaceView.currentPL);

			// 指令到车
			BasicGLSurfaceView.commitConfig();

			// Stops the reader before leaving, so it does not keep draining the socket in the
			// background.
			if (mReceiveThread != null) {
				stop = true;
				Log.i("Mike", "RecieveThread destoryed...");
			}

			// Example: fromActivity "WifiControlActivity" starts a new WifiControlActivity and
			// "ConfigAllActivity" a new ConfigAllActivity; only the else branch finishes this
			// screen.
			if (activityName.equals("WifiControlActivity")) {

				Intent intent = new Intent(this, WifiControlActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("fromActivity", "BasicGLSurfaceViewActivity");
				intent.putExtras(bundle);
				startActivity(intent);

			} else if (activityName.equals("ConfigAllActivity")) {

				Intent intent = new Intent(this, ConfigAllActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("fromActivity", "BasicGLSurfaceViewActivity");
				intent.putExtras(bundle);
				startActivity(intent);

			} else {
				finish();
			}

		} else if (v == btnTrimUp) {

			// A tap changes one step and commits at once. Example: one below MAXIMUM_TRIM_VALUE, a
			// tap reaches the maximum; further taps stay there but still commit.
			iTrimUpDown++;
			if (iTrimUpDown > ConstantData.MAXIMUM_TRIM_VALUE) {
				iTrimUpDown = ConstantData.MAXIMUM_TRIM_VALUE;
			}
			tvTrimUpDown.setText(String.valueOf(iTrimUpDown) + "%");

			BasicGLSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_ACC] = iTrimUpDown;

			app.updateConfigToApp(BasicGLSurfaceView.currentPL);

			// 指令到车
			BasicGLSurfaceView.commitConfig();

		} else if (v == btnTrimDown) {

			// Down subtracts one step and is clamped at MINIMUM_TRIM_VALUE.
			iTrimUpDown--;
			if (iTrimUpDown < ConstantData.MINIMUM_TRIM_VALUE) {
				iTrimUpDown = ConstantData.MINIMUM_TRIM_VALUE;
			}
			tvTrimUpDown.setText(String.valueOf(iTrimUpDown) + "%");

			BasicGLSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_ACC] = iTrimUpDown;

			app.updateConfigToApp(BasicGLSurfaceView.currentPL);

			// 指令到车
			BasicGLSurfaceView.commitConfig();

		} else if (v == btnTrimLeft) {

			// Left decreases and right increases, matching the handler's TRM_LEFT and TRM_RIGHT
			// cases.
			iTrimLeftRight--;
			if (iTrimLeftRight < ConstantData.MINIMUM_TRIM_VALUE) {
				iTrimLeftRight = ConstantData.MINIMUM_TRIM_VALUE;
			}
			tvTrimLeftRight.setText(String.valueOf(iTrimLeftRight) + "%");

			BasicGLSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_DIR] = iTrimLeftRight;

			app.updateConfigToApp(BasicGLSurfaceView.currentPL);

			// 指令到车
			BasicGLSurfaceView.commitConfig();

		} else if (v == btnTrimRight) {

			iTrimLeftRight++;
			if (iTrimLeftRight > ConstantData.MAXIMUM_TRIM_VALUE) {
				iTrimLeftRight = ConstantData.MAXIMUM_TRIM_VALUE;
			}
			tvTrimLeftRight.setText(String.valueOf(iTrimLeftRight) + "%");

			BasicGLSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_DIR] = iTrimLeftRight;

			app.updateConfigToApp(BasicGLSurfaceView.currentPL);

			// 指令到车
			BasicGLSurfaceView.commitConfig();

		} else if (v == btnDRUp) {

			// DR taps mirror the trim taps but write into iDR with the DR limits.
			iDRUpDown++;
			if (iDRUpDown > ConstantData.MAXIMUM_DR_VALUE) {
				iDRUpDown = ConstantData.MAXIMUM_DR_VALUE;
			}

			tvDRUpDown.setText(String.valueOf(iDRUpDown) + "%");

			BasicGLSurfaceView.currentPL.iDR[ConstantData.CHANNEL_ACC] = iDRUpDown;

			app.updateConfigToApp(BasicGLSurfaceView.currentPL);

			// 指令到车
			BasicGLSurfaceView.commitConfig();
		} else if (v == btnDRDown) {

			iDRUpDown--;
			if (iDRUpDown < ConstantData.MINIMUM_DR_VALUE) {
				iDRUpDown = ConstantData.MINIMUM_DR_VALUE;
			}
			tvDRUpDown.setText(String.valueOf(iDRUpDown) + "%");

			BasicGLSurfaceView.currentPL.iDR[ConstantData.CHANNEL_ACC] = iDRUpDown;

			app.updateConfigToApp(BasicGLSurfaceView.currentPL);

			// 指令到车
			BasicGLSurfaceView.commitConfig();
		} else if (v == btnDRLeft) {

			iDRLeftRight--;
			if (iDRLeftRight < ConstantData.MINIMUM_DR_VALUE) {
				iDRLeftRight = ConstantData.MINIMUM_DR_VALUE;
			}
			tvDRLeftRight.setText(String.valueOf(iDRLeftRight) + "%");

			BasicGLSurfaceView.currentPL.iDR[ConstantData.CHANNEL_DIR] = iDRLeftRight;

			app.updateConfigToApp(BasicGLSurfaceView.currentPL);

			// 指令到车
			BasicGLSurfaceView.commitConfig();
		} else if (v == btnDRRight) {

			iDRLeftRight++;
			if (iDRLeftRight > ConstantData.MAXIMUM_DR_VALUE) {
				iDRLeftRight = ConstantData.MAXIMUM_DR_VALUE;
			}
			tvDRLeftRight.setText(String.valueOf(iDRLeftRight) + "%");

			BasicGLSurfaceView.currentPL.iDR[ConstantData.CHANNEL_DIR] = iDRLeftRight;

			app.updateConfigToApp(BasicGLSurfaceView.currentPL);

			// 指令到车
			BasicGLSurfaceView.commitConfig();
		}

	}

	private void findView() {
		app = (ConnectWifiApplication) getApplicationContext();
		BasicGLSurfaceView.socketServer = app.getCurServerSocket();

		// readCurrentProfile is called twice: currentPL gets the values that are edited and
		// committed, and pl is used only for the mode check below.
		BasicGLSurfaceView.currentPL = app.readCurrentProfile();

		pl = app.readCurrentProfile();

		// Modes 2 and 3 use the normal layout and mode 4 the reversed one; any other mode sets no
		// layout here.
		if (ConstantData.BASIC_TOUCH_MODE == pl.iControlMode
				|| ConstantData.BASIC_RELATIVE_TOUCH_MODE == pl.iControlMode) {

			setContentView(R.layout.gl_layout);

		} else if (ConstantData.BASIC_TOUCH_REV_MODE == pl.iControlMode) {

			setContentView(R.layout.gl_reverse_layout);

		}

		// These lookups depend on the layout set just above.
		mView = (BasicGLSurfaceView) findViewById(R.id.GLSurfaceView);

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

		btnDRUp = (Button) findViewById(R.id.btnDRUp);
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
		// Both states show the same text, so the label does not change; only the toggle's checked
		// state shows the mode.
		tglBtnRealTimeCfg.setTextOn("Adj");
		tglBtnRealTimeCfg.setTextOff("Adj");
		tglBtnRealTimeCfg.setOnCheckedChangeListener(this);

		// The panel's first visibility follows the toggle's state as inflated from the layout.
		visibleFlag = tglBtnRealTimeCfg.isChecked();
		BasicGLSurfaceView.isInRealTimeCfg = visibleFlag;
		setRealTimeCfgVisible(visibleFlag);

		// 读取intent
		intent = getIntent();
		activityName = intent.getStringExtra("fromActivity");

		// Profile values overwrite the static fields left by any earlier instance, and
		// commitConfig sends them to the car at once.
		iTrimUpDown = BasicGLSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_ACC];
		iTrimLeftRight = BasicGLSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_DIR];
		tvTrimUpDown.setText(String.valueOf(iTrimUpDown) + "%");
		tvTrimLeftRight.setText(String.valueOf(iTrimLeftRight) + "%");

		iDRUpDown = BasicGLSurfaceView.currentPL.iDR[ConstantData.CHANNEL_ACC];
		iDRLeftRight = BasicGLSurfaceView.currentPL.iDR[ConstantData.CHANNEL_DIR];
		tvDRUpDown.setText(String.valueOf(iDRUpDown) + "%");
		tvDRLeftRight.setText(String.valueOf(iDRLeftRight) + "%");

		BasicGLSurfaceView.commitConfig();

		// Screen size in pixels goes into static fields of the view class.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		BasicGLSurfaceView.screenWidth = dm.widthPixels; // 屏幕宽度（像素）
		BasicGLSurfaceView.screenHeight = dm.heightPixels; // 屏幕高度（像素）

		tvWifiStatus = (TextView) findViewById(R.id.tvWifiStatus);

		tvWifiStatus.setVisibility(View.INVISIBLE);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// stop is cleared and mReceiveThread assigned before start, so the new thread's loop
		// condition holds on its first check; without a socket no reader starts and stop keeps its
		// last value.
		if (BasicGLSurfaceView.socketServer != null) {
			mReceiveThread = new ReceiveThread(BasicGLSurfaceView.socketServer);
			stop = false;
			mReceiveThread.start();
		}

	}

	/**
	 * Shows or hides the ten adjustment, config and back buttons together; the toggle itself stays
	 * visible, so the mode can always be switched back on.
	 */
	private void setRealTimeCfgVisible(boolean vFlag) {

		if (!vFlag) {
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
		}

	}

	/**
	 * Each long press gets its own Timer thread. It polls btn.isPressed every 50 ms: while pressed
	 * it posts one step message, and on the first poll that sees it released it saves and commits
	 * that button's channel, then cancels itself. Example: held about one second, that is roughly
	 * 20 steps, each clamped by the handler.
	 */
	private void setTimer(final Button btn) {

		final Timer t = new Timer();
		TimerTask tt = new TimerTask() {

			@Override
			public void run() {

				if (btn.isPressed()) {

					// The what code is picked by reference comparison with the bound buttons;
					// handlerAll applies the step on the UI thread.
					Message message = new Message();

					if (btnTrimUp == btn) {
						message.what = TRM_UP;
					} else if (btnTrimDown == btn) {
						message.what = TRM_DOWN;
					} else if (btnTrimLeft == btn) {
						message.what = TRM_LEFT;
					} else if (btnTrimRight == btn) {
						message.what = TRM_RIGHT;
					} else if (btnDRUp == btn) {
						message.what = DR_UP;
					} else if (btnDRDown == btn) {
						message.what = DR_DOWN;
					} else if (btnDRLeft == btn) {
						message.what = DR_LEFT;
					} else if (btnDRRight == btn) {
						message.what = DR_RIGHT;
					}

					handlerAll.sendMessage(message);

				} else {

					// Reads the static value the handler last wrote and stores only the channel
					// that this button pair controls.
					if ((btnTrimUp == btn) || (btnTrimDown == btn)) {

						BasicGLSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_ACC] = iTrimUpDown;
						app.updateConfigToApp(BasicGLSurfaceView.currentPL);

						// 指令到车
						BasicGLSurfaceView.commitConfig();

					} else if ((btnTrimLeft == btn) || (btnTrimRight == btn)) {

						BasicGLSurfaceView.currentPL.iTrim[ConstantData.CHANNEL_DIR] =
								iTrimLeftRight;
						app.updateConfigToApp(BasicGLSurfaceView.currentPL);

						// 指令到车
						BasicGLSurfaceView.commitConfig();

					} else if ((btnDRUp == btn) || (btnDRDown == btn)) {

						BasicGLSurfaceView.currentPL.iDR[ConstantData.CHANNEL_ACC] = iDRUpDown;
						app.updateConfigToApp(BasicGLSurfaceView.currentPL);

						// 指令到车
						BasicGLSurfaceView.commitConfig();

					} else if ((btnDRLeft == btn) || (btnDRRight == btn)) {

						BasicGLSurfaceView.currentPL.iDR[ConstantData.CHANNEL_DIR] = iDRLeftRight;
						app.updateConfigToApp(BasicGLSurfaceView.currentPL);

						// 指令到车
						BasicGLSurfaceView.commitConfig();

					}

					// Cancelling ends this Timer's thread; without it the task would keep polling
					// every 50 ms.
					t.cancel();
				}
			}

		};
		// The first poll comes 50 ms after the long press, then every 50 ms with a fixed delay
		// between runs.
		t.schedule(tt, 50, 50);
	}

}
