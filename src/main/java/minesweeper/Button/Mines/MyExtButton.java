package minesweeper.Button.Mines;

import android.content.Context;
import android.widget.Button;

/**
 * Cell button of the older button-based board; only ExtFunction.ArrayTranspose still names it.
 */
public class MyExtButton extends Button {
    public MyExtButton(Context context) {
        super(context);
    }
}
