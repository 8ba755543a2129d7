package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrora.app.appstore.appdirectcore.api.AppDirectApiManager;
import com.melrora.app.appstore.appdirectcore.managers.CatalogManager;
import com.melrora.app.appstore.appdirectcore.managers.DownloadManagerEx;
import com.melrora.app.appstore.appdirectcore.storage.DataStore;
import com.solnetec.tomtom.tomtombridgeappstore.model.CatalogProvider;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import marketplace.MarketplaceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Runs each test as a fresh app process on a device that talks to the marketplace stand-in: the
 * stand-in starts once, the base-URL setting points at it before the first request, the downloads
 * provider is installed, and the app's singletons are dropped after each test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceDownloadManager.class)
public abstract class StandInTestCase {

    protected static MarketplaceServer server;

    /** Every event posted on the default bus during the test. */
    protected final List<Object> events = new CopyOnWriteArrayList<>();

    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void startDevice() throws Exception {
        if (server == null) {
            server = MarketplaceServer.start(0);
        }
        DataStore.getInstance().setBaseUrl(server.getBaseUrl());
        installDownloadsProvider();
        EventBus.getDefault().register(this);
    }

    /** The device's downloads provider, which DownloadManagerEx checks for. */
    protected static void installDownloadsProvider() {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
    }

    public void onEvent(Object event) {
        events.add(event);
    }

    @After
    public void endProcess() throws Exception {
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> controller : activities) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        CatalogProvider provider = (CatalogProvider) drop(CatalogProvider.class, "provider");
        if (provider != null) {
            EventBus.getDefault().unregister(provider);
        }
        for (Class<?> singleton : new Class<?>[] {CatalogManager.class, DownloadManagerEx.class,
                AppDirectApiManager.class, DataStore.class}) {
            drop(singleton, "instance");
        }
    }

    /** Clears the static field, as a new process starts without it, and gives its old value. */
    protected static Object drop(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    protected <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller;
    }

    /** Stops the stand-in, runs the step, and starts the stand-in again on the same port. */
    protected static void whileServerDown(Runnable step) throws IOException {
        int port = server.getPort();
        server.stop();
        try {
            step.run();
        } finally {
            server = MarketplaceServer.start(port);
        }
    }

    /** Puts a package with a launcher activity on the device, as an installer does. */
    protected static void installApp(String packageName) {
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** The device's download provider moves the download on and tells its observers. */
    protected static void downloadReaches(long id, int status, long bytes, long total) {
        Context context = RuntimeEnvironment.getApplication();
        DownloadManager system = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(system).getRequest(id);
        shadowOf(request).setStatus(status);
        shadowOf(request).setBytesSoFar(bytes);
        shadowOf(request).setTotalSize(total);
        context.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger's tap on the middle of the view, through its window as on a device: the touch puts
     * the window in touch mode, and the activity reports the window's focused view as its current
     * focus.
     */
    protected static void tap(View view) {
        view.getViewRootImpl().touchModeChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        if (view.getContext() instanceof Activity) {
            Activity activity = (Activity) view.getContext();
            shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's swipe from right to left across the view, then the frames of its animation. */
    protected static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float from = view.getWidth() * 0.8f;
        float to = view.getWidth() * 0.2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        frames(view);
    }

    /** Draws the window frame by frame for a second, so animations run as on a screen. */
    protected static void frames(View view) {
        View root = view.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Runs the main looper, as a device does, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; events " + events + " received " + server.received.size());
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts a view shows, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Waits for the next event of the type and takes it from the list. */
    protected <E> E next(Class<E> type) {
        waitFor(() -> events.stream().anyMatch(type::isInstance));
        Object event = events.stream().filter(type::isInstance).findFirst().get();
        events.remove(event);
        return type.cast(event);
    }
}
