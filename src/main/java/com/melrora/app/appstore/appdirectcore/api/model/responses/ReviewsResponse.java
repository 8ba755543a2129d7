/*
 * One product review with a rating, title, comment, author and a last-modified timestamp that is
 * turned into display text on demand.
 */
package com.melrora.app.appstore.appdirectcore.api.model.responses;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReviewsResponse {

    private int id;
    private int rating;
    private int commentCount;
    private String title;
    private long lastModified;
    private String comment;
    private Author author;

    public int getRating() {
        return rating;
    }

    public String getTitle() {
        return title;
    }

    public Author getAuthor() {
        return author;
    }

    /**
     * Treats lastModified as milliseconds since the epoch and formats it in the default locale's
     * long date style. A new formatter is built on each call, and a value of 0 yields the epoch
     * day.
     */
    public String getLastModifiedStr() {
        DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.LONG);
        return dateFormat.format(new Date(lastModified));
    }

    public String getComment() {
        return comment;
    }

    /**
     * Review author. The uuid field has no getter, so only the name and picture URL can be read.
     */
    public class Author {
        private String uuid;
        private String name;
        private String profilePicUrl;

        public String getName() {
            return name;
        }

        public String getProfilePicUrl() {
            return profilePicUrl;
        }
    }
}
