/*
 * Holds one app-store product and builds it from a ProductDetailResponse. The full constructor
 * fills every field from the response. setData merges a later response into an existing object,
 * and only replaces a value when the new one is present. Per-platform values such as package name,
 * version and APK url are found in two steps: the attribute values are looked up by definition
 * uuid, then matched to the definitions by key. The private helpers turn response lists into plain
 * string lists or Category lists. Products sort by name through compareTo.
 */
package com.solnetec.tomtom.tomtombridgeappstore.model;

import android.text.format.Formatter;

import com.solnetec.tomtom.tomtombridgeappstore.TomTomBridgeApp;
import com.melrora.app.appstore.appdirectcore.api.model.responses.CategoriesResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ProductDetailResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An app product.
 */
@SuppressWarnings("unused")
public class Product implements Comparable<Product> {
    /**
     * Tag for logs.
     */
    private static final String TAG = Product.class.getSimpleName();
    private static final boolean LOG = false;
    /**
     * Platform attribute key for the short description.
     */
    private static final String PLATFORM_KEY_SHORT_DESCRIPTION = "shortDescription";
    /**
     * Platform attribute key for the version name.
     */
    private static final String PLATFORM_KEY_APK_VERSION = "version";
    /**
     * Platform attribute key for the icon image url.
     */
    private static final String PLATFORM_KEY_ICON = "icon";
    /**
     * Platform attribute key for the apk url.
     */
    private static final String PLATFORM_KEY_APK = "fileUrl";
    /**
     * Platform attribute key for the minimum required Android version.
     */
    private static final String PLATFORM_KEY_MIN_REQUIRED = "minimumRequiredOS";
    /**
     * Platform attribute key for the app package name.
     */
    private static final String PLATFORM_KEY_PACKAGE_NAME = "launchInformation";

    /**
     * Set only by the two-int constructor or setBannerImage; the response-based paths never touch
     * it.
     */
    private int bannerImage;
    private int id;
    private String downloadUrl;
    private String uuid;
    private String name;
    private String description;
    private String shortDescription;
    /**
     * Size in bytes; the response constructor sets it to 0, and only setDownloadSize changes it
     * afterwards.
     */
    private long downloadSize;
    private int rating;
    private String authorName;
    private int reviewCount;
    private int popularity;
    private String minAndroidVersion;
    private String versionName;
    private String imgIconUrl;
    private String imgFullUrl;
    private String packageName;
    /**
     * Supported languages.
     */
    private List<String> supportedLanguages;
    private List<String> supportedAges;
    private List<String> previewUrls;
    private List<String> resources;
    private List<Category> categories;
    /**
     * Indicates the product information is fully loaded.
     */
    private boolean fullyLoaded;
    /**
     * Url to the product privacy agreement.
     */
    private String privacyUrl;
    /**
     * Url to the product terms of use.
     */
    private String termsUrl;

    /**
     * Kept as the raw string from the response, with no parsing or date conversion.
     */
    private String lastModified;

    public Product() {
    }

    /**
     * Only the id and banner are assigned, so every string and list field stays null until setData
     * or the setters fill it.
     */
    public Product(final int appId, final int imgBanner) {
        id = appId;
        bannerImage = imgBanner;
    }

