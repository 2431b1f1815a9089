/*
 * Edits the per-channel settings of the current profile: reverse, trim, dual rate, the negative
 * and positive end-point limits and exponential, for as many channels as the channel count shows.
 * onCreate copies the profile read from the application into static working arrays. Every dialog
 * opened from the summary buttons reads and writes those arrays directly, OK only refreshes the
 * summaries, and Cancel restores a snapshot taken when the dialog opened. Back and Save copy the
 * arrays into the profile, hand it to the application and start the screen named by the
 * "fromActivity" extra, while Discard starts that screen without copying. Because the arrays are
 * static, every instance of this activity shares them.
 */
package glzt.wificar.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import glzt.util.ConstantData;
import glzt.util.ProfileList;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is the click listener for its own main buttons, and onClick tells them apart by
 * comparing the clicked view with each stored button field. The dialogs register their own
 * anonymous listeners instead, because their views are created fresh each time a dialog opens.
 */
public class ConfigChnActivity extends Activity implements View.OnClickListener {
	// message codes for the long-press repeat handlers and seekbar mappings
	protected static final int DR_LEFT0 = 1010;
	protected static final int DR_LEFT1 = 1011;
	protected static final int DR_LEFT2 = 1012;
	protected static final int DR_LEFT3 = 1013;
	protected static final int DR_RIGHT0 = 1014;
	protected static final int DR_RIGHT1 = 1015;
	protected static final int DR_RIGHT2 = 1016;
	protected static final int DR_RIGHT3 = 1017;
	/**
	 * Dual rate is shown on a bar running from 0 to DR_SEEKBAR_SCALE with progress = value +
	 * DR_SEEKBAR_OFFSET, so the bar covers values from 30 to 150. A dual rate of 100 sits at
	 * progress 70, and progress 0 reads back as 30.
	 */
	protected static final int DR_SEEKBAR_OFFSET = -30;
	protected static final int DR_SEEKBAR_SCALE = 120;
	/**
	 * The EPAN, EPAP and EXP codes reuse the same numbers, 1010 to 1017, as the DR codes. Each set
	 * is only ever sent to the handler created inside its own dialog method, so equal numbers
	 * cannot reach another dialog's switch. LEFTn and RIGHTn step channel n, counted from zero,
	 * down or up by one.
	 */
	protected static final int EPAN_LEFT0 = 1010;
	protected static final int EPAN_LEFT1 = 1011;
	protected static final int EPAN_LEFT2 = 1012;
	protected static final int EPAN_LEFT3 = 1013;
	protected static final int EPAN_RIGHT0 = 1014;
	protected static final int EPAN_RIGHT1 = 1015;
	protected static final int EPAN_RIGHT2 = 1016;
	protected static final int EPAN_RIGHT3 = 1017;
	protected static final int EPAP_LEFT0 = 1010;
	protected static final int EPAP_LEFT1 = 1011;
	protected static final int EPAP_LEFT2 = 1012;
	protected static final int EPAP_LEFT3 = 1013;
	protected static final int EPAP_RIGHT0 = 1014;
	protected static final int EPAP_RIGHT1 = 1015;
	protected static final int EPAP_RIGHT2 = 1016;
	protected static final int EPAP_RIGHT3 = 1017;
	/**
	 * The negative end point uses progress = value + 150 on a bar of 0 to 150, so values run from
	 * -150 at the left end to 0 at the right end. A limit of -100 sits at progress 50.
	 */
	protected static final int EPA_N_SEEKBAR_OFFSET = 150;
	protected static final int EPA_N_SEEKBAR_SCALE = 150;
	/**
	 * The positive end point maps one to one: values 0 to 150 land on progress 0 to 150 unchanged.
	 */
	protected static final int EPA_P_SEEKBAR_OFFSET = 0;
	protected static final int EPA_P_SEEKBAR_SCALE = 150;
	protected static final int EXP_LEFT0 = 1010;
	protected static final int EXP_LEFT1 = 1011;
	protected static final int EXP_LEFT2 = 1012;
	protected static final int EXP_LEFT3 = 1013;
	protected static final int EXP_RIGHT0 = 1014;
	protected static final int EXP_RIGHT1 = 1015;
	protected static final int EXP_RIGHT2 = 1016;
	protected static final int EXP_RIGHT3 = 1017;
	/**
	 * Exponential uses progress = value + 100 on a bar of 0 to 200, which covers -100 to 100. A
	 * value of -20 sits at progress 80.
	 */
	protected static final int EXP_SEEKBAR_OFFSET = 100;
	protected static final int EXP_SEEKBAR_SCALE = 200;
	/**
	 * The trim codes use their own block, 1000 to 1007, with the same LEFTn and RIGHTn meaning as
	 * the other groups. They are only handled by the trim dialog's handler.
	 */
	protected static final int TRM_LEFT0 = 1000;
	protected static final int TRM_LEFT1 = 1001;
	protected static final int TRM_LEFT2 = 1002;
	protected static final int TRM_LEFT3 = 1003;
	protected static final int TRM_RIGHT0 = 1004;
	protected static final int TRM_RIGHT1 = 1005;
	protected static final int TRM_RIGHT2 = 1006;
	protected static final int TRM_RIGHT3 = 1007;
	/**
	 * Trim uses the same mapping as exponential: progress = value + 100 on a 0 to 200 bar. A trim
	 * of -25 sits at progress 75, and progress 200 reads back as 100.
	 */
	protected static final int TRM_SEEKBAR_OFFSET = 100;
	protected static final int TRM_SEEKBAR_SCALE = 200;

	/**
	 * This is the application object that supplies the stored profile and receives the edited one.
	 * It is assigned in onCreate before any button can be pressed, and onClick relies on it for
	 * Back and Save.
	 */
	ConnectWifiApplication app;

	private Button btnChnRev;
	private Button btnTRM;
	private Button btnEPA;
	private Button btnDR;
	private Button btnEXP;
	private Button btnBack;
	private Button btnSaveNBack;
	private Button btnDiscard;
	private Button btnChnNumLeft;
	private Button btnChnNumRight;
	/**
	 * Shows the channel count, which limits which dialog rows are visible and how many entries the
	 * summaries and the save loop use.
	 */
	private TextView tvChnNum;

	/**
	 * This is the number of channels being edited. Every copy, summary, visibility and restore
	 * loop stops at this index. It starts as INVALID_VALUE and is replaced in onCreate by the
	 * profile's count, then changed only by the two arrow buttons.
	 */
	private static int iChnNum = ConstantData.INVALID_VALUE;
	/**
	 * These are working copies of the per-channel values, indexed from 0, each holding
	 * MAX_CHANNEL_NUM entries. Being static, they outlive a single activity instance. Entries at
	 * or beyond iChnNum keep whatever they last held, which is zero if nothing has been copied
	 * into them yet in this process.
	 */
	private static int[] iTRM = new int[ConstantData.MAX_CHANNEL_NUM];
	private static int[] iDR = new int[ConstantData.MAX_CHANNEL_NUM];
	private static int[] iEPAPositive = new int[ConstantData.MAX_CHANNEL_NUM];
	private static int[] iEPANegative = new int[ConstantData.MAX_CHANNEL_NUM];
	private static int[] iEXP = new int[ConstantData.MAX_CHANNEL_NUM];
	/**
	 * Reverse flags. True appears as ON in the summary and as a checked toggle in the dialog; the
	 * array starts all false.
	 */
	private static boolean[] bChnRev = new boolean[ConstantData.MAX_CHANNEL_NUM];

	/**
	 * onCreate replaces this with the profile returned by readCurrentProfile. Back and Save then
	 * write the working arrays into it and pass it back to the application.
	 */
	private ProfileList currentCfg = new ProfileList();

	/**
	 * This holds the simple class name of the screen that opened this one, read from the
	 * "fromActivity" extra. onClick compares it against three names to decide which screen to
	 * start next.
	 */
	private String fromActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// make no title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Together with the no-title request above, this makes the screen fullscreen, hiding the
		// status bar. Both calls come before setContentView, because Android refuses a window
		// feature request once content has been set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.config_chn);

		// This is read once at creation. onClick calls equals on it for every Back, Save or
		// Discard press, so the caller is expected to always put this extra.
		fromActivity = getIntent().getStringExtra("fromActivity");

		app = (ConnectWifiApplication) getApplication();
		// Every working value below comes from this profile, so the dialogs start from what the
		// application currently holds.
		currentCfg = app.readCurrentProfile();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Only the first iChnNum entries are copied. Higher entries keep what the static arrays
		// already held, so they can differ from the profile. That only matters if the count is
		// raised later on this screen.
		iChnNum = currentCfg.iChannelNum;
		for (int i = 0; i < iChnNum; i++) {
			iTRM[i] = currentCfg.iTrim[i];
			iDR[i] = currentCfg.iDR[i];
			iEPAPositive[i] = currentCfg.iEPAPositive[i];
			iEPANegative[i] = currentCfg.iEPANegative[i];
			bChnRev[i] = currentCfg.bChannelReverse[i];
			iEXP[i] = currentCfg.iEXPControl[i];
		}

		// Every main button is wired to this activity's onClick, which dispatches on view identity
		// rather than on resource id.
		this.btnBack = (Button) this.findViewById(R.id.Back);
		this.btnBack.setOnClickListener(this);

		this.btnSaveNBack = (Button) this.findViewById(R.id.btnSaveNBack);
		this.btnSaveNBack.setOnClickListener(this);

		this.btnDiscard = (Button) this.findViewById(R.id.btnDiscard);
		this.btnDiscard.setOnClickListener(this);

		this.btnChnRev = (Button) this.findViewById(R.id.btnChnRev);
		this.btnChnRev.setOnClickListener(this);

		this.btnTRM = (Button) this.findViewById(R.id.btnTRM);
		this.btnTRM.setOnClickListener(this);

		this.btnEPA = (Button) this.findViewById(R.id.btnEPA);
		this.btnEPA.setOnClickListener(this);

		this.btnDR = (Button) this.findViewById(R.id.btnDR);
		this.btnDR.setOnClickListener(this);

		this.btnEXP = (Button) this.findViewById(R.id.btnEXP);
		this.btnEXP.setOnClickListener(this);

		this.btnChnNumLeft = (Button) this.findViewById(R.id.btnChnNumLeft);
		this.btnChnNumLeft.setOnClickListener(this);

		this.btnChnNumRight = (Button) this.findViewById(R.id.btnChnNumRight);
		this.btnChnNumRight.setOnClickListener(this);

		tvChnNum = (TextView) this.findViewById(R.id.tvChnNum);
		// This shows the count loaded from the profile; the two arrow buttons update it later.
		tvChnNum.setText(String.valueOf(iChnNum));

