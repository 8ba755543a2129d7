package com.melrora.app.appstore.appdirectcore.events;

/**
 * Event that is triggered whenever a search query is requested
 */
public class SearchQueryEvent {
    private static final String TAG = SearchQueryEvent.class.getSimpleName();

    /**
     * The search query
     */
    public final String query;

    public SearchQueryEvent(String query) {
        this.query = query;
    }

    /**
     * Leaves query null; getQuery then returns null, so listeners must handle that.
     */
    public SearchQueryEvent() {
        this.query = null;
    }

    public String getQuery() {
        return query;
    }
}
