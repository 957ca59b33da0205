/*
 * Subclasses the clans FloatingActionMenu with only the constructor that layout inflation uses.
 */
package sylevan.sayri.Utils.FloatButton;

import android.content.Context;
import android.util.AttributeSet;

import com.github.clans.fab.FloatingActionMenu;

/**
 * The home screen's floating category menu.
 */
public class SyleVanFActionMenu extends FloatingActionMenu {

    public SyleVanFActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
