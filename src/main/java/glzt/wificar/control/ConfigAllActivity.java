/*
 * Lets the user edit the control profiles held by ConnectWifiApplication: pick, create or delete a
 * profile, and set its style, control mode and ABS value. findView reads the current profile and
 * the profile list from the application, rebuilds the layout and attaches the listeners. It runs
 * from both onCreate and onResume, so each resume re-reads the application's copies. Edits go into
 * currentCfg, a cloned working copy, which is written into profileListForCfg when the profile
 * spinner moves to another profile. Long presses on the ABS buttons start a Timer whose ticks
 * reach the views through handlerAll.
 */
package glzt.wificar.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import glzt.util.ConstantData;
import glzt.util.ProfileList;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both click interfaces itself, so onClick and onLongClick tell the buttons apart by
 * comparing the view against the button fields.
 */
public class ConfigAllActivity extends Activity implements View.OnClickListener, View.OnLongClickListener{

	/**
	 * Message codes for handlerAll: the first two come from the long-press timer, the third is
	 * sent after a new profile is created.
	 */
	protected static final int ABS_LEFT = 2001;
	protected static final int ABS_RIGHT = 2002;
	protected static final int UPDATE_PROFILE_SPIN = 2003;

	/**
	 * Static, so every instance of the activity shares it. It is cleared and refilled from
	 * profileListForCfg, with "New" appended last, so its last position has no matching profile.
	 */
	private static final ArrayList<String> strProfileList = new ArrayList<String>();
	/**
	 * A spinner position plus CAR_CONTROL_STYLE gives the stored iStyle value, so the order of
	 * these labels matters.
	 */
	private static final String strStyleList[] = {"Car","Helicopter(coming soon)","Fixed Wing(coming soon)"};
	/**
	 * A spinner position plus BASIC_TOUCH_MODE gives the stored iControlMode value; only the first
	 * two positions are accepted by the mode listener.
	 */
	private static final String strModeList[] = {"Bacic Control Mode","Bacic Relative Touch","Reverse Control Mode(coming soon)"};
	private Spinner spProfile,spStyle,spMode;

	private SpinnerAdapter adpProfile,adpStyle,adpMode;


	private Button btnBack;
	private Button btnABSLess,btnABSMore;
	private SeekBar sbABS;
	private TextView tvABSValue;
	private Button btnChn;

	private Button btnDelete;
	private Socket socket;

	/**
	 * Profile count at the last rebuild of strProfileList.
	 */
	private int profileNum;
	/**
	 * Name shown in the profile spinner; it can be "New" while the name dialog is open.
	 */
	private String selProfile;
	/**
	 * Taken from the "fromActivity" extra; Back uses it to choose which screen to start.
	 */
	private String activityName;

	ConnectWifiApplication app;

