package minesweeper.Button.Mines.dialogs;

import Dalmelix.Button.Mines.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks whether a finished daily game should be played again. Yes calls the host activity, which
 * must implement RestartYesNoListener; No only closes the dialog.
 */
public class RestartSureDialog extends DialogFragment {

    public interface RestartYesNoListener {
        void onRestartYes();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogCustom);
        builder.setMessage(R.string.restartSure);
        builder.setPositiveButton(R.string.btnYes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((RestartYesNoListener) getActivity()).onRestartYes();
            }
        });
        builder.setNegativeButton(R.string.btnNo, null);
        return builder.create();
    }
}
