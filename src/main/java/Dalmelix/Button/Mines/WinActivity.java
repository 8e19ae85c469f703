/*
 * Result screen shown after a win. It draws the finishing time from the TimerMS extra as four
 * digit images and compares it with the best time stored for the difficulty and opened-fields
 * pair. A faster time is saved and shown with the record animation. A slower one shows the stored
 * best without it. Otherwise the best-time area is hidden and this time is saved. A frame-animated
 * background view joins the winll container. Taps on it or on the close button finish the
 * activity, and onStop halts the animation.
 */
package Dalmelix.Button.Mines;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import minesweeper.Button.Mines.structure.PlayActivity;

public class WinActivity extends Activity{
	
	LinearLayout container;
	/**
	 * Digit images of the finishing time, filled by setTimeDigits. showTime writes to a separate
	 * row that it looks up by id on each call.
	 */
	ImageView secondsOnesView;
	ImageView secondsTensView;
	ImageView minutesOnesView;
	ImageView minutesTensView;
	AnimationDrawable backgroundAnimation;
	View animatedBackground;
	
	SharedPreferences prefs;
	
	/**
	 * Both views are collapsed to zero height so they take no space. frameLayout2 is then made
	 * visible again, but its height stays 0.
	 */
	private void hideTimeViews(){
        View frame = findViewById(R.id.frameLayout2);
		frame.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams params = frame.getLayoutParams();
		params.height = 0;
		frame.setLayoutParams(params);
		frame = findViewById(R.id.textView3);
		frame.setVisibility(View.INVISIBLE);
        params = frame.getLayoutParams();
		params.height = 0;
		frame.setLayoutParams(params);
		
		frame = findViewById(R.id.frameLayout2);
		frame.setVisibility(View.VISIBLE);
		
	}

	public void setTimeDigits(long time) {


        // Milliseconds become whole seconds. d_m_2 and d_m_1 hold the minute digits, and d_s_2 and
        // d_s_1 the second digits. 754000 ms is 754 s, which is 12 min 34 s, giving
        // digits 1, 2, 3, 4.
        time = time/1000;
        long d_m_2 = time / 60;
        long d_m_1 = d_m_2 % 10;
        d_m_2 /= 10;
        long d_s_2 = time % 60;
        long d_s_1 = d_s_2 % 10;
        d_s_2 /= 10;

        // d_m_2 holds total minutes divided by ten, so it reaches the cap of 99 only at 1000
        // minutes or more.
        if (d_m_2 >= 100) d_m_2 = 99;

        secondsOnesView.setImageResource(PlayActivity.zeroResource((int)d_s_1));
        secondsTensView.setImageResource(PlayActivity.zeroResource((int)d_s_2));
        minutesOnesView.setImageResource(PlayActivity.zeroResource((int)d_m_1));
        minutesTensView.setImageResource(PlayActivity.zeroResource((int)d_m_2));


    }

    /**
     * Uses the same digit split as setTimeDigits but fills the W2 digit row, then runs the result
     * animation. For example, 65000 ms gives minute digits 0 and 1 and second digits 0 and 5.
     */
    public void showTime(long time, boolean animation) {


        time = time/1000;
        long d_m_2 = time / 60;
        long d_m_1 = d_m_2 % 10;
        d_m_2 /= 10;
        long d_s_2 = time % 60;
        long d_s_1 = d_s_2 % 10;
        d_s_2 /= 10;

        if (d_m_2 >= 100) d_m_2 = 99;

        ImageView i = (ImageView) findViewById(R.id.W2TimeDysplayS1);
        i.setImageResource(PlayActivity.zeroResource((int)d_s_1));
        i = (ImageView) findViewById(R.id.W2TimeDysplayS2);
        i.setImageResource(PlayActivity.zeroResource((int)d_s_2));
        i = (ImageView) findViewById(R.id.W2TimeDysplayM1);
        i.setImageResource(PlayActivity.zeroResource((int)d_m_1));
        i = (ImageView) findViewById(R.id.W2TimeDysplayM2);
        i.setImageResource(PlayActivity.zeroResource((int)d_m_2));

        animateResult(animation);
    }

