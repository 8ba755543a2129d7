/*
 * Checks the store's catalog rules without a network. Posting a CategoryProductListEvent fills the
 * CatalogProvider singleton, and its answers and the events it posts (CatalogLoadedEvent,
 * CategoryFilterEvent, SearchEvent, AutoCompleteEvent and NetworkError) are read back. Product
 * objects are built straight from ProductDetailResponse JSON parsed with Gson. The pager and
 * page-dot adapters are exercised on a launched plain Activity. Because the provider is a
 * singleton, each catalog test loads its own catalog first.
 */
package com.solnetec.tomtom.tomtombridgeappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ProductDetailResponse;
import com.melrora.app.appstore.appdirectcore.events.CategoryProductListEvent;
import com.solnetec.tomtom.tomtombridgeappstore.adapters.PageDotAdapter;
import com.solnetec.tomtom.tomtombridgeappstore.adapters.ProductListAdapter;
import com.solnetec.tomtom.tomtombridgeappstore.event.AutoCompleteEvent;
import com.solnetec.tomtom.tomtombridgeappstore.event.CatalogLoadedEvent;
import com.solnetec.tomtom.tomtombridgeappstore.event.CategoryFilterEvent;
import com.solnetec.tomtom.tomtombridgeappstore.event.NetworkError;
import com.solnetec.tomtom.tomtombridgeappstore.event.SearchEvent;
import com.solnetec.tomtom.tomtombridgeappstore.model.CatalogProvider;
import com.solnetec.tomtom.tomtombridgeappstore.model.Product;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import testsupport.StandInTestCase;

/**
 * The rules the store's jobs rest on: the catalog cache, products built from responses, pages
 * and page dots.
 */
public class CatalogRulesTest extends StandInTestCase {

    /**
     * One platform whose definitions map uuids d1 to d6 to keys. Values exist only for d1 to d5,
     * so the minimumRequiredOS key has no value, and the tests rely on that to check its null
     * fallback.
     */
    private static final String PLATFORM = "\"platforms\": [{\"uuid\": \"p\", \"attributeDefinitions\": ["
            + "{\"uuid\": \"d1\", \"key\": \"fileUrl\"}, {\"uuid\": \"d2\", \"key\": \"version\"},"
            + " {\"uuid\": \"d3\", \"key\": \"shortDescription\"}, {\"uuid\": \"d4\", \"key\": \"icon\"},"
            + " {\"uuid\": \"d5\", \"key\": \"launchInformation\"}, {\"uuid\": \"d6\", \"key\": \"minimumRequiredOS\"}],"
            + " \"attributeValues\": [{\"platformAttributeDefinitionUuid\": \"d1\", \"value\": \"http://x/a.apk\"},"
            + " {\"platformAttributeDefinitionUuid\": \"d2\", \"value\": \"2.1\"},"
            + " {\"platformAttributeDefinitionUuid\": \"d3\", \"value\": \"Short\"},"
            + " {\"platformAttributeDefinitionUuid\": \"d4\", \"value\": \"http://x/platform.png\"},"
            + " {\"platformAttributeDefinitionUuid\": \"d5\", \"value\": \"com.example.a\"}]}]";

    private static ProductDetailResponse response(String json) {
        return new Gson().fromJson(json, ProductDetailResponse.class);
    }

    private static ProductDetailResponse listed(int id, String name, String categories) {
        // The categories text is spliced raw into the JSON array, so passing "" yields a product
        // with no categories.
        return response("{\"id\": " + id + ", \"name\": \"" + name + "\", \"attributes\": [], \"categories\": ["
                + categories + "]}");
    }

    private static List<String> names(List<Product> products) {
        List<String> names = new ArrayList<>();
        for (Product product : products) {
            names.add(product.getName());
        }
        return names;
    }

    private void loadCatalog(ProductDetailResponse... products) {
        EventBus.getDefault().post(new CategoryProductListEvent(Arrays.asList(products)));
        // The load must report success before the provider's lists are read.
        assertTrue(next(CatalogLoadedEvent.class).isSuccess());
    }

    @Test
    public void catalogIsReplacedOnReloadAndIndexedByCategory() {
        CatalogProvider provider = CatalogProvider.getInstance();
        loadCatalog(listed(1, "Radio", "{\"id\": 1, \"name\": \"Music\"}"),
                listed(2, "Maps", "{\"id\": 1, \"name\": \"Music\"}, {\"id\": 2, \"name\": \"Navigation\"}"),
                listed(3, "Notes", ""));
        // Products come back sorted by name whatever the post order: ids 1, 2, 3 give Maps, Notes,
        // Radio. Categories are gathered from the products and listed once each, and Music belongs
        // to two products.
        assertEquals(Arrays.asList("Maps", "Notes", "Radio"), names(provider.getProducts()));
        assertEquals(Arrays.asList("Music", "Navigation"), provider.getSimpleCategories());
        assertEquals(2, provider.getProducts(provider.getCategory("Music")).size());
        assertEquals(2, provider.getCategory("Navigation").getId());
        assertEquals(3, provider.getProduct("Notes").getId());

        // A second load replaces the catalog rather than merging. Only Weather remains, and since
        // it has no categories, every category from the first load is gone.
        loadCatalog(listed(4, "Weather", ""));
        assertEquals(Arrays.asList("Weather"), names(provider.getProducts()));
        assertTrue(provider.getCategories().isEmpty());
        assertTrue(provider.getProducts(1).isEmpty());
        assertNull(provider.getCategory("Music"));

        EventBus.getDefault().post(new CategoryProductListEvent(null));
        // A null list is reported as a NetworkError with product id -1, and the previous
        // one-product catalog stays in place.
        assertEquals(-1, next(NetworkError.class).getProductId());
        assertEquals(1, provider.getProducts().size());
    }

