/*
 * Offers a revive after a loss: shows best and current score, an optional ad image, a revive
 * button and a cancel button, and counts down ten seconds on screen. Clicks, cancelling and the
 * countdown's end all meet in onClick, which dismisses, stops the timer and forwards the view to
 * the listener, with null meaning no revive was chosen. Two flags guard that path: one drops
 * clicks while the instance state is saved, the other drops them after the dialog was dismissed.
 * Scores must be set before the view is created, since they are read only there.
 */
package minesweeper.Button.Mines.dropnumber;

import Dalmelix.Button.Mines.R;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import minesweeper.Button.Mines.MinesweeperPreferenceManager;
import minesweeper.Button.Mines.embeddedourads.EmbeddedOurAds;

public class DropNumberReviveDialog extends DialogFragment implements View.OnClickListener {

    private View.OnClickListener onClickListener;

    /**
     * True between onSaveInstanceState and the next onStart or onCreateView; while true, onClick
     * does nothing.
     */
    private boolean saveInstanceStateInProgress = false;
    /**
     * Set by onDismiss so that a timer tick, cancel or click arriving after dismissal cannot
     * notify the listener a second time.
     */
    private boolean isDestroyed = false;

    /**
     * Non-null only while a countdown runs; onFinish and cancelCountTimer both set it to null,
     * which onStart reads as a timeout that still needs its answer.
     */
    private CountDownTimer countTimer;
    private TextView reviveCounter;
    /**
     * Read once in onCreateView; values set afterwards are not shown until the view is rebuilt.
     */
    private int bestScore;
    private int currentScore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A rebuilt view starts with clicks allowed again.
        saveInstanceStateInProgress = false;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.CENTER);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);

        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);

        View rootView = inflater.inflate(R.layout.drop_number_revive_dialog, null);

        Bitmap bitmap = EmbeddedOurAds.getBitmap();
        String googlePlayUrl = EmbeddedOurAds.getGooglePlayUrl();
        // The ad image is wired only when both its bitmap and its link exist; otherwise only the
        // caption is hidden.
        if (bitmap != null && googlePlayUrl != null) {
            ImageView ourAdsImg = (ImageView)rootView.findViewById(R.id.ourAdsImage);
            if (ourAdsImg != null) {
                ourAdsImg.setImageBitmap(bitmap);
                ourAdsImg.setClickable(true);
                // The ad shares onClick, so tapping it also dismisses, stops the countdown and
                // passes the ourAdsImage view to the listener.
                ourAdsImg.setOnClickListener(this);
            }

            View ourAdsText = rootView.findViewById(R.id.adText2);
            if (ourAdsText != null) {
                ourAdsText.setVisibility(View.VISIBLE);
            }
        } else {
            View ourAdsText = rootView.findViewById(R.id.adText2);
            if (ourAdsText != null) {
                // INVISIBLE keeps the caption's space, so the layout does not move without an ad.
                ourAdsText.setVisibility(View.INVISIBLE);
            }
        }

        setCancelable(true);

        TextView bestScroreTextView = (TextView)rootView.findViewById(R.id.bestScoreNumber);
        if (bestScroreTextView !=null) {
            // Shows whatever setBestScore stored, or 0 if it was never called.
            bestScroreTextView.setText(String.valueOf(bestScore));
        }

        TextView currentScoreTextView = (TextView)rootView.findViewById(R.id.currentScoreNumber);
        if (currentScoreTextView !=null) {
            currentScoreTextView.setText(String.valueOf(currentScore));
        }

        RelativeLayout reviveButton = (RelativeLayout)rootView.findViewById(R.id.reviveButton);
        if (reviveButton !=null) {
            // The revive control is a RelativeLayout, not a Button; the listener still receives it
            // as the clicked view.
            reviveButton.setOnClickListener(this);
        }

        Button cancelButton = (Button)rootView.findViewById(R.id.cancelButton);
        if (cancelButton !=null) {
            cancelButton.setOnClickListener(this);
        }

        View layout = rootView.findViewById(R.id.themeMainLayout);
        if (layout != null) {
            layout.setBackground(MinesweeperPreferenceManager.getBackgroundDrawable(inflater.getContext()));
        }

        reviveCounter = (TextView)rootView.findViewById(R.id.reviveCounter);

        // Ten seconds with a tick every 500 ms; each tick shows whole seconds left, rounded down,
        // so 9 600 ms shows 9 and the last ticks show 0.
        countTimer = new CountDownTimer(10000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (reviveCounter != null) {
                    reviveCounter.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                }
            }

            @Override
            public void onFinish() {
                // Cleared first so cancelCountTimer inside onClick finds no timer to cancel, and
                // so onStart can see that the timeout happened.
                countTimer = null;
                // A timeout is answered like a cancel: the listener gets a null view.
                onClick(null);
            }
        }.start();

        return rootView;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Until the dialog starts again, clicks are ignored, because dismissing after the state
        // is saved would throw.
        saveInstanceStateInProgress = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The state is no longer saved once the dialog starts again, so clicks count again.
        saveInstanceStateInProgress = false;
        // A timeout ignored while the state was saved left no timer: its "no" is given now.
        if (countTimer == null)
            onClick(null);
    }

    @Override
    public void onClick(View v) {
        // Either flag makes the call a no-op, so the listener is told at most once and never after
        // the state is saved.
        if (!saveInstanceStateInProgress && !isDestroyed) {
            // Dismiss comes before the listener call, so the listener runs after the dialog is
            // already on its way out and the timer is stopped.
            dismiss();
            this.cancelCountTimer();

            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The timer is stopped here as well, so no tick touches the view even when onClick is
        // skipped because the state is saved.
        this.cancelCountTimer();
        this.onClick(null);
    }

    /**
     * Must be called before the dialog is shown; the value is read only when the view is created.
     */
    public void setBestScore(int bestScore) {
        this.bestScore = bestScore;
    }

    public void setCurrentScore(int currentScore) {
        this.currentScore = currentScore;
    }

    /**
     * Safe to call twice: after the first call the field is null and nothing more happens.
     */
    private void cancelCountTimer() {
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Set before the superclass handles the dismissal, so any click that follows is ignored.
        isDestroyed = true;
        super.onDismiss(dialog);
    }
}
