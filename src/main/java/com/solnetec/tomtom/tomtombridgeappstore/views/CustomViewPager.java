package com.solnetec.tomtom.tomtombridgeappstore.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * ViewPager of the gallery: swipes page through the images, a tap closes the gallery.
 */
public class CustomViewPager extends ViewPager {

    private GestureDetector mTapDetector;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Gives the pager the gallery that a tap on the image closes.
     */
    public void setGalleryContext(final Activity gallery) {
        mTapDetector = new GestureDetector(gallery, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                gallery.finish();
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTapDetector != null) {
            mTapDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
