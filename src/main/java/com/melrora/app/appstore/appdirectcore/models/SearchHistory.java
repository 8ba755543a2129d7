/*
 * Keeps search strings newest first: add inserts at index 0 and keeps duplicates, and moveToTop
 * removes an entry and re-adds it at the front, so ["c","b","a"] with moveToTop(2) becomes
 * ["a","c","b"]. Out-of-range indices are ignored, and callers get a read-only view that reflects
 * later changes.
 */
package com.melrora.app.appstore.appdirectcore.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchHistory {

    private static final String TAG = SearchHistory.class.getSimpleName();

    private List<String> history = new ArrayList<>();

    public void add(String item) {
        history.add(0, item);
    }

    public void remove(int index) {
        try {
            history.remove(index);
        } catch (IndexOutOfBoundsException e) {
            // ignore
        }
    }

    public void moveToTop(int index) {
        try {
            add(history.remove(index));
        } catch (IndexOutOfBoundsException e) {
            // ignore
        }
    }

    public void clear() {
        history.clear();
    }

    public boolean isEmpty() {
        return history.isEmpty();
    }

    public List<String> getSearchHistory() {
        return Collections.unmodifiableList(history);
    }
}
