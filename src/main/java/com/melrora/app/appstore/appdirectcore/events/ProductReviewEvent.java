package com.melrora.app.appstore.appdirectcore.events;

import com.melrora.app.appstore.appdirectcore.api.model.responses.ReviewsResponse;

import java.util.List;

/**
 * Event that is triggered whenever the reviews of a product are retrieved
 */

public class ProductReviewEvent {
    private final List<ReviewsResponse> reviews;

    /**
     * Stores the list by reference; null and empty lists are passed on unchanged.
     */
    public ProductReviewEvent(List<ReviewsResponse> response) {
        reviews = response;
    }

    public List<ReviewsResponse> getReviews() {
        return reviews;
    }
}
