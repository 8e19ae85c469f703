/*
 * Start menu where three buttons store a difficulty code in default shared preferences and a
 * fourth opens the settings screen. finish runs after every click this listener receives, so the
 * menu closes whichever button was pressed.
 */
package Dalmelix.Button.Mines;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

public class StartActivity extends Activity implements View.OnClickListener{
	
	SharedPreferences prefs;

	@Override
	public void onClick(View v) {
		
		SharedPreferences.Editor edit = prefs.edit();
		
		switch(v.getId()){
            case R.id.buttoneasy:
            	edit = prefs.edit();
            	// buttoneasy, buttonmedium and buttonhard store "1", "2" and "3" as strings under
            	// difficultStr, committed before the activity finishes.
            	edit.putString("difficultStr", "1");
            	edit.commit();
            	break;
            case R.id.buttonmedium:
            	edit = prefs.edit();
            	edit.putString("difficultStr", "2");
            	edit.commit();
    			break;
            case R.id.buttonhard:
            	edit = prefs.edit();
            	edit.putString("difficultStr", "3");
            	edit.commit();
    			break;
            case R.id.button4:
            	startActivity(new Intent(this, PrefOptions.class));
    			break;

		}
		// This also runs for the settings button, so PrefOptions opens while the menu itself
		// closes, and leaving settings returns to whatever was behind the menu.
		finish();		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.startactivity);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		findViewById(R.id.buttoneasy).setOnClickListener(this);
		findViewById(R.id.buttonmedium).setOnClickListener(this);
		findViewById(R.id.buttonhard).setOnClickListener(this);
		findViewById(R.id.button4).setOnClickListener(this);
		
	}
	

}
