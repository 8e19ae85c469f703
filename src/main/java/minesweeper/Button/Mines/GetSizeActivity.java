/*
 * Lets the user pick the minefield cell size with a seek bar, resizes a preview grid as the bar
 * moves, and saves the result under usedCellSize. onCreate places the bar from the saved size,
 * each progress change resizes the preview, and the save button stores the size and closes the
 * activity. getNewCellSize and getPositionByCellSize convert between progress and size, with
 * position 33 standing for mCompatible.defaultCellSize.
 */
package minesweeper.Button.Mines;

import Dalmelix.Button.Mines.R;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import java.lang.reflect.Constructor;

public class GetSizeActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	/**
	 * A running product of every pinch step since the activity started; it is never reset to 1.
	 */
	private float mScaleFactor = 1f;
	SharedPreferences sPref;
	SeekBar mSeekBar;

	private int defaultSeekBarPosition = 33;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//No title for the activity
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.getsizelayout);

		sPref = PreferenceManager.getDefaultSharedPreferences(this); 
		// Full screen is used unless the hideTitleBar preference has been set to false.
		if(sPref.getBoolean("hideTitleBar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mSeekBar = ((SeekBar)findViewById(R.id.gslseekBar1));
		mSeekBar.setOnSeekBarChangeListener(this);
    	// The bar must be placed before the first preview, because getNewCellSize reads its
    	// progress.
    	mSeekBar.setProgress(getPositionByCellSize());

    	setPreviewCellSize(getNewCellSize());

		findViewById(R.id.gslbuttonSaveSet).setOnClickListener(this);
	}
	
	public void setGestueDetector(){
		
		final ScaleGestureDetector sGD= new ScaleGestureDetector(this,
				new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mScaleFactor *= detector.getScaleFactor();

				// Multiplies the current progress by the running product rather than by this
				// step's factor, so each step of one pinch builds on the earlier ones.
				mSeekBar.setProgress((int)(mSeekBar.getProgress()*mScaleFactor));

				Log.d("MyLogs","mScaleFactor="+mScaleFactor);
				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
			}
		});
		final View view= findViewById(R.id.gslTableLayout);
		if(view!=null)
			view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Moves the event to raw screen coordinates before the detector sees it.
				event.setLocation(event.getRawX(), event.getRawY());

				return sGD.onTouchEvent(event);
			}
		});
	
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		setPreviewCellSize(getNewCellSize());
	}
	
	protected float getNewCellSize() {
		// Integer division truncates toward zero. Progress 41 gives -(-8)/2 = 4, so the size is
		// defaultCellSize+4. Progress 30 gives -3/2 = -1, and progress 34 gives 0, so 33 and 34
		// both give the default size.
		return mCompatible.defaultCellSize + (-(defaultSeekBarPosition-mSeekBar.getProgress())/2);
	}
	
	protected int getPositionByCellSize() {
		// Inverts getNewCellSize: a saved size of defaultCellSize+4 gives 33+8 = 41. When nothing
		// has been saved, mCompatible.usedCellSize is used instead.
		return (int)(defaultSeekBarPosition-(mCompatible.defaultCellSize-sPref.getFloat("usedCellSize", mCompatible.usedCellSize))*2);
	}

	protected void setPreviewCellSize(float fSize) {
		int newCellSizeInPixels = mCompatible.getPixels(this, fSize);
		ViewGroup previewTable = (ViewGroup) findViewById(R.id.gslTableLayout);
		// Expects every child of the table to be a row ViewGroup, and makes every cell a square of
		// the new pixel size.
		for(int i = 0; i < previewTable.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) previewTable.getChildAt(i);
			for(int j = 0; j < row.getChildCount(); j++) {
				View v = row.getChildAt(j);
				resizeView(v, newCellSizeInPixels, newCellSizeInPixels);

			}
		}
	}

	private void resizeView(View view, int newWidth, int newHeight) {
		try {
		    ViewGroup.LayoutParams lp = view.getLayoutParams();
		    java.lang.Class<?> cls = lp.getClass();
		    // Builds new params of the view's own LayoutParams class, so the parent still gets the
		    // kind it expects. Only width and height are passed, so every other field starts from
		    // that constructor's defaults.
		    Constructor<?> cons = cls.getDeclaredConstructor(int.class, int.class);
		    view.setLayoutParams((ViewGroup.LayoutParams)cons.newInstance(newWidth, newHeight));
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.gslbuttonSaveSet){
			SharedPreferences.Editor editor = sPref.edit();
			// Writes the value that getPositionByCellSize reads the next time this screen opens.
			// apply saves it in the background, so finish does not wait for the write.
			editor.putFloat("usedCellSize", getNewCellSize());
			editor.apply();
			finish();
		}
	}

}
