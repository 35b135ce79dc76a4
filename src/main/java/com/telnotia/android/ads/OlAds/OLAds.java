/*
 * Shows one locally stored video ad full screen in a popup and records the view when it ends.
 * show_ad asks the post database for the ad ID, loads its playback data and picks a high- or
 * low-quality file. It then wires VideoView listeners that start playback, run a skip countdown,
 * fit the video to its holder and close the popup. Each exit path sets the shared
 * AdEngine.isAdPlaying flag false, and the close button or the second completion saves a view
 * record through saveAdView. adStartTS, adPlayCnt and the video size are fields shared by the
 * callbacks, so another show_ad on the same instance resets them.
 */
package com.telnotia.android.ads.OlAds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.cardview.widget.CardView;

import com.telnotia.android.Log.Log;
import com.telnotia.android.R;
import com.telnotia.android.ads.AdEngine;
import com.telnotia.android.analytics.data.VIEW;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.postHistoryDB.PostHistoryDBShim;
import com.telnotia.android.db.viewDB.ViewDBShim;
import com.telnotia.android.utils.TimeUtil;
import com.telnotia.android.videoEditor.VideoDimensionUtil;
import com.telnotia.android.videoPlayer.ShortsData;

import java.util.ArrayList;

public class OLAds {
    public static final String adProviderName = "OLAds";
    public static long adProviderDefaultPrio = 9;
    static final String TAG = "OLAds";
    Context context;

    long ad_play_init_ts;
    /**
     * Start time of the current ad in milliseconds. It is set at construction and reset when the
     * video is prepared, and it drives both the skip countdown and the play time saved by
     * saveAdView.
     */
    long adStartTS;

    /**
     * Last known video size from the size-changed callback; it stays zero until then, which the
     * post-layout check in show_ad treats as unknown.
     */
    int videoH = 0;
    int videoW = 0;
    
    /**
     * Number of times the ad video has completed in the current show_ad call; show_ad resets it at
     * the start.
     */
    int adPlayCnt = 0;

    long adPlayTime = 0;
    Handler handler;
    Runnable updateTimeRunnable;

    OLAdsDownloader oLAdsDownloader;

    public OLAds(Context context) {
        this.context = context;
        this.adStartTS = TimeUtil.getTimeStampMillis();
        this.oLAdsDownloader = new OLAdsDownloader(context);
        // new Handler() binds to the looper of the calling thread, so the countdown runnable runs
        // there. The object must be built on a thread that has a looper, such as the main thread.
        this.handler = new Handler();
    }

    public boolean isAdAvailable() {
        // An ad counts as available when the post database returns a non-null, non-empty ad ID.
        String adIdToShow = new PostDBShim(context).getAdToShow();
        Log.d(TAG, "adIdToShow:" + adIdToShow + ":<=");
        return (adIdToShow != null && !adIdToShow.equals(""));
    }

