/*
 * Shows and edits post-related settings on a profile screen. onCreateView builds the helpers and
 * binds the rows and text views. It then fills every row through initialInflate and attaches one
 * click handler per row. The swipe, full-screen, like-sound and data-limit handlers toggle a value
 * through SettingInteraction and then rerun initialInflate to repaint the whole screen. The
 * age-restriction row instead cycles its code directly in SettingDBShim and updates only its own
 * two texts. initialInflate also shows offline-download totals for the last 24 hours, 7 days and
 * 30 days, read from the network-usage store.
 */
package com.telnotia.android.profile.components;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telnotia.android.Log.Log;
import com.telnotia.android.R;
import com.telnotia.android.db.netUsage.NetUsageDBShim;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.interactions.SettingInteraction;
import com.telnotia.android.settings.SettingKV;
import com.telnotia.android.utils.OtherUtils;

import java.io.File;
import java.util.ArrayList;

public class ProfilePostSettingFragment extends Fragment {

    String TAG = "UPrFSetting";

    LinearLayout cleanUpLayout;
    TextView cleanUpText;

    TextView swipeDirTextView, fullScreenTextView,
            likeSoundTextView, ageResTextView,
            ageResPreTextView, dataLimitTextView,
            dataSavedTextADay, dataSavedTextAWeek,
            dataSavedTextAMonth;
    RelativeLayout vidScrollRelLay, fullScrRelLay,
    likeSoundRelLay, ageResRelLay, dataLimitelLay;



    // ============ Content ============

    Context context;

    InternalFileHandler ifh;
    SettingInteraction settingInteraction;
    SettingDBShim settingDBShim;
    public ProfilePostSettingFragment() {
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
        View view = inflater.inflate(R.layout.fragment_profile_post_setting, container, false);

        // Every helper below shares the view's context. initialInflate and the click handlers use
        // these helpers, so they must be created before either runs.
        context = view.getContext();

        ifh = new InternalFileHandler(context);
        settingDBShim = new SettingDBShim(context);
        settingInteraction = new SettingInteraction(context);

        vidScrollRelLay = view.findViewById(R.id.settingStateVidScroll);
        fullScrRelLay = view.findViewById(R.id.settingStateFullScrMode);
        likeSoundRelLay = view.findViewById(R.id.settingStateLikeSound);
        ageResRelLay = view.findViewById(R.id.settingStateRelAgeRes);
        dataLimitelLay = view.findViewById(R.id.settingStateDataLimit);


        swipeDirTextView = view.findViewById(R.id.settingStateMsg1);
        fullScreenTextView = view.findViewById(R.id.settingStateMsg2);
        likeSoundTextView = view.findViewById(R.id.settingStateMsg3);
        ageResTextView = view.findViewById(R.id.settingStateMsg4);
        ageResPreTextView = view.findViewById(R.id.settingStateMsg4Pre);
        dataLimitTextView = view.findViewById(R.id.settingStateMsg5);
        dataSavedTextADay = view.findViewById(R.id.settingStateMsg6_1);
        dataSavedTextAWeek = view.findViewById(R.id.settingStateMsg6_2);
        dataSavedTextAMonth = view.findViewById(R.id.settingStateMsg6_3);


        // first init
        initialInflate();

        // click handlers
        handleSwipeDirClick();
        handleFullScreenClick();
        handleLikeSoundClick();
        handleAgeResClick();
        handleDataLimitClick();

        return view;
    }

