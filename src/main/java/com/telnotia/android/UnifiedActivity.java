/*
 * Main screen of the app. It first shows an initial layout and asks for missing permissions. Only
 * after they are granted does it set up the databases, storage folders, the WiFi Direct, cleanup
 * and local socket server services, ads and background sync, and then swap in a layout with a
 * bottom navigation bar that switches between video, editor and profile fragments. A mainSwitch
 * setting, read on every tab change, decides whether those fragments or a restricted one is shown.
 * isInitiated marks that setup has run, and onResume relies on it. Locale changes recreate the
 * activity, back presses go to visible fragments first, and D-pad presses are rebroadcast locally.
 */
package com.telnotia.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.telnotia.android.Log.Log;
import com.telnotia.android.adm.SyncTrigger;
import com.telnotia.android.adm.UnifiedRestricted;
import com.telnotia.android.ads.AdEngine;
import com.telnotia.android.ads.OlAds.AdFileMetaMap;
import com.telnotia.android.cleanUp.CleanUpService;
import com.telnotia.android.clients.PingLocalTask;
import com.telnotia.android.db.DBinitializer;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.db.viewcDB.ViewcUtil;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.interactions.SettingInteraction;
import com.telnotia.android.interfaces.OnBackPressedListener;
import com.telnotia.android.locale.LocaleUtil;
import com.telnotia.android.locale.LocationTrigger;
import com.telnotia.android.profile.UnifiedProfileFragment;
import com.telnotia.android.settings.SettingKey;
import com.telnotia.android.socketComm.SocketServerService;
import com.telnotia.android.utils.LocalBroadcast;
import com.telnotia.android.utils.OLConstants;
import com.telnotia.android.utils.PermissionHandler;
import com.telnotia.android.utils.TimeUtil;
import com.telnotia.android.videoEditor.UnifiedEditorFragment;
import com.telnotia.android.videoPlayer.UnifiedShortsFragment;
import com.telnotia.android.wifiDirect.WiFiDirectUtils;
import com.telnotia.android.wifiDirect.WifiDirectService;

import java.util.Locale;

public class UnifiedActivity extends AppCompatActivity implements PingLocalTask.OnCheckServerListener {
    private static final String TAG = "UA";


    Context context;


    /**
     * Application context set in onCreate and also handed to Log; it stays null until the first
     * onCreate runs.
     */
    public static Context staticContext;


    PermissionHandler permissionHandler = null;


    /**
     * Fragments are cached here so that returning to a tab reuses the same instance; onDestroy
     * clears them.
     */
    Fragment editorFragment = null;
    Fragment playerFragment = null;
    Fragment profileFragment = null;
    Fragment chatFragment = null;
    Fragment restrictedFragment = null;

    /**
     * Becomes true only at the end of init_after_permission; onResume skips its timestamp write
     * until then.
     */
    boolean isInitiated = false;

    InternalFileHandler internalFileHandler;
    WiFiDirectUtils wiFiDirectUtils;


    /**
     * Locale seen at creation or at the last change, compared against in onConfigurationChanged.
     */
    Locale currentLocale;

    SettingInteraction setting;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setting = new SettingInteraction(this);
        // Full screen is applied before setContentView, and only when the stored value is exactly
        // "T".
        if (setting.getIsFullScreenMode().equals("T")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        context = this;
        setContentView(R.layout.initial_screen);

        // The application context, not the activity, is stored statically and given to Log, so it
        // outlives this activity.
        Log.setContext(staticContext = this.getApplicationContext());
        if (permissionHandler == null) permissionHandler = new PermissionHandler(context);
        // initialise right away only when no permission had to be requested
        if (!permissionHandler.requestMissingPermission()) {
            init_after_permission();
        }


        this.currentLocale = LocaleUtil.getCurrentLocale(context);


        Log.d(TAG, "in main end");
    }

