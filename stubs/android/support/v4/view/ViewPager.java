/*
 * Stand-in for the Android support library v4 android.support.v4.view.ViewPager, only the members
 * the app calls: setAdapter, setOnPageChangeListener, setCurrentItem, getCurrentItem.
 * The current page and its neighbours are instantiated through the adapter; only the current page
 * is shown (no swiping or scroll animation).
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static final int OFFSCREEN_PAGE_LIMIT = 1;

    private final SparseArray<Object> items = new SparseArray<Object>();
    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.setViewPager(null);
            this.adapter.startUpdate(this);
            for (int i = 0; i < items.size(); i++) {
                this.adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
            }
            this.adapter.finishUpdate(this);
            items.clear();
        }
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.setViewPager(this);
            populate();
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** setCurrentItem: shows the page and tells the listener when it changed. */
    public void setCurrentItem(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        populate();
        if (listener != null) {
            // Only onPageSelected is called, while the support pager also reports onPageScrolled
            // and scroll-state changes as it moves between pages.
            listener.onPageSelected(item);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        adapter.startUpdate(this);
        for (int i = items.size() - 1; i >= 0; i--) {
            int position = items.keyAt(i);
            // The limit is fixed at the support pager's default of 1, with no
            // setOffscreenPageLimit to change it.
            if (position >= count || Math.abs(position - currentItem) > OFFSCREEN_PAGE_LIMIT) {
                adapter.destroyItem(this, position, items.valueAt(i));
                items.removeAt(i);
            }
        }
        int last = Math.min(count - 1, currentItem + OFFSCREEN_PAGE_LIMIT);
        for (int position = Math.max(0, currentItem - OFFSCREEN_PAGE_LIMIT); position <= last; position++) {
            if (items.get(position) == null) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        if (items.get(currentItem) != null) {
            adapter.setPrimaryItem(this, currentItem, items.get(currentItem));
        }
        adapter.finishUpdate(this);
        for (int i = 0; i < getChildCount(); i++) {
            showIfCurrent(getChildAt(i));
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showIfCurrent(child);
    }

    private void showIfCurrent(View child) {
        Object current = items.get(currentItem);
        boolean shown = adapter != null && current != null && adapter.isViewFromObject(child, current);
        // Children of other pages are GONE here, while the support pager lays them out side by
        // side beyond the visible area.
        child.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
