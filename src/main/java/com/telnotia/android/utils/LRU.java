/*
 * A bounded, most-recently-used list of peer ID strings with the newest entry at the front. insert
 * moves an ID to the front and evicts the tail once the list reaches the capacity given to the
 * constructor. The readers return the IDs front to back as a comma-joined string, as a list copy,
 * or as log lines. Every public method is synchronized on the instance and calls whileBusy before
 * it touches the deque.
 */
package com.telnotia.android.utils;

import com.telnotia.android.Log.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;

public class LRU {
    /**
     * The front holds the most recently inserted ID and the tail holds the least recent one, which
     * is the one evicted.
     */
    ConcurrentLinkedDeque<String> linkedList = new ConcurrentLinkedDeque<String>();
    /**
     * insert checks this capacity. With a size of 0 or less the check always evicts, so the deque
     * still ends up holding only the newest ID.
     */
    int size;

    private static String TAG = "LRU";
    boolean isInUse;

    public LRU(int size) {
        this.size = size;
        this.isInUse = false;
    }

    /**
     * Spins, logging on every pass, until isInUse is cleared. The flag is a plain boolean, not a
     * lock: the callers are synchronized on this cache, which is what keeps them apart.
     */
    private void whileBusy() {
        while (isInUse){
            Log.d(TAG, "Is in use: concurrent usage detected! ");
        }
    }

    public synchronized void insert(String peerID) {
        whileBusy();
        isInUse = true;

        // Removing the ID first means that re-inserting an existing ID moves it to the front
        // rather than duplicating it, and the capacity check then sees the shorter list. For
        // example, with size 2 and [B, A], inserting B gives [B, A] with no eviction, while
        // inserting C evicts A and gives [C, B].
        linkedList.remove(peerID);
        // Evict the least recently used entry when full
        if (linkedList.size() >= size)
            linkedList.pollLast();
        linkedList.addFirst(peerID);

        isInUse=false;
    }

    public synchronized int getSize() {
        whileBusy();
        int size_ = this.size;
        isInUse = false;
        return size_;
    }

    /**
     * Joins the IDs front to back with commas and skips any equal to excludePeerID. For example,
     * [C, B, A] excluding B gives "C,A", and an empty or fully excluded list gives "".
     */
    public synchronized String getAllConnectedPeers(String excludePeerID){
        whileBusy();
        isInUse = true;
        Iterator<String> iterator = linkedList.iterator();

        String allPeers = "";
        while (iterator.hasNext()) {
            String conn = iterator.next();
            if (!conn.equals(excludePeerID))
                allPeers+= conn+",";
        }
        isInUse = false;
        // Drops the trailing comma that the loop leaves.
        if (allPeers.length()!=0)
            allPeers= allPeers.substring(0, allPeers.length() - 1);

        Log.d(TAG,"all conn peers: "+allPeers);
        return allPeers;
    }

    public synchronized String getAllConnectedPeers(){
        whileBusy();
        isInUse = true;

        Iterator<String> iterator = linkedList.iterator();

        String allPeers = "";
        while (iterator.hasNext()) {
            String conn = iterator.next();
            allPeers = allPeers.concat(conn + ",");
        }
        if (allPeers.length()!=0)
            allPeers= allPeers.substring(0, allPeers.length() - 1);

        Log.d(TAG,"all conn peers: "+allPeers);
        isInUse = false;
        return allPeers;
    }

    public synchronized ArrayList<String> getAllConnectedPeerList(){
        whileBusy();
        isInUse = true;
        // The copy is a snapshot in front-to-back order, so callers can use it without touching
        // the deque.
        ArrayList<String> allPeers = new ArrayList<String>(linkedList);
        isInUse = false;
        return allPeers;
    }

    public synchronized void print() {
        whileBusy();
        isInUse = true;
        for (String conn: linkedList)
            Log.d(TAG, conn);
        isInUse = false;
    }

}
