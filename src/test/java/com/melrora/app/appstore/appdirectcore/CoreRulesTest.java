/*
 * Checks the core library's parsing rules and small models against literal JSON and in-memory
 * input. The areas covered are manifest fallbacks and version comparison, product-status and user
 * parsing, dotted-path JSON lookup, search-history order, recovery of a stored search history,
 * status grouping and collapsing of device types. Each test builds its own input and asserts on
 * the returned values. The only shared state is the DataStore singleton and the "data" preferences
 * file, which the stored-history test writes to.
 */
package com.melrora.app.appstore.appdirectcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ProductDetailResponse;
import com.melrora.app.appstore.appdirectcore.api.model.responses.ProductResponse;
import com.melrora.app.appstore.appdirectcore.application.ApplicationAppDirect;
import com.melrora.app.appstore.appdirectcore.models.Manifest;
import com.melrora.app.appstore.appdirectcore.models.ProductStatus;
import com.melrora.app.appstore.appdirectcore.models.SearchHistory;
import com.melrora.app.appstore.appdirectcore.models.User;
import com.melrora.app.appstore.appdirectcore.storage.DataStore;
import com.melrora.app.appstore.appdirectcore.utils.JsonUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import testsupport.StandInTestCase;

/**
 * The parsing rules and small models the library's jobs rest on.
 */
public class CoreRulesTest extends StandInTestCase {

    @Test
    public void manifestFallsBackAndComparesMajorAndMinorOnly() {
        // Without "name" the url and code present in the JSON are dropped as well: the asserts
        // expect url "", versionCode 0 and "0.0.0", so one missing field resets all three to their
        // defaults.
        Manifest broken = Manifest.fromJson("{\"url\": \"http://x/app.apk\", \"code\": 3}");
        assertEquals("", broken.url);
        assertEquals(0, broken.versionCode);
        assertEquals("0.0.0", broken.versionName);

        Manifest manifest = Manifest.fromJson("{\"url\": \"http://x/app.apk\", \"code\": 3, \"name\": \"1.5.0\"}");
        assertEquals(3, manifest.versionCode);
        // With name 1.5.0, the value 1.4.9 differs in the minor part (4 against 5) and 0.9.0 in
        // the major part, so both count as major updates. 1.5.7 shares 1.5, so its patch number is
        // ignored and it is not one.
        assertTrue(manifest.isMajorUpdate("1.4.9"));
        assertTrue(manifest.isMajorUpdate("0.9.0"));
        assertFalse(manifest.isMajorUpdate("1.5.7"));
    }

    @Test
    public void productStatusNeedsBothFlags() {
        ProductStatus status = ProductStatus.fromJson("{\"assigned\": true, \"requested\": false}");
        assertTrue(status.isAssigned());
        assertFalse(status.isRequested());
        // A status missing "requested" comes back null rather than defaulting that flag to false,
        // and text that is not JSON also gives null instead of throwing.
        assertNull(ProductStatus.fromJson("{\"assigned\": true}"));
        assertNull(ProductStatus.fromJson("not json"));
    }

    @Test
    public void usersNeedIdEmailAndAMembership() throws JSONException {
        // The second user has no memberships, so only u1 survives. Its company id comes from the
        // first membership, c1, and c2 is not used.
        List<User> users = User.listFromJson("[{\"id\": \"u1\", \"email\": \"a@example.com\", \"memberships\":"
                + " [{\"company\": {\"id\": \"c1\"}}, {\"company\": {\"id\": \"c2\"}}]},"
                + " {\"id\": \"u2\", \"email\": \"b@example.com\"}]");
        assertEquals(1, users.size());
        assertEquals("u1", users.get(0).getUserId());
        assertEquals("c1", users.get(0).getCompanyId());
        // Unparseable text and an absent list key both give an empty list, not null; a user with
        // an id but no email is not built at all.
        assertEquals(Collections.emptyList(), User.listFromJson("not json"));
        assertEquals(Collections.emptyList(), User.listFromJson(new JSONObject("{}"), "users"));
        assertNull(User.fromJson(new JSONObject("{\"self\": {\"id\": \"u3\"}}"), "self"));
    }