    /**
     * Runs when permissions are available, called either from onCreate or from
     * onRequestPermissionsResult. The database initialiser comes first, ahead of the setting
     * defaults and the sync and shorts work that follow. The switch to activity_unified must come
     * before init_fragment_view, which looks up the navigation bar in that layout. isInitiated is
     * set only after the views exist.
     */
    private void init_after_permission() {
        new DBinitializer(context);
        wiFiDirectUtils = new WiFiDirectUtils(UnifiedActivity.this);


        wiFiDirectUtils.turnOnWiFiLocation();

        Log.d(TAG, "init_after_permission");
        internalFileHandler = new InternalFileHandler(getApplicationContext());
        internalFileHandler.createRequiredSubDirectory();
        // Starts an asynchronous local port check; the result arrives later in onServerChecked,
        // which starts the socket server if nothing answers.
        checkAndCreateServer();
        AdEngine.getInstance(context).setActivity(UnifiedActivity.this);

        startService(new Intent(UnifiedActivity.this, WifiDirectService.class));
        startService(new Intent(UnifiedActivity.this, CleanUpService.class));

        SettingKey.setDefaultValues(context);
        setContentView(R.layout.activity_unified);
        init_fragment_view();
        isInitiated = true;
        LocationTrigger.trigger(context);
        // The shorts transfer runs on its own thread so that it does not hold up the UI thread
        // during startup.
        new Thread(() -> new ViewcUtil(context).transferShortsOnTimerExpire(context)).start();
        SyncTrigger.trigger(context);

        AdFileMetaMap.getInstance();


        // These calls turn off FFmpegKit's log and statistics callbacks and its output
        // redirection.
        FFmpegKitConfig.enableLogCallback(null);
        FFmpegKitConfig.enableStatisticsCallback(null);
        FFmpegKitConfig.disableRedirection();
    }

    private BottomNavigationView unifiedBottomNavigationView;

    private void init_fragment_view() {

        unifiedBottomNavigationView = findViewById(R.id.unifiedBottomNavBar);

        // default selection
        unifiedBottomNavigationView.setSelectedItemId(R.id.action_videos);

        unifiedBottomNavigationView.setOnItemSelectedListener(item -> {
            Fragment selectedFragment = null;

            // mainSwitch is read from the settings database on every tab change, so a change to it
            // takes effect at the next selection.
            SettingDBShim settingDBShim =new SettingDBShim(context);
            String mainSwitch = "mainSwitch:"+settingDBShim.getSetting("mainSwitch");
            Log.d(TAG, mainSwitch);

            // Any value other than "on" counts as switched off, and then every tab shows the same
            // restricted fragment.
            boolean isDead =!settingDBShim.getSetting("mainSwitch").equals("on");

            int current_item_id = item.getItemId();

            // The profile fragment is dropped whenever another tab is chosen, so each visit to
            // profile builds a new instance, while the editor and player instances are reused.
            if(current_item_id !=R.id.action_profile){
                profileFragment =null;
            }

            if(isDead){
                if(restrictedFragment ==null){
                    restrictedFragment = new UnifiedRestricted();
                }
                selectedFragment = restrictedFragment;

            }else{
                if (current_item_id == R.id.action_create) {
                    if(editorFragment ==null){
                        editorFragment =  new UnifiedEditorFragment();
                    }
                    selectedFragment = editorFragment;
                } else if (current_item_id == R.id.action_videos) {
                    if(playerFragment ==null){
                        Log.d(TAG, "playerFragment is NULL" );
                        playerFragment = new UnifiedShortsFragment();
                    }
                    selectedFragment =playerFragment;

                } else if (current_item_id == R.id.action_profile) {



                    if(profileFragment ==null){
                        profileFragment =  new UnifiedProfileFragment();
                    }
                    selectedFragment = profileFragment;
                }
            }

            // An item id that matches none of the branches leaves selectedFragment null, so the
            // container keeps its current fragment; the listener still returns true, which lets
            // the bar mark the item as selected.
            if (selectedFragment != null) {


                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.unifiedFragmentContainer,selectedFragment)
                        .commit();
            }

            return true;
        });

