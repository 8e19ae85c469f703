/*
 * Shows the coin claim dialog, full screen and without a title, and reports the player's choice to
 * one listener. When EmbeddedOurAds supplies both a bitmap and a store URL, an ad layout with a
 * clickable image is used instead of the plain one. The doubling area, the claim button and the ad
 * image all call onClick with their own view; a cancel calls it with null. Here the listener runs
 * before the dialog is dismissed.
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
import android.widget.RelativeLayout;

import minesweeper.Button.Mines.embeddedourads.EmbeddedOurAds;

public class ClaimRotateCoinDialog extends DialogFragment implements View.OnClickListener{

    private View.OnClickListener onClickListener ;
    /**
     * Set after onSaveInstanceState to block onClick, since dismiss would then throw; only
     * onCreateView clears it again.
     */
    private boolean saveInstanceStateInProgress = false;


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        saveInstanceStateInProgress = false;

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setGravity(Gravity.CENTER);

        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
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
            view = inflater.inflate(R.layout.block_claim_rotate_coin_dialog_our_ads, null);
            ImageView imageView = view.findViewById(R.id.ourAdsImage);
            imageView.setImageBitmap(ourAdsBitmap);
            imageView.setClickable(true);
            imageView.setOnClickListener(this);
        }else{
            view = inflater.inflate(R.layout.block_claim_rotate_coin_dialog, null);
        }

        setCancelable(true);

        // Looked up by id and null-checked, so either layout variant may leave out this area.
        RelativeLayout buttonX2Layout = view.findViewById(R.id.buttonX2);

        if(buttonX2Layout != null){
            buttonX2Layout.setOnClickListener(this);
        }

        Button button = view.findViewById(R.id.claimButton);
        if(button != null){
            button.setOnClickListener(this);
        }

        return view;
    }

    public void setOnClickListener(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.saveInstanceStateInProgress = true;
    }

    @Override public void onClick(View v) {
        // While state is saved the click is dropped entirely: the listener is not told and the
        // dialog stays open.
        if(!saveInstanceStateInProgress){
            if(onClickListener != null){
                onClickListener.onClick(v);
            }
            dismiss();
        }
    }

    @Override public void onCancel(DialogInterface dialog) {
        // A cancel is reported as a click with a null view, so the listener must handle null.
        onClick(null);
    }
}
