package minesweeper.Button.Mines.dialogs;

import Dalmelix.Button.Mines.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Tells the player that enough wins have unlocked a bonus game on the start screen.
 */
public class UnlockBonusGameDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
        builder.setTitle(R.string.bonusUnlockedTitle);
        builder.setMessage(R.string.bonusUnlockedMessage);
        builder.setPositiveButton(R.string.btnOk, null);
        return builder.create();
    }
}
