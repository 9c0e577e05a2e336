/*
 * Checks the three content screens of the bgb collection: the hit list ActivityViewElementList,
 * the hit viewer ActivityViewElement and the section viewer ActivityViewElementNav. Each screen is
 * built from the intent that the screen before it started, so the extras travel as they do in the
 * app. The checks read the HTML last loaded into the item5 WebView: headings, highlight marks,
 * night colours, and how forward and backward taps step and wrap. One test replaces the cached
 * text copy with a folder and checks that every screen then survives its taps.
 */
package com.valnono.android.bgb;

import static com.valnono.android.bgb.ActivityViewTOCTest.openCollection;
import static com.valnono.android.bgb.ActivityViewTOCTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

	/**
	 * Opening tag the viewers put around each query word they find; the tests expect it right
	 * before the word and </font> right after it.
	 */
	private static final String MARK = "<font style=\"color:black;background-color:yellow;\">";

	/** The hit list of the word search "Vertrag Kauf", whose hits are blocks 1 and 3. */
	private ActivityViewElementList hitList() {
		return Robolectric.buildActivity(ActivityViewElementList.class, search(openCollection("bgb"), "Vertrag Kauf")).setup().get();
	}

	/** The hit viewer as the hit list opens it on the tapped row. */
	private ActivityViewElement hitViewer(ActivityViewElementList list, int row) {
		shadowOf(list.getListView()).performItemClick(row);
		// The intent the hit list started carries blocksNums and blockNumPos, so the viewer opens
		// on the tapped hit.
		return Robolectric.buildActivity(ActivityViewElement.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/** The section viewer as the table of contents opens it on the tapped row. */
	private ActivityViewElementNav sectionViewer(int row) {
		ActivityViewTOC toc = openCollection("bgb");
		shadowOf(toc.getListView()).performItemClick(row);
		return Robolectric.buildActivity(ActivityViewElementNav.class, shadowOf(toc).getNextStartedActivity()).setup().get();
	}

	private static String page(Activity viewer) {
		// The viewers show a block through loadDataWithBaseURL, and the shadow keeps that call's
		// data, which is the page now shown.
		return shadowOf((WebView) viewer.findViewById(R.id.item5)).getLastLoadDataWithBaseURL().data;
	}

	private static void assertShowsSection(Activity viewer, String number) {
		// The page is also the assertion message, so a failure prints what was shown.
		assertTrue(page(viewer), page(viewer).contains("<h3 style=\"text-align:center;\">" + number + "</h3>"));
	}

	private static void tap(Activity viewer, int button) {
		viewer.findViewById(button).performClick();
	}

	@Test
	public void hitListShowsTheWordsAndOneRowPerHit() {
		ActivityViewElementList list = hitList();
		assertEquals(list.getString(R.string.resultfor) + " \"vertrag\"+\"kauf\"", ((TextView) list.findViewById(R.id.resultfor)).getText().toString());
		assertEquals(2, list.getListView().getCount());
		assertEquals("§ 2 Kauf", list.getListView().getItemAtPosition(0));
		assertEquals("§ 4 Kaufpreis", list.getListView().getItemAtPosition(1));

		shadowOf(list.getListView()).performItemClick(1);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivityViewElement.class.getName(), intent.getComponent().getClassName());
		// blocksNums holds every hit block tab-joined ("1\t3"), and blockNumPos is the tapped
		// row's index in that list; the viewer steps through this list.
		assertEquals("1\t3", intent.getStringExtra("blocksNums"));
		assertEquals(1, intent.getIntExtra("blockNumPos", -1));
	}

	@Test
	public void hitViewerHighlightsEveryWordAndGoesRoundTheHits() {
		ActivityViewElement viewer = hitViewer(hitList(), 1);

		assertShowsSection(viewer, "§ 4");
		// Words are marked inside longer words too: in "Kaufpreis" only "Kauf" is wrapped, and the
		// text keeps its capitals although the query was lower-cased.
		assertTrue(page(viewer).contains("Der " + MARK + "Kauf</font>preis ist"));
		assertTrue(page(viewer).contains("Der " + MARK + "Vertrag</font> kann"));
		// With two hits, forward from § 4 wraps to § 2 and backward from § 2 wraps to § 4.
		tap(viewer, R.id.foreward);
		assertShowsSection(viewer, "§ 2");
		tap(viewer, R.id.backward);
		assertShowsSection(viewer, "§ 4");
		tap(viewer, R.id.backward);
		assertShowsSection(viewer, "§ 2");
	}

	@Test
	public void hitViewerHighlightsWordsWithRegexCharactersAsTyped() {
		// Built by hand to pass words containing '.' and '('. The expected page has no marks
		// although "Übergabe " follows in the text, so these characters are matched literally.
		Intent intent = new Intent().putExtra("baseName", "bgb").putExtra("resultFor", "übergabe.\t(raten").putExtra("blocksNums", "3");
		ActivityViewElement viewer = Robolectric.buildActivity(ActivityViewElement.class, intent).setup().get();

		assertTrue(page(viewer), page(viewer).contains("Der Kaufpreis ist bei Übergabe fällig. Der Vertrag kann Raten vorsehen."));
	}

	@Test
	public void withoutItsTextCopyNoScreenCrashesOnATap() {
		ActivityViewElementList list = hitList();
		shadowOf(list.getListView()).performItemClick(0);
		Intent hitViewerIntent = shadowOf(list).getNextStartedActivity();
		ActivityViewTOC toc = openCollection("bgb");
		shadowOf(toc.getListView()).performItemClick(0);
		Intent sectionViewerIntent = shadowOf(toc).getNextStartedActivity();
		// a folder where the text copy goes makes every new search manager fail with an I/O error
		File copy = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bgb_txt");
		// delete returns false when no copy exists, so this also confirms that the screens opened
		// earlier wrote the copy.
		assertTrue(copy.delete() && copy.mkdir());
		// The other test here shows the copy being rewritten when the version stored under "bgb"
		// differs; removing it leads a new manager to write the copy again, and that write hits
		// the folder.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("bgb").commit();

		ActivityViewElement hitViewer = Robolectric.buildActivity(ActivityViewElement.class, hitViewerIntent).setup().get();
		tap(hitViewer, R.id.foreward);
		shadowOf(hitViewer).clickMenuItem(R.id.share_with);
		// After the failed step, sharing starts nothing and the activity keeps running.
		assertNull(shadowOf(hitViewer).getNextStartedActivity());
		ActivityViewElementNav sectionViewer = Robolectric.buildActivity(ActivityViewElementNav.class, sectionViewerIntent).setup().get();
		tap(sectionViewer, R.id.foreward);
		tap(sectionViewer, R.id.backward);
		// The section viewer still shows § 1, the block it opened on, after both steps fail.
		assertShowsSection(sectionViewer, "§ 1");
		toc = openCollection("bgb");
		shadowOf(toc.getListView()).performItemClick(0);
		// Both search paths are refused now, and neither starts an activity.
		assertNull(search(toc, "§ 4"));
		assertNull(search(toc, "Kauf"));
	}

	@Test
	public void sectionViewerStepsThroughTheBlocksAndWrapsAtBothEnds() {
		// Row 5 is § 6, the last block; forward wraps to § 1 and backward from § 1 goes back to §
		// 6.
		ActivityViewElementNav viewer = sectionViewer(5);
		assertShowsSection(viewer, "§ 6");
		tap(viewer, R.id.foreward);
		assertShowsSection(viewer, "§ 1");
		tap(viewer, R.id.foreward);
		assertShowsSection(viewer, "§ 2");
		tap(viewer, R.id.backward);
		tap(viewer, R.id.backward);
		assertShowsSection(viewer, "§ 6");
		tap(viewer, R.id.backward);
		assertShowsSection(viewer, "§ 5");
		// The body matches the heading after the wrap, so each step loads the whole block and not
		// just its title.
		assertTrue(page(viewer).contains("<p>Bleibt der Mangel nach zwei Versuchen bestehen"));
	}

	@Test
	public void bothViewersShareTheShownBlock() {
		Activity hitViewer = hitViewer(hitList(), 0);
		ActivityViewElementNav sectionViewer = sectionViewer(0);
		// One forward tap moves the section viewer from § 1 to § 2, so both viewers show block 1
		// and must share the same subject and text.
		tap(sectionViewer, R.id.foreward);

		for (Activity viewer : new Activity[] { hitViewer, sectionViewer }) {
			shadowOf(viewer).clickMenuItem(R.id.share_with);
			Intent chooser = shadowOf(viewer).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			// The chooser holds the SEND intent in EXTRA_INTENT. Its subject joins the number and
			// heading, and its text puts the heading alone in an h3 before the body.
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertEquals("§ 2 Kauf", send.getStringExtra(Intent.EXTRA_SUBJECT));
			assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("<h3 style=\"text-align:center;\">Kauf</h3><p>Durch den "));
		}
	}

	@Test
	public void inNightModeBothViewersUseTheNightThemeAndWriteWhiteOnBlack() {
		// The preference is set before any screen is built, so each screen reads night mode when
		// it starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("night_mode", true).commit();
		ActivityViewElementList list = hitList();
		assertEquals(R.style.AppThemeNight, (int) shadowOf(list).callGetThemeResId());
		Activity hitViewer = hitViewer(list, 0);

		for (Activity viewer : new Activity[] { hitViewer, sectionViewer(0) }) {
			assertEquals(R.style.AppThemeNight, (int) shadowOf(viewer).callGetThemeResId());
			assertTrue(page(viewer).contains("<body bgcolor=\"#000000\" text=\"#FFFFFF\""));
		}
	}
}
