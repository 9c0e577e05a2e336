/*
 * Shows the table of contents for one text collection chosen by the "baseName" extra, and lets the
 * user open an entry or search the collection. onCreate applies the theme preference, builds the
 * layout, creates a CustomSearchManager for the base name and fills two parallel vectors from a
 * raw "<baseName>_toc" resource. A tapped row or a numeric search turns a list position into a
 * block number, fetches that block and passes its five items and block number to
 * ActivityViewElementNav. A word search goes through findWords and opens ActivityViewElementList
 * with the hits.
 */
package com.valnono.android.bgb;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.valnono.android.search.CustomSearchManager;
import com.valnono.android.search.SearchElement;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public class ActivityViewTOC extends ListActivity {
	private EditText editText;
	CustomSearchManager searchManager = null;
	String baseName;
	private Button buttonSearch;

	/**
	 * Titles in file order, shown by the list adapter; index i here belongs with index i of
	 * tableOfContentBN.
	 */
	Vector<String> tableOfContent;
	/**
	 * Block number for each title, passed to searchManager.fetchBlock when its row or section is
	 * chosen.
	 */
	Vector<Integer> tableOfContentBN;
	private AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean nightMode = prefs.getBoolean("night_mode", false);
		// setTheme must run before super.onCreate and setContentView, so the night style applies
		// to the views inflated below.
		if (nightMode) {
			setTheme(R.style.AppThemeNight);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewtoc);

		// Google Ad
		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		Intent i = getIntent();
		// The base name picks both the raw TOC resource and the search manager's data; without it
		// the title lookup is skipped.
		baseName = i.getStringExtra("baseName");
		if (baseName != null) {
			// Display titles come from "key=value" entries, so a base name "bgb" with entry
			// "bgb=Title" sets the title to "Title".
			HashMap<String, String> nameBaseNameList = parseStringHashMap(R.array.contentBaseNameList);
			String topTitle = nameBaseNameList.get(baseName);
			if (topTitle != null) {
				setTitle(topTitle);
			}
		}

		editText = (EditText) findViewById(R.id.text);
		editText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == editText) {
				}
			}
		});

		findViewById(R.id.viewtocLayout).requestFocus();

		buttonSearch = (Button) findViewById(R.id.search);
		buttonSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String query = editText.getText().toString();
				// Newlines become spaces, so text typed over several lines splits into words the
				// same way as one line.
				String oneLine = query.replaceAll("\n", " ");
				showResults(oneLine);
			}
		});

		if (searchManager == null) {
			try {
				searchManager = new CustomSearchManager(baseName, getApplicationContext());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}

		// The vectors must be filled before the adapter is built, because the adapter is given the
		// tableOfContent vector itself.
		createTOC(baseName);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tableOfContent);
		setListAdapter(adapter);

		ListView lv = getListView();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes both vectors, which turns the tapped title into its
				// block number. Without a search manager, the tap opens nothing.
				if (searchManager == null) {
					return;
				}
				int selected = tableOfContentBN.get(position);
				try {
					SearchElement element = searchManager.fetchBlock(selected);
					Intent i = new Intent(ActivityViewTOC.this, ActivityViewElementNav.class);
					i.putExtra("baseName", baseName);
					i.putExtra("item1", element.getItem1());
					i.putExtra("item2", element.getItem2());
					i.putExtra("item3", element.getItem3());
					i.putExtra("item4", element.getItem4());
					i.putExtra("item5", element.getItem5());
					i.putExtra("blockNum", element.getBlockNum());
					startActivity(i);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Splits the query on spaces and lowercases each token; tokens longer than two characters
	 * become search words and are joined with tabs into resultFor. Only the last token decides the
	 * path: "kauf 12" gives words ["kauf"] and isDigit true with sectionNum "12", so it jumps to
	 * section 12, while "12 kauf" runs a word search for "kauf".
	 */
	private void showResults(String query) {
		// without a search manager, nothing can be found or opened
		if (searchManager == null) {
			return;
		}
		try {
			String resultFor = null;
			boolean first = true;
			Vector<String> words = new Vector<String>();
			StringTokenizer st = new StringTokenizer(query, " ", false);

			boolean isDigit = false;
			String sectionNum = "";
			while (st.hasMoreTokens()) {
				String aWord = st.nextToken().trim();
				aWord = aWord.toLowerCase(Locale.GERMAN);
				if (aWord.length() > 2) {
					words.add(aWord);
					if (first) {
						resultFor = aWord;
						first = false;
					} else {
						resultFor = resultFor + "\t" + aWord;
					}
				}
				isDigit = TextUtils.isDigitsOnly(aWord);
				if (isDigit) {
					sectionNum = aWord;
				}
			}

			// a numeric last word jumps directly to the matching section
			if (isDigit) {
				int selected = -1;
				// Looks for "§ N " with a trailing space, so sectionNum "1" matches "§ 1 Title"
				// but not "§ 12 Title"; the loop does not break, so when several titles match, the
				// last one wins.
				for (int i = 0; i < tableOfContent.size(); i++) {
					String title = tableOfContent.get(i);
					if (title.contains("\u00A7 " + sectionNum + " ")) {
						selected = tableOfContentBN.get(i);
					}
				}
				if (selected >= 0) {
					try {
						SearchElement element = searchManager.fetchBlock(selected);
						Intent i = new Intent(this, ActivityViewElementNav.class);
						i.putExtra("baseName", baseName);
						i.putExtra("item1", element.getItem1());
						i.putExtra("item2", element.getItem2());
						i.putExtra("item3", element.getItem3());
						i.putExtra("item4", element.getItem4());
						i.putExtra("item5", element.getItem5());
						i.putExtra("blockNum", element.getBlockNum());
						startActivity(i);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.notfound), Toast.LENGTH_SHORT).show();
				}
			} else if (words.size() > 0) {
				// The returned Vector is copied into an ArrayList because
				// putParcelableArrayListExtra takes an ArrayList.
				Vector<SearchElement> resultSet = searchManager.findWords(words, true);

				if (resultSet.size() > 0) {
					Intent i = new Intent(this, ActivityViewElementList.class);
					i.putExtra("baseName", baseName);
					i.putExtra("resultFor", resultFor);
					i.putParcelableArrayListExtra("elements", new ArrayList<SearchElement>(resultSet));
					startActivity(i);
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.notfound), Toast.LENGTH_SHORT).show();
				}
			} else {
				// Reached when no token was longer than two characters and the last token was not
				// all digits.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.tooshort), Toast.LENGTH_SHORT).show();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the raw resource id by name at run time, so base name "bgb" reads bgb_toc. Each
	 * line is split on tabs, giving the title and then the block number. Any exception, such as a
	 * line without a tab or with a non-numeric number, stops reading, and entries read up to that
	 * point are kept.
	 */
	private void createTOC(String baseName) {
		tableOfContent = new Vector<String>();
		tableOfContentBN = new Vector<Integer>();

		Resources resources = getResources();
		InputStream is = resources.openRawResource(resources.getIdentifier(baseName + "_toc", "raw", getPackageName()));
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line;
		try {
			// each line: title<TAB>block number
			while ((line = reader.readLine()) != null) {
				String[] strings = line.split("\t");
				String title = strings[0].trim();
				String blockNumStr = strings[1].trim();
				tableOfContent.add(title);
				tableOfContentBN.add(Integer.parseInt(blockNumStr));
			}
		} catch (Exception e) {
		}
		try {
			reader.close();
		} catch (IOException e) {
		}
	}

	/**
	 * Splits each entry at every "=" and keeps only the first two parts, as key and value; a later
	 * entry with the same key replaces the earlier one.
	 */
	public HashMap<String, String> parseStringHashMap(int stringHashMapResourceId) {
		String[] stringArray = getResources().getStringArray(stringHashMapResourceId);
		HashMap<String, String> output = new HashMap<>();
		for (String s : stringArray) {
			String[] splitResult = s.split("\\=");
			output.put(splitResult[0], splitResult[1]);
		}
		return output;
	}

	/**
	 * Upper-cases only the first character; an empty string makes charAt throw.
	 */
	private String capitalize(String line) {
		return Character.toUpperCase(line.charAt(0)) + line.substring(1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu resource is inflated here; returning true still lets the options menu be shown.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			// search_words opens the platform search UI through onSearchRequested; every item,
			// known or not, is reported as handled by returning true.
			case R.id.search_words:
				onSearchRequested();
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			intent.getStringExtra(SearchManager.QUERY);
		}
	}
}
