/*
 * Runs CustomSearchManager directly on the bgb base: lookup of one word, the intersection for
 * several words, and replacing the text copy in the files folder when the version stored under the
 * base name differs. A word also collects the blocks of the index lines right after it that match
 * it, as the comments in the tests trace.
 */
package com.valnono.android.search;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class CustomSearchManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Joins the block numbers with spaces so a whole hit list compares as one string, such as "1 2
	 * 3".
	 */
	private static String blocks(Vector<SearchElement> hits) {
		StringBuilder numbers = new StringBuilder();
		for (SearchElement hit : hits) {
			numbers.append(hit.getBlockNum()).append(' ');
		}
		return numbers.toString().trim();
	}

	@Test
	public void findWordReturnsEveryBlockWhoseIndexEntryHoldsTheWord() throws Exception {
		Vector<SearchElement> hits = new CustomSearchManager("bgb", context).findWord("kauf", false);

		// "kauf" holds blocks 1 and 2; "kaufpreis", on the next index line, holds block 3
		assertEquals("1 2 3", blocks(hits));
		assertEquals("§ 2", hits.get(0).getItem3());
		assertEquals("Kauf", hits.get(0).getItem4());
		assertEquals("<p>Der Kaufpreis ist bei Übergabe fällig. Der Vertrag kann Raten vorsehen.</p>", hits.get(2).getItem5());
		// With true, item5 comes back as a single space instead of the block's HTML.
		assertEquals(" ", new CustomSearchManager("bgb", context).findWord("kauf", true).get(2).getItem5());
	}

	@Test
	public void findWordsKeepsMatchingIndexLinesThatFollowEachOther() throws Exception {
		CustomSearchManager manager = new CustomSearchManager("bgb", context);

		// "mangel" holds blocks 2 and 4; "mangels", on the next index line, holds block 5
		assertEquals("2 4 5", blocks(manager.findWords(new Vector<String>(Arrays.asList("mangel")), true)));
		// Adding "zwei" keeps only the blocks that hold both words: of 2, 4 and 5, only 4 and 5
		// also hold "zwei".
		assertEquals("4 5", blocks(manager.findWords(new Vector<String>(Arrays.asList("mangel", "zwei")), true)));
	}

	@Test
	public void anOldTextCopyIsReplacedWhenTheAppVersionChanges() throws Exception {
		FileOutputStream stale = new FileOutputStream(new File(context.getFilesDir(), "bgb_txt"));
		stale.write("stale text of an older version".getBytes("UTF-8"));
		stale.close();
		// The stored version 0.9 differs from the app's 1.0, so the next manager must overwrite
		// the stale file before it reads block 0.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("bgb", "0.9").commit();

		assertEquals("Geltungsbereich", new CustomSearchManager("bgb", context).fetchBlock(0).getItem4());
		// The stored version is set to the current one, so later managers keep the new copy.
		assertEquals("1.0", PreferenceManager.getDefaultSharedPreferences(context).getString("bgb", null));
	}
}
