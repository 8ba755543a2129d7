/*
 * Shows a swipeable gallery of the image URLs passed in through newIntent, with a row of page dots
 * that follows the pager. onCreate reads the extras, attaches a MainImageAdapter to the
 * CustomViewPager and listens for scrolling, then sets up a horizontal RecyclerView of dots and
 * jumps to the starting page. Pager scrolls update the dot highlight through selectPageIndicator.
 * The selected position and image count are static, so every instance of this activity shares
 * them.
 */
package com.solnetec.tomtom.tomtombridgeappstore.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.solnetec.tomtom.tomtombridgeappstore.R;
import com.solnetec.tomtom.tomtombridgeappstore.adapters.MainImageAdapter;
import com.solnetec.tomtom.tomtombridgeappstore.adapters.PageDotAdapter;
import com.solnetec.tomtom.tomtombridgeappstore.decorators.PageDotDecoration;
import com.solnetec.tomtom.tomtombridgeappstore.views.CustomViewPager;

import java.util.ArrayList;

public class GalleryActivity extends Activity {

    private static final String TAG = GalleryActivity.class.getSimpleName();
    private static final String ARGS_URLS = "urls";
    private static final String ARGS_POS = "pos";

    private CustomViewPager mMainImageView;
    private RecyclerView mPageDotView;

    /**
     * Static fields, so each launch overwrites the values left by an earlier one; mImageNumber is
     * the upper bound used by selectMainImage.
     */
    private static int mSelectedItemPosition = 0;
    private static int mImageNumber = 0;

    /**
     * The extras use the keys onCreate reads; a pos outside the list is ignored there, leaving the
     * pager on its first page.
     */
    public static Intent newIntent(Context context, ArrayList<String> previewUrls, int pos) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putStringArrayListExtra(ARGS_URLS, previewUrls);
        intent.putExtra(ARGS_POS, pos);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        final Bundle bundle = getIntent().getExtras();
        // Without extras nothing is wired up and only the bare layout shows.
        if (bundle != null) {
            mSelectedItemPosition = bundle.getInt(ARGS_POS);
            final ArrayList<String> urlsList = bundle.getStringArrayList(ARGS_URLS);
            mImageNumber = urlsList.size();
            // Prepare main images
            mMainImageView = (CustomViewPager) findViewById(R.id.mainImage);
            mMainImageView.setGalleryContext(this);
            mMainImageView.setAdapter(new MainImageAdapter(this, urlsList));
            mMainImageView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Fires repeatedly while dragging, with the index of the leftmost visible
                    // page, so when swiping from page 2 to 3 the dot stays on 2 until page 3 fully
                    // settles.
                    selectPageIndicator(position);
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Prepare the page dot layout
            mPageDotView = (RecyclerView) findViewById(R.id.pageDotView);
            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
            mPageDotView.setHasFixedSize(true);
            mPageDotView.setLayoutManager(llm);
            mPageDotView.addItemDecoration(new PageDotDecoration(4));
            PageDotAdapter pageDotAdapter = new PageDotAdapter(mSelectedItemPosition, urlsList.size());
            // Display the pager and page dot views
            mPageDotView.setAdapter(pageDotAdapter);
            // A single image needs no dots, so the row is hidden.
            if (urlsList.size() > 1) {
                mPageDotView.setVisibility(View.VISIBLE);
            } else {
                mPageDotView.setVisibility(View.GONE);
            }
            // Go to the position from which the user entered the gallery view
            selectMainImage(mSelectedItemPosition);
        }
    }

    private void selectPageIndicator(int pos) {
        // The instanceof check also skips the update when no adapter is set, since null fails it.
        if (mPageDotView.getAdapter() instanceof PageDotAdapter) {
            ((PageDotAdapter) mPageDotView.getAdapter()).selectPageDot(pos);
        }
        mSelectedItemPosition = pos;
    }

    private void selectMainImage(int newItemPosition) {
        // With 5 URLs, positions 0 to 4 move the pager; 5 or -1 leave it unchanged.
        if (newItemPosition >= 0 && newItemPosition < mImageNumber) {
            mSelectedItemPosition = newItemPosition;
            mMainImageView.setCurrentItem(mSelectedItemPosition);
        }
    }
}
