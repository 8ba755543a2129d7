package com.melrora.app.appstore.appdirectcore.events;

import com.melrora.app.appstore.appdirectcore.api.model.responses.ProductDetailResponse;

import java.util.Collections;
import java.util.List;

/**
 * Event that is triggered whenever a search query is successfully retrieved
 */
public class SearchResultsEvent {
    private static final String TAG = SearchResultsEvent.class.getSimpleName();

    /**
     * The search query
     */
    public final String query;

    /**
     * The search results, or {@code null} if failed.
     */
    public final List<ProductDetailResponse> results;

    /**
     * Collections.unmodifiableList throws on a null list, so failures must use the query-only
     * constructor.
     */
    public SearchResultsEvent(String query, List<ProductDetailResponse> results) {
        this.query = query;
        this.results = Collections.unmodifiableList(results);
    }

    /**
     * Failure form: results stay null so isSuccessful returns false while the query is still kept.
     */
    public SearchResultsEvent(String query) {
        this.query = query;
        this.results = null;
    }

    /**
     * @return true if the API call was successful, else false
     */
    public boolean isSuccessful() {
        return results != null;
    }


}
