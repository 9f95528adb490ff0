/*
 * Stand-in for the app's ad network, which can't be had here. It loads no ads: it puts a plain
 * placeholder banner into the given layout.
 */
package com.mivorio.dev680484.app1019622;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class AdBannerHelper
{
    private AdBannerHelper()
    {
    }

    public static void loadBanner(Activity activity, LinearLayout layout, AdConfig.Placement placement)
    {
        TextView banner = new TextView(activity);
        banner.setText(R.string.ad_placeholder);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(ContextCompat.getColor(activity, R.color.ad_text));
        banner.setBackgroundColor(ContextCompat.getColor(activity, R.color.ad_background));

        int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50.0F, activity.getResources().getDisplayMetrics());
        layout.removeAllViews();
        layout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
