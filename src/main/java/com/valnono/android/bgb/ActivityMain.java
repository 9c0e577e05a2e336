/*
 * Shows the top-level list of content bases, read from a string-array resource whose entries have
 * the form "key=label", and opens the table of contents for the tapped one. onCreate parses the
 * same array twice: parseStringVectorKeys gives the keys and parseStringVectorValues gives the
 * labels, both in resource order, so one list position indexes both vectors. The "night_mode"
 * shared preference picks the theme before the view is built. The options menu flips that
 * preference and restarts the activity so the new theme is applied.
 */
package com.valnono.android.bgb;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;
import java.util.Vector;

public class ActivityMain extends ListActivity {
	
	/**
	 * Labels shown in the list. Being static, the field is replaced on every onCreate.
	 */
	static Vector<String> nameList = null;
	/**
	 * Keys parallel to nameList: index i in both comes from resource entry i.
	 */
	static Vector<String> baseNameList = null;
	

    @Override
    public void onCreate(Bundle savedInstanceState) {

		// Get the shared preferences
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// setTheme runs before super.onCreate so that every view created afterwards uses the
		// chosen theme.
		if(sharedPreferences.getBoolean("night_mode", false)) {
			setTheme(R.style.AppThemeNight);
		}

		super.onCreate(savedInstanceState);

    	// Both vectors come from the same array in one pass order each, which keeps their indexes
    	// aligned.
    	baseNameList = parseStringVectorKeys(R.array.contentBaseNameList);
    	nameList = parseStringVectorValues(R.array.contentBaseNameList);

    	setListAdapter(new ArrayAdapter<String>(this, R.layout.list_main, nameList));

    	ListView listView = getListView();
    	listView.setTextFilterEnabled(true);
		listView.setDividerHeight(3);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intentTOC = new Intent(ActivityMain.this, ActivityViewTOC.class);                
                // The tapped position is used directly as an index into baseNameList. This works
                // because the adapter was built from nameList, which has the same order.
                intentTOC.putExtra("baseName", baseNameList.get(position));
                startActivity(intentTOC);
              
    	    }
    	});
		AppRater.app_launched(this);
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    }
    
    /**
     * Splits each entry at "=" and maps the part before it to the part after it, so "abc=Title"
     * becomes abc -> Title. A later duplicate key overwrites an earlier one. An entry with no "="
     * throws ArrayIndexOutOfBoundsException at splitResult[1], and only the text between the first
     * and second "=" is kept as the value.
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
     * Keeps only the part before the first "=". An entry with no "=" still contributes, with the
     * whole string as its key.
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
     * Keeps only the part after the first "=", in resource order. It throws
     * ArrayIndexOutOfBoundsException on an entry with no "=".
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
 

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		
		inflater.inflate(R.menu.main, menu);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		MenuItem menuItemNightMode = menu.findItem(R.id.night_mode);
		// The check mark is reset from the stored preference each time the menu is built, so it
		// always matches the theme currently in use.
		menuItemNightMode.setChecked(sharedPreferences.getBoolean("night_mode", false));

		
		return true;
		
	}
		
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		Intent intent;

		switch (item.getItemId()) { 
	      case R.id.night_mode:		    		
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = sharedPreferences.edit();
	    	// isChecked reports the state before this tap. Checked means night mode was on and is
	    	// now being turned off, so the stored value and the check mark are both set to the
	    	// opposite.
	    	if(item.isChecked()) {
	    		getApplication().setTheme(R.style.AppThemeNight);
				editor.putBoolean("night_mode", false);
				editor.apply();
	    		item.setChecked(false);
	    	} else {
	    		getApplication().setTheme(R.style.AppTheme);
				editor.putBoolean("night_mode", true);
				editor.apply();
	    		item.setChecked(true);
	    	}
	    	

	    	// Finishing and starting the same class makes onCreate run again, and that rereads
	    	// "night_mode" and applies the theme.
	    	finish();
	    	intent = new Intent(this, this.getClass());
	        startActivity(intent);
	    	
	        break;
	      
	      case R.id.about:
	        AboutDialog about = new AboutDialog(this);
	        about.setTitle(getResources().getString(R.string.about)); 
	        about.show();
	        break;
	    }
		
		// Every item id, handled or not, is reported as consumed.
		return true;

	}
}
