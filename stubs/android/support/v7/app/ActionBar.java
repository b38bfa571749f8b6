/*
 * Stand-in for the Android support library v7 android.support.v7.app.ActionBar, as the app calls it
 * (one-letter members). It wraps the framework android.app.ActionBar, which does the work.
 */
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionBar {

    /** Custom view layout parameters; the framework's own, so they pass straight on. */
    public static class LayoutParams extends android.app.ActionBar.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** setIcon */
    public void a(int resId) {
        bar.setIcon(resId);
    }

    /** setBackgroundDrawable */
    public void a(Drawable background) {
        bar.setBackgroundDrawable(background);
    }

    /** setCustomView */
    public void a(View view) {
        bar.setCustomView(view);
    }

    public void setCustomView(View view) {
        bar.setCustomView(view);
    }

    public void setCustomView(View view, LayoutParams layoutParams) {
        bar.setCustomView(view, layoutParams);
    }

    /** setDisplayShowHomeEnabled */
    public void a(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    /** setDisplayHomeAsUpEnabled */
    public void b(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /** setDisplayShowTitleEnabled */
    public void c(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    /** setDisplayShowCustomEnabled */
    public void d(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    /** setHomeButtonEnabled */
    public void e(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    /** setNavigationMode (0 is the standard mode) */
    @SuppressWarnings("deprecation")
    public void b(int mode) {
        bar.setNavigationMode(mode);
    }
}
