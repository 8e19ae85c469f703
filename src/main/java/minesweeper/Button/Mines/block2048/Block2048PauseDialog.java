/*
 * Pause menu for the 2048 screen, shown as a full-width, centred dialog that keeps the system bars
 * hidden. Each button, and the store image when ad data exists, sends its click to this fragment's
 * onClick. That method forwards the view to the listener the activity set and then dismisses,
 * while a cancel forwards null instead. The listener must be set before the framework creates the
 * fragment, or onCreate closes it.
 */
package minesweeper.Button.Mines.block2048;

import Dalmelix.Button.Mines.R;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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

public class Block2048PauseDialog extends DialogFragment implements View.OnClickListener
{
	private View.OnClickListener onClickListener;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Re-created by the framework (for example after a rotation) the dialog has no listener,
		// so its buttons could not reach the game: it is closed instead.
		if (onClickListener == null)
			dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		// Window changes come before inflating; the no-title feature in particular must be
		// requested before the dialog's content is set.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		getDialog().getWindow().setGravity(Gravity.CENTER);
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(params);

		// The dialog has its own window, so it needs its own immersive flags; otherwise opening it
		// would bring the system bars back.
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getDialog().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LOW_PROFILE);

		View v = inflater.inflate(R.layout.block_2048_pause_dialog, null);

		Bitmap adsBitmap = EmbeddedOurAds.getBitmap();
		String googlePlayUrl = EmbeddedOurAds.getGooglePlayUrl();
		// The store image is wired only when both picture and URL exist. Otherwise adText2 is made
		// INVISIBLE rather than GONE, so it keeps its space in the layout.
		if (adsBitmap != null && googlePlayUrl != null)
		{
			ImageView ourAdsImage = v.findViewById(R.id.ourAdsImage);
			if (ourAdsImage != null)
			{
				ourAdsImage.setImageBitmap(adsBitmap);
				ourAdsImage.setClickable(true);
				ourAdsImage.setOnClickListener(this);
			}
			View adText2 = v.findViewById(R.id.adText2);
			if (adText2 != null)
				adText2.setVisibility(View.VISIBLE);
		}else
		{
			View adText2 = v.findViewById(R.id.adText2);
			if (adText2 != null)
				adText2.setVisibility(View.INVISIBLE);
		}


		// Cancelable, so a back press reaches onCancel and the listener sees a null view.
		setCancelable(true);

		Button homeButton = v.findViewById(R.id.homeButton);
		if(homeButton != null)
		{
			homeButton.setOnClickListener(this);
		}
		Button themeButton = v.findViewById(R.id.paletteButton);
		if(themeButton != null)
		{
			themeButton.setOnClickListener(this);
		}
		Button fieldTypeButton = v.findViewById(R.id.fieldTypeButton);
		if(fieldTypeButton != null)
		{
			fieldTypeButton.setOnClickListener(this);
		}
		Button resetButton = v.findViewById(R.id.resetButton);
		if(resetButton != null)
		{
			resetButton.setOnClickListener(this);
		}
		Button continueButton = v.findViewById(R.id.continueButton);
		if(continueButton != null)
		{
			continueButton.setOnClickListener(this);
		}
		View theme_main_layout = v.findViewById(R.id.themeMainLayout);
		if (theme_main_layout != null)
		{
			Drawable drawable = MinesweeperPreferenceManager.getBackgroundDrawable(inflater.getContext());
			theme_main_layout.setBackground(drawable);
		}

		return v;
	}

	public void setOnClickListener(View.OnClickListener listener)
	{
		this.onClickListener = listener;
	}

	@Override
	public void onClick(View v)
	{
		// Forwarding happens before dismiss, so the activity handles the click while the dialog is
		// still attached; with no listener the dialog just closes.
		if (onClickListener != null)
		{
			onClickListener.onClick(v);
		}

		dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// A cancel is reported as a click on null, which the activity's listeners treat as a close
		// without a button.
		onClick(null);
	}
}
