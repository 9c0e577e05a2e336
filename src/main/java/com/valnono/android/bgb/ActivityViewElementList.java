/*
 * Lists the hits of a search and opens the tapped one in ActivityViewElement. The intent carries
 * the base key, tab-separated search words and a parcelled list of SearchElement hits. onCreate
 * shows the words as one quoted, plus-joined line, builds one title per hit, and joins the block
 * numbers of all hits into a single tab-separated string. On a tap, the position is sent as
 * blockNumPos together with that string, so the viewer can page through every hit in this list's
 * order.
 */
package com.valnono.android.bgb;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnono.android.search.SearchElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class ActivityViewElementList extends ListActivity {

	
	String baseName;
	String resultFor;
	/**
	 * Tab-separated block numbers of all hits, in list order; it is forwarded unchanged to the
	 * viewer.
	 */
	String blocksNums;
	Vector<String> resultForWords;

	ArrayList<SearchElement> elementList;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Get the shared preferences
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		if(sharedPreferences.getBoolean("night_mode", false)) {
			setTheme(R.style.AppThemeNight);
		}
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewelementlist);

		Intent intent = getIntent();
		baseName = intent.getStringExtra("baseName");
		if(baseName!=null) {
	    	HashMap<String, String> nameBaseNameList = parseStringHashMap(R.array.contentBaseNameList);		
	    	String topTitle = nameBaseNameList.get(baseName);			
			if(topTitle!=null) {
	    		setTitle(topTitle);
			}
		}
		
		resultFor = intent.getStringExtra("resultFor");
		resultForWords = new Vector<String>();
		if(resultFor!=null) {
			// The first token gets a leading space and later tokens are joined with "+", so "a\tb"
			// becomes " \"a\"+\"b\"" after the label.
			boolean flagBegin = true;
			String resultForText = null;
			StringTokenizer aStringTokenizer = new StringTokenizer(resultFor, "\t", false); 
			while(aStringTokenizer.hasMoreTokens()) {
				String aToken = aStringTokenizer.nextToken();
				resultForWords.add(aToken);
				if(flagBegin) {
					resultForText = " \"" + aToken + "\"";
					flagBegin = false;
				} else { 
					resultForText += "+" + "\"" + aToken + "\"";
				}
			}
			((TextView) findViewById(R.id.resultfor)).setText(getResources().getString(R.string.resultfor) + resultForText);

		} else {
			((TextView) findViewById(R.id.resultfor)).setText(getResources().getString(R.string.resultfor) + "?");
		}
		
		elementList =  intent.getParcelableArrayListExtra("elements");

		boolean firstElement = true;
		StringBuffer sb = new StringBuffer();
		Vector<String> titleList = new Vector<String>();
		// The title and the block number of each hit are added in the same iteration, so list row
		// i matches token i of blocksNums.
		for(SearchElement aElement : elementList) {

			titleList.add(aElement.getItem3() + " " + aElement.getItem4());
			if(firstElement) {
				sb.append(aElement.getBlockNum());
				firstElement = false;
			} else {
				// Tabs are used as separators because ActivityViewElement splits on tabs. Blocks
				// 12 and 40 give "12\t40".
				sb.append("\t");
				sb.append(aElement.getBlockNum());
			}
		}
		
		// A stock Android single-line row layout shows one "item3 item4" title per hit.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titleList));

		blocksNums = sb.toString();

    	ListView listView = getListView();
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	    	Intent intent = new Intent(ActivityViewElementList.this, ActivityViewElement.class);
                intent.putExtra("baseName", baseName);
                intent.putExtra("resultFor", resultFor);
                intent.putExtra("blocksNums", blocksNums);
                // The position is the index into blocksNums, because the list and the string were
                // both built from elementList in the same order.
                intent.putExtra("blockNumPos", position);
                startActivity(intent);
    	    }
    	});
	
	}



    /**
     * Splits each entry at "=" into key and value. Duplicate keys keep the last value, and an
     * entry with no "=" throws.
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
    
    /**
     * Returns only the keys, in resource order.
     */
    public Vector<String> parseStringVectorKeys(int stringHashMapResourceId) {
        String[] stringArray = getResources().getStringArray(stringHashMapResourceId);
        Vector<String> output = new Vector<String>();
        String[] splitResult;

        for (String entry : stringArray) {
            splitResult = entry.split("=");
            output.add(splitResult[0]);
        }

        return output;
    }
    
    
    /**
     * Returns only the values. It throws ArrayIndexOutOfBoundsException on an entry with no "=".
     */
    public Vector<String> parseStringVectorValues(int stringHashMapResourceId) {
        String[] stringArray = getResources().getStringArray(stringHashMapResourceId);
        Vector<String> output = new Vector<String>();
        String[] splitResult;

        for (String entry : stringArray) {
            splitResult = entry.split("=");
            output.add(splitResult[1]);
        }

        return output;
    }
}