	/**
	 * Spinner positions, not stored values. For example, selIdxStyle is iStyle minus
	 * CAR_CONTROL_STYLE.
	 */
	private int selIdxProfile = ConstantData.INVALID_VALUE;
	private int selIdxStyle = ConstantData.INVALID_VALUE;
	private int selIdxMode = ConstantData.INVALID_VALUE;
	private String newProfileName = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which happens in findView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		findView();
	}

	public void onClick(View v) {
		if(btnBack == v){
			Intent intent;
			// Positions are turned back into stored values by adding the base constants. The list
			// is pushed as it stands; only the profile spinner listener writes currentCfg into it.
			currentCfg.strProfile = selProfile;
			currentCfg.iStyle = selIdxStyle + ConstantData.CAR_CONTROL_STYLE;
			currentCfg.iControlMode = selIdxMode + ConstantData.BASIC_TOUCH_MODE;
			currentCfg.iABS = sbABS.getProgress();

			app.updateAllConfigToApp(profileListForCfg);
			app.updateConfigToApp(currentCfg);

			// If activityName matches none of the three names, nothing is started and the screen
			// stays open.
			if(activityName.equals("BasicControlActivity")){
				intent = new Intent(this,BasicControlActivity.class);
				intent.putExtra("fromActivity", "ConfigAllActivity");
				startActivity(intent);
			}else if(activityName.equals("WifiControlActivity")){
				intent = new Intent(this,WifiControlActivity.class);
				intent.putExtra("fromActivity", "ConfigAllActivity");
				startActivity(intent);
			}else if(activityName.equals("BasicGLSurfaceViewActivity")){
				intent = new Intent(this,BasicGLSurfaceViewActivity.class);
				intent.putExtra("fromActivity", "ConfigAllActivity");
				startActivity(intent);
			}

		}else if(btnABSLess == v){
			int progress = sbABS.getProgress();
			progress--;
			// SeekBar clamps progress to 0..max, so the label reads the value back rather than
			// using progress; pressing minus at 0 leaves it at 0.
			sbABS.setProgress(progress);
			tvABSValue.setText(String.valueOf(sbABS.getProgress()));
		}else if(btnABSMore == v){
			int progress = sbABS.getProgress();
			progress++;
			sbABS.setProgress(progress);
			tvABSValue.setText(String.valueOf(sbABS.getProgress()));
		}else if(btnChn == v){
			Intent intent;
			currentCfg.strProfile = selProfile;
			currentCfg.iStyle = selIdxStyle + ConstantData.CAR_CONTROL_STYLE;
			currentCfg.iControlMode = selIdxMode + ConstantData.BASIC_TOUCH_MODE;
			currentCfg.iABS = sbABS.getProgress();

			app.updateAllConfigToApp(profileListForCfg);
			app.updateConfigToApp(currentCfg);

			// Saves first, so the channel screen can read this profile back from the application.
			intent = new Intent(this,ConfigChnActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("fromActivity", "ConfigAllActivity");
			intent.putExtras(bundle);

			startActivity(intent);
		}else if(btnDelete == v){
			// defaultCFG is the one name that cannot be removed.
			if(selProfile.equals("defaultCFG")){
				Toast.makeText(ConfigAllActivity.this, "defaultCFG can't be deleted...", Toast.LENGTH_LONG).show();

			}else{
				deleteFromProfileList(selProfile);
				if(currentCfg.strProfile.equals(selProfile)){
					// If the open profile was deleted, the working copy falls back to a clone of
					// the first entry.
					currentCfg = clonePL(profileListForCfg.get(0));
				}
				profileNum = profileListForCfg.size();
				ProfileList tmpPL;
				strProfileList.clear();
				if(profileNum>0) {
					for (int i = 0; i < profileNum; i++) {
						tmpPL = profileListForCfg.get(i);
						strProfileList.add( tmpPL.strProfile);
					}
				}
				strProfileList.add( "New");

				selProfile = currentCfg.strProfile;
				// After renumbering, iIndex equals the profile's position in the list, which
				// matches its spinner position.
				spProfile.setSelection(currentCfg.iIndex);
				updateOtherConfig(currentCfg.iIndex);
				spProfile.invalidate();
				app.updateAllConfigToApp(profileListForCfg);
				app.updateConfigToApp(currentCfg);
			}
		}
	}

	public boolean onLongClick(View v) {
		if(btnABSLess == v){
			setTimer(btnABSLess);
		}else if(btnABSMore == v){
			setTimer(btnABSMore);
		}
		// Returning false leaves the long click unconsumed, so the click listener also runs once
		// when the finger lifts.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(socket != null){
			try {
				// Close errors are ignored because the activity is going away anyway.
				socket.close();
			} catch (Exception e) {

			}
		}
		ConnectWifiApplication app = (ConnectWifiApplication)getApplication();
		// Pushes the latest list and working copy so the next screen reads them from the
		// application.
		app.updateAllConfigToApp(profileListForCfg);
		app.updateConfigToApp(currentCfg);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// findView runs again here, so edits not yet pushed to the application are replaced by
		// what it holds.
		findView();
	}

	private void findView() {
		activityName = getIntent().getStringExtra("fromActivity");

		// Each call inflates fresh views, which is why every listener below is attached again.
		setContentView(R.layout.config_all);

		app = (ConnectWifiApplication) getApplication();

		currentCfg = app.readCurrentProfile();
		profileListForCfg = app.readAllCfgFromApp();

		profileNum = profileListForCfg.size();
		ProfileList tmpPL;
		strProfileList.clear();
		if(profileNum>0) {
			for (int i = 0; i < profileNum; i++) {
				tmpPL = profileListForCfg.get(i);
				strProfileList.add( tmpPL.strProfile);
			}
		}
		// "New" sits at index profileNum, one past the last profile.
		strProfileList.add( "New");

		selProfile = currentCfg.strProfile;

		btnBack = (Button) findViewById(R.id.BackToMain);
		btnBack.setOnClickListener(this);

		btnABSLess = (Button)findViewById(R.id.btnABSLess);
		btnABSLess.setOnClickListener(this);
		btnABSLess.setOnLongClickListener(this); 
		btnABSMore = (Button)findViewById(R.id.btnABSMore);
		btnABSMore.setOnClickListener(this);
		btnABSMore.setOnLongClickListener(this);
		sbABS = (SeekBar)findViewById(R.id.sbABS);
		sbABS.setOnSeekBarChangeListener(sbLis);
		tvABSValue = (TextView)findViewById(R.id.tvABSValue);
		// An out-of-range iABS leaves the seek bar at the layout default and the label unset.
		if(currentCfg.iABS >= ConstantData.MINIMUM_ABS_VALUE
				&& ConstantData.MAXIMUM_ABS_VALUE >= currentCfg.iABS) {
			sbABS.setProgress(currentCfg.iABS);
			tvABSValue.setText(String.valueOf(currentCfg.iABS));
		}

		btnChn = (Button) findViewById(R.id.btnChn);
		btnChn.setOnClickListener(this);
		btnChn.setTextColor(Color.CYAN);

		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(this);

		//+++ 这里是控件定义
		spProfile = (Spinner) findViewById(R.id.spProfile);
		spStyle = (Spinner) findViewById(R.id.spStyle);
		spMode = (Spinner) findViewById(R.id.spMode);

		//+++ 这里是适配器定义
		adpProfile = new SpinnerAdapter(ConfigAllActivity.this,
				R.layout.spinner_item_mike, strProfileList);

		adpProfile.setDropDownViewResource(R.layout.spinner_dropdown_item_mike);
		spProfile.setAdapter(adpProfile);

		spProfile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {

				// selProfile still names the previously shown profile here, so its edits are
				// written back into the list before selProfile moves to the new position. The
				// "New" entry is no profile and is never written.
				if(!selProfile.equals(strProfileList.get(position)) && !selProfile.equals("New")) {
					currentCfg.strProfile = selProfile;
					currentCfg.iStyle = selIdxStyle + ConstantData.CAR_CONTROL_STYLE;
					currentCfg.iControlMode = selIdxMode + ConstantData.BASIC_TOUCH_MODE;
					currentCfg.iABS = sbABS.getProgress();

					// Replaces the entry with the same name, or appends one. currentCfg itself is
					// stored; updateOtherConfig then swaps currentCfg for a fresh clone, so the
					// stored object is not edited further.
					updateProfileList(currentCfg);
				}

				selProfile = strProfileList.get(position);
				selIdxProfile = position;

				// The dialog is asynchronous: this method returns before the user answers, and
				// selProfile stays "New" so the write-back above is skipped meanwhile.
				if(selProfile.equals( "New")){
					//>>+++ 弹出对话框，输入名称
					inputNewProfile();
				}else{
					updateOtherConfig(position);
				}
				selProfile = strProfileList.get(position);

				parent.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Selects the current profile; the listener then loads that entry's style, mode and ABS.
		spProfile.setSelection(currentCfg.iIndex);
		spProfile.setVisibility(View.VISIBLE);

		//+++ 初始化适配器
		adpStyle = new SpinnerAdapter(ConfigAllActivity.this,
				R.layout.spinner_item_mike, strStyleList);
		adpStyle.setDropDownViewResource(R.layout.spinner_dropdown_item_mike);
		spStyle.setAdapter(adpStyle);

		spStyle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {

				// only the first style is available for now
				selIdxStyle = 0;
				// Snaps the spinner back to the first style whenever another one is picked.
				spStyle.setSelection(selIdxStyle);

				parent.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// For example, an iStyle equal to CAR_CONTROL_STYLE gives position 0.
		selIdxStyle = currentCfg.iStyle - ConstantData.CAR_CONTROL_STYLE;
		spStyle.setSelection(selIdxStyle);
		spStyle.setVisibility(View.VISIBLE);

		//+++ 初始化适配器
		adpMode = new SpinnerAdapter(ConfigAllActivity.this,
				R.layout.spinner_item_mike, strModeList);
		adpMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spMode.setAdapter(adpMode);

		spMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking position 2 sets selIdxMode to 0, and setSelection below moves the
				// spinner back to the first mode.
				if(position <2 ) {
					selIdxMode = position;
				}else{
					selIdxMode = 0;
				}
				spMode.setSelection(selIdxMode);

				parent.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		selIdxMode = currentCfg.iControlMode - ConstantData.BASIC_TOUCH_MODE;
		spMode.setSelection(selIdxMode);
		spMode.setVisibility(View.VISIBLE);

	}

	/**
	 * Returns a separate ProfileList so edits to currentCfg don't reach the list entry until
	 * written back. Only the first iChannelNum entries of each per-channel array are copied, so
	 * the new object's arrays must be at least that long.
	 */
	private ProfileList clonePL(ProfileList from){
		ProfileList copyTo = new ProfileList();

		copyTo.strProfile = from.strProfile;
		copyTo.iStyle = from.iStyle;
		copyTo.iControlMode = from.iControlMode;
		copyTo.iABS = from.iABS;
		copyTo.iIndex = from.iIndex;
		copyTo.iChannelNum = from.iChannelNum;

		for(int i=0;i<from.iChannelNum;i++){
			copyTo.iTrim[i]= from.iTrim[i];
			copyTo.iDR[i]= from.iDR[i];
			copyTo.iEPAPositive[i]= from.iEPAPositive[i];
			copyTo.iEPANegative[i]= from.iEPANegative[i];
			copyTo.iEXPControl[i]= from.iEXPControl[i];
			copyTo.bChannelReverse[i]= from.bChannelReverse[i];
		}

		return copyTo;
	}

	private void inputNewProfile(){
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE );
		final View view=inflater.inflate(R.layout.input_new_profile_dlg,null);
		EditText etPN = (EditText) view.findViewById(R.id.etInputProfileName);
		// Focus goes to the name field as soon as the dialog shows.
		etPN.requestFocus();

		new AlertDialog.Builder(this).setTitle("New Profile").setView(view)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EditText etProfileName = (EditText) view.findViewById(R.id.etInputProfileName);
						newProfileName = etProfileName.getText().toString();
						// An existing name switches to that profile and does not create a second
						// entry with the same name.
						if(isNameInList(newProfileName)){
							selProfile = newProfileName;
							int tmpIndex = getIndex(newProfileName);
							if(ConstantData.INVALID_VALUE != tmpIndex){
								currentCfg = clonePL(profileListForCfg.get(tmpIndex));

								selIdxProfile = tmpIndex;
								spProfile.setSelection(selIdxProfile,true);
								spProfile.invalidate();

								selIdxStyle = currentCfg.iStyle - ConstantData.CAR_CONTROL_STYLE;
								spStyle.setSelection(selIdxStyle,true);
								spStyle.setVisibility(View.VISIBLE);
								selIdxMode = currentCfg.iControlMode - ConstantData.BASIC_TOUCH_MODE;
								spMode.setSelection(selIdxMode,true);
								spMode.setVisibility(View.VISIBLE);

								Toast.makeText(ConfigAllActivity.this, "ProfileName existed\uff1a " + newProfileName, Toast.LENGTH_LONG).show();
							}
						}else if(newProfileName.equals("New")){
							Toast.makeText(ConfigAllActivity.this, "New is an invalid name, change one please...", Toast.LENGTH_LONG).show();

							// "New" would clash with the sentinel spinner entry, so the selection
							// falls back to defaultCFG if it is in the list.
							int tmpIndex = getIndex("defaultCFG");
							if(ConstantData.INVALID_VALUE != tmpIndex) {
								currentCfg = clonePL(profileListForCfg.get(tmpIndex));

								selIdxProfile = tmpIndex;
								spProfile.setSelection(selIdxProfile,true);
								spProfile.invalidate();

								selIdxStyle = currentCfg.iStyle - ConstantData.CAR_CONTROL_STYLE;
								spStyle.setSelection(selIdxStyle,true);
								spStyle.setVisibility(View.VISIBLE);
								selIdxMode = currentCfg.iControlMode - ConstantData.BASIC_TOUCH_MODE;
								spMode.setSelection(selIdxMode,true);
								spMode.setVisibility(View.VISIBLE);

							}
						}else	{
							//未重名
							selProfile = newProfileName;

							// A new profile starts as a copy of the first entry, renamed. Its
							// iIndex is the current list size, so it takes the next position.
							currentCfg = clonePL(profileListForCfg.get(0));
							currentCfg.strProfile = newProfileName;
							currentCfg.iIndex = profileListForCfg.size();
							profileListForCfg.add(clonePL(currentCfg));

							// Moves "New" back to the end. For example, with 3 profiles "New" was
							// at 3; now the new name is at 3 and "New" at 4, so selIdxProfile (3)
							// selects the new profile.
							adpProfile.remove( "New");
							adpProfile.add( newProfileName);
							adpProfile.add( "New");
							adpProfile.setDropDownViewResource(R.layout.spinner_dropdown_item_mike);
							spProfile.setAdapter(adpProfile);
							spProfile.setSelection(selIdxProfile,true);
							spProfile.invalidate();

							selIdxStyle = currentCfg.iStyle - ConstantData.CAR_CONTROL_STYLE;
							spStyle.setSelection(selIdxStyle,true);
							spStyle.setVisibility(View.VISIBLE);
							selIdxMode = currentCfg.iControlMode - ConstantData.BASIC_TOUCH_MODE;
							spMode.setSelection(selIdxMode,true);
							spMode.setVisibility(View.VISIBLE);

							Toast.makeText(ConfigAllActivity.this, "New profile\uff1a " + newProfileName, Toast.LENGTH_LONG).show();
							Message m =new Message();
							m.what = UPDATE_PROFILE_SPIN;
							// The handler saves everything and calls onResume, which rebuilds the
							// spinners from the application's list.
							handlerAll.sendMessage(m);

						}
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancelling moves the spinner to the first entry, which also runs the
						// selection listener for it.
						spProfile.setSelection(0,true);
						spProfile.invalidate();

						Toast.makeText(ConfigAllActivity.this, "cancelled", Toast.LENGTH_LONG).show();
					}
				})
				.show();
	}

	/**
	 * position must be a real profile index below the list size; "New" is never passed because its
	 * index is past the end.
	 */
	private void updateOtherConfig(int position){

		currentCfg = clonePL(profileListForCfg.get(position));

		selIdxStyle = currentCfg.iStyle - ConstantData.CAR_CONTROL_STYLE;
		spStyle.setSelection(selIdxStyle);
		spStyle.setVisibility(View.VISIBLE);

		selIdxMode = currentCfg.iControlMode - ConstantData.BASIC_TOUCH_MODE;
		spMode.setSelection(selIdxMode);
		spMode.setVisibility(View.VISIBLE);

		sbABS.setProgress(currentCfg.iABS);
		tvABSValue.setText(String.valueOf(currentCfg.iABS));
	}

	/**
	 * Draws the closed spinner item as centred cyan text; drop-down rows come from ArrayAdapter
	 * using the drop-down resource set on each adapter.
	 */
	private class SpinnerAdapter extends ArrayAdapter<String> {
		String[] items = new String[] {};
		Context context;

		public SpinnerAdapter(Context context,
							  int textViewResourceId,  ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
			// The names are copied into an array when the adapter is built, and getView reads that
			// array.
			String[] tmpItems = new String[objects.size()];
			for(int i=0;i<objects.size();i++){
				tmpItems[i] = objects.get(i);
			}
			this.items = tmpItems;
			this.context = context;
		}
		public SpinnerAdapter(Context context,
							  int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				// Only inflates when there is no view to reuse; otherwise the recycled view just
				// gets its text and style reset.
				convertView = inflater.inflate(android.R.layout.simple_spinner_item,
						parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(items[position]);
			tv.setTextColor(Color.CYAN);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(20);
			return convertView;
		}
	}

	/**
	 * All profiles, with each iIndex meant to match its position.
	 */
	private ArrayList<ProfileList> profileListForCfg = new ArrayList<ProfileList>();
	/**
	 * Working copy of the profile shown on screen, edited by the widgets before being written
	 * back.
	 */
	private ProfileList currentCfg = new ProfileList();

	private boolean deleteFromProfileList(String delPfName){
		ProfileList tmpPL;
		int num = profileListForCfg.size();
		int idx = ConstantData.INVALID_VALUE;
		if(delPfName.equals("defaultCFG")){

		}else {
			// idx stays INVALID_VALUE until the name matches, and the loop breaks right after
			// removing that entry.
			for (int i = 0; i < num; i++) {
				tmpPL = profileListForCfg.get(i);
				if (idx <= i) {
					tmpPL.iIndex = i;
					profileListForCfg.set(i,tmpPL);
				}
				if (tmpPL.strProfile.equals(delPfName)) {
					idx = i;

					profileListForCfg.remove(idx);
					break;
				}
			}
			// For example, deleting A from [defaultCFG, A, B, C] matches at 1, so B and C get
			// iIndex 1 and 2. Any name other than defaultCFG returns true.
			if(num -1 > idx){
				// re-number the profiles that followed the removed one
				for(int i = idx;i<num-1;i++){
					tmpPL = profileListForCfg.get(i);
					tmpPL.iIndex = i;
					profileListForCfg.set(i,tmpPL);
				}
				return true;
			}else{
				return true;
			}
		}
		return false;
	}

	private void updateProfileList(ProfileList pl){
		ProfileList tmpPL;
		int num = profileListForCfg.size();
		boolean isInList = false;
		int index = ConstantData.INVALID_VALUE;
		// Does not stop at the first match, so if a name appears twice, the last entry is the one
		// replaced.
		for(int i=0;i<num;i++) {
			tmpPL = profileListForCfg.get(i);
			if (pl.strProfile.equals(tmpPL.strProfile)) {
				index = i;
				isInList = true;
			}
		}
		if(isInList){
			pl.iIndex = index;
			profileListForCfg.set(index,pl);

		}else{
			// With no match, pl is appended and its iIndex becomes its new position.
			pl.iIndex = profileListForCfg.size();
			profileListForCfg.add(pl);
		}
	}

	private boolean isNameInList(String Name){
		boolean isInList = false;
		for(int i=0;i<profileListForCfg.size();i++){
			// Exact, case-sensitive comparison.
			if(Name.equals(profileListForCfg.get(i).strProfile)){
				isInList = true;
				break;
			}
		}
		return isInList;
	}

	/**
	 * Returns the first matching position, or INVALID_VALUE when no profile has that name.
	 */
	private int getIndex(String Name){
		int index = ConstantData.INVALID_VALUE;
		for(int i=0;i<profileListForCfg.size();i++){
			if(Name.equals(profileListForCfg.get(i).strProfile)){
				index = i;
				break;
			}
		}
		return index;
	}
	
	// repeats the button's step every 50 ms while it stays pressed
	private void setTimer(Button btn){
		final Button btn_click = btn;
		// Each long press gets its own Timer, which cancels itself once the button is no longer
		// pressed.
		final Timer t = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's own thread, so it only sends messages; handlerAll does the
				// view updates.
				if(btn_click.isPressed()){
					Message message = new Message();
					if(btnABSLess == btn_click){
						message.what = ABS_LEFT;
					}else if(btnABSMore == btn_click){
						message.what = ABS_RIGHT;
					}
					handlerAll.sendMessage(message);
				}else{
					t.cancel();
				}
			}
		};
		// The first tick comes 50 ms after the long press.
		t.schedule(tt, 50,50);
	}
	
	
	
	private SeekBar.OnSeekBarChangeListener sbLis = new SeekBar.OnSeekBarChangeListener() {

		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {			
			// Also runs when setProgress is called from code, so the label keeps up with button
			// and timer steps too.
			tvABSValue.setText(String.valueOf(sbABS.getProgress()));
		}
	};
	
	
	/**
	 * Created while the activity is being constructed on the main thread, so its messages are
	 * handled there and may touch the views.
	 */
	Handler handlerAll = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case ABS_LEFT:
					// Each tick moves one step; the SeekBar's clamping stops it at 0 and at its
					// maximum.
					int progress = sbABS.getProgress();
					progress--;
					sbABS.setProgress(progress);
					tvABSValue.setText(String.valueOf(sbABS.getProgress()));
					break;

				case ABS_RIGHT:
					progress = sbABS.getProgress();
					progress++;
					sbABS.setProgress(progress);
					tvABSValue.setText(String.valueOf(sbABS.getProgress()));
					break;
				case UPDATE_PROFILE_SPIN:
					currentCfg.strProfile = selProfile;
					currentCfg.iStyle = selIdxStyle + ConstantData.CAR_CONTROL_STYLE;
					currentCfg.iControlMode = selIdxMode + ConstantData.BASIC_TOUCH_MODE;
					currentCfg.iABS = sbABS.getProgress();

					app.updateAllConfigToApp(profileListForCfg);
					app.updateConfigToApp(currentCfg);

					// Calls onResume directly to run findView again, so the spinners are rebuilt
					// from the list just pushed to the application.
					ConfigAllActivity.this.onResume();
					break;
			}
			super.handleMessage(msg);
		}
	};
			
}
