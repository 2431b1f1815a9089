/*
 * Keeps application-wide state that activities share: saved control profiles, the current profile,
 * TCP and UDP sockets, receiver SSID and password, connection flags and failsafe values. onCreate
 * reads an index from the SharedPreferences file "SystemInfo" (UsedFlag, LastUsedProfileName,
 * ProfileNum, ProfileName0..), then loads each profile from a file named after it; on first run it
 * creates "defaultCFG" instead. Readers get clonePL copies, and changes are persisted through
 * updateToSys, which writes through editorOfApp, created in onCreate.
 */
package glzt.wificar.control;

import android.app.Application;
import android.content.SharedPreferences;

import glzt.util.ConstantData;
import glzt.util.ProfileList;

import java.net.DatagramSocket;
import java.net.Socket;
import java.util.ArrayList;

public class ConnectWifiApplication extends Application {
	protected static final int MAX_PROFILE_NUM = 10;
	protected static final int CYPHER_LENGTH = 32;
	/**
	 * Read from the stored UsedFlag; false means no index was saved yet, which sends onCreate down
	 * the first-run path.
	 */
	private boolean bUsedFlag = false;
	private SharedPreferences sharedPreferencesOfApp;
	private SharedPreferences.Editor editorOfApp;
	/**
	 * In-memory copy of the index file; updateToSys rebuilds it from profileList before writing.
	 */
	private final SystemInfo systemInfo = new SystemInfo();
	private final ArrayList<ProfileList> profileList = new ArrayList<ProfileList>();
	/**
	 * Has a null name until onCreate loads the last used profile or creates defaultCFG.
	 */
	private ProfileList currentProfile = new ProfileList();
	private Socket serverSocket = null;
	private DatagramSocket serverUDPSocket = null;
	private boolean isWifiConnected = false;
	private boolean isVerified = false;
	private String strSSID = null;
	private String strPWD = null;
	/**
	 * One value per channel; initData fills it with INVALID_VALUE until setFailsafe accepts
	 * values.
	 */
	private int[] failSafe = new int[ConstantData.MAX_CHANNEL_NUM];
	private String macCypherHex = null;
	private String superCypherHex = null;
	
	public void onCreate() {
		String[] profileNameListFromSystem = new String[MAX_PROFILE_NUM];
		super.onCreate();
		initData();
		sharedPreferencesOfApp = getSharedPreferences("SystemInfo", MODE_PRIVATE);
		editorOfApp = sharedPreferencesOfApp.edit();
		bUsedFlag = sharedPreferencesOfApp.getBoolean("UsedFlag", false);
		if (bUsedFlag) {
			systemInfo.lastUsedProfileName = sharedPreferencesOfApp.getString(
					"LastUsedProfileName", null);
			systemInfo.profileNum = sharedPreferencesOfApp.getInt("ProfileNum",
					ConstantData.INVALID_VALUE);
			// The default of INVALID_VALUE and any stored count above 10 are capped here.
			// profileNameListFromSystem has only MAX_PROFILE_NUM slots, so a larger count would
			// overflow it.
			if (systemInfo.profileNum > MAX_PROFILE_NUM) {
				systemInfo.profileNum = MAX_PROFILE_NUM;
			}
			for (int i = 0; i < systemInfo.profileNum; i++) {
				profileNameListFromSystem[i] = sharedPreferencesOfApp.getString(
						"ProfileName" + String.valueOf(i), null);
				// Names go in stored order, which getUserProfileListFromSys follows by position.
				systemInfo.profileName.add(profileNameListFromSystem[i]);
			}
			getUserProfileListFromSys(systemInfo);
		} else {
			bUsedFlag = true;
			// Writes the index and the defaultCFG file at once, so the next start takes the branch
			// above.
			createCurrentProfileOfApp("defaultCFG");
		}

	}

