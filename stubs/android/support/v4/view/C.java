/*
 * Stand-in for the Android support library v4 pager adapter android.support.v4.view.PagerAdapter
 * (named C here, as the app calls it): b() is the page count, c() tells the pager the pages changed.
 */
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class C {

    private ViewPager viewPager;

    /** getCount */
    public abstract int b();

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public void startUpdate(ViewGroup container) {
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public void finishUpdate(ViewGroup container) {
    }

    /** notifyDataSetChanged */
    public void c() {
        if (viewPager != null) {
            viewPager.populate();
        }
    }

    void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