		// 下面的view显示不同配置选项的设定结果
		this.updateOtherCfgView();
	}

	/**
	 * Back and Save behave identically: both commit the working arrays and navigate. Discard
	 * navigates without touching currentCfg or the application. The five summary buttons each open
	 * their own dialog, and the arrow buttons change the channel count by one and refresh the
	 * summaries.
	 */
	public void onClick(View v) {
		if (v == btnBack || v == btnSaveNBack) {
			// The count is written first, and the copy below covers exactly that many channels.
			// With a count of 2, entries 2 and up in currentCfg stay as they were read from the
			// application.
			currentCfg.iChannelNum = iChnNum;
			for (int i = 0; i < iChnNum; i++) {
				currentCfg.iTrim[i] = iTRM[i];
				currentCfg.iDR[i] = iDR[i];
				currentCfg.iEPAPositive[i] = iEPAPositive[i];
				currentCfg.iEPANegative[i] = iEPANegative[i];
				currentCfg.bChannelReverse[i] = bChnRev[i];
				currentCfg.iEXPControl[i] = iEXP[i];
			}
			// This hands the edited profile to the application before the next screen starts, so
			// that screen can read the new values from there.
			app.updateConfigToApp(currentCfg);

			// The caller is matched by its exact class name, and the started screen is told it
			// came from here. If none of the three names matches, nothing is started and this
			// screen stays in front, even though the profile has already been saved.
			if (fromActivity.equals("BasicControlActivity")) {
				Intent intent0 = new Intent(ConfigChnActivity.this,
						BasicControlActivity.class);
				intent0.putExtra("fromActivity", "ConfigChnActivity");
				startActivity(intent0);
			} else if (fromActivity.equals("ConfigAllActivity")) {
				Intent intent0 = new Intent(ConfigChnActivity.this,
						ConfigAllActivity.class);
				intent0.putExtra("fromActivity", "ConfigChnActivity");
				startActivity(intent0);
			} else if (fromActivity.equals("BasicGLSurfaceViewActivity")) {
				Intent intent0 = new Intent(ConfigChnActivity.this,
						BasicGLSurfaceViewActivity.class);
				intent0.putExtra("fromActivity", "ConfigChnActivity");
				startActivity(intent0);
			}
		} else if (v == btnDiscard) {
			// This uses the same routing as above, but without copying the arrays into currentCfg
			// or calling updateConfigToApp, so the application's profile keeps its earlier values.
			if (fromActivity.equals("BasicControlActivity")) {
				Intent intent0 = new Intent(ConfigChnActivity.this,
						BasicControlActivity.class);
				intent0.putExtra("fromActivity", "ConfigChnActivity");
				startActivity(intent0);
			} else if (fromActivity.equals("ConfigAllActivity")) {
				Intent intent0 = new Intent(ConfigChnActivity.this,
						ConfigAllActivity.class);
				intent0.putExtra("fromActivity", "ConfigChnActivity");
				startActivity(intent0);
			} else if (fromActivity.equals("BasicGLSurfaceViewActivity")) {
				Intent intent0 = new Intent(ConfigChnActivity.this,
						BasicGLSurfaceViewActivity.class);
				intent0.putExtra("fromActivity", "ConfigChnActivity");
				startActivity(intent0);
			}
		} else if (v == btnChnRev) {
			// Each of the five summary buttons opens its own dialog. The dialogs share nothing
			// with each other except the static arrays and iChnNum.
			inputChnRev();
		} else if (v == btnTRM) {
			inputTRM();
		} else if (v == btnEPA) {
			inputEPA();
		} else if (v == btnDR) {
			inputDR();
		} else if (v == btnEXP) {
			inputEXP();
		} else if (v == btnChnNumLeft) {
			// The count stops at 0 at the low end and at MAX_CHANNEL_NUM at the high end. Changing
			// it only alters how many entries the summaries, dialogs and save loop use. The
			// per-channel values are left untouched, so lowering the count and raising it again
			// brings the old values back.
			iChnNum = iChnNum > 0 ? iChnNum - 1 : iChnNum;
			tvChnNum.setText(String.valueOf(iChnNum));
			// The summaries are rebuilt because the number of entries they list follows the count.
			updateOtherCfgView();
		} else if (v == btnChnNumRight) {
			iChnNum = iChnNum < ConstantData.MAX_CHANNEL_NUM ? iChnNum + 1 : iChnNum;
			tvChnNum.setText(String.valueOf(iChnNum));
			// The same refresh is needed after raising the count, so that the newly included
			// channel shows its current working values.
			updateOtherCfgView();
		}
	}

	/**
	 * Opens a dialog with one toggle per channel. Each toggle writes its reverse flag the moment
	 * it is flipped, so OK has nothing left to copy.
	 */
	private void inputChnRev() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View revView = inflater.inflate(R.layout.input_chn_rev_dlg, null);
		// This is the snapshot used by Cancel. Cloning a boolean array copies its values, so later
		// toggles cannot change the snapshot.
		final boolean[] revBefore = bChnRev.clone();
		final ToggleButton tbChnRev[] = new ToggleButton[ConstantData.MAX_CHANNEL_NUM];
		// The layout holds four rows whose ids are numbered from 1, and they are stored at indexes
		// 0 to 3. The loop below runs to MAX_CHANNEL_NUM, so that constant and the number of rows
		// in the layout have to agree.
		tbChnRev[0] = (ToggleButton) revView.findViewById(R.id.tbChnRev1);
		tbChnRev[1] = (ToggleButton) revView.findViewById(R.id.tbChnRev2);
		tbChnRev[2] = (ToggleButton) revView.findViewById(R.id.tbChnRev3);
		tbChnRev[3] = (ToggleButton) revView.findViewById(R.id.tbChnRev4);

		final TextView tvRev[] = new TextView[ConstantData.MAX_CHANNEL_NUM];
		tvRev[0] = (TextView) revView.findViewById(R.id.tvRev1);
		tvRev[1] = (TextView) revView.findViewById(R.id.tvRev2);
		tvRev[2] = (TextView) revView.findViewById(R.id.tvRev3);
		tvRev[3] = (TextView) revView.findViewById(R.id.tvRev4);

		// The toggles are set before their listeners are attached, so this initial sync does not
		// write back into bChnRev. Rows at or past iChnNum are made INVISIBLE, which keeps their
		// space in the layout, so the visible rows stay in place.
		for (int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++) {
			tbChnRev[i].setChecked(bChnRev[i]);
			if (i >= iChnNum) {
				tbChnRev[i].setVisibility(View.INVISIBLE);
				tvRev[i].setVisibility(View.INVISIBLE);
			}
		}
		// Each listener copies the toggle state into its own channel's flag. This one is for
		// channel 0; the three below do the same for channels 1 to 3.
		tbChnRev[0]
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							bChnRev[0] = true;
						else
							bChnRev[0] = false;
					}

				});
		tbChnRev[1]
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							bChnRev[1] = true;
						else
							bChnRev[1] = false;
					}

				});
		tbChnRev[2]
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							bChnRev[2] = true;
						else
							bChnRev[2] = false;
					}

				});
		tbChnRev[3]
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							bChnRev[3] = true;
						else
							bChnRev[3] = false;
					}

				});

		// OK only refreshes the summaries, because the toggles have already written bChnRev.
		// Cancel copies the first iChnNum entries back as they were when the dialog opened.
		new AlertDialog.Builder(this)
				.setTitle("Input Channel REV")
				.setView(revView)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								updateOtherCfgView();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								for (int i = 0; i < iChnNum; i++) {
									bChnRev[i] = revBefore[i];
								}
							}
						}).show();

	}

	/**
	 * Opens the trim dialog. Each channel has a step-left button, a step-right button and a seek
	 * bar, and all three write iTRM immediately. A held button repeats its step through a timer
	 * and the handler defined below; OK refreshes the summaries and Cancel restores the snapshot.
	 */
	private void inputTRM() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View TRMView = inflater.inflate(R.layout.input_trm_dlg, null);
		// Snapshot for Cancel, taken before any control in the dialog can change iTRM.
		final int[] trmBefore = iTRM.clone();

		// 触摸单次左移按键
		final Button[] btnTRMLeft = new Button[ConstantData.MAX_CHANNEL_NUM];
		btnTRMLeft[0] = (Button) TRMView.findViewById(R.id.btnTRMLeft1);
		btnTRMLeft[1] = (Button) TRMView.findViewById(R.id.btnTRMLeft2);
		btnTRMLeft[2] = (Button) TRMView.findViewById(R.id.btnTRMLeft3);
		btnTRMLeft[3] = (Button) TRMView.findViewById(R.id.btnTRMLeft4);

		// 触摸单次右移按键
		final Button[] btnTRMRight = new Button[ConstantData.MAX_CHANNEL_NUM];
		btnTRMRight[0] = (Button) TRMView.findViewById(R.id.btnTRMRight1);
		btnTRMRight[1] = (Button) TRMView.findViewById(R.id.btnTRMRight2);
		btnTRMRight[2] = (Button) TRMView.findViewById(R.id.btnTRMRight3);
		btnTRMRight[3] = (Button) TRMView.findViewById(R.id.btnTRMRight4);

		// The bars are final because the handler and the click listeners move them whenever a step
		// changes a value.
		final SeekBar[] sbTRM = new SeekBar[ConstantData.MAX_CHANNEL_NUM];
		sbTRM[0] = (SeekBar) TRMView.findViewById(R.id.sbTRMChn1);
		sbTRM[1] = (SeekBar) TRMView.findViewById(R.id.sbTRMChn2);
		sbTRM[2] = (SeekBar) TRMView.findViewById(R.id.sbTRMChn3);
		sbTRM[3] = (SeekBar) TRMView.findViewById(R.id.sbTRMChn4);

		TextView[] tvChn = new TextView[ConstantData.MAX_CHANNEL_NUM];
		TextView[] tvChnValue = new TextView[ConstantData.MAX_CHANNEL_NUM];
		tvChn[0] = (TextView) TRMView.findViewById(R.id.tvTRMChn1);
		tvChn[1] = (TextView) TRMView.findViewById(R.id.tvTRMChn2);
		tvChn[2] = (TextView) TRMView.findViewById(R.id.tvTRMChn3);
		tvChn[3] = (TextView) TRMView.findViewById(R.id.tvTRMChn4);
		tvChnValue[0] = (TextView) TRMView.findViewById(R.id.tvTRMValue1);
		tvChnValue[1] = (TextView) TRMView.findViewById(R.id.tvTRMValue2);
		tvChnValue[2] = (TextView) TRMView.findViewById(R.id.tvTRMValue3);
		tvChnValue[3] = (TextView) TRMView.findViewById(R.id.tvTRMValue4);

		// The range is set before the progress so the value lands on the right scale. A trim of 30
		// sets progress 130, which a bar still at the default maximum of 100 would clamp. The
		// listeners are attached later, so this setup does not write back into iTRM.
		for (int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++) {
			sbTRM[i].setMax(ConfigChnActivity.TRM_SEEKBAR_SCALE);
			sbTRM[i].setProgress(iTRM[i] + ConfigChnActivity.TRM_SEEKBAR_OFFSET);
			tvChnValue[i].setText(String.valueOf(iTRM[i]) + "%");

			// Rows for unused channels are hidden but keep their space, so rows 1 to 4 stay
			// aligned with channels 0 to 3.
			if (i >= iChnNum) {
				tvChn[i].setVisibility(View.INVISIBLE);
				tvChnValue[i].setVisibility(View.INVISIBLE);
				btnTRMLeft[i].setVisibility(View.INVISIBLE);
				btnTRMRight[i].setVisibility(View.INVISIBLE);
				sbTRM[i].setVisibility(View.INVISIBLE);
			}
		}

		// This handler is created on the UI thread, because input dialogs are opened from onClick.
		// Messages posted from the timer threads are therefore processed on the UI thread, where
		// the views may be changed. Each code steps one channel by one, clamped by the
		// ConstantData limits, and then moves the bar and label to match.
		Handler handlerTRM = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TRM_LEFT0:
					// The value is decremented only while it is above the minimum, so a held
					// button stops at the limit instead of running past it. For example, a trim of
					// 10 becomes 9 and the bar moves from 110 to 109.
					iTRM[0] = iTRM[0] > ConstantData.MINIMUM_TRIM_VALUE ? iTRM[0] - 1 : iTRM[0];
					sbTRM[0].setProgress(iTRM[0] + TRM_SEEKBAR_OFFSET);
					tvChnValue[0].setText(String.valueOf(iTRM[0]) + "%");
					break;
				case TRM_LEFT1:
					iTRM[1] = iTRM[1] > ConstantData.MINIMUM_TRIM_VALUE ? iTRM[1] - 1 : iTRM[1];
					sbTRM[1].setProgress(iTRM[1] + TRM_SEEKBAR_OFFSET);
					tvChnValue[1].setText(String.valueOf(iTRM[1]) + "%");
					break;
				case TRM_LEFT2:
					iTRM[2] = iTRM[2] > ConstantData.MINIMUM_TRIM_VALUE ? iTRM[2] - 1 : iTRM[2];
					sbTRM[2].setProgress(iTRM[2] + TRM_SEEKBAR_OFFSET);
					tvChnValue[2].setText(String.valueOf(iTRM[2]) + "%");
					break;
				case TRM_LEFT3:
					iTRM[3] = iTRM[3] > ConstantData.MINIMUM_TRIM_VALUE ? iTRM[3] - 1 : iTRM[3];
					sbTRM[3].setProgress(iTRM[3] + TRM_SEEKBAR_OFFSET);
					tvChnValue[3].setText(String.valueOf(iTRM[3]) + "%");
					break;
				case TRM_RIGHT0:
					// Upward steps use the same guard against MAXIMUM_TRIM_VALUE, so repeated
					// messages at the limit leave the value unchanged.
					iTRM[0] = iTRM[0] < ConstantData.MAXIMUM_TRIM_VALUE ? iTRM[0] + 1 : iTRM[0];
					sbTRM[0].setProgress(iTRM[0] + TRM_SEEKBAR_OFFSET);
					tvChnValue[0].setText(String.valueOf(iTRM[0]) + "%");
					break;
				case TRM_RIGHT1:
					iTRM[1] = iTRM[1] < ConstantData.MAXIMUM_TRIM_VALUE ? iTRM[1] + 1 : iTRM[1];
					sbTRM[1].setProgress(iTRM[1] + TRM_SEEKBAR_OFFSET);
					tvChnValue[1].setText(String.valueOf(iTRM[1]) + "%");
					break;
				case TRM_RIGHT2:
					iTRM[2] = iTRM[2] < ConstantData.MAXIMUM_TRIM_VALUE ? iTRM[2] + 1 : iTRM[2];
					sbTRM[2].setProgress(iTRM[2] + TRM_SEEKBAR_OFFSET);
					tvChnValue[2].setText(String.valueOf(iTRM[2]) + "%");
					break;
				case TRM_RIGHT3:
					iTRM[3] = iTRM[3] < ConstantData.MAXIMUM_TRIM_VALUE ? iTRM[3] + 1 : iTRM[3];
					sbTRM[3].setProgress(iTRM[3] + TRM_SEEKBAR_OFFSET);
					tvChnValue[3].setText(String.valueOf(iTRM[3]) + "%");
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		// A long press starts a new Timer that sends TRM_LEFT0 every 50 ms, beginning 50 ms later,
		// for as long as the button reports being pressed. The first tick after release cancels
		// the timer and ends its thread. Returning false leaves the event unconsumed, so the click
		// listener below can also fire on release and add one more step.
		btnTRMLeft[0].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnTRMLeft[0].isPressed()) {
							Message message = new Message();
							message.what = TRM_LEFT0;
							handlerTRM.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		// The remaining left buttons repeat the same pattern for channels 1 to 3, each press
		// creating its own Timer.
		btnTRMLeft[1].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnTRMLeft[1].isPressed()) {
							Message message = new Message();
							message.what = TRM_LEFT1;
							handlerTRM.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnTRMLeft[2].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnTRMLeft[2].isPressed()) {
							Message message = new Message();
							message.what = TRM_LEFT2;
							handlerTRM.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnTRMLeft[3].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnTRMLeft[3].isPressed()) {
							Message message = new Message();
							message.what = TRM_LEFT3;
							handlerTRM.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});

		// The right-hand buttons repeat the upward step in the same way, with one Timer per long
		// press.
		btnTRMRight[0].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnTRMRight[0].isPressed()) {
							Message message = new Message();
							message.what = TRM_RIGHT0;
							handlerTRM.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnTRMRight[1].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnTRMRight[1].isPressed()) {
							Message message = new Message();
							message.what = TRM_RIGHT1;
							handlerTRM.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnTRMRight[2].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnTRMRight[2].isPressed()) {
							Message message = new Message();
							message.what = TRM_RIGHT2;
							handlerTRM.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnTRMRight[3].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnTRMRight[3].isPressed()) {
							Message message = new Message();
							message.what = TRM_RIGHT3;
							handlerTRM.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});

		// A single tap applies the same clamped step as the handler. It runs directly, because
		// click listeners already run on the UI thread.
		btnTRMLeft[0].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iTRM[0] = iTRM[0] > ConstantData.MINIMUM_TRIM_VALUE ? iTRM[0] - 1 : iTRM[0];
				sbTRM[0].setProgress(iTRM[0] + TRM_SEEKBAR_OFFSET);
				tvChnValue[0].setText(String.valueOf(iTRM[0]) + "%");
			}
		});
		btnTRMLeft[1].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iTRM[1] = iTRM[1] > ConstantData.MINIMUM_TRIM_VALUE ? iTRM[1] - 1 : iTRM[1];
				sbTRM[1].setProgress(iTRM[1] + TRM_SEEKBAR_OFFSET);
				tvChnValue[1].setText(String.valueOf(iTRM[1]) + "%");
			}
		});
		btnTRMLeft[2].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iTRM[2] = iTRM[2] > ConstantData.MINIMUM_TRIM_VALUE ? iTRM[2] - 1 : iTRM[2];
				sbTRM[2].setProgress(iTRM[2] + TRM_SEEKBAR_OFFSET);
				tvChnValue[2].setText(String.valueOf(iTRM[2]) + "%");
			}
		});
		btnTRMLeft[3].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iTRM[3] = iTRM[3] > ConstantData.MINIMUM_TRIM_VALUE ? iTRM[3] - 1 : iTRM[3];
				sbTRM[3].setProgress(iTRM[3] + TRM_SEEKBAR_OFFSET);
				tvChnValue[3].setText(String.valueOf(iTRM[3]) + "%");
			}
		});

		// A single tap steps upward, clamped at MAXIMUM_TRIM_VALUE, and keeps the bar and label in
		// step with the value.
		btnTRMRight[0].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iTRM[0] = iTRM[0] < ConstantData.MAXIMUM_TRIM_VALUE ? iTRM[0] + 1 : iTRM[0];
				sbTRM[0].setProgress(iTRM[0] + TRM_SEEKBAR_OFFSET);
				tvChnValue[0].setText(String.valueOf(iTRM[0]) + "%");
			}
		});
		btnTRMRight[1].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iTRM[1] = iTRM[1] < ConstantData.MAXIMUM_TRIM_VALUE ? iTRM[1] + 1 : iTRM[1];
				sbTRM[1].setProgress(iTRM[1] + TRM_SEEKBAR_OFFSET);
				tvChnValue[1].setText(String.valueOf(iTRM[1]) + "%");
			}
		});
		btnTRMRight[2].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iTRM[2] = iTRM[2] < ConstantData.MAXIMUM_TRIM_VALUE ? iTRM[2] + 1 : iTRM[2];
				sbTRM[2].setProgress(iTRM[2] + TRM_SEEKBAR_OFFSET);
				tvChnValue[2].setText(String.valueOf(iTRM[2]) + "%");
			}
		});
		btnTRMRight[3].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iTRM[3] = iTRM[3] < ConstantData.MAXIMUM_TRIM_VALUE ? iTRM[3] + 1 : iTRM[3];
				sbTRM[3].setProgress(iTRM[3] + TRM_SEEKBAR_OFFSET);
				tvChnValue[3].setText(String.valueOf(iTRM[3]) + "%");
			}
		});

		// Dragging writes back progress minus the offset, so progress 130 gives a trim of 30. This
		// callback also fires for the setProgress calls made by the step buttons and the handler.
		// For a value that lies on the bar, those calls only reassign the same number.
		sbTRM[0].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iTRM[0] = progress - TRM_SEEKBAR_OFFSET;
				tvChnValue[0].setText(String.valueOf(iTRM[0]) + "%");
			}
		});
		sbTRM[1].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iTRM[1] = progress - TRM_SEEKBAR_OFFSET;
				tvChnValue[1].setText(String.valueOf(iTRM[1]) + "%");
			}
		});
		sbTRM[2].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iTRM[2] = progress - TRM_SEEKBAR_OFFSET;
				tvChnValue[2].setText(String.valueOf(iTRM[2]) + "%");
			}
		});
		sbTRM[3].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iTRM[3] = progress - TRM_SEEKBAR_OFFSET;
				tvChnValue[3].setText(String.valueOf(iTRM[3]) + "%");
			}
		});

		// OK only refreshes the summaries, since every control has already written iTRM. Cancel
		// restores the first iChnNum channels as they were when the dialog opened.
		new AlertDialog.Builder(this)
				.setTitle("Input Channel TRM")
				.setView(TRMView)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								updateOtherCfgView();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								for (int i = 0; i < iChnNum; i++) {
									iTRM[i] = trmBefore[i];
								}
							}
						}).show();
	}

	/**
	 * Opens the dual-rate dialog. It is built like the trim dialog, with its own snapshot, handler
	 * and DR codes; the bar's progress is the value minus 30.
	 */
	private void inputDR() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View DRView = inflater.inflate(R.layout.input_dr_dlg, null);
		// Snapshot for Cancel, taken before any DR control is wired.
		final int[] drBefore = iDR.clone();

		// 触摸单次左移按键
		final Button[] btnDRLeft = new Button[ConstantData.MAX_CHANNEL_NUM];
		btnDRLeft[0] = (Button) DRView.findViewById(R.id.btnDRLeft1);
		btnDRLeft[1] = (Button) DRView.findViewById(R.id.btnDRLeft2);
		btnDRLeft[2] = (Button) DRView.findViewById(R.id.btnDRLeft3);
		btnDRLeft[3] = (Button) DRView.findViewById(R.id.btnDRLeft4);

		// 触摸单次右移按键
		final Button[] btnDRRight = new Button[ConstantData.MAX_CHANNEL_NUM];
		btnDRRight[0] = (Button) DRView.findViewById(R.id.btnDRRight1);
		btnDRRight[1] = (Button) DRView.findViewById(R.id.btnDRRight2);
		btnDRRight[2] = (Button) DRView.findViewById(R.id.btnDRRight3);
		btnDRRight[3] = (Button) DRView.findViewById(R.id.btnDRRight4);

		final SeekBar[] sbDR = new SeekBar[ConstantData.MAX_CHANNEL_NUM];
		sbDR[0] = (SeekBar) DRView.findViewById(R.id.sbDRChn1);
		sbDR[1] = (SeekBar) DRView.findViewById(R.id.sbDRChn2);
		sbDR[2] = (SeekBar) DRView.findViewById(R.id.sbDRChn3);
		sbDR[3] = (SeekBar) DRView.findViewById(R.id.sbDRChn4);

		TextView[] tvChn = new TextView[ConstantData.MAX_CHANNEL_NUM];
		TextView[] tvChnValue = new TextView[ConstantData.MAX_CHANNEL_NUM];
		tvChn[0] = (TextView) DRView.findViewById(R.id.tvDRChn1);
		tvChn[1] = (TextView) DRView.findViewById(R.id.tvDRChn2);
		tvChn[2] = (TextView) DRView.findViewById(R.id.tvDRChn3);
		tvChn[3] = (TextView) DRView.findViewById(R.id.tvDRChn4);
		tvChnValue[0] = (TextView) DRView.findViewById(R.id.tvDRValue1);
		tvChnValue[1] = (TextView) DRView.findViewById(R.id.tvDRValue2);
		tvChnValue[2] = (TextView) DRView.findViewById(R.id.tvDRValue3);
		tvChnValue[3] = (TextView) DRView.findViewById(R.id.tvDRValue4);

		// The range is set first so that a dual rate of 150 can reach progress 120; a bar still at
		// the default maximum of 100 would clamp it. The listeners are attached later, so this
		// does not write into iDR.
		for (int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++) {
			sbDR[i].setMax(ConfigChnActivity.DR_SEEKBAR_SCALE);
			sbDR[i].setProgress(iDR[i] + ConfigChnActivity.DR_SEEKBAR_OFFSET);
			tvChnValue[i].setText(String.valueOf(iDR[i]) + "%");

			// Rows for unused channels are hidden but keep their space in the layout.
			if (i >= iChnNum) {
				tvChn[i].setVisibility(TextView.INVISIBLE);
				tvChnValue[i].setVisibility(TextView.INVISIBLE);
				btnDRLeft[i].setVisibility(View.INVISIBLE);
				btnDRRight[i].setVisibility(View.INVISIBLE);
				sbDR[i].setVisibility(SeekBar.INVISIBLE);
			}
		}

		// This handler runs on the UI thread for the repeat messages. Each case moves one channel
		// by one, between MINIMUM_DR_VALUE and MAXIMUM_DR_VALUE, then updates that channel's bar
		// and label.
		Handler handlerDR = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DR_LEFT0:
					// At a value of 100, a left step gives 99 and moves the bar from progress 70
					// to 69. At the minimum the value stays put.
					iDR[0] = iDR[0] > ConstantData.MINIMUM_DR_VALUE ? iDR[0] - 1 : iDR[0];
					sbDR[0].setProgress(iDR[0] + ConfigChnActivity.DR_SEEKBAR_OFFSET);
					tvChnValue[0].setText(String.valueOf(iDR[0]) + "%");
					break;
				case DR_LEFT1:
					iDR[1] = iDR[1] > ConstantData.MINIMUM_DR_VALUE ? iDR[1] - 1 : iDR[1];
					sbDR[1].setProgress(iDR[1] + ConfigChnActivity.DR_SEEKBAR_OFFSET);
					tvChnValue[1].setText(String.valueOf(iDR[1]) + "%");
					break;
				case DR_LEFT2:
					iDR[2] = iDR[2] > ConstantData.MINIMUM_DR_VALUE ? iDR[2] - 1 : iDR[2];
					sbDR[2].setProgress(iDR[2] + ConfigChnActivity.DR_SEEKBAR_OFFSET);
					tvChnValue[2].setText(String.valueOf(iDR[2]) + "%");
					break;
				case DR_LEFT3:
					iDR[3] = iDR[3] > ConstantData.MINIMUM_DR_VALUE ? iDR[3] - 1 : iDR[3];
					sbDR[3].setProgress(iDR[3] + ConfigChnActivity.DR_SEEKBAR_OFFSET);
					tvChnValue[3].setText(String.valueOf(iDR[3]) + "%");
					break;
				case DR_RIGHT0:
					// Upward steps stop at MAXIMUM_DR_VALUE, so messages still arriving from a
					// held button change nothing once the limit is reached.
					iDR[0] = iDR[0] < ConstantData.MAXIMUM_DR_VALUE ? iDR[0] + 1 : iDR[0];
					sbDR[0].setProgress(iDR[0] + ConfigChnActivity.DR_SEEKBAR_OFFSET);
					tvChnValue[0].setText(String.valueOf(iDR[0]) + "%");
					break;
				case DR_RIGHT1:
					iDR[1] = iDR[1] < ConstantData.MAXIMUM_DR_VALUE ? iDR[1] + 1 : iDR[1];
					sbDR[1].setProgress(iDR[1] + ConfigChnActivity.DR_SEEKBAR_OFFSET);
					tvChnValue[1].setText(String.valueOf(iDR[1]) + "%");
					break;
				case DR_RIGHT2:
					iDR[2] = iDR[2] < ConstantData.MAXIMUM_DR_VALUE ? iDR[2] + 1 : iDR[2];
					sbDR[2].setProgress(iDR[2] + ConfigChnActivity.DR_SEEKBAR_OFFSET);
					tvChnValue[2].setText(String.valueOf(iDR[2]) + "%");
					break;
				case DR_RIGHT3:
					iDR[3] = iDR[3] < ConstantData.MAXIMUM_DR_VALUE ? iDR[3] + 1 : iDR[3];
					sbDR[3].setProgress(iDR[3] + ConfigChnActivity.DR_SEEKBAR_OFFSET);
					tvChnValue[3].setText(String.valueOf(iDR[3]) + "%");
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		// Hold-to-repeat works as in the trim dialog: a per-press Timer posts DR_LEFT0 every 50 ms
		// until the button is released, then cancels itself. Returning false still lets the
		// ordinary click run on release.
		btnDRLeft[0].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnDRLeft[0].isPressed()) {
							Message message = new Message();
							message.what = DR_LEFT0;
							handlerDR.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		// Channels 1 to 3 use the same timer pattern with their own codes.
		btnDRLeft[1].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnDRLeft[1].isPressed()) {
							Message message = new Message();
							message.what = DR_LEFT1;
							handlerDR.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnDRLeft[2].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnDRLeft[2].isPressed()) {
							Message message = new Message();
							message.what = DR_LEFT2;
							handlerDR.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnDRLeft[3].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnDRLeft[3].isPressed()) {
							Message message = new Message();
							message.what = DR_LEFT3;
							handlerDR.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});

		// The right-hand buttons post the upward codes on the same 50 ms schedule.
		btnDRRight[0].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnDRRight[0].isPressed()) {
							Message message = new Message();
							message.what = DR_RIGHT0;
							handlerDR.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnDRRight[1].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnDRRight[1].isPressed()) {
							Message message = new Message();
							message.what = DR_RIGHT1;
							handlerDR.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnDRRight[2].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnDRRight[2].isPressed()) {
							Message message = new Message();
							message.what = DR_RIGHT2;
							handlerDR.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnDRRight[3].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnDRRight[3].isPressed()) {
							Message message = new Message();
							message.what = DR_RIGHT3;
							handlerDR.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});

		// A single tap steps down directly on the UI thread, using the same clamp as the handler.
		btnDRLeft[0].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iDR[0] = iDR[0] > ConstantData.MINIMUM_DR_VALUE ? iDR[0] - 1 : iDR[0];
				sbDR[0].setProgress(iDR[0] + DR_SEEKBAR_OFFSET);
				tvChnValue[0].setText(String.valueOf(iDR[0]) + "%");
			}
		});
		btnDRLeft[1].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iDR[1] = iDR[1] > ConstantData.MINIMUM_DR_VALUE ? iDR[1] - 1 : iDR[1];
				sbDR[1].setProgress(iDR[1] + DR_SEEKBAR_OFFSET);
				tvChnValue[1].setText(String.valueOf(iDR[1]) + "%");
			}
		});
		btnDRLeft[2].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iDR[2] = iDR[2] > ConstantData.MINIMUM_DR_VALUE ? iDR[2] - 1 : iDR[2];
				sbDR[2].setProgress(iDR[2] + DR_SEEKBAR_OFFSET);
				tvChnValue[2].setText(String.valueOf(iDR[2]) + "%");
			}
		});
		btnDRLeft[3].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iDR[3] = iDR[3] > ConstantData.MINIMUM_DR_VALUE ? iDR[3] - 1 : iDR[3];
				sbDR[3].setProgress(iDR[3] + DR_SEEKBAR_OFFSET);
				tvChnValue[3].setText(String.valueOf(iDR[3]) + "%");
			}
		});

		// A single tap steps up, clamped at MAXIMUM_DR_VALUE.
		btnDRRight[0].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iDR[0] = iDR[0] < ConstantData.MAXIMUM_DR_VALUE ? iDR[0] + 1 : iDR[0];
				sbDR[0].setProgress(iDR[0] + DR_SEEKBAR_OFFSET);
				tvChnValue[0].setText(String.valueOf(iDR[0]) + "%");
			}
		});
		btnDRRight[1].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iDR[1] = iDR[1] < ConstantData.MAXIMUM_DR_VALUE ? iDR[1] + 1 : iDR[1];
				sbDR[1].setProgress(iDR[1] + DR_SEEKBAR_OFFSET);
				tvChnValue[1].setText(String.valueOf(iDR[1]) + "%");
			}
		});
		btnDRRight[2].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iDR[2] = iDR[2] < ConstantData.MAXIMUM_DR_VALUE ? iDR[2] + 1 : iDR[2];
				sbDR[2].setProgress(iDR[2] + DR_SEEKBAR_OFFSET);
				tvChnValue[2].setText(String.valueOf(iDR[2]) + "%");
			}
		});
		btnDRRight[3].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iDR[3] = iDR[3] < ConstantData.MAXIMUM_DR_VALUE ? iDR[3] + 1 : iDR[3];
				sbDR[3].setProgress(iDR[3] + DR_SEEKBAR_OFFSET);
				tvChnValue[3].setText(String.valueOf(iDR[3]) + "%");
			}
		});

		// Dragging converts progress back by subtracting the negative offset, so progress 70
		// becomes 70 - (-30) = 100.
		sbDR[0].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iDR[0] = progress - DR_SEEKBAR_OFFSET;
				tvChnValue[0].setText(String.valueOf(iDR[0]) + "%");
			}
		});
		sbDR[1].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iDR[1] = progress - DR_SEEKBAR_OFFSET;
				tvChnValue[1].setText(String.valueOf(iDR[1]) + "%");
			}
		});
		sbDR[2].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iDR[2] = progress - DR_SEEKBAR_OFFSET;
				tvChnValue[2].setText(String.valueOf(iDR[2]) + "%");
			}
		});
		sbDR[3].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iDR[3] = progress - DR_SEEKBAR_OFFSET;
				tvChnValue[3].setText(String.valueOf(iDR[3]) + "%");
			}
		});

		// OK refreshes the summaries. Cancel puts back the dual rates of the first iChnNum
		// channels from drBefore.
		new AlertDialog.Builder(this)
				.setTitle("Input Channel DR")
				.setView(DRView)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								updateOtherCfgView();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								for (int i = 0; i < iChnNum; i++) {
									iDR[i] = drBefore[i];
								}
							}
						}).show();
	}

	/**
	 * Opens the end-point dialog, which has two halves per channel: one for the negative limit and
	 * one for the positive limit. Each half has its own buttons, bar, handler and message codes.
	 * Both arrays are snapshotted so that Cancel can undo either half.
	 */
	private void inputEPA() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View EPAView = inflater.inflate(R.layout.input_epa_dlg, null);
		// Both snapshots are taken before any control in either half is wired.
		final int[] epaNegativeBefore = iEPANegative.clone();
		final int[] epaPositiveBefore = iEPAPositive.clone();

		// ========================================================================//
		// 负半轴
		// 触摸单次左移按键
		final Button[] btnEPANLeft = new Button[ConstantData.MAX_CHANNEL_NUM];
		btnEPANLeft[0] = (Button) EPAView.findViewById(R.id.btnEPANLeft1);
		btnEPANLeft[1] = (Button) EPAView.findViewById(R.id.btnEPANLeft2);
		btnEPANLeft[2] = (Button) EPAView.findViewById(R.id.btnEPANLeft3);
		btnEPANLeft[3] = (Button) EPAView.findViewById(R.id.btnEPANLeft4);

		// 触摸单次右移按键
		final Button[] btnEPANRight = new Button[ConstantData.MAX_CHANNEL_NUM];
		btnEPANRight[0] = (Button) EPAView.findViewById(R.id.btnEPANRight1);
		btnEPANRight[1] = (Button) EPAView.findViewById(R.id.btnEPANRight2);
		btnEPANRight[2] = (Button) EPAView.findViewById(R.id.btnEPANRight3);
		btnEPANRight[3] = (Button) EPAView.findViewById(R.id.btnEPANRight4);

		final SeekBar[] sbEPAN = new SeekBar[ConstantData.MAX_CHANNEL_NUM];
		sbEPAN[0] = (SeekBar) EPAView.findViewById(R.id.sbEPANChn1);
		sbEPAN[1] = (SeekBar) EPAView.findViewById(R.id.sbEPANChn2);
		sbEPAN[2] = (SeekBar) EPAView.findViewById(R.id.sbEPANChn3);
		sbEPAN[3] = (SeekBar) EPAView.findViewById(R.id.sbEPANChn4);

		TextView[] tvEPAChn = new TextView[ConstantData.MAX_CHANNEL_NUM];
		TextView[] tvEPANValue = new TextView[ConstantData.MAX_CHANNEL_NUM];
		tvEPAChn[0] = (TextView) EPAView.findViewById(R.id.tvEPAChn1);
		tvEPAChn[1] = (TextView) EPAView.findViewById(R.id.tvEPAChn2);
		tvEPAChn[2] = (TextView) EPAView.findViewById(R.id.tvEPAChn3);
		tvEPAChn[3] = (TextView) EPAView.findViewById(R.id.tvEPAChn4);
		tvEPANValue[0] = (TextView) EPAView.findViewById(R.id.tvEPANValue1);
		tvEPANValue[1] = (TextView) EPAView.findViewById(R.id.tvEPANValue2);
		tvEPANValue[2] = (TextView) EPAView.findViewById(R.id.tvEPANValue3);
		tvEPANValue[3] = (TextView) EPAView.findViewById(R.id.tvEPANValue4);

		// Negative values are shifted by 150 onto the bar, so -120 sets progress 30. The channel
		// label row belongs to this half, so it is hidden here for unused channels.
		for (int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++) {
			sbEPAN[i].setMax(ConfigChnActivity.EPA_N_SEEKBAR_SCALE);
			sbEPAN[i].setProgress(iEPANegative[i]
					+ ConfigChnActivity.EPA_N_SEEKBAR_OFFSET);
			tvEPANValue[i].setText(String.valueOf(iEPANegative[i]) + "%");

			if (i >= iChnNum) {
				tvEPAChn[i].setVisibility(View.INVISIBLE);
				tvEPANValue[i].setVisibility(View.INVISIBLE);
				btnEPANLeft[i].setVisibility(View.INVISIBLE);
				btnEPANRight[i].setVisibility(View.INVISIBLE);
				sbEPAN[i].setVisibility(View.INVISIBLE);
			}
		}

		// Left steps the negative limit further from zero, down to -MAXIMUM_EPA_VALUE. Right steps
		// it toward zero, up to -MINIMUM_EPA_VALUE. The negative side therefore uses the positive
		// bounds negated.
		Handler handlerEPAN = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case EPAN_LEFT0:
					// For example, -100 becomes -101, and the bar moves from progress 50 to 49.
					iEPANegative[0] = iEPANegative[0] > -ConstantData.MAXIMUM_EPA_VALUE
							? iEPANegative[0] - 1 : iEPANegative[0];
					sbEPAN[0].setProgress(iEPANegative[0]
							+ ConfigChnActivity.EPA_N_SEEKBAR_OFFSET);
					tvEPANValue[0].setText(String.valueOf(iEPANegative[0])
							+ "%");
					break;
				case EPAN_LEFT1:
					iEPANegative[1] = iEPANegative[1] > -ConstantData.MAXIMUM_EPA_VALUE
							? iEPANegative[1] - 1 : iEPANegative[1];
					sbEPAN[1].setProgress(iEPANegative[1]
							+ ConfigChnActivity.EPA_N_SEEKBAR_OFFSET);
					tvEPANValue[1].setText(String.valueOf(iEPANegative[1])
							+ "%");
					break;
				case EPAN_LEFT2:
					iEPANegative[2] = iEPANegative[2] > -ConstantData.MAXIMUM_EPA_VALUE
							? iEPANegative[2] - 1 : iEPANegative[2];
					sbEPAN[2].setProgress(iEPANegative[2]
							+ ConfigChnActivity.EPA_N_SEEKBAR_OFFSET);
					tvEPANValue[2].setText(String.valueOf(iEPANegative[2])
							+ "%");
					break;
				case EPAN_LEFT3:
					iEPANegative[3] = iEPANegative[3] > -ConstantData.MAXIMUM_EPA_VALUE
							? iEPANegative[3] - 1 : iEPANegative[3];
					sbEPAN[3].setProgress(iEPANegative[3]
							+ ConfigChnActivity.EPA_N_SEEKBAR_OFFSET);
					tvEPANValue[3].setText(String.valueOf(iEPANegative[3])
							+ "%");
					break;
				case EPAN_RIGHT0:
					// The upper guard is the negated minimum, so rightward steps stop short of
					// crossing toward the positive side.
					iEPANegative[0] = iEPANegative[0] < -ConstantData.MINIMUM_EPA_VALUE
							? iEPANegative[0] + 1 : iEPANegative[0];
					sbEPAN[0].setProgress(iEPANegative[0]
							+ ConfigChnActivity.EPA_N_SEEKBAR_OFFSET);
					tvEPANValue[0].setText(String.valueOf(iEPANegative[0])
							+ "%");
					break;
				case EPAN_RIGHT1:
					iEPANegative[1] = iEPANegative[1] < -ConstantData.MINIMUM_EPA_VALUE
							? iEPANegative[1] + 1 : iEPANegative[1];
					sbEPAN[1].setProgress(iEPANegative[1]
							+ ConfigChnActivity.EPA_N_SEEKBAR_OFFSET);
					tvEPANValue[1].setText(String.valueOf(iEPANegative[1])
							+ "%");
					break;
				case EPAN_RIGHT2:
					iEPANegative[2] = iEPANegative[2] < -ConstantData.MINIMUM_EPA_VALUE
							? iEPANegative[2] + 1 : iEPANegative[2];
					sbEPAN[2].setProgress(iEPANegative[2]
							+ ConfigChnActivity.EPA_N_SEEKBAR_OFFSET);
					tvEPANValue[2].setText(String.valueOf(iEPANegative[2])
							+ "%");
					break;
				case EPAN_RIGHT3:
					iEPANegative[3] = iEPANegative[3] < -ConstantData.MINIMUM_EPA_VALUE
							? iEPANegative[3] + 1 : iEPANegative[3];
					sbEPAN[3].setProgress(iEPANegative[3]
							+ ConfigChnActivity.EPA_N_SEEKBAR_OFFSET);
					tvEPANValue[3].setText(String.valueOf(iEPANegative[3])
							+ "%");
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		// Holding a negative-half left button posts EPAN_LEFT0 every 50 ms through a per-press
		// Timer until the button is released.
		btnEPANLeft[0].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEPANLeft[0].isPressed()) {
							Message message = new Message();
							message.what = EPAN_LEFT0;
							handlerEPAN.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		// Channels 1 to 3 of the negative half follow the same pattern.
		btnEPANLeft[1].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEPANLeft[1].isPressed()) {
							Message message = new Message();
							message.what = EPAN_LEFT1;
							handlerEPAN.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnEPANLeft[2].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEPANLeft[2].isPressed()) {
							Message message = new Message();
							message.what = EPAN_LEFT2;
							handlerEPAN.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnEPANLeft[3].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEPANLeft[3].isPressed()) {
							Message message = new Message();
							message.what = EPAN_LEFT3;
							handlerEPAN.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});

		// The negative-half right buttons repeat the step toward zero in the same way.
		btnEPANRight[0].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEPANRight[0].isPressed()) {
							Message message = new Message();
							message.what = EPAN_RIGHT0;
							handlerEPAN.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnEPANRight[1].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEPANRight[1].isPressed()) {
							Message message = new Message();
							message.what = EPAN_RIGHT1;
							handlerEPAN.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnEPANRight[2].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEPANRight[2].isPressed()) {
							Message message = new Message();
							message.what = EPAN_RIGHT2;
							handlerEPAN.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnEPANRight[3].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEPANRight[3].isPressed()) {
							Message message = new Message();
							message.what = EPAN_RIGHT3;
							handlerEPAN.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});

		// A single tap moves the negative limit one step away from zero, clamped at
		// -MAXIMUM_EPA_VALUE.
		btnEPANLeft[0].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEPANegative[0] = iEPANegative[0] > -ConstantData.MAXIMUM_EPA_VALUE
						? iEPANegative[0] - 1 : iEPANegative[0];
				sbEPAN[0].setProgress(iEPANegative[0]
						+ ConfigChnActivity.EPA_N_SEEKBAR_OFFSET);
				tvEPANValue[0].setText(String.valueOf(iEPANegative[0]) + "%");
			}
		});
		btnEPANLeft[1].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEPANegative[1] = iEPANegative[1] > -ConstantData.MAXIMUM_EPA_VALUE
						? iEPANegative[1] - 1 : iEPANegative[1];
				sbEPAN[1].setProgress(iEPANegative[1]
						+ ConfigChnActivity.EPA_N_SEEKBAR_OFFSET);
				tvEPANValue[1].setText(String.valueOf(iEPANegative[1]) + "%");
			}
		});
		btnEPANLeft[2].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEPANegative[2] = iEPANegative[2] > -ConstantData.MAXIMUM_EPA_VALUE
						? iEPANegative[2] - 1 : iEPANegative[2];
				sbEPAN[2].setProgress(iEPANegative[2]
						+ ConfigChnActivity.EPA_N_SEEKBAR_OFFSET);
				tvEPANValue[2].setText(String.valueOf(iEPANegative[2]) + "%");
			}
		});
		btnEPANLeft[3].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEPANegative[3] = iEPANegative[3] > -ConstantData.MAXIMUM_EPA_VALUE
						? iEPANegative[3] - 1 : iEPANegative[3];
				sbEPAN[3].setProgress(iEPANegative[3]
						+ ConfigChnActivity.EPA_N_SEEKBAR_OFFSET);
				tvEPANValue[3].setText(String.valueOf(iEPANegative[3]) + "%");
			}
		});

		// A single tap moves the negative limit one step toward zero, clamped at
		// -MINIMUM_EPA_VALUE.
		btnEPANRight[0].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEPANegative[0] = iEPANegative[0] < -ConstantData.MINIMUM_EPA_VALUE
						? iEPANegative[0] + 1 : iEPANegative[0];
				sbEPAN[0].setProgress(iEPANegative[0]
						+ ConfigChnActivity.EPA_N_SEEKBAR_OFFSET);
				tvEPANValue[0].setText(String.valueOf(iEPANegative[0]) + "%");
			}
		});
		btnEPANRight[1].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEPANegative[1] = iEPANegative[1] < -ConstantData.MINIMUM_EPA_VALUE
						? iEPANegative[1] + 1 : iEPANegative[1];
				sbEPAN[1].setProgress(iEPANegative[1]
						+ ConfigChnActivity.EPA_N_SEEKBAR_OFFSET);
				tvEPANValue[1].setText(String.valueOf(iEPANegative[1]) + "%");
			}
		});
		btnEPANRight[2].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEPANegative[2] = iEPANegative[2] < -ConstantData.MINIMUM_EPA_VALUE
						? iEPANegative[2] + 1 : iEPANegative[2];
				sbEPAN[2].setProgress(iEPANegative[2]
						+ ConfigChnActivity.EPA_N_SEEKBAR_OFFSET);
				tvEPANValue[2].setText(String.valueOf(iEPANegative[2]) + "%");
			}
		});
		btnEPANRight[3].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEPANegative[3] = iEPANegative[3] < -ConstantData.MINIMUM_EPA_VALUE
						? iEPANegative[3] + 1 : iEPANegative[3];
				sbEPAN[3].setProgress(iEPANegative[3]
						+ ConfigChnActivity.EPA_N_SEEKBAR_OFFSET);
				tvEPANValue[3].setText(String.valueOf(iEPANegative[3]) + "%");
			}
		});

		// Dragging gives the value as progress minus 150, so progress 50 reads back as -100 and
		// the right end reads back as 0.
		sbEPAN[0].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iEPANegative[0] = progress
						- ConfigChnActivity.EPA_N_SEEKBAR_OFFSET;
				tvEPANValue[0].setText(String.valueOf(iEPANegative[0]) + "%");
			}
		});
		sbEPAN[1].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iEPANegative[1] = progress
						- ConfigChnActivity.EPA_N_SEEKBAR_OFFSET;
				tvEPANValue[1].setText(String.valueOf(iEPANegative[1]) + "%");
			}
		});
		sbEPAN[2].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iEPANegative[2] = progress
						- ConfigChnActivity.EPA_N_SEEKBAR_OFFSET;
				tvEPANValue[2].setText(String.valueOf(iEPANegative[2]) + "%");
			}
		});
		sbEPAN[3].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iEPANegative[3] = progress
						- ConfigChnActivity.EPA_N_SEEKBAR_OFFSET;
				tvEPANValue[3].setText(String.valueOf(iEPANegative[3]) + "%");
			}
		});
		// ========================================================================//

		// ========================================================================//
		// 正半轴
		// 触摸单次左移按键
		final Button[] btnEPAPLeft = new Button[ConstantData.MAX_CHANNEL_NUM];
		btnEPAPLeft[0] = (Button) EPAView.findViewById(R.id.btnEPAPLeft1);
		btnEPAPLeft[1] = (Button) EPAView.findViewById(R.id.btnEPAPLeft2);
		btnEPAPLeft[2] = (Button) EPAView.findViewById(R.id.btnEPAPLeft3);
		btnEPAPLeft[3] = (Button) EPAView.findViewById(R.id.btnEPAPLeft4);

		// 触摸单次右移按键
		final Button[] btnEPAPRight = new Button[ConstantData.MAX_CHANNEL_NUM];
		btnEPAPRight[0] = (Button) EPAView.findViewById(R.id.btnEPAPRight1);
		btnEPAPRight[1] = (Button) EPAView.findViewById(R.id.btnEPAPRight2);
		btnEPAPRight[2] = (Button) EPAView.findViewById(R.id.btnEPAPRight3);
		btnEPAPRight[3] = (Button) EPAView.findViewById(R.id.btnEPAPRight4);

		final SeekBar[] sbEPAP = new SeekBar[ConstantData.MAX_CHANNEL_NUM];
		sbEPAP[0] = (SeekBar) EPAView.findViewById(R.id.sbEPAPChn1);
		sbEPAP[1] = (SeekBar) EPAView.findViewById(R.id.sbEPAPChn2);
		sbEPAP[2] = (SeekBar) EPAView.findViewById(R.id.sbEPAPChn3);
		sbEPAP[3] = (SeekBar) EPAView.findViewById(R.id.sbEPAPChn4);

		TextView[] tvEPAPValue = new TextView[ConstantData.MAX_CHANNEL_NUM];
		tvEPAPValue[0] = (TextView) EPAView.findViewById(R.id.tvEPAPValue1);
		tvEPAPValue[1] = (TextView) EPAView.findViewById(R.id.tvEPAPValue2);
		tvEPAPValue[2] = (TextView) EPAView.findViewById(R.id.tvEPAPValue3);
		tvEPAPValue[3] = (TextView) EPAView.findViewById(R.id.tvEPAPValue4);

		// The positive bar needs no shift, so a limit of 120 is progress 120. This half has no
		// separate channel label, so only its value, buttons and bar are hidden for unused
		// channels.
		for (int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++) {
			sbEPAP[i].setMax(ConfigChnActivity.EPA_P_SEEKBAR_SCALE);
			sbEPAP[i].setProgress(iEPAPositive[i]
					+ ConfigChnActivity.EPA_P_SEEKBAR_OFFSET);
			tvEPAPValue[i].setText(String.valueOf(iEPAPositive[i]) + "%");

			if (i >= iChnNum) {
				tvEPAPValue[i].setVisibility(View.INVISIBLE);
				btnEPAPLeft[i].setVisibility(View.INVISIBLE);
				btnEPAPRight[i].setVisibility(View.INVISIBLE);
				sbEPAP[i].setVisibility(View.INVISIBLE);
			}
		}

		// On the positive side, left steps toward MINIMUM_EPA_VALUE and right steps toward
		// MAXIMUM_EPA_VALUE. The bar is updated with a zero offset.
		Handler handlerEPAP = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case EPAP_LEFT0:
					// A limit of 100 becomes 99, and the bar moves to progress 99.
					iEPAPositive[0] = iEPAPositive[0] > ConstantData.MINIMUM_EPA_VALUE
							? iEPAPositive[0] - 1 : iEPAPositive[0];
					sbEPAP[0].setProgress(iEPAPositive[0]
							+ ConfigChnActivity.EPA_P_SEEKBAR_OFFSET);
					tvEPAPValue[0].setText(String.valueOf(iEPAPositive[0])
							+ "%");
					break;
				case EPAP_LEFT1:
					iEPAPositive[1] = iEPAPositive[1] > ConstantData.MINIMUM_EPA_VALUE
							? iEPAPositive[1] - 1 : iEPAPositive[1];
					sbEPAP[1].setProgress(iEPAPositive[1]
							+ ConfigChnActivity.EPA_P_SEEKBAR_OFFSET);
					tvEPAPValue[1].setText(String.valueOf(iEPAPositive[1])
							+ "%");
					break;
				case EPAP_LEFT2:
					iEPAPositive[2] = iEPAPositive[2] > ConstantData.MINIMUM_EPA_VALUE
							? iEPAPositive[2] - 1 : iEPAPositive[2];
					sbEPAP[2].setProgress(iEPAPositive[2]
							+ ConfigChnActivity.EPA_P_SEEKBAR_OFFSET);
					tvEPAPValue[2].setText(String.valueOf(iEPAPositive[2])
							+ "%");
					break;
				case EPAP_LEFT3:
					iEPAPositive[3] = iEPAPositive[3] > ConstantData.MINIMUM_EPA_VALUE
							? iEPAPositive[3] - 1 : iEPAPositive[3];
					sbEPAP[3].setProgress(iEPAPositive[3]
							+ ConfigChnActivity.EPA_P_SEEKBAR_OFFSET);
					tvEPAPValue[3].setText(String.valueOf(iEPAPositive[3])
							+ "%");
					break;
				case EPAP_RIGHT0:
					iEPAPositive[0] = iEPAPositive[0] < ConstantData.MAXIMUM_EPA_VALUE
							? iEPAPositive[0] + 1 : iEPAPositive[0];
					sbEPAP[0].setProgress(iEPAPositive[0]
							+ ConfigChnActivity.EPA_P_SEEKBAR_OFFSET);
					tvEPAPValue[0].setText(String.valueOf(iEPAPositive[0])
							+ "%");
					break;
				case EPAP_RIGHT1:
					iEPAPositive[1] = iEPAPositive[1] < ConstantData.MAXIMUM_EPA_VALUE
							? iEPAPositive[1] + 1 : iEPAPositive[1];
					sbEPAP[1].setProgress(iEPAPositive[1]
							+ ConfigChnActivity.EPA_P_SEEKBAR_OFFSET);
					tvEPAPValue[1].setText(String.valueOf(iEPAPositive[1])
							+ "%");
					break;
				case EPAP_RIGHT2:
					iEPAPositive[2] = iEPAPositive[2] < ConstantData.MAXIMUM_EPA_VALUE
							? iEPAPositive[2] + 1 : iEPAPositive[2];
					sbEPAP[2].setProgress(iEPAPositive[2]
							+ ConfigChnActivity.EPA_P_SEEKBAR_OFFSET);
					tvEPAPValue[2].setText(String.valueOf(iEPAPositive[2])
							+ "%");
					break;
				case EPAP_RIGHT3:
					iEPAPositive[3] = iEPAPositive[3] < ConstantData.MAXIMUM_EPA_VALUE
							? iEPAPositive[3] + 1 : iEPAPositive[3];
					sbEPAP[3].setProgress(iEPAPositive[3]
							+ ConfigChnActivity.EPA_P_SEEKBAR_OFFSET);
					tvEPAPValue[3].setText(String.valueOf(iEPAPositive[3])
							+ "%");
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		// Holding a positive-half left button posts EPAP_LEFT0 every 50 ms until the button is
		// released.
		btnEPAPLeft[0].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEPAPLeft[0].isPressed()) {
							Message message = new Message();
							message.what = EPAP_LEFT0;
							handlerEPAP.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnEPAPLeft[1].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEPAPLeft[1].isPressed()) {
							Message message = new Message();
							message.what = EPAP_LEFT1;
							handlerEPAP.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnEPAPLeft[2].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEPAPLeft[2].isPressed()) {
							Message message = new Message();
							message.what = EPAP_LEFT2;
							handlerEPAP.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnEPAPLeft[3].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEPAPLeft[3].isPressed()) {
							Message message = new Message();
							message.what = EPAP_LEFT3;
							handlerEPAP.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});

		// The positive-half right buttons repeat the upward step on the same schedule.
		btnEPAPRight[0].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEPAPRight[0].isPressed()) {
							Message message = new Message();
							message.what = EPAP_RIGHT0;
							handlerEPAP.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnEPAPRight[1].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEPAPRight[1].isPressed()) {
							Message message = new Message();
							message.what = EPAP_RIGHT1;
							handlerEPAP.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnEPAPRight[2].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEPAPRight[2].isPressed()) {
							Message message = new Message();
							message.what = EPAP_RIGHT2;
							handlerEPAP.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnEPAPRight[3].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEPAPRight[3].isPressed()) {
							Message message = new Message();
							message.what = EPAP_RIGHT3;
							handlerEPAP.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});

		// A single tap lowers the positive limit by one, never below MINIMUM_EPA_VALUE.
		btnEPAPLeft[0].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEPAPositive[0] = iEPAPositive[0] > ConstantData.MINIMUM_EPA_VALUE
						? iEPAPositive[0] - 1 : iEPAPositive[0];
				sbEPAP[0].setProgress(iEPAPositive[0]
						+ ConfigChnActivity.EPA_P_SEEKBAR_OFFSET);
				tvEPAPValue[0].setText(String.valueOf(iEPAPositive[0]) + "%");
			}
		});
		btnEPAPLeft[1].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEPAPositive[1] = iEPAPositive[1] > ConstantData.MINIMUM_EPA_VALUE
						? iEPAPositive[1] - 1 : iEPAPositive[1];
				sbEPAP[1].setProgress(iEPAPositive[1]
						+ ConfigChnActivity.EPA_P_SEEKBAR_OFFSET);
				tvEPAPValue[1].setText(String.valueOf(iEPAPositive[1]) + "%");
			}
		});
		btnEPAPLeft[2].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEPAPositive[2] = iEPAPositive[2] > ConstantData.MINIMUM_EPA_VALUE
						? iEPAPositive[2] - 1 : iEPAPositive[2];
				sbEPAP[2].setProgress(iEPAPositive[2]
						+ ConfigChnActivity.EPA_P_SEEKBAR_OFFSET);
				tvEPAPValue[2].setText(String.valueOf(iEPAPositive[2]) + "%");
			}
		});
		btnEPAPLeft[3].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEPAPositive[3] = iEPAPositive[3] > ConstantData.MINIMUM_EPA_VALUE
						? iEPAPositive[3] - 1 : iEPAPositive[3];
				sbEPAP[3].setProgress(iEPAPositive[3]
						+ ConfigChnActivity.EPA_P_SEEKBAR_OFFSET);
				tvEPAPValue[3].setText(String.valueOf(iEPAPositive[3]) + "%");
			}
		});

		// A single tap raises the positive limit by one, never above MAXIMUM_EPA_VALUE.
		btnEPAPRight[0].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEPAPositive[0] = iEPAPositive[0] < ConstantData.MAXIMUM_EPA_VALUE
						? iEPAPositive[0] + 1 : iEPAPositive[0];
				sbEPAP[0].setProgress(iEPAPositive[0]
						+ ConfigChnActivity.EPA_P_SEEKBAR_OFFSET);
				tvEPAPValue[0].setText(String.valueOf(iEPAPositive[0]) + "%");
			}
		});
		btnEPAPRight[1].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEPAPositive[1] = iEPAPositive[1] < ConstantData.MAXIMUM_EPA_VALUE
						? iEPAPositive[1] + 1 : iEPAPositive[1];
				sbEPAP[1].setProgress(iEPAPositive[1]
						+ ConfigChnActivity.EPA_P_SEEKBAR_OFFSET);
				tvEPAPValue[1].setText(String.valueOf(iEPAPositive[1]) + "%");
			}
		});
		btnEPAPRight[2].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEPAPositive[2] = iEPAPositive[2] < ConstantData.MAXIMUM_EPA_VALUE
						? iEPAPositive[2] + 1 : iEPAPositive[2];
				sbEPAP[2].setProgress(iEPAPositive[2]
						+ ConfigChnActivity.EPA_P_SEEKBAR_OFFSET);
				tvEPAPValue[2].setText(String.valueOf(iEPAPositive[2]) + "%");
			}
		});
		btnEPAPRight[3].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEPAPositive[3] = iEPAPositive[3] < ConstantData.MAXIMUM_EPA_VALUE
						? iEPAPositive[3] + 1 : iEPAPositive[3];
				sbEPAP[3].setProgress(iEPAPositive[3]
						+ ConfigChnActivity.EPA_P_SEEKBAR_OFFSET);
				tvEPAPValue[3].setText(String.valueOf(iEPAPositive[3]) + "%");
			}
		});

		// With an offset of 0, the dragged progress is stored as the positive limit unchanged.
		sbEPAP[0].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iEPAPositive[0] = progress
						- ConfigChnActivity.EPA_P_SEEKBAR_OFFSET;
				tvEPAPValue[0].setText(String.valueOf(iEPAPositive[0]) + "%");
			}
		});
		sbEPAP[1].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iEPAPositive[1] = progress
						- ConfigChnActivity.EPA_P_SEEKBAR_OFFSET;
				tvEPAPValue[1].setText(String.valueOf(iEPAPositive[1]) + "%");
			}
		});
		sbEPAP[2].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iEPAPositive[2] = progress
						- ConfigChnActivity.EPA_P_SEEKBAR_OFFSET;
				tvEPAPValue[2].setText(String.valueOf(iEPAPositive[2]) + "%");
			}
		});
		sbEPAP[3].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iEPAPositive[3] = progress
						- ConfigChnActivity.EPA_P_SEEKBAR_OFFSET;
				tvEPAPValue[3].setText(String.valueOf(iEPAPositive[3]) + "%");
			}
		});

		// OK refreshes the summaries. Cancel restores both halves of the first iChnNum channels
		// from their snapshots.
		new AlertDialog.Builder(this)
				.setView(EPAView)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								updateOtherCfgView();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								for (int i = 0; i < iChnNum; i++) {
									iEPANegative[i] = epaNegativeBefore[i];
									iEPAPositive[i] = epaPositiveBefore[i];
								}
							}
						}).show();

	}

	/**
	 * Opens the exponential dialog, which has the same structure as the trim dialog. It uses the
	 * EXP codes, and its steps are limited by MINIMUM_EXP_VALUE and MAXIMUM_EXP_VALUE.
	 */
	private void inputEXP() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View EXPView = inflater.inflate(R.layout.input_exp_dlg, null);
		// Snapshot for Cancel, taken before any EXP control is wired.
		final int[] expBefore = iEXP.clone();

		// 触摸单次左移按键
		final Button[] btnEXPLeft = new Button[ConstantData.MAX_CHANNEL_NUM];
		btnEXPLeft[0] = (Button) EXPView.findViewById(R.id.btnEXPLeft1);
		btnEXPLeft[1] = (Button) EXPView.findViewById(R.id.btnEXPLeft2);
		btnEXPLeft[2] = (Button) EXPView.findViewById(R.id.btnEXPLeft3);
		btnEXPLeft[3] = (Button) EXPView.findViewById(R.id.btnEXPLeft4);

		// 触摸单次右移按键
		final Button[] btnEXPRight = new Button[ConstantData.MAX_CHANNEL_NUM];
		btnEXPRight[0] = (Button) EXPView.findViewById(R.id.btnEXPRight1);
		btnEXPRight[1] = (Button) EXPView.findViewById(R.id.btnEXPRight2);
		btnEXPRight[2] = (Button) EXPView.findViewById(R.id.btnEXPRight3);
		btnEXPRight[3] = (Button) EXPView.findViewById(R.id.btnEXPRight4);

		final SeekBar[] sbEXP = new SeekBar[ConstantData.MAX_CHANNEL_NUM];
		sbEXP[0] = (SeekBar) EXPView.findViewById(R.id.sbEXPChn1);
		sbEXP[1] = (SeekBar) EXPView.findViewById(R.id.sbEXPChn2);
		sbEXP[2] = (SeekBar) EXPView.findViewById(R.id.sbEXPChn3);
		sbEXP[3] = (SeekBar) EXPView.findViewById(R.id.sbEXPChn4);

		TextView[] tvChn = new TextView[ConstantData.MAX_CHANNEL_NUM];
		TextView[] tvChnValue = new TextView[ConstantData.MAX_CHANNEL_NUM];
		tvChn[0] = (TextView) EXPView.findViewById(R.id.tvEXPChn1);
		tvChn[1] = (TextView) EXPView.findViewById(R.id.tvEXPChn2);
		tvChn[2] = (TextView) EXPView.findViewById(R.id.tvEXPChn3);
		tvChn[3] = (TextView) EXPView.findViewById(R.id.tvEXPChn4);
		tvChnValue[0] = (TextView) EXPView.findViewById(R.id.tvEXPValue1);
		tvChnValue[1] = (TextView) EXPView.findViewById(R.id.tvEXPValue2);
		tvChnValue[2] = (TextView) EXPView.findViewById(R.id.tvEXPValue3);
		tvChnValue[3] = (TextView) EXPView.findViewById(R.id.tvEXPValue4);

		// The range is set first so that values above zero fit. For example, -20 sets progress 80
		// and 40 sets progress 140 out of 200.
		for (int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++) {
			sbEXP[i].setMax(ConfigChnActivity.EXP_SEEKBAR_SCALE);
			sbEXP[i].setProgress(iEXP[i] + ConfigChnActivity.EXP_SEEKBAR_OFFSET);
			tvChnValue[i].setText(String.valueOf(iEXP[i]) + "%");

			// Rows for unused channels are hidden while keeping their layout space.
			if (i >= iChnNum) {
				tvChn[i].setVisibility(TextView.INVISIBLE);
				tvChnValue[i].setVisibility(TextView.INVISIBLE);
				btnEXPLeft[i].setVisibility(View.INVISIBLE);
				btnEXPRight[i].setVisibility(View.INVISIBLE);
				sbEXP[i].setVisibility(SeekBar.INVISIBLE);
			}
		}

		// This UI-thread handler steps one channel's exponential by one per message within the
		// ConstantData limits, then updates its bar and label.
		Handler handlerEXP = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case EXP_LEFT0:
					// For example, -20 becomes -21, and the bar moves from progress 80 to 79.
					iEXP[0] = iEXP[0] > ConstantData.MINIMUM_EXP_VALUE ? iEXP[0] - 1 : iEXP[0];
					sbEXP[0].setProgress(iEXP[0] + ConfigChnActivity.EXP_SEEKBAR_OFFSET);
					tvChnValue[0].setText(String.valueOf(iEXP[0]) + "%");
					break;
				case EXP_LEFT1:
					iEXP[1] = iEXP[1] > ConstantData.MINIMUM_EXP_VALUE ? iEXP[1] - 1 : iEXP[1];
					sbEXP[1].setProgress(iEXP[1] + ConfigChnActivity.EXP_SEEKBAR_OFFSET);
					tvChnValue[1].setText(String.valueOf(iEXP[1]) + "%");
					break;
				case EXP_LEFT2:
					iEXP[2] = iEXP[2] > ConstantData.MINIMUM_EXP_VALUE ? iEXP[2] - 1 : iEXP[2];
					sbEXP[2].setProgress(iEXP[2] + ConfigChnActivity.EXP_SEEKBAR_OFFSET);
					tvChnValue[2].setText(String.valueOf(iEXP[2]) + "%");
					break;
				case EXP_LEFT3:
					iEXP[3] = iEXP[3] > ConstantData.MINIMUM_EXP_VALUE ? iEXP[3] - 1 : iEXP[3];
					sbEXP[3].setProgress(iEXP[3] + ConfigChnActivity.EXP_SEEKBAR_OFFSET);
					tvChnValue[3].setText(String.valueOf(iEXP[3]) + "%");
					break;
				case EXP_RIGHT0:
					// Upward steps stop at MAXIMUM_EXP_VALUE, so late messages from a held button
					// have no effect at the limit.
					iEXP[0] = iEXP[0] < ConstantData.MAXIMUM_EXP_VALUE ? iEXP[0] + 1 : iEXP[0];
					sbEXP[0].setProgress(iEXP[0] + ConfigChnActivity.EXP_SEEKBAR_OFFSET);
					tvChnValue[0].setText(String.valueOf(iEXP[0]) + "%");
					break;
				case EXP_RIGHT1:
					iEXP[1] = iEXP[1] < ConstantData.MAXIMUM_EXP_VALUE ? iEXP[1] + 1 : iEXP[1];
					sbEXP[1].setProgress(iEXP[1] + ConfigChnActivity.EXP_SEEKBAR_OFFSET);
					tvChnValue[1].setText(String.valueOf(iEXP[1]) + "%");
					break;
				case EXP_RIGHT2:
					iEXP[2] = iEXP[2] < ConstantData.MAXIMUM_EXP_VALUE ? iEXP[2] + 1 : iEXP[2];
					sbEXP[2].setProgress(iEXP[2] + ConfigChnActivity.EXP_SEEKBAR_OFFSET);
					tvChnValue[2].setText(String.valueOf(iEXP[2]) + "%");
					break;
				case EXP_RIGHT3:
					iEXP[3] = iEXP[3] < ConstantData.MAXIMUM_EXP_VALUE ? iEXP[3] + 1 : iEXP[3];
					sbEXP[3].setProgress(iEXP[3] + ConfigChnActivity.EXP_SEEKBAR_OFFSET);
					tvChnValue[3].setText(String.valueOf(iEXP[3]) + "%");
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		// Holding a left button posts EXP_LEFT0 every 50 ms through a per-press Timer, which
		// cancels itself on the first tick after release.
		btnEXPLeft[0].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEXPLeft[0].isPressed()) {
							Message message = new Message();
							message.what = EXP_LEFT0;
							handlerEXP.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnEXPLeft[1].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEXPLeft[1].isPressed()) {
							Message message = new Message();
							message.what = EXP_LEFT1;
							handlerEXP.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnEXPLeft[2].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEXPLeft[2].isPressed()) {
							Message message = new Message();
							message.what = EXP_LEFT2;
							handlerEXP.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnEXPLeft[3].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEXPLeft[3].isPressed()) {
							Message message = new Message();
							message.what = EXP_LEFT3;
							handlerEXP.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});

		// The right buttons repeat the upward step in the same way.
		btnEXPRight[0].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEXPRight[0].isPressed()) {
							Message message = new Message();
							message.what = EXP_RIGHT0;
							handlerEXP.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnEXPRight[1].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEXPRight[1].isPressed()) {
							Message message = new Message();
							message.what = EXP_RIGHT1;
							handlerEXP.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnEXPRight[2].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEXPRight[2].isPressed()) {
							Message message = new Message();
							message.what = EXP_RIGHT2;
							handlerEXP.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});
		btnEXPRight[3].setOnLongClickListener(new OnLongClickListener() {

			public boolean onLongClick(View v) {
				final Timer t = new Timer();
				TimerTask tt = new TimerTask() {
					public void run() {
						if (btnEXPRight[3].isPressed()) {
							Message message = new Message();
							message.what = EXP_RIGHT3;
							handlerEXP.sendMessage(message);
						} else {
							t.cancel();
						}
					}
				};
				t.schedule(tt, 50, 50);
				return false;
			}
		});

		// A single tap steps down on the UI thread, using the same clamp as the handler.
		btnEXPLeft[0].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEXP[0] = iEXP[0] > ConstantData.MINIMUM_EXP_VALUE ? iEXP[0] - 1 : iEXP[0];
				sbEXP[0].setProgress(iEXP[0] + ConfigChnActivity.EXP_SEEKBAR_OFFSET);
				tvChnValue[0].setText(String.valueOf(iEXP[0]) + "%");
			}
		});
		btnEXPLeft[1].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEXP[1] = iEXP[1] > ConstantData.MINIMUM_EXP_VALUE ? iEXP[1] - 1 : iEXP[1];
				sbEXP[1].setProgress(iEXP[1] + ConfigChnActivity.EXP_SEEKBAR_OFFSET);
				tvChnValue[1].setText(String.valueOf(iEXP[1]) + "%");
			}
		});
		btnEXPLeft[2].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEXP[2] = iEXP[2] > ConstantData.MINIMUM_EXP_VALUE ? iEXP[2] - 1 : iEXP[2];
				sbEXP[2].setProgress(iEXP[2] + ConfigChnActivity.EXP_SEEKBAR_OFFSET);
				tvChnValue[2].setText(String.valueOf(iEXP[2]) + "%");
			}
		});
		btnEXPLeft[3].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEXP[3] = iEXP[3] > ConstantData.MINIMUM_EXP_VALUE ? iEXP[3] - 1 : iEXP[3];
				sbEXP[3].setProgress(iEXP[3] + ConfigChnActivity.EXP_SEEKBAR_OFFSET);
				tvChnValue[3].setText(String.valueOf(iEXP[3]) + "%");
			}
		});

		// A single tap steps up, clamped at MAXIMUM_EXP_VALUE.
		btnEXPRight[0].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEXP[0] = iEXP[0] < ConstantData.MAXIMUM_EXP_VALUE ? iEXP[0] + 1 : iEXP[0];
				sbEXP[0].setProgress(iEXP[0] + ConfigChnActivity.EXP_SEEKBAR_OFFSET);
				tvChnValue[0].setText(String.valueOf(iEXP[0]) + "%");
			}
		});
		btnEXPRight[1].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEXP[1] = iEXP[1] < ConstantData.MAXIMUM_EXP_VALUE ? iEXP[1] + 1 : iEXP[1];
				sbEXP[1].setProgress(iEXP[1] + ConfigChnActivity.EXP_SEEKBAR_OFFSET);
				tvChnValue[1].setText(String.valueOf(iEXP[1]) + "%");
			}
		});
		btnEXPRight[2].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEXP[2] = iEXP[2] < ConstantData.MAXIMUM_EXP_VALUE ? iEXP[2] + 1 : iEXP[2];
				sbEXP[2].setProgress(iEXP[2] + ConfigChnActivity.EXP_SEEKBAR_OFFSET);
				tvChnValue[2].setText(String.valueOf(iEXP[2]) + "%");
			}
		});
		btnEXPRight[3].setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				iEXP[3] = iEXP[3] < ConstantData.MAXIMUM_EXP_VALUE ? iEXP[3] + 1 : iEXP[3];
				sbEXP[3].setProgress(iEXP[3] + ConfigChnActivity.EXP_SEEKBAR_OFFSET);
				tvChnValue[3].setText(String.valueOf(iEXP[3]) + "%");
			}
		});

		// Dragging stores progress minus 100, so progress 80 reads back as -20.
		sbEXP[0].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iEXP[0] = progress - ConfigChnActivity.EXP_SEEKBAR_OFFSET;
				tvChnValue[0].setText(String.valueOf(iEXP[0]) + "%");
			}
		});
		sbEXP[1].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iEXP[1] = progress - ConfigChnActivity.EXP_SEEKBAR_OFFSET;
				tvChnValue[1].setText(String.valueOf(iEXP[1]) + "%");
			}
		});
		sbEXP[2].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iEXP[2] = progress - ConfigChnActivity.EXP_SEEKBAR_OFFSET;
				tvChnValue[2].setText(String.valueOf(iEXP[2]) + "%");
			}
		});
		sbEXP[3].setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			public void onStartTrackingTouch(SeekBar arg0) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				iEXP[3] = progress - ConfigChnActivity.EXP_SEEKBAR_OFFSET;
				tvChnValue[3].setText(String.valueOf(iEXP[3]) + "%");
			}
		});

		// OK refreshes the summaries. Cancel restores the exponential values of the first iChnNum
		// channels from expBefore.
		new AlertDialog.Builder(this)
				.setTitle("Input Channel EXP")
				.setView(EXPView)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								updateOtherCfgView();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								for (int i = 0; i < iChnNum; i++) {
									iEXP[i] = expBefore[i];
								}
							}
						}).show();
	}

	/**
	 * Rebuilds the text of the five summary buttons from the working arrays for channels 0 to
	 * iChnNum - 1. With a count of 0, each button shows only its prefix. The channel labels here
	 * count from zero, while the dialog row ids count from one.
	 */
	private void updateOtherCfgView() {
		int i;
		String tmpStr;

		// 设置显示channel reverse select button中的内容
		tmpStr = "REV  ";
		// REV entries are separated only by the trailing space of each entry, so two channels give
		// "REV  Chn0: ON Chn1: OFF ".
		for (i = 0; i < iChnNum; i++) {
			tmpStr += "Chn" + String.valueOf(i);
			if (bChnRev[i]) {
				tmpStr += ": ON ";
			} else {
				tmpStr += ": OFF ";
			}
		}
		btnChnRev.setText(tmpStr);

		// 设置显示channel TRM select button中的内容
		tmpStr = "TRM  ";
		for (i = 0; i < iChnNum; i++) {
			tmpStr += "Chn" + String.valueOf(i) + ": "
					+ String.valueOf(iTRM[i]) + "%";
			// The separator is left off after the last channel, so trims of 5 and -3 give "TRM
			// Chn0: 5%, Chn1: -3%".
			if (i != iChnNum - 1) {
				tmpStr += ", ";
			}
		}
		btnTRM.setText(tmpStr);

		// 设置显示channel EPA select button中的内容
		tmpStr = "EPA  ";
		for (i = 0; i < iChnNum; i++) {
			// Each channel shows its negative limit and then its positive limit, joined by a dash,
			// for example "Chn0: -100%-100%".
			tmpStr += "Chn" + String.valueOf(i) + ": "
					+ String.valueOf(iEPANegative[i]) + "%-"
					+ String.valueOf(iEPAPositive[i]) + "%";
			if (i != iChnNum - 1) {
				tmpStr += ", ";
			}
		}
		btnEPA.setText(tmpStr);

		// 设置显示channel DR select button中的内容
		tmpStr = "DR  ";
		// Dual rates are listed the same way as trims, for example "DR  Chn0: 100%, Chn1: 80%".
		for (i = 0; i < iChnNum; i++) {
			tmpStr += "Chn" + String.valueOf(i) + ": "
					+ String.valueOf(iDR[i]) + "%";
			if (i != iChnNum - 1) {
				tmpStr += ", ";
			}
		}
		btnDR.setText(tmpStr);

		// 设置显示channel EXP select button中的内容
		tmpStr = "EXP  ";
		// Exponential values follow the same comma-separated format, so negative values appear
		// with their sign, as in "EXP  Chn0: -20%".
		for (i = 0; i < iChnNum; i++) {
			tmpStr += "Chn" + String.valueOf(i) + ": "
					+ String.valueOf(iEXP[i]) + "%";
			if (i != iChnNum - 1) {
				tmpStr += ", ";
			}
		}
		btnEXP.setText(tmpStr);
	}
}
