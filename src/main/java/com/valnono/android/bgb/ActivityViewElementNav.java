/*
 * Shows a single block passed in full through the intent, and lets the user step to the
 * neighbouring block numbers of the same base. onCreate rebuilds a SearchElement from the item
 * extras and blockNum and shows it without opening any storage. The first forward or backward tap
 * opens a CustomSearchManager, which then serves fetchBlock(currentBlockNum ± 1). After each
 * fetch, currentBlockNum is taken from the returned element, and showElement renders it and
 * records it as currentElement for the share menu.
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

public class ActivityViewElementNav extends  Activity {

	
	String baseName;
	boolean AppThemeNight = false;
	/**
	 * The block currently on screen; the share action reads its items.
	 */
	SearchElement currentElement;
	/**
	 * Block number that each navigation step counts from.
	 */
	int currentBlockNum;

	Button buttonBackward;
	Button buttonFareward;
	private AdView mAdView;

	
	/**
	 * Stays null until the first navigation tap, so opening the page needs no search manager.
	 */
	CustomSearchManager aSearchManager = null;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Get the shared preferences
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		if(sharedPreferences.getBoolean("night_mode", false)) {
			setTheme(R.style.AppThemeNight);
			// Recorded because showElement writes explicit page colours into its HTML and must
			// match the theme.
			AppThemeNight = true;
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewelementnav);

		mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		Intent intent = getIntent();
		baseName = intent.getStringExtra("baseName");
		if(baseName!=null) {
	    	HashMap<String, String> nameBaseNameList = parseStringHashMap(R.array.contentBaseNameList);		
	    	String topTitle = nameBaseNameList.get(baseName);			
			if(topTitle!=null) {
	    		setTitle(topTitle);
			}

		}

		String item1 = intent.getStringExtra("item1");
		String item2 = intent.getStringExtra("item2");
		String item3 = intent.getStringExtra("item3");
		String item4 = intent.getStringExtra("item4");
		String item5 = intent.getStringExtra("item5");

		// Defaults to 0 when the extra is absent, and then the first forward tap asks for block 1.
		currentBlockNum = intent.getIntExtra("blockNum",0);
		
		// Rebuilt from the extras so the first block shows without a fetch. item1 and item2 are
		// carried over although showElement displays only item3 to item5.
		SearchElement aElement = new SearchElement(item1, item2, item3, item4, item5, currentBlockNum);
		
		showElement(aElement);

		
		buttonFareward = (Button) findViewById(R.id.foreward);
		buttonFareward.setOnClickListener(new View.OnClickListener() {				        	
			public void onClick(View arg0) {
				
				// Opened on the first tap of either button and then shared by both; if opening fails,
				// the shown block stays and the next tap tries again.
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
					// currentBlockNum is taken from the returned element instead of adding 1
					// itself. From 7, fetchBlock(8) is called, and whatever block comes back
					// becomes the base for the next tap.
					SearchElement aElement = aSearchManager.fetchBlock(currentBlockNum + 1);
					currentBlockNum = aElement.getBlockNum();
					showElement(aElement);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		buttonBackward = (Button) findViewById(R.id.backward);
		buttonBackward.setOnClickListener(new View.OnClickListener() {				        	
			public void onClick(View arg0) {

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
					// Mirror of forward. From 7, fetchBlock(6) is called, and the returned block
					// number becomes current.
					SearchElement aElement = aSearchManager.fetchBlock(currentBlockNum-1);
					currentBlockNum = aElement.getBlockNum();
					showElement(aElement);

				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	/**
	 * Renders the block and records it for sharing. Unlike ActivityViewElement, it adds no
	 * search-word highlighting.
	 */
	public void showElement(SearchElement aElement) {
		currentElement = aElement;
		
		WebView webview;
			
		webview = (WebView) findViewById(R.id.item5);
	    
	    // The two branches differ only in background and text colour. The trailing line breaks pad
	    // the end of the page.
	    if(AppThemeNight) {				    
		    webview.loadDataWithBaseURL(null, "<html><head></head><body bgcolor=\"#000000\" text=\"#FFFFFF\" style=\"text-align:justify;\"><h3 style=\"text-align:center;\">" + aElement.getItem3() + "</h3><h3 style=\"text-align:center;\">" + aElement.getItem4() + "</h3>" + aElement.getItem5() + "</br></br></br></br></br></body></html>", "text/html", "UTF-8", null);
	    } else {
		    webview.loadDataWithBaseURL(null, "<html><head></head><body bgcolor=\"#F3F3F3\" text=\"#000000\" style=\"text-align:justify;\"><h3 style=\"text-align:center;\">" + aElement.getItem3() + "</h3><h3 style=\"text-align:center;\">" + aElement.getItem4() + "</h3>" + aElement.getItem5() + "</br></br></br></br></br></body></html>", "text/html", "UTF-8", null);
	    }
		    
	}
	
    /**
     * Maps each "key=label" entry from key to label, used here for the window title. An entry with
     * no "=" throws.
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
  	        sendIntent = new Intent();
	        sendIntent.setAction(Intent.ACTION_SEND);
	        // The subject joins the heading items item3 and item4 with a space.
	        sendIntent.putExtra(Intent.EXTRA_SUBJECT, currentElement.getItem3() + " " + currentElement.getItem4());
	        // The body wraps the same items in HTML, though the type is declared as text/plain.
	        sendIntent.putExtra(Intent.EXTRA_TEXT, "<html><head></head><body><h3 style=\"text-align:center;\">" + currentElement.getItem3() + "</h3><h3 style=\"text-align:center;\">" + currentElement.getItem4() + "</h3>" + currentElement.getItem5() + "</br></body></html>");
	        sendIntent.setType("text/plain");
	        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share_with)));
	        break;
	      
	    }

	    // Every item id, including ones not handled above, is reported as consumed.
	    return true;
	}

}
