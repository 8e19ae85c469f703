/*
 * Shows a full-screen offer to revive after a lost 2048 game, with the best and current scores, an
 * optional embedded ad image and a ten-second countdown. Every way out ends in onClick: the revive
 * button, the no-thanks button, the ad image, a cancel (back key or outside touch) and the timer
 * running out. onClick dismisses the dialog, stops the timer and hands the clicked view to the
 * caller's listener, or null for a cancel or a timeout. The caller sets the listener and both
 * scores before showing the dialog. A flag raised in onSaveInstanceState blocks clicks until the
 * dialog starts again.
 */
package minesweeper.Button.Mines.block2048;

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

public class Block2048ReviveDialog extends DialogFragment implements View.OnClickListener{
    /**
     * Receives the clicked view, or null when the player cancelled or the countdown ended, so a
     * null argument always means "no".
     */
    private View.OnClickListener onClickListener;
    private TextView reviveCounter;
    private CountDownTimer countTimer;
    private int bestScore;
    private int currentScore;

    /**
     * True from onSaveInstanceState until the next onCreateView or onStart; while it is set,
     * onClick neither dismisses the dialog nor notifies the listener, because dismiss() commits a
     * fragment transaction that the framework rejects once state is saved.
     */
    private boolean saveInstanceStateInProgress = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the framework (for example after a rotation) the dialog has no listener,
        // so its buttons could not reach the game: it is closed instead.
        if (onClickListener == null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        saveInstanceStateInProgress = false;

        // Window features must be requested before the dialog's content view is set, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setAttributes(params);

        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // These immersive flags hide the status and navigation bars so the dialog keeps the game's
        // full-screen look.
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);

        View v = inflater.inflate(R.layout.block_2048_revive_dialog, null);

        // choose ads or not
        Bitmap adsBitmap = EmbeddedOurAds.getBitmap();
        String url = EmbeddedOurAds.getGooglePlayUrl();
        // The ad appears only when both the image and its store URL are present; otherwise its
        // caption is made INVISIBLE, which keeps its space in the layout.
        if (adsBitmap != null && url != null) {
            ImageView adImage = v.findViewById(R.id.ourAdsImage);
            if (adImage != null) {
                adImage.setImageBitmap(adsBitmap);
                adImage.setClickable(true);
                // A tap on the ad goes through onClick like the buttons, so it also closes the
                // dialog and reaches the listener with the image view as its argument.
                adImage.setOnClickListener(this);
            }
            View adText2 = v.findViewById(R.id.adText2);
            if (adText2 != null) {
                adText2.setVisibility(View.VISIBLE);
            }
        } else {
            View adText2 = v.findViewById(R.id.adText2);
            if (adText2 != null) {
                adText2.setVisibility(View.INVISIBLE);
            }
        }

        // Being cancelable lets the back key or an outside touch reach onCancel, which is treated
        // as "no thanks".
        setCancelable(true);

        TextView textView = v.findViewById(R.id.bestScoreNumber);
        if (textView != null) {
            textView.setText(String.valueOf(bestScore));
        }
        textView = v.findViewById(R.id.currentScoreNumber);
        if (textView != null) {
            textView.setText(String.valueOf(currentScore));
        }

        RelativeLayout reviveButton = v.findViewById(R.id.reviveButton);
        if (reviveButton != null) {
            reviveButton.setOnClickListener(this);
        }

        Button noThanksButton = v.findViewById(R.id.cancelButton);
        if (noThanksButton != null) {
            noThanksButton.setOnClickListener(this);
        }

        View mainLayout = v.findViewById(R.id.themeMainLayout);
        if (mainLayout != null) {
            mainLayout.setBackground(MinesweeperPreferenceManager.getBackgroundDrawable(inflater.getContext()));
        }

        reviveCounter = v.findViewById(R.id.reviveCounter);
        // The timer ticks every 500 ms and the label truncates to whole seconds, so 9500 ms shows
        // 9 and 400 ms shows 0.
        final long time = 10000; // ten sec
        final long intervalTick = 500;
        countTimer = new CountDownTimer(time, intervalTick)
        {
            public void onTick(long millisUntilFinished)
            {
                if (reviveCounter != null) {
                    reviveCounter.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                }
            }
            public void onFinish()
            {
                // Cleared before onClick so cancelCountTimer skips a finished timer; if onClick is
                // ignored because state is saved, the null lets onStart replay the "no".
                countTimer = null;
                // click NO by force
                onClick(null);
            }
        };
        countTimer.start();

        return v;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
        // ignore clicks once the instance state has been saved
        if (!saveInstanceStateInProgress) {
            dismiss();

            // The timer is stopped before the listener runs, so a later tick or finish cannot call
            // onClick a second time and notify the listener twice.
            cancelCountTimer();

            if (onClickListener != null) {
                onClickListener.onClick(v);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // onClick cancels the timer again, which does nothing because the field is already null.
        cancelCountTimer();
        // cancel => no thanks
        onClick(null);
    }

    public void setBestScore(int bestScore) {
        this.bestScore = bestScore;
    }

    public void setCurrentScore(int currentScore) {
        this.currentScore = currentScore;
    }

    /**
     * Can be called more than once; nulling the field makes later calls do nothing.
     */
    private void cancelCountTimer() {
        if (countTimer != null) {
            countTimer.cancel();
            countTimer = null;
        }
    }
}
