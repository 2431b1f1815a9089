/*
 * Lets the user edit four failsafe channel values as bars centred on 0% and send them to the
 * receiver over the socket held by the application object. On each resume, findView binds the
 * views, then either centres every bar or packs the stored SSID, password and four values into an
 * "Rxinfo:" string and posts it to handlerConnectMsg. That handler parses the string back,
 * positions the bars and stores the values in the application. Taps, drags and long presses move
 * bar progress within 0..200, and long presses repeat through a timer whose messages handlerFSBar
 * applies on the UI thread. Apply converts progress to values from 1000 to 2000 centred on 1500,
 * writes them to the socket and stores them when the write raises no exception.
 */
package glzt.wificar.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import glzt.util.ConstantData;
import glzt.util.jni.JniEngine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class FailsafeEditActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, View.OnLongClickListener {
	/**
	 * Progress that means 0%: the shown percentage is progress minus this, so progress 0..200
	 * reads -100% to 100%.
	 */
	protected static final int SEEK_BAR_OFFSET = 100;
	/**
	 * Channel value span for 100%: full left gives 1500 - 500 = 1000 and full right gives 1500 +
	 * 500 = 2000.
	 */
	protected static final int SCALE_VALUE = 500; // seekBar 的刻度为 500 * 0.01;
	protected static final int ZERO_VALUE = 1500; // 100%-200% 为正指值部分;0%-99% 为负指值部分;
	protected static final int SEEK_BAR_MAX = 200;

	// ///////////////// Message define ///////////////////
	protected static final int LEFT0 = 3000;
	protected static final int LEFT1 = 3001;
	protected static final int LEFT2 = 3002;
	protected static final int LEFT3 = 3003;
	protected static final int RIGHT0 = 3004;
	protected static final int RIGHT1 = 3005;
	protected static final int RIGHT2 = 3006;
	protected static final int RIGHT3 = 3007;
	/**
	 * what code for an "Rxinfo:" string carried under the bundle key recvData, sent both from
	 * findView and from ReceiveThread.
	 */
	protected static final int MSG_GET_RECV_INFO = 9;
	protected static final int MSG_TMP_1 = 1;

	// ////////////// Handler ////////////////////
	Handler handlerConnectMsg = new Handler() {
		// Runs on the main thread. Fields 0 and 1 of the parsed string are SSID and password, and
		// fields 2..5 are the four channel values.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_GET_RECV_INFO:
				String str = msg.getData().getString("recvData");
				receiverInfo = getRecvData(str);
				int ssidIndex = 0;
				int pawdIndex = 1;
				SSID = receiverInfo[ssidIndex];
				PWD = receiverInfo[pawdIndex];
				for (int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++) {
					// A field that is not a plain integer, as when the SSID or password holds a
					// comma, leaves all four bars at centre and the stored values as they are.
					try {
						failSafeValue[i] = Integer.parseInt(receiverInfo[i + 2]);
					} catch (NumberFormatException e) {
						setZero();
						return;
					}
					// Maps a stored value back to percent: 1750 gives (1750 - 1500) / 500 * 100 =
					// 50, so progress 150; the cast cuts toward zero, so 1497 gives -0.6 and shows
					// 0%.
					int temp = (int) (((float) failSafeValue[i] - ZERO_VALUE)
							/ SCALE_VALUE * 100);
					sbFailsafe[i].setProgress(temp + SEEK_BAR_OFFSET);
					tvValue[i].setText(String.valueOf((int) ((temp / 100.0f) * 100.0f))
							+ "%");
				}
				// Colours are set once all four bars hold their final progress.
				setTextviewColor();
				// Reached only when all four fields parsed, because the early return above skips
				// storing.
				app.setRecvInfo(SSID, PWD);
				app.setFailsafe(failSafeValue, ConstantData.MAX_CHANNEL_NUM);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Applies one repeat step from setTimer, whose task runs on a Timer thread and must not touch
	 * views. Each step moves progress by one within 0..200 and writes the percent; for example,
	 * progress 150 stepped left shows 49%.
	 */
	Handler handlerFSBar = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LEFT0:
				int i = sbFailsafe[0].getProgress();
				if (i > 0) {
					sbFailsafe[0].setProgress(i - 1);
					tvValue[0].setText(String
							.valueOf((int) (((i - 1 - SEEK_BAR_OFFSET) / 100.0f) * 100.0f))
							+ "%");
				}
				break;
			case LEFT1:
				i = sbFailsafe[1].getProgress();
				if (i > 0) {
					sbFailsafe[1].setProgress(i - 1);
					tvValue[1].setText(String
							.valueOf((int) (((i - 1 - SEEK_BAR_OFFSET) / 100.0f) * 100.0f))
							+ "%");
				}
				break;
			case LEFT2:
				i = sbFailsafe[2].getProgress();
				if (i > 0) {
					sbFailsafe[2].setProgress(i - 1);
					tvValue[2].setText(String
							.valueOf((int) (((i - 1 - SEEK_BAR_OFFSET) / 100.0f) * 100.0f))
							+ "%");
				}
				break;
			case LEFT3:
				i = sbFailsafe[3].getProgress();
				if (i > 0) {
					sbFailsafe[3].setProgress(i - 1);
					tvValue[3].setText(String
							.valueOf((int) (((i - 1 - SEEK_BAR_OFFSET) / 100.0f) * 100.0f))
							+ "%");
				}
				break;
			case RIGHT0:
				i = sbFailsafe[0].getProgress();
				if (i < SEEK_BAR_MAX) {
					sbFailsafe[0].setProgress(i + 1);
					tvValue[0].setText(String
							.valueOf((int) (((i + 1 - SEEK_BAR_OFFSET) / 100.0f) * 100.0f))
							+ "%");
				}
				break;
			case RIGHT1:
				i = sbFailsafe[1].getProgress();
				if (i < SEEK_BAR_MAX) {
					sbFailsafe[1].setProgress(i + 1);
					tvValue[1].setText(String
							.valueOf((int) (((i + 1 - SEEK_BAR_OFFSET) / 100.0f) * 100.0f))
							+ "%");
				}
				break;
			case RIGHT2:
				i = sbFailsafe[2].getProgress();
				if (i < SEEK_BAR_MAX) {
					sbFailsafe[2].setProgress(i + 1);
					tvValue[2].setText(String
							.valueOf((int) (((i + 1 - SEEK_BAR_OFFSET) / 100.0f) * 100.0f))
							+ "%");
				}
				break;
			case RIGHT3:
				i = sbFailsafe[3].getProgress();
				if (i < SEEK_BAR_MAX) {
					sbFailsafe[3].setProgress(i + 1);
					tvValue[3].setText(String
							.valueOf((int) (((i + 1 - SEEK_BAR_OFFSET) / 100.0f) * 100.0f))
							+ "%");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	JniEngine jniEngineFs = new JniEngine();
	private TextView tvValue[] = new TextView[ConstantData.MAX_CHANNEL_NUM];
	private Button btnBack, btnApply, btnZero;
	private Button btnLeft[] = new Button[ConstantData.MAX_CHANNEL_NUM];
	private Button btnRight[] = new Button[ConstantData.MAX_CHANNEL_NUM];
	private SeekBar sbFailsafe[] = new SeekBar[ConstantData.MAX_CHANNEL_NUM];
	private int failSafe[] = new int[ConstantData.MAX_CHANNEL_NUM];
	/**
	 * Socket and isConnected are both read from the application in findView and are not refreshed
	 * before Apply uses them.
	 */
	private Socket socket;
	private boolean isConnected; // whether the receiver wifi is connected
	private BufferedWriter writer;

	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;
	private String recvData = "";
	/**
	 * Loop guard for ReceiveThread, which runs while this is false; it starts true, and onPause,
	 * onDestroy and the thread itself set it true.
	 */
	private boolean stopRecvMsg = true;

	private ReceiveThread mReceiveThread = null;
	private ConnectWifiApplication app;

	private String[] receiverInfo = new String[8]; // rx info include: SSID,
													// PWD,FailsafeValue
	private String SSID = "";
	private String PWD = "";
	private int[] failSafeValue = new int[ConstantData.MAX_CHANNEL_NUM];
	/**
	 * Shared by findView and ReceiveThread; each assigns a new Message before sending.
	 */
	private Message msg;

	private String activityName;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.edit_failsafe);
	}

	@Override
	protected void onResume() {
		// findView runs on every resume, so bars are reloaded from the application each time the
		// activity returns, replacing edits that were not applied.
		findView();
		super.onResume();
	}

	private void findView() {
		// The starting activity must supply this extra, since the next line calls equals on it.
		activityName = getIntent().getStringExtra("fromActivity");
		activityName.equals("WifiControlActivity");

		btnApply = (Button) findViewById(R.id.btnApply);
		btnApply.setOnClickListener(this);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		this.btnZero = (Button) findViewById(R.id.btnZero);
		this.btnZero.setOnClickListener(this);
		tvValue[0] = (TextView) findViewById(R.id.tvChn1Value);
		tvValue[1] = (TextView) findViewById(R.id.tvChn2Value);
		tvValue[2] = (TextView) findViewById(R.id.tvChn3Value);
		tvValue[3] = (TextView) findViewById(R.id.tvChn4Value);

		sbFailsafe[0] = (SeekBar) findViewById(R.id.sbFailsafeChn1);
		sbFailsafe[1] = (SeekBar) findViewById(R.id.sbFailsafeChn2);
		sbFailsafe[2] = (SeekBar) findViewById(R.id.sbFailsafeChn3);
		sbFailsafe[3] = (SeekBar) findViewById(R.id.sbFailsafeChn4);

		btnLeft[0] = (Button) findViewById(R.id.btnChn1Left);
		btnLeft[1] = (Button) findViewById(R.id.btnChn2Left);
		btnLeft[2] = (Button) findViewById(R.id.btnChn3Left);
		btnLeft[3] = (Button) findViewById(R.id.btnChn4Left);

		btnRight[0] = (Button) findViewById(R.id.btnChn1Right);
		btnRight[1] = (Button) findViewById(R.id.btnChn2Right);
		btnRight[2] = (Button) findViewById(R.id.btnChn3Right);
		btnRight[3] = (Button) findViewById(R.id.btnChn4Right);

		// Left and right buttons take both taps, which step once, and long presses, which repeat.
		for (int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++) {
			sbFailsafe[i].setOnClickListener(this);
			sbFailsafe[i].setMax(SEEK_BAR_MAX);
			sbFailsafe[i].setOnSeekBarChangeListener(this);
			btnLeft[i].setOnClickListener(this);
			btnLeft[i].setOnLongClickListener(this);
			btnRight[i].setOnClickListener(this);
			btnRight[i].setOnLongClickListener(this);
		}
		app = (ConnectWifiApplication) getApplication();
		socket = app.getCurServerSocket();
		isConnected = app.getIsWifiConnected();
		
		/*	recvData 的结构为： Rxinfo:SSID,PWD,FS1,FS2,FS3,FS4
		 * 	数据的含义分别为：SSID, PASSWORD, Failsafe1, Failsafe2, Failsafe3, Failsafe4；
		 * 	失控值为 9999 表示尚未设置；
		 */
		String tmpSSID = app.getSSID();
		String tmpPWD = app.getPassword();
		failSafeValue = app.getFailsafe();
		// INVALID_VALUE in any channel marks a failsafe that is not set yet. In that case, or when
		// the SSID or password is null, all four bars start at centre.
		if ((null == tmpSSID) || (null == tmpPWD) 
				|| (ConstantData.INVALID_VALUE == failSafeValue[0])
				|| (ConstantData.INVALID_VALUE == failSafeValue[1])
				|| (ConstantData.INVALID_VALUE == failSafeValue[2])
				|| (ConstantData.INVALID_VALUE == failSafeValue[3])) {
			setZero();  // reset failsafe value;
		} else {
			// The stored values go through the same handler that parses receiver replies, so the
			// bars are positioned when the main thread next handles messages, after onResume
			// returns.
			msg = new Message();
			msg.what = MSG_GET_RECV_INFO;
			// For example "Rxinfo:net1,pass1,1500,1750,1500,1250", in the layout getRecvData
			// expects.
			String _buff = "Rxinfo:"+ tmpSSID + "," + tmpPWD+ "," + String.valueOf(failSafeValue[0])
					+ "," + String.valueOf(failSafeValue[1]) + "," + String.valueOf(failSafeValue[2])
					+ "," + String.valueOf(failSafeValue[3]); 
			msg.getData().putString("recvData", _buff);
			handlerConnectMsg.sendMessage(msg);
		}
	}


	@Override
	public void onClick(View v) {
		if (btnApply == v) { // Send failsafe values to receiver
			// Calculate SeekBar Progress value and then send Value to Receiver;
			for (int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++) {
				// Inverse of the handler's mapping: progress 150 gives 50 * 500 / 100 + 1500 =
				// 1750; progress 0 gives 1000 and progress 200 gives 2000.
				int temp = sbFailsafe[i].getProgress();
				failSafeValue[i] = (((temp - SEEK_BAR_OFFSET))
						* SCALE_VALUE / 100) + ZERO_VALUE;
			}

			// Example text: "#3,&CH1=1750&CH2=1500&CH3=1500&CH4=1500&#".
			String msgToSend = "#3" + ",&CH1=" + failSafeValue[0] + "&CH2="
					+ failSafeValue[1] + "&CH3=" + failSafeValue[2] + "&CH4="
					+ failSafeValue[3] + "&#";
			if (socket != null && isConnected) {
				try {
					sendMsg(socket, msgToSend);
					// setFailsafe is called only when sendMsg raised no exception.
					app.setFailsafe(failSafeValue, ConstantData.MAX_CHANNEL_NUM);
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(
							this,
							"Cannot Set Failsafe... Receiver disconnected, try to connect again "
									+ "or restart Receiver", Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(
						this,
						"Cannot Set Failsafe... Receiver disconnected, try to connect again "
								+ "or restart Receiver", Toast.LENGTH_LONG)
						.show();
			}
		} else if (btnBack == v) {
			// Opens the control screen with a marker extra naming this activity; this activity is
			// not finished here.
			Intent intent0 = new Intent(FailsafeEditActivity.this,
					WifiControlActivity.class);
			Bundle b = new Bundle();
			b.putString("fromActivity", "FailsafeEditActivity");
			intent0.putExtras(b);
			startActivity(intent0);
		} else if (btnZero == v) {
			setZero();
		} else if (btnLeft[0] == v) {
			// A tap moves the bar one step, and at progress 0 the bar stays where it is.
			int i = sbFailsafe[0].getProgress();
			if (i > 0) {
				sbFailsafe[0].setProgress(i - 1);
				tvValue[0].setText(String
						.valueOf((int) (((i - 1 - SEEK_BAR_OFFSET) / 100.0f) * 100.0f))
						+ "%");
			}
		} else if (btnLeft[1] == v) {
			int i = sbFailsafe[1].getProgress();
			if (i > 0) {
				sbFailsafe[1].setProgress(i - 1);
				tvValue[1].setText(String
						.valueOf((int) (((i - 1 - SEEK_BAR_OFFSET) / 100.0f) * 100.0f))
						+ "%");
			}
		} else if (btnLeft[2] == v) {
			int i = sbFailsafe[2].getProgress();
			if (i > 0) {
				sbFailsafe[2].setProgress(i - 1);
				tvValue[2].setText(String
						.valueOf((int) (((i - 1 - SEEK_BAR_OFFSET) / 100.0f) * 100.0f))
						+ "%");
			}
		} else if (btnLeft[3] == v) {
			int i = sbFailsafe[3].getProgress();
			if (i > 0) {
				sbFailsafe[3].setProgress(i - 1);
				tvValue[3].setText(String
						.valueOf((int) (((i - 1 - SEEK_BAR_OFFSET) / 100.0f) * 100.0f))
						+ "%");
			}
		} else if (btnRight[0] == v) {
			int i = sbFailsafe[0].getProgress();
			if (i < SEEK_BAR_MAX) {
				sbFailsafe[0].setProgress(i + 1);
				tvValue[0].setText(String
						.valueOf((int) (((i + 1 - SEEK_BAR_OFFSET) / 100.0f) * 100.0f))
						+ "%");
			}
		} else if (btnRight[1] == v) {
			int i = sbFailsafe[1].getProgress();
			if (i < SEEK_BAR_MAX) {
				sbFailsafe[1].setProgress(i + 1);
				tvValue[1].setText(String
						.valueOf((int) (((i + 1 - SEEK_BAR_OFFSET) / 100.0f) * 100.0f))
						+ "%");
			}
		} else if (btnRight[2] == v) {
			int i = sbFailsafe[2].getProgress();
			if (i < SEEK_BAR_MAX) {
				sbFailsafe[2].setProgress(i + 1);
				tvValue[2].setText(String
						.valueOf((int) (((i + 1 - SEEK_BAR_OFFSET) / 100.0f) * 100.0f))
						+ "%");
			}
		} else if (btnRight[3] == v) {
			int i = sbFailsafe[3].getProgress();
			if (i < SEEK_BAR_MAX) {
				sbFailsafe[3].setProgress(i + 1);
				tvValue[3].setText(String
						.valueOf((int) (((i + 1 - SEEK_BAR_OFFSET) / 100.0f) * 100.0f))
						+ "%");
			}
		}
		// Runs after every branch, Apply and Back included, recolouring all four values.
		setTextviewColor();
	}

	@Override
	public boolean onLongClick(View v) {
		if (btnLeft[0] == v) {
			setTimer(btnLeft[0]);
		} else if (btnLeft[1] == v) {
			setTimer(btnLeft[1]);
		} else if (btnLeft[2] == v) {
			setTimer(btnLeft[2]);
		} else if (btnLeft[3] == v) {
			setTimer(btnLeft[3]);
		} else if (btnRight[0] == v) {
			setTimer(btnRight[0]);
		} else if (btnRight[1] == v) {
			setTimer(btnRight[1]);
		} else if (btnRight[2] == v) {
			setTimer(btnRight[2]);
		} else if (btnRight[3] == v) {
			setTimer(btnRight[3]);
		}

		// Returning false leaves the long press unconsumed, so the view's normal click also fires
		// on release and adds one more step after the repeats.
		return false;
	}

	@Override
	protected void onDestroy() {
		// Only signals the loop; a read already waiting on the stream keeps waiting until it
		// returns.
		if (null != mReceiveThread) {
			stopRecvMsg = true; // 终止接收数据；
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (null != mReceiveThread) {
			stopRecvMsg = true; // 终止接收数据；
		}
		super.onPause();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Also called when code sets progress, as in setZero and the step handlers, so text and
		// colour follow every change; progress 30 shows -70%.
		int temp = (int) (((progress - SEEK_BAR_OFFSET) / 100.0f) * 100.0f);
		if (sbFailsafe[0] == seekBar) {
			sbFailsafe[0].setProgress(progress);
			tvValue[0].setText(String.valueOf(temp) + "%");
		}
		if (sbFailsafe[1] == seekBar) {
			sbFailsafe[1].setProgress(progress);
			tvValue[1].setText(String.valueOf(temp) + "%");
		}
		if (sbFailsafe[2] == seekBar) {
			sbFailsafe[2].setProgress(progress);
			tvValue[2].setText(String.valueOf(temp) + "%");
		}
		if (sbFailsafe[3] == seekBar) {
			sbFailsafe[3].setProgress(progress);
			tvValue[3].setText(String.valueOf(temp) + "%");
		}
		setTextviewColor();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * A new writer wraps the stream on each call, and the text is written as is, with no
	 * terminator, and flushed at once. If the socket reports not connected, nothing is written and
	 * no exception is thrown, so onClick still stores the values.
	 */
	private void sendMsg(Socket socket, String Msg) throws IOException {
		if (socket.isConnected()) {
			writer = new BufferedWriter(new OutputStreamWriter(
					socket.getOutputStream()));
			writer.write(Msg);
			writer.flush();
		}
	}

	/**
	 * Takes the text after the first colon and splits it at commas into at most six fields.
	 * "Rxinfo:a,b,1,2,3,4" gives {a,b,1,2,3,4}, and anything after a seventh comma is dropped.
	 * "Rxinfo:a,b,1,2,3" breaks with j = 4 and gives null, and text with no colon also gives null.
	 */
	private String[] getRecvData(String recvData) {
		/*
		 * The recvData structure is : "Rxinfo:"SSID,PWD, Failsafe1, Failsafe2,
		 * Failsafe3,Failsafe4", separated with ','
		 */
		String[] temp = null;
		String str = recvData;
		int indexOfSymbolic = str.indexOf(":");
		if (indexOfSymbolic != -1) {
			int indexOfSplit = indexOfSymbolic + 1;
			int i = 0;
			int j = 0;
			temp = new String[6];
			for (j = 0; j < 6; j++) {
				i = str.indexOf(",", indexOfSplit);
				if (i == -1) {
					i = str.length();
					temp[j] = str.substring(indexOfSplit, i);
					break;
				}
				temp[j] = str.substring(indexOfSplit, i);
				indexOfSplit = i + 1;
			}
			// j stops at the index of the last field found, so a value below 5 means the text
			// ended before the sixth field.
			if (5 > j) {
				temp = null;
			}
		}
		return temp;
	}

	/**
	 * Sets every bar to centre with 0% in white; onProgressChanged also runs for each bar that
	 * moved.
	 */
	private void setZero() {
		for (int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++) {
			sbFailsafe[i].setProgress(SEEK_BAR_OFFSET);
			tvValue[i].setText("0%");
			tvValue[i].setTextColor(Color.WHITE);
			tvValue[i].invalidate();
			sbFailsafe[i].invalidate();
		}
	}

	/**
	 * Green above centre, red below and white at exactly 0%.
	 */
	private void setTextviewColor() {
		int color = 0;
		for (int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++) {
			int progress = sbFailsafe[i].getProgress();
			if (SEEK_BAR_OFFSET < progress) {
				color = Color.GREEN;
				tvValue[i].setTextColor(color);
			} else if (SEEK_BAR_OFFSET > progress) {
				color = Color.RED;
				tvValue[i].setTextColor(color);
			} else {
				color = Color.WHITE;
				tvValue[i].setTextColor(color);
			}
		}
	}

	/**
	 * Repeats every 50 ms, starting 50 ms after the long press, while btn stays pressed. The task
	 * only posts a code to handlerFSBar, and at the first tick after release it cancels its own
	 * timer.
	 */
	private void setTimer(final Button btn) {
		final Timer t = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				if (btn.isPressed()) {
					Message message = new Message();
					if (btnLeft[0] == btn) {
						message.what = LEFT0;
					} else if (btnLeft[1] == btn) {
						message.what = LEFT1;
					} else if (btnLeft[2] == btn) {
						message.what = LEFT2;
					} else if (btnLeft[3] == btn) {
						message.what = LEFT3;
					} else if (btnRight[0] == btn) {
						message.what = RIGHT0;
					} else if (btnRight[1] == btn) {
						message.what = RIGHT1;
					} else if (btnRight[2] == btn) {
						message.what = RIGHT2;
					} else if (btnRight[3] == btn) {
						message.what = RIGHT3;
					}
					handlerFSBar.sendMessage(message);
				} else {
					t.cancel();
				}
			}
		};
		t.schedule(tt, 50, 50);
	}

	/**
	 * Reads the socket stream and forwards each chunk that contains "Rxinfo:" to
	 * handlerConnectMsg, on the main thread.
	 */
	private class ReceiveThread extends Thread {

		private byte buf[];
		private InputStream inStream = null;

		/**
		 * If getInputStream fails, inStream stays null, and run then ends on its first pass.
		 */
		ReceiveThread(Socket s) {
			try {
				inStream = s.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			while (!stopRecvMsg) {
				buf = new byte[512];
				if (app.getCurServerSocket() != null && inStream != null) {
					try {
						// The inner loop leaves only at end of stream or on an exception. Each
						// read decodes the whole 512-byte buffer, and trim drops the characters at
						// or below space at both ends, zero bytes included.
						while (-1 != inStream.read(buf)) {
							recvData = new String(buf, "UTF-8");
							recvData = recvData.trim();
							if (recvData.contains("Rxinfo:")) {
								msg = new Message();
								msg.what = MSG_GET_RECV_INFO;
								msg.getData().putString("recvData", recvData);
								handlerConnectMsg.sendMessage(msg);
							}
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					// After the stream ends or fails, the thread waits 100 ms, then the outer loop
					// checks the flag and reads again.
					try {
						sleep(100);
					} catch (Exception e) {
						continue;
					}
				} else {
					// With no socket or no stream, the flag is set so that it matches the thread's
					// exit.
					stopRecvMsg = true; // 终止接收数据；
					break;
				}

			}
		}
	}

	/**
	 * Shows an alert whose single OK button cancels it; the builder and dialog stay in fields.
	 */
	private void simpleDialog(String title, String msg) {
		builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
	}
}
