/*
 * Runs the store's user jobs end to end on the main, details and gallery activities against the
 * test's server. The jobs are paging, category filtering, typed suggestions, search, details,
 * download and install, the gallery, network errors and analytics hits. Each test first calls
 * startMain, which sets the main field and waits until the product pager shows, because the pager,
 * page and label helpers all read from main. Later screens are launched from the intent the
 * previous screen recorded on a click, read with getNextStartedActivity.
 */
package com.solnetec.tomtom.tomtombridgeappstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnetec.tomtom.tomtombridgeappstore.activities.GalleryActivity;
import com.solnetec.tomtom.tomtombridgeappstore.activities.MainActivity;
import com.solnetec.tomtom.tomtombridgeappstore.activities.ProductDetailsActivity;
import com.solnetec.tomtom.tomtombridgeappstore.adapters.SuggestionAdapter;
import com.solnetec.tomtom.tomtombridgeappstore.event.ProductLoadedEvent;
import com.solnetec.tomtom.tomtombridgeappstore.model.CatalogProvider;
import com.solnetec.tomtom.tomtombridgeappstore.views.CustomEditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import testsupport.StandInTestCase;

/**
 * The store app's jobs, each run from the launcher activity as a user does.
 */
@Config(qualifiers = "w800dp-h480dp")
public class StoreJobsTest extends StandInTestCase {

    /**
     * The four products the Music filter shows, in display order.
     */
    private static final List<String> MUSIC = Arrays.asList("Beat Box", "Drive Tunes", "Harbor Radio", "Podcast Road");
    /**
     * Products whose names contain "ra" in any case, in sorted order: Tracker, Radio, Radar and
     * Camera all match. Both the suggestion test and the search test use this list.
     */
    private static final List<String> MATCHING_RA = Arrays.asList("Fleet Tracker", "Harbor Radio", "Rain Radar", "Speed Camera");

    private MainActivity main;

    private MainActivity startMain() {
        main = launch(MainActivity.class, null).get();
        waitFor(() -> main.findViewById(R.id.productList).getVisibility() == View.VISIBLE);
        return main;
    }

    private ViewPager pager() {
        return (ViewPager) main.findViewById(R.id.productList);
    }

