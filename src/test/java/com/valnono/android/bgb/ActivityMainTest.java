/*
 * Runs ActivityMain under Robolectric and checks what the user sees and what each action starts:
 * the two collection labels, the launch counted for the rate prompt, the intent a tapped row sends
 * to ActivityViewTOC, the night-mode switch and the About dialog. The night-mode test chains three
 * instances, and each one is built from the restart intent of the one before, so each reads the
 * preference the previous one wrote.
 */
package com.valnono.android.bgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	private ActivityMain start(Intent intent) {
		// setup runs the whole start-up lifecycle; a null intent is a plain launch, and a restart
		// intent from toggleNightMode is passed through unchanged.
		return Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
	}

	@Test
	public void startListsTheLabelsInOrderAndCountsTheLaunch() {
		ListView list = start(null).getListView();

		assertEquals(2, list.getCount());
		assertEquals("Beispielsammlung Kaufrecht", list.getItemAtPosition(0));
		assertEquals("Beispielsammlung Wohnen", list.getItemAtPosition(1));
		// setup of this first activity counts one launch in the "apprater" preferences, so the
		// count is 1 and no rate prompt shows.
		assertEquals(1, list.getContext().getSharedPreferences("apprater", 0).getInt("launch_count", 0));
	}

	@Test
	public void tappingARowOpensItsCollectionUnderItsLabel() {
		ActivityMain main = start(null);
		// Row 1 is the second label, and the expected baseName "woeigg" ties that row to its
		// collection key; the TOC built from the same intent takes the row's label as its title.
		shadowOf(main.getListView()).performItemClick(1);

		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityViewTOC.class.getName(), intent.getComponent().getClassName());
		assertEquals("woeigg", intent.getStringExtra("baseName"));
		ActivityViewTOC toc = Robolectric.buildActivity(ActivityViewTOC.class, intent).setup().get();
		assertEquals("Beispielsammlung Wohnen", toc.getTitle());
	}

	@Test
	public void nightModeFlipsThePreferenceAndRestartsInTheOtherTheme() {
		ActivityMain day = start(null);
		// callGetThemeResId returns the theme the instance started with, so each instance is
		// checked against the preference as it stood at its start.
		assertEquals(R.style.AppTheme, (int) shadowOf(day).callGetThemeResId());

		ActivityMain night = start(toggleNightMode(day));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(night).getBoolean("night_mode", false));
		assertEquals(R.style.AppThemeNight, (int) shadowOf(night).callGetThemeResId());
		assertTrue(optionsMenu(night).findItem(R.id.night_mode).isChecked());

		ActivityMain dayAgain = start(toggleNightMode(night));
		// The default is true here, so the check fails if the key is removed instead of set to
		// false.
		assertEquals(false, PreferenceManager.getDefaultSharedPreferences(dayAgain).getBoolean("night_mode", true));
		assertEquals(R.style.AppTheme, (int) shadowOf(dayAgain).callGetThemeResId());
	}

	/** Builds the activity's options menu as the framework does, through onCreateOptionsMenu. */
	private Menu optionsMenu(ActivityMain activity) {
		Menu menu = new Toolbar(activity).getMenu();
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	/** Selects night_mode in the activity's options menu and returns the restart it asks for. */
	private Intent toggleNightMode(ActivityMain activity) {
		activity.onOptionsItemSelected(optionsMenu(activity).findItem(R.id.night_mode));
		// The toggle must finish this instance and also start a new ActivityMain; the returned
		// intent is what the next start builds from.
		assertTrue(activity.isFinishing());
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), restart.getComponent().getClassName());
		return restart;
	}

	@Test
	public void aboutShowsTheInfoAndLegalTexts() {
		ActivityMain main = start(null);
		shadowOf(main).clickMenuItem(R.id.about);

		AboutDialog about = (AboutDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals(main.getString(R.string.about), shadowOf(about).getTitle());
		assertTrue(((TextView) about.findViewById(R.id.info_text)).getText().toString().startsWith("Textsammlungen"));
		assertTrue(((TextView) about.findViewById(R.id.legal_text)).getText().toString().startsWith("Hinweis"));
	}
}
