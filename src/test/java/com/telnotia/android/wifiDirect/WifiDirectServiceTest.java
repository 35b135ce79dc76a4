/*
 * Checks the Wi-Fi Direct path from app start to a socket. Starting UnifiedActivity queues
 * WifiDirectService, and creating the service starts peer discovery. A peers-changed broadcast
 * stores the peer's address in DirectDeviceDB. A connection-changed broadcast naming this device
 * as a non-owner client makes the service open a TCP connection to the group owner. A custom
 * shadow records the discovery call, and a loopback ServerSocket on port 51425 receives the
 * connection.
 */
package com.telnotia.android.wifiDirect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.telnotia.android.AppHarness;
import com.telnotia.android.UnifiedActivity;
import com.telnotia.android.db.directDeviceDB.DirectDeviceDBShim;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Installs the shadow for every WifiP2pManager in this test class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiDirectServiceTest.DiscoveringP2pManager.class)
public class WifiDirectServiceTest {

    /** The radio's part, which Robolectric's Wi-Fi P2P shadow leaves out: discovery starts. */
    @Implements(WifiP2pManager.class)
    public static class DiscoveringP2pManager extends ShadowWifiP2pManager {
        /**
         * Static because the shadow instance is created by Robolectric and the test reads the flag
         * through the class.
         */
        static boolean discovering;

        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            discovering = true;
        }
    }

    @Test
    public void discoveredPeerIsRecordedAndAConnectionOpensASocketToTheGroupOwner() throws Exception {
        UnifiedActivity activity = AppHarness.start(true);
        Intent started;
        // Walks the started-service intents until WifiDirectService's intent or the end of the
        // queue.
        do {
            started = shadowOf(activity).getNextStartedService();
        } while (started != null && !WifiDirectService.class.getName().equals(started.getComponent().getClassName()));
        assertTrue(started != null);
        // Creating the service from that same intent is what should call discoverPeers.
        Robolectric.buildService(WifiDirectService.class, started).create();
        assertTrue(DiscoveringP2pManager.discovering);

        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceAddress = "02:11:22:33:44:55";
        peer.status = WifiP2pDevice.AVAILABLE;
        // The peers list carries one AVAILABLE device, whose address must then exist in
        // DirectDeviceDB.
        activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_P2P_DEVICE_LIST, new WifiP2pDeviceList(new ArrayList<>(Collections.singletonList(peer)))));
        AppHarness.idle();
        assertTrue(new DirectDeviceDBShim(activity).is_exist_device("02:11:22:33:44:55"));

        // Listens on loopback port 51425 with a backlog of 1; the service is expected to connect
        // here.
        try (ServerSocket groupOwner = new ServerSocket(51425, 1, InetAddress.getLoopbackAddress())) {
            // accept gives up after 10 s with a SocketTimeoutException instead of hanging the
            // test.
            groupOwner.setSoTimeout(10000);
            WifiP2pInfo info = new WifiP2pInfo();
            info.groupFormed = true;
            // A formed group in which this device is a client, with the group owner on loopback.
            info.isGroupOwner = false;
            info.groupOwnerAddress = InetAddress.getLoopbackAddress();
            activity.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                    .putExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO, info));
            AppHarness.idle();
            // accept returns once the service connects, and the connection comes from loopback.
            try (Socket client = groupOwner.accept()) {
                assertEquals(InetAddress.getLoopbackAddress(), client.getInetAddress());
            }
        }
    }
}
