/*
 * Settings screen built from the prefoptions XML resource. On create it shows each stored list
 * preference's current entry as its summary and registers this activity as that preference's
 * change listener. It also applies and watches the hideTitleBar full-screen flag, and routes the
 * setcellsize item to GetSizeActivity. onPreferenceChange then keeps list summaries in step with
 * new choices. For adTypeStr, picking the remove-ads entry launches a store page instead of saving
 * the value.
 */
package Dalmelix.Button.Mines;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import java.util.Map;

public class PrefOptions extends PreferenceActivity implements 
	Preference.OnPreferenceChangeListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefoptions);
		setTitle(R.string.Settings);
		SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
	    // Only keys present in shared preferences are visited. A stored key with no preference on
	    // this screen gives null from findPreference, which isInstance rejects.
	    for(Map.Entry<String,?> entry : prefs.getAll().entrySet()){
	    
	    	//set summary & listener for all ListPreferences
	    	Class<ListPreference> listPreferenceClass = ListPreference.class;
	    	Preference preference = findPreference (entry.getKey());
	    	if (listPreferenceClass.isInstance(preference)){
                ListPreference listPreference = (ListPreference)preference;
			    listPreference.setSummary(listPreference.getEntry());
			    listPreference.setOnPreferenceChangeListener(this);
	    	}
	   
	    }
	    
        // hide title bar on launch
        CheckBoxPreference hideTitleBar =  (CheckBoxPreference)this.findPreference("hideTitleBar");
        if(hideTitleBar.isChecked()){
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);   
        }
        //lisennerig here for action after check or uncheck
        hideTitleBar.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			@Override
			public boolean onPreferenceChange(Preference changedPreference, Object newValue) {
				// Returning true lets the new checked state be saved. The flag is set or cleared
				// on this settings window immediately.
				if((Boolean) newValue)
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		                         WindowManager.LayoutParams.FLAG_FULLSCREEN);   
				else 
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
				
				return true;
			}
		});
        
        //button - go to the cell size activity
        Preference buttonPref =  this.findPreference("setcellsize");  
        buttonPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
            	// Inside the anonymous listener, this is the listener rather than the activity, so
            	// the intent is built from the application context.
            	startActivity(new Intent(getApplicationContext(), GetSizeActivity.class));
            	return true;			
			}
		});
	}

	// set summary if button is changed + opens the market page after "remove ads" chosen
	@Override
	public boolean onPreferenceChange(Preference preference, Object s) {
	  	
		Class<ListPreference> listPreferenceClass = ListPreference.class;
    	if (listPreferenceClass.isInstance(preference)){
            ListPreference listPreference = (ListPreference)preference;
            
            // The chosen value is mapped to its visible entry text and compared with the removeAds
            // string, so the match depends on the displayed label, not the stored value.
            if(listPreference.getKey().equals("adTypeStr")){
                int index = listPreference.findIndexOfValue((String) s);
				String entry = (String) listPreference.getEntries()[index];
				
				if (getResources().getString(R.string.removeAds).equals(entry)){
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=Dalmelix.NoAds.Mines")));
                    // Returning false rejects the change, so the stored ad type and its summary
                    // stay as they were while the store page opens.
                    return false;
				}
                
            }
            
        	// The new value must be one of the list's entry values, because its index is used
        	// directly into the entries array.
        	int index = listPreference.findIndexOfValue((String) s);
            listPreference.setSummary(listPreference.getEntries()[index]);  		
    	}
    	// Any preference that is not a ListPreference is accepted without a summary change.
    	return true;
	}

}
