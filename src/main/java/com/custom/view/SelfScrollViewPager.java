/*
 * A ViewPager that shows a list of page views and can advance by itself, one page every
 * autoScrollDelay ms, through a Runnable it posts to itself. Looping works by reporting
 * Integer.MAX_VALUE pages and mapping each position onto the view list modulo its size. init swaps
 * ViewPager's private mScroller for a FixedSpeedScroller by reflection, so every page change
 * animates over scrollDuration. setImageUrls or setViews builds the list and a fresh adapter, and
 * startAutoScroll and stopAutoScroll control the posted task. Touch pauses the task and resumes it
 * through autoScrollPending, and touch can be switched off entirely.
 */
package com.custom.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelvevik.device.sdk.R;
import com.pelvevik.device.sdk.tools.FileLogger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class SelfScrollViewPager extends ViewPager {

    private final String tag = SelfScrollViewPager.class.getName();

    private Context context;

    private DisplayImageOptions displayOptions;
    //是否可触摸
    private boolean touchEnabled = true;
    private FixedSpeedScroller scroller;
    private List<View> views;
    /**
     * Caps the number of pages setImageUrls builds; for example, 8 URLs with itemCount 5 give 5
     * pages.
     */
    private int itemCount = 5;
    private final int autoScrollDelay = 5000;
    private boolean autoScrollEnabled = true;
    /**
     * Set when startAutoScroll(true) is called, and read on touch-up to decide whether to resume;
     * cleared only by stopAutoScroll(true).
     */
    private boolean autoScrollPending = false;
    private final int scrollDuration = 2000;

    /**
     * Stops a task that is already running from posting itself again, since removeCallbacks cannot
     * reach a run in progress.
     */
    private boolean autoScrollStopped = false;
    /**
     * Runs on the UI thread through postDelayed and re-posts itself each time; when
     * autoScrollEnabled is false it neither scrolls nor re-posts, so the chain ends.
     */
    private Runnable autoScrollTask = new Runnable() {
        public void run() {
            if (autoScrollEnabled) {
                scrollToNext();
                if (!autoScrollStopped) {
                    postDelayed(autoScrollTask, autoScrollDelay);
                }
            }
        }
    };

    public SelfScrollViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        FileLogger.logError(tag, "SelfScrollViewPager create");
        init();
    }

    private void scrollToNext() {
        int currentPosition = getCurrentItem();
        currentPosition += 1;
        // Without looping, the last page goes back to the first.
        if (getAdapter() != null && currentPosition >= getAdapter().getCount()) currentPosition = 0;
        setCurrentItem(currentPosition);
    }

    /**
     * Hands out the same View objects for every position, with the view itself as the page key, so
     * isViewFromObject is a plain identity check.
     */
    class ListPagerAdapter extends PagerAdapter {
        private List<View> views;

        public ListPagerAdapter(List<View> views) {
            super();
            this.views = views;
        }

        /**
         * Pages are left attached here; instantiateItem detaches a view when it is reused at
         * another position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // A page shows its view only while no neighbour needs the same one, so looping takes
            // three views or more.
            if (autoScrollEnabled && views.size() > 2) {
                return Integer.MAX_VALUE;
            }
            return views.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Maps the looping position onto the list; with 3 views, position 7 gives 7 % 3 = 1.
            // An empty list makes getCount return 0, so this is not reached.
            int i = position % views.size();
            View curView = views.get(i);
            // A view still attached at another position must be detached first, because addView
            // rejects a child that already has a parent.
            ViewParent viewParent = curView.getParent();
            if (viewParent != null) { // remove from its parent
                ((ViewGroup) viewParent).removeView(curView);
            }
            ((ViewPager) container).addView(curView);
            return curView;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    private void init() {
        // Injected here in the constructor, so the fixed duration applies to every scroll,
        // including user flings and setCurrentItem.
        scroller = new FixedSpeedScroller(context);
        scroller.setDuration(scrollDuration);
        scroller.injectScroller(this);

        // One placeholder serves for loading, an empty URI and failure; RGB_565 uses two bytes per
        // pixel, and images are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.app_image_default_corner)
                .showImageForEmptyUri(R.drawable.app_image_default_corner)
                .showImageOnFail(R.drawable.app_image_default_corner).cacheInMemory().cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    /**
     * A null or empty URL list still installs an adapter with no pages. Any exception is printed
     * and swallowed, leaving the previous state partly replaced.
     */
    public void setImageUrls(List<String> imgUrls, int itemCount) {
        try {
            this.itemCount = itemCount;
            views = new ArrayList<View>();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            if (imgUrls != null && imgUrls.size() > 0) {
                int count = imgUrls.size();
                if (count > itemCount) {
                    count = itemCount;
                }
                for (int i = 0; i < count; i++) {
                    LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_viewpager_item, null);
                    ImageView imageView = layout.findViewById(R.id.viewpager_item_image);
                    String imgUrl = imgUrls.get(i);
                    ImageLoader.getInstance().displayImage(imgUrl, imageView, displayOptions);
                    layout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });

                    views.add(layout);
                }
            }
            setAdapter(new ListPagerAdapter(views));
            setCurrentItem(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the caller's list, so later changes to it do not alter the pages. autoScrollEnabled
     * is set before setAdapter so the adapter's first count already reflects looping. On null, the
     * list is emptied but the old adapter and mode stay.
     */
    public void setViews(List<View> views, int itemCount, boolean autoScrollEnabled) {
        try {
            this.itemCount = itemCount;
            this.views = new ArrayList<View>();
            if (views != null) {
                this.views.addAll(views);
                this.autoScrollEnabled = autoScrollEnabled;
                setAdapter(new ListPagerAdapter(this.views));
                setCurrentItem(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //设置是否可以触摸
    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    /**
     * Asks for looping, but getCount still loops only with three or more views.
     */
    public void setLoopingViews(List<View> views, int itemCount) {
        setViews(views, itemCount, true);
    }

    /**
     * Stops first, so at most one task stays queued; the first scroll comes autoScrollDelay ms
     * later.
     */
    public synchronized void startAutoScroll(boolean delay) {
        if (!autoScrollEnabled) {
            return;
        }
        // With delay true this clears autoScrollPending, and the next lines set it again; with
        // false, pending keeps its old value.
        stopAutoScroll(delay);

        if (delay) {
            autoScrollPending = true;
        }

        autoScrollStopped = false;
        postDelayed(autoScrollTask, autoScrollDelay);
    }

    public boolean isAutoScrollPending() {
        return autoScrollPending;
    }

    /**
     * With pending false the flag survives, so a later touch-up restarts scrolling. The return
     * value is removeCallbacks' own result.
     */
    public synchronized boolean stopAutoScroll(boolean pending) {
        if (pending) {
            autoScrollPending = false;
        }
        autoScrollStopped = true;

        return removeCallbacks(autoScrollTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FileLogger.logError(tag, "onDetachedFromWindow");
        // Clears pending as well, so touch cannot restart scrolling; startAutoScroll must be
        // called again after reattaching.
        stopAutoScroll(true);
    }

    //是否可触摸事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (touchEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {

            // Returning false lets child views receive every event, and onTouchEvent also returns
            // false, so the pager ignores drags.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchEnabled) {
            int action = ev.getAction();
            // Down pauses without touching autoScrollPending; up or cancel restarts only if a
            // caller had started with delay true.
            if (action == MotionEvent.ACTION_DOWN) {
                stopAutoScroll(false);
            }
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && autoScrollPending) {
                startAutoScroll(false);
            }
            return super.onTouchEvent(ev);
        }
        return false;
    }


    public class FixedSpeedScroller extends Scroller {
        /**
         * Starts from the outer scrollDuration; setDuration overrides it per instance.
         */
        private int duration = scrollDuration;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        /**
         * Depends on the private field name "mScroller" in ViewPager; if the lookup fails, the
         * error is printed and the default scroller stays.
         */
        public void injectScroller(ViewPager viewPager) {
            try {
                Class viewPagerClass = ViewPager.class;
                Field scroller = viewPagerClass.getDeclaredField("mScroller");
                scroller.setAccessible(true);
                scroller.set(viewPager, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is ignored, so the stored duration governs every scroll.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

    }

}
