package com.melrora.app.appstore.appdirectcore.events;

import com.melrora.app.appstore.appdirectcore.api.model.requests.ReviewSubmission;

/**
 * Event that is triggered whenever an application sends a review for a product.
 **/

public class PostProductReviewEvent {
    private final ReviewSubmission review;

    /**
     * Stores the submitted ReviewSubmission by reference; null is accepted.
     */
    public PostProductReviewEvent(ReviewSubmission response) {
        review = response;
    }

    public ReviewSubmission getReview() {
        return review;
    }
}
