package com.solnetec.tomtom.tomtombridgeappstore.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnetec.tomtom.tomtombridgeappstore.R;
import com.solnetec.tomtom.tomtombridgeappstore.activities.MainActivity;
import com.solnetec.tomtom.tomtombridgeappstore.model.CatalogProvider;
import com.solnetec.tomtom.tomtombridgeappstore.model.Category;
import com.solnetec.tomtom.tomtombridgeappstore.utils.GATracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Category UI component that is inflated in the drop down.
 */

public class CategoryMenuLayout extends LinearLayout {
    private static final String TAG = CategoryMenuLayout.class.getSimpleName();

    private int mRowCount;
    private int mColumnCount;
    private ArrayList<TextView> mCategories = new ArrayList<>();

    public CategoryMenuLayout(Context context) {
        super(context);
        mRowCount = 1;
        setOrientation(HORIZONTAL);
    }

    public CategoryMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRowCount(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public CategoryMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setRowCount(context,attrs);
    }

    private void setRowCount(Context ctx, AttributeSet attrs) {
        TypedArray typedArray = ctx.obtainStyledAttributes(attrs,
                R.styleable.CategoryMenuLayout);
        mRowCount = typedArray.getInteger(R.styleable.CategoryMenuLayout_rowCount, 1);
        typedArray.recycle();
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    public int getRowCount() {
        return mRowCount;
    }

    /**
     * Create column linear layout containing category names based on the
     * Menu items passed in.
     * @param menuItems All category names to be added to the layout
     * @param context the MainActivity holding the category button
     */
    public void createMenuItems(List<String> menuItems, Context context) {
        // A bound row is bound again with the full list, so the earlier columns go first.
        removeAllViews();
        mCategories.clear();
        mColumnCount = (menuItems.size() + getRowCount() - 1) / getRowCount();

        for(int i = 0; i < getColumnCount(); i++) {
            LinearLayout layout = createCategoryColumn();
            addView(layout, i);

            int itemNumber = getRowCount();

            if(menuItems.size() < (i + 1) * getRowCount()) {
                itemNumber = menuItems.size() % getRowCount();
            }

            for(int j = 0; j < itemNumber; j++ ) {

                int currentIndex = (getRowCount() * i) + j ;
                TextView menuItem = createMenuItem(menuItems.get(currentIndex), layout);

                menuItem.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                menuItem.setBackgroundColor(getResources().getColor(R.color.pressed_category));
                                break;
                            case MotionEvent.ACTION_UP:
                                menuItem.setBackgroundColor(getResources().getColor(R.color.default_category));

                                for(TextView t : mCategories) {
                                    t.setTextColor(getResources().getColor(R.color.white));
                                }

                                menuItem.setTextColor(getResources().getColor(R.color.colorPrimary));

                                String categoryName = menuItem.getText().toString();

                                Button categoryButton = (Button) ((MainActivity)context).findViewById(R.id.categoryButton);
                                categoryButton.setText(categoryName);

                                if (categoryName.equals(getResources().getString(R.string.default_category_label))) {
                                    CatalogProvider.getInstance().filterProducts(CatalogProvider.NO_FILTER_ID);
                                } else {
                                    Category cat = CatalogProvider.getInstance().getCategory(categoryName);
                                    CatalogProvider.getInstance().filterProducts(cat.getId());
                                    GATracker.sendCategoryFiltered(categoryName);
                                }
                                break;
                            default:
                                menuItem.setBackgroundColor(getResources().getColor(R.color.default_category));
                        }

                        return true;
                    }
                });

                if(menuItem.getText().equals(getResources().getString(R.string.default_category_label))) {
                    menuItem.setTextColor(getResources().getColor(R.color.colorPrimary));
                }

                layout.addView(menuItem);
            }
        }
    }

    /**
     * Used to create a LinearLayout that will contain a set amount of TextViews laid out vertically
     * @return Linear Layout that acts as a single "column" in a grid like layout.
     */
    private LinearLayout createCategoryColumn() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        return (LinearLayout)inflater.inflate(R.layout.sub_filter_category_column, this, false);
    }

    /**
     * Creates a TextView used to display a category name, inflated for the provided ViewGroup
     * without being attached to it
     * @param textValue Text to display as the category name
     * @param parent ViewGroup within which the category will be displayed
     * @return the text view that was created
     */
    protected TextView createMenuItem(String textValue, ViewGroup parent) {
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.sub_filter_menu_item, parent, false);
        view.setText(textValue);
        mCategories.add(view);
        return view;
    }

    public void resetCategoryLayout() {
        for(TextView t : mCategories) {
            t.setBackgroundColor(getResources().getColor(R.color.default_category));
            t.setTextColor(getResources().getColor(R.color.white));

            if(t.getText().equals(getResources().getString(R.string.default_category_label))) {
                t.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }
    }
}
