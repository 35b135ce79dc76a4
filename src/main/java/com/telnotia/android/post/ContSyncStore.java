package com.telnotia.android.post;

import com.telnotia.android.adm.data.ContSyncData;

import java.util.concurrent.ConcurrentHashMap;

public class ContSyncStore {

    // Thread-safe singleton instance using the Initialization-on-demand holder idiom
    private static class Holder {
        private static final ContSyncStore INSTANCE = new ContSyncStore();
    }

    // Private constructor to prevent instantiation from outside
    private ContSyncStore() {}

    // Public method to provide access to the single instance of the class
    public static ContSyncStore getInstance() {
        return Holder.INSTANCE;
    }

    // The dataStore Map to store objects of type ContSyncData using Strings as keys
    private final ConcurrentHashMap<String, ContSyncData> dataStore = new ConcurrentHashMap<>();

    // Method to add data to the dataStore with a specific key
    public void put(String key, ContSyncData value) {
        // ConcurrentHashMap rejects null keys and values, and a second put under the same key
        // replaces the earlier entry.
        dataStore.put(key, value);
    }

    // Method to retrieve data from the dataStore by its key
    public ContSyncData get(String key) {
        // Returns null when nothing was stored under the key.
        return dataStore.get(key);
    }
}
