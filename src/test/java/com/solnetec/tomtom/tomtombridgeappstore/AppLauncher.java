/*
 * Walks the app through the main screen, a product's details and that product's screenshot gallery
 * in one pass, printing what the main screen shows and the logged analytics hits and saving a PNG
 * of each screen. Each screen is launched from the intent the previous one recorded when its first
 * item was clicked, so the order main, details, gallery is fixed.
 */
package com.solnetec.tomtom.tomtombridgeappstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.solnetec.tomtom.tomtombridgeappstore.activities.GalleryActivity;
import com.solnetec.tomtom.tomtombridgeappstore.activities.MainActivity;
import com.solnetec.tomtom.tomtombridgeappstore.activities.ProductDetailsActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import testsupport.StandInTestCase;

/**
 * Starts the app as its host does: the manifest's application, then the launcher activity, against
 * the marketplace stand-in. Prints what the main screen shows and the analytics hits, and saves
 * each screen as a PNG under target/screens. Run it by name (see README); the test run leaves it
 * out.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-hdpi")
public class AppLauncher extends StandInTestCase {

    @Test
    public void start() throws IOException {
        MainActivity main = launch(MainActivity.class, null).get();
        // Until the product list is visible the catalog has not loaded and the pager has no pages
        // to read.
        waitFor(() -> main.findViewById(R.id.productList).getVisibility() == View.VISIBLE);
        ViewPager pager = (ViewPager) main.findViewById(R.id.productList);
        // Child 0 is read before any swipe, so it is the first page.
        RecyclerView firstPage = (RecyclerView) pager.getChildAt(0).findViewById(R.id.productPageView);
        System.out.println("Category button: " + ((Button) main.findViewById(R.id.categoryButton)).getText());
        System.out.println("Page 1 of " + pager.getAdapter().getCount() + ": " + texts(firstPage));
        save(main, "main");
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("AnalyticsStandIn")) {
            System.out.println("Analytics hit: " + hit.msg);
        }

        // The click records an intent instead of starting the activity, and getNextStartedActivity
        // hands that intent to launch for the details screen.
        firstPage.getChildAt(0).performClick();
        ProductDetailsActivity details = launch(ProductDetailsActivity.class,
                shadowOf(main).getNextStartedActivity()).get();
        waitFor(() -> details.findViewById(R.id.productDetails).getVisibility() == View.VISIBLE);
        save(details, "details");

        RecyclerView screenshots = (RecyclerView) details.findViewById(R.id.screenshots);
        screenshots.getChildAt(0).performClick();
        save(launch(GalleryActivity.class, shadowOf(details).getNextStartedActivity()).get(), "gallery");
    }

    /** Lets the images arrive, then draws the window into target/screens/NAME.png. */
    private void save(Activity activity, String name) throws IOException {
        // Waits 1.5 seconds of wall-clock time so that pending image loads can land before
        // drawing.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the screen must already be laid out;
        // a zero width or height would make createBitmap fail.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first run; each later save to the same name overwrites the
        // earlier PNG.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
