/*
 * Shows the pause menu as a full-screen, title-less dialog and hands every choice to one listener
 * set by the caller. The layout depends on EmbeddedOurAds: when both its bitmap and store URL
 * exist, a variant with a clickable ad image is inflated, otherwise the plain one. Each button
 * found in the layout, and the ad image, sends its click through onClick, which forwards the
 * clicked view to the listener and then dismisses. Cancelling sends null instead of a view.
 */
package minesweeper.Button.Mines.blockpuzzlerotate;

import Dalmelix.Button.Mines.R;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import minesweeper.Button.Mines.MinesweeperPreferenceManager;
import minesweeper.Button.Mines.embeddedourads.EmbeddedOurAds;

public class BlockPauseDialog extends DialogFragment implements View.OnClickListener{

    private View.OnClickListener onClickListener ;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is installed, which is
        // why it is set here first.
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
        View view;
        Bitmap ourAdsBitmap = EmbeddedOurAds.getBitmap();
        String ourAdsUrl = EmbeddedOurAds.getGooglePlayUrl();
        if(ourAdsBitmap != null && ourAdsUrl != null){
            view = inflater.inflate(R.layout.block_pause_our_ads_dialog, null);
            ImageView imageView = view.findViewById(R.id.ourAdsImage);
            imageView.setImageBitmap(ourAdsBitmap);
            imageView.setClickable(true);
            imageView.setOnClickListener(this);
        }else{
            view = inflater.inflate(R.layout.block_pause_dialog, null);
        }

        setCancelable(true);
        // Each button is looked up and null-checked separately, so a layout variant that lacks one
        // simply leaves it unwired.
        Button button = view.findViewById(R.id.homeButton);
        if(button != null){
            button.setOnClickListener(this);
        }
        button = view.findViewById(R.id.paletteButton);
        if(button != null){
            button.setOnClickListener(this);
        }
        button = view.findViewById(R.id.resetButton);
        if(button != null){
            button.setOnClickListener(this);
        }
        button = view.findViewById(R.id.continueButton);
        if(button != null){
            button.setOnClickListener(this);
        }

        View mainLayout = view.findViewById(R.id.themeMainLayout);
        if(mainLayout != null){
            mainLayout.setBackground(MinesweeperPreferenceManager.getBackgroundDrawable(inflater.getContext()));
        }

        return view;
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    @Override public void onClick(View v) {
        if(onClickListener != null){
            onClickListener.onClick(v);
        }

        // Dismissal follows the listener call whatever the listener does, and also when no
        // listener is set.
        dismiss();
    }

    @Override public void onCancel(DialogInterface dialog) {
        // Back press or an outside touch is reported as a click with a null view, so the listener
        // must accept null.
        onClick(null);
    }
}