    /**
     * Every field is taken from the response in one pass, so fields that are absent from it end up
     * null or empty rather than keeping any earlier value.
     */
    public Product(ProductDetailResponse pdr) {
        id = pdr.getId();
        uuid = pdr.getUuid();
        name = pdr.getName();
        description = pdr.getSplashDescription();
        authorName = pdr.getProviderName();
        categories = getCategories(pdr.getCategories());
        imgFullUrl = pdr.getOverviewImageUrl();
        previewUrls = getScreenshots(pdr.getScreenshots());
        rating = pdr.getRating();
        reviewCount = pdr.getReviewCount();
        privacyUrl = pdr.getPrivacyUrl();
        termsUrl = pdr.getTermsUrl();
        popularity = pdr.getPopularity();
        lastModified = pdr.getLastModified();
        resources = getSupport(pdr.getSupport());
        // Only the first platform entry is read. When there are no platforms, the platform fields
        // become empty strings and the icon falls back to the response's own icon url.
        if (pdr.getPlatforms() != null && !pdr.getPlatforms().isEmpty()) {
            // A key the platform does not define gives null here, so these fields can be null even
            // when a platform exists.
            final Map<String, Object> platformAttrMap = getPlatformValues(pdr.getPlatforms().get(0));
            packageName = (String) platformAttrMap.get(PLATFORM_KEY_PACKAGE_NAME);
            versionName = (String) platformAttrMap.get(PLATFORM_KEY_APK_VERSION);
            downloadUrl = (String) platformAttrMap.get(PLATFORM_KEY_APK);
            shortDescription = (String) platformAttrMap.get(PLATFORM_KEY_SHORT_DESCRIPTION);
            imgIconUrl = (String) platformAttrMap.get(PLATFORM_KEY_ICON);
            minAndroidVersion = (String) platformAttrMap.get(PLATFORM_KEY_MIN_REQUIRED);
        } else {
            packageName = "";
            versionName = "";
            downloadUrl = "";
            shortDescription = "";
            imgIconUrl = pdr.getIconUrl();
            minAndroidVersion = "";
        }
        Map<String, String[]> attrMap = getAttributes(pdr.getAttributes());
        final String[] langAttr = attrMap.get(ATTRIBUTE_LANGUAGE);
        final String[] ageAttr = attrMap.get(ATTRIBUTE_AGE_GROUP);
        // A missing attribute leaves the list null rather than empty, unlike categories,
        // screenshots and resources, which become empty lists.
        supportedLanguages = langAttr == null ? null : Arrays.asList(langAttr);
        supportedAges = ageAttr == null ? null : Arrays.asList(ageAttr);

        // No size comes from the response, so getDownloadSizeStr shows zero until setDownloadSize
        // is called.
        downloadSize = 0;
    }

    /**
     * A null input gives an empty list. Otherwise each response is wrapped in a Category, and the
     * input order is kept.
     */
    private List<Category> getCategories(final List<CategoriesResponse> foundCategories) {
        List<Category> categories;
        if (foundCategories == null) {
            categories = new ArrayList<>(0);
        } else {
            categories = new ArrayList<>();

            for (int i = 0; i < foundCategories.size(); i++) {
                categories.add(new Category(foundCategories.get(i)));
            }
        }
        return categories;
    }

    /**
     * Gives one url per screenshot, in input order. The 2x source is used when it is non-null,
     * otherwise the 1x source. For example, a screenshot with src2X null and src1X "a.png" adds
     * "a.png". A null input gives an empty list.
     */
    private List<String> getScreenshots(final List<ProductDetailResponse.Screenshot> foundScreenshots) {
        List<String> screenshots;
        if (foundScreenshots == null) {
            screenshots = new ArrayList<>(0);
        } else {
            screenshots = new ArrayList<>(foundScreenshots.size());
            for (ProductDetailResponse.Screenshot scrnShot : foundScreenshots) {
                if (scrnShot.getImageUrlSrcset().getSrc2X() != null) {
                    screenshots.add(scrnShot.getImageUrlSrcset().getSrc2X());
                } else {
                    screenshots.add(scrnShot.getImageUrlSrcset().getSrc1X());
                }
            }
        }
        return screenshots;
    }

    /**
     * Collects the non-null support entries in a fixed order: description, knowledge base url,
     * email, phone. For example, a Support with only email "e" and phone "p" set gives ["e", "p"].
     * Null support gives an empty list.
     */
    private List<String> getSupport(final ProductDetailResponse.Support support) {
        List<String> resources=null;
        if (support == null) {
            resources = new ArrayList<>(0);
        } else {
            resources = new ArrayList<>(0);
                if (support.getDescription() != null ) {
                    resources.add(support.getDescription());
                }
            if (support.getKnowledgebaseUrl() != null ) {
                resources.add( support.getKnowledgebaseUrl());
            }

            if (support.getEmail() != null ) {
                resources.add(support.getEmail());
            }

            if (support.getPhone() != null ) {
                resources.add(support.getPhone());
            }

        }
        return resources;
    }


    /**
     * Must equal an Attribute's name exactly, because getAttributes keys its map by that name.
     */
    private static final String ATTRIBUTE_LANGUAGE = "Languages Supported";


    private static final String ATTRIBUTE_AGE_GROUP = "Age Groups";

    /**
     * Maps each attribute name to its values array. If two attributes share a name, the later one
     * replaces the earlier.
     */
    private Map<String, String[]> getAttributes(final List<ProductDetailResponse.Attribute> attributes) {
        Map<String, String[]> attrMap = new HashMap<>(attributes.size());
        for (ProductDetailResponse.Attribute attr : attributes) {
            attrMap.put(attr.getName(), attr.getValues());
        }
        return attrMap;
    }

