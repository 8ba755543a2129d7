/*
 * Supplies autocomplete suggestions for products: getView fills each row with a product's name and
 * an icon loaded through Glide, while a custom Filter matches typed text against product names.
 * The constructor keeps its own copy of the full product list, so every search runs over all
 * products even after publishResults has replaced the adapter's shown items with earlier matches.
 * The framework calls performFiltering first, then passes its results to publishResults.
 */
package com.solnetec.tomtom.tomtombridgeappstore.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnetec.tomtom.tomtombridgeappstore.R;
import com.solnetec.tomtom.tomtombridgeappstore.model.Product;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class SuggestionAdapter extends ArrayAdapter<Product> {

    private ArrayList<Product> mProducts;

    private LayoutInflater mLayoutInflater;
    private RequestManager mGlide;

    public SuggestionAdapter(Context context, int resourceID, List<Product> products){
        super(context, resourceID, products);
        // The adapter's own items are cleared and refilled on each search, so this separate copy
        // is what keeps the complete list to search from.
        mProducts = new ArrayList<Product>(products);
        mLayoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGlide = Glide.with(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        View view = convertView;
        // convertView is a recycled row, so a new row is inflated only when none is offered.
        if (view == null){
            // If no custom view to re-use, inflate it
            view = mLayoutInflater.inflate(R.layout.search_auto_complete, null);
        }

        Product product = getItem(position);

        //set text of the product title to be the same as the products name
        TextView name = (TextView) view.findViewById(R.id.suggestedAppTitle);
        name.setText(product.getName());
        //access the imageview being inlfated in the xml
        ImageView icon = (ImageView) view.findViewById(R.id.suggestAppIcon);

        //set the src  as the url of the products image
        mGlide.load(product.getImgFullUrl())
                .fitCenter()
                .dontAnimate()
                .into(icon);

        return view;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private Filter mFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // When a suggestion is picked, the product's name is what goes into the text field.
            return ((Product) resultValue).getName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null constraint leaves count at 0, so publishResults shows no suggestions.
            if (constraint != null) {
                ArrayList<Product> suggestions = new ArrayList<Product>();
                for (Product product : mProducts) {
                    // Matching ignores case and accepts any substring, so typing "map" matches a
                    // product named "RoadMaps".
                    if (product.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(product);
                    }
                }
                results.values = suggestions;
                results.count = suggestions.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            SuggestionAdapter.this.clear();
            if (results != null && results.count > 0) {
                // we have filtered results
                SuggestionAdapter.this.addAll((ArrayList<Product>) results.values);
            } else {
                // no matches, leave the suggestion list empty
               SuggestionAdapter.this.addAll(new ArrayList<Product>());
            }
            SuggestionAdapter.this.notifyDataSetChanged();
        }
    };
}
