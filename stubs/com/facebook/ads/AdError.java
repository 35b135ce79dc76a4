package com.facebook.ads;

/** Stand-in for Meta Audience Network's AdError (not served). */
public class AdError {
    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
