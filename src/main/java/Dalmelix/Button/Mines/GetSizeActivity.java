/*
 * Lets the user choose the board cell size with a slider and previews it live on a table of sample
 * buttons. The saved size from default shared preferences becomes a slider position through
 * getSavedProgress. Every progress change runs computeCellSize, then applyCellSize. The save
 * button writes the computed size back under the key getSavedProgress reads, then closes the
 * screen.
 */
package Dalmelix.Button.Mines;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import java.lang.reflect.Constructor;

import minesweeper.Button.Mines.mCompatible;

public class GetSizeActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

	SeekBar seekBar;
	/**
	 * Slider position that maps to defaultCellSize. Every two steps change the size by one, and
	 * positions above it make cells larger, e.g. progress 41 gives defaultCellSize + 4.
	 */
	private int baseSize = 33;
	SharedPreferences prefs;
	
	
	// replaces the view's layout params with a new instance of the same type and the given size
	private void resizeView(View view, int newWidth, int newHeight) {
	    try {
	        ViewGroup.LayoutParams params = view.getLayoutParams();
	        // Null params, or a params class without a declared (int, int) constructor, end in the
	        // catch and leave the size unchanged. The new params carry only width and height, so
	        // other fields of the old params revert to constructor defaults.
	        Constructor constructor = params.getClass().getDeclaredConstructor(int.class, int.class);
	        ViewGroup.LayoutParams newParams = (ViewGroup.LayoutParams) constructor.newInstance(newWidth, newHeight);
	        view.setLayoutParams(newParams);

	    }catch(Exception e){
	        e.printStackTrace();
	    }
	}	
	
	protected float computeCellSize(){
		// Integer division truncates toward zero before negation. Progress 21 gives defaultCellSize -
		// 6, and progress 20 also gives defaultCellSize - 6 because (33-20)/2 is 6. Progress 33 gives
		// defaultCellSize.
		return mCompatible.defaultCellSize + -(baseSize - seekBar.getProgress())/2;
	}
	
	protected void applyCellSize(float size){
		// One pixel value is used for both sides, so cells stay square. Every table child is cast
		// to ViewGroup, so the layout must hold only rows.
		int s = mCompatible.getPixels(this, size);
        ViewGroup tableView = (ViewGroup) findViewById(R.id.gslTableLayout);
		for (int i = 0; i < tableView.getChildCount();i++ ){
			ViewGroup row = (ViewGroup) tableView.getChildAt(i);
			for (int j = 0; j < row.getChildCount();j++ ){
		    	View button = row.getChildAt(j);
				resizeView(button, s, s);
			}
		}	
	}
	
	protected int getSavedProgress(){
		float usedCellSize = prefs.getFloat("usedCellSize", mCompatible.usedCellSize);
		// This is the inverse of computeCellSize. A saved size of defaultCellSize - 6 gives progress
		// 33 - 12 = 21, so an odd slider distance comes back rounded to the even step.
		return (int)((baseSize - (mCompatible.defaultCellSize - usedCellSize)*2));
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.gslbuttonSaveSet:
			SharedPreferences.Editor edit = prefs.edit();
			// commit writes synchronously, so the value is stored before finish closes the screen.
			edit.putFloat("usedCellSize", computeCellSize());
			edit.commit();
			finish();
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to come first.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.getsizelayout);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		if(prefs.getBoolean("hideTitleBar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
					WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		else 
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		

		seekBar = (SeekBar) findViewById(R.id.gslseekBar1);
		seekBar.setOnSeekBarChangeListener(this);
		// The listener is attached first, so a changed progress resizes the cells through
		// onProgressChanged. The explicit apply below covers a saved progress equal to the current
		// one, which fires no callback.
		seekBar.setProgress(getSavedProgress());
		applyCellSize(computeCellSize());
		findViewById(R.id.gslbuttonSaveSet).setOnClickListener(this);
		
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		applyCellSize(computeCellSize());
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		
	}

}