    @Test
    public void filterAndSearchResultsAreSortedByName() {
        CatalogProvider provider = CatalogProvider.getInstance();
        loadCatalog(listed(1, "map beta", "{\"id\": 1, \"name\": \"Maps\"}"),
                listed(2, "Radio", "{\"id\": 2, \"name\": \"Music\"}"),
                listed(3, "Map Alpha", "{\"id\": 1, \"name\": \"Maps\"}"));
        provider.filterProducts(1);
        // The name sort is case-sensitive, so uppercase letters come before lowercase: "Map Alpha"
        // comes first, and with no filter "Radio" sits between the two map entries.
        assertEquals(Arrays.asList("Map Alpha", "map beta"), names(next(CategoryFilterEvent.class).getFilteredProducts()));
        provider.filterProducts(CatalogProvider.NO_FILTER_ID);
        assertEquals(Arrays.asList("Map Alpha", "Radio", "map beta"),
                names(next(CategoryFilterEvent.class).getFilteredProducts()));
        // Matching ignores case, so "MAP" finds both map products. The extra true argument makes
        // the result arrive as an AutoCompleteEvent instead of a SearchEvent, and "dio" matches in
        // the middle of "Radio".
        provider.searchForProduct("MAP");
        assertEquals(Arrays.asList("Map Alpha", "map beta"), names(next(SearchEvent.class).getFilteredProducts()));
        provider.searchForProduct("dio", true);
        assertEquals(Arrays.asList("Radio"), names(next(AutoCompleteEvent.class).getFilteredProducts()));
    }

    @Test
    public void productReadsPlatformKeysOrFallsBack() {
        Product product = new Product(response("{\"id\": 5, \"name\": \"A\", \"iconUrl\": \"http://x/top.png\","
                + " \"attributes\": [{\"name\": \"Languages Supported\", \"values\": [\"English\"]}],"
                + " \"screenshots\": [{\"imageUrlSrcset\": {\"1x\": \"s1\", \"2x\": \"s2\"}},"
                + " {\"imageUrlSrcset\": {\"1x\": \"t1\"}}], \"support\": {\"email\": \"e\", \"phone\": \"p\"}, "
                + PLATFORM + "}"));
        // Platform values win over top-level fields: the package comes from launchInformation and
        // the icon is platform.png rather than top.png. minimumRequiredOS has no value, so the
        // minimum Android version is null.
        assertEquals("com.example.a", product.getPackageName());
        assertEquals("2.1", product.getVersionName());
        assertEquals("http://x/a.apk", product.getDownloadUrl());
        assertEquals("Short", product.getShortDescription());
        assertEquals("http://x/platform.png", product.getImgIconUrl());
        assertNull(product.getMinAndroidVersion());
        assertEquals(Arrays.asList("English"), product.getSupportedLanguages());
        // Each screenshot uses its 2x image when present and otherwise its 1x image, giving s2
        // then t1. The resources list is the support email followed by the phone.
        assertEquals(Arrays.asList("s2", "t1"), product.getPreviewUrls());
        assertEquals(Arrays.asList("e", "p"), product.getResources());

        Product bare = new Product(response("{\"id\": 6, \"name\": \"B\", \"iconUrl\": \"http://x/top.png\","
                + " \"attributes\": []}"));
        // Without platforms, package and version fall back to "" and the icon to the top-level
        // iconUrl. The languages list is null rather than empty, while the preview list is empty.
        assertEquals("", bare.getPackageName());
        assertEquals("", bare.getVersionName());
        assertEquals("http://x/top.png", bare.getImgIconUrl());
        assertNull(bare.getSupportedLanguages());
        assertTrue(bare.getPreviewUrls().isEmpty());
    }

