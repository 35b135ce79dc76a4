/*
 * Inflates the restricted layout and, when the setting "resReason" holds text, shows that text in
 * restrictedMsg2Id.
 */
package com.telnotia.android.adm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telnotia.android.Log.Log;
import com.telnotia.android.R;
import com.telnotia.android.db.settingDB.SettingDBShim;

/**
 * Shown on every tab while the server's main switch is not "on", with the reason it gave.
 */
public class UnifiedRestricted extends Fragment {
    private static final String TAG = "UnifiedRestricted";

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public UnifiedRestricted() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unified_restricted, container, false);
        String reason = new SettingDBShim(view.getContext()).getSetting("resReason");
        Log.d(TAG, "restricted, reason:" + reason);
        // getSetting gives "" rather than null for an unset key, so an absent reason leaves the
        // layout's own text in place.
        if (!reason.isEmpty()) {
            ((TextView) view.findViewById(R.id.restrictedMsg2Id)).setText(reason);
        }
        return view;
    }
}
