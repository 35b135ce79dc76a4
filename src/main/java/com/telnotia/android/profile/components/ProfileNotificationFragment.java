/*
 * Shows the stored notifications on a profile screen and keeps the list current. onCreateView
 * fills a holder layout from the notification store. It then wires a clear-all button that deletes
 * every stored notification and refills the same holder. Last, it creates a local broadcast
 * receiver for the "NewNotification" / "notification" pair, and that receiver's callback refills
 * the list again. The receiver is unregistered through the hosting activity in onDestroyView, so
 * refreshes stop once the view and its holder layout are gone.
 */
package com.telnotia.android.profile.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.telnotia.android.Log.Log;
import com.telnotia.android.R;
import com.telnotia.android.db.notificationDB.NotificationDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.utils.LocalBroadcast;

public class ProfileNotificationFragment extends Fragment {


    static String TAG = "PrNotiFrag";

    CardView clearAllBtn;
    TextView textView1;
    LinearLayout notiHolderView;


    // ==================== content specific ====================

    LocalBroadcast localBroadcastNotificationReceived;
    BroadcastReceiver broadcastReceiverNotificationReceived;
    InternalFileHandler ifh;
    Context context;

    public ProfileNotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile_notification, container, false);

        // get all views
        textView1 = view.findViewById(R.id.PNFText1Id);
        notiHolderView = view.findViewById(R.id.PNFnotiHolderLin);
        clearAllBtn = view.findViewById(R.id.FPNClearAllBtn);

        // context and ifh come from the inflated view. updateView, the clear-all listener and the
        // broadcast receiver all reuse this context, so it must be set before the calls below.
        context = view.getContext();
        ifh = new InternalFileHandler(context);


        // This runs after notiHolderView and context are assigned, because updateView hands both
        // to the notification shim.
        updateView();

        handleClearAllBtn();

        setUpBroadcastReceiver();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This pairs with setUpBroadcastReceiver in onCreateView. If the receiver stayed
        // registered, a later broadcast would call updateView on a holder layout that belongs to a
        // destroyed view.
        unregisterLocalBroadcast();
    }

    /**
     * A fresh shim fills notiHolderView from the notification store each time. It is called once
     * on first display and then again on every matching broadcast.
     */
    private void updateView()
    {
        // show all notification
        NotificationDBShim notiDBshim = new NotificationDBShim(context);

        notiDBshim.setAllNotification(notiHolderView);

    }

    private void setUpBroadcastReceiver()
    {
        // refresh the list when a new notification is broadcast
        localBroadcastNotificationReceived = new LocalBroadcast(context) {
            @Override
            public void onReceiveInterface(String key, String value) {
                Log.d(TAG, ": NEW Notification RECEIVED! key=" + key + " value=" + value);
                // update view

                updateView();
            }

        };
        // The returned receiver is kept so that unregisterLocalBroadcast can pass this same
        // instance to unregisterReceiver.
        broadcastReceiverNotificationReceived = localBroadcastNotificationReceived.createLocalBroadcastReceiver("NewNotification", "notification");

    }

    private void handleClearAllBtn()
    {
        clearAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NotificationDBShim notiDBshim = new NotificationDBShim(context);

                // Deleting comes before the refill so the holder is redrawn from the now-empty
                // store.
                notiDBshim.deleteAllNotification();

                notiDBshim.setAllNotification(notiHolderView);
            }
        });
    }

    private void unregisterLocalBroadcast()
    {
        try
        {
            // requireActivity throws when no activity is attached, and unregisterReceiver throws
            // for a receiver that is not registered. Either exception is caught and only logged,
            // so view teardown still completes.
            requireActivity().unregisterReceiver(broadcastReceiverNotificationReceived);
        }catch (Exception e)
        {
            Log.e(TAG, "error while unregistering localbroadcast");
        }
    }
}
