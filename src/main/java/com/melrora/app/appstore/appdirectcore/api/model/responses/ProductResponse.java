/*
 * Models a product entry with an entitlement id, a server status string, a product type and a list
 * of mobile apps. getStatusType collapses the many status strings into five buckets, and the
 * instance method applies the static one to this product's status field. Most getters return raw
 * fields, while getProductType replaces null with an empty string.
 */
package com.melrora.app.appstore.appdirectcore.api.model.responses;

import java.util.List;

public class ProductResponse {

    /**
     * This field is public and also exposed through getUserEntitlementId, so it can be read or
     * written directly.
     */
    public int userEntitlementId;
    private static final String TAG = ProductResponse.class.getSimpleName();

    public static final String PRODUCT_STATUS_ACTIVE = "ACTIVE";
    public static final String PRODUCT_STATUS_CONTRACT_EXPIRED = "CONTRACT_EXPIRED";
    public static final String PRODUCT_STATUS_CONTRACT_EXPIRING = "CONTRACT_EXPIRING";
    public static final String PRODUCT_STATUS_FREE_TRIAL_EXPIRING = "FREE_TRIAL_EXPIRING";
    public static final String PRODUCT_STATUS_FREE_TRIAL_EXPIRING_TO_UPGRADE = "FREE_TRIAL_EXPIRING_TO_UPGRADE";
    public static final String PRODUCT_STATUS_FREE_TRIAL = "FREE_TRIAL";
    public static final String PRODUCT_STATUS_FREE_TRIAL_TO_UPGRADE = "FREE_TRIAL_TO_UPGRADE";
    public static final String PRODUCT_STATUS_FREE_TRIAL_EXPIRED = "FREE_TRIAL_EXPIRED";
    public static final String PRODUCT_STATUS_SUSPENDED = "SUSPENDED";
    public static final String PRODUCT_STATUS_PAYMENT_OVERDUE = "PAYMENT_OVERDUE";
    public static final String PRODUCT_STATUS_PENDING_REMOTE_CANCELLATION = "PENDING_REMOTE_CANCELLATION";
    public static final String PRODUCT_STATUS_PENDING_REMOTE_CREATION = "PENDING_REMOTE_CREATION";
    public static final String PRODUCT_STATUS_PENDING = "PENDING";
    public static final String PRODUCT_STATUS_REQUESTED = "REQUESTED";
    public static final String PRODUCT_STATUS_SSO_DISABLED = "SSO_DISABLED";
    public static final String PRODUCT_STATUS_QUOTE = "QUOTE";
    public static final String PRODUCT_STATUS_NEW_VERSION = "NEW_VERSION";
    public static final String PRODUCT_STATUS_PAYMENT_GRACE_PERIOD = "PAYMENT_GRACE_PERIOD";
    public static final String PRODUCT_STATUS_SUGGESTED = "SUGGESTED";
    public static final String PRODUCT_STATUS_KEYCHAIN_MISSING = "KEYCHAIN_MISSING";

    /**
     * Buckets returned by getStatusType, numbered 1 to 5 with no zero, so 0 is never a result.
     */
    public static final int STATUS_TYPE_ACTIVE = 1;
    public static final int STATUS_TYPE_SUGGESTED = 2;
    public static final int STATUS_TYPE_PENDING = 3;
    public static final int STATUS_TYPE_EXPIRED = 4;
    public static final int STATUS_TYPE_SUSPENDED = 5;

    public static final String LOCAL_STATUS_AVAILABLE = "AVAILABLE";
    public static final String LOCAL_STATUS_DOWNLOADED = "DOWNLOADED";
    public static final String LOCAL_STATUS_DOWNLOADING = "DOWNLOADING";
    public static final String LOCAL_STATUS_INSTALLED = "INSTALLED";
    public static final String LOCAL_STATUS_UNKNOWN = "UNKNOWN";

    /**
     * Product kinds. The type field starts as PRODUCT_TYPE_UNKNOWN and is separate from
     * productType, which is what getProductType returns.
     */
    public static final String PRODUCT_TYPE_DOWNLOAD = "DOWNLOAD";
    public static final String PRODUCT_TYPE_WEB_APP = "WEB_APP";
    public static final String PRODUCT_TYPE_STATIC = "STATIC";
    public static final String PRODUCT_TYPE_UNKNOWN = "UNKNOWN";

    private String localStatus = LOCAL_STATUS_UNKNOWN;

