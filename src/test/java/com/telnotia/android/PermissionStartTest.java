package com.telnotia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionStartTest {

    @Test
    public void appAsksForItsPermissionsAndStartsOnceNothingMoreCanBeAsked() {
        UnifiedActivity activity = Robolectric.buildActivity(UnifiedActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        assertEquals(142, first.requestCode);
        assertTrue(Arrays.asList(first.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(activity.isInitiated);

        // fine location granted, the rest denied and coarse may still be asked for: only that is
        // asked again, and the app does not start on the one grant
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answer(activity, first.requestedPermissions, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowActivity.PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(second.requestedPermissions));
        assertFalse(activity.isInitiated);

        // denied with "don't ask again": the app starts without it
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, false);
        answer(activity, second.requestedPermissions, null);
        assertTrue(activity.isInitiated);
    }

    /**
     * Hands the activity a result the way the system delivers it: each permission but the granted
     * one is denied.
     */
    private static void answer(UnifiedActivity activity, String[] permissions, String granted) {
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = permissions[i].equals(granted) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 142, Activity.RESULT_OK, data);
    }
}
