/*
 * Shows and edits the receiver's network name and password, and sends a changed pair to the
 * receiver over the application's current socket. On each resume, the stored SSID, password and
 * failsafe values are rebuilt into an "Rxinfo:" reply and posted to handlerConnectMsg. The handler
 * parses the reply with getRecvData, writes the values back to the application object and fills
 * the edit fields. ReceiveThread posts socket replies that contain "Rxinfo:" to the same handler,
 * so both sources share one parsing path. Apply checks the password length, writes a
 * "#2,&SSID=...&KEY=...&#" command and stores the pair, while Back stops the thread and opens
 * WifiControlActivity.
 */
package glzt.wificar.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import glzt.util.ConstantData;
import glzt.util.jni.JniEngine;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

/**
 * 该类用于更改接收器的参数，包括SSID,PWD
 */

public class ReceiverEditActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    protected static final int MSG_TMP_1 = 1;
    protected static final int MSG_GET_RECV_INFO = 10;

    private TextView tvTmp;
    private Button btnApply, btnBack;
    private CheckBox cbShowPassword;
    private EditText etSSID, etPassword;

    private boolean isConnected;
    private String activityName;
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    private ConnectWifiApplication app;

    /**
     * Holds the most recent parse result; it is replaced by the six-element array getRecvData
     * returns. It is static, so it is shared by every instance of this activity.
     */
    private static String[] receiverInfo = new String[8];
    private Socket socket;

    /**
     * Static like receiverInfo, so the last parsed name and password outlive a single activity
     * instance.
     */
    private static String SSID = "";
    private static String PWD = "";

    /**
     * Created on the UI thread, so it runs there; messages from ReceiveThread are applied to the
     * views safely through it.
     */
    Handler handlerConnectMsg = new Handler() {
        // Positions of the name and password in the parsed field array; the failsafe values follow
        // from index 2.
        int ssid = 0;
        int pwd = 1;
        // Reused for every message, so a reply that fails to parse partway can leave earlier
        // entries overwritten without reaching the application object.
        int[] failsafe = new int[ConstantData.MAX_CHANNEL_NUM];
        String text;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_RECV_INFO:
                    text = msg.getData().getString("recvData");
                    // Gives null when there is no ":" or fewer than six comma-separated fields,
                    // and the message is ignored.
                    receiverInfo = getRecvData(text);
                    if (receiverInfo == null) {
                        break;
                    }
                    SSID = receiverInfo[ssid];
                    PWD = receiverInfo[pwd];
                    // Fields 2 to 5 must be decimal integers; a reply where they are not, as when
                    // the SSID or password holds a comma, is dropped.
                    try {
                        for (int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++) {
                            failsafe[i] = Integer.parseInt(receiverInfo[i + 2]);
                        }
                    } catch (NumberFormatException e) {
                        break;
                    }
                    // The application copy is updated before the views, so the stored values stay
                    // in step with what the fields show.
                    app.setRecvInfo(SSID, PWD);
                    app.setFailsafe(failsafe, ConstantData.MAX_CHANNEL_NUM);
                    etSSID.setText(SSID);
                    etPassword.setText(PWD);
                    break;

            }
            super.handleMessage(msg);
        }
    };
    JniEngine jniEngineRecv = new JniEngine();


    private String recvData = "";


    /**
     * Starts true, so it must be set to false before a ReceiveThread is started, or run exits at
     * once.
     */
    private boolean stopRecvMsg = true;//是否停止接收
    private ReceiveThread mReceiveThread = null;
    private Message msg;

    /**
     * Keeps the writer made by the last sendMsg call.
     */
    private BufferedWriter writer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, and onResume sets the
        // layout afterwards.
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐藏状态栏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    @Override
    protected void onResume() {
        // The layout is inflated again on every resume, so every view reference and listener below
        // is rebound each time.
        setContentView(R.layout.edit_recv);

        btnApply = (Button) findViewById(R.id.btnApply);
        btnApply.setOnClickListener(this);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        cbShowPassword = (CheckBox) findViewById(R.id.cbShowPassword);
        // Each resume starts with the password hidden, matching the input type set just below.
        cbShowPassword.setChecked(false);

        cbShowPassword.setOnCheckedChangeListener(this);

        etSSID = (EditText) findViewById(R.id.etSSID);
        etPassword = (EditText) findViewById(R.id.etPassword);

        tvTmp = (TextView) findViewById(R.id.tvTmp);
        tvTmp.setVisibility(TextView.INVISIBLE);

        etPassword.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

        activityName = this.getIntent().getStringExtra("fromActivity");

        app = (ConnectWifiApplication) getApplication();
        socket = app.getCurServerSocket();
        isConnected = app.getIsWifiConnected();

        String tmpSSID = app.getSSID();
        String tmpPWD = app.getPassword();
        int[] failsafe = app.getFailsafe();

        // A reply is rebuilt only when both strings are set and no failsafe value is INVALID_VALUE.
        // It uses the same "Rxinfo:" format the receiver sends, so stored values fill the fields
        // through the same parsing path.
        if (null != tmpSSID && null != tmpPWD && ConstantData.INVALID_VALUE != failsafe[0]
                && ConstantData.INVALID_VALUE != failsafe[1]
                && ConstantData.INVALID_VALUE != failsafe[2]
                && ConstantData.INVALID_VALUE != failsafe[3]) {
            msg = new Message();
            msg.what = MSG_GET_RECV_INFO;
            msg.getData().putString(
                    "recvData",
                    "Rxinfo:" + tmpSSID + "," + tmpPWD + ","
                            + String.valueOf(failsafe[0]) + ","
                            + String.valueOf(failsafe[1]) + ","
                            + String.valueOf(failsafe[2]) + ","
                            + String.valueOf(failsafe[3]));
            // Posted rather than handled directly, so the fields are filled after onResume
            // returns, on the next turn of the main looper.
            handlerConnectMsg.sendMessage(msg);
        }

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        String tmpStrSSID, tmpStrPWD, msgToSend;

        if (btnApply == v) {
            // 写Rxsetting给接收器
            tmpStrSSID = etSSID.getText().toString();
            // isValidSSID accepts any string, so only the password is checked.
            if (!isValidSSID(tmpStrSSID)) {
                simpleDialog("Info", "Invalid Receiver Name");
            } else {
                tmpStrPWD = etPassword.getText().toString();
                if (!isValidPWD(tmpStrPWD)) {
                    simpleDialog("Info", "Invalid password");
                } else {
                    // For name "car" and password "12345" this gives "#2,&SSID=car&KEY=12345&#".
                    msgToSend = "#2,&SSID=" + tmpStrSSID + "&KEY=" + tmpStrPWD
                            + "&#";
                    // The command is written only with a socket and a connection. The app copy
                    // below is updated also when nothing was sent, but not when the write failed.
                    if (null != socket) {
                        // isConnected is the value read in onResume and is not refreshed while the
                        // screen stays open.
                        if (isConnected) {
                            try {
                                sendMsg(socket, msgToSend);
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                    // 向全局APP类传SSID/PWD
                    app.setRecvInfo(tmpStrSSID, tmpStrPWD);
                }
            }
        } else if (btnBack == v) {
            if (null != mReceiveThread) {
                stopRecvMsg = true;
                mReceiveThread.interrupt();
            }
            // The new activity is told where it came from through the "fromActivity" extra; this
            // activity is not finished and stays on the back stack.
            Intent intent0 = new Intent(this, WifiControlActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("fromActivity", "ReceiverEditActivity");
            intent0.putExtras(bundle);
            startActivity(intent0);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The visible-password variation shows the characters, and the plain password variation
        // masks them again.
        if (isChecked) {
            //显示文本
            etPassword.setInputType(
            InputType.TYPE_CLASS_TEXT |
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            etPassword.setInputType(
            InputType.TYPE_CLASS_TEXT |
            InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // Forces a redraw so the changed masking shows at once.
        etPassword.invalidate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    protected void onDestroy() {
        if (null != mReceiveThread) {
            stopRecvMsg = true;
            mReceiveThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Setting the flag ends the outer loop at its next check, and the interrupt cuts short the
        // 100 ms sleep.
        if (null != mReceiveThread) {
            stopRecvMsg = true;
            mReceiveThread.interrupt();
        }
        super.onPause();
    }


    /**
     * Reads raw bytes from the socket and forwards any text containing "Rxinfo:" to
     * handlerConnectMsg.
     */
    private class ReceiveThread extends Thread {
        private InputStream inStream = null;
        private byte[] buf;

        /**
         * If the stream cannot be obtained, inStream stays null and run stops on its first pass.
         */
        ReceiveThread(Socket s) {
            try {
                inStream = s.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void run() {
            while (!stopRecvMsg) {
                buf = new byte[512];
                if (null == socket || null == inStream) {
                    stopRecvMsg = true;
                    break;
                }
                try {
                    // Keeps reading until the stream reports its end; only then does the outer
                    // loop sleep and check the stop flag.
                    while ((-1) != inStream.read(buf)) {
                        // trim also removes the trailing zero bytes of the unfilled buffer, since
                        // they are below the space character.
                        recvData = new String(buf, "UTF-8").trim();
                        if (recvData.contains("Rxinfo:")) {
                            msg = new Message();
                            msg.what = MSG_GET_RECV_INFO;
                            msg.getData().putString("recvData", recvData);
                            handlerConnectMsg.sendMessage(msg);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try{
                    // Waits briefly before the flag is checked again; an interrupt only ends the
                    // wait early.
                    Thread.sleep(100);
                }
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * 检测SSID正确性
     *
     * @param strSSID
     * @return true or false
     */
    private boolean isValidSSID(String strSSID) {
        return true;
    }

    /**
     * 检测PASSWORD正确性
     *
     * @param strPWD
     * @return true or false
     */
    private boolean isValidPWD(String strPWD) {
        // Only an empty password or one of exactly five characters passes, so "abcde" is accepted
        // and "abcdef" is rejected.
        if (0 == strPWD.length() || 5 == strPWD.length()) {
            return true;
        } else {
            return false;
        }
    }

    public void sendMsg(Socket socket, String Msg) throws IOException {
        // When the socket is not connected, nothing is written and no exception is raised.
        if (socket.isConnected()) {
            // The writer uses the platform default charset and is flushed but not closed, because
            // closing it would close the socket's output stream.
            writer = new BufferedWriter(new OutputStreamWriter(
                    socket.getOutputStream()));
            writer.write(Msg);
            writer.flush();
        }
    }

    private String[] getRecvData(String recvData) {
        // 解析":"之后以逗号分隔的字段，字段少于6个时返回null
        String tmpstr = recvData;
        String[] strArray;
        int idxBegin, idxEnd;
        // Only the first colon counts; everything after it is split on commas.
        int index = tmpstr.indexOf(":");
        if (-1 != index) {
            idxBegin = index + 1;
            idxEnd = -1;
            strArray = new String[6];
            int j;
            // For "Rxinfo:net,12345,1,2,3,4" the fields are net, 12345, 1, 2 and 3, then j reaches
            // 5 with no comma left, so "4" is taken and the loop stops. Anything after a sixth
            // comma is dropped.
            for (j=0; j<6; j++){
                idxEnd = tmpstr.indexOf(",", idxBegin);
                if (-1 == idxEnd) {
                    idxEnd = tmpstr.length();
                    strArray[j] = tmpstr.substring(idxBegin, idxEnd);
                    break;
                } else {
                    strArray[j] = tmpstr.substring(idxBegin, idxEnd);
                    idxBegin = idxEnd + 1;
                }
            }
            // A stop before j reaches 5 means fewer than six fields. For "Rxinfo:a,b,1" the loop
            // breaks at j = 2, so the result is null.
            if (5 > j) {
                strArray= null;
            }
            return strArray;
        } else {
            return null;
        }

    }

    private void simpleDialog(String title, String info) {
        builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(info);
        // OK only cancels the dialog; it has no further effect on the screen.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }
}
