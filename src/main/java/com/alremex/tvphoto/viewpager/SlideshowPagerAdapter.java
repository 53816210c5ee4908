/*
 * Adapts a list to a ViewPager and keeps one inflated View per position. Subclasses build a page
 * once in inflateView and fill it in bindView on each instantiateItem. setItemList drops the cache
 * and notifies the pager. Because getItemPosition always answers POSITION_NONE, the pager then
 * destroys and re-instantiates its pages against the new list.
 */
package com.alremex.tvphoto.viewpager;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager adapter over a list: each page is inflated once, kept in viewCache by position, and bound
 * again every time the pager shows it.
 */
public abstract class SlideshowPagerAdapter<T> extends PagerAdapter {
    protected Context context;
    protected List<T> itemList;
    protected SparseArray<View> viewCache = new SparseArray<>();

    public SlideshowPagerAdapter(Context context, List<T> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    public void setItemList(List<T> itemList) {
        // A new cache makes the next instantiateItem inflate views for the new list's items
        // instead of reusing views inflated for the old ones.
        viewCache = new SparseArray<>();
        this.itemList = itemList;
        notifyDataSetChanged();
    }

    /**
     * This class always passes 0 as viewType, here and to bindView.
     */
    protected abstract View inflateView(int position, ViewGroup container, int viewType);

    protected abstract void bindView(View view, int position, int viewType);

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = viewCache.get(position);
        if (view == null) {
            view = inflateView(position, container, 0);
            viewCache.put(position, view);
        }
        bindView(view, position, 0);
        // A cached view may still be attached when its position is instantiated again. Adding a
        // child that already has a parent throws IllegalStateException.
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view leaves the container but stays in viewCache, so returning to this position
        // reuses it.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
