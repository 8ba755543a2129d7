package com.solnetec.tomtom.tomtombridgeappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solnetec.tomtom.tomtombridgeappstore.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

import testsupport.StandInTestCase;

@Config(qualifiers = "w800dp-h480dp")
public class StoreJobsTest extends StandInTestCase {

    private MainActivity main;

    private MainActivity startMain() {
        main = launch(MainActivity.class, null);
        waitFor(() -> main.findViewById(R.id.productList).getVisibility() == View.VISIBLE);
        return main;
    }

    private List<String> page(int position) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.productList);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == (position - pager.getCurrentItem()) * pager.getWidth() + pager.getScrollX()) {
                return texts(page);
            }
        }
        throw new AssertionError("no page " + position);
    }

    @Test
    public void startShowsCatalogPages() {
        startMain();
        ViewPager pager = (ViewPager) main.findViewById(R.id.productList);
        assertEquals(2, pager.getAdapter().getCount());
        List<String> first = page(0);
        assertEquals(15, first.size());
        assertEquals("Atlas Maps", first.get(0));
        assertEquals("All Categories", ((Button) main.findViewById(R.id.categoryButton)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pageDotView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.pageDotView)).getAdapter().getItemCount());
    }
}
