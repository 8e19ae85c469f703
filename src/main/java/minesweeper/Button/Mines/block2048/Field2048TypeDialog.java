package minesweeper.Button.Mines.block2048;

import Dalmelix.Button.Mines.R;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import minesweeper.Button.Mines.MinesweeperPreferenceManager;

/**
 * Shows a full-screen choice of board size with three buttons, Field4x4, Field5x5 and Field6x6.
 * Each button sends its own view to the caller's listener, which tells the size apart by that
 * view, and then the dialog is dismissed. A cancel sends null instead. The listener must be set
 * before the dialog is shown; a dialog the framework re-creates without one closes itself in
 * onCreate.
 */
public class Field2048TypeDialog extends DialogFragment implements View.OnClickListener{
    private View.OnClickListener onClickListener;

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
        // Window features must be requested before the dialog's content view is set, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;

        getDialog().getWindow().setAttributes(params);

        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);

        View v = inflater.inflate(R.layout.block_2048_field_type_dialog, null);

        // Being cancelable lets the back key or an outside touch reach onCancel, which reports
        // null to the listener.
        setCancelable(true);

        Button button = v.findViewById(R.id.Field4x4);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = v.findViewById(R.id.Field5x5);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = v.findViewById(R.id.Field6x6);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View mainLayout = v.findViewById(R.id.themeMainLayout);
        if (mainLayout != null) {
            mainLayout.setBackground(MinesweeperPreferenceManager.getBackgroundDrawable(inflater.getContext()));
        }

        return v;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before dismiss, unlike in the revive dialog, so it sees the dialog
        // still attached.
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is reported as a click with no view, so the listener receives null rather than
        // one of the size buttons.
        onClick(null);
    }
}
