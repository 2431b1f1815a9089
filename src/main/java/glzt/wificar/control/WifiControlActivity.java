/*
 * Android screen that opens a TCP link over Wi-Fi to a receiver at ConnectData.RECV_IP, shows
 * whether the link is up, and opens the editing, failsafe, instruction and play screens.
 * ApplySocketRunnable connects on a worker thread and posts the result to handlerConnectMsg on the
 * main thread. On success the handler sends a handshake and starts ReceiveThread, which forwards
 * "Rxinfo:" replies back to the handler. The handler parses each reply into SSID, password and
 * failsafe values and stores them in ConnectWifiApplication. The socket is also kept in the
 * application, so other screens share it; the flags isApplySocketThread, stopRecvMsg and
 * isSocketConnected coordinate the threads.
 */
package glzt.wificar.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import glzt.util.ConnectData;
import glzt.util.ConstantData;
import glzt.util.ProfileList;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;

public class WifiControlActivity extends Activity implements  
			View.OnClickListener{

	private ConnectWifiApplication app;
	private Button btnPlay;
	private Button btnEnterProfCfg;
	private Button btnExit;
	private Button btnRefresh;
	
	private Button btnEnterRecvEdit;  					//进入"编辑接收端"窗口按钮
	private Button btnEnterFailsafeEdit;  				//进入"采集失效保护值"窗口按钮
	private Button btnInstruction;						//手机端控制的指令说明
	
	/**
	 * Static, so every instance of this screen shares it; onResume replaces it with the profile
	 * that the application holds.
	 */
	static private ProfileList  currentPL = new ProfileList(); //当前选中的机型列表
	private TextView tvCurrentProfileName;

	private Intent  intent;
	private String	activityName;
	private ProgressBar pbConnecting;
	private TextView tvIsConn;
	/**
	 * True while a connect attempt is running. Both the worker loop and the handler clear it, and
	 * onClick checks it to block navigation during an attempt.
	 */
	private boolean isApplySocketThread = false; 		//申请连接接收端socket
	private boolean isWifiOn=false; //判断WIFI是否打开
	private boolean isSocketConnected = false; 			//socket是否已成功连接接收端
	private boolean enterWithoutWifi = false;
	
	private Thread threadApplySocket;
	private Socket socket;
	private BufferedWriter writer;
	/**
	 * Key sent in the "#1,<key>#" handshake once the socket connects.
	 */
	private String tmpKey = "12345678";
	private byte[] waitWifiLock = new byte[0];
	private byte[] waitSocketLock = new byte[0];
	private byte[] waitVerifyLock = new byte[0];
	private String strMacCypherHex;
	private String strSuperCypherHex;
	
	private String recvData = "";     			 //接收到的数据
	/**
	 * Starts true, so ReceiveThread idles until the handler clears it just before starting the
	 * thread; setting it true again ends that thread's outer loop.
	 */
	private boolean stopRecvMsg = true;
    private ReceiveThread mReceiveThread=null;
    
	private Message msg;
    private int recvNullCount = 0;
    /**
     * Holds the eight comma-separated fields of a receiver reply, as split by getRecvData.
     */
    private String[] receiverInfo= new String[8];
    private String  SSID = "";
    private String  PWD  = "";
    
	private int failSafeValue[] = new int[ConstantData.MAX_CHANNEL_NUM];
	
	private AlertDialog.Builder builder;
	private AlertDialog alertDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   //不显示标题...
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,       //全屏
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		findView();	
		activityName = WifiControlActivity.class.getSimpleName();
		
	}

	@Override
	protected void onResume(){

		// Rebuilds the layout on each resume, so the status text reflects the connected flag and
		// SSID that other screens may have changed in the application.
		findView();	

		app = (ConnectWifiApplication)getApplicationContext();

		currentPL = app.readCurrentProfile();
		
		intent = getIntent();  
		activityName = intent.getStringExtra("fromActivity");  
		// On returning from a screen that shares the link, the global socket is adopted. If the
		// socket is open, verify then starts no new attempt, because findView has already read the
		// connected flag.
		if(null != activityName
			&&((activityName.equals(BasicControlActivity.class.getSimpleName())) ||
			   (activityName.equals(BasicGLSurfaceViewActivity.class.getSimpleName())) ||
			   (activityName.equals(ReceiverEditActivity.class.getSimpleName())) ||
			   (activityName.equals(FailsafeEditActivity.class.getSimpleName())) )){
			socket = app.getCurServerSocket();  //沿用全局保存的socket
		}
		tvCurrentProfileName.setText(currentPL.strProfile);
		verify();
		super.onResume();
	}

	/**
	 * setContentView runs on every call, so this replaces the whole view tree. It must run before
	 * any field that refers to a view is used, because the old view objects are discarded.
	 */
	void findView(){
		setContentView(R.layout.main); 	
		
		//进入编辑接收者窗口的按钮
		btnEnterRecvEdit=(Button)findViewById(R.id.btnEnterRecvEdit);
		btnEnterRecvEdit.setOnClickListener(this);
		btnEnterRecvEdit.setTextColor(Color.CYAN);
		
		//进入采集失效保护值窗口的按钮
		btnEnterFailsafeEdit=(Button)findViewById(R.id.btnEnterFailsafeEdit);
		btnEnterFailsafeEdit.setOnClickListener(this);
		btnEnterFailsafeEdit.setTextColor(Color.CYAN);   
		
		//进入"设置控制参数机型"窗口按钮
		btnEnterProfCfg=(Button)findViewById(R.id.btnEnterProfCfg);
		btnEnterProfCfg.setOnClickListener(this);
		btnEnterProfCfg.setTextColor(Color.CYAN); 
		
		//进入Play窗口的按钮
		btnPlay=(Button)findViewById(R.id.Start);
		btnPlay.setOnClickListener(this);    
		
		//进入退出窗口的按钮
		btnExit=(Button)findViewById(R.id.ExitInMain);
		btnExit.setOnClickListener(this);	 
		
		//申请socket进程中的滚动条
		pbConnecting=(ProgressBar)findViewById(R.id.pbConnecting);
		pbConnecting.setVisibility(View.INVISIBLE);
		
		//重新申请连接的按钮
		btnRefresh = (Button)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this);
		btnRefresh.setVisibility(View.VISIBLE);
		   
		btnInstruction = (Button)findViewById(R.id.btnInstruction);
		btnInstruction.setTextColor(Color.CYAN);
		btnInstruction.setOnClickListener(this); 
		
		tvIsConn = (TextView)findViewById(R.id.tvIsConn);
		
		//read value from global application
		app = (ConnectWifiApplication)getApplicationContext();
		// The connected flag and SSID come from the application, so a link set up earlier in the
		// process still shows as connected here.
		isSocketConnected = app.getIsWifiConnected();
		SSID = app.getSSID();
		if(isSocketConnected) {
			tvIsConn.setTextColor(Color.GREEN);
			if(SSID != null)
				tvIsConn.setText(SSID);
			else
				tvIsConn.setText("Connected");
		}else {
			tvIsConn.setTextColor(Color.RED);
			tvIsConn.setText("NOT Connected");
		}

		tvCurrentProfileName = (TextView) findViewById(R.id.tvCurrentProfileName);
		tvCurrentProfileName.setTextColor(Color.CYAN);
		tvCurrentProfileName.setText(currentPL.strProfile);
	}


	@Override
	protected void onDestroy() {		
		super.onDestroy();
		// Clearing the flag ends the connect loop at its next check; interrupt alone would not
		// stop it.
		isApplySocketThread = false;
		if(null != threadApplySocket) {
			threadApplySocket.interrupt();
		}
		
		if(null != socket) {
			try {		
				socket.close();
				// Publishing false lets other screens see the closed link through the application
				// object.
				isSocketConnected = false;
				app.setIsWifiConnected(isSocketConnected);
			} catch (Exception expIgnore) {}
		}
		
		if(null != mReceiveThread) {		
			// Only takes effect when the receive loop next tests the flag, for example after the
			// closed socket makes its blocking read fail.
			stopRecvMsg = true;
		}
	}
	
	/**
	 * Starts a connect attempt only when Wi-Fi is on, no link is up and no attempt is running, so
	 * repeated resumes do not stack worker threads.
	 */
	void verify(){
		// 检查Wifi是否打开
		isWifiOn=checkNetworkInfo();
		if(isWifiOn && !isSocketConnected && !isApplySocketThread) {
				//申请socket
				threadApplySocket = new Thread(new ApplySocketRunnable());
				isApplySocketThread = true; 	//申请连接接收端socket
				threadApplySocket.start();
				pbConnecting.setVisibility(View.VISIBLE);
				btnRefresh.setVisibility(View.INVISIBLE);									
				tvIsConn.setTextColor(Color.WHITE);
				tvIsConn.setText("Connecting...");
		}
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		// Stops connect attempts while the screen is hidden; onResume calls verify to start a new
		// one.
		isApplySocketThread = false;
		if(null != threadApplySocket) {
			threadApplySocket.interrupt();
		}
	}

	/**
	 * 按钮事件相应
	 */
	@Override
	public void onClick(View v) {
		// Play is the one target allowed while an attempt is running. The other navigation buttons
		// show a "Connecting..." dialog until the attempt ends.
		if(btnPlay == v){
			Intent ii = new Intent(WifiControlActivity.this, BasicControlActivity.class);
			Bundle b = new Bundle();
			b.putString("fromActivity", "WifiControlActivity");    //设置参数
			ii.putExtras(b);
			startActivity(ii);  // 启动Activity/跳转到另一Activity
		}else if(btnEnterProfCfg == v){
			if(isApplySocketThread) {
				simpleDialog("Tring to Connect", "Connecting...");
			}else{
            		Intent ii = new Intent(WifiControlActivity.this, ConfigAllActivity.class);
            		Bundle b = new Bundle();
            		b.putString("fromActivity", "WifiControlActivity");    //设置参数
            		ii.putExtras(b);
            		startActivity(ii);  // 启动Activity/跳转到另一Activity
			}    	
		}else if(btnExit == v){
			// Closes the socket and stops the connect thread before killing the process, so the
			// receiver sees the link close.
			if(null != socket) {
				try {			
					socket.close();
				} catch (Exception expIgnore) {}
			}	
			isApplySocketThread = false;
			if(null != threadApplySocket) {
				threadApplySocket.interrupt();
			}
			android.os.Process.killProcess(android.os.Process.myPid()); 
			finish();
		}else if(btnRefresh == v){  //未连接时重新申请连接
			// Refresh does nothing when already connected. It starts a new attempt only when the
			// link is down and none is running, as verify does but without the Wi-Fi check.
			if(isApplySocketThread) {
				simpleDialog("Tring to Connect", "Connecting...");
			}else if(!isSocketConnected && !isApplySocketThread) {
				threadApplySocket = new Thread(new ApplySocketRunnable());
				isApplySocketThread = true; 	//申请连接接收端socket
				threadApplySocket.start();
				pbConnecting.setVisibility(View.VISIBLE);
				btnRefresh.setVisibility(View.INVISIBLE);
				tvIsConn.setTextColor(Color.WHITE);
				tvIsConn.setText("Connecting...");
			}						
		}else if(btnEnterRecvEdit == v){   // 点击"绑定接收者"按钮
			if(isApplySocketThread) {
				simpleDialog("Tring to Connect", "Connecting...");
			}else{
     			Intent ii = new Intent(WifiControlActivity.this, ReceiverEditActivity.class);
	    		Bundle b = new Bundle();
				b.putString("fromActivity", WifiControlActivity.class.getSimpleName());    //设置参数
				ii.putExtras(b); 
				startActivity(ii);  // 启动Activity/跳转到另一Activity
			}			
        }else if(btnEnterFailsafeEdit == v){   // 点击"失效保护"按钮						
			if(isApplySocketThread) {
				simpleDialog("Tring to Connect", "Connecting...");
			}else{
     			Intent ii = new Intent(WifiControlActivity.this, FailsafeEditActivity.class);
	    		Bundle b = new Bundle();
				b.putString("fromActivity", WifiControlActivity.class.getSimpleName());    //设置参数
				ii.putExtras(b); 
				startActivity(ii);  // 启动Activity/跳转到另一Activity
			}	
        }else if(btnInstruction == v){   // 点击"接口说明"按钮
        	if(isApplySocketThread) {
				simpleDialog("Tring to Connect", "Connecting...");
			}else{
     			Intent ii = new Intent(WifiControlActivity.this, InstructionActivity.class);
	    		Bundle b = new Bundle();
				b.putString("fromActivity", WifiControlActivity.class.getSimpleName());    //设置参数
				ii.putExtras(b); 
				startActivity(ii);  // 启动Activity/跳转到另一Activity
			}
        }
	}
	//end onClick
	
	/** 检查网络状态**/
	private boolean checkNetworkInfo() {
		// A Wi-Fi state of CONNECTED or CONNECTING counts as on. Any other state shows a dialog
		// whose only button ends the activity and the process, and returns false so verify starts
		// no attempt.
		boolean bAct = true;   		 //如果WIFI关闭着, 则强制要求打开WIFI
		// 得到网络连接信息    
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);    
		// 判断wifi网络状态     
		State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();    
		if (wifi == State.CONNECTED || wifi == State.CONNECTING)  
			bAct = true;  
		else{  
			// 提示对话框      
			builder = new AlertDialog.Builder(WifiControlActivity.this) 
			.setTitle("Info").setMessage("Wifi is OFF...Please set Wifi first...")     
			.setNegativeButton("Exit",new DialogInterface.OnClickListener() {    
				public void onClick(DialogInterface dialog, int whichButton) {    			        
					dialog.cancel();
					finish();
					android.os.Process.killProcess(android.os.Process.myPid());  
				}    
			});    
			alertDialog = builder.create();
			alertDialog.show();
			bAct = false;   			//如果WIFI关闭着, 则强制要求打开WIFI
		}    
		return bAct;  		//如果WIFI关闭着, 则强制要求打开WIFI	
	}
	
	/**
	 * Each call replaces the builder and alertDialog fields; the dialog only offers an OK button
	 * that closes it.
	 */
	private void simpleDialog(String title, String info) {
		builder = new AlertDialog.Builder(WifiControlActivity.this) 
		.setTitle(title).setMessage(info)     
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {    
			public void onClick(DialogInterface dialog, int whichButton) {    			        
				dialog.cancel();
			}    
		});    
		alertDialog = builder.create();
		alertDialog.show();
	}	
	
	/**
	 * OK runs this activity's onDestroy cleanup directly: it stops the connect thread, closes the
	 * socket and stops the receive loop.
	 */
	private void simpleDialogAndQuit(String title, String info) {
		builder = new AlertDialog.Builder(WifiControlActivity.this) 
		.setTitle(title).setMessage(info)     
		.setPositiveButton("OK",new DialogInterface.OnClickListener() {    
			public void onClick(DialogInterface dialog, int whichButton) {    			        
				dialog.cancel();
				onDestroy();
			}    
		});    
		alertDialog = builder.create();
		alertDialog.show();
	}	
	
	/**申请新socket的多线程类**/
	public class ApplySocketRunnable implements Runnable {
		Message message;	
		int connectCount = 0;
		
		public void run() {	
			while(isApplySocketThread) {
				try {
					// When a socket is already open, a pass does nothing. The loop then ends after
					// its sixth pass without posting any message.
					if(null == socket || (null != socket && socket.isClosed())) {
						try { 
							// 创建连接到Server的Socket 
							InetAddress serverAddr = InetAddress.getByName(ConnectData.RECV_IP);
							socket = new Socket(serverAddr, ConnectData.TCP_PORT);  
				            // The one-second read timeout makes reads in ReceiveThread throw
				            // instead of blocking forever, which drives that thread's
				            // recvNullCount counter.
				            socket.setSoTimeout(1000); 
				      	 	socket.setTcpNoDelay(true);	//true 不延迟,表示立即发送  false 延迟		              
				            // Stored globally so the screens that onResume lists can reuse the
				            // same connection.
				            app.setCurServerSocket(socket);
				            message = new Message();  
							message.what = ConstantData.CONNECT_STATUS;  
							message.getData().putBoolean("isConnect", true);  
					        handlerConnectMsg.sendMessage(message);
					        // Success ends the loop here; an unknown host also stops it, while
					        // other failures leave it running for another pass.
					        isApplySocketThread = false;  
				        }catch (UnknownHostException e) {
				        	message = new Message();
				        	message.what = ConstantData.EXCEPTION_STATUS;
				        	message.getData().putString("Exception", "Exception: the IP address lookup fails");
				        	handlerConnectMsg.sendMessage(message);
				        	isApplySocketThread = false;
				        	message = null;
				        } catch (Exception ex) {								
				            message = new Message();
							message.what = ConstantData.CONNECT_STATUS;  
							message.getData().putBoolean("isConnect", false);
					        handlerConnectMsg.sendMessage(message);
					        ex.printStackTrace();
					        message = null;
				        }			        
					}
				}catch (Exception e1) {
					e1.printStackTrace();
				}
				connectCount++;
				if(connectCount>5)
					isApplySocketThread = false;
			}
		}	
	}
	// handler
	Handler handlerConnectMsg = new Handler() {  
		@Override  
		public void handleMessage(Message msg) {  
			String str;
			boolean isConnect;
			switch (msg.what) {  
			    case ConstantData.CONNECT_STATUS: // 检测服务器是否连接成功
			    	isConnect = msg.getData().getBoolean("isConnect"); 
			    	if(isConnect){
			    		pbConnecting.setVisibility(View.INVISIBLE);
			    		btnRefresh.setVisibility(View.VISIBLE);		    	
			    		pbConnecting.invalidate();
			    		btnRefresh.invalidate();
						isApplySocketThread = false;
						if(null != threadApplySocket) {
							threadApplySocket.interrupt();
						}
			    		tvIsConn.setTextColor(Color.GREEN);
			    		tvIsConn.setText("Connected.");
			    		isSocketConnected = true;
			    		// After a successful connect, the handshake is sent before the receive
			    		// thread starts, so the receiver's reply is read by the new thread.
			    		if((null != socket) && isSocketConnected){
			        		str = "#1,"+tmpKey+"#";
			        		try {
			        			sendMsg(socket, str);
			        		} catch (IOException e) {
			        			e.printStackTrace();
			        		}
			        		mReceiveThread = new ReceiveThread(socket);
			        		stopRecvMsg = false;
			        		mReceiveThread.start();
						}
			    	}
			    	else{	
			    		pbConnecting.setVisibility(View.INVISIBLE);
			    		btnRefresh.setVisibility(View.VISIBLE);
			    		pbConnecting.invalidate();
			    		btnRefresh.invalidate();
						isApplySocketThread = false;
						if(null != threadApplySocket) {
							threadApplySocket.interrupt();
						}
					    tvIsConn.setTextColor(Color.RED);
					    tvIsConn.setText("NOT Connected");
					    isSocketConnected = false;
			    	}
			    	break;   
			    // Shows the lookup failure text as a toast and marks the link down; the progress
			    // bar and Refresh button are left as they are.
			    case ConstantData.EXCEPTION_STATUS: { // 连接异常
						str = msg.getData().getString("Exception");
						Toast.makeText(WifiControlActivity.this, str, Toast.LENGTH_LONG).show();
						isSocketConnected = false;
					}
				break;
				case ConstantData.MSG_GET_RECV_INFO:{  //接收端信息		
					str = msg.getData().getString("recvData");
					// getRecvData returns null unless the reply has at least eight fields, in
					// which case nothing is updated.
					receiverInfo = getRecvData(str);
					if(null != receiverInfo) {
						final int indSSID = 0, 
								  indPWD = 1,
								  indFailSafe = 2, 
								  indMacCypherHex = 6,
								  indSuperCypherHex = 7;	
						SSID=receiverInfo[indSSID];
						PWD=receiverInfo[indPWD];  
						strMacCypherHex = receiverInfo[indMacCypherHex];
						strSuperCypherHex = receiverInfo[indSuperCypherHex];
						
						// A reply whose failsafe fields are not numbers is dropped.
						try {
							for(int i=0; i<ConstantData.MAX_CHANNEL_NUM; i++) {  
								// Fills failSafeValue from consecutive fields starting at index 2.
								// A non-numeric field jumps out of the switch, so SSID, PWD and
								// the cipher strings keep their new values but the screen and
								// application are not updated.
								failSafeValue[i] = Integer.parseInt(receiverInfo[indFailSafe+i]);
							}
						} catch (NumberFormatException e) {
							break;
						}								
						tvIsConn.setTextColor(Color.GREEN);
					    tvIsConn.setText(SSID);  
					    // Hands the parsed receiver settings to the application so the editing
					    // screens can read them.
					    app.setRecvInfo(SSID, PWD);
					    app.setFailsafe(failSafeValue, ConstantData.MAX_CHANNEL_NUM);
					}
				}
				break; 
			} 
			// Runs for every message, including MSG_GET_RECV_INFO_FAILED, which has no case. This
			// keeps the application's connected flag in step with isSocketConnected for other
			// activities.
			app.setIsWifiConnected(isSocketConnected);
			super.handleMessage(msg);  
		}  
	};
	
	//接收线程: 读取接收端发来的数据, 含"Rxinfo:"的交给handler解析
	private class ReceiveThread extends Thread {
		/**
		 * Stays null if getInputStream fails, and run then stops at once and posts
		 * MSG_GET_RECV_INFO_FAILED.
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
	        // The outer loop resumes reading after an IOException, such as the one-second read
	        // timeout, until stopRecvMsg is set.
	        while(!stopRecvMsg) { 
	    	    buf = new byte[512];
			   
			   	if((null != app.getCurServerSocket()) && (null != inStream)) {
					try {
						// Reads until the peer closes the stream (-1).
						int count;
						while(-1 != (count = inStream.read(buf))) {
							// The string is built from the bytes this read gave.
							recvData = new String(buf, 0, count, "UTF-8").trim();		
							
							if(recvData.contains("Rxinfo:")) {    
								recvNullCount = 0;    //计数器清零
			            		msg = new Message();
								msg.what = ConstantData.MSG_GET_RECV_INFO;  
								msg.getData().putString("recvData", recvData);
						        handlerConnectMsg.sendMessage(msg);
					        } 
					         else {
		      	                msg = new Message();  
								msg.what = ConstantData.MSG_GET_RECV_INFO_FAILED;  
								handlerConnectMsg.sendMessage(msg);
							}
						}
						// The receiver closed the link: closing the stream closes the socket, so
						// Refresh can connect again, and the screen shows it as not connected.
						stopRecvMsg = true;
						inStream.close();
						msg = new Message();
						msg.what = ConstantData.CONNECT_STATUS;
						msg.getData().putBoolean("isConnect", false);
						handlerConnectMsg.sendMessage(msg);
					} catch(IOException e) {
						e.printStackTrace();
            			// Counts consecutive read failures. The first three only increment the
            			// count; the fourth resets it and posts MSG_GET_RECV_INFO_FAILED. On an
            			// idle link with the one-second timeout, that is one failure message about
            			// every four seconds, since each failure is followed by a 100 ms sleep.
            			if(recvNullCount < 3) {
            				recvNullCount++;
            			}else {
                        	recvNullCount = 0;    //计数器清零
                          	msg = new Message();  
        					msg.what = ConstantData.MSG_GET_RECV_INFO_FAILED;  
        					handlerConnectMsg.sendMessage(msg);				        
            			}
					}
					try {
						Thread.sleep(100);		
		        	} catch (Exception ex) {}
				}else {
					// With no global socket or no stream there is nothing to read, so the loop
					// stops and reports the failure once.
					stopRecvMsg = true;
					msg = new Message();  
					msg.what = ConstantData.MSG_GET_RECV_INFO_FAILED;  
					handlerConnectMsg.sendMessage(msg);
					break;
				}
			}
		}
	}
    
	/**
	 * Writes only when the socket reports connected, otherwise returns silently. Each call wraps
	 * the socket stream in a new writer with the platform default charset and flushes at once, so
	 * nothing stays buffered.
	 */
	private void sendMsg(Socket socket, String Msg) throws IOException {
		if(socket.isConnected()) {
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			writer.write(Msg); 
			writer.flush();
		}
	}
	
	/**
	 * Splits the text after the first ':' at commas into at most eight fields; text after an
	 * eighth comma is dropped. For "Rxinfo:a,b,1,2,3,4,m,s" the last field is found at j=7, giving
	 * eight fields. A reply with only seven fields breaks at j=6, and because 7 > j the method
	 * returns null. Input without ':' also returns null.
	 */
	private String[] getRecvData(String recvData) {
		String[] strRecv = null;
		String tmpstr = recvData;
		int j = 0;
		
		int index = tmpstr.indexOf(":");
		if(-1 != index) {
			int idxBegin = index+1;
			strRecv = new String[8];  
			for(j=0; j<8; j++) {
				int idxEnd = tmpstr.indexOf(",", idxBegin);
				if(-1 == idxEnd) {
					idxEnd = tmpstr.length();
					strRecv[j] = tmpstr.substring(idxBegin, idxEnd);
					break;
				}else {
					strRecv[j] = tmpstr.substring(idxBegin, idxEnd);
					idxBegin = idxEnd+1;
				}
			}
			// j ends as 8 when all eight fields ended in commas, or as the index of the last field
			// when the text ran out.
			if(7 > j)
				strRecv = null;
		}
		return strRecv;
	}
	
	/**
	 * Copies the first eight digits of the current time in milliseconds into the key. If that
	 * number has fewer than eight digits, the default digits 1 to 8 are kept.
	 */
	char[] getTmpKey() {  
		char[] Key = {'1','2','3','4','5','6','7','8'};      
		String time = String.valueOf(new Date().getTime()).trim(); //当前时间的毫秒数
		int len = time.length();
		if(len>=8){         	
			time.getChars(0, 8, Key, 0);  
		}
		return Key;   
	} 
}
