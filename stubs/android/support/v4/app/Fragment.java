/*
 * Stand-in for the Android support library v4 android.support.v4.app.Fragment: a framework
 * android.app.Fragment, so the activity's framework fragment manager attaches and shows it.
 */
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;

public class Fragment extends android.app.Fragment {

    public static Fragment instantiate(Context context, String fname, Bundle args) {
        return (Fragment) android.app.Fragment.instantiate(context, fname, args);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setRetainInstance(boolean retain) {
        super.setRetainInstance(retain);
    }
}
