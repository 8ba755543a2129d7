package com.solnetec.tomtom.tomtombridgeappstore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnetec.tomtom.tomtombridgeappstore.R;
import com.solnetec.tomtom.tomtombridgeappstore.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the search dropdown, in search_auto_complete rows; tapping a row opens that product's
 * details.
 */
public class DropDownAdapter extends ProductAdapter {

    public DropDownAdapter(Context context, List<Product> products) {
        super(context, new ArrayList<>(products));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_auto_complete, parent, false);
        return new ViewHolder(itemView, R.id.suggestedAppTitle, R.id.suggestAppIcon);
    }

    /**
     * Replaces every row with the given products.
     */
    public void updateProducts(List<Product> products) {
        mProducts = new ArrayList<>(products);
        notifyDataSetChanged();
    }
}
