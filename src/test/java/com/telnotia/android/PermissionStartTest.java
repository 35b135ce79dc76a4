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

        // denied, and location may still be asked for: only that is asked again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        deny(activity, first.requestedPermissions);
        ShadowActivity.PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(second.requestedPermissions));
        assertFalse(activity.isInitiated);

        // denied with "don't ask again": the app starts without it
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        deny(activity, second.requestedPermissions);
        assertTrue(activity.isInitiated);
    }

    /** Hands the activity a denial the way the system delivers a permission result. */
    private static void deny(UnifiedActivity activity, String[] permissions) {
        int[] results = new int[permissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 142, Activity.RESULT_OK, data);
    }
}
