/*
 * Animation listener that, when its animation ends, hides the given view and collapses it to zero
 * height; the repeat and start callbacks do nothing.
 */
package minesweeper.Button.Mines;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

@Deprecated
public class MyAnimationListener implements Animation.AnimationListener {
    View view;

    public MyAnimationListener(View v){
        view = v;
    }

    public View getView(){
        return view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.INVISIBLE);

        // Setting height to 0 as well as INVISIBLE frees the view's space in its parent, which
        // INVISIBLE alone keeps. This needs the view to already have layout params.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = 0;
        view.setLayoutParams(lp);
    }
    @Override
    public void onAnimationRepeat(Animation animation) {}
    @Override
    public void onAnimationStart(Animation animation) {}


}
