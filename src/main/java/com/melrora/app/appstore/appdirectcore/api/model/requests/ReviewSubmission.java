package com.melrora.app.appstore.appdirectcore.api.model.requests;

/**
 * JSON body of a product review; field names bind to the request keys.
 */
public class ReviewSubmission {

    public final int rating;
    public final String title;
    public final String comment;

    public ReviewSubmission(int rating, String title, String comment) {
        this.rating = rating;
        this.title = title;
        this.comment = comment;
    }
}