    /** The product names the pager's page shows. */
    private List<String> page(int position) {
        // The pager keeps only pages near the current one as children, in no set order, so a page
        // is found by its left edge. Page n starts at n times the pager width, and the call fails
        // if that page is not attached.
        ViewPager pager = pager();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return texts(pager.getChildAt(i));
            }
        }
        throw new AssertionError("no page " + position);
    }

    private String categoryLabel() {
        return ((Button) main.findViewById(R.id.categoryButton)).getText().toString();
    }

    private boolean dotSelected(Activity activity, int position) {
        RecyclerView dots = (RecyclerView) activity.findViewById(R.id.pageDotView);
        ImageView dot = (ImageView) dots.getChildAt(position);
        return shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.page_dot_selected;
    }

    private static View withText(View view, String text) {
        // Depth-first search for the first TextView whose whole text equals the given text;
        // returns null when there is none.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void chooseCategory(String name) {
        tap(main.findViewById(R.id.categoryButton));
        // Runs frames so the drawer can open before its row is tapped.
        frames(pager());
        tapCategory(name);
    }

    /** Taps the category in the open drawer and waits for its products. */
    private void tapCategory(String name) {
        tap(withText(main.findViewById(R.id.filterMenu), name));
        // The button label changes once the filter has been applied, so the pager is read only
        // after that.
        waitFor(() -> categoryLabel().equals(name));
        frames(pager());
    }

    private ActivityController<ProductDetailsActivity> openDetails(String name) {
        ((View) withText(pager(), name).getParent()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<ProductDetailsActivity> details = launch(ProductDetailsActivity.class, intent);
        waitFor(() -> details.get().findViewById(R.id.productDetails).getVisibility() == View.VISIBLE);
        frames(details.get().findViewById(R.id.productDetails));
        return details;
    }

    private static DownloadManager downloads(Activity activity) {
        return (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** The single download reaches the status. */
    private static void downloadReaches(Activity activity, int status, long bytes, long total) {
        // Takes the first row of an unfiltered query. Each caller has exactly one download at that
        // point, including after the cancelled request is removed.
        Cursor c = downloads(activity).query(new DownloadManager.Query());
        c.moveToFirst();
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        c.close();
        downloadReaches(id, status, bytes, total);
    }

    private static void visibleButton(Activity details, int shown) {
        for (int id : new int[] {R.id.product_detail_free_download_button, R.id.product_detail_install_button,
                R.id.product_detail_open_button}) {
            // Exactly the expected one of the three action buttons is visible, and the other two
            // are not.
            assertEquals(id == shown, details.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    private static void search(MainActivity main, String text) {
        ((CustomEditText) main.findViewById(R.id.search)).setText(text);
    }

    private static PopupWindow dropDown() {
        // The latest popup the app showed, which is the search suggestion drop-down in these
        // tests.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void startShowsCatalogPages() {
        startMain();
        // The catalog holds 17 products, so page 0 has 15 and page 1 has the last 2.
        assertEquals(2, pager().getAdapter().getCount());
        List<String> first = page(0);
        assertEquals(15, first.size());
        assertEquals("Atlas Maps", first.get(0));
        assertEquals("Speed Camera", first.get(14));
        assertEquals(Arrays.asList("Trip Notes", "Wind Watch"), page(1));
        assertEquals("All Categories", categoryLabel());
        assertEquals(View.VISIBLE, main.findViewById(R.id.pageDotView).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void swipeBackAndHomeMoveBetweenPages() {
        startMain();
        swipeLeft(pager());
        assertEquals(1, pager().getCurrentItem());
        assertTrue(dotSelected(main, 1));
        assertFalse(dotSelected(main, 0));

        // On a later page, back returns to page 0 instead of finishing the activity.
        main.onBackPressed();
        frames(pager());
        assertEquals(0, pager().getCurrentItem());
        assertTrue(dotSelected(main, 0));
        assertFalse(main.isFinishing());

        swipeLeft(pager());
        // The Home entry is found by its text anywhere in the window.
        withText(main.getWindow().getDecorView(), "Home").performClick();
        frames(pager());
        assertEquals(0, pager().getCurrentItem());
    }

    @Test
    public void categoryMenuFiltersProducts() {
        startMain();
        View categoryButton = main.findViewById(R.id.categoryButton);
        tap(main.findViewById(R.id.search));
        search(main, "ra");
        // The first tap outside the search box only leaves it.
        tap(categoryButton);
        assertFalse(main.findViewById(R.id.search).hasFocus());
        // The second tap, with the search box no longer focused, opens the left drawer.
        tap(categoryButton);
        frames(pager());
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawerLayout)).isDrawerOpen(Gravity.LEFT));
        // "All Categories" comes first, followed by the categories in sorted order.
        List<String> menu = Arrays.asList("All Categories", "Fleet", "Music", "Navigation", "Tools", "Weather");
        assertEquals(menu, texts(main.findViewById(R.id.filterMenu)));
        // Bound again, the menu's single row still lists each category once.
        ((RecyclerView) main.findViewById(R.id.filterMenu)).getAdapter().notifyDataSetChanged();
        frames(pager());
        assertEquals(menu, texts(main.findViewById(R.id.filterMenu)));
        tapCategory("Music");
        assertEquals(MUSIC, page(0));
        // Four Music products fit on one page, so the page dots are hidden.
        assertEquals(1, pager().getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.pageDotView).getVisibility());

        chooseCategory("All Categories");
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals(15, page(0).size());
    }

    @Test
    public void typingShowsSuggestionsThatOpenDetails() {
        startMain();
        CustomEditText search = (CustomEditText) main.findViewById(R.id.search);
        View close = main.findViewById(R.id.searchCloseBtn);
        tap(search);
        frames(search);
        // A hardware key other than back types into the box of the focused window.
        search.getViewRootImpl().windowFocusChanged(true);
        // The key goes through the view root so that it reaches the focused search box. Idling the
        // main looper applies it before the text is read.
        search.getViewRootImpl().dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_R));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("r", search.getText().toString());
        search(main, "RA");
        assertTrue(dropDown().isShowing());
        RecyclerView rows = (RecyclerView) dropDown().getContentView().findViewById(R.id.dropDown);
        assertEquals(4, rows.getAdapter().getItemCount());
        // Four products match, but the drop-down is sized to three suggestion rows, so only the
        // first three rows are laid out and read.
        assertEquals(3 * main.getResources().getDimensionPixelSize(R.dimen.dropdown_suggestion_height),
                dropDown().getHeight());
        frames(main.findViewById(R.id.search));
        assertEquals(MATCHING_RA.subList(0, 3), texts(rows));

        rows.getChildAt(1).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The second row, Harbor Radio, opens details with its product id 16 in PRODUCT_ID.
        assertEquals(16, details.getIntExtra("PRODUCT_ID", 0));

        search(main, "zzz");
        // A query with no matches hides the drop-down, and so does clearing the text after a
        // match.
        assertFalse(dropDown().isShowing());
        search(main, "ra");
        search(main, "");
        assertFalse(dropDown().isShowing());

        search(main, "ra");
        tap(close);
        assertEquals("", search.getText().toString());

        // The keyboard's back key hides the keyboard; the close button then first re-activates
        // cancel and clears the text on its second press.
        search(main, "ra");
        search.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        tap(close);
        assertEquals("ra", search.getText().toString());
        tap(close);
        assertEquals("", search.getText().toString());
        assertFalse(dropDown().isShowing());
    }

    @Test
    public void searchActionShowsMatchesAndResetsCategory() {
        startMain();
        chooseCategory("Music");
        CustomEditText search = (CustomEditText) main.findViewById(R.id.search);
        search.setText("ra");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        frames(pager());
        assertEquals(MATCHING_RA, page(0));
        assertEquals("All Categories", categoryLabel());
        assertEquals(View.VISIBLE, pager().getVisibility());
    }

    @Test
    public void detailsShowTheProduct() {
        startMain();
        Activity details = openDetails("Atlas Maps").get();
        assertEquals("Atlas Maps", ((TextView) details.findViewById(R.id.product_detail_title)).getText().toString());
        assertEquals("Offline maps for every road",
                ((TextView) details.findViewById(R.id.product_detail_short_description)).getText().toString());
        assertTrue(((TextView) details.findViewById(R.id.product_detail_description)).getText().toString()
                .startsWith("Detailed offline maps"));
        assertEquals("Updated: 01, May, 2016", ((TextView) details.findViewById(R.id.updatedLabel)).getText().toString());
        assertEquals("Version: 1.3.0", ((TextView) details.findViewById(R.id.versionLabel)).getText().toString());
        assertEquals("Developer: Northwind Labs", ((TextView) details.findViewById(R.id.developerLabel)).getText().toString());
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.screenshots)).getAdapter().getItemCount());
        visibleButton(details, R.id.product_detail_free_download_button);
        // The details screen fetches the product from the server by its application path.
        assertTrue(server.received.stream().anyMatch(r -> r.path.equals("/api/marketplace/applications/7")));

        // The window hands its focus to the first view that takes it; the page stays at its title.
        details.findViewById(R.id.screenshots).requestFocus();
        frames(details.findViewById(R.id.productDetails));
        // The scroll position stays at 0 and the title's top is not above the window, so focusing
        // the screenshots did not scroll the page.
        assertEquals(0, details.findViewById(R.id.productDetailsScrollView).getScrollY());
        int[] title = new int[2];
        details.findViewById(R.id.product_detail_title).getLocationInWindow(title);
        assertTrue(title[1] >= 0);

        // The user leaves another product's page before it has loaded, and comes back to it. The
        // stand-in answers under its own lock, so holding that lock keeps the page loading.
        ((View) withText(pager(), "Beat Box").getParent()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<ProductDetailsActivity> left;
        synchronized (server) {
            // With the server's lock held the load cannot finish, so the screen is paused and
            // stopped while still loading. Clearing events makes the next() call wait for this
            // load's event.
            left = launch(ProductDetailsActivity.class, intent).pause().stop();
            events.clear();
        }
        next(ProductLoadedEvent.class);
        // The load finished while the screen was stopped, and after restart and resume the details
        // must still show.
        left.restart().resume();
        assertEquals(View.VISIBLE, left.get().findViewById(R.id.productDetails).getVisibility());
    }

    @Test
    public void downloadShowsProgressCancelsAndInstalls() {
        startMain();
        Activity details = openDetails("Eco Route").get();
        details.findViewById(R.id.product_detail_free_download_button).performClick();
        DownloadManager.Request request = shadowOf(downloads(details)).getRequest(0);
        // The download address is the server base URL joined with the product's file path.
        assertEquals(server.getBaseUrl() + "/files/ecoroute.apk", shadowOf(request).getUri().toString());
        TextView progress = (TextView) details.findViewById(R.id.downloadProgressText);
        assertEquals("Downloading 0%", progress.getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.cancelButton).getVisibility());

        // 50 of 200 bytes is 25%, shown in both the label and the bar.
        downloadReaches(details, DownloadManager.STATUS_RUNNING, 50, 200);
        assertEquals("Downloading 25%", progress.getText().toString());
        assertEquals(25, ((android.widget.ProgressBar) details.findViewById(R.id.downloadProgressBar)).getProgress());

        details.findViewById(R.id.cancelButton).performClick();
        // Cancel removes the request and brings back the download button.
        assertEquals(0, shadowOf(downloads(details)).getRequestCount());
        visibleButton(details, R.id.product_detail_free_download_button);

        details.findViewById(R.id.product_detail_free_download_button).performClick();
        // Completion starts the package installer: an ACTION_VIEW intent with the APK MIME type.
        // The install button then replaces the download button.
        downloadReaches(details, DownloadManager.STATUS_SUCCESSFUL, 200, 200);
        Intent installer = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        visibleButton(details, R.id.product_detail_install_button);
    }

    @Test
    public void installThenOpenTheInstalledApp() {
        startMain();
        ActivityController<ProductDetailsActivity> controller = openDetails("Fuel Finder");
        Activity details = controller.get();
        details.findViewById(R.id.product_detail_free_download_button).performClick();
        downloadReaches(details, DownloadManager.STATUS_SUCCESSFUL, 10, 10);
        // Drops the installer intent started when the download completed, so the next read gets
        // the one started by the install button.
        shadowOf(details).getNextStartedActivity();

        details.findViewById(R.id.product_detail_install_button).performClick();
        Intent installer = shadowOf(details).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // The installer puts the package on the device, and the user comes back.
        installApp("com.example.fuelfinder");
        // Pausing and resuming makes the screen check the installed package again, so the open
        // button appears.
        controller.pause().resume();
        visibleButton(details, R.id.product_detail_open_button);

        details.findViewById(R.id.product_detail_open_button).performClick();
        // Open starts an intent aimed at the installed package.
        assertEquals("com.example.fuelfinder", shadowOf(details).getNextStartedActivity().getPackage());
    }

    // A tall screen, so that every screenshot is laid out
    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void galleryOpensAtScreenshotPagesAndClosesOnTap() {
        startMain();
        Activity details = openDetails("Lane Assist").get();
        RecyclerView screenshots = (RecyclerView) details.findViewById(R.id.screenshots);
        assertEquals(3, screenshots.getAdapter().getItemCount());
        // Tapping the second screenshot opens the gallery at index 1 with dot 1 selected.
        screenshots.getChildAt(1).performClick();
        Intent intent = shadowOf(details).getNextStartedActivity();
        Activity gallery = launch(GalleryActivity.class, intent).get();
        ViewPager images = (ViewPager) gallery.findViewById(R.id.mainImage);
        assertEquals(3, images.getAdapter().getCount());
        assertEquals(1, images.getCurrentItem());
        assertTrue(dotSelected(gallery, 1));

        swipeLeft(images);
        assertEquals(2, images.getCurrentItem());
        assertTrue(dotSelected(gallery, 2));
        assertFalse(gallery.isFinishing());

        tap(images);
        // A tap on the image pager closes the gallery.
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void networkErrorOffersRetryAndExit() throws Exception {
        whileServerDown(() -> {
            main = launch(MainActivity.class, null).get();
            // The main screen's failed catalog load shows an error dialog.
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).containsAll(Arrays.asList("Network error",
                "The store could not be reached. Check the connection and try again.", "Retry", "Exit")));
        // Retry, the positive button, reloads once the block has ended and the server is answering
        // again, which gives the two-page catalog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> pager().getVisibility() == View.VISIBLE);
        assertEquals(2, pager().getAdapter().getCount());

        ((View) withText(pager(), "Rain Radar").getParent()).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        whileServerDown(() -> {
            Activity details = launch(ProductDetailsActivity.class, intent).get();
            // Waits for a dialog other than the first one. Its Exit button, the negative one,
            // finishes the details activity.
            waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
            Dialog error = ShadowDialog.getLatestDialog();
            ((AlertDialog) error).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            waitFor(details::isFinishing);
        });
    }

    @Test
    public void analyticsHitsReachTheStandIn() {
        startMain();
        chooseCategory("Weather");
        Activity details = openDetails("Meteo Now").get();
        details.findViewById(R.id.product_detail_free_download_button).performClick();
        downloadReaches(details, DownloadManager.STATUS_SUCCESSFUL, 10, 10);
        List<String> hits = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsStandIn")) {
            hits.add(item.msg);
        }
        // The first hit is the store being opened. The filter, download and install each log one
        // hit labelled with the category or product, and an install logs both a product hit and a
        // category hit.
        assertTrue(hits.get(0).endsWith("{category=TomTom Store, action=Opened}"));
        assertTrue(hits.contains("UA-00000000-0 (anonymized) {category=Category, action=Filtered, label=Weather}"));
        assertTrue(hits.contains("UA-00000000-0 (anonymized) {category=Product, action=Downloaded, label=Meteo Now}"));
        assertTrue(hits.contains("UA-00000000-0 (anonymized) {category=Product, action=Installed, label=Meteo Now}"));
        assertTrue(hits.contains("UA-00000000-0 (anonymized) {category=Category, action=Installed, label=Weather}"));
    }

    @Test
    public void suggestionAdapterListsMatchingProducts() {
        startMain();
        AutoCompleteTextView box = new AutoCompleteTextView(main);
        SuggestionAdapter adapter = new SuggestionAdapter(main, R.layout.search_auto_complete,
                CatalogProvider.getInstance().getProducts());
        box.setAdapter(adapter);
        box.setText("RA");
        // Filtering runs off the main thread, so the count is polled until all four matches
        // arrive.
        waitFor(() -> adapter.getCount() == 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.addAll(texts(adapter.getView(i, null, null)));
        }
        assertEquals(MATCHING_RA, names);
        // Each suggestion row also carries an icon view.
        assertNotNull(adapter.getView(0, null, null).findViewById(R.id.suggestAppIcon));
    }
}
