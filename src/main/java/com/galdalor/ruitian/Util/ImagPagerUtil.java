/*
 * Builds a full-screen dialog around a ViewPager in the constructor; show() then displays it. The
 * constructor copies the picture list, attaches the adapter and a page listener that refreshes the
 * index label, and fixes the starting page. The inner adapter reads the outer list and dialog, and
 * makes one tappable ImageView per page, which is loaded through the shared ImageLoader.
 */
package com.galdalor.ruitian.Util;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdalor.ruitian.App.MyApplication;
import com.galdalor.ruitian.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen picture viewer shown as a dialog: the pictures (http URLs or "file://" paths) on a
 * ViewPager opened at the given index, "n/total" on top and an optional description at the
 * bottom. A tap on a picture or Back closes it.
 */
public class ImagPagerUtil {

    private Dialog dialog;
    private ViewPager viewPager;
    private TextView indexText;
    private TextView contentText;
    /**
     * This is a private copy, so later changes to the caller's list cannot make the adapter's
     * count disagree with its pages.
     */
    private List<String> images;

    /**
     * @param activity the screen the viewer is shown over
     * @param images   picture URLs or "file://" paths
     * @param position index of the picture shown first
     */
    public ImagPagerUtil(Activity activity, List<String> images, int position) {
        // A null list becomes an empty one: the pager then has no pages and the counter stays
        // hidden.
        this.images = images == null ? new ArrayList<String>() : new ArrayList<>(images);
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = activity.getLayoutInflater().inflate(R.layout.imag_pager_util, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        viewPager = (ViewPager) view.findViewById(R.id.imag_pager_util_pager);
        indexText = (TextView) view.findViewById(R.id.imag_pager_util_index);
        contentText = (TextView) view.findViewById(R.id.imag_pager_util_text);

        // The adapter is set before setCurrentItem, because the pager needs the page count to
        // select a page.
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // A start position out of range falls back to the first picture. For example, position 5
        // with three pictures shows "1/3".
        if (position < 0 || position >= this.images.size()) {
            position = 0;
        }
        viewPager.setCurrentItem(position, false);
        // The label is set directly here, because selecting page 0, where the pager already is,
        // reports no page change to the listener.
        showIndex(position);
    }

    /**
     * Description shown under the pictures; empty hides it.
     */
    public void setContentText(String text) {
        contentText.setText(text);
        // TextUtils.isEmpty treats null and "" alike. Whitespace-only text still shows.
        contentText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void show() {
        dialog.show();
    }

    private void showIndex(int position) {
        // With one picture or none there is no counter. Positions start at zero, so the third of
        // four pictures reads "3/4".
        if (images.size() > 1) {
            indexText.setText((position + 1) + "/" + images.size());
            indexText.setVisibility(View.VISIBLE);
        } else {
            indexText.setVisibility(View.GONE);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key is its own view, which instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // A tap anywhere on a picture closes the whole viewer.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ImageLoader.getInstance().displayImage(images.get(position), imageView,
                    MyApplication.getInstance().getOptions());
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removes a page view once the pager drops it, so only pages near the current one
            // stay attached.
            container.removeView((View) object);
        }
    }
}
