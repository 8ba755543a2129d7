package com.solnetec.tomtom.tomtombridgeappstore.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnetec.tomtom.tomtombridgeappstore.R;
import com.solnetec.tomtom.tomtombridgeappstore.adapters.CategoryMenuAdapter;
import com.solnetec.tomtom.tomtombridgeappstore.adapters.DropDownAdapter;
import com.solnetec.tomtom.tomtombridgeappstore.adapters.PageDotAdapter;
import com.solnetec.tomtom.tomtombridgeappstore.adapters.ProductListAdapter;
import com.solnetec.tomtom.tomtombridgeappstore.decorators.PageDotDecoration;
import com.solnetec.tomtom.tomtombridgeappstore.event.AutoCompleteEvent;
import com.solnetec.tomtom.tomtombridgeappstore.event.CatalogLoadedEvent;
import com.solnetec.tomtom.tomtombridgeappstore.event.CategoryFilterEvent;
import com.solnetec.tomtom.tomtombridgeappstore.event.NetworkError;
import com.solnetec.tomtom.tomtombridgeappstore.event.SearchEvent;
import com.solnetec.tomtom.tomtombridgeappstore.model.CatalogProvider;
import com.solnetec.tomtom.tomtombridgeappstore.model.LoadingState;
import com.solnetec.tomtom.tomtombridgeappstore.model.Product;
import com.solnetec.tomtom.tomtombridgeappstore.ui.DialogFactory;
import com.solnetec.tomtom.tomtombridgeappstore.utils.GATracker;
import com.solnetec.tomtom.tomtombridgeappstore.views.CustomEditText;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * home class manages lifecycle and manipulation of all components present at home.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * TAG for logging.
     */
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * SEARCH_ANIMATION_TIME constant stores duration set for search transition animation.
     */
    private static final int SEARCH_ANIMATION_TIME = 300;
    /**
     * Holds track of page display displayed by product view.
     */
    private int mCurrentPage = 0;
    /**
     * current drawer layout used by app.
     */
    private DrawerLayout mCategoryDrawerLayout;
    /**
     * dropdown displays the suggestion result.
     */
    private PopupWindow mDropDown;
    /**
     * loading bar displayed during content load.
     */
    private ProgressBar mProgressBar;
    /**
     * stores the views representing each page dot.
     */
    private RecyclerView mPageDotView;
    /**
     * dropdown view presenting search completion.
     */
    private RecyclerView mDropDownRecyclerView;
    /**
     * holds search view displayed at actionbar.
     */
    private CustomEditText mSearch;
    /**
     * underline below search.
     */
    private ImageView mUnderline;
    /**
     * holds filter menu displayed on drawer layout.
     */
    private RecyclerView mCategoryMenu;
    /**
     * refreshes current viewpager view with new set of products.
     */
    private ViewPager mProductListViewPager;
    /**
     * associates onClick to drawer layout on state change of category button.
     */
    private Button mCategoryButton;
    /**
     * Clears search views.
     */
    private ImageButton mCloseButton;
    /**
     * Provider to request for new content.
     */
    private CatalogProvider mCatalogProvider;
    /**
     * to verify application resume.
     */
    private boolean resume = false;
    /**
     * LoadingState denoting the instance of the state which activity is in.
     */
    private LoadingState mCurrentState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //assign views from xml
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProductListViewPager = (ViewPager) findViewById(R.id.productList);
        mPageDotView = (RecyclerView) findViewById(R.id.pageDotView);
        mCategoryDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mCategoryMenu = (RecyclerView) findViewById(R.id.filterMenu);
        mCategoryButton = (Button) findViewById(R.id.categoryButton);
        mUnderline = (ImageView) findViewById(R.id.searchUnderline);
        mSearch = (CustomEditText) findViewById(R.id.search);
        mCloseButton = (ImageButton) findViewById(R.id.searchCloseBtn);
        //attach listeners to views
        //category buttons listens for on-click to manage drawer layout.
        mCategoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the drawer also hides the keyboard so it does not cover the menu.
                if (!mCategoryDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    openCategoryDrawer();
                    hideSoftKeyboard();
                } else {
                    closeCategoryDrawer();
                }
            }
        });
        //instantiating popup window reference
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupLayout = layoutInflater.inflate(R.layout.popup_window, (ViewGroup) findViewById(R.id.popupLayout));
        mDropDownRecyclerView = (RecyclerView) popupLayout.findViewById(R.id.dropDown);
        mDropDownRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The popup starts one suggestion row high. showAutoComplete and the AutoCompleteEvent
        // handler resize it per result count.
        mDropDown = new PopupWindow(popupLayout,
                getBaseContext().getResources().getDimensionPixelSize(R.dimen.dropdown_width),
                getBaseContext().getResources().getDimensionPixelSize(R.dimen.dropdown_suggestion_height));
        //search closer button default color
        mCloseButton.setColorFilter(getResources().getColor(R.color.white_transparent_50), PorterDuff.Mode.SRC_IN);
        //closer button on-click performs text reset, or shows the keyboard and activates cancel
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button has two roles. Once cancel is active it clears the text; before
                // that it shows the keyboard and activates cancel.
                if (mSearch.isCancelActivated()) {
                    mSearch.setText("");
                    mDropDown.dismiss();
                } else {
                    if (mDropDown.isShowing()) {
                        mDropDown.dismiss();
                    }
                    // The keyboard is shown before cancel is activated, so the next press of this
                    // button clears the text.
                    showSoftKeyboard();
                    mSearch.activateCancel();
                }
            }
        });
        //dropdown picker
        mSearch.setDropDown(mDropDown);
        mSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                //consume submit event if IME_ACTION_Search is found
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Only the IME search action submits. Other actions are passed on unhandled.
                    onQueryTextSubmit(textView.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
        //text-watcher listens to change in query(text) at search view, used for publishing event
        //to corresponding subscribers
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                //checks for empty text, if empty dismiss dropDown if showing else let auto-Completion occur
                if (charSequence.toString().length() > 0) {
                    mCloseButton.setActivated(true);
                    mCloseButton.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
                    onQueryTextChange(charSequence.toString());
                } else {
                    mCloseButton.setActivated(false);
                    mCloseButton.setColorFilter(getResources().getColor(R.color.white_transparent_50), PorterDuff.Mode.SRC_IN);
                    mDropDown.dismiss();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        //constants used by transition animation
        final int SEARCH_BAR_EXPANDED_WIDTH = getBaseContext().getResources().getDimensionPixelSize(R.dimen.search_bar_expanded_width);
        final int SEARCH_BAR_SHORTENED_WIDTH = getBaseContext().getResources().getDimensionPixelSize(R.dimen.search_bar_shortened_width);
        final int UNDERLINE_EXPANDED_WIDTH =
                getBaseContext().getResources().getDimensionPixelSize(R.dimen.underline_expanded_width);
        final int UNDERLINE_SHORTENED_WIDTH =
                getBaseContext().getResources().getDimensionPixelSize(R.dimen.underline_shortened_width);
        //focus change listener animates search view state on gaining focus
        mSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    //expand search view, after focus gained
                    Animation expandSearchAnimation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // Width grows linearly from the shortened to the expanded size. With
                            // an assumed shortened width of 100 px, an expanded width of 300 px
                            // and interpolatedTime 0.5, the result is 100 + 200 * 0.5 = 200 px.
                            view.getLayoutParams().width = SEARCH_BAR_SHORTENED_WIDTH +
                                    (int) ((SEARCH_BAR_EXPANDED_WIDTH - SEARCH_BAR_SHORTENED_WIDTH) * interpolatedTime);
                            mUnderline.getLayoutParams().width = UNDERLINE_SHORTENED_WIDTH +
                                    (int) ((UNDERLINE_EXPANDED_WIDTH - UNDERLINE_SHORTENED_WIDTH) * interpolatedTime);
                            view.requestLayout();
                            mUnderline.requestLayout();
                        }

                        @Override
                        public boolean willChangeBounds() {
                            // The animation changes layout widths rather than only drawing, so it
                            // declares that it changes bounds.
                            return true;
                        }
                    };
                    expandSearchAnimation.setDuration(SEARCH_ANIMATION_TIME);
                    mSearch.startAnimation(expandSearchAnimation);
                    mCloseButton.setVisibility(View.VISIBLE);
                    // Gaining focus closes the drawer so the drawer and search are never open
                    // together.
                    closeCategoryDrawer();
                } else {
                    //reduce search view on animation, on focus lost
                    Animation reduceSearchAnimation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // Mirror of the expand animation, running from the expanded width back
                            // down to the shortened one.
                            view.getLayoutParams().width = SEARCH_BAR_EXPANDED_WIDTH -
                                    (int) ((SEARCH_BAR_EXPANDED_WIDTH - SEARCH_BAR_SHORTENED_WIDTH) * interpolatedTime);
                            mUnderline.getLayoutParams().width = UNDERLINE_EXPANDED_WIDTH -
                                    (int) ((UNDERLINE_EXPANDED_WIDTH - UNDERLINE_SHORTENED_WIDTH) * interpolatedTime);
                            view.requestLayout();
                            mUnderline.requestLayout();
                        }

                        @Override
                        public boolean willChangeBounds() {
                            return true;
                        }
                    };
                    reduceSearchAnimation.setDuration(SEARCH_ANIMATION_TIME);
                    mSearch.startAnimation(reduceSearchAnimation);
                    // The close button exists only while the search has focus.
                    mCloseButton.setVisibility(View.GONE);
                }
            }
        });
        //underline default color
        mSearch.setRawInputType(InputType.TYPE_CLASS_TEXT);
        mSearch.getBackground()
                .setColorFilter(getResources().getColor(R.color.white_transparent_50), PorterDuff.Mode.SRC_IN);
        //update current state as STARTED, representing loading states (started)
        setLoadingState(LoadingState.STARTED);
        // The app-opened event is sent once per activity creation, including recreations.
        GATracker.sendAppOpened();
    }

    @Override
    protected void onStart() {
        super.onStart();
        //register for events
        EventBus.getDefault().register(this);
        //request for content
        if (mCatalogProvider == null) {
            mCatalogProvider = CatalogProvider.getInstance();
        }
        // Content is requested on every start, so each return from the background publishes
        // another CatalogLoadedEvent. The resume flag keeps that reload from rebuilding the
        // adapters.
        mCatalogProvider.loadContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set only once a load has finished. A resume that comes before the first
        // successful load leaves it false, so that load still runs the setup. Nothing resets it to
        // false.
        if (mCurrentState == LoadingState.FINISHED) {
            resume = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen drops the popup and search focus so neither is still showing on
        // return.
        mDropDown.dismiss();
        mSearch.clearFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //unregister from current event
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //a touch outside the focused search view clears its focus and hides dropdown and keyboard
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof CustomEditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    mDropDown.dismiss();
                    hideSoftKeyboard();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        //if current page other than 1 is in display, pressing back will return page to 1
        if (mProductListViewPager.getCurrentItem() > 0) {
            mProductListViewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * loadingState updates the viewStates of activity.
     *
     * @param state loadingStates provided by the framework during different state of content load.
     */
    private void setLoadingState(LoadingState state) {
        // Any state other than STARTED counts as finished. The page dots are left out of that
        // branch because displayPageDots decides whether they show.
        mCurrentState = state;
        //hide views if the current state is started
        if (state == LoadingState.STARTED) {
            mProductListViewPager.setVisibility(View.GONE);
            mCategoryButton.setVisibility(View.GONE);
            mSearch.setVisibility(View.GONE);
            mPageDotView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            //if the current state is finished hide progress bar and reveal views
            mProgressBar.setVisibility(View.GONE);
            mCategoryButton.setVisibility(View.VISIBLE);
            mProductListViewPager.setVisibility(View.VISIBLE);
            mSearch.setVisibility(View.VISIBLE);
            mUnderline.setVisibility(View.VISIBLE);
        }
    }

    /**
     * called when catalogLoaded event is published from Provider.
     *
     * @param event event containing statusCode indicating load result.
     */
    public void onEventMainThread(CatalogLoadedEvent event) {
        // A failed load only leaves the progress bar showing. Network failures are reported
        // through the NetworkError event instead.
        if (event.isSuccess()) {
            setLoadingState(LoadingState.FINISHED);
            //only if not resumed, setup category, productList list and viewpager
            if (!resume) {
                setupCategoryDrawer();
                setupProductList();
                mDropDownRecyclerView.setAdapter(new DropDownAdapter(this, mCatalogProvider.getProducts()));
                //display default category
                mCategoryButton.setText(R.string.default_category_label);
                displayPageDots();
            }
        }
    }

    /**
     * called whenever ErrorEvent is published.
     */
    public void onEventMainThread(NetworkError error) {
        DialogFactory.createNetworkError(this).show();
    }

    /**
     * onEventMainThread method listens for filtersearchEvent.
     *
     * @param event event published from CatalogProvider containing array of filter contents.
     */
    public void onEventMainThread(SearchEvent event) {
        // A text search drops any chosen category, so the button label matches the displayed
        // products.
        searchAction(event.getFilteredProducts());
        resetCategoryDrawer();
    }

    /**
     * onEventMainThread method listens for autoEvent.
     *
     * @param event event published from CatalogProvider containing array of filter contents.
     */
    public void onEventMainThread(AutoCompleteEvent event) {
        // The dropdown height is one suggestion row per result, capped at three rows. An empty
        // result only dismisses a showing dropdown.
        if (event.getFilteredProducts().size() > 0) {
            int productAmount = event.getFilteredProducts().size();
            mSearch.setResultsSize(productAmount);
            ((DropDownAdapter) mDropDownRecyclerView.getAdapter()).updateProducts(event.getFilteredProducts());
            if (!mDropDown.isShowing()) {
                showAutoComplete(productAmount);
            } else {
                //change only the height of dropdown if less than three items to be displayed
                if (event.getFilteredProducts().size() < 3 && event.getFilteredProducts().size() > 0) {
                    mDropDown
                            .update(getBaseContext().getResources().getDimensionPixelSize(R.dimen.dropdown_width),
                                    getBaseContext().getResources().getDimensionPixelSize(R.dimen.dropdown_suggestion_height) * productAmount);
                } else if (event.getFilteredProducts().size() >= 3) {
                    mDropDown
                            .update(getBaseContext().getResources().getDimensionPixelSize(R.dimen.dropdown_width),
                                    getBaseContext().getResources().getDimensionPixelSize(R.dimen.dropdown_suggestion_height) * 3);
                }
            }
        } else {
            if (mDropDown.isShowing()) {
                mDropDown.dismiss();
            }
        }
    }

    /**
     * onEventMainThread method listens for filtersearchEvent.
     *
     * @param event event published from CatalogProvider containing array of filter contents.
     */
    public void onEventMainThread(CategoryFilterEvent event) {
        searchAction(event.getFilteredProducts());
        closeCategoryDrawer();
        // Clearing the text fires the text watcher with empty text, which dismisses the dropdown
        // without a new query.
        mSearch.setText("");
    }

    /**
     * @param products search result.
     */
    private void searchAction(List<Product> products) {
        // This requires the ProductListAdapter installed by setupProductList. Setting FINISHED
        // ends the loading state started by onQueryTextSubmit.
        ProductListAdapter productListAdapter = (ProductListAdapter) mProductListViewPager.getAdapter();
        productListAdapter.updateProducts(products);
        displayPageDots();
        setLoadingState(LoadingState.FINISHED);
    }

    /**
     * reset drawer if category other than default category is selected. Useful for resetting the
     * drawer state when a new search occurs.
     */
    private void resetCategoryDrawer() {
        // The button label is the only record of whether a category other than the default is
        // chosen.
        if (!mCategoryButton.getText().toString().contentEquals(getResources().getString(R.string.default_category_label))) {
            ((CategoryMenuAdapter) mCategoryMenu.getAdapter()).resetCategoryLayout();
            mCategoryButton.setText(getResources().getString(R.string.default_category_label));
        }
    }

    private void setupCategoryDrawer() {
        mCategoryMenu.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCategoryMenu.setLayoutManager(lm);
        CategoryMenuAdapter categoryMenuAdapter = new CategoryMenuAdapter(this);
        mCategoryMenu.setAdapter(categoryMenuAdapter);
    }

    private void setupProductList() {
        mProductListViewPager.setAdapter(new ProductListAdapter(this, mCatalogProvider.getProducts()));
        mProductListViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This reacts to scrolling rather than onPageSelected, so the dot follows the
                // drag. The position is the page at the left edge while scrolling.
                selectPageIndicator(position);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //PageDot View holds track of pages being displayed by product view.
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPageDotView.setHasFixedSize(true);
        mPageDotView.setLayoutManager(llm);
        mPageDotView.addItemDecoration(new PageDotDecoration(4));
        //instantiates page dots, whose total is updated by displayPageDots
        PageDotAdapter pageDotAdapter = new PageDotAdapter(0, mProductListViewPager.getAdapter().getCount());
        mPageDotView.setAdapter(pageDotAdapter);
        selectPageIndicator(mCurrentPage);
    }

    /**
     * @param pos position in viewpager, indicating the selected page.
     */
    private void selectPageIndicator(int pos) {
        if (mPageDotView.getAdapter() instanceof PageDotAdapter) {
            ((PageDotAdapter) mPageDotView.getAdapter()).selectPageDot(pos);
        }
        // The page is recorded even when no dot adapter is present yet.
        mCurrentPage = pos;
    }

    /**
     * query to perform
     *
     * @param query search query.
     */
    public void onQueryTextSubmit(String query) {
        // STARTED hides the pager and shows the progress bar until the SearchEvent arrives.
        // Clearing focus also runs the shrink animation.
        setLoadingState(LoadingState.STARTED);
        mCatalogProvider.searchForProduct(query);
        mSearch.clearFocus();
        hideSoftKeyboard();
        mDropDown.dismiss();
    }

    /**
     * @param query search query.
     */
    public void onQueryTextChange(String query) {
        // Called on every non-empty text change.
        mCatalogProvider.searchForProduct(query, true);
    }

    /**
     * hides soft keyboard from current interface, if present.
     */
    public void hideSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focused = getCurrentFocus();
        // With nothing focused there is no window token, so the keyboard is left as it is.
        if (focused != null) {
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * displays soft keyboard from current interface.
     */
    public void showSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(mSearch, 0);
    }

    /**
     * closes product Filter Drawer.
     */
    public void closeCategoryDrawer() {
        mCategoryDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * opens product filter Drawer.
     */
    public void openCategoryDrawer() {
        mCategoryDrawerLayout.openDrawer(Gravity.LEFT);
    }

    /**
     * displays dropDown with suggestion.
     */
    private void showAutoComplete(int items) {
        // Any failure while showing is printed and swallowed, so the dropdown just stays hidden.
        try {
            // INPUT_METHOD_NEEDED lets the popup sit alongside the open keyboard while the user
            // keeps typing.
            mDropDown.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            // With an assumed row height of 48 px, 2 results give 96 px and 5 results give 144 px,
            // capped at three rows.
            if (items <= 3) {
                mDropDown.setHeight(getBaseContext().getResources().getDimensionPixelSize(R.dimen.dropdown_suggestion_height) * items);
            } else {
                mDropDown.setHeight(getBaseContext().getResources().getDimensionPixelSize(R.dimen.dropdown_suggestion_height) * 3);
            }
            mDropDown.showAsDropDown(mSearch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayPageDots() {
        // Dots are shown only when there is more than one page. The cast needs the PageDotAdapter
        // set in setupProductList.
        if (mProductListViewPager.getAdapter().getCount() > 1) {
            ((PageDotAdapter) mPageDotView.getAdapter()).updatePageTotal(mProductListViewPager.getAdapter().getCount());
            mPageDotView.setVisibility(View.VISIBLE);
        } else {
            mPageDotView.setVisibility(View.GONE);
        }
    }


    //internal method binding view to action

    /**
     * @param v home button view.
     */
    public void home(View v) {
        // Returns to the first page. It does nothing when already there.
        if (mProductListViewPager.getCurrentItem() > 0) {
            mProductListViewPager.setCurrentItem(0);
        }
    }


}