    /**
     * First indexes each value by the uuid of its attribute definition, then walks the definitions
     * and keeps only the recognised keys, each resolving its uuid to a value. For example,
     * definition {key "version", uuid U} and value {definition uuid U, value "2.1"} give "version"
     * -> "2.1". A definition with no matching value maps its key to null.
     */
    private Map<String, Object> getPlatformValues(final ProductDetailResponse.Platform platform) {
        final Map<String, Object> uuidAttrMap = new HashMap<>(6);
        for (ProductDetailResponse.AttributeValues attrVal : platform.getAttributeValues()) {
            uuidAttrMap.put(attrVal.getPlatformAttributeDefinitionUuid(), attrVal.getValue());
        }
        final Map<String, Object> keyAttrMap = new HashMap<>(6);
        for (ProductDetailResponse.AttributeDefinition attrDef : platform.getAttributeDefinitions()) {
            if (attrDef.getKey().equals(PLATFORM_KEY_APK)) {
                keyAttrMap.put(PLATFORM_KEY_APK, uuidAttrMap.get(attrDef.getUuid()));
            } else if (attrDef.getKey().equals(PLATFORM_KEY_SHORT_DESCRIPTION)) {
                keyAttrMap.put(PLATFORM_KEY_SHORT_DESCRIPTION, uuidAttrMap.get(attrDef.getUuid()));
            } else if (attrDef.getKey().equals(PLATFORM_KEY_APK_VERSION)) {
                keyAttrMap.put(PLATFORM_KEY_APK_VERSION, uuidAttrMap.get(attrDef.getUuid()));
            } else if (attrDef.getKey().equals(PLATFORM_KEY_ICON)) {
                keyAttrMap.put(PLATFORM_KEY_ICON, uuidAttrMap.get(attrDef.getUuid()));
            } else if (attrDef.getKey().equals(PLATFORM_KEY_PACKAGE_NAME)) {
                keyAttrMap.put(PLATFORM_KEY_PACKAGE_NAME, uuidAttrMap.get(attrDef.getUuid()));
            } else if (attrDef.getKey().equals(PLATFORM_KEY_APK)) {
                keyAttrMap.put(PLATFORM_KEY_APK, uuidAttrMap.get(attrDef.getUuid()));
            } else if (attrDef.getKey().equals(PLATFORM_KEY_MIN_REQUIRED)) {
                keyAttrMap.put(PLATFORM_KEY_MIN_REQUIRED, uuidAttrMap.get(attrDef.getUuid()));
            }
        }
        return keyAttrMap;
    }

    /**
     * Merges a response into this product. A string replaces the current value only when it is
     * non-null and non-empty, and a list only when it is non-empty. Rating, review count and
     * popularity are always overwritten. Banner, download size and fullyLoaded are left as they
     * are.
     */
    public void setData(final ProductDetailResponse pdr) {
        if (isSet(pdr.getUuid())) {
            uuid = pdr.getUuid();
        }
        if (isSet(pdr.getName())) {
            name = pdr.getName();
        }
        // The splash description goes into both shortDescription and description. The platform
        // step further down runs later, so its value replaces shortDescription whenever platforms
        // are present.
        if (isSet(pdr.getSplashDescription())) {
            shortDescription = pdr.getSplashDescription();
        }
        if (isSet(pdr.getSplashDescription())) {
            description = pdr.getSplashDescription();
        }
        if (isSet(pdr.getProviderName())) {
            authorName = pdr.getProviderName();
        }
        if (isSet(pdr.getCategories())) {
            categories = getCategories(pdr.getCategories());
        }
        if (isSet(pdr.getIconUrl())) {
            imgIconUrl = pdr.getIconUrl();
        }
        if (isSet(pdr.getScreenshots())) {
            previewUrls = getScreenshots(pdr.getScreenshots());
        }
        rating = pdr.getRating();
        reviewCount = pdr.getReviewCount();
        if (isSet(pdr.getPrivacyUrl())) {
            privacyUrl = pdr.getPrivacyUrl();
        }
        if (isSet(pdr.getTermsUrl())) {
            termsUrl = pdr.getTermsUrl();
        }
        popularity = pdr.getPopularity();
        if (isSet(pdr.getLastModified())) {
            lastModified = pdr.getLastModified();
        }
        if (isSet(pdr.getSupport())) {
            resources = getSupport(pdr.getSupport());
        }
        if (isSet(pdr.getOverviewImageUrl())) {
            imgFullUrl = pdr.getOverviewImageUrl();
        }
        // Each attribute list is replaced only if its own values array is non-empty, so a response
        // without languages keeps the languages loaded earlier.
        if (isSet(pdr.getAttributes())) {
            Map<String, String[]> attrMap = getAttributes(pdr.getAttributes());
            if (isSet(attrMap.get(ATTRIBUTE_LANGUAGE))) {
                supportedLanguages = Arrays.asList(attrMap.get(ATTRIBUTE_LANGUAGE));
            }
            if (isSet(attrMap.get(ATTRIBUTE_AGE_GROUP))) {
                supportedAges = Arrays.asList(attrMap.get(ATTRIBUTE_AGE_GROUP));
            }
        }

        // The first platform's values are assigned without an isSet check, so a key the platform
        // lacks sets that field to null. Unlike the constructor, this step does not take the icon
        // url from the platform.
        if (isSet(pdr.getPlatforms() )) {
            final Map<String, Object> platformAttrMap = getPlatformValues(pdr.getPlatforms().get(0));
            packageName = (String) platformAttrMap.get(PLATFORM_KEY_PACKAGE_NAME);
            versionName = (String) platformAttrMap.get(PLATFORM_KEY_APK_VERSION);
            downloadUrl = (String) platformAttrMap.get(PLATFORM_KEY_APK);
            shortDescription = (String) platformAttrMap.get(PLATFORM_KEY_SHORT_DESCRIPTION);
            minAndroidVersion = (String) platformAttrMap.get(PLATFORM_KEY_MIN_REQUIRED);
        }

    }

