package minesweeper.Button.Mines.dialogs;

import android.app.DialogFragment;
import android.content.DialogInterface;

/**
 * Theme picker of the bonus screens. The app has one theme, so only the listener its hosts
 * implement is used; a dismissed dialog tells a host that implements it.
 */
public class ThemeDialog extends DialogFragment {

    public interface ThemeChangeListener {
        void onThemeChanged();

        void onThemeDialogDismiss();

        void onBackgroundChanged();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof ThemeChangeListener) {
            ((ThemeChangeListener) getActivity()).onThemeDialogDismiss();
        }
    }
}
