/*
 * Board type dialog: it checks the radio button matching the stored board type and routes each
 * button click, and a cancel, through onClick. There the clicked button's board type is saved, the
 * outer listener is called and the dialog is dismissed.
 */
package minesweeper.Button.Mines.dialogs;

import Dalmelix.Button.Mines.R;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;

import minesweeper.Button.Mines.MinesweeperPreferenceManager;
import minesweeper.Button.Mines.structure.Model;

/**
 * Board type picker for the classic game. A choice is stored as the model board type setting,
 * then the listener (if any) receives the clicked view; a cancel passes null.
 */
public class GameBoardTypeDialog extends DialogFragment implements View.OnClickListener {
    private View.OnClickListener onClickListener;

    public GameBoardTypeDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Done before the view is attached, as requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Inflated without a parent; the returned view becomes the dialog's content.
        View v = inflater.inflate(R.layout.game_board_type_dialog, null);

        setCancelable(true);

        // The current setting starts checked.
        Model.BoardType current = MinesweeperPreferenceManager.getModelGameBoardType(inflater.getContext());
        int[] ids = {R.id.board_standard_rb, R.id.board_easy_9_9_rb, R.id.board_medium_16_16_rb, R.id.board_expert_30_16_rb};
        for (int id : ids) {
            RadioButton button = v.findViewById(id);
            // An id absent from the layout is skipped, so the other buttons still work.
            if (button != null) {
                // Model.getBoardType maps a button id to its board type, so only the button of the
                // stored type starts checked.
                button.setChecked(Model.getBoardType(id) == current);
                button.setOnClickListener(this);
            }
        }

        return v;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        // A null view comes from a cancel, which leaves the stored setting as it was.
        if (v != null) {
            MinesweeperPreferenceManager.setModelGameBoardType(v.getContext(), Model.getBoardType(v.getId()));
        }
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel goes through onClick with null, so the listener receives null.
        onClick(null);
    }
}
