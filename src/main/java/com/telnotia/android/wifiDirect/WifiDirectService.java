/*
 * A started service that, when created, registers for peer and connection changes and starts peer
 * discovery. Each peer list is recorded device by device, and every peer in the AVAILABLE state
 * gets a connect request. When a group forms with this device as a client, a socket client is
 * opened to the group owner's address.
 */
package com.telnotia.android.wifiDirect;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.IBinder;

import com.telnotia.android.Log.Log;
import com.telnotia.android.db.directDeviceDB.DirectDeviceDBShim;
import com.telnotia.android.socketComm.SocketClient;

/**
 * Discovers Wi-Fi Direct peers, records them, connects to the available ones and, once a group is
 * formed, opens a socket client to the group owner.
 */
@SuppressLint("MissingPermission")
public class WifiDirectService extends Service {
    private static final String TAG = "WifiDirectService";
    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private DirectDeviceDBShim directDeviceDBShim;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                WifiP2pDeviceList peers = intent.getParcelableExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST);
                if (peers == null) return;
                for (WifiP2pDevice device : peers.getDeviceList()) {
                    Log.d(TAG, "peer " + device.deviceAddress + " status:" + device.status);
                    // Each update passes every listed peer again, so addNewDevice sees repeats of
                    // devices already recorded.
                    directDeviceDBShim.addNewDevice(device.deviceAddress, 0, "");
                    if (device.status == WifiP2pDevice.AVAILABLE) {
                        WifiP2pConfig config = new WifiP2pConfig();
                        config.deviceAddress = device.deviceAddress;
                        // With a null listener the outcome of the request is not reported here; a
                        // success arrives later as a connection-changed broadcast.
                        manager.connect(channel, config, null);
                    }
                }
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                WifiP2pInfo info = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
                // Only a client of a formed group connects out; the group owner side opens nothing
                // here.
                if (info != null && info.groupFormed && !info.isGroupOwner && info.groupOwnerAddress != null) {
                    Log.d(TAG, "connected, group owner " + info.groupOwnerAddress.getHostAddress());
                    SocketClient.createNewSocketClient(info.groupOwnerAddress.getHostAddress(), getApplicationContext());
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        directDeviceDBShim = new DirectDeviceDBShim(getApplicationContext());
        manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        if (manager == null) {
            Log.e(TAG, "no Wi-Fi Direct on this device");
            return;
        }
        // Channel callbacks run on the main looper; the null listener means a lost channel is not
        // observed.
        channel = manager.initialize(this, getMainLooper(), null);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        registerReceiver(receiver, filter);
        manager.discoverPeers(channel, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts discovery.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers the case where onCreate returned early and never registered the receiver, since
        // unregistering an unknown receiver throws.
        if (manager != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
