/*
 * Displays one block of a content base chosen from a set of search hits, and lets the user step
 * through those hits as a ring. The launching intent supplies the base key, tab-separated search
 * words, tab-separated block numbers and a start position, which onCreate parses into fields. Each
 * navigation tap moves currentBlockNumPos and calls fetchShowElement. That method opens a
 * CustomSearchManager for the base on first use, fetches the block at the current position, wraps
 * each search word in a yellow highlight and loads the HTML into the WebView. currentElement keeps
 * the last shown block for the share menu.
 */
package com.valnono.android.bgb;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.valnono.android.search.CustomSearchManager;
import com.valnono.android.search.SearchElement;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

public class ActivityViewElement extends  Activity {

	
	String baseName;
	/**
	 * Set in onCreate from the preference. It selects the page colours that fetchShowElement
	 * writes into its HTML.
	 */
	boolean AppThemeNight = false;
	Vector<String> resultForWords;
	/**
	 * Block numbers of the hits in display order; currentBlockNumPos is an index into this vector.
	 */
	Vector<Integer> blocksNums;
	
	/**
	 * Last block fetched and highlighted. It stays null until a fetch succeeds, and the share
	 * action reads it.
	 */
	SearchElement currentElement;

	int currentBlockNumPos;

	Button buttonBackward;
	Button buttonFareward;
	private AdView mAdView;
	
	/**
	 * Created on the first fetchShowElement call and reused for every later tap.
	 */
	CustomSearchManager aSearchManager = null;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Get the shared preferences
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		if(sharedPreferences.getBoolean("night_mode", false)) {
			setTheme(R.style.AppThemeNight);
			// The flag is needed because the WebView content is generated HTML with its own
			// colours, and those colours must be chosen from this flag.
			AppThemeNight = true;
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewelement);

		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		

		Intent intent = getIntent();
		baseName = intent.getStringExtra("baseName");
		if(baseName!=null) {
	    	// The base key is looked up in the "key=label" resource to get the window title. An
	    	// unknown key leaves the default title.
	    	HashMap<String, String> nameBaseNameList = parseStringHashMap(R.array.contentBaseNameList);		
	    	String topTitle = nameBaseNameList.get(baseName);			
			if(topTitle!=null) {
	    		setTitle(topTitle);
			}

		}
		
		String resultFor = intent.getStringExtra("resultFor");
		resultForWords = new Vector<String>();
		if(resultFor!=null) {
			// With returnDelims false, runs of tabs produce no empty tokens, so "a\t\tb" gives two
			// words.
			StringTokenizer aStringTokenizer = new StringTokenizer(resultFor, "\t", false); 
			while(aStringTokenizer.hasMoreTokens()) {
				resultForWords.add(aStringTokenizer.nextToken());
			}
		}

		String blockNumsStr = intent.getStringExtra("blocksNums");
		blocksNums = new Vector<Integer>();
		if(blockNumsStr!=null) {
			StringTokenizer aStringTokenizer = new StringTokenizer(blockNumsStr, "\t", false); 
			while(aStringTokenizer.hasMoreTokens()) {
				// A token that is not a number throws NumberFormatException, which aborts
				// onCreate.
				blocksNums.add(Integer.parseInt(aStringTokenizer.nextToken()));
			}
		}

		// Defaults to the first hit when the extra is absent.
		currentBlockNumPos = intent.getIntExtra("blockNumPos",0);

		
		// The first block is shown before the buttons are wired, so it appears without any tap.
		fetchShowElement();

		
		buttonFareward = (Button) findViewById(R.id.foreward);
		buttonFareward.setOnClickListener(new View.OnClickListener() {				        	
			public void onClick(View arg0) {
				
				// Forward wraps around: with 3 hits, positions go 0 -> 1 -> 2 -> 0.
				if(currentBlockNumPos < blocksNums.size()-1) {
					currentBlockNumPos++;
				} else {
					currentBlockNumPos = 0;
				}
				
				fetchShowElement();

			}
		});

