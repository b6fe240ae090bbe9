package no.rensavo.lib.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of the home banner row. It is a plain ViewPager: it already keeps the surrounding list
 * from taking a gesture once a horizontal drag has started.
 */
public class TabStripViewPager extends ViewPager {

    public TabStripViewPager(Context context) {
        super(context);
    }

    public TabStripViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
