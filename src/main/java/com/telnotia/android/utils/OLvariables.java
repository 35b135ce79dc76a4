/*
 * A lazily created single instance that holds mutable app-wide values, including the video scroll
 * direction, which starts as "S2E".
 */
package com.telnotia.android.utils;

public class OLvariables {
    private static OLvariables instance;

    public String variable;
    public static final String videoScrollE2S = "E2S";
    public static final String videoScrollS2E = "S2E";

    public String videoScrollDirection = videoScrollS2E;

    // Private constructor to prevent instantiation from outside the class
    private OLvariables() {}

    /**
     * Synchronized so that concurrent first calls create only one instance. The public fields
     * themselves have no locking.
     */
    public static synchronized OLvariables getInstance() {
        if (instance == null) {
            instance = new OLvariables();
        }
        return instance;
    }
}
