/*
 * Tests the profile store of ConnectWifiApplication directly, without its screens. restart()
 * builds a second application over the same base context, so its onCreate reloads whatever the
 * first one stored, much as a process restart would. add() saves renamed copies of the current
 * profile. The tests cover the defaults written on first start, reloading after a restart,
 * skipping profiles whose keys are incomplete, and deletion keeping the indexes of the remaining
 * profiles.
 */
package glzt.wificar.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Button;

import glzt.util.ProfileList;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the profile store that ConnectWifiApplication keeps in SharedPreferences. */
@RunWith(RobolectricTestRunner.class)
public class ProfileStoreTest {

	/** Starts the application again over the same stored preferences. */
	private static ConnectWifiApplication restart() {
		// The SharedPreferences live behind this base context, so the new instance reads the files
		// that the Robolectric application wrote.
		final Context base = RuntimeEnvironment.getApplication().getBaseContext();
		ConnectWifiApplication app = new ConnectWifiApplication() {
			{
				// attachBaseContext is protected, so it is reached from an instance initializer of
				// an anonymous subclass.
				attachBaseContext(base);
			}
		};
		// No framework starts this instance, so onCreate is called by hand to run the loading
		// code.
		app.onCreate();
		return app;
	}

	/** Stores copies of the current profile under these names; the last one becomes current. */
	private static void add(ConnectWifiApplication app, String... names) {
		ProfileList pl = app.readCurrentProfile();
		for (String name : names) {
			pl.strProfile = name;
			// Each save under a new name adds a profile; names "A", "B" become indexes 1 and 2.
			app.updateConfigToApp(pl);
		}
	}

	@Test
	public void firstStartCreatesDefaultProfileAndSecondStartReloadsIt() {
		ConnectWifiApplication app = (ConnectWifiApplication) RuntimeEnvironment.getApplication();
		SharedPreferences sys = app.getSharedPreferences("SystemInfo", 0);
		assertTrue(sys.getBoolean("UsedFlag", false));
		assertEquals("defaultCFG", sys.getString("ProfileName0", null));
		SharedPreferences def = app.getSharedPreferences("defaultCFG", 0);
		assertEquals(10, def.getInt("Style", 0));
		assertEquals(2, def.getInt("ControlMode", 0));
		assertEquals(2, def.getInt("ChannelNum", 0));
		assertEquals(100, def.getInt("EPAPositive1", 0));
		assertEquals(-100, def.getInt("EPANegative1", 0));
		assertEquals(100, def.getInt("DR0", 0));
		// The fallback of 9 means that a result of 0 proves Trim0 was actually written.
		assertEquals(0, def.getInt("Trim0", 9));

		ProfileList truck = app.readCurrentProfile();
		truck.strProfile = "Truck";
		truck.iABS = 7;
		// Saving under a new name must add profile 1 and make it current, which the restart below
		// checks.
		app.updateConfigToApp(truck);

		ConnectWifiApplication again = restart();
		assertEquals(2, again.readAllCfgFromApp().size());
		assertEquals("Truck", again.readCurrentProfile().strProfile);
		assertEquals(7, again.readCurrentProfile().iABS);
		assertEquals(1, again.readCurrentProfile().iIndex);
	}

	@Test
	public void aProfileWithAMissingKeyIsSkippedAndTheNextStillLoads() {
		ConnectWifiApplication app = (ConnectWifiApplication) RuntimeEnvironment.getApplication();
		add(app, "Broken", "Nameless", "Last");
		// Broken loses one channel key and Nameless loses its name key; both must be skipped on
		// reload, while Last (index 3) still loads.
		app.getSharedPreferences("Broken", 0).edit().remove("Trim1").commit();
		app.getSharedPreferences("Nameless", 0).edit().remove("Profile").commit();

		ConnectWifiApplication again = restart();
		ArrayList<String> names = new ArrayList<String>();
		for (ProfileList p : again.readAllCfgFromApp()) {
			names.add(p.strProfile);
		}
		assertEquals(Arrays.asList("defaultCFG", "Last"), names);

		// the current profile, loaded after the skipped ones, is still saved in its own place
		ProfileList last = again.readCurrentProfile();
		last.iABS = 9;
		again.updateConfigToApp(last);
		// The reload gives 9 only if Last is saved back under its own stored index and not shifted
		// by the two skipped profiles.
		assertEquals(9, restart().readCurrentProfile().iABS);
	}

	@Test
	public void deletingAProfileKeepsTheOthersAndTheCurrentOneInPlace() {
		ConnectWifiApplication app = (ConnectWifiApplication) RuntimeEnvironment.getApplication();
		add(app, "A", "B");

		// Entry 1 is A; B stays current, and the edit to it must survive a restart.
		app.deleteConfig(app.readAllCfgFromApp().get(1));
		ProfileList b = app.readCurrentProfile();
		b.iABS = 9;
		app.updateConfigToApp(b);
		assertEquals(9, restart().readCurrentProfile().iABS);

		// Deleting the current profile must make defaultCFG current, and edits to it must land in
		// entry 0.
		app.deleteConfig(app.readCurrentProfile());
		ConnectWifiApplication again = restart();
		assertEquals("defaultCFG", again.readCurrentProfile().strProfile);
		ProfileList def = again.readCurrentProfile();
		def.iABS = 3;
		again.updateConfigToApp(def);
		assertEquals(3, restart().readAllCfgFromApp().get(0).iABS);
	}

	@Test
	public void mainScreenOpensWithItsButtonsBound() {
		WifiControlActivity main = Robolectric.buildActivity(WifiControlActivity.class).setup().get();
		for (int id : new int[] { R.id.Start, R.id.btnEnterProfCfg, R.id.btnEnterRecvEdit,
				R.id.btnEnterFailsafeEdit, R.id.btnInstruction, R.id.btnRefresh, R.id.ExitInMain }) {
			// Each button must exist and have a click listener, showing that onCreate bound them
			// all.
			Button b = (Button) main.findViewById(id);
			assertNotNull(b);
			assertTrue(b.hasOnClickListeners());
		}
	}
}
