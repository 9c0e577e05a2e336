/*
 * Checks ActivityViewTOC on the "bgb" and "woeigg" collections: the list of titles, which screen a
 * tapped row or a search opens, and the toast shown for a refused query. A section number such as
 * "§ 4" or a bare "6" opens ActivityViewElementNav directly, and words open
 * ActivityViewElementList with the blocks that match. openCollection and search are static so
 * ViewersTest can reuse them.
 */
package com.valnono.android.bgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.valnono.android.search.SearchElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ActivityViewTOCTest {

	static ActivityViewTOC openCollection(String key) {
		return Robolectric.buildActivity(ActivityViewTOC.class, new Intent().putExtra("baseName", key)).setup().get();
	}

	/** Types the query, taps the search button and returns the activity that this started, if any. */
	static Intent search(ActivityViewTOC toc, String query) {
		((EditText) toc.findViewById(R.id.text)).setText(query);
		toc.findViewById(R.id.search).performClick();
		// A null result means the tap started nothing, which is how a refused query shows up.
		return shadowOf(toc).getNextStartedActivity();
	}

	private static void assertOpensSection(Intent intent, int blockNum, String number, String heading) {
		assertEquals(ActivityViewElementNav.class.getName(), intent.getComponent().getClassName());
		// The -1 default makes a missing blockNum fail, because block numbers start at 0.
		assertEquals(blockNum, intent.getIntExtra("blockNum", -1));
		assertEquals(number, intent.getStringExtra("item3"));
		assertEquals(heading, intent.getStringExtra("item4"));
	}

	@Test
	public void tableOfContentsListsTheTitlesAndOpensTheTappedSection() {
		ActivityViewTOC toc = openCollection("bgb");
		assertEquals(6, toc.getListView().getCount());
		assertEquals("§ 1 Geltungsbereich", toc.getListView().getItemAtPosition(0));
		assertEquals("§ 6 Verjährung", toc.getListView().getItemAtPosition(5));

		shadowOf(toc.getListView()).performItemClick(2);
		Intent intent = shadowOf(toc).getNextStartedActivity();
		// Row 2 is the third title, § 3, and it opens block 2, so rows and block numbers line up
		// from 0 here.
		assertOpensSection(intent, 2, "§ 3", "Mangel beim Kauf");
		assertEquals("bgb", intent.getStringExtra("baseName"));
		assertEquals("<p>Hat die Sache beim Kauf einen Mangel, kann der Käufer Nachbesserung verlangen.</p>", intent.getStringExtra("item5"));
	}

	@Test
	public void aSectionNumberJumpsToItsSection() {
		ActivityViewTOC toc = openCollection("bgb");
		assertOpensSection(search(toc, "§ 4"), 3, "§ 4", "Kaufpreis");
		// A bare number is also read as a section number: "6" opens § 6, which is block 5.
		assertOpensSection(search(toc, "6"), 5, "§ 6", "Verjährung");
	}

	/** Asserts that the query opens nothing and shows the message instead. */
	private static void assertRefused(String query, int message) {
		ActivityViewTOC toc = openCollection("bgb");
		assertNull(search(toc, query));
		assertEquals(toc.getString(message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSectionNumberThatNoTitleHasShowsNotFound() {
		assertRefused("§ 9", R.string.notfound);
	}

	@Test
	public void wordSearchListsTheBlocksThatHoldEveryWord() {
		Intent intent = search(openCollection("woeigg"), "Eigentümer Versammlung");

		assertEquals(ActivityViewElementList.class.getName(), intent.getComponent().getClassName());
		// The query words arrive lower-cased and tab-joined: "Eigentümer Versammlung" becomes
		// "eigentümer\tversammlung".
		assertEquals("eigentümer\tversammlung", intent.getStringExtra("resultFor"));
		ArrayList<SearchElement> hits = intent.getParcelableArrayListExtra("elements");
		assertEquals(1, hits.size());
		// Only block 2 holds both words, so a block that matches just one of them is not a hit.
		assertEquals(2, hits.get(0).getBlockNum());
		assertEquals("Versammlung", hits.get(0).getItem4());
	}

	@Test
	public void wordSearchWithoutHitShowsNotFound() {
		assertRefused("Kaufpreis Mangel", R.string.notfound);
	}

	@Test
	public void onlyShortWordsShowTooShort() {
		// Both words are two letters long; a query made only of such words is refused with
		// tooshort and not searched.
		assertRefused("zu im", R.string.tooshort);
	}
}
