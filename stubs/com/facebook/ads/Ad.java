package com.facebook.ads;

/** Stand-in for Meta Audience Network's Ad (com.facebook.ads, not served). */
public interface Ad {
}
