/*
 * Shows a full-width, untitled, full-screen dialog for the first hammer, with an ad button and two
 * coin buttons whose price labels come from ModelDn's HAMMER_ONE constants. Every button is wired
 * to this fragment's own onClick, which passes the pressed view to the listener given to
 * setOnClickListener and then dismisses. A back press or outside tap reaches onCancel and is
 * forwarded the same way with a null view.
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

public class DropNumberHammersOneDialog extends DialogFragment implements View.OnClickListener {

    private View.OnClickListener onClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features are only honoured before the dialog's content is set, and DialogFragment
        // sets it after onCreateView returns, so this must stay ahead of the inflate.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.CENTER);

        // The attributes are read, changed and written back, because changing the copy alone does
        // not resize the window; MATCH_PARENT spans the screen width while the gravity centres it.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);

        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);

        View rootView = inflater.inflate(R.layout.drop_number_hammers_one_dialog, null);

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
            // The label shows the constant as a bare number, 100 here, so changing the constant
            // changes the displayed price.
            costTextView.setText(String.valueOf(ModelDn.HAMMER_ONE_100_COINS));
        }

        Button hammer250CoinButton = (Button)rootView.findViewById(R.id.hammer250CoinButton);
        if (hammer250CoinButton !=null) {
            hammer250CoinButton.setOnClickListener(this);
        }

        TextView cost2TextView = (TextView)rootView.findViewById(R.id.coin250Text);
        if (cost2TextView !=null) {
            cost2TextView.setText(String.valueOf(ModelDn.HAMMER_ONE_250_COINS));
        }


        return rootView;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        // The listener receives the real view, so the buttons can be told apart by their ids; with
        // no listener set a click only dismisses.
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }

        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling is turned into a click with a null view, so the listener hears about it and
        // dismiss still runs.
        this.onClick(null);
    }

}
