/*
 * Walks from the main screen to the instructions screen and opens each About topic. It checks that
 * every Back leads to the previous screen, with fromActivity naming the screen just left. Each
 * next screen is built from the intent the previous one started.
 */
package glzt.wificar.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 10: the instructions screen and its four About topics. */
@RunWith(RobolectricTestRunner.class)
public class InstructionsTest {

	private static Intent next(Activity from, Class<?> expected) {
		// Takes the next started intent off the shadow's queue, so each click's intent is checked
		// once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void instructionsOpenEachTopicAndBackReturns() {
		// The main screen is opened with Wi-Fi off, so no receiver is needed.
		Harness.wifi(false);
		WifiControlActivity main = Robolectric.buildActivity(WifiControlActivity.class).setup().get();
		main.findViewById(R.id.btnInstruction).performClick();
		InstructionActivity help = Robolectric
				.buildActivity(InstructionActivity.class, next(main, InstructionActivity.class)).setup().get();

		int[] buttons = { R.id.btnAboutConnections, R.id.btnAboutSettings, R.id.btnAboutPlay, R.id.btnAboutModels };
		String[] topics = { "Connections", "Settings", "Play", "Models" };
		for (int i = 0; i < buttons.length; i++) {
			help.findViewById(buttons[i]).performClick();
			Intent topic = next(help, AboutActivity.class);
			// The topic travels as the About extra, named by the button's position in these
			// arrays.
			assertEquals(topics[i], topic.getStringExtra("About"));
			AboutActivity about = Robolectric.buildActivity(AboutActivity.class, topic).setup().get();
			assertTrue(about.findViewById(R.id.btnBack).hasOnClickListeners());
			about.findViewById(R.id.btnBack).performClick();
			assertEquals("AboutActivity", next(about, InstructionActivity.class).getStringExtra("fromActivity"));
		}
		help.findViewById(R.id.btnBack).performClick();
		assertEquals("InstructionActivity", next(help, WifiControlActivity.class).getStringExtra("fromActivity"));
	}
}
