/*
 * Shows the second hammer's offer in a full-width, untitled, full-screen dialog: an ad button plus
 * two coin buttons, with prices taken from ModelDn's HAMMER_TWO constants. All three buttons feed
 * this fragment's onClick, which passes the view to the registered listener and then dismisses.
 * Cancelling by back press or outside tap reaches the listener as a null view.
 */
package minesweeper.Button.Mines.dropnumber;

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
import android.widget.TextView;

public class DropNumberHammersTwoDialog extends DialogFragment implements View.OnClickListener {

    private View.OnClickListener onClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the content view exists; DialogFragment attaches the inflated view only
        // after this method returns, and a later request would fail.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.CENTER);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // MATCH_PARENT width is applied by writing the changed attributes back to the window,
        // which makes the dialog as wide as the screen.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);

        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);

        View rootView = inflater.inflate(R.layout.drop_number_hammers_two_dialog, null);

        setCancelable(true);

        Button showAdButton = (Button)rootView.findViewById(R.id.showAdButton);
        if (showAdButton !=null) {
            showAdButton.setOnClickListener(this);
        }

        Button hammer100CoinButton = (Button)rootView.findViewById(R.id.hammer100CoinButton);
        if (hammer100CoinButton !=null) {
            hammer100CoinButton.setOnClickListener(this);
        }

        TextView costTextView = (TextView)rootView.findViewById(R.id.coin100Text);
        if (costTextView !=null) {
            // HAMMER_TWO_100_COINS is 100 and HAMMER_TWO_250_COINS is 250, so the two labels read
            // 100 and 250.
            costTextView.setText(String.valueOf(ModelDn.HAMMER_TWO_100_COINS));
        }

        Button hammer250CoinButton = (Button)rootView.findViewById(R.id.hammer250CoinButton);
        if (hammer250CoinButton !=null) {
            hammer250CoinButton.setOnClickListener(this);
        }

        TextView cost2TextView = (TextView)rootView.findViewById(R.id.coin250Text);
        if (cost2TextView !=null) {
            cost2TextView.setText(String.valueOf(ModelDn.HAMMER_TWO_250_COINS));
        }


        return rootView;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        // Each button passes itself, so the listener decides the action from the view; null
        // arrives only from onCancel.
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }

        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel goes through the click path with no view, which notifies the listener and
        // dismisses.
        this.onClick(null);
    }
}