    /**
     * The isSet overloads decide which values setData treats as present: strings, lists and arrays
     * must be non-null and non-empty, while Support only needs to be non-null.
     */
    private boolean isSet(final String str) {
        return str != null && !str.isEmpty();
    }

    private boolean isSet(final List<?> list) {
        return list != null && !list.isEmpty();
    }

    private boolean isSet(final String[] strLi) {
        return strLi != null && strLi.length > 0;
    }

    private boolean isSet(final ProductDetailResponse.Support support) {
        return support != null;
    }

    /**
     * Nothing in this class sets the flag; it changes only through setFullyLoaded, so the caller
     * decides when a product counts as complete.
     */
    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    public void setFullyLoaded(final boolean fullyLoaded) {
        this.fullyLoaded = fullyLoaded;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    /**
     * Returns the stored list itself, so changes made by the caller alter this product.
     */
    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    public String getImgIconUrl() {
        return imgIconUrl;
    }

    public void setImgIconUrl(final String iconUrl) {
        imgIconUrl = iconUrl;
    }

    public String getImgFullUrl() {
        return imgFullUrl;
    }

    public void setImgFullUrl(String imgFullUrl) {
        this.imgFullUrl = imgFullUrl;
    }

    public List<String> getPreviewUrls() {
        return previewUrls;
    }

    public void setPreviewUrls(List<String> previewUrls) {
        this.previewUrls = previewUrls;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(final int rating) {
        this.rating = rating;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public List<String> getSupportedLanguages() {
        return supportedLanguages;
    }

    public void setSupportedLanguages(final List<String> supportedLanguages) {
        this.supportedLanguages = supportedLanguages;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getTermsUrl() {
        return termsUrl;
    }

    public void setTermsUrl(String termsUrl) {
        this.termsUrl = termsUrl;
    }

    public int getPopularity() {
        return popularity;
    }

    public void setPopularity(int popularity) {
        this.popularity = popularity;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public String getMinAndroidVersion() {
        return minAndroidVersion;
    }

    public void setMinAndroidVersion(final String minAndroidVersion) {
        this.minAndroidVersion = minAndroidVersion;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(final String versionName) {
        this.versionName = versionName;
    }

    public List<String> getSupportedAges() {
        return supportedAges;
    }

    public void setSupportedAges(final List<String> supportedAges) {
        this.supportedAges = supportedAges;
    }

    public List<String> getResources() {
        return resources;
    }

    public void setResources(final List<String> resources) {
        this.resources = resources;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    /**
     * Formats the byte count with Android's Formatter and the application context into a short,
     * locale-aware size text.
     */
    public String getDownloadSizeStr() {
        return Formatter.formatShortFileSize(TomTomBridgeApp.getAppContext(), getDownloadSize());
    }

    public void setDownloadSize(final long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(final String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getBannerImage() {
        return bannerImage;
    }

    public void setBannerImage(final int bannerImage) {
        this.bannerImage = bannerImage;
    }

    /**
     * Orders products by String.compareTo on their names, which is case-sensitive, so "Zebra"
     * sorts before "apple". Both products must have a name set.
     */
    @Override
    public int compareTo(final Product other) {
        return getName().compareTo(other.getName());
    }
}