    public void show_ad(View v) {

        Log.d(TAG, "showing native Ads");
        if (!isAdAvailable()) {
            Log.d(TAG, "native ads not available");
            AdEngine.isAdPlaying = false;
            return;
        }
        AdEngine.isAdPlaying = true;

        adPlayCnt = 0;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View adView = layoutInflater.inflate(R.layout.ad_full_screen_layout, null);// inflate the layout

        final PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(adView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(cd);

        // The ad ID is fetched again here and captured by the listeners below, which pass it to
        // saveAdView.
        String adIdToShow = new PostDBShim(context).getAdToShow();
        Log.d(TAG, "ad to show:" + adIdToShow);


        ShortsData adShortsData = ShortsData.fillShortsData(adIdToShow, context);
        Log.d(TAG, "adShortsData = null? " + (adShortsData == null ? "T" : "F"));
        // Without playback data there is nothing to show; the popup has been built but is never
        // shown.
        if (adShortsData == null) {
            AdEngine.isAdPlaying = false;
            return;
        }

        CardView adCloseBtn = adView.findViewById(R.id.FSAskipBtn);
        CardView adSkipTextCard = adView.findViewById(R.id.FSAskipTextCard);
        TextView adSkipText = adView.findViewById(R.id.FSAskipText);


        adCloseBtn.setOnClickListener(v1 -> {
            popupWindow.dismiss();
            AdEngine.isAdPlaying = false;
            saveAdView(adIdToShow);
        });//end close button click
        //hide button to skip for next few seconds
        updateTimeRunnable = () -> {
            long ad_now_ts = TimeUtil.getTimeStampMillis();
            // Seconds left before skipping is allowed, computed from whole elapsed seconds: with
            // 1400 ms elapsed, 3 - 1 gives 2, shown as "  2  ".
            int remaining = (int) (3 - ((ad_now_ts - adStartTS) / 1000));
            Log.d(TAG,"ad ts:" + ad_now_ts+ " dif:" + (ad_now_ts-adStartTS));
            // After 3000 ms the countdown card is hidden and the close button shown; until then
            // the runnable re-posts itself every second.
            if (ad_now_ts - adStartTS >= 3000) {
                Log.d(TAG, "ad enable skip button here ");
                adSkipTextCard.setVisibility(View.GONE);
                adCloseBtn.setVisibility(View.VISIBLE);
            }
            else {

                adSkipText.setText("  " + remaining + "  ");
                handler.postDelayed(updateTimeRunnable, 1000);
            }
        };


        String videoPath = adShortsData.getVideoPath();
        // The high-quality dimensions are turned into text and parsed back to int. If the device
        // does not support that resolution and a non-empty low-quality path exists, that file is
        // played instead.
        boolean isHQSupported = VideoDimensionUtil.isVideoResolutionSupported(Integer.parseInt("" + adShortsData.gethQVidW()), Integer.parseInt("" + adShortsData.gethQVidH()));
        if (!isHQSupported && adShortsData.getlQVideoPath() != null) {
            if (!adShortsData.getlQVideoPath().equals("")) {
                videoPath = adShortsData.getlQVideoPath();
            }
        }
        Log.d(TAG, (isHQSupported ? "H" : "L") + " video path:" + videoPath);



        RelativeLayout adHolder = adView.findViewById(R.id.FSAadHolder);

        VideoView adVideoView = new VideoView(context);

        adVideoView.setVideoPath(videoPath);
        RelativeLayout.LayoutParams videoViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoViewParams.addRule(RelativeLayout.CENTER_IN_PARENT); // Center the VideoView in the parent RelativeLayout
        adHolder.addView(adVideoView, videoViewParams);

        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);


        adVideoView.setOnPreparedListener(mp -> {
            adVideoView.start();
            AdEngine.isAdPlaying = true;
        });

        // Returning true tells VideoView the error is handled; the popup closes without recording
        // a view.
        adVideoView.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "error " + what + " " + extra);
            mp.reset(); // Reset the media player
            popupWindow.dismiss();
            AdEngine.isAdPlaying = false;
            return true; // Return true to indicate that we have handled the error
        });

        adVideoView.setOnPreparedListener(mp -> {
            mp.setOnVideoSizeChangedListener((mediaPlayer, width, height) -> {

                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();
                videoH = videoHeight;
                videoW = videoWidth;
                adjustVideoViewSize(adHolder, adVideoView, videoWidth, videoHeight);
            });

            adVideoView.start();
            // The start time is reset once the video is ready, so the countdown and the recorded
            // play time exclude loading time.
            adStartTS = TimeUtil.getTimeStampMillis(); // set ad start time
            handler.post(updateTimeRunnable); // hide skip button for initial few seconds

        });

        adVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback restarts on each completion, and the popup closes and the view is
                // recorded on the second one, so the ad plays through twice.
                adVideoView.start();
                adPlayCnt++;
                if (adPlayCnt == 2) {
                    popupWindow.dismiss();
                    AdEngine.isAdPlaying = false;
                    saveAdView(adIdToShow);
                }

            }
        });

        // Runs after the holder has been laid out and has a size; if the video size arrived
        // earlier, the view is refitted now.
        adHolder.post(() -> {
            Log.d(TAG, " ad view holder POST run");
            if (videoH != 0 && videoW != 0)
                adjustVideoViewSize(adHolder, adVideoView, videoW, videoH);
        });



    }//end of show ad

    private void saveAdView(String adid) {
        // Play time is measured from adStartTS, so skipping at 5 s gives about 5000 ms, stored as
        // text in a view record of type "ad".
        adPlayTime = TimeUtil.getTimeStampMillis() - adStartTS;
        ViewDBShim viewDB = new ViewDBShim(context);
        VIEW new_ad_view = new VIEW(context, adid, String.valueOf(adPlayTime), "ad");
        viewDB.recordNewView(new_ad_view.view_id, new_ad_view.view_desc, new_ad_view.type); // record a new ad-view
        new PostHistoryDBShim(context).updatePost(adid, "");
    }

    public void adjustVideoViewSize(RelativeLayout adHolder, VideoView adVideoView, int videoWidth, int videoHeight) {

        // Fits the video inside the holder while keeping its aspect ratio, filling the holder's
        // width or its height depending on which ratio is larger.
        int parentWidth = adHolder.getWidth();
        int parentHeight = adHolder.getHeight();
        Log.d(TAG, "Video- h:" + videoHeight + " w:" + videoWidth);
        Log.d(TAG, "parent h:" + parentHeight + " w:" + parentWidth);
        float videoAspectRatio = (float) videoWidth / videoHeight;
        float parentAspectRatio = (float) parentWidth / parentHeight;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adVideoView.getLayoutParams();
        // Example: a 1920x1080 video (ratio 1.78) in a 1080x1920 holder (0.56) is relatively
        // wider, so it gets width 1080 and height 1080 / 1.78 = 607.
        if (videoAspectRatio > parentAspectRatio) {
            // Video's width is greater, adjust height to fit parent
            layoutParams.width = parentWidth;
            layoutParams.height = (int) (parentWidth / videoAspectRatio);
        } else {
            // Video's height is greater, adjust width to fit parent
            layoutParams.width = (int) (parentHeight * videoAspectRatio);
            layoutParams.height = parentHeight;
        }

        adVideoView.setLayoutParams(layoutParams);
        adVideoView.requestLayout();

    }

    private void onAdPlay() {
        AdEngine.isAdPlaying = true;
    }

    private void onCloseAd() {
        AdEngine.isAdPlaying = false;
    }///end on ad close

    public ArrayList<String> getAllAvailableAdIds() {
        return new PostDBShim(context).getAllAdsIds();

    }

}
