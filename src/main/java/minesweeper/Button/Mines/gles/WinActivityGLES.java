/*
 * Shows the win screen with the game time, the difficulty and the stored best time, and runs a GL
 * surface through a timer loop. onCreate reads the intent extras and applies fullscreen. It wires
 * taps to close the screen or open statistics, checks the record for minesweeper games and sets up
 * the renderer. It also adds the win to the shared statistics once per creation. onResume starts
 * reqRend, which reposts itself every 1000/FPS ms. onPause and onStop set RPause so the loop stops
 * at its next tick.
 */
package minesweeper.Button.Mines.gles;

import Dalmelix.Button.Mines.R;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import minesweeper.Button.Mines.DayStreak.DayStreakPreference;
import minesweeper.Button.Mines.PrefOptions;
import minesweeper.Button.Mines.StatisticsActivity;
import minesweeper.Button.Mines.structure.Model;
import minesweeper.Button.Mines.structure.Model.Gameplay;
import minesweeper.Button.Mines.structure.PlayActivity;
import minesweeper.Button.Mines.structure.Statistics;

public class WinActivityGLES extends Activity {
	TextView WTimeDisplayStr, W2TimeDisplayStr, DifficultyDisplayStr;
	
	private GLSurfaceView glSurfaceView;
	private GLRender render;
	
