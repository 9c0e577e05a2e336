/*
 * Checks AppRater's prompt schedule and its three answers through Robolectric's record of shown
 * dialogs. The @Before launch counts as launch 1, so LAUNCHES_UNTIL_PROMPT - 1 further calls reach
 * the threshold. promptsIn counts the prompts a run of launches adds, and answer taps a button on
 * the latest prompt.
 */
package com.valnono.android.bgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	private ActivityMain main;

	@Before
	public void firstLaunch() {
		main = Robolectric.buildActivity(ActivityMain.class).setup().get();
	}

	/** Launches the app count more times and returns how many rate prompts those launches showed. */
	private int promptsIn(int count) {
		// Counting the difference lets dialogs shown earlier stay on the list without skewing the
		// result.
		int before = ShadowDialog.getShownDialogs().size();
		for (int i = 0; i < count; i++) {
			AppRater.app_launched(main);
		}
		return ShadowDialog.getShownDialogs().size() - before;
	}

	private void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		// The dialog runs its button listener through the main looper; idling the looper makes the
		// preference write happen before the next launch reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void promptShowsFromTheSetLaunchOn() {
		// The loop starts at 2 because firstLaunch was launch 1. With a limit of 5, launches 2 to
		// 4 show nothing and the fifth shows the prompt.
		for (int launch = 2; launch < AppRater.LAUNCHES_UNTIL_PROMPT; launch++) {
			Robolectric.buildActivity(ActivityMain.class).setup();
		}
		assertEquals(0, ShadowDialog.getShownDialogs().size());

		Robolectric.buildActivity(ActivityMain.class).setup();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.rate_this_app), shadowOf(prompt).getTitle());
		assertEquals(main.getString(R.string.rate), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(main.getString(R.string.remind_me_later), prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		assertEquals(main.getString(R.string.no_thanks), prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
	}

	@Test
	public void rateOpensTheStorePageAndTheAppAsksNoMore() {
		// Four more calls after firstLaunch reach launch 5, where exactly one prompt shows.
		assertEquals(1, promptsIn(AppRater.LAUNCHES_UNTIL_PROMPT - 1));
		answer(AlertDialog.BUTTON_POSITIVE);

		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.valnono.android.bgb", store.getDataString());
		// Twice the threshold of further launches would show several prompts if "dontshowagain"
		// had not been stored.
		assertEquals(0, promptsIn(2 * AppRater.LAUNCHES_UNTIL_PROMPT));
	}

	@Test
	public void noThanksAsksNoMore() {
		assertEquals(1, promptsIn(AppRater.LAUNCHES_UNTIL_PROMPT - 1));
		answer(AlertDialog.BUTTON_NEGATIVE);

		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(0, promptsIn(2 * AppRater.LAUNCHES_UNTIL_PROMPT));
	}

	@Test
	public void remindMeLaterAsksAgainAfterAsManyLaunches() {
		assertEquals(1, promptsIn(AppRater.LAUNCHES_UNTIL_PROMPT - 1));
		answer(AlertDialog.BUTTON_NEUTRAL);

		// The neutral button resets the count to 0, so four launches stay silent and the fifth
		// shows the prompt again.
		assertEquals(0, promptsIn(AppRater.LAUNCHES_UNTIL_PROMPT - 1));
		assertEquals(1, promptsIn(1));
	}
}
