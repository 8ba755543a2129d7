/*
 * Shows one catalog product's details and drives its download, install and open buttons. onCreate
 * registers with the event bus, binds the views and asks CatalogProvider to load the product id
 * carried by the launch intent. The ProductLoadedEvent handler then stores the product and fills
 * the screen, or shows a network error. verifyProductState derives a ProductState from the package
 * manager and the download status, and enableButton turns that into view visibility.
 * ProductDownloadObserver feeds progress into the bar, installs the finished APK and re-runs
 * verifyProductState; every step depends on mProduct, which stays null until a successful load
 * event arrives.
 */
package com.solnetec.tomtom.tomtombridgeappstore.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnetec.tomtom.tomtombridgeappstore.R;
import com.solnetec.tomtom.tomtombridgeappstore.adapters.ScreenshotPreviewAdapter;
import com.solnetec.tomtom.tomtombridgeappstore.event.ProductLoadedEvent;
import com.solnetec.tomtom.tomtombridgeappstore.model.CatalogProvider;
import com.solnetec.tomtom.tomtombridgeappstore.model.LoadingState;
import com.solnetec.tomtom.tomtombridgeappstore.model.Product;
import com.solnetec.tomtom.tomtombridgeappstore.ui.DialogFactory;
import com.solnetec.tomtom.tomtombridgeappstore.utils.GATracker;
import com.solnetec.tomtom.tomtombridgeappstore.views.CustomScrollView;
import com.bumptech.glide.Glide;
import com.melrora.app.appstore.appdirectcore.managers.DownloadManagerEx;
import com.melrora.app.appstore.appdirectcore.utils.PMUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Activity for details view.
 */
public class ProductDetailsActivity extends AppCompatActivity {

    public static final int EXIT_RESULT_CODE = 1;
    private static final String TAG = ProductDetailsActivity.class.getSimpleName();
    /**
     * Extra key written by newIntent and read back in onCreate; both must use the same key for the
     * id to arrive.
     */
    private static final String ARGS_PRODUCT_ID = "PRODUCT_ID";
    /**
     * Pixel limit for the estimated text height in loadView; below it, and with at most
     * MAX_SCREENSHOTS_DISPLAYED previews, the scroll view's fading edge and margins are removed.
     */
    private static final int MAX_TEXT_HEIGHT = 300;
    private static final int MAX_SCREENSHOTS_DISPLAYED = 3;
    private Button mFreeDownloadButton;
    private Button mInstallButton;
    private Button mOpenButton;
    private ProgressBar mProgressBar;
    private ProgressBar mDownloadProgressBar;
    private TextView mDownloadProgressText;
    private ImageButton mCancelButton;
    private ImageView mProductDetailImage;
    private TextView mProductDetailAppTitle;
    private TextView mProductShortDescription;
    private TextView mProductDescription;
    /**
     * Null until a successful ProductLoadedEvent. loadView, verifyProductState and all click
     * listeners dereference it, so they may only run after it is set.
     */
    private Product mProduct;
    private TextView mUpdatedLabel;
    private TextView mVersionLabel;
    private TextView mDeveloperLabel;
    private RecyclerView mScreenshots;

