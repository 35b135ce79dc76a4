/*
 * Registers a local broadcast receiver for "NewNotification" with key "notification", then stores
 * one notification through NotificationDBShim. It idles the main looper so the queued delivery
 * runs, and expects exactly one "notification=na" entry.
 */
package com.telnotia.android.db.notificationDB;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.telnotia.android.utils.LocalBroadcast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationBroadcastTest {

    /** The notification page reloads when a notification is stored (ProfileNotificationFragment). */
    @Test
    public void storedNotificationReachesTheRegisteredReceiver() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> received = new ArrayList<>();
        // The anonymous receiver records each delivery as key=value, so duplicates or a wrong key
        // show up in the list.
        new LocalBroadcast(context) {
            @Override
            public void onReceiveInterface(String key, String value) {
                received.add(key + "=" + value);
            }
        }.createLocalBroadcastReceiver("NewNotification", "notification");

        NotificationDBShim shim = new NotificationDBShim(context);
        // The table is created first, because nothing in this test runs the app's start-up
        // database setup.
        shim.createTable();
        shim.setNotification("desc", "long desc", "action");
        // Runs what is queued on the main looper, where the receiver is called; without this the
        // list would still be empty at the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("notification=na"), received);
    }
}
