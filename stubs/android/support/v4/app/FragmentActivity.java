/*
 * Stand-in for the Android support library v4 android.support.v4.app.FragmentActivity: a plain
 * android.app.Activity whose fragment manager is the framework one (getFragmentManager()).
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
