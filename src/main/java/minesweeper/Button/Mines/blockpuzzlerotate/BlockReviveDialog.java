/*
 * Offers the player a revive after a loss, showing best and current score and counting down ten
 * seconds. setBestScore and setCurrentScore must be called before the view is built, because the
 * numbers are copied into the text views only there. The revive area, the cancel button, a cancel
 * and the timer's end all lead to onClick, which dismisses, stops the timer and forwards the view
 * to the listener. The timeout and a cancel both forward null.
 */
package minesweeper.Button.Mines.blockpuzzlerotate;

import Dalmelix.Button.Mines.R;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import minesweeper.Button.Mines.MinesweeperPreferenceManager;

public class BlockReviveDialog extends DialogFragment implements View.OnClickListener{

    private View.OnClickListener onClickListener ;
    /**
     * Set once state is saved. Clicks are then ignored, because dismiss() would throw after
     * onSaveInstanceState. It is cleared when the dialog starts again or the view is rebuilt.
     */
    private boolean saveInstanceStateInProgress = false;

    /**
     * Scores to display; read only when the view is built, so later changes do not reach a dialog
     * already shown.
     */
    private int currentScore;
    private int bestScore;

    private TextView reviveCounter;
    private CountDownTimer countTimer;


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        saveInstanceStateInProgress = false;

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.CENTER);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.block_revive_dialog, null);

        setCancelable(true);

        TextView textView = view.findViewById(R.id.bestScoreNumber);
        if(textView != null){
            textView.setText(String.valueOf(bestScore));
        }
        textView = view.findViewById(R.id.currentScoreNumber);
        if(textView != null){
            textView.setText(String.valueOf(currentScore));
        }

        RelativeLayout relativeLayout = view.findViewById(R.id.reviveButton);
        if(relativeLayout != null){
            relativeLayout.setOnClickListener(this);
        }
        Button button = view.findViewById(R.id.cancelButton);
        if(button != null){
            button.setOnClickListener(this);
        }

        View mainLayout = view.findViewById(R.id.themeMainLayout);
        if(mainLayout != null){
            mainLayout.setBackground(MinesweeperPreferenceManager.getBackgroundDrawable(inflater.getContext()));
        }

        reviveCounter = view.findViewById(R.id.reviveCounter);
        // Ticks every 500 ms over 10000 ms; toSeconds truncates, so 9600 ms left shows 9 and a
        // tick with 700 ms left shows 0.
        countTimer = new CountDownTimer(10000, 500){
            @Override
            public void onTick(long millisUntilFinished) {
                if(reviveCounter != null){
                    reviveCounter.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)));
                }
            }
            @Override
            public void onFinish() {
                // Cleared before onClick so cancelCountTimer does not cancel the timer that is
                // finishing, and so onStart can tell that a timeout came while clicks were
                // ignored.
                countTimer = null;
                onClick(null);
            }
        };
        countTimer.start();

        return view;
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.saveInstanceStateInProgress = true;
    }

    @Override public void onStart() {
        super.onStart();
        saveInstanceStateInProgress = false;
        // A timeout ignored while the state was saved left no timer: its "no" is given now.
        if (countTimer == null)
            onClick(null);
    }

    @Override public void onDestroyView() {
        // A dialog removed without a click or cancel must not be dismissed later by the timer.
        cancelCountTimer();
        super.onDestroyView();
    }

    @Override public void onClick(View v) {

        // The dialog is dismissed and the timer stopped before the listener runs, so no later
        // timeout can report a second choice after this one.
        if(!saveInstanceStateInProgress){
            dismiss();
            cancelCountTimer();
            if(onClickListener != null){
                onClickListener.onClick(v);
            }
        }
    }

    @Override public void onCancel(DialogInterface dialog) {
        // Stopping the timer first keeps its finish from reporting a second null click after the
        // cancel.
        cancelCountTimer();
        onClick(null);
    }

    public void setBestScore(int bestScore){
        this.bestScore = bestScore;
    }

    public void setCurrentScore(int currentScore){
        this.currentScore = currentScore;
    }

    /**
     * Does nothing when no timer runs, so click, cancel and view teardown can all call it.
     */
    private void cancelCountTimer(){
        if(countTimer != null){
            countTimer.cancel();
            countTimer = null;
        }
    }
}