		buttonBackward = (Button) findViewById(R.id.backward);
		buttonBackward.setOnClickListener(new View.OnClickListener() {				        	
			public void onClick(View arg0) {
				
				if(currentBlockNumPos > 0) {
					currentBlockNumPos--;
				} else {
					// Backward wraps the other way: with 3 hits, position 0 goes to 2.
					currentBlockNumPos = blocksNums.size()-1;
				}
				
				fetchShowElement();
			}
		});

	}
	
	public void fetchShowElement() {
		// The manager is opened once per activity instance and kept for later calls; if opening
		// fails, the page stays as it is and the next tap tries again.
		if(aSearchManager==null) {
			try {
				aSearchManager = new CustomSearchManager(baseName, getApplicationContext());
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return;
			}
		}
		try {
			// A position at or past the end of blocksNums leaves the current page unchanged. This
			// can happen when blockNumPos is larger than the number of hits.
			if(currentBlockNumPos<blocksNums.size()) {
				currentElement = aSearchManager.fetchBlock(blocksNums.get(currentBlockNumPos));
				
				WebView webview;

				// highlight the searched words as written, capitalized and upper case
				for(String aWord : resultForWords) {
					// Three passes wrap every case-sensitive occurrence of the word as typed, with
					// its first letter upper-cased, and fully upper-cased under German rules
					// ("haus" -> "Haus" -> "HAUS"). The word is matched as plain text and only
					// outside tags, so no pass rewrites the markup of an earlier one. The markup
					// is stored back into currentElement, so sharing sends it too.
					currentElement.setItem5(currentElement.getItem5().replaceAll(Pattern.quote(aWord) + "(?![^<]*>)", "<font style=\"color:black;background-color:yellow;\">$0</font>"));
					currentElement.setItem5(currentElement.getItem5().replaceAll(Pattern.quote(capitalize(aWord)) + "(?![^<]*>)", "<font style=\"color:black;background-color:yellow;\">$0</font>"));					
					currentElement.setItem5(currentElement.getItem5().replaceAll(Pattern.quote(aWord.toUpperCase(Locale.GERMAN)) + "(?![^<]*>)", "<font style=\"color:black;background-color:yellow;\">$0</font>"));
				}


			    // The two branches differ only in background and text colour. The trailing line
			    // breaks pad the end of the page.
			    webview = (WebView) findViewById(R.id.item5);
			    if(AppThemeNight) {				    
				    webview.loadDataWithBaseURL(null, "<html><head></head><body bgcolor=\"#000000\" text=\"#FFFFFF\" style=\"text-align:justify;\"><h3 style=\"text-align:center;\">" + currentElement.getItem3() + "</h3><h3 style=\"text-align:center;\">" + currentElement.getItem4() + "</h3>" + currentElement.getItem5() + "</br></br></br></br></br></body></html>", "text/html", "UTF-8", null);
			    } else {
				    webview.loadDataWithBaseURL(null, "<html><head></head><body bgcolor=\"#F3F3F3\" text=\"#000000\" style=\"text-align:justify;\"><h3 style=\"text-align:center;\">" + currentElement.getItem3() + "</h3><h3 style=\"text-align:center;\">" + currentElement.getItem4() + "</h3>" + currentElement.getItem5() + "</br></br></br></br></br></body></html>", "text/html", "UTF-8", null);
			    }
			}
					
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Same "key=label" parsing as in ActivityMain: key before the first "=", value after it, and
     * an entry with no "=" throws.
     */
    public HashMap<String, String> parseStringHashMap(int stringHashMapResourceId) {
        String[] stringArray = getResources().getStringArray(stringHashMapResourceId);
        HashMap<String, String> output = new HashMap<String, String>();
        String[] splitResult;

        for (String entry : stringArray) {
            splitResult = entry.split("=");
            output.put(splitResult[0], splitResult[1]);
        }

        return output;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.viewelement, menu);
			
		return true;
	}
	
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent sendIntent = null;

		switch (item.getItemId()) {
	      case R.id.share_with:
	        // nothing to share until a block has been fetched
	        if(currentElement==null) {
	        	break;
	        }
  	        sendIntent = new Intent();
	        sendIntent.setAction(Intent.ACTION_SEND);
	        // The subject joins item3 and item4 with a space. The body is the HTML string,
	        // declared as text/plain.
	        sendIntent.putExtra(Intent.EXTRA_SUBJECT, currentElement.getItem3() + " " + currentElement.getItem4());
	        sendIntent.putExtra(Intent.EXTRA_TEXT, "<html><head></head><body><h3 style=\"text-align:center;\">" + currentElement.getItem3() + "</h3><h3 style=\"text-align:center;\">" + currentElement.getItem4() + "</h3>" + currentElement.getItem5() + "</br></body></html>");
	        sendIntent.setType("text/plain");
	        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_with)));
	        break;
	      
	    }

	    return true;
	}
	
	// capitalize first character
	private String capitalize( String line)
	{
	   // Upper-cases only the first character. charAt(0) throws on an empty string, but
	   // StringTokenizer never yields an empty token here.
	   return Character.toUpperCase(line.charAt(0)) + line.substring(1);

	}

}