    public static Intent newIntent(Context context, int selectedProductId) {
        Intent intent = new Intent(context, ProductDetailsActivity.class);
        intent.putExtra(ARGS_PRODUCT_ID, selectedProductId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before loadProduct is called, so the activity is already subscribed
        // when the load result can be posted; onDestroy undoes it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_product_details);

        mProductDetailImage = (ImageView) findViewById(R.id.product_detail_main_image);
        mProductDetailAppTitle = (TextView) findViewById(R.id.product_detail_title);
        mProductShortDescription = (TextView) findViewById(R.id.product_detail_short_description);
        mProductDescription = (TextView) findViewById(R.id.product_detail_description);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mDownloadProgressBar = (ProgressBar) findViewById(R.id.downloadProgressBar);
        // Replaces the download bar's default look with the app's own progress drawable before any
        // progress is shown.
        Drawable draw = getResources().getDrawable(R.drawable.progress_download_bar);
        mDownloadProgressBar.setProgressDrawable(draw);
        mDownloadProgressText = (TextView) findViewById(R.id.downloadProgressText);
        mCancelButton = (ImageButton) findViewById(R.id.cancelButton);
        mUpdatedLabel = (TextView) findViewById(R.id.updatedLabel);
        mVersionLabel = (TextView) findViewById(R.id.versionLabel);
        mDeveloperLabel = (TextView) findViewById(R.id.developerLabel);
        mScreenshots = (RecyclerView) findViewById(R.id.screenshots);
        mScreenshots.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false));
        mInstallButton = (Button) findViewById(R.id.product_detail_install_button);
        mOpenButton = (Button) findViewById(R.id.product_detail_open_button);
        mFreeDownloadButton = (Button) findViewById(R.id.product_detail_free_download_button);

