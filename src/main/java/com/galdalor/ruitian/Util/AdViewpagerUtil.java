package com.galdalor.ruitian.Util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galdalor.ruitian.Adapter.FacePageAdeapter;
import com.galdalor.ruitian.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture carousel on a ViewPager with a row of dots. With more than one picture the pages are
 * [last, 1..n, first] so it loops both ways, and it moves on by itself every few seconds while
 * the pager is on screen. A tap reports the picture's index in urls (0-based). The url "default"
 * shows the placeholder picture.
 */
public class AdViewpagerUtil {

    private static final long AUTO_SCROLL_MS = 4000;
    private static final String DEFAULT_URL = "default";

    private Context context;
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private int dotSize;
    private int dotSpace;
    private List<String> urls;
    private List<View> pages = new ArrayList<>();
    private List<View> dots = new ArrayList<>();
    private OnAdItemClickListener onAdItemClickListener;
    private OnAdPageChangeListener onAdPageChangeListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean autoScrolling;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private View.OnAttachStateChangeListener attachListener;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScrolling) {
                return;
            }
            if (pages.size() > 1 && viewPager.getWindowToken() != null) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
            handler.postDelayed(this, AUTO_SCROLL_MS);
        }
    };

    /**
     * @param dotSize  dot diameter in dp
     * @param dotSpace gap between dots in dp
     */
    public AdViewpagerUtil(Context context, ViewPager viewPager, LinearLayout dotsLayout,
                           int dotSize, int dotSpace, List<String> urls) {
        this.context = context;
        this.viewPager = viewPager;
        this.dotsLayout = dotsLayout;
        float density = context.getResources().getDisplayMetrics().density;
        this.dotSize = (int) (dotSize * density + 0.5f);
        this.dotSpace = (int) (dotSpace * density + 0.5f);
        this.urls = urls;
    }

    public void setOnAdItemClickListener(OnAdItemClickListener onAdItemClickListener) {
        this.onAdItemClickListener = onAdItemClickListener;
    }

    public void setOnAdPageChangeListener(OnAdPageChangeListener onAdPageChangeListener) {
        this.onAdPageChangeListener = onAdPageChangeListener;
    }

    public void initVps() {
        // The carousel driving this pager is kept in its tag, so a rebuilt one replaces the old.
        Object previous = viewPager.getTag(R.id.ad_viewpager_util);
        if (previous instanceof AdViewpagerUtil && previous != this) {
            ((AdViewpagerUtil) previous).release();
        }
        viewPager.setTag(R.id.ad_viewpager_util, this);
        initDots();
        initPages();
        viewPager.setAdapter(new FacePageAdeapter(pages, viewPager));
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onAdPageChangeListener != null) {
                    onAdPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectDot(toUrlIndex(position));
                if (onAdPageChangeListener != null) {
                    onAdPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE && pages.size() > 1) {
                    int current = viewPager.getCurrentItem();
                    if (current == 0) {
                        viewPager.setCurrentItem(urls.size(), false);
                    } else if (current == urls.size() + 1) {
                        viewPager.setCurrentItem(1, false);
                    }
                }
                if (onAdPageChangeListener != null) {
                    onAdPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        if (pages.size() > 1) {
            viewPager.setCurrentItem(1, false);
        }
        selectDot(0);
        startAutoScroll();
    }

    private void startAutoScroll() {
        handler.removeCallbacks(autoScrollTask);
        if (pages.size() <= 1) {
            return;
        }
        autoScrolling = true;
        handler.postDelayed(autoScrollTask, AUTO_SCROLL_MS);
        attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!autoScrolling) {
                    autoScrolling = true;
                    handler.postDelayed(autoScrollTask, AUTO_SCROLL_MS);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                autoScrolling = false;
                handler.removeCallbacks(autoScrollTask);
            }
        };
        viewPager.addOnAttachStateChangeListener(attachListener);
    }

    /** Stops this carousel's timer and listeners when a new one takes over the pager. */
    private void release() {
        autoScrolling = false;
        handler.removeCallbacks(autoScrollTask);
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (attachListener != null) {
            viewPager.removeOnAttachStateChangeListener(attachListener);
        }
    }

    private void initDots() {
        dotsLayout.removeAllViews();
        dots.clear();
        if (urls.size() <= 1) {
            return;
        }
        for (int i = 0; i < urls.size(); i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            params.leftMargin = dotSpace / 2;
            params.rightMargin = dotSpace / 2;
            dot.setLayoutParams(params);
            dot.setBackgroundResource(R.drawable.dot_ad_normal);
            dotsLayout.addView(dot);
            dots.add(dot);
        }
    }

    private void selectDot(int index) {
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setBackgroundResource(i == index ? R.drawable.dot_ad_selected : R.drawable.dot_ad_normal);
        }
    }

    private void initPages() {
        pages.clear();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.bg_pic_placeholder)
                .showImageForEmptyUri(R.drawable.bg_pic_placeholder)
                .showImageOnFail(R.drawable.bg_pic_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        int n = urls.size();
        int count = n > 1 ? n + 2 : n;
        for (int page = 0; page < count; page++) {
            final int urlIndex = n > 1 ? toUrlIndex(page) : page;
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            String url = urls.get(urlIndex);
            if (url == null || DEFAULT_URL.equals(url)) {
                imageView.setImageResource(R.drawable.bg_pic_placeholder);
            } else {
                ImageLoader.getInstance().displayImage(url, imageView, options);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAdItemClickListener != null) {
                        onAdItemClickListener.onItemClick(v, urlIndex);
                    }
                }
            });
            pages.add(imageView);
        }
    }

    /** The index in urls shown by a pager page. */
    private int toUrlIndex(int page) {
        int n = urls.size();
        if (n <= 1) {
            return 0;
        }
        if (page == 0) {
            return n - 1;
        }
        if (page == n + 1) {
            return 0;
        }
        return page - 1;
    }

    public interface OnAdItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnAdPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
