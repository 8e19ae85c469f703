package minesweeper.Button.Mines.dialogs.rate;

import Dalmelix.Button.Mines.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import minesweeper.Button.Mines.AppMarketPlace;
import minesweeper.Button.Mines.structure.PlayActivity;

/**
 * The first request to rate the app. OK opens the store page; Later only closes the dialog.
 */
public class Rate1Dialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
        builder.setTitle(R.string.Like);
        builder.setIcon(R.drawable.star);
        builder.setMessage(R.string.RateMe);
        builder.setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppMarketPlace.startRateIntentNew(getActivity());
            }
        });
        builder.setNegativeButton(R.string.btnLater, null);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The game screen hides its bars again once the dialog is gone.
        if (getActivity() instanceof PlayActivity) {
            ((PlayActivity) getActivity()).hideBottomBar();
        }
    }
}
