/*
 * Screen-geometry helpers that share their results through static fields. generateDefaultRazmer
 * stores in defRazmerShirina and defRazmerVisota the column and row counts that defRazmer
 * computes. defRazmer works from the display size, usedCellSize in dp and a border that grows when
 * a display cutout reports insets. setNewSellSize changes usedCellSize, so it must be called
 * before generateDefaultRazmer for the new size to count. The remaining helpers convert dp to
 * pixels, read display size, cutout insets and rotation, and turn a color resource into RGBA
 * floats.
 */
package minesweeper.Button.Mines;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.WindowManager;

public class mCompatible {

	public static int defRazmerShirina;
	public static int defRazmerVisota;
	public static int frontCameraOffsetX = 0;
	public static int frontCameraOffsetY = 0;
	public static float defaultCellSize = 33.4f;
	/**
	 * A size in dp; defRazmer converts it to pixels with the current density.
	 */
	public static float usedCellSize = defaultCellSize;



	public static void generateDefaultRazmer(Context context){
		Point basePointXY = defRazmer(context);
		defRazmerVisota = basePointXY.y;
		defRazmerShirina = basePointXY.x;
	}
   public static void setNewSellSize(float newsize)
   {
	   usedCellSize = newsize;
   }

	public static Point getDisplaySize(Display d) {
		Point p = new Point();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		d.getMetrics(displayMetrics);
		p.x = displayMetrics.widthPixels;
		p.y = displayMetrics.heightPixels;
		return p;
	}

	public static Point getDisplaySize(Display d, boolean fullscreen) {
		Point p = new Point();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		d.getMetrics(displayMetrics);

		int statusBarHeight = 0;
		// When fullscreen is set, 25 dp are added to the height; at density 2.0 that adds 50 px.
		if( fullscreen )
			statusBarHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, displayMetrics);
		p.x = displayMetrics.widthPixels;
		p.y = displayMetrics.heightPixels + statusBarHeight;
		return p;
	}

	/**
	 * The result is truncated; for example, 33.4 dp at density 1.5 is 50.1 and returns 50.
	 */
	public static int getPixels(Context context, float dps) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dps, context.getResources().getDisplayMetrics());
	}

	public static Point getCameraOffsets(Activity activity){
		// Display.getCutout needs API 29, so older systems report no offsets.
		if(Build.VERSION.SDK_INT <Build.VERSION_CODES.Q){
			return new Point(0,0);
		}

		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayCutout displayCutout = display.getCutout();

		if (displayCutout == null) {
			return new Point(0,0);
		}

		// Only the left and top safe insets are returned.
		int left = displayCutout.getSafeInsetLeft();
		int top = displayCutout.getSafeInsetTop();

		return new Point(left,top);

	}

	public static Point defRazmer(Context context)
	{

		final int E = 0;
		int X =0;
		int Y =0;

		Point p = new Point(X,Y);
		Resources resources = context.getResources();
		DisplayMetrics mMetrics = resources.getDisplayMetrics();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				usedCellSize, mMetrics);
		Point E2 = new Point(0,0);
		Point currentCameraOffset  =  new Point(0,0);
		if(context instanceof Activity){
			currentCameraOffset  = getCameraOffsets((Activity)context);
			Log.d("MyLogs", "camera Offsets="+currentCameraOffset);
			// Each axis whose inset is positive reserves an extra 16 dp of border.
			E2.x = (currentCameraOffset.x>0)? 16:0;
			E2.y = (currentCameraOffset.y>0)? 16:0;
		}
		int heightBorder = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				E+ 40 + E2.y, context.getResources().getDisplayMetrics()));
		int widthBorder =  (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				E + E2.x, context.getResources().getDisplayMetrics()));
		Log.d("MyLogs", "Height border="+heightBorder);
		// Integer division floors the counts, so the cells fit at a size of at least px.
		X =  ((mMetrics.widthPixels-widthBorder)) / px;

		Y = ((mMetrics.heightPixels-heightBorder))/ px;
		Log.d("MyLogs", "basePointXY="+new Point(X,Y)+"   mMetrics.heightPixels="+mMetrics.heightPixels+" mMetrics.widthPixels= "+mMetrics.widthPixels+"  px="+px);

		int widthWithoutBorder = mMetrics.widthPixels - widthBorder;
		int heightWithoutBorder = mMetrics.heightPixels - heightBorder;
		double sizeXTemp = (double) widthWithoutBorder / ((double)X);
		double sizeYTemp = (double) heightWithoutBorder / ((double)Y);

		double currentMinimum = Math.min(sizeXTemp, sizeYTemp);

		// Cell sizes if one more column or one more row were added
		double xp1 =  (double)  widthWithoutBorder / ((double)(X+1));
		double yp1 =  (double)  heightWithoutBorder / ((double)Y);
		double xp2 =  (double)  widthWithoutBorder / ((double)X);
		double yp2 =  (double)  heightWithoutBorder / ((double)(Y+1));

		double p1 = Math.min(xp1, yp1);
		double p2 = Math.min(xp2, yp2);

		double diff1 = Math.abs(currentMinimum - px);
		double diff2 = Math.abs(p1 - px);
		double diff3 = Math.abs(p2 - px);

		// At most one count grows by one, and only when that brings the cell size nearer to px; a
		// tie prefers a column. For example, with 1080x2000 px, density 3.0 and no cutout, px=100,
		// X=10 and Y=18. Then diff1=4.44, diff2=1.82 and diff3=1.05, so Y becomes 19.
		if( Math.min(diff2, diff3) < diff1 ) {
			if (diff2 <= diff3) X += 1;
			else {Y +=1;}
		}


		p = new Point(X,Y);
		Log.d("MyLogs", "pointXY="+p+"   mMetrics.heightPixels="+mMetrics.heightPixels);
		return p;
	}

	public static int getRotation(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
		final int rotation = windowManager.getDefaultDisplay().getOrientation();
		// Maps each Surface constant to degrees; any value not matched earlier returns 270.
		switch (rotation) {
			case Surface.ROTATION_0:
				return 0;
			case Surface.ROTATION_90:
				return 90;
			case Surface.ROTATION_180:
				return 180;
			default:
				return 270;
		}
	}

	public static float[] getColorFromResource(Context context, int resource){
		int color = context.getResources().getColor( resource );
		// Each channel is divided by 255, in the order red, green, blue, alpha; for example,
		// 0x80FF0000 gives {1, 0, 0, 0.502}.
		return new float[]{Color.red(color) / 255.f, Color.green(color) / 255.f, Color.blue(color) / 255.f, Color.alpha(color) / 255.f};
	}
}
