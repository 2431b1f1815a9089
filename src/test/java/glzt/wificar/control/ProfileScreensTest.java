/*
 * Robolectric tests that drive the profile and channel screens through their views and then check
 * what the application's profile store and SharedPreferences hold. open() records every controller
 * so tearDown can destroy them. follow() starts whatever activity the last screen asked for, which
 * lets a test walk the same path the host would. pick() selects a spinner entry, answers the name
 * dialog and idles the main looper, so posted callbacks have run before anything is asserted.
 * names() turns the stored profiles into "name@index" strings, so one assertion checks both their
 * order and their indexes.
 */
package glzt.wificar.control;

import static glzt.wificar.control.Harness.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import glzt.util.ProfileList;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 7: the profile screen and the channel screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {
	/**
	 * Every controller created by open(), kept so that tearDown can destroy activities that a
	 * failed test left open.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void tearDown() {
		// Robolectric destroys none of these by itself, so without this the activities of one test
		// would stay alive into the next.
		Harness.destroy(opened.toArray(new ActivityController<?>[0]));
	}


	/**
	 * setup() takes the activity through create, start and resume, so its views and listeners are
	 * bound before the test clicks anything.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		opened.add(c);
		return c.get();
	}

	/**
	 * The screens get their caller's name in the fromActivity extra; the last test shows that
	 * ConfigAllActivity picks its Back target from it.
	 */
	private <T extends Activity> T open(Class<T> type, String from) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		intent.putExtra("fromActivity", from);
		return open(type, intent);
	}

	/** Starts the screen the activity asked for, as the host would. */
	@SuppressWarnings("unchecked")
	private Activity follow(Activity from) throws Exception {
		// This consumes the recorded intent and returns null when nothing was started, so a click
		// that did not navigate fails here with a NullPointerException.
		Intent next = shadowOf(from).getNextStartedActivity();
		// The class comes from a name string, so the cast cannot be checked and the warning is
		// suppressed.
		return open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
	}

	/** Picks a profile spinner entry as the user would, answering the name dialog for "New". */
	private static void pick(ConfigAllActivity cfg, int position, String newName) {
		((Spinner) cfg.findViewById(R.id.spProfile)).setSelection(position);
		// Spinner selection callbacks are posted to the main looper; idling runs them, so the
		// "New" dialog exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// A null name means an existing entry was picked, and no dialog is expected.
		if (newName != null) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.etInputProfileName)).setText(newName);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		// Runs the work posted by the OK click, such as the toast and the reselection of the
		// spinner, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> names() {
		List<String> names = new ArrayList<String>();
		for (ProfileList p : app().readAllCfgFromApp()) {
			// Including the index catches renumbering errors; for example, "B@1" after a delete
			// shows that B moved down from 2.
			names.add(p.strProfile + "@" + p.iIndex);
		}
		return names;
	}

	private static int newPosition(ConfigAllActivity cfg) {
		// The tests rely on the "New" entry being the last adapter item; with two profiles stored,
		// this returns 2.
		return ((Spinner) cfg.findViewById(R.id.spProfile)).getAdapter().getCount() - 1;
	}

	@Test
	public void newProfilesAreCopiedStoredAndNamesChecked() {
		ConfigAllActivity cfg = open(ConfigAllActivity.class, "WifiControlActivity");
		// Creating "Truck" must copy the current profile's values (EPAPositive0 keeps the default
		// 100), store it at index 1 and record its name as ProfileName1.
		pick(cfg, newPosition(cfg), "Truck");
		assertEquals(List.of("defaultCFG@0", "Truck@1"), names());
		assertEquals("Truck", app().getSharedPreferences("SystemInfo", 0).getString("ProfileName1", null));
		assertEquals(100, app().getSharedPreferences("Truck", 0).getInt("EPAPositive0", 0));

		pick(cfg, newPosition(cfg), "defaultCFG");
		// The escaped character in the expected toast must match exactly, and a rejected name must
		// put the spinner back on entry 0.
		assertEquals("ProfileName existed\uff1a defaultCFG", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((Spinner) cfg.findViewById(R.id.spProfile)).getSelectedItemPosition());

		pick(cfg, newPosition(cfg), "New");
		assertEquals("New is an invalid name, change one please...", ShadowToast.getTextOfLatestToast());
		// The two rejected names must leave exactly two profiles, and since the spinner fell back
		// to entry 0, defaultCFG is current on leaving.
		cfg.findViewById(R.id.BackToMain).performClick();
		assertEquals(List.of("defaultCFG@0", "Truck@1"), names());
		assertEquals(2, app().getSharedPreferences("SystemInfo", 0).getInt("ProfileNum", 0));
		assertEquals("defaultCFG", app().readCurrentProfile().strProfile);
	}

	@Test
	public void deleteRenumbersAndRefusesTheDefault() {
		ConfigAllActivity cfg = open(ConfigAllActivity.class, "WifiControlActivity");
		// A is stored at index 1 and B at index 2; deleting A (entry 1) must move B down to index
		// 1 and drop ProfileNum from 3 to 2.
		pick(cfg, newPosition(cfg), "A");
		pick(cfg, newPosition(cfg), "B");
		pick(cfg, 1, null);
		cfg.findViewById(R.id.btnDelete).performClick();
		assertEquals(List.of("defaultCFG@0", "B@1"), names());
		assertEquals(2, app().getSharedPreferences("SystemInfo", 0).getInt("ProfileNum", 0));

		pick(cfg, 0, null);
		// Entry 0 is the default profile, so deleting it must be refused with a toast, leaving
		// both profiles in place.
		cfg.findViewById(R.id.btnDelete).performClick();
		assertEquals("defaultCFG can't be deleted...", ShadowToast.getTextOfLatestToast());
		assertEquals(2, app().readAllCfgFromApp().size());
	}

	@Test
	public void absStaysInRangeAndBackStoresIt() {
		ConfigAllActivity cfg = open(ConfigAllActivity.class, "WifiControlActivity");
		// With ABS at its default 0, Less must not go below 0, and 25 clicks on More must stop at
		// 20.
		cfg.findViewById(R.id.btnABSLess).performClick();
		assertEquals(0, ((SeekBar) cfg.findViewById(R.id.sbABS)).getProgress());
		for (int i = 0; i < 25; i++) {
			cfg.findViewById(R.id.btnABSMore).performClick();
		}
		assertEquals("20", ((TextView) cfg.findViewById(R.id.tvABSValue)).getText().toString());
		Spinner mode = (Spinner) cfg.findViewById(R.id.spMode);
		// The listener is called directly with position 1 instead of using setSelection, so no
		// looper idle is needed; position 1 must be stored as control mode 3.
		mode.getOnItemSelectedListener().onItemSelected(mode, null, 1, 1);
		cfg.findViewById(R.id.BackToMain).performClick();

		ProfileList pl = app().readCurrentProfile();
		assertEquals(20, pl.iABS);
		// Style is untouched here and must keep its default of 10.
		assertEquals(10, pl.iStyle);
		assertEquals(3, pl.iControlMode);
		assertEquals(20, app().getSharedPreferences("defaultCFG", 0).getInt("ABS", 0));
		Intent back = shadowOf(cfg).getNextStartedActivity();
		assertEquals(WifiControlActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("ConfigAllActivity", back.getStringExtra("fromActivity"));
	}

	@Test
	public void channelCountStaysWithinZeroToFour() {
		// The channel count starts at the default 2: three Left clicks stop at 0, and six Right
		// clicks stop at 4 instead of reaching 6.
		ConfigChnActivity chn = open(ConfigChnActivity.class, "ConfigAllActivity");
		TextView count = (TextView) chn.findViewById(R.id.tvChnNum);
		for (int i = 0; i < 3; i++) {
			chn.findViewById(R.id.btnChnNumLeft).performClick();
		}
		assertEquals("0", count.getText().toString());
		for (int i = 0; i < 6; i++) {
			chn.findViewById(R.id.btnChnNumRight).performClick();
		}
		assertEquals("4", count.getText().toString());
	}

	/** Opens a channel dialog, clicks one of its buttons, then OK or Cancel. */
	private static void dialog(ConfigChnActivity chn, int opener, int button, boolean ok) {
		// The dialog must be read right after it opens, because getLatestAlertDialog returns only
		// the most recent one.
		chn.findViewById(opener).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.findViewById(button).performClick();
		d.getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Changes one control in each of the five dialogs: trim +1 on channel 0, EPA positive -1 on
	 * channel 0, DR -1 on channel 1, EXP +1 on channel 1 and reverse on channel 0.
	 */
	private static void editEveryDialog(ConfigChnActivity chn, boolean ok) {
		dialog(chn, R.id.btnTRM, R.id.btnTRMRight1, ok);
		dialog(chn, R.id.btnEPA, R.id.btnEPAPLeft1, ok);
		dialog(chn, R.id.btnDR, R.id.btnDRLeft2, ok);
		dialog(chn, R.id.btnEXP, R.id.btnEXPRight2, ok);
		dialog(chn, R.id.btnChnRev, R.id.tbChnRev1, ok);
	}

	@Test
	public void channelEditsAreStoredBySaveNotByDiscardOrCancel() {
		ConfigChnActivity chn = open(ConfigChnActivity.class, "ConfigAllActivity");
		// Every dialog is cancelled, so Save must store the unchanged defaults.
		editEveryDialog(chn, false);
		chn.findViewById(R.id.btnSaveNBack).performClick();
		ProfileList pl = app().readCurrentProfile();
		assertEquals(0, pl.iTrim[0]);
		assertFalse(pl.bChannelReverse[0]);

		chn = open(ConfigChnActivity.class, "ConfigAllActivity");
		editEveryDialog(chn, true);
		// Discard must drop the accepted edits and return to ConfigAllActivity, naming this screen
		// as the caller.
		chn.findViewById(R.id.btnDiscard).performClick();
		assertEquals(0, app().readCurrentProfile().iTrim[0]);
		Intent back = shadowOf(chn).getNextStartedActivity();
		assertEquals(ConfigAllActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("ConfigChnActivity", back.getStringExtra("fromActivity"));

		chn = open(ConfigChnActivity.class, "ConfigAllActivity");
		editEveryDialog(chn, true);
		// a Cancel drops only what its own dialog changed
		editEveryDialog(chn, false);
		assertTrue(((android.widget.Button) chn.findViewById(R.id.btnChnRev)).getText().toString().contains("Chn0: ON"));
		chn.findViewById(R.id.Back).performClick();
		pl = app().readCurrentProfile();
		assertEquals(1, pl.iTrim[0]);
		assertEquals(99, pl.iEPAPositive[0]);
		assertEquals(99, pl.iDR[1]);
		assertEquals(1, pl.iEXPControl[1]);
		assertTrue(pl.bChannelReverse[0]);
		// Back must also write the profile's SharedPreferences, not just the in-memory copy.
		assertEquals(99, app().getSharedPreferences("defaultCFG", 0).getInt("DR1", 0));
	}

	@Test
	public void roundTripThroughTheConfigScreensEndsOnAScreen() throws Exception {
		// With Wi-Fi off, Start must still lead to a screen that has the real-time configuration
		// toggle.
		Harness.wifi(false);
		Activity screen = open(WifiControlActivity.class, (String) null);
		screen.findViewById(R.id.Start).performClick();
		screen = follow(screen);
		((ToggleButton) screen.findViewById(R.id.tglBtnRealTimeCfg)).setChecked(true);
		screen.findViewById(R.id.Config).performClick();
		screen = follow(screen);
		screen.findViewById(R.id.btnChn).performClick();
		screen = follow(screen);
		screen.findViewById(R.id.Back).performClick();
		screen = follow(screen);
		assertTrue(screen instanceof ConfigAllActivity);
		// Two quick BackToMain clicks must not throw, and the screen's views must still be
		// reachable afterwards.
		screen.findViewById(R.id.BackToMain).performClick();
		screen.findViewById(R.id.BackToMain).performClick();
		assertNotNull(screen.findViewById(R.id.spProfile));
	}

	@Test
	public void driveScreenStartedByTheProfileScreenGoesBack() throws Exception {
		// The opener passed here is BasicControlActivity; with real-time configuration on, that
		// screen's Back must return to ConfigAllActivity.
		ConfigAllActivity cfg = open(ConfigAllActivity.class, "BasicControlActivity");
		cfg.findViewById(R.id.BackToMain).performClick();
		Activity drive = follow(cfg);
		((ToggleButton) drive.findViewById(R.id.tglBtnRealTimeCfg)).setChecked(true);
		drive.findViewById(R.id.Back).performClick();
		assertEquals(ConfigAllActivity.class.getName(),
				shadowOf(drive).getNextStartedActivity().getComponent().getClassName());
	}
}
