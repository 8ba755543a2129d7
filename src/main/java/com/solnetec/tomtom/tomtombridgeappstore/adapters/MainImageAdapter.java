/*
 * Serves a ViewPager one ImageView per URL. instantiateItem builds the view, starts a Glide load
 * into it, adds it to the container and returns the view itself as the page key. That is why
 * isViewFromObject compares by identity and destroyItem casts the key back to a View to remove it.
 * The list is held as given, so getCount follows its current size.
 */
package com.solnetec.tomtom.tomtombridgeappstore.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

/**
 * One full-size image per page of the gallery.
 */
public class MainImageAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<String> mUrls;
    private RequestManager mGlide;

    public MainImageAdapter(Context context, ArrayList<String> urls) {
        mContext = context;
        mUrls = urls;
        mGlide = Glide.with(context);
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        // Each page starts its own load; fitCenter scales the whole image into the page, and
        // dontAnimate skips the fade-in.
        mGlide.load(mUrls.get(position))
                .fitCenter()
                .dontAnimate()
                .into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
