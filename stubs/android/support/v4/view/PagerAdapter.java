/*
 * Stand-in for the Android support library v4 pager adapter android.support.v4.view.PagerAdapter:
 * getCount is the page count, notifyDataSetChanged tells the pager the pages changed.
 */
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    private ViewPager viewPager;

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public void startUpdate(ViewGroup container) {
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    public void finishUpdate(ViewGroup container) {
    }

    public void notifyDataSetChanged() {
        if (viewPager != null) {
            // This repopulates at once, whereas the support pager also asks the adapter for
            // getItemPosition.
            viewPager.populate();
        }
    }

    void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }
}
