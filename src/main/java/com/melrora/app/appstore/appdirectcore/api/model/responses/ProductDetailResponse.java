/*
 * Models one product's detail record, with nested types for screenshots, image source sets,
 * support contacts, mobile apps, attributes and platforms. Several getters replace a null field
 * with an empty string, an empty list or a new Support object, so callers can read them without
 * null checks. The other getters return the field as it is and may return null.
 * getSupportedDevices builds on getMobileApplications to reduce the mobile apps to a set of
 * platform names.
 */
package com.melrora.app.appstore.appdirectcore.api.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProductDetailResponse {

    private int id;
    private String uuid;
    private String name;
    private Support support;
    private String privacyUrl;
    private String termsUrl;
    private int rating;
    private int reviewCount;
    private String providerName;
    private List<Screenshot> screenshots;
    private String splashDescription;
    private String[] supportedLanguages;
    private List<MobileApplication> mobileApplications;
    private List<CategoriesResponse> categories;
    private List<Attribute> attributes;
    private List<Platform> platforms;
    private String iconUrl;
    private ImageUrlSrcSet iconSrcset;
    private String overviewImageUrl;
    private int popularity;
    private String lastModified;

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * A null name reads as the empty string. The privacy, terms, provider and splash-description
     * getters apply the same substitution.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    /**
     * A missing support block yields a new Support whose fields are all null. It is built on each
     * call and never stored, so changes to it are lost and two calls return different objects.
     */
    public Support getSupport() {
        return support == null ? new Support() : support;
    }

    public String getPrivacyUrl() {
        return privacyUrl == null ? "" : privacyUrl;
    }

    public String getTermsUrl() {
        return termsUrl == null ? "" : termsUrl;
    }

    public int getRating() {
        return rating;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public String getProviderName() {
        return providerName == null ? "" : providerName;
    }

    /**
     * Unlike the mobile-app and category lists, screenshots is not defaulted and may be null.
     */
    public List<Screenshot> getScreenshots() {
        return screenshots;
    }

    public String getSplashDescription() {
        return splashDescription == null ? "" : splashDescription;
    }

    public String[] getSupportedLanguages() {
        return supportedLanguages;
    }

    public List<MobileApplication> getMobileApplications() {
        // Null becomes Collections' immutable empty list, so callers can iterate over it but must
        // not add to it.
        return mobileApplications == null ? Collections.<MobileApplication>emptyList() : mobileApplications;
    }

    public List<CategoriesResponse> getCategories() {
        return categories == null ? Collections.<CategoriesResponse>emptyList() : categories;
    }

    /**
     * This getter and the remaining plain getters return the raw field, so they may give null, or
     * 0 for numbers.
     */
    public String getIconUrl() {
        return iconUrl;
    }

    public ImageUrlSrcSet getIconSrcset() {
        return iconSrcset;
    }

    public String getOverviewImageUrl() {
        return overviewImageUrl;
    }

    public int getPopularity() {
        return popularity;
    }

    public String getLastModified() {
        return lastModified;
    }

    /**
     * Maps each mobile app's device type id to a platform name. An id of 1 gives "iOS", 2 gives
     * "Android", and any other id falls back to the app's own deviceTypeName. The HashSet drops
     * repeats, so apps with ids 2, 2 and 7 (the last named Windows) yield {Android, Windows}. No
     * mobile apps, or a null list, gives an empty set, because getMobileApplications substitutes
     * an empty list.
     */
    public Set<String> getSupportedDevices() {
        Set<String> supportedDevices = new HashSet<>();

        for (MobileApplication mobileApplication: getMobileApplications()) {
            switch (mobileApplication.deviceTypeId) {
                case 1:
                    supportedDevices.add("iOS");
                    break;
                case 2:
                    supportedDevices.add("Android");
                    break;
                default:
                    // A null deviceTypeName is added as a null element, which HashSet accepts.
                    supportedDevices.add(mobileApplication.deviceTypeName);
                    break;
            }
        }

        return supportedDevices;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public List<Platform> getPlatforms() {
        return platforms;
    }


    // ------------------------------------------------ Inner Classes --------------------------------------------------------- //

    public class Screenshot {
        /**
         * One screenshot: a single image URL plus a set of resolution variants.
         */
        private String imageUrl;
        private ImageUrlSrcSet imageUrlSrcset;

        public String getImageUrl() {
            return imageUrl;
        }

        public ImageUrlSrcSet getImageUrlSrcset() {
            return imageUrlSrcset;
        }
    }

    /**
     * Alternative image URLs keyed in JSON as "default", "1x" and "2x". Gson's SerializedName maps
     * these keys, which are not valid Java identifiers, onto the fields below.
     */
    public class ImageUrlSrcSet {

        @SerializedName("default")
        private String srcDefault;
        @SerializedName("1x")
        private String src1X;
        @SerializedName("2x")
        private String src2X;

        public String getSrcDefault() {
            return srcDefault;
        }

        public String getSrc1X() {
            return src1X;
        }

        public String getSrc2X() {
            return src2X;
        }
    }

    /**
     * Support contacts. Any field may be null, including on the empty instance that getSupport
     * creates.
     */
    public class Support {
        private String email;
        private String description;
        private String phone;
        private String knowledgebaseUrl;

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public String getKnowledgebaseUrl() {
            return knowledgebaseUrl;
        }

        public String getDescription() {
            return description;
        }
    }


    /**
     * One native app listing for the product. getSupportedDevices in the outer class reads
     * deviceTypeId and deviceTypeName directly, as Java allows between nested and outer classes.
     */
    public class MobileApplication {
        private int id;
        private String name;
        private int deviceTypeId;
        private String deviceTypeName;
        private String description;
        private String storeUrl;
        private String iconUrl;
        private String overviewImageUrl;
        private String launchInformation;
        private String applicationUuid;
        private String importableApplicationUuid;
        private int applicationId;
        /**
         * Held as an int rather than a boolean, and the getter returns the raw number.
         */
        private int singleSignOnSupported;
        private String minimumVersion;
        /**
         * transient keeps this field out of serialization, and Gson skips transient fields by
         * default. It is therefore never filled from JSON and stays null until code sets it.
         */
        public transient Set<String> supportedPlatforms;

        /**
         * These names match the strings getSupportedDevices produces for device type ids 1 and 2.
         */
        public static final String DEVICE_TYPE_NAME_IOS = "iOS";
        public static final String DEVICE_TYPE_NAME_ANDROID = "Android";


        public int getId() {
            return id;
        }

        public int getDeviceTypeId() {
            return deviceTypeId;
        }

        public int getApplicationId() {
            return applicationId;
        }

        public String getApplicationUuid() {
            return applicationUuid;
        }

        public String getImportableApplicationUuid() {
            return importableApplicationUuid;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getStoreUrl() {
            return storeUrl;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getOverviewImageUrl() {
            return overviewImageUrl;
        }

        public String getLaunchInformation() {
            return launchInformation;
        }

        public String getMinimumVersion() {
            return minimumVersion;
        }

        public int getSingleSignOnSupported() {
            return singleSignOnSupported;
        }

        public String getDeviceTypeName() {
            return deviceTypeName;
        }
    }

    /**
     * A named attribute carrying an array of string values, and that array may be null.
     */
    public class Attribute {
        private int id;
        private String name;
        private String[] values;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String[] getValues() {
            return values;
        }
    }

    /**
     * A platform the product runs on, with the definitions of its attributes and the values given
     * for them.
     */
    public class Platform {
        private String uuid;
        private String name;
        private String description;
        private String iconUrl;
        private List<AttributeDefinition> attributeDefinitions;
        private boolean versionSupported;
        private List<AttributeValues> attributeValues;

        public String getUuid() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public List<AttributeDefinition> getAttributeDefinitions() {
            return attributeDefinitions;
        }

        public boolean isVersionSupported() {
            return versionSupported;
        }

        public List<AttributeValues> getAttributeValues() {
            return attributeValues;
        }
    }

    /**
     * A single attribute value whose uuids link it to an application platform, an attribute
     * definition and an option.
     */
    public class AttributeValues {
        private String uuid;
        private String applicationPlatformUuid;
        private String platformAttributeDefinitionUuid;
        private String platformAttributeOptionUuid;
        private String value;

        public String getUuid() {
            return uuid;
        }

        public String getApplicationPlatformUuid() {
            return applicationPlatformUuid;
        }

        public String getPlatformAttributeDefinitionUuid() {
            return platformAttributeDefinitionUuid;
        }

        public String getPlatformAttributeOptionUuid() {
            return platformAttributeOptionUuid;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Describes one platform attribute: label, hint, key, type, whether it is required, and an
     * order number. Nothing here sorts by that order.
     */
    public class AttributeDefinition {
        private String uuid;
        private String label;
        private String hint;
        private String key;
        private int order;
        private String type;
        private boolean required;

        public String getUuid() {
            return uuid;
        }

        public String getLabel() {
            return label;
        }

        public String getHint() {
            return hint;
        }

        public String getKey() {
            return key;
        }

        public int getOrder() {
            return order;
        }

        public String getType() {
            return type;
        }

        public boolean isRequired() {
            return required;
        }
    }
}
