/*
 * Stand-in for the Android support library v4 android.support.v4.view.MenuItemCompat: hands on to
 * android.view.MenuItem. The expand listener's a(item) is onMenuItemActionExpand, b(item) collapse.
 */
package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

public final class MenuItemCompat {

    public interface OnActionExpandListener {
        boolean a(MenuItem item);

        boolean b(MenuItem item);
    }

    private MenuItemCompat() {
    }

    public static View getActionView(MenuItem item) {
        return item.getActionView();
    }

    public static MenuItem setOnActionExpandListener(MenuItem item, final OnActionExpandListener listener) {
        return item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return listener.a(menuItem);
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return listener.b(menuItem);
            }
        });
    }
}
