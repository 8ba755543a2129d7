package com.solnetec.tomtom.tomtombridgeappstore.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;

import com.solnetec.tomtom.tomtombridgeappstore.R;
import com.solnetec.tomtom.tomtombridgeappstore.model.CatalogProvider;

/**
 * This class handles the creation of all alert dialogs.
 */
public class DialogFactory {

    private static AlertDialog.Builder getBuilder(Context context, String title, String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.UpdateDialog);
        return dialogBuilder.setTitle(title).setMessage(message);
    }

    /**
     * Creates a network error alert dialog, prompting the user to retry the request or exit (finishing with affinity).
     * @param activity activity the alert dialog is created for
     * @param productID id of the product to reload on retry, or -1 to reload the whole content
     * @return an alert dialog with two buttons
     */
    public static Dialog createNetworkError(final Activity activity, final int productID) {
        Resources resources = activity.getResources();
        final AlertDialog.Builder dialogBuilder = getBuilder(activity, resources.getString(R.string.network_error_title),
                resources.getString(R.string.network_error_msg));

        dialogBuilder.setPositiveButton(R.string.network_error_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (productID == -1) {
                    CatalogProvider.getInstance().loadContent();
                } else {
                    CatalogProvider.getInstance().loadProduct(productID);
                }
            }
        });

        dialogBuilder.setNegativeButton(R.string.network_error_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Closes this app and every other activity opened from this app
                activity.finishAffinity();
            }
        });

        final AlertDialog networkError = dialogBuilder.create();

        final int white = activity.getResources().getColor(R.color.white);

        // Remove the blue foreground when buttons are pressed
        networkError.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                networkError.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(white);
                networkError.getButton(DialogInterface.BUTTON_NEGATIVE).setBackground(null);
                networkError.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(white);
                networkError.getButton(DialogInterface.BUTTON_POSITIVE).setBackground(null);
            }
        });

        networkError.setCancelable(false);
        networkError.setCanceledOnTouchOutside(false);

        return networkError;
    }

    /**
     * Creates a network error alert dialog, prompting the user to retry loading the content or exit (finishing with affinity).
     * @param activity activity the alert dialog is created for
     * @return an alert dialog with two buttons
     */
    public static Dialog createNetworkError(final Activity activity) {
        return createNetworkError(activity, -1);
    }
}
