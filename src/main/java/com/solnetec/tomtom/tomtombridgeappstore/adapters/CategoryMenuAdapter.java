package com.solnetec.tomtom.tomtombridgeappstore.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnetec.tomtom.tomtombridgeappstore.R;
import com.solnetec.tomtom.tomtombridgeappstore.model.CatalogProvider;
import com.solnetec.tomtom.tomtombridgeappstore.ui.CategoryMenuLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a single row that holds the whole category menu grid; the list of categories comes from
 * the catalog provider at construction time.
 */
public class CategoryMenuAdapter extends RecyclerView.Adapter<CategoryMenuAdapter.ViewHolder> {

    private static final String TAG = CategoryMenuAdapter.class.getSimpleName();
    private static final int FILTER_COUNT = 1;

    private CategoryMenuLayout mCategoryLayout;
    private Context mContext;

    /**
     * The provider's category names; each bind hands the menu layout a copy with the default label
     * at index 0.
     */
    private List<String> mCategories;

    public CategoryMenuAdapter(Context context) {
        mContext = context;
        mCategories = CatalogProvider.getInstance().getSimpleCategories();
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        public CategoryMenuLayout mCategoryLayout;

        public ViewHolder (View itemView) {
            super(itemView);

            mCategoryLayout = (CategoryMenuLayout) itemView.findViewById(R.id.filterMenuGrid);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sub_filter_menu, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        //Add Default category filter list item
        String firstItem = mContext.getResources().getString(R.string.default_category_label);
        // Inserts into a copy, so the default label is the first item the menu layout receives
        // however often the row is bound.
        List<String> menuItems = new ArrayList<>(mCategories);
        menuItems.add(0, firstItem);

        holder.mCategoryLayout.createMenuItems(menuItems, mContext);
        // Kept so resetCategoryLayout can reach the bound grid later.
        mCategoryLayout = holder.mCategoryLayout;
    }

    /**
     * Only valid once the single row has been bound; before that mCategoryLayout is null.
     */
    public void resetCategoryLayout() {
        mCategoryLayout.resetCategoryLayout();
    }

    @Override
    public int getItemCount() {
        // Always one row, whatever the number of categories.
        return FILTER_COUNT;
    }
}
