/*
 * Stand-in for the Android support library v7 android.support.v7.app.ActionBarActivity: an
 * activity whose action bar is the framework one (the theme gives it), wrapped as the v7 ActionBar.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

    private ActionBar supportActionBar;

    /** The framework action bar wrapped, or null when the theme has none. */
    public ActionBar getSupportActionBar() {
        if (supportActionBar == null && getActionBar() != null) {
            supportActionBar = new ActionBar(getActionBar());
        }
        return supportActionBar;
    }
}