    LinearLayout llMain;
    SharedPreferences sPref;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wingles);
        Intent intent = getIntent();
        
        // Defaults to MINESWEEPER when the extra is absent.
        int gameplayOrdinal = intent.getIntExtra(
                PlayActivity.EXTRA_GAMEPLAY, Gameplay.MINESWEEPER.ordinal());
        Gameplay gameplay = Gameplay.values()[gameplayOrdinal];
    
        sPref = PreferenceManager.getDefaultSharedPreferences(this);

        if (sPref.getBoolean("hideTitleBar", true)) {
            getWindow().setFlags(
            		WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(
            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        llMain = (LinearLayout) findViewById(R.id.winll);
        
        View.OnClickListener closeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) { finish(); }
		};
		
		View.OnClickListener showStats = new View.OnClickListener() {
			@Override
			public void onClick(View v) { showStatistics(); }
		};
		
		Button newGameButton = (Button) findViewById(R.id.winNewGameButton);
		newGameButton.setOnClickListener(closeListener);
		
		// A tap anywhere on the parent layout also closes the screen.
		findViewById(R.id.mainParentLayout).setOnClickListener(closeListener);
		
		Button statsButton = (Button) findViewById(R.id.statisticsButton);
		statsButton.setOnClickListener(showStats);
		
		if (statsButton != null) {
			statsButton.setOnClickListener(showStats);
		}
        
		WTimeDisplayStr =  (TextView) WinActivityGLES.this.findViewById(R.id.WTimeDisplayStr);
		W2TimeDisplayStr =  (TextView) WinActivityGLES.this.findViewById(R.id.W2TimeDisplayStr);
		DifficultyDisplayStr = (TextView) WinActivityGLES.this.findViewById(R.id.DifficultyDisplayStr);
		
		DifficultyDisplayStr.setText(PrefOptions.difficultName(this, sPref));
		
		// A missing TimerMS extra shows as 0.
		long gameTime = intent.getLongExtra("TimerMS", 0);
		
		ShowTime(gameTime);
        
        // Driven by the intent extra rather than the preference. It can only turn fullscreen on,
        // never off.
        if (intent.getBooleanExtra("hideTitleBar", true)) {
            getWindow().setFlags(
            		WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        long lastGameTime;
        // Only minesweeper games read or write a record. For other gameplays the last-record view
        // is left as the layout sets it.
        if (gameplay == Gameplay.MINESWEEPER) {
            lastGameTime = checkRecords(intent, gameTime);
            ShowLastRecord(lastGameTime);
        }
        
		glSurfaceView = (GLSurfaceView) this.findViewById(R.id.glSurfaceId);
	    glSurfaceView.setPreserveEGLContextOnPause(true);
	    glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
	    glSurfaceView.setEGLContextClientVersion(2);
	    
	    glSurfaceView.setEGLConfigChooser(false);
	    // The last chooser set is the one used, so the multisample one comes after the simple one.
	    ConfigChooser = new Config3D888MSAA();
	    glSurfaceView.setEGLConfigChooser(ConfigChooser);
	    
	    // Config choosers must be set before setRenderer, and setRenderMode needs the renderer
	    // already set.
	    render = new GLRender(this);
	    glSurfaceView.setRenderer(render);
	    // Frames are drawn only when requestRender is called, which the reqRend loop does.
	    glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        Statistics stats = Statistics.getInstance();
        Model model = Model.getInstance();
        stats.setDifficulty(model.getDifficulty());
        stats.setGamesWon(stats.getGamesWon() + 1);
        long modelTime = model.getTime();
        // Adds this game's time to the stored value. The sum is not divided here.
        stats.setAverageTime(stats.getAverageTime() + modelTime);
        long bestTime = stats.getBestTime();
        // A best time of 0 or less counts as no record. With a best of 90000 and a game of 75000,
        // the best becomes 75000.
        if (bestTime <= 0 || bestTime > modelTime) {
            stats.setBestTime(modelTime);
        }
        int gamesWonInSeries = stats.getCurrentWinningSeries() + 1;
        stats.setCurrentWinningSeries(gamesWonInSeries);
        if (gamesWonInSeries > stats.getBestSeries()) {
            stats.setBestSeries(gamesWonInSeries);
        }

        // The streak screen is flagged only when setSolvedToday returns true.
        if (DayStreakPreference.setSolvedToday(this)) {
        	DayStreakPreference.setNeedToShowStreakActivity(this, true);
        }
        
    }

    @Override
    protected void onStop() {
        super.onStop();
        RPause = true;    	
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (sPref.getBoolean("hideTitleBar", true)) {
            getWindow().setFlags(
            		WindowManager.LayoutParams.FLAG_FULLSCREEN,
            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            		| View.SYSTEM_UI_FLAG_FULLSCREEN
            		| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            		| View.SYSTEM_UI_FLAG_LOW_PROFILE);
        } else {
            getWindow().clearFlags(
            		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The surface resumes before RPause is cleared and the loop restarts.
        glSurfaceView.onResume();
        RPause = false;
        
        reqRend();
        
    }

    @Override
    protected void onPause() {
    	super.onPause();
        glSurfaceView.onPause();
        RPause = true;
    }

    /**
     * The key joins "TimerMS", the difficult extra (default 1) and the fieldsOpend extra (default
     * 0); difficult 2 and fieldsOpend 0 give "TimerMS20". With a stored 60000 and a game of 45000,
     * the method stores 45000, shows the new-record text and returns 45000. A slower game writes
     * nothing and returns the stored time.
     */
    long checkRecords(Intent intent, long gameTime) {
        String key = "TimerMS" + intent.getIntExtra("difficult", 1) + intent.getIntExtra("fieldsOpend", 0);
    	long storedTime = sPref.getLong(key, 0);
    	
    	if (storedTime != 0 && gameTime < storedTime) {
    		SharedPreferences.Editor edit = sPref.edit();
        	edit.putLong(key, gameTime);
        	edit.apply();
        	TextView newrecord = (TextView) this.findViewById(R.id.ExcellentWin);
            newrecord.setText(R.string.newRecord);
            newrecord.setTextColor(getResources().getColor(R.color.newRecordColor));
            return gameTime;
        } else if (storedTime == 0 || gameTime <= storedTime) {
        	SharedPreferences.Editor edit = sPref.edit();
        	edit.putLong(key, gameTime);
        	edit.apply();
        	return storedTime;
        }
    	return storedTime;
    }

	private Config3D888MSAA ConfigChooser;

	private Handler mHandler = new Handler();
	private Boolean RPause = false;
	/**
	 * The delay uses integer division: 1000/60 is 16 ms.
	 */
	private int FPS = 60;
	
	void reqRend() {
		// Dropping any pending tick first keeps one loop running, even when reqRend is called
		// again from onResume.
		mHandler.removeCallbacks(mDrawRa);
		
		if(!RPause)
		{
			mHandler.postDelayed(mDrawRa, 1000/FPS);
			glSurfaceView.requestRender();
		}
	}

    /**
     * Re-enters reqRend on each tick, so the loop continues until RPause is true.
     */
    private final Runnable mDrawRa = new Runnable() {
        public void run() {
        	reqRend();
        }
     };
    
    public void ShowTime(long time) {
    	WTimeDisplayStr.setText(PlayActivity.getTimeStr(time));
    }

    public void ShowLastRecord(long time) {
    	W2TimeDisplayStr.setText(PlayActivity.getTimeStr(time));
    }

    private void showStatistics() {
    	Intent intent = new Intent(this, StatisticsActivity.class);
    	startActivity(intent);
    }
}
