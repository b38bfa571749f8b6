/*
 * Stand-in for the Android support library v4 android.support.v4.app.ActionBarDrawerToggle, only the
 * members the app calls: syncState puts the drawer icon on the framework action bar's home button,
 * onDrawerOpened/onDrawerClosed follow the drawer opening/closing, and the home item opens or closes
 * the start drawer.
 */
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int drawerImageRes;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.drawerImageRes = drawerImageRes;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
    }

    /** syncState: the home button shows the drawer icon, described by what a tap will do. */
    public void syncState() {
        android.app.ActionBar actionBar = activity.getActionBar();
        if (actionBar == null) {
            return;
        }
        View drawer = drawerLayout.findDrawer(Gravity.START);
        boolean open = drawer != null && drawerLayout.isDrawerOpen(drawer);
        actionBar.setHomeAsUpIndicator(drawerImageRes);
        actionBar.setHomeActionContentDescription(open ? closeDrawerContentDescRes : openDrawerContentDescRes);
    }

    public void onDrawerOpened(View drawerView) {
        syncState();
    }

    public void onDrawerClosed(View drawerView) {
        syncState();
    }

    /**
     * This body is empty, whereas the support toggle moves its drawer icon as the drawer slides.
     */
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    public void onDrawerStateChanged(int newState) {
    }

    /** The home item toggles the start drawer; any other item is not handled here. */
    public boolean onOptionsItemSelected(MenuItem item) {
        View drawer = drawerLayout.findDrawer(Gravity.START);
        if (item == null || item.getItemId() != android.R.id.home || drawer == null) {
            return false;
        }
        if (drawerLayout.isDrawerOpen(drawer)) {
            drawerLayout.closeDrawer(drawer);
        } else {
            drawerLayout.openDrawer(drawer);
        }
        return true;
    }
}
