/*
 * Builds the full-screen pause menu with home, palette, reset and continue buttons, an optional ad
 * image and a background taken from the saved theme. All buttons and the ad image call this
 * fragment's onClick, which forwards the pressed view to the listener from setOnClickListener and
 * then dismisses. A cancel by back press or outside tap becomes a null view for that listener, so
 * the listener tells each choice, and cancelling, apart by the view alone. The window setup runs
 * before the layout is inflated because features cannot be requested once content is set.
 */
package minesweeper.Button.Mines.dropnumber;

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

public class DropNumberPauseDialog extends DialogFragment implements View.OnClickListener {

    private View.OnClickListener onClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must come before the dialog's content is set, which happens after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.CENTER);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Writing the changed attributes back makes the dialog as wide as the screen; gravity
        // keeps it centred.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);

        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                | View.SYSTEM_UI_FLAG_LOW_PROFILE);

        View rootView = inflater.inflate(R.layout.drop_number_pause_dialog, null);

        Bitmap bitmap = EmbeddedOurAds.getBitmap();
        String googlePlayUrl = EmbeddedOurAds.getGooglePlayUrl();
        // The ad is shown only when both the image and its link are known; if either is null the
        // image is left unwired and the caption is hidden.
        if (bitmap != null && googlePlayUrl != null) {
            ImageView ourAdsImg = (ImageView)rootView.findViewById(R.id.ourAdsImage);
            if (ourAdsImg != null) {
                ourAdsImg.setImageBitmap(bitmap);
                ourAdsImg.setClickable(true);
                // The ad image shares the dialog's click handler, so the listener receives the
                // ourAdsImage view and the dialog dismisses.
                ourAdsImg.setOnClickListener(this);
            }

            View ourAdsText = rootView.findViewById(R.id.adText2);
            if (ourAdsText != null) {
                ourAdsText.setVisibility(View.VISIBLE);
            }
        } else {
            View ourAdsText = rootView.findViewById(R.id.adText2);
            if (ourAdsText != null) {
                // INVISIBLE rather than GONE keeps the caption's space, so the rest of the layout
                // does not shift when there is no ad.
                ourAdsText.setVisibility(View.INVISIBLE);
            }
        }

        setCancelable(true);

        Button homeButton = (Button)rootView.findViewById(R.id.homeButton);
        if (homeButton !=null) {
            homeButton.setOnClickListener(this);
        }

        Button paletteButton = (Button)rootView.findViewById(R.id.paletteButton);
        if (paletteButton !=null) {
            paletteButton.setOnClickListener(this);
        }

        Button resetButton = (Button)rootView.findViewById(R.id.resetButton);
        if (resetButton !=null) {
            resetButton.setOnClickListener(this);
        }

        Button continueButton = (Button)rootView.findViewById(R.id.continueButton);
        if (continueButton !=null) {
            continueButton.setOnClickListener(this);
        }

        View layout = rootView.findViewById(R.id.themeMainLayout);
        if (layout != null) {
            // The background is chosen from the user's theme preference through the inflater's
            // context, so it matches the game screen behind the dialog.
            layout.setBackground(MinesweeperPreferenceManager.getBackgroundDrawable(inflater.getContext()));
        }

        return rootView;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View v) {
        if (onClickListener != null) {
            // The listener receives the pressed view and picks the action from it; a null view
            // means the menu was cancelled.
            onClickListener.onClick(v);
        }

        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling is routed through onClick with no view, so the listener is told and dismiss
        // runs once.
        this.onClick(null);
    }

}