    /**
     * Repaints every row from the currently stored settings, and each toggle handler calls it
     * again after changing a value. For the three flags, only the exact codes "V" and "T" select
     * vertical and on. Any other value shows horizontal or off.
     */
    private void initialInflate()
    {
        // todo: get SETTING from  SettingKV
        if(settingInteraction.getVideoSwipeDirection().equals("V"))
        {
            swipeDirTextView.setText(context.getString(R.string.vertical));
        }else {
            swipeDirTextView.setText(context.getString(R.string.horizontal));
        }
        if(settingInteraction.getIsFullScreenMode().equals("T"))
        {
            fullScreenTextView.setText(context.getString(R.string.on));
        }else {
            fullScreenTextView.setText(context.getString(R.string.off));
        }
        if(settingInteraction.getIsLikeSoundEnabled().equals("T"))
        {
            likeSoundTextView.setText(context.getString(R.string.on));
        }else {
            likeSoundTextView.setText(context.getString(R.string.off));
        }


        //age rest
        {
            String ageRest = settingDBShim.getSetting("age_restriction");
            // The stored code is mapped to a full label and a description. If the label comes back
            // null or empty, both texts keep whatever they showed before.
            String ageRestFull = SettingKV.ageRestrictionS2F(context, ageRest);
            if(ageRestFull != null && !ageRestFull.equals(""))
            {
                ageResTextView.setText(ageRestFull);
                ageResPreTextView.setText(SettingKV.ageRestrictionS2Desc(context, ageRest));
            }
        }

        // data limit
        {
            String dataLimitNumber = settingDBShim.getSetting("daily_online_download_quota");
            Log.d(TAG, "dataLimitNumber:" + dataLimitNumber);

            // The raw setting string is formatted as a readable size, using the same "2" argument
            // as the usage totals below. The exact value "1000000000000000" then overrides that
            // text with "Unlimited".
            String dataLimitWords = OtherUtils.byteToReadableSize(dataLimitNumber, "2");

            if(dataLimitNumber.equals("1000000000000000"))
            {
                dataLimitWords = "Unlimited";
            }

            Log.d(TAG, "dataLimitWords:" + dataLimitWords);

            // As with age restriction, a null or empty result leaves the previous text in place.
            if(dataLimitWords != null && !dataLimitWords.equals(""))
            {
                dataLimitTextView.setText(dataLimitWords);
            }
        }

        // offline data saved over the last day, week and month
        {
            NetUsageDBShim netUsageDBShim = new NetUsageDBShim(getContext());
            // The windows are given in hours: 24, 24*7 = 168 and 24*30 = 720, so the monthly
            // figure covers 30 days. Each call is a separate query over its own window.
            long usageLast24 = netUsageDBShim.getLastXHoursTotalOfflineDownloadInBytes(24);
            long usageLastWeek = netUsageDBShim.getLastXHoursTotalOfflineDownloadInBytes(24*7);
            long usageLastMonth = netUsageDBShim.getLastXHoursTotalOfflineDownloadInBytes(24*30);

            dataSavedTextADay.setText(OtherUtils.byteToReadableSize(usageLast24, "2") + " " + getString(R.string.last_24_hours));
            dataSavedTextAWeek.setText(OtherUtils.byteToReadableSize(usageLastWeek, "2") + " " + getString(R.string.last_7_days));
            dataSavedTextAMonth.setText(OtherUtils.byteToReadableSize(usageLastMonth, "2") + " " + getString(R.string.last_30_days));

        }

    }

    private void handleSwipeDirClick()
    {
        vidScrollRelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "SwipeDir:");

                // The toggle happens first, so the initialInflate call that follows reads and
                // shows the updated value.
                settingInteraction.toggleVideoSwipeDirection();
                initialInflate();
            }
        });
    }

    private void handleFullScreenClick()
    {
        fullScrRelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "full screen :");
                settingInteraction.toggleIsFullScreenMode();
                initialInflate();
            }
        });
    }

    private void handleLikeSoundClick()
    {
        likeSoundRelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "LikeSound:");
                settingInteraction.toggleIsLikeSoundEnabled();
                initialInflate();
            }
        });
    }

    private void handleAgeResClick()
    {

        ageResRelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onAgeResClick();
            }
        });
    }

    /**
     * Cycles the stored code G → P → R → G. Any other stored value hits the default branch, so
     * newRestriction keeps its initial value, and that value is what gets stored and mapped to
     * labels below.
     */
    private void onAgeResClick()
    {
        String currentRestriction = settingDBShim.getSetting("age_restriction");
        Log.d(TAG, "ageRestriction:" + currentRestriction);

        String newRestriction = "";

        // rotating between G, P, R
        switch (currentRestriction)
        {
            case "G":
            {
                newRestriction = "P";
                break;
            }
            case "P":
            {
                newRestriction = "R";
                break;
            }
            case "R":
            {
                newRestriction = "G";
                break;
            }
            default:
            {
                break;
            }
        }

        String newRestrictionDesc = SettingKV.ageRestrictionS2Desc(context, newRestriction);
        String newRestrictionF = SettingKV.ageRestrictionS2F(context, newRestriction);

        // Unlike the other rows, this writes through SettingDBShim directly and sets only its own
        // two texts, without calling initialInflate.
        settingDBShim.setSetting("age_restriction", newRestriction);
        ageResTextView.setText(newRestrictionF);
        ageResPreTextView.setText(newRestrictionDesc);
    }

    private void handleDataLimitClick()
    {
        dataLimitelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "datalimit setting:");
                settingInteraction.toggleDataLimit();
                initialInflate();
            }
        });
    }

    /**
     * Walks the entries reported under the temporary post directory. It adds each entry's size to
     * a running total and deletes the entry, then shows the total in whole megabytes.
     */
    private void inflateCleanUp()
    {

        File posTempDir = new File(ifh.internalStorageDir, ifh.DIR_POST_TEMP);

        ArrayList<Pair<String,Long>>  arrayList = ifh.printDirectoryTree(
                posTempDir, 0, "", false
        );
        Long size = new Long(0);
        for (Pair<String, Long> stringlongPair : arrayList) {
            Log.d(TAG, stringlongPair.first + " " + stringlongPair.second);
            // The size is added before the deletion attempt, so an entry that fails to delete
            // still counts toward the total. Failures are only logged.
            size += stringlongPair.second;

            {
                //delete it
                boolean suc = ifh.deleteFile(ifh.DIR_POST_TEMP, stringlongPair.first);
                if(!suc)
                {
                    Log.d(TAG, "deletion failed");
                }
            }
        }
        // This is integer division by 1,000,000, so the result truncates. For example, 2,500,000
        // bytes shows as "temp post:2MB", and anything under 1,000,000 bytes shows 0MB.
        size = size/1000000;
        cleanUpText.setText("temp post:" + size + "MB");


    }
}
