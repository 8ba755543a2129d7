/*
 * Binds a list of products to RecyclerView rows. onCreateViewHolder inflates product_item and
 * finds its name and icon views by id. onBindViewHolder fills them from the product at that
 * position and sets a click listener that starts the details screen for that product's id. The
 * holder takes the view ids as arguments, which lets DropDownAdapter inflate another layout and
 * still reuse this binding. It also replaces the protected list.
 */
package com.solnetec.tomtom.tomtombridgeappstore.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnetec.tomtom.tomtombridgeappstore.R;
import com.solnetec.tomtom.tomtombridgeappstore.activities.ProductDetailsActivity;
import com.solnetec.tomtom.tomtombridgeappstore.model.Product;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.List;

/**
 * One page of the product grid: each item shows the product's icon and name, and tapping it
 * opens the product's details.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {

    protected Context mContext;
    /**
     * Held as given, not copied; binding and getItemCount read it live, so a change to the list
     * shows only after the adapter is notified.
     */
    protected List<Product> mProducts;
    private RequestManager mGlide;

    public ProductAdapter(Context context, List<Product> products) {
        mContext = context;
        mProducts = products;
        mGlide = Glide.with(context);
    }

    /**
     * Looks views up once when the row is created, so binding a recycled row does no findViewById.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mName;
        ImageView mIcon;

        public ViewHolder(View view, int nameId, int iconId) {
            super(view);
            mName = (TextView) view.findViewById(nameId);
            mIcon = (ImageView) view.findViewById(iconId);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_item, parent, false);
        return new ViewHolder(itemView, R.id.productName, R.id.productIcon);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Product product = mProducts.get(position);

        holder.mName.setText(product.getName());
        mGlide.load(product.getImgIconUrl())
                .fitCenter()
                .dontAnimate()
                .into(holder.mIcon);

        // The listener is set again on every bind because holders are recycled. The final product
        // captured here keeps a reused row from opening the product it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(ProductDetailsActivity.newIntent(mContext, product.getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mProducts.size();
    }
}
