package com.facebook.ads;

import android.content.Context;

/** Stand-in for Meta Audience Network's AudienceNetworkAds (not served): nothing to set up. */
public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
