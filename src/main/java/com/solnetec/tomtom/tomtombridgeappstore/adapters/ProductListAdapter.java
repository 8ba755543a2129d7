package com.solnetec.tomtom.tomtombridgeappstore.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solnetec.tomtom.tomtombridgeappstore.R;
import com.solnetec.tomtom.tomtombridgeappstore.decorators.ProductListDecoration;
import com.solnetec.tomtom.tomtombridgeappstore.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the product list into pages of TOTAL_APPS_PER_PAGE, which is 15 (3 rows x 5 columns).
 */
public class ProductListAdapter extends PagerAdapter {

    private static final String TAG = ProductListAdapter.class.getSimpleName();
    //define no more than 3 Rows of apps
    public static final int APP_ROW_COUNT = 3;
    //define no more than 5 columns of apps
    private static final int APP_COLUMN_COUNT = 5;
    //calculate the total apps per page, to calculate page totals
    private static final int TOTAL_APPS_PER_PAGE = APP_ROW_COUNT * APP_COLUMN_COUNT;

    private final LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<Product> mProducts;

    public ProductListAdapter(Context context, List<Product> products) {
        //retreive necessary products, needed for instantiation of each product page, since there can be many product pages to create the products
        //need to be the same each time it itterates throug the this list
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        //access the entire list of all products when the adapter is created
        mProducts = new ArrayList<>(products);
    }

    /**
     * For example, 30 products give 2 pages and 31 give 3. An empty list gives 0 pages.
     */
    @Override
    public int getCount() {
        //if the number of products are perfectly divisible by the number of apps per page
        if (mProducts.size() % TOTAL_APPS_PER_PAGE == 0){
            return mProducts.size() / TOTAL_APPS_PER_PAGE;
            //this is to take in account the fact that if the division is not perfect,
            //we need to add one more page to contain those remaining apps
        }else {
            return (mProducts.size() / TOTAL_APPS_PER_PAGE) + 1;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of product_page to be a LinearLayout; any other root throws
        // ClassCastException here and in destroyItem.
        return view == (LinearLayout) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //each product page is generated in the pager
        View itemView = mLayoutInflater.inflate(R.layout.product_page, container, false);
        //retreive the recycler view in that layout that has been inflated
        RecyclerView productPageRecyclerView = (RecyclerView)itemView.findViewById(R.id.productPageView);
        productPageRecyclerView.setHasFixedSize(true);
        //create a new adapter and layout manager with <APP_ROW_COUNT> rows
        productPageRecyclerView.setLayoutManager(new GridLayoutManager(mContext, APP_ROW_COUNT, GridLayoutManager.HORIZONTAL, false));

        ProductAdapter productAdapter;
        //if currently this is not the total # of pages
        if ( (position + 1) != getCount() ){
            // Every full page takes 15 products; for example, position 1 covers indices 15 to 29.
            productAdapter = new ProductAdapter(mContext, mProducts.subList((position * TOTAL_APPS_PER_PAGE), ((position + 1) * TOTAL_APPS_PER_PAGE)));
        }else {
            //if this is the last page
            productAdapter = new ProductAdapter(mContext, mProducts.subList((position * TOTAL_APPS_PER_PAGE), mProducts.size()));
        }

        //attach the new adapter to each product page
        productPageRecyclerView.setAdapter(productAdapter);

        //add decoration to each product item
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            productPageRecyclerView.addItemDecoration(new ProductListDecoration(18));
        } else {
            productPageRecyclerView.addItemDecoration(new ProductListDecoration(0));
        }

        //add each new item
        container.addView(itemView);
        //use the above view to control each item in the instantiated adapter

        return itemView;
    }

    /**
     * Returning POSITION_NONE makes the pager destroy and re-instantiate every page, so each page
     * takes a new subList of the updated products.
     */
    @Override
    public int getItemPosition(Object object) {
        //tell the viewpager to redraw all items when
        //notifyDataSetChanged is called
        return POSITION_NONE;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }


    /**
     * The list is refilled in place rather than replaced, and notifyDataSetChanged then rebuilds
     * all pages because of getItemPosition.
     */
    public void updateProducts(List<Product> products){
        //reinitialize the list of products with the message being passed from
        mProducts.clear();
       for (int i = 0; i < products.size(); i++){
            mProducts.add(products.get(i));
        }
        notifyDataSetChanged();
    }
}
