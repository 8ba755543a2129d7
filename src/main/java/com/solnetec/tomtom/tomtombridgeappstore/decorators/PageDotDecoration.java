package com.solnetec.tomtom.tomtombridgeappstore.decorators;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the page dots of a horizontal row by the given offset on each side.
 */
public class PageDotDecoration extends RecyclerView.ItemDecoration {

    private final int mOffset;

    public PageDotDecoration(int offset) {
        mOffset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mOffset, 0, mOffset, 0);
    }
}
