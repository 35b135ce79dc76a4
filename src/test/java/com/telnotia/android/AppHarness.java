package com.telnotia.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnotia.android.ads.AdEngine;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.interactions.FavUnfav;
import com.telnotia.android.interactions.LikesDislikes;
import com.telnotia.android.profile.Profile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Runs the app the way a user does under Robolectric: permissions granted, UnifiedActivity
 * started, tabs tapped, the main looper and the app's own threads given time.
 */
public class AppHarness {

    /** Grants what the app asks for and starts it; mainSwitch "on" is written from here alone. */
    public static UnifiedActivity start(boolean mainSwitchOn) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.NEARBY_WIFI_DEVICES);
        resetProfileKeys();
        resetContextSingletons();
        if (mainSwitchOn) new SettingDBShim(app).setSetting("mainSwitch", "on");
        UnifiedActivity activity = Robolectric.buildActivity(UnifiedActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Profile keeps the keys in statics, while each test has new storage. */
    public static void resetProfileKeys() {
        try {
            for (String key : new String[]{"publicKeyBase64", "privateKeyBase64"}) {
                Field cache = Profile.class.getDeclaredField(key);
                cache.setAccessible(true);
                cache.set(null, key.startsWith("public") ? "" : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** These singletons keep the context they were first made with, while each test is a new app. */
    public static void resetContextSingletons() {
        try {
            for (Class<?> c : new Class<?>[]{LikesDislikes.class, FavUnfav.class, AdEngine.class}) {
                Field instance = c.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void tab(Activity activity, int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.unifiedBottomNavBar)).setSelectedItemId(itemId);
        idle();
    }

    public static void tap(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most the given time. */
    public static boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        idle();
        return condition.getAsBoolean();
    }

    /** Draws the activity's window into target/screens/<name>.png (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, String name) throws Exception {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    /** Draws one window's root view, e.g. a popup's content, the same way. */
    public static File screenshot(View root, String name) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 1080, height = root.getHeight() > 0 ? root.getHeight() : 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