        // optional: auto-load first fragment
        unifiedBottomNavigationView.setSelectedItemId(R.id.action_videos);
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Example: switching the device language from English to French gives a new Locale, so
        // currentLocale is updated and the activity is recreated; a change that keeps the same
        // locale only calls super.
        Locale newLocale = LocaleUtil.getCurrentLocale(context);

        if (!newLocale.equals(this.currentLocale)) {
            this.currentLocale = newLocale;
            recreate(); // Recreate activity to refresh locale
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (isInitiated) {
            // Stores the resume time as a millisecond timestamp string under the key resumeTS.
            new SettingDBShim(context).setSetting("resumeTS", TimeUtil.getTimeStampMillisString());
            Log.d(TAG, "app resumed now ");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d(TAG, "on reuest permissionResult " + requestCode + " ");
        // Only request code 142 is handled; results for other codes are ignored here.
        if (requestCode == 142) {
            Log.d(TAG, " " + requestCode + " matched");
            // Starting from length > 0 treats an empty result array, as when the request is
            // cancelled, as denied; any single entry that is not granted also makes the result
            // false.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) allGranted &= result == PackageManager.PERMISSION_GRANTED;
            if (allGranted) {
                //granted
                Log.d(TAG, " permission granted");
                init_after_permission();
            } else {
                //not granted
                Log.e(TAG, " permission denied");
                Toast.makeText(getApplicationContext(), "App will not work without these permissions!", Toast.LENGTH_SHORT).show();
                // After the toast the permissions are requested again; if none is missing any
                // more, initialisation runs directly.
                if (permissionHandler == null) permissionHandler = new PermissionHandler(this);
                if (!permissionHandler.requestMissingPermission()) {
                    init_after_permission();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // give pritority to fragments

        Log.d(TAG,"back pressed from UA");
        boolean fragmentHandled = false;

        // Fragments are asked in the manager's order, and hidden fragments or those without the
        // interface are skipped. The first visible OnBackPressedListener that returns true ends
        // the loop.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                if (fragment instanceof OnBackPressedListener) {
                    fragmentHandled = ((OnBackPressedListener) fragment).onBackPressed();
                    if (fragmentHandled)
                        break; // stop if consumed

                }
            }
        }

        // If not handled by any fragment, let normal behavior continue
        if (!fragmentHandled) {
            super.onBackPressed();
        }

    }


    @Override
    public void onServerChecked(boolean isServerRunning) {
        if (isServerRunning) {
            // The server is running.
            Log.d(TAG, "Server is running on that port");
        } else {
            // The server is not running.
            Log.d(TAG, "Server is not running on that port ");
            // Starting SocketServerService is the action taken when the local port check finds no
            // server.
            startService(new Intent(UnifiedActivity.this, SocketServerService.class));
        }
    }


    private void checkAndCreateServer() {
        // Pings localhost on the app's fixed port, with this activity as the listener that
        // receives the result.
        new PingLocalTask(OLConstants.PORT_NUMBER, this).execute("localhost");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG,"onDestroy");

        // Dropping the cached fragments lets them be collected along with this activity; a
        // recreated activity builds new ones.
        if(playerFragment!=null)playerFragment =null;
        if(editorFragment !=null) editorFragment =null;
        if(profileFragment !=null) profileFragment =null;
        if(restrictedFragment !=null) restrictedFragment =null;
        if(chatFragment !=null) chatFragment=null;


    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down D-pad events become local "keyEvent" broadcasts, carrying the direction
        // under "keyId", and are consumed. Key-up events and all other keys go through normal
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // Handle Right DPAD
                    LocalBroadcast.sendLocalBroadcast(context, "keyEvent", "keyId", "DPAD_RIGHT");
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Handle Left DPAD
                    LocalBroadcast.sendLocalBroadcast(context, "keyEvent", "keyId", "DPAD_LEFT");
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // Handle Up DPAD
                    LocalBroadcast.sendLocalBroadcast(context, "keyEvent", "keyId", "DPAD_UP");
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Handle Down DPAD
                    LocalBroadcast.sendLocalBroadcast(context, "keyEvent", "keyId", "DPAD_DOWN");
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
