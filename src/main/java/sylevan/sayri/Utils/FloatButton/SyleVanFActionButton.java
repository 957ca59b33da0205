package sylevan.sayri.Utils.FloatButton;

import android.content.Context;
import android.util.AttributeSet;

import com.github.clans.fab.FloatingActionButton;

/**
 * One labelled category in the home screen's floating menu.
 */
public class SyleVanFActionButton extends FloatingActionButton {

    public SyleVanFActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