    private String type = PRODUCT_TYPE_UNKNOWN;
    private String name;
    private String imageUrl;
    private String description;
    private String overview;
    private String launchUrl;
    private String downloadUuid;
    private String status;
    private String subscriptionStatus;
    private String pendingEventType;
    private String developerName;
    private String productType;
    private long publishedOn;
    private int applicationId;
    private List<Mobile> mobileApplications;
    private String marketplaceUrl;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Delegates to the static form with this instance's status, so a null status throws here as
     * well.
     */
    public int getStatusType() {
        return getStatusType(status);
    }

    /**
     * A switch on a String compares with equals, so matching is case-sensitive and a null status
     * throws NullPointerException. Eight statuses map to ACTIVE, for example FREE_TRIAL and
     * PAYMENT_GRACE_PERIOD. SUGGESTED maps to SUGGESTED, and PENDING, PENDING_REMOTE_CREATION and
     * REQUESTED map to PENDING. Only FREE_TRIAL_EXPIRED maps to EXPIRED, while CONTRACT_EXPIRED
     * falls through to SUSPENDED.
     */
    public static int getStatusType(String status) {
        switch (status) {
            case ProductResponse.PRODUCT_STATUS_ACTIVE:
            case ProductResponse.PRODUCT_STATUS_FREE_TRIAL_EXPIRING_TO_UPGRADE:
            case ProductResponse.PRODUCT_STATUS_FREE_TRIAL_TO_UPGRADE:
            case ProductResponse.PRODUCT_STATUS_CONTRACT_EXPIRING:
            case ProductResponse.PRODUCT_STATUS_NEW_VERSION:
            case ProductResponse.PRODUCT_STATUS_FREE_TRIAL_EXPIRING:
            case ProductResponse.PRODUCT_STATUS_FREE_TRIAL:
            case ProductResponse.PRODUCT_STATUS_PAYMENT_GRACE_PERIOD:
                return ProductResponse.STATUS_TYPE_ACTIVE;
            case ProductResponse.PRODUCT_STATUS_SUGGESTED:
                return ProductResponse.STATUS_TYPE_SUGGESTED;
            case ProductResponse.PRODUCT_STATUS_PENDING:
            case ProductResponse.PRODUCT_STATUS_PENDING_REMOTE_CREATION:
            case ProductResponse.PRODUCT_STATUS_REQUESTED:
                return ProductResponse.STATUS_TYPE_PENDING;
            case ProductResponse.PRODUCT_STATUS_FREE_TRIAL_EXPIRED:
                return ProductResponse.STATUS_TYPE_EXPIRED;
            case ProductResponse.PRODUCT_STATUS_CONTRACT_EXPIRED:
            case ProductResponse.PRODUCT_STATUS_SUSPENDED:
            case ProductResponse.PRODUCT_STATUS_SSO_DISABLED:
            case ProductResponse.PRODUCT_STATUS_PAYMENT_OVERDUE:
            case ProductResponse.PRODUCT_STATUS_PENDING_REMOTE_CANCELLATION:
            case ProductResponse.PRODUCT_STATUS_KEYCHAIN_MISSING:
            // The cases listed here share the default branch, so they, and any unrecognised
            // string, all give SUSPENDED.
            case ProductResponse.PRODUCT_STATUS_QUOTE:
            default:
                return ProductResponse.STATUS_TYPE_SUSPENDED;
        }
    }

    public int getDownloaded() {
        return 0;
    }

    public int getTotalSize() {
        return 0;
    }

    public void updateDownloadStatus(int downloaded, int total, int status) {
        //NO-OP
    }

    /**
     * Boxes the int field into an Integer, which is never null; a value that was never set reads
     * as 0.
     */
    public Integer getApplicationId() {
        return applicationId;
    }

    /**
     * Returns the raw list, which may be null, unlike ProductDetailResponse.getMobileApplications.
     */
    public List<Mobile> getMobile() {
        return mobileApplications;
    }

    public String getProductType() {
        // A null productType reads as the empty string.
        return productType == null ? "" : productType;
    }

    public String getLaunchUrl() {
        return launchUrl;
    }

    public String getDownloadUrl() {
        return "";
    }

    public void setDownloadUrl(String downloadUrl) {
        //NO-OP
    }

    public String getMarketplaceUrl() {
        return marketplaceUrl;
    }

    public int getUserEntitlementId() {
        return userEntitlementId;
    }

    /**
     * Name, icon, launch information and store link for one mobile app. Its description field has
     * no getter.
     */
    public class Mobile {
        private String description;
        private String iconUrl;
        private String launchInformation;
        private String name;
        private String storeUrl;


        public String getName() {
            return name;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getLaunchInformation() {
            return launchInformation;
        }

        public String getStoreUrl() {
            return storeUrl;
        }
    }
}
