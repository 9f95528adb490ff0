/*
 * Subclasses answer the abstract questions (viewer or index screen, title, ads, layout), and the
 * base turns them into a theme in onCreate and a built screen in initializeActivity. onCreate does
 * not call initializeActivity, so a subclass must call it itself after super.onCreate.
 */
package com.mivorio.dev680484.app1019622;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. The theme from getThemeResId() is applied before the window is
 * built, and initializeActivity() sets the layout, the title and, where enabled, the ads.
 */
public abstract class MivorioActivity extends AppCompatActivity
{
    protected abstract boolean isPhotoViewer();

    public abstract String[] getActivityClasses();

    protected abstract String getScreenName();

    protected abstract String getTitleText();

    protected abstract boolean isAdEnabled();

    protected abstract void setupLayout();

    /**
     * Index screens take the app's theme. Photo viewers take the unpinned detail theme, which a
     * viewer may swap for another. Public, as ContextThemeWrapper already declares it so.
     */
    public int getThemeResId()
    {
        return isPhotoViewer() ? R.style.DetailOverrides_UnpinnedWithBackgroundImage : R.style.AppTheme;
    }

    public void setupAds()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // setTheme has to come before super.onCreate, or the window would be built with the
        // manifest theme.
        setTheme(getThemeResId());
        super.onCreate(savedInstanceState);
    }

    protected void initializeActivity()
    {
        // The layout is set before the title and the ads, so both run only once the content view
        // exists.
        setupLayout();
        setTitle(getTitleText());

        if (isAdEnabled())
        {
            setupAds();
        }
    }

    public static class AdHelper
    {
        /**
         * The ad type "none" means that no ads are set up for the screen.
         */
        public boolean isEnabled(Context context, String adType)
        {
            // The constant is on the left of equals, so a null ad type counts as enabled.
            return !"none".equals(adType);
        }
    }
}