    @Test
    public void jsonUtilFollowsDottedPaths() throws JSONException {
        JSONObject json = new JSONObject("{\"a\": {\"b\": {\"c\": \"deep\", \"n\": 4}},"
                + " \"items\": [{\"name\": \"x\"}, {\"name\": \"y\"}]}");
        // Each dot descends one nested object: "a.b.c" reads a, then b, then c.
        assertEquals("deep", JsonUtil.getString(json, "a.b.c"));
        assertEquals(4, JsonUtil.getInt(json, "a.b.n"));
        // A missing intermediate object makes optString return "". A value that is not a number
        // ("deep") makes optInt return the given default 7.
        assertEquals("", JsonUtil.optString(json, "a.missing.c"));
        assertEquals(7, JsonUtil.optInt(json, "a.b.c", 7));
        // When a path segment reaches an array, the next segment ("name") is read from every
        // element, giving x and y; the trailing "ignored" segment has no effect on the result.
        assertEquals(Arrays.asList("x", "y"), JsonUtil.getStringsFromArray(json, "items.name.ignored"));
    }

    @Test
    public void searchHistoryKeepsNewestFirstAndIgnoresBadIndexes() {
        SearchHistory history = new SearchHistory();
        history.add("maps");
        history.add("radio");
        history.add("maps");
        // Duplicates are kept, so two separate "maps" entries remain.
        assertEquals(Arrays.asList("maps", "radio", "maps"), history.getSearchHistory());
        // moveToTop(1) lifts "radio" to index 0, giving radio, maps, maps; index 9 is out of
        // range, so both that move and remove(9) leave the list unchanged.
        history.moveToTop(1);
        history.moveToTop(9);
        history.remove(9);
        assertEquals(Arrays.asList("radio", "maps", "maps"), history.getSearchHistory());
        history.remove(0);
        assertEquals(Arrays.asList("maps", "maps"), history.getSearchHistory());
    }

    @Test
    public void storedSearchHistoryFallsBackWhenUnreadable() {
        DataStore store = DataStore.getInstance();
        SearchHistory history = new SearchHistory();
        history.add("weather");
        // A saved history reads back with the same entries.
        store.saveSearchHistory(history);
        assertEquals(Collections.singletonList("weather"), store.getSearchHistory().getSearchHistory());

        SharedPreferences data = ApplicationAppDirect.getAppContext().getSharedPreferences("data", Context.MODE_PRIVATE);
        // commit writes synchronously, so the int is in place before the read. An int under the
        // history key cannot be read back as a history, so the store returns an empty one and
        // deletes the key.
        data.edit().putInt("search_history", 3).commit();
        assertTrue(store.getSearchHistory().isEmpty());
        assertFalse(data.contains("search_history"));
    }

    @Test
    public void statusesFallIntoTheirGroups() {
        // FREE_TRIAL and NEW_VERSION share the active group. An unrecognised status such as
        // SOMETHING_NEW lands in the suspended group, like CONTRACT_EXPIRED.
        assertEquals(ProductResponse.STATUS_TYPE_ACTIVE, ProductResponse.getStatusType("FREE_TRIAL"));
        assertEquals(ProductResponse.STATUS_TYPE_ACTIVE, ProductResponse.getStatusType("NEW_VERSION"));
        assertEquals(ProductResponse.STATUS_TYPE_SUGGESTED, ProductResponse.getStatusType("SUGGESTED"));
        assertEquals(ProductResponse.STATUS_TYPE_PENDING, ProductResponse.getStatusType("PENDING_REMOTE_CREATION"));
        assertEquals(ProductResponse.STATUS_TYPE_EXPIRED, ProductResponse.getStatusType("FREE_TRIAL_EXPIRED"));
        assertEquals(ProductResponse.STATUS_TYPE_SUSPENDED, ProductResponse.getStatusType("CONTRACT_EXPIRED"));
        assertEquals(ProductResponse.STATUS_TYPE_SUSPENDED, ProductResponse.getStatusType("SOMETHING_NEW"));
    }

    @Test
    public void supportedDevicesCollapseByType() {
        // Type ids 2, 1, 2 and 7 collapse to three names: the repeated id 2 counts once, ids 1 and
        // 2 map to fixed platform names, and id 7 uses its own deviceTypeName "Car".
        ProductDetailResponse product = new Gson().fromJson("{\"mobileApplications\": [{\"deviceTypeId\": 2},"
                + " {\"deviceTypeId\": 1}, {\"deviceTypeId\": 2}, {\"deviceTypeId\": 7, \"deviceTypeName\": \"Car\"}]}",
                ProductDetailResponse.class);
        assertEquals(new HashSet<>(Arrays.asList("Android", "iOS", "Car")), product.getSupportedDevices());
        // A product with no mobile applications gives an empty set rather than null.
        assertTrue(new ProductDetailResponse().getSupportedDevices().isEmpty());
    }
}
