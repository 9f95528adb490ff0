/*
 * A plain ViewPager subclass that carries one extra field, pendingItem, in which the viewer holds
 * a target page.
 */
package com.mivorio.dev680484.app1019622;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo viewer's pager.
 */
public class PhotoViewPager extends ViewPager
{
    /**
     * A page waiting to be shown. The viewer clears it once a page is selected.
     */
    Integer pendingItem = null;

    public PhotoViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
