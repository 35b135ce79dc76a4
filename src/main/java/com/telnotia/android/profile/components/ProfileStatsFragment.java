/*
 * When its view is created, appends to the layout's existing text the data saved over the last 24
 * hours and 7 days, available and total internal storage, and the size of the app's internal
 * storage directory.
 */
package com.telnotia.android.profile.components;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telnotia.android.R;
import com.telnotia.android.analytics.StorageUtil;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.file.InternalFileHandler;

import java.util.Locale;

public class ProfileStatsFragment extends Fragment {
    TextView textView1; Context context; InternalFileHandler ifh;

    public ProfileStatsFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_profile_stats, container, false);
        textView1 = view.findViewById(R.id.PSFText1Id); context = view.getContext(); ifh = new InternalFileHandler(context);

        //mobile saved internet usage
        long nLastDay = 24, nLastWeek = 168;
        PostDBShim postDBShim = new PostDBShim(context);

        // The text comes from a freshly inflated layout each time, so lines are not repeated.
        // Storage sizes are divided by 1e9 and shown with two decimals; Locale.ENGLISH keeps a dot
        // as the decimal mark, so 12,345,678,901 becomes "12.35" GB.
        textView1.setText(textView1.getText() +" \n" +
                " Internet Saved in (last 24 hours):" +
                postDBShim.getLastXHoursMBSaved(nLastDay) + "MB" +"\n" +
                " Internet Saved in (last 7 days): " +
                postDBShim.getLastXHoursMBSaved(nLastWeek) + "MB" +"\n" +
                " Available Storage: " +
                String.format(Locale.ENGLISH, "%.2f", StorageUtil.getAvailableInternalStorage()/1e9) +
                " GB out of "+ String.format(Locale.ENGLISH, "%.2f", StorageUtil.getTotalInternalStorage() / 1e9) +
                " GB" +"\n" +
                " Total Storage Used By Us: " +
                String.format(Locale.ENGLISH, "%.2f", StorageUtil.getTotalSizeOfFolder(ifh.internalStorageDir)/1e9)+ " GB" +
                "\n\n"
        );
        return view;
    }
}