        // Without extras nothing is loaded and the spinner stays visible. If extras exist but lack
        // the key, Bundle.getInt yields 0 and product 0 is requested.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int id = bundle.getInt(ARGS_PRODUCT_ID);
            CatalogProvider.getInstance().loadProduct(id);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads install and download status on return to the foreground, so changes made
        // elsewhere, such as the package installer finishing, reach the buttons. It is skipped
        // until the product has loaded.
        if (mProduct != null) {
            verifyProductState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Loads all the elements once the product information have been already achieved.
     */
    private void loadView() {

        // Glide fetches the full-size image asynchronously and scales it to fit inside the view,
        // with no fade-in.
        Glide.with(this)
                .load(mProduct.getImgFullUrl())
                .fitCenter()
                .dontAnimate()
                .into(mProductDetailImage);

        mProductDetailAppTitle.setText(mProduct.getName());
        mProductDescription.setText(mProduct.getDescription());
        mProductShortDescription.setText(mProduct.getShortDescription());

        mFreeDownloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queues the APK with a hidden system notification and attaches a fresh observer
                // that reports progress back to this activity. The UI switches to DOWNLOADING at
                // once instead of waiting for the first progress callback.
                DownloadManagerEx.getInstance().addDownload(mProduct.getName(), mProduct.getId(),
                        mProduct.getDownloadUrl(),
                        mProduct.getVersionName(),
                        new ProductDownloadObserver(), DownloadManager.Request.VISIBILITY_HIDDEN);
                enableButton(ProductState.DOWNLOADING);
                GATracker.sendProductDownload(mProduct.getName());
            }
        });

        mInstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String apkLocation = DownloadManagerEx.getInstance().getDownloadLocation
                        (mProduct.getId());
                // A null location means no downloaded file is known for this id, so the click does
                // nothing. After the install is started, the state is checked again right away,
                // and onResume checks once more later.
                if (apkLocation != null) {
                    GATracker.sendProductInstall(mProduct);
                    PMUtils.installApk(getApplicationContext(), apkLocation);
                    verifyProductState();
                }
            }
        });

        mOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent productIntent = PMUtils.getLaunchIntent(mProduct.getPackageName());
                startActivity(productIntent);
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the queued or running download and returns the buttons to the download
                // choice.
                DownloadManagerEx.getInstance().removeDownload(mProduct.getId());
                enableButton(ProductState.NOT_DOWNLOADED);
            }
        });

        // SRC_IN keeps the shape of the cancel button's background but paints it in the
        // half-transparent white colour.
        mCancelButton.getBackground().setColorFilter(getResources().getColor(R.color.white_transparent_50),
                PorterDuff.Mode.SRC_IN);

        // If date parsing fails, getFormattedUpdatedDate returns an empty string and the label
        // reads only "Updated: ".
        String updatedDate = "Updated: " + getFormattedUpdatedDate();
        mUpdatedLabel.setText(updatedDate);

        String version = "Version: " + mProduct.getVersionName();
        mVersionLabel.setText(version);

        String developer = "Developer: " + mProduct.getAuthorName
                ();
        mDeveloperLabel.setText(developer);
        mScreenshots.setAdapter(new ScreenshotPreviewAdapter(this, mProduct));

        // Estimates the text height as each view's line count times its font size in pixels. For
        // example, 10 lines at 16 px plus 3 lines at 20 px gives 220, which is under the 300
        // limit.
        int expectedTextHeight = (mProductDescription.getLineCount() * getResources()
                .getDimensionPixelSize(R.dimen.product_detail_description_font_size)) +
                (mProductShortDescription.getLineCount() * getResources()
                        .getDimensionPixelSize(R.dimen.product_detail_short_description_font_size));

        CustomScrollView scrollView = (CustomScrollView) findViewById(R.id.productDetailsScrollView);
        // Checking if we should remove the fading edge
        if (expectedTextHeight < MAX_TEXT_HEIGHT &&
                mProduct.getPreviewUrls().size() <= MAX_SCREENSHOTS_DISPLAYED) {
            // With 220 px of text and 3 screenshots the edge is removed; with a fourth screenshot
            // it stays. The cast requires the scroll view's parent to be a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                    scrollView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            scrollView.setFadingEdgeLength(0);
            scrollView.setLayoutParams(layoutParams);
        }

        // Buttons get their state before the content is revealed, so the details never appear with
        // stale buttons.
        verifyProductState();
        setLoadingState(LoadingState.FINISHED);
    }

    /**
     * EventBus delivers this handler on the UI thread, which allows the direct view updates. On
     * error, the event must still carry a product, because its id is passed to the retry dialog.
     */
    public void onEventMainThread(ProductLoadedEvent event) {
        if (!event.isError()) {
            mProduct = event.getProduct();
            loadView();
        } else {
            DialogFactory.createNetworkError(this, event.getProduct().getId()).show();
        }
    }

    /**
     * Keeps the text before the first "T", parses it as year-month-day and reformats it as day,
     * full English month name and year. The value must contain a "T": with none, indexOf returns
     * -1 and subSequence throws, which never reaches the ParseException handler.
     */
    public String getFormattedUpdatedDate() {
        int indexOf = mProduct.getLastModified().indexOf("T");

        SimpleDateFormat sdf_original = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        SimpleDateFormat sdf_final = new SimpleDateFormat("dd, MMMM, yyyy", Locale.ENGLISH);
        String finalResult = "";

        try {
            Date date = sdf_original.parse(mProduct.getLastModified().subSequence(0, indexOf)
                    .toString());
            finalResult = sdf_final.format(date);
        } catch (ParseException e) {
            Log.e(TAG, e.getMessage());
        }

        return finalResult;
    }

    /**
     * Only FINISHED is handled. It hides the spinner and reveals the details container and title;
     * any other state leaves the views as they are.
     */
    private void setLoadingState(LoadingState state) {
        if (state == LoadingState.FINISHED) {
            mProgressBar.setVisibility(View.GONE);
            findViewById(R.id.productDetails).setVisibility(View.VISIBLE);
            mProductDetailAppTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each case changes only the views it names, so what ends up visible also depends on earlier
     * calls. For example, INSTALLED hides the install button but leaves the download button's
     * visibility unchanged.
     */
    private void enableButton(ProductState state) {

        switch (state) {
            case NOT_INSTALLED:
                mInstallButton.setVisibility(View.VISIBLE);
                mInstallButton.setEnabled(true);
                mDownloadProgressBar.setVisibility(View.GONE);
                mDownloadProgressText.setVisibility(View.GONE);
                mCancelButton.setVisibility(View.GONE);
                mOpenButton.setVisibility(View.GONE);
                break;

            case NOT_DOWNLOADED:
                mFreeDownloadButton.setVisibility(View.VISIBLE);
                mFreeDownloadButton.setEnabled(true);
                mDownloadProgressBar.setVisibility(View.GONE);
                mDownloadProgressText.setVisibility(View.GONE);
                mCancelButton.setVisibility(View.GONE);
                break;

            case DOWNLOADING:
                mFreeDownloadButton.setVisibility(View.GONE);
                // Resets the label and the bar to 0 so a new download never starts from an older
                // percentage. The "%s %s%%" format gives the label, a space, the number and a
                // percent sign.
                mDownloadProgressText.setText(String.format("%s %s%%", getResources().getString(R
                        .string.download_item), 0));
                mDownloadProgressBar.setProgress(0);
                mDownloadProgressBar.setVisibility(View.VISIBLE);
                mDownloadProgressText.setVisibility(View.VISIBLE);
                mCancelButton.setVisibility(View.VISIBLE);
                break;

            case INSTALLED:
                mOpenButton.setVisibility(View.VISIBLE);
                mInstallButton.setVisibility(View.GONE);
                break;

            // Every ProductState value has its own case, so this branch runs only if new values
            // are added.
            default:
                mFreeDownloadButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void verifyProductState() {

        // Installation is checked first, so an installed package shows Open whatever its download
        // record says.
        boolean isInstalled = PMUtils.isInstalled(mProduct.getPackageName());
        if (isInstalled) {
            enableButton(ProductState.INSTALLED);
        } else {
            DownloadManagerEx downloadManagerEx = DownloadManagerEx.getInstance();
            int downloadStatus = downloadManagerEx.getDownloadStatus(mProduct.getId());

            // Pending, running and paused all count as downloading. A new observer is registered
            // so that progress for a download started earlier reaches this activity instance.
            switch (downloadStatus) {
                case DownloadManager.STATUS_PENDING:
                case DownloadManager.STATUS_RUNNING:
                case DownloadManager.STATUS_PAUSED:
                    downloadManagerEx.registerDownloadObserver(mProduct.getId(),
                            new ProductDownloadObserver());
                    enableButton(ProductState.DOWNLOADING);
                    break;

                case DownloadManager.STATUS_SUCCESSFUL:
                    enableButton(ProductState.NOT_INSTALLED);
                    break;

                // Covers failed downloads and any status returned for an id with no active record.
                default:
                    enableButton(ProductState.NOT_DOWNLOADED);
                    break;
            }
        }
    }

    private enum ProductState {
        NOT_DOWNLOADED, DOWNLOADING, NOT_INSTALLED, INSTALLED
    }

    /**
     * Handles download events to update UI and trigger installation
     */
    public class ProductDownloadObserver implements DownloadManagerEx.DownloadObserver {

        @Override
        public void onDownloadUpdated(int productId, int currentBytes, int totalBytes,
                                      int status) {
            // On failure the error dialog appears and the buttons are recomputed from the current
            // status.
            if (status == DownloadManager.STATUS_FAILED) {
                DialogFactory.createNetworkError
                        (ProductDetailsActivity.this).show();
                verifyProductState();
            } else if (status == DownloadManager.STATUS_RUNNING) {
                // The multiplication is done in long to avoid int overflow: 30,000,000 bytes times
                // 100 exceeds the int maximum, while as a long 30,000,000 × 100 / 60,000,000 gives
                // 50. totalBytes must be nonzero here, or the division throws ArithmeticException.
                int downloadProgress = (int) ((currentBytes * 100L) / totalBytes);

                mDownloadProgressBar.setProgress(downloadProgress);
                mDownloadProgressText.setText(String.format("%s %s%%", getResources().getString
                        (R.string.download_item), downloadProgress));
            }
        }

        @Override
        public void onDownloadCompleted(int productId, int status, String filepath) {
            // Only a successful completion installs the file at the reported path and records the
            // install; other statuses are ignored in this method.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                PMUtils.installApk(getApplicationContext(), filepath);
                GATracker.sendProductInstall(mProduct);
                verifyProductState();
            }
        }
    }

}
