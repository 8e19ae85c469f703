/*
 * Shows the screen for a won round. It reads the elapsed time in milliseconds from the launching
 * intent and draws it as four digit images. It then compares that time with the best time stored
 * in the default shared preferences, under a key built from the difficulty and opened-fields
 * extras. A faster time is shown as the new record and saved; a slower one keeps the stored record
 * and displays it instead; with no record or a tie, the time is just saved. The close button and a
 * full-size frame-animation view both finish the activity, and the animation is stopped in onStop.
 */
package minesweeper.Button.Mines;

import Dalmelix.Button.Mines.R;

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
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import minesweeper.Button.Mines.structure.PlayActivity;

public class WinActivity extends Activity {
	LinearLayout contentLayout;
	ImageView minutesTensImage, minutesOnesImage, secondsTensImage, secondsOnesImage;
	View animationView;
	/**
	 * Stays null if loading the frame animation runs out of memory in onCreate.
	 */
	AnimationDrawable animationDrawable;

	SharedPreferences preferences;

	public void showTime(long time) {
		// Converts milliseconds to whole seconds, then splits them into minute and second digits.
		// For example, 125000 ms gives 125 s, so s=5 and m=2, and the digits shown are 0 2 : 0 5.
		time /= 1000;

		long s = time % 60;
		long m = time / 60;

		long s2 = s / 10;
		long s1 = s - s2 * 10;

		long m2 = m / 10;
		long m1 = m - m2 * 10;

		if (m2 >= 100)
			m2 = 99;

		// Each digit is mapped to an image resource by PlayActivity.zeroResource.
		secondsOnesImage.setImageResource(PlayActivity.zeroResource((int) s1));
		secondsTensImage.setImageResource(PlayActivity.zeroResource((int) s2));
		minutesOnesImage.setImageResource(PlayActivity.zeroResource((int) m1));
		minutesTensImage.setImageResource(PlayActivity.zeroResource((int) m2));
	}