    @Test
    public void setDataKeepsEarlierValuesOverSparseOnes() {
        Product product = new Product(response("{\"id\": 5, \"name\": \"A\", \"providerName\": \"Old\","
                + " \"splashDescription\": \"Splash\", \"rating\": 4, \"iconUrl\": \"http://x/top.png\","
                + " \"attributes\": []}"));
        // Empty or absent strings keep their earlier values (name "A", description "Splash"), and
        // a present providerName replaces the old one. The rating is taken as it is, so an absent
        // rating turns 4 into 0.
        product.setData(response("{\"id\": 5, \"name\": \"\", \"providerName\": \"New\"}"));
        assertEquals("A", product.getName());
        assertEquals("New", product.getAuthorName());
        assertEquals("Splash", product.getDescription());
        assertEquals(0, product.getRating());
        assertEquals("", product.getVersionName());

        product.setData(response("{\"id\": 5, \"overviewImageUrl\": \"http://x/full.png\", \"attributes\": ["
                + "{\"name\": \"Languages Supported\", \"values\": [\"English\"]}, {\"name\": \"Age Groups\","
                + " \"values\": [\"All\"]}], " + PLATFORM + "}"));
        assertEquals("http://x/full.png", product.getImgFullUrl());
        assertEquals(Arrays.asList("English"), product.getSupportedLanguages());
        assertEquals(Arrays.asList("All"), product.getSupportedAges());
        assertEquals("2.1", product.getVersionName());
        assertEquals("Short", product.getShortDescription());
        // After setData the icon keeps the earlier top-level URL even though the platform now
        // supplies one, unlike the constructor, which prefers the platform icon.
        assertEquals("http://x/top.png", product.getImgIconUrl());
    }

    @Test
    public void pagesHoldFifteenProductsEach() {
        Activity activity = launch(Activity.class, null).get();
        List<Product> products = new ArrayList<>();
        // pages[n] is the page count for n products, taken before the nth product is added. This
        // gives 0 pages for 0 products, 1 for 15, 2 for 16 and 30, and 3 for 31, that is n divided
        // by 15 rounded up.
        int[] pages = new int[32];
        for (int n = 0; n < pages.length; n++) {
            pages[n] = new ProductListAdapter(activity, products).getCount();
            products.add(new Product(n, 0));
        }
        assertEquals(0, pages[0]);
        assertEquals(1, pages[15]);
        assertEquals(2, pages[16]);
        assertEquals(2, pages[30]);
        assertEquals(3, pages[31]);

        ProductListAdapter adapter = new ProductListAdapter(activity, products.subList(0, 17));
        // With 17 products, page index 1 holds only products 15 and 16, so its grid has 2 items.
        View lastPage = (View) adapter.instantiateItem(new FrameLayout(activity), 1);
        RecyclerView grid = (RecyclerView) lastPage.findViewById(R.id.productPageView);
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void pageDotsFollowTheSelectedPageWithinBounds() {
        Activity activity = launch(Activity.class, null).get();
        // The constructor takes the initially selected dot and then the dot count: gallery(2, 3)
        // further down shows dot 2 selected without any select call.
        PageDotAdapter adapter = new PageDotAdapter(0, 3);
        RecyclerView dots = dotRow(activity, adapter);
        adapter.selectPageDot(2);
        assertEquals(R.drawable.page_dot_selected, shownDot(dots, 2));
        assertEquals(R.drawable.page_dot_unselected, shownDot(dots, 0));

        // The page total shrinks below the selected page, and the user goes to the first page.
        adapter.updatePageTotal(2);
        // Laying out again rebinds the row to the new total of 2 before a dot is selected.
        layOut(dots);
        adapter.selectPageDot(0);
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.page_dot_selected, shownDot(dots, 0));
        assertEquals(R.drawable.page_dot_unselected, shownDot(dots, 1));

        // The main screen's dots and then the gallery's, opened at its third image: each keeps
        // its own selected dot.
        PageDotAdapter main = new PageDotAdapter(0, 2);
        RecyclerView mainDots = dotRow(activity, main);
        PageDotAdapter gallery = new PageDotAdapter(2, 3);
        RecyclerView galleryDots = dotRow(activity, gallery);
        main.selectPageDot(1);
        assertEquals(R.drawable.page_dot_selected, shownDot(mainDots, 1));
        assertEquals(R.drawable.page_dot_unselected, shownDot(mainDots, 0));
        // Selecting on main does not disturb gallery, so the selection is held per adapter
        // instance.
        assertEquals(R.drawable.page_dot_selected, shownDot(galleryDots, 2));
    }

    private static RecyclerView dotRow(Activity activity, PageDotAdapter adapter) {
        // A fixed 300 by 20 layout creates the dot children, so their drawables can be read
        // without a window.
        RecyclerView dots = new RecyclerView(activity);
        dots.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        dots.setAdapter(adapter);
        layOut(dots);
        return dots;
    }

    private static void layOut(RecyclerView dots) {
        dots.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        dots.layout(0, 0, 300, 20);
    }

    private static int shownDot(RecyclerView dots, int position) {
        // Child index stands for adapter position here because every dot fits in the 300 pixel
        // row. The resource id the drawable was created from tells a selected dot from an
        // unselected one.
        return shadowOf(((ImageView) dots.getChildAt(position)).getDrawable()).getCreatedFromResId();
    }
}