    public void animateResult(boolean animation){
        if(animation == true){

            View frame = findViewById(R.id.frameLayout2);
            frame.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = frame.getLayoutParams();
            params.height = 0;
            frame.setLayoutParams(params);
        
            frame = findViewById(R.id.textView3);
            final View textView = frame;

            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translatescore);
            anim.setAnimationListener(new Animation.AnimationListener(){
				@Override
				public void onAnimationEnd(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {	
				}
				@Override
				public void onAnimationStart(Animation animation) {		
					((TextView) findViewById(R.id.textView2)).setText(R.string.newBestTime);
					textView.setVisibility(View.INVISIBLE);
        			ViewGroup.LayoutParams params = textView.getLayoutParams();
        			params.height = 0;
        			textView.setLayoutParams(params);
                    View f = findViewById(R.id.frameLayout2);
        			f.setVisibility(View.VISIBLE);
			}            	
		});
            frame.startAnimation(anim);
        }
        else{
            // Without the record animation, textView3 is collapsed at once, the label reads
            // bestTime, and translatescore runs on frameLayout2 instead.
            View frame = findViewById(R.id.textView3);
            frame.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = frame.getLayoutParams();
            params.height = 0;
            frame.setLayoutParams(params);
            ((TextView) findViewById(R.id.textView2)).setText(R.string.bestTime);

            frame = findViewById(R.id.frameLayout2);
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translatescore);

            anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});

            frame.startAnimation(anim);
        }
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.win);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		if(prefs.getBoolean("hideTitleBar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
					                         WindowManager.LayoutParams.FLAG_FULLSCREEN);   
		else 
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		
		container = (LinearLayout)findViewById(R.id.winll);
		
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		};

        Button close_button = (Button)findViewById(R.id.buttonclosewin);
        close_button.setOnClickListener(listener);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( 
				LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT); 
		animatedBackground = new View(this);
		// If loading the frame animation throws OutOfMemoryError, the error is swallowed and the
		// screen opens with a plain view. backgroundAnimation then stays null, which onStop
		// checks.
		try{
		animatedBackground.setBackgroundResource(R.anim.animation);
		
		backgroundAnimation = (AnimationDrawable) animatedBackground.getBackground();
		backgroundAnimation.start();
		}catch(OutOfMemoryError e){
		}
		
		// The background view shares the close listener, so tapping it also finishes the activity.
		animatedBackground.setOnClickListener(listener);
		container.addView(animatedBackground, lp);
				
		secondsOnesView = (ImageView) findViewById(R.id.WTimeDysplayS1);
		secondsTensView = (ImageView) findViewById(R.id.WTimeDysplayS2);
		minutesOnesView = (ImageView) findViewById(R.id.WTimeDysplayM1);
		minutesTensView = (ImageView) findViewById(R.id.WTimeDysplayM2);
		
        Intent in = getIntent();
        long timerMs = in.getLongExtra("TimerMS", 0);
        setTimeDigits(timerMs);
   
        // This extra can only switch full screen on. It never clears a flag set from the
        // hideTitleBar preference above.
        if(in.getBooleanExtra("hideTitleBar", true) == true)
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        
        // The left operand is a string, so both ints are appended as text rather than added, e.g.
        // difficult 2 and fieldsOpend 80 give the key TimerMS280.
        String preferenceKey = "TimerMS" + in.getIntExtra("difficult", 0)
        		               +in. getIntExtra("fieldsOpend", 0);


        long best;
        // A stored 0 means no record yet. A lower time is a new record and is saved and shown
        // with the animation.
        if((best = prefs.getLong(preferenceKey, 0))!= 0 && timerMs < best){
        	showTime(timerMs, true);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(preferenceKey, timerMs);
            edit.commit();
        }
        else if(best != 0 && timerMs > best){
        	showTime(best, false);
        }
        else{
        	// Reached when no record is stored or the time equals the record. Either way the
        	// best-time area is hidden and this time is written, which for a tie rewrites the same
        	// value.
        	hideTimeViews();
      	    SharedPreferences.Editor edit = prefs.edit();
        	edit.putLong(preferenceKey, timerMs);
        	edit.commit();
        }

	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// backgroundAnimation is null when loading the animation failed, and this check keeps
		// onStop from throwing.
		if(backgroundAnimation!=null)
		    backgroundAnimation.stop();
	}

}