	public void onTerminate() {
		// Only the TCP socket is closed here; close errors are ignored before the profiles are
		// saved.
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (Exception e) {
			}
		}
		updateToSys();
		super.onTerminate();
	}

	/**
	 * A copy, so edits by the caller reach stored state only through updateConfigToApp.
	 */
	public ProfileList readCurrentProfile() {
		return clonePL(currentProfile);
	}

	public ArrayList<ProfileList> readAllCfgFromApp() {
		ArrayList<ProfileList> pfList = new ArrayList<ProfileList>();
		ProfileList tmpPL;
		for (int index = 0; index < profileList.size(); index++) {
			tmpPL = clonePL(profileList.get(index));
			pfList.add(tmpPL);
		}
		return pfList;
	}

	/**
	 * Returns false and saves nothing for a null name. Otherwise it matches by name: with list
	 * [defaultCFG at 0, race at 1] and defaultCFG current, a pl named race replaces slot 1 and
	 * becomes current, and one named drift is appended with iIndex 2. A pl named like the current
	 * profile keeps the current iIndex, whatever pl.iIndex holds.
	 */
	public boolean updateConfigToApp(ProfileList pl) {
		if (pl.strProfile == null)
			return false;
		int idx;
		boolean isInList;
		ProfileList tmpPL;
		if (!(currentProfile.strProfile.equals(pl.strProfile))) {
			idx = profileList.size();
			int pNum = profileList.size();
			isInList = false;
			for (int i = 0; i < pNum; i++) {
				tmpPL = clonePL(profileList.get(i));
				if (tmpPL.strProfile.equals(pl.strProfile)) {
					isInList = true;
					idx = i;
					break;
				}
			}
			if (isInList) {
				profileList.set(idx, clonePL(pl));
				currentProfile = clonePL(pl);
			} else {
				tmpPL = clonePL(pl);
				tmpPL.iIndex = profileList.size();
				profileList.add(tmpPL);
				currentProfile = clonePL(tmpPL);
			}
		} else {
			idx = currentProfile.iIndex;
			currentProfile = clonePL(pl);
			if (idx < profileList.size()) {
				currentProfile.iIndex = idx;
				// From here the list slot and currentProfile are one object, so changes to either
				// show in both.
				profileList.set(currentProfile.iIndex, currentProfile);
			}
		}
		updateToSys();
		return true;
	}

	/**
	 * Replaces the list with copies of plist; currentProfile is left as is and still supplies
	 * LastUsedProfileName when saving.
	 */
	public void updateAllConfigToApp(ArrayList<ProfileList> plist) {
		ProfileList tmpPL;
		profileList.clear();
		int size = plist.size();
		for (int i = 0; i < size; i++) {
			tmpPL = clonePL(plist.get(i));
			profileList.add(tmpPL);
		}
		updateToSys();
	}

	/**
	 * Removes the entry at PL.iIndex unless the profile is "defaultCFG", and numbers the entries
	 * after it again. Deleting the current profile makes the first entry current. Always persists
	 * and returns true.
	 */
	public boolean deleteConfig(ProfileList PL) {
		if (!PL.strProfile.equals("defaultCFG")) {
			profileList.remove(PL.iIndex);
			// Entries after the removed one move down a slot: deleting a at 1 from [defaultCFG, a,
			// b] gives b iIndex 1, and if b is current its iIndex follows. PL.iIndex must be the
			// entry's position, as remove(int) throws for an index outside the list.
			for (int i = PL.iIndex; i < profileList.size(); i++) {
				profileList.get(i).iIndex = i;
				if (profileList.get(i).strProfile.equals(currentProfile.strProfile)) {
					currentProfile.iIndex = i;
				}
			}
			if (PL.strProfile.equals(currentProfile.strProfile)) {
				currentProfile = clonePL(profileList.get(0));
			}
		}
		updateToSys();
		return true;
	}

	public void commit() {
		updateToSys();
	}

	/**
	 * Stores the reference only; the socket set here is the one onTerminate closes.
	 */
	public boolean setCurServerSocket(Socket s) {
		serverSocket = s;
		return true;
	}

	public Socket getCurServerSocket() {
		return serverSocket;
	}

	public boolean setCurServerUDPSocket(DatagramSocket s) {
		serverUDPSocket = s;
		return true;
	}

	public DatagramSocket getCurServerUDPSocket() {
		return serverUDPSocket;
	}

	/**
	 * Accepts a password of length 0 or 5 only, e.g. "abcde" but not "abcdef"; a rejected call
	 * keeps the old values and returns false. PWD must not be null, as its length is read.
	 */
	public boolean setRecvInfo(String SSID, String PWD) {
		if (PWD.length() == 0 || 5 == PWD.length()) {
			strSSID = SSID;
			strPWD = PWD;
			return true;
		}
		return false;
	}

	public String getSSID() {
		return strSSID;
	}

	public String getPassword() {
		return strPWD;
	}

	public void setIsWifiConnected(boolean isConn) {
		isWifiConnected = isConn;
	}

	public boolean getIsWifiConnected() {
		return isWifiConnected;
	}

	public void setIsVerified(boolean isVerifiedFlag) {
		isVerified = isVerifiedFlag;
	}

	public boolean getIsVerified() {
		return isVerified;
	}

	/**
	 * num may be at most MAX_CHANNEL_NUM (4), and num of 0 or less skips the range check. Only the
	 * first num values are checked, yet all four are copied, so failsafe must hold four values:
	 * num 2 with {1500, 1600, 900, 0} is accepted and stores 900 and 0 too.
	 */
	public boolean setFailsafe(int[] failsafe, int num) {
		if(num <= ConstantData.MAX_CHANNEL_NUM){
			// every given value has to lie within 1000..2000
			for(int i = 0; i < num; i++){
				if(1000 > failsafe[i] || 2000 < failsafe[i]){
					return false;
				}
			}
			for(int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++){
				failSafe[i] = failsafe[i];
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns a copy. Entries never set hold INVALID_VALUE from initData.
	 */
	public int[] getFailsafe() {
		int[] failsafe = new int[ConstantData.MAX_CHANNEL_NUM];
		for (int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++) {
			failsafe[i] = failSafe[i];
		}
		return failsafe;
	}

	/**
	 * The copy gets its own four-slot arrays from the constructor, and only the first iChannelNum
	 * entries are copied; with iChannelNum 2, slots 2 and 3 stay 0 or false. from.iChannelNum must
	 * not exceed either profile's arrays.
	 */
	private ProfileList clonePL(ProfileList from) {
		ProfileList copyTo = new ProfileList();
		copyTo.strProfile = from.strProfile;
		copyTo.iStyle = from.iStyle;
		copyTo.iControlMode = from.iControlMode;
		copyTo.iABS = from.iABS;
		copyTo.iIndex = from.iIndex;
		copyTo.iChannelNum = from.iChannelNum;
		for(int i = 0; i < from.iChannelNum; i++){
			copyTo.iTrim[i] = from.iTrim[i];
			copyTo.iDR[i] = from.iDR[i];
			copyTo.iEPAPositive[i] = from.iEPAPositive[i];
			copyTo.iEPANegative[i] = from.iEPANegative[i];
			copyTo.iEXPControl[i] = from.iEXPControl[i];
			copyTo.bChannelReverse[i] = from.bChannelReverse[i];
		}
		return copyTo;
	}

	/**
	 * First-run setup: writes a one-profile index, builds currentProfile with default values and
	 * writes its preferences file with the same keys updateToSys uses.
	 */
	private void createCurrentProfileOfApp(String profileName) {

		systemInfo.lastUsedProfileName = profileName;
		systemInfo.usedFlag = true;
		systemInfo.profileNum = 1;
		systemInfo.profileName.add(profileName);
		editorOfApp.putString("LastUsedProfileName", profileName);
		editorOfApp.putBoolean("UsedFlag", true);
		editorOfApp.putInt("ProfileNum", 1);
		editorOfApp.putString("ProfileName0", profileName);
		editorOfApp.commit();
		currentProfile.iIndex = 0;
		currentProfile.strProfile = profileName;
		currentProfile.iStyle = ConstantData.CAR_CONTROL_STYLE;
		currentProfile.iControlMode = ConstantData.BASIC_TOUCH_MODE;
		currentProfile.iABS = ConstantData.ABS_OFF;
		currentProfile.iChannelNum = ConstantData.DEFAULT_CHANNEL_NUM;
		// The arrays are cut to DEFAULT_CHANNEL_NUM (2) slots here; clonePL copies of this profile
		// get four slots again.
		currentProfile.iTrim = new int[currentProfile.iChannelNum];
		currentProfile.iEPAPositive = new int[currentProfile.iChannelNum];
		currentProfile.iEPANegative = new int[currentProfile.iChannelNum];
		currentProfile.iDR = new int[currentProfile.iChannelNum];
		currentProfile.bChannelReverse = new boolean[currentProfile.iChannelNum];
		currentProfile.iEXPControl = new int[currentProfile.iChannelNum];
		for(int i = 0; i < currentProfile.iChannelNum; i++){
			currentProfile.iTrim[i] = ConstantData.DEFAULT_TRIM_VALUE;
			currentProfile.iEPAPositive[i] = ConstantData.DEFAULT_EPA_VALUE;
			currentProfile.iEPANegative[i] = -ConstantData.DEFAULT_EPA_VALUE;
			currentProfile.iDR[i] = ConstantData.DEFAULT_DR_VALUE;
			currentProfile.bChannelReverse[i] = ConstantData.DEFAULT_CHANNEL_REVERSE_VALUE;
			currentProfile.iEXPControl[i] = ConstantData.DEFAULT_EXP_VALUE;
		}
		// The list entry and currentProfile are the same object.
		profileList.add(currentProfile);
		SharedPreferences spUser;
		SharedPreferences.Editor edUser;
		spUser = getSharedPreferences(profileName, MODE_PRIVATE);
		edUser = spUser.edit();
		edUser.putString("Profile", currentProfile.strProfile);
		edUser.putInt("Index", currentProfile.iIndex);
		edUser.putInt("Style", currentProfile.iStyle);
		edUser.putInt("ControlMode", currentProfile.iControlMode);
		edUser.putInt("ABS", currentProfile.iABS);
		edUser.putInt("ChannelNum", currentProfile.iChannelNum);
		for(int i = 0; i < currentProfile.iChannelNum; i++){
			edUser.putInt("Trim" + String.valueOf(i), currentProfile.iTrim[i]);
			edUser.putInt("EPAPositive" + String.valueOf(i),
					currentProfile.iEPAPositive[i]);
			edUser.putInt("EPANegative" + String.valueOf(i),
					currentProfile.iEPANegative[i]);
			edUser.putInt("DR" + String.valueOf(i), currentProfile.iDR[i]);
			edUser.putBoolean("ChannelRev" + String.valueOf(i),
					currentProfile.bChannelReverse[i]);
			edUser.putInt("EXPControl" + String.valueOf(i),
					currentProfile.iEXPControl[i]);
		}
		edUser.commit();
	}

	/**
	 * INVALID_VALUE marks a missing key, and a profile with one is skipped. Each loaded profile's
	 * iIndex is its position in the list, also after a skipped one. The single pl is reused for
	 * every name, so it is copied before use.
	 */
	private void getUserProfileListFromSys(SystemInfo sysInfo) {
		int profileNum = sysInfo.profileNum;
		String lastUsedProfileName = sysInfo.lastUsedProfileName;
		ProfileList pl = new ProfileList();
		SharedPreferences sp;
		String pn;
		boolean isInvalid = false;
		// sysInfo.profileName holds profileNum names, filled in that order by onCreate.
		for (int i = 0; i < profileNum; i++) {
			pn = sysInfo.profileName.get(i);
			isInvalid = false;
			sp = getSharedPreferences(pn, MODE_PRIVATE);
			pl.iIndex = sp.getInt("Index", ConstantData.INVALID_VALUE);
			if (ConstantData.INVALID_VALUE == pl.iIndex) {
				continue;
			}
			pl.strProfile = sp.getString("Profile", null);
			if (null == pl.strProfile) {
				continue;
			}
			pl.iStyle = sp.getInt("Style", ConstantData.INVALID_VALUE);
			if (ConstantData.INVALID_VALUE == pl.iStyle) {
				continue;
			}
			pl.iControlMode = sp.getInt("ControlMode", ConstantData.INVALID_VALUE);
			if (ConstantData.INVALID_VALUE == pl.iControlMode) {
				continue;
			}
			pl.iABS = sp.getInt("ABS", ConstantData.INVALID_VALUE);
			if (ConstantData.INVALID_VALUE == pl.iABS){
				continue;
			}
			pl.iChannelNum = sp.getInt("ChannelNum", ConstantData.INVALID_VALUE);
			if(ConstantData.INVALID_VALUE == pl.iChannelNum){
				continue;
			}
			// The stored ChannelNum has to fit the four-slot arrays of pl. A missing channel value
			// only sets a flag and reading goes on, while missing fields above skip the profile at
			// once.
			for(int j = 0; j < pl.iChannelNum; j++){
				pl.iTrim[j] = sp.getInt("Trim" + String.valueOf(j), ConstantData.INVALID_VALUE);
				if(ConstantData.INVALID_VALUE == pl.iTrim[j]){
					isInvalid = true;
				}	
				pl.iEPAPositive[j] = sp.getInt("EPAPositive" + String.valueOf(j), ConstantData.INVALID_VALUE);
				if(ConstantData.INVALID_VALUE == pl.iEPAPositive[j]){
					isInvalid = true;
				}
				pl.iEPANegative[j] = sp.getInt("EPANegative" + String.valueOf(j), ConstantData.INVALID_VALUE);
				if(ConstantData.INVALID_VALUE == pl.iEPANegative[j]){
					isInvalid = true;
				}
				pl.iDR[j] = sp.getInt("DR" + String.valueOf(j), ConstantData.INVALID_VALUE);
				if(ConstantData.INVALID_VALUE == pl.iDR[j]){
					isInvalid = true;
				}
				// A missing ChannelRev entry takes the default and does not invalidate the
				// profile.
				pl.bChannelReverse[j] = sp.getBoolean("ChannelRev" + String.valueOf(j), ConstantData.DEFAULT_CHANNEL_REVERSE_VALUE);
				pl.iEXPControl[j] = sp.getInt("EXPControl" + String.valueOf(j), ConstantData.INVALID_VALUE);
				if(ConstantData.INVALID_VALUE == pl.iEXPControl[j]){
					isInvalid = true;
				}
			}
			if(isInvalid){
				continue;
			}		
			// The stored Index served only as a presence check; the list position replaces it
			// here.
			pl.iIndex = profileList.size();
			// If no loaded name matches the last used one, currentProfile keeps its empty initial
			// value.
			if (lastUsedProfileName.equals(pn)) {
				currentProfile = clonePL(pl);
			}
			profileList.add(clonePL(pl));
		}
	}

	/**
	 * The index is written first, then each listed profile's file. clear() drops keys left from a
	 * larger channel count, such as Trim3 after a change from four channels to two. ProfileNameN
	 * keys above the new count stay but are never read, as onCreate reads only ProfileNum names.
	 */
	private void updateToSys() {
		ProfileList tmpPL;

		systemInfo.lastUsedProfileName = currentProfile.strProfile;
		systemInfo.usedFlag = true;
		systemInfo.profileNum = profileList.size();
		systemInfo.profileName.clear();
		int i;
		for (i = 0; i < systemInfo.profileNum; i++) {
			tmpPL = profileList.get(i);
			systemInfo.profileName.add(tmpPL.strProfile);
		}
		editorOfApp.putString("LastUsedProfileName",
				systemInfo.lastUsedProfileName);
		editorOfApp.putBoolean("UsedFlag", systemInfo.usedFlag);
		editorOfApp.putInt("ProfileNum", systemInfo.profileNum);
		for (i = 0; i < systemInfo.profileNum; i++) {
			editorOfApp.putString("ProfileName" + String.valueOf(i),
					systemInfo.profileName.get(i));
		}
		editorOfApp.commit();

		SharedPreferences spUser;
		SharedPreferences.Editor edUser;
		for (i = 0; i < profileList.size(); i++) {
			tmpPL = profileList.get(i);
			spUser = getSharedPreferences(tmpPL.strProfile, MODE_PRIVATE);
			edUser = spUser.edit();
			edUser.clear();
			edUser.putString("Profile", tmpPL.strProfile);
			edUser.putInt("Index", tmpPL.iIndex);
			edUser.putInt("Style", tmpPL.iStyle);
			edUser.putInt("ControlMode", tmpPL.iControlMode);
			edUser.putInt("ABS", tmpPL.iABS);
			edUser.putInt("ChannelNum", tmpPL.iChannelNum);
			for(int j = 0; j < tmpPL.iChannelNum; j++){
				edUser.putInt("Trim" + String.valueOf(j), tmpPL.iTrim[j]);
				edUser.putInt("EPAPositive" + String.valueOf(j),
						tmpPL.iEPAPositive[j]);
				edUser.putInt("EPANegative" + String.valueOf(j),
						tmpPL.iEPANegative[j]);
				edUser.putInt("DR" + String.valueOf(j), tmpPL.iDR[j]);
				edUser.putBoolean("ChannelRev" + String.valueOf(j),
						tmpPL.bChannelReverse[j]);
				edUser.putInt("EXPControl" + String.valueOf(j),
						tmpPL.iEXPControl[j]);
			}
			edUser.commit();
		}
	}

	/**
	 * Called first in onCreate; INVALID_VALUE marks failsafe channels never set.
	 */
	private void initData() {
		strSSID = null;
		strPWD = null;
		for (int i = 0; i < ConstantData.MAX_CHANNEL_NUM; i++)
			failSafe[i] = ConstantData.INVALID_VALUE;
	}

	/**
	 * Mirror of the index file; the enclosing class reads and writes its private fields directly.
	 */
	public static class SystemInfo {
		private String lastUsedProfileName;
		private boolean usedFlag;
		private int profileNum;
		private final ArrayList<String> profileName = new ArrayList<String>();

	}
}
