/*
 * Stand-in for the Android support library v4 android.support.v4.widget.DrawerLayout, only the
 * members the app calls: setDrawerListener, setDrawerLockMode (the app asks for unlocked, 0, and
 * locked closed, 1; neither is enforced here), openDrawer, closeDrawer, isDrawerOpen, and
 * findDrawer, a helper of this stand-in's own (the real class has no such public member). A child
 * whose layout_gravity is left/right/start/end is a drawer: hidden (INVISIBLE) while closed, shown
 * over the content while open. No sliding animation or edge swipe.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {

    public static final int LOCK_MODE_UNLOCKED = 0;

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerStateChanged(int newState);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    /** The lock mode is not kept: the drawers stay free to open and close. */
    public void setDrawerLockMode(int lockMode) {
    }

    public void closeDrawer(View drawerView) {
        setDrawerOpen(drawerView, false);
    }

    public void openDrawer(View drawerView) {
        setDrawerOpen(drawerView, true);
    }

    public boolean isDrawerOpen(View drawerView) {
        // Open means VISIBLE here, whereas the support layout counts a drawer as open only once it
        // has fully slid out.
        return drawerView.getVisibility() == View.VISIBLE;
    }

    /** The drawer child on the given side (a Gravity such as START), or null. */
    public View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && drawerSide(child) == side) {
                return child;
            }
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) {
            child.setVisibility(View.INVISIBLE);
        }
    }

    private void setDrawerOpen(View drawerView, boolean open) {
        if (!isDrawer(drawerView)) {
            throw new IllegalArgumentException("View " + drawerView + " is not a sliding drawer");
        }
        if (isDrawerOpen(drawerView) == open) {
            return;
        }
        drawerView.setVisibility(open ? View.VISIBLE : View.INVISIBLE);
        if (open) {
            drawerView.bringToFront();
        }
        // The callbacks fire at once, with a single slide offset of 1 or 0. The support layout
        // animates and reports many offsets and state changes.
        if (listener != null) {
            listener.onDrawerSlide(drawerView, open ? 1f : 0f);
            if (open) {
                listener.onDrawerOpened(drawerView);
            } else {
                listener.onDrawerClosed(drawerView);
            }
        }
    }

    private int drawerSide(View child) {
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
            return Gravity.NO_GRAVITY;
        }
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        int side = drawerSide(child);
        return side == Gravity.LEFT || side == Gravity.RIGHT;
    }
}
