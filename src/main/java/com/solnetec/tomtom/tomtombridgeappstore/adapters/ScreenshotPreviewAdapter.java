package com.solnetec.tomtom.tomtombridgeappstore.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnetec.tomtom.tomtombridgeappstore.R;
import com.solnetec.tomtom.tomtombridgeappstore.activities.GalleryActivity;
import com.solnetec.tomtom.tomtombridgeappstore.model.Product;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;

/**
 * One item per preview URL of the product; tapping an item opens the gallery at that screenshot.
 */
public class ScreenshotPreviewAdapter extends RecyclerView.Adapter<ScreenshotPreviewAdapter.ViewHolder> {

    private LinearLayoutManager mLlm;

    private Product mProduct;

    private RecyclerView mRecyclerView;

    private Context mContext;

    private RequestManager mGlide;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ScreenshotPreviewAdapter(Context context, Product product) {
        mContext = context;
        mProduct = product;
        mGlide = Glide.with(context);
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mScreenshotImage;
        ImageView mExpand;

        public ViewHolder(View view) {
            super(view);
            mScreenshotImage = (ImageView) view.findViewById(R.id.screenshotImage);
            mExpand = (ImageView) view.findViewById(R.id.screenshotEnlarge);
        }
    }

    /**
     * The layout manager is cast to LinearLayoutManager only when it is one; otherwise mLlm stays
     * null.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            mLlm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ScreenshotPreviewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                  int viewType) {
        // create a new view
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_details_preview_item, parent, false);
        return new ViewHolder(itemView);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        String url = mProduct.getPreviewUrls().get(position);

        // dontAnimate stops the image fading in each time a recycled view is rebound.
        mGlide.load(url)
                .fitCenter()
                .dontAnimate()
                .into(holder.mScreenshotImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivityForResult needs an Activity, so a click does nothing when the
                // adapter was built with any other context.
                if (mContext instanceof Activity) {
                    // Copied into an ArrayList because that is the type newIntent takes.
                    ArrayList<String> urls = new ArrayList<>(mProduct.getPreviewUrls());
                    ((Activity) mContext).startActivityForResult(GalleryActivity.newIntent(mContext, urls, position), 1);
                }
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A null URL list throws NullPointerException here.
        return mProduct.getPreviewUrls().size();
    }
}
