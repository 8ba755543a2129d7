package com.solnetec.tomtom.tomtombridgeappstore.decorators;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the items of the product grid by the given offset on every side.
 */
public class ProductListDecoration extends RecyclerView.ItemDecoration {

    private final int mOffset;

    public ProductListDecoration(int offset) {
        mOffset = offset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mOffset, mOffset, mOffset, mOffset);
    }
}