	/**
	 * Used when there is no earlier record or the times tie. It collapses both the record text and
	 * the second score frame to zero height so neither takes up space. The frame is made visible
	 * again but keeps zero height.
	 */
	private void resetScoreViews(){
		final View frameLayout = findViewById(R.id.frameLayout2);
		frameLayout.setVisibility(View.INVISIBLE);
		ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
		lp.height = 0;
		frameLayout.setLayoutParams(lp);
		
		final View textView = findViewById(R.id.textView3);
		// Zero height below keeps the text from leaving a gap.
		textView.setVisibility(View.INVISIBLE);
		lp = textView.getLayoutParams();
		lp.height = 0;
		textView.setLayoutParams(lp);
		
		frameLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the best time in the second display (the new one on a record), then animates the
	 * result.
	 */
	public void showTimeWithResult(long time, boolean isBestTime){
		// Same digit split as showTime, but the digits go to the second display set (the W2 ids),
		// which the fields do not hold.
		time /= 1000;

		long s = time % 60;
		long m = time / 60;

		long s2 = s / 10;
		long s1 = s - s2 * 10;

		long m2 = m / 10;
		long m1 = m - m2 * 10;

		if (m2 >= 100)
			m2 = 99;

		((ImageView) findViewById(R.id.W2TimeDysplayS1)).setImageResource(PlayActivity.zeroResource((int) s1));
		((ImageView) findViewById(R.id.W2TimeDysplayS2)).setImageResource(PlayActivity.zeroResource((int) s2));
		((ImageView) findViewById(R.id.W2TimeDysplayM1)).setImageResource(PlayActivity.zeroResource((int) m1));
		((ImageView) findViewById(R.id.W2TimeDysplayM2)).setImageResource(PlayActivity.zeroResource((int) m2));
		playResultAnimation(isBestTime);

	}
	
	public void playResultAnimation(boolean isBestTime){
		// Record case: the score frame is collapsed first, so only the record text animates. When
		// that animation ends, the text collapses, and the frame is expanded to wrap its content
		// and animated in turn.
		if (isBestTime){
			final View frameLayout = findViewById(R.id.frameLayout2);
			frameLayout.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
			lp.height = 0;
			frameLayout.setLayoutParams(lp);
			
			final View textView = findViewById(R.id.textView3);
			// A fresh Animation is loaded for each view, each with its own listener.
			Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translatescore);
			a.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					textView.setVisibility(View.INVISIBLE);
					ViewGroup.LayoutParams lp = textView.getLayoutParams();
					lp.height = 0;
					textView.setLayoutParams(lp);
					
					frameLayout.setVisibility(View.VISIBLE);
					ViewGroup.LayoutParams lp2 = frameLayout.getLayoutParams();
					lp2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					frameLayout.setLayoutParams(lp2);
					
					Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translatescore);
					a.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// Collapses the frame once its slide ends, so only the first time
							// display remains taking space.
							ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
							lp.height = 0;
							frameLayout.setLayoutParams(lp);
							frameLayout.setVisibility(View.INVISIBLE);
						}
					});
					
					frameLayout.startAnimation(a);
				}
			});
			textView.startAnimation(a);
					
	    } else {
			// Non-record case: the record text is collapsed and the label is switched to the
			// best-time string, because the second display here holds the stored best rather than
			// the new time. The frame then animates once and collapses.
			final View secTextView = findViewById(R.id.textView3);
			secTextView.setVisibility(View.INVISIBLE);
			ViewGroup.LayoutParams lp = secTextView.getLayoutParams();
			lp.height = 0;
			secTextView.setLayoutParams(lp);
			((TextView) findViewById(R.id.textView2)).setText(R.string.bestTime);
			
			final View frameLayout = findViewById(R.id.frameLayout2);
			Animation a = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translatescore);
			a.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
					lp.height = 0;
					frameLayout.setLayoutParams(lp);
					frameLayout.setVisibility(View.INVISIBLE);
				}
			});
			
			frameLayout.startAnimation(a);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; the framework throws if a window feature is requested
		// after content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.win);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The hideTitleBar preference defaults to true, so fullscreen is on unless it was set to
		// false.
		if (preferences.getBoolean("hideTitleBar", true))
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		contentLayout = (LinearLayout) findViewById(R.id.winll);

		Button buttonWIN1 = (Button) findViewById(R.id.buttonclosewin);

		// One listener serves both the close button and the animation view, so tapping either
		// finishes the activity.
		final View.OnClickListener closeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WinActivity.this.finish();
			}
		};
		
		buttonWIN1.setOnClickListener(closeListener);

		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		animationView = new View(this);
		// If the frame animation runs out of memory, the error is swallowed so the screen still
		// opens. onStop checks for the null drawable this can leave.
		try{
			animationView.setBackgroundResource(R.anim.animation);
			animationDrawable = (AnimationDrawable) animationView.getBackground();
			animationDrawable.start();
		}catch(OutOfMemoryError e){
		}
		animationView.setOnClickListener(closeListener);
		contentLayout.addView(animationView, p);

		secondsOnesImage = (ImageView) findViewById(R.id.WTimeDysplayS1);
		secondsTensImage = (ImageView) findViewById(R.id.WTimeDysplayS2);
		minutesOnesImage = (ImageView) findViewById(R.id.WTimeDysplayM1);
		minutesTensImage = (ImageView) findViewById(R.id.WTimeDysplayM2);
		Intent in = getIntent();
		// A missing extra gives 0, which is drawn as 00:00 and then treated like any other time
		// below.
		long t = in.getLongExtra("TimerMS", 0);
		showTime(t);
		
		// Can only turn fullscreen on; a false extra leaves whatever the preference check chose.
		if (in.getBooleanExtra("hideTitleBar", true))
		getWindow().setFlags(
		WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// the stored time is kept per difficulty and opened-fields setting
		String preferenceKey = "TimerMS" + in.getIntExtra("difficult", 0) + in.getIntExtra("fieldsOpend", 0);
 		
		// The key is plain concatenation, e.g. difficult 1 and fieldsOpend 0 give "TimerMS10". A
		// stored 0 means no record yet.
		long bestTime = preferences.getLong(preferenceKey, 0);
		
		// Strictly faster than the record: the new time goes to the second display with the record
		// animation and is saved below.
		if ((bestTime != 0 && t < bestTime)){
			showTimeWithResult(t, true);
		} else
			if ((bestTime != 0 && t > bestTime)){
			// Slower: the stored best is shown instead, and the early return skips saving, so the
			// record is kept.
			showTimeWithResult(bestTime, false);
			return;
		} else {
			// No record yet, or an exact tie: the comparison views are collapsed, and the time is
			// saved (a tie rewrites the same value).
			resetScoreViews();
		}
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(preferenceKey, t);
		// commit writes the value synchronously before onCreate returns.
		editor.commit();
	
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Null when the animation failed to load.
		if (animationDrawable != null){
			animationDrawable.stop();
		}
	}
	
	
}
