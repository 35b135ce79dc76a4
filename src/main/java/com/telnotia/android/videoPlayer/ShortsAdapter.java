/*
 * Binds a list of ShortsData items to item views that each loop a video in a VideoView with a seek
 * bar, side buttons for like, dislike, channel info, subscribe and save, and info pills. The
 * adapter hands out views from a pool that a background thread refills. Each bind warms the like,
 * subscription and logo lookups of the neighbouring items, and binding the third item from the end
 * starts a post download. Each holder fills its texts and icons on a worker thread and posts every
 * change to the main looper, while a Timer created on each prepare polls shared ad state, applies
 * queued play/pause taps and moves the seek bar. Attach and detach callbacks, and the parent's
 * stop and resume, open and close a holder's view-time window, and detach reports the total to
 * ViewAnalytics.
 */
package com.telnotia.android.videoPlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.telnotia.android.Log.Log;
import com.telnotia.android.R;
import com.telnotia.android.adm.data.ContSyncData;
import com.telnotia.android.ads.AdEngine;
import com.telnotia.android.analytics.ViewAnalytics;
import com.telnotia.android.cache.BitmapCache;
import com.telnotia.android.file.FileOperation;
import com.telnotia.android.interactions.FavUnfav;
import com.telnotia.android.interactions.LikesDislikes;
import com.telnotia.android.interactions.SettingInteraction;
import com.telnotia.android.nsfw.SfwUtils;
import com.telnotia.android.post.ContSyncStore;
import com.telnotia.android.post.PostOnlineDownloaderShim;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.ui.FullScreenFragmentView;
import com.telnotia.android.ui.FullScreenView;
import com.telnotia.android.ui.PillButton;
import com.telnotia.android.ui.ShortVideoLayouts;
import com.telnotia.android.ui.UIUtil;
import com.telnotia.android.utils.Animations;
import com.telnotia.android.utils.DoubleClickListener;
import com.telnotia.android.utils.MediaScannerUtil;
import com.telnotia.android.utils.NumberUtil;
import com.telnotia.android.utils.OLvariables;
import com.telnotia.android.utils.OtherUtils;
import com.telnotia.android.utils.RandomNumberUtil;
import com.telnotia.android.utils.Sounds;
import com.telnotia.android.utils.TimeUtil;
import com.telnotia.android.videoEditor.VideoDimensionUtil;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Adapter for the Shorts RecyclerView

public class ShortsAdapter extends RecyclerView.Adapter<ShortsAdapter.ShortsViewHolder> {
    private final int adIntervalCnt=0;
    private final int maxAdIntervalCnt=3;

    String TAG = "ShortsAdapter";
    /**
     * The list passed to the constructor is kept, not copied, so getItemCount and every bind read
     * the caller's list directly.
     */
    List<ShortsData> shortsDataList;

    /**
     * The page the pager shows, set by its fragment when a page is selected; -1 until then.
     */
    public int current_position = -1;
    public int calc_current_position = 0 ;
    private boolean isScrollEnabled = true;

    private final OnScrollStartListener onScrollStartListener;
    /**
     * Last holder whose view was attached to the window; it is not cleared on detach, and the
     * parent stop and resume hooks act on it.
     */
    private ShortsViewHolder currentHolder = null;
    /**
     * Shared singleton whose videoScrollDirection this adapter overwrites on every onScrolled
     * call.
     */
    OLvariables oLvariables = OLvariables.getInstance();

    /**
     * Set in onAttachedToRecyclerView and null before that, which is why the scroll helpers check
     * it before scrolling.
     */
    RecyclerView recyclerView = null;
    LikesDislikes likesDislikes = null;
    FavUnfav favUnfav = null;
    BitmapCache bitmapCache = null;
    View hqPill = null;
    View lqPill = null;
    /**
     * Pool of pre-inflated item views; a concurrent deque because a background thread adds to it
     * while onCreateViewHolder pops from it on the main thread.
     */
    private ConcurrentLinkedDeque<View> viewCacheDeque = null;
    /**
     * Number of views inflated per refill, and a refill only runs when the pool is found empty.
     */
    private int viewCacheMaxSize = 7;
    Context context;
    /**
     * Reassigned on every onCreateViewHolder and shared by all holders; onLikeVideo reads the
     * like-sound toggle from it and treats sound as enabled while it is still null.
     */
    SettingInteraction setting;

    /**
     * Fetches the like/dislike, subscription and bitmap singletons once, so binds and the
     * neighbour prefetch work on the same instances.
     */
    public ShortsAdapter(Context context, List<ShortsData> shortsDataList, OnScrollStartListener onScrollStartListener) {
        this.shortsDataList = shortsDataList;
        this.onScrollStartListener = onScrollStartListener;
        this.context = context;

        this.likesDislikes = LikesDislikes.getInstance(context);
        this.favUnfav = FavUnfav.getInstance(context);
        this.bitmapCache = BitmapCache.getInstance();

        if(viewCacheDeque == null){
            viewCacheDeque = new ConcurrentLinkedDeque<>();
        }
    }


    /**
     * Builds a RelativeLayout holding one centred TextView with the no-post message and shows it
     * through FullScreenView anchored on recyclerView, which is null until the adapter is
     * attached.
     */
    private void showNoPostAvailable() {
        RelativeLayout tempLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        tempLayout.setLayoutParams(layoutParams);

        TextView textView = new TextView(context);
        textView.setText(context.getString(R.string.no_post_message));
        tempLayout.addView(textView);

        FullScreenView fsv = new FullScreenView();
        fsv.showFullScreenView(context, tempLayout, recyclerView, "");
    }

    /*
        Invoked on onDestroy() of parent view
    */
    public void onParentViewDestroy(){
        Log.d(TAG, "onParentViewDestroy");
    }

    /*
        Invoked on onStop() of parent view
    */
    public void onParentViewStop(){
        Log.d(TAG, "onParentViewStop");
        // Closing the current holder's window when the parent stops reports the watched time and
        // cancels its timer, so polling stops while the screen is hidden.
        if(currentHolder != null){
            currentHolder.viewDetached();
        }
    }

    /*
        Invoked on onResume() of parent view
    */
    public void onParentViewResume(){
        Log.d(TAG, "onParentViewResume");
        // Only reopens the view-time window; the Timer cancelled on stop is recreated by the next
        // onPrepared, not here.
        if(currentHolder != null){
            currentHolder.viewAttached();
        }
    }

    public void scrollToNext(){
        // current_position is -1 until the pager's fragment sets it, so an early call targets item
        // 0; from position 4 the target is 5.
        if(current_position < shortsDataList.size()){
            // try scroll to next view
            if(recyclerView != null) {
                recyclerView.smoothScrollToPosition(current_position + 1);
            }
        }
    }



    public void scrollToPrev(){
        if(current_position < shortsDataList.size()){
            // try scroll to prev view
            if(current_position>0) {
                if(recyclerView != null) {
                    recyclerView.smoothScrollToPosition(current_position - 1);
                }
            }
        }
    }


    @NonNull
    @Override
    public ShortsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // A pooled view is reused when one is ready; only on a miss is a view inflated here and a
        // background refill scheduled, so the pool fills in bursts of viewCacheMaxSize.
        if(!viewCacheDeque.isEmpty()){
            view = viewCacheDeque.pop();
        }else{
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_shorts, parent, false);
            // Generate recyclerview cache
            fillViewCacheTrigger(parent);
        }
        setting = new SettingInteraction(parent.getContext());
        return new ShortsViewHolder(view);
    }

    private void fillViewCacheTrigger(ViewGroup parent) {
        // Each pool miss starts its own plain thread; the parent is passed to the inflater only
        // for layout params, with attachToRoot false.
        new Thread(() -> {
            fillViewCache(parent);
        }).start();
    }

    private void fillViewCache(ViewGroup parent) {
        // Emptiness is checked again on the worker thread, and when the pool is empty exactly
        // viewCacheMaxSize views, 7, are added; a pool that is not empty is left as it is.
        if(viewCacheDeque.isEmpty()){
            int cnt = viewCacheMaxSize;
            while(cnt>0){
                View view;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_shorts, parent, false);
                viewCacheDeque.add(view);
                cnt--;
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ShortsViewHolder holder, int position) {
        holder.setShortsData(shortsDataList.get(position));
        Log.d(TAG, "Shorts position: " + position+" / "+shortsDataList.size());

        // Fetch more posts when nearing the end of the list
        if(position== shortsDataList.size()-3){
            Log.d(TAG, "initiating post download");
            initiatePostDownload();
        }

        // Calculate the previous and next positions
        int prevPosition = position - 1;
        int nextPosition = position + 1;

// Variables to hold the previous and next items' data
        ShortsData prevItemData = null;
        ShortsData nextItemData = null;

// Populate the previous item data if it exists
        if (prevPosition >= 0) {
            prevItemData = shortsDataList.get(prevPosition);
        }

// Populate the next item data if it exists
        if (nextPosition < shortsDataList.size()) {
            nextItemData = shortsDataList.get(nextPosition);
        }

// Start caching adjacent items' data in a thread
        if (prevItemData != null || nextItemData != null) {
            cacheGenShorts(prevItemData, nextItemData);
        }
    }

    /**
     * On one new thread, calls the same like, subscription and logo getters that
     * fillItemDetailsInBackground later uses for these items, ignoring the return values, so those
     * lookups run before the neighbours are bound.
     */
    private void cacheGenShorts(ShortsData prevItemData, ShortsData nextItemData) {
        new Thread(() -> {
            // data buffering
            if(prevItemData!=null){
                likesDislikes.getLikeDislikeState(prevItemData.getPostId());
                favUnfav.getFavUnfavState(prevItemData.getChannelPubk());
                bitmapCache.getBitmap(prevItemData.getChannelDPPath());
            }

            if(nextItemData!=null){
                likesDislikes.getLikeDislikeState(nextItemData.getPostId());
                favUnfav.getFavUnfavState(nextItemData.getChannelPubk());
                bitmapCache.getBitmap(nextItemData.getChannelDPPath());
            }
        }).start();
    }

    @Override
    public int getItemCount() {
        return shortsDataList.size();
    }

    /**
     * Holds one item view and its per-item playback state: the bound ShortsData, the polling
     * Timer, the ad-resume and tap flags, the loop counter and the view-time counters.
     */
    public class ShortsViewHolder extends RecyclerView.ViewHolder {
        Context context;
        ChannelDescriptionFragment cdf;
        public ImageView likeSideButton;
        public ImageView dislikeSideButton;
        public ImageView likeCenterButton;
        public ImageView infoSideButton;
        public ImageView saveSideButton;
        public ImageView channelLogoImageView;
        private final TextView channelNameTextView;
        private final TextView channelPubk;
        private final TextView videoDescriptionTextview;
        private final TextView postDateTextView;
        private final TextView favouritebtn;
        private final CardView favouriteOutline;

        private ShortsData shortsData;
        private final LinearLayout channelShortLayout;
        private final LinearLayout bottomPanLinLayout;
        private final CardView hqPill, lqPill, gPill, pPill, rPill, viewPill, favPill, likePill;
        private long exitTime;
        private TextView postDateTime, hqText, lqText, viewText, favText, likeText;
        /**
         * needToResume marks that this holder paused for an ad and must restart once
         * AdEngine.isAdPlaying clears; playPauseToggleClicked is set by a tap on the main thread
         * and consumed on the timer thread.
         */
        private boolean needToResume = false, isThisAd, playPauseToggleClicked = false;
        TimerTask timerTask = null;
        Timer timer = null;
        /**
         * Counts completed loops; the fifth completion checks for an ad and sets the count back to
         * 0.
         */
        private int playCnt = 0;
        /**
         * entryTime is the start of the open viewing stretch in ms, or 0 when none is open;
         * viewTime sums the closed stretches.
         */
        private long entryTime = 0,  viewTime = 0;
        private boolean isMediaPlayerErrorOccurred = false;
        /**
         * Starts false while the bound description is shown truncated; toggleVideoDescription
         * flips it on every tap.
         */
        private boolean isShort;

        ShortVideoLayouts shortVideoLayouts;
        private Profile profile;

        VideoView shortsVideoView;

        SeekBar shortsSeekBar;
        RelativeLayout shortsContainerView;
        LinearLayout shortsFragmentInnerContainerView;

        /**
         * Looks up every child view once so binds only set data; Profile supplies the local public
         * key that hides the subscribe outline on the user's own channel.
         */
        public ShortsViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            shortVideoLayouts = new ShortVideoLayouts(context);

            shortsVideoView = itemView.findViewById(R.id.shortsVideoView);
            shortsSeekBar = itemView.findViewById(R.id.shortsSeekBar);
            shortsContainerView = itemView.findViewById(R.id.shortsContainerView);
            likeSideButton = itemView.findViewById(R.id.SVlikeButtonID);
            dislikeSideButton = itemView.findViewById(R.id.SVdislikeButtonID);
            infoSideButton = itemView.findViewById(R.id.SVinfoButtonID);
            saveSideButton = itemView.findViewById(R.id.SVsaveButtonID);
            channelLogoImageView = itemView.findViewById(R.id.SVchannelLogoImageViewID);
            channelNameTextView = itemView.findViewById(R.id.SVchannelNameID);
            channelPubk= itemView.findViewById(R.id.SVchannelPubK);
            favouritebtn= itemView.findViewById(R.id.SVfavouriteButtonID);
            favouriteOutline = itemView.findViewById(R.id.SVfavouriteButtonOutline);
            videoDescriptionTextview= itemView.findViewById(R.id.SVvideoDescriptionID);
            postDateTextView = itemView.findViewById(R.id.SVpostDateID);
            channelShortLayout = itemView.findViewById(R.id.SVchannelShortLayout);
            bottomPanLinLayout = itemView.findViewById(R.id.SVBottomPanID);
            hqPill =  itemView.findViewById(R.id.SVInfoPillHq);
            lqPill =  itemView.findViewById(R.id.SVInfoPillLq);
            gPill  =  itemView.findViewById(R.id.SVInfoPillG);
            pPill  =  itemView.findViewById(R.id.SVInfoPillP);
            rPill  =  itemView.findViewById(R.id.SVInfoPillR);
            viewPill  =  itemView.findViewById(R.id.SVInfoPillview);
            favPill  =  itemView.findViewById(R.id.SVInfoPillfav);
            likePill  =  itemView.findViewById(R.id.SVInfoPillLike);
            hqText  =  itemView.findViewById(R.id.SVInfoPillHqText);
            lqText  =  itemView.findViewById(R.id.SVInfoPillLqText);
            viewText  =  itemView.findViewById(R.id.SVInfoPillViewText);
            favText  =  itemView.findViewById(R.id.SVInfoPillFavText);
            likeText  =  itemView.findViewById(R.id.SVInfoPillLikeText);
            isShort = false;

            profile = new Profile(context);
        }

        /**
         * Replaces the save button's listener on each bind so a tap saves the item bound now.
         * saveThisVideo returns the saved file's path or an empty string; only a non-empty path is
         * passed to the media scanner.
         */
        public void handleDownloadButtonClick(String videoPath, String videoName) {
            saveSideButton.setOnClickListener(view -> {
                String saveResult = FileOperation.saveThisVideo(videoPath, videoName);

                if (!saveResult.equals("")) {
                    String successMessage = context.getString(R.string.video_saved_success);
                    Toast.makeText(context, successMessage, Toast.LENGTH_SHORT).show();
                    MediaScannerUtil.notifyNewMediaFile(context, saveResult);
                }else{
                    String failureMessage = context.getString(R.string.video_save_failed);
                    Toast.makeText(context, failureMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Example: attached at t, paused at t+4000 (viewTime 4000), resumed at t+10000, detached
         * at t+13000 gives 7000 ms. The total is capped at ViewAnalytics.maxAllowedViewDuration
         * only when a stretch is open, then reported as a string under the shorts type.
         */
        public void viewDetached(){
            if(entryTime != 0){
                viewTime += TimeUtil.getTimeStampMillis() - entryTime;
                viewTime = Math.min(viewTime, ViewAnalytics.maxAllowedViewDuration);
            }

            Log.d(TAG, "view detached:"+shortsData.getPostId()+ " seen:"+viewTime+ " ms");
            // Trigger view analytics computation
            ViewAnalytics.addNewViewAnalyticsTrigger(context, shortsData.getPostId(), String.valueOf(viewTime), "shorts");

            // Reset timers
            viewTime = 0;
            entryTime = 0;
            // The Timer is cancelled together with its task so its thread ends and stops polling
            // this player after the view leaves the window.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
                timer.cancel();
            }
        }

        /**
         * Opens a new stretch at attach or parent resume; shortsData must already be bound, since
         * the log line reads its post id.
         */
        public void viewAttached(){
            entryTime = TimeUtil.getTimeStampMillis();
            Log.d(TAG, "view Attached:"+shortsData.getPostId());
        }

        /**
         * Rebinds a possibly recycled holder: picks the video path, installs fresh prepared,
         * completion and error listeners and click handlers, then starts the background fill. It
         * touches views directly, so it runs on the main thread like onBindViewHolder.
         */
        public void setShortsData(ShortsData shortsData) {
            this.shortsData = shortsData;

            // Check video resolution is supported
            shortsVideoView.setVideoPath(shortsData.getVideoPath());
            // The HQ width and height decide quality: when supported, the HQ path set above stays
            // and the HQ pill shows; otherwise the LQ pill shows and the LQ path replaces it only
            // if an LQ height is present and non-zero, else the HQ path stays.
            boolean isSupported = VideoDimensionUtil.isVideoResolutionSupported(Integer.parseInt(""+ shortsData.gethQVidW()), Integer.parseInt(""+ shortsData.gethQVidH()));
            Log.d(TAG, "video res: isSupported:" + isSupported);
            if (isSupported) {
                hqPill.setVisibility(View.VISIBLE);
                lqPill.setVisibility(View.GONE);
            } else {
                hqPill.setVisibility(View.GONE);
                lqPill.setVisibility(View.VISIBLE);
                if (shortsData.getlQVidH() != null && shortsData.getlQVidH() != 0) {
                    shortsVideoView.setVideoPath(shortsData.getlQVideoPath());
                }
            }
            // Set a listener to adjust the seek bar once the video is prepared
            shortsVideoView.setOnPreparedListener(mp -> {
                Log.d(TAG, "OnPrepared Called");

                // Set the maximum value of the seek bar to the video duration
                int videoDuration = shortsVideoView.getDuration();
                shortsSeekBar.setMax(videoDuration);
                Log.d(TAG, "duration:" + videoDuration);

                // Seek the video when the user drags the seek bar
                shortsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser filters out the timer's own setProgress calls, which would
                        // otherwise seek the video on every tick.
                        if (fromUser) {
                            shortsVideoView.seekTo(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                mp.start();

                AdEngine adEngine = AdEngine.getInstance(context);
                needToResume = false;
                // When an ad is due, the static AdEngine.isAdPlaying flag is raised for every
                // holder and needToResume records that this holder paused for it; the timer task
                // restarts playback once the flag drops.
                if (adEngine.isAdToShowNow()) {
                    AdEngine.isAdPlaying = true;
                    needToResume = true;
                    AdEngine.isAdPlaying = true;
                    adEngine.showAnAd(itemView);
                    if (mp.isPlaying()) {
                        mp.pause();
                    }
                }

                // The previous prepare's task and timer are cancelled first, because a second
                // prepare on the same holder would otherwise leave two tasks polling one player.
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                    timer.cancel();
                }
                // Runs on the Timer's thread every 250 ms: pause while any ad plays, resume after
                // an ad this holder waited for, apply a queued tap, then sync the seek bar. Player
                // calls sit in try blocks since the error listener may have reset the player
                // between ticks.
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            if (AdEngine.isAdPlaying) {
                                if (mp.isPlaying()) {
                                    mp.pause();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // adClosed is called once per ad wait, because needToResume is cleared in
                        // the same step.
                        if (needToResume && !AdEngine.isAdPlaying) {
                            try {
                                if (!mp.isPlaying()) {
                                    mp.start();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            needToResume = false;
                            adEngine.adClosed();
                        }
                        // Handle a pending play/pause toggle
                        if (playPauseToggleClicked) {
                            Log.d(TAG, "play pause toggle happened! ");
                            // The flag is cleared before acting, so one tap toggles once even if
                            // the player call throws.
                            playPauseToggleClicked = false;
                            try {
                                // Pausing closes the open stretch into viewTime but leaves
                                // entryTime; resuming opens a new stretch and clears any ad wait,
                                // so a tap during an ad restarts playback.
                                if (mp.isPlaying()) {
                                    mp.pause();
                                    // performPlayPauseAnimation posts its work to the container,
                                    // so calling it from this timer thread is fine.
                                    performPlayPauseAnimation(false);
                                    if (entryTime != 0) {
                                        viewTime += TimeUtil.getTimeStampMillis() - entryTime;
                                    }
                                } else {
                                    entryTime = TimeUtil.getTimeStampMillis();
                                    needToResume = false;
                                    AdEngine.isAdPlaying = false;
                                    mp.start();
                                    performPlayPauseAnimation(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Update the seek bar progress
                        try {
                            int currentPosition = shortsVideoView.getCurrentPosition();
                            shortsSeekBar.setProgress(currentPosition);
                        } catch (Exception e) {
                            Log.d(TAG, "Err: getCurrentPosition");
                            e.printStackTrace();
                        }
                    }
                };

                // Schedule the timer task to start after 500 milliseconds and run every 250 milliseconds
                // Each prepare gets its own Timer, cancelled with its task so its thread ends.
                timer = new Timer();
                timer.scheduleAtFixedRate(timerTask, 500, 250);
            });

            // Called after the prepared listener is set; it returns at once and its results arrive
            // later on the main looper.
            fillItemDetailsInBackground();

            // Set click listener for the videoDescriptionTextView
            videoDescriptionTextview.setOnClickListener(v -> {
                // Toggle between short and full descriptions
                toggleVideoDescription();
            });

            // Restarts playback on every completion. At the fifth one it runs the same ad check as
            // onPrepared and resets the count; when an ad is shown, the start below resumes the
            // player and the timer's next tick pauses it again while the ad flag is up.
            shortsVideoView.setOnCompletionListener(mp -> {
                // Called when the video playback completes
                Log.d(TAG, "OnCompletion Called");
                playCnt++;
                if (playCnt == 5) {
                    Log.d(TAG, "time to change video");
                    AdEngine adEngine = AdEngine.getInstance(context);
                    needToResume = false;
                    if (adEngine.isAdToShowNow()) {
                        needToResume = true;
                        AdEngine.isAdPlaying = true;
                        adEngine.showAnAd(itemView);
                        if (mp.isPlaying()) {
                            mp.pause();
                        }
                    }
                    playCnt = 0;
                }
                mp.start();
            });

            // Returning true marks the error as consumed, so VideoView shows no error dialog and
            // does not call the completion listener; the reset player stays idle until a new path
            // is set on a rebind.
            shortsVideoView.setOnErrorListener((mp, what, extra) -> {
                // Called when MediaPlayer encounters an error
                Log.e(TAG, "MediaPlayer error #### ");
                isMediaPlayerErrorOccurred = true;

                mp.reset();
                return true; // Return true if the error is handled, false otherwise
            });

            // Handlers are reinstalled on every bind so they capture this item; the save handler
            // gets the HQ path and the description as videoName.
            likeClickHandlers();
            infoClickHandler(shortsData);
            channelShortLayoutClickHandler();
            favouriteClickHandler();
            handleDownloadButtonClick(shortsData.getVideoPath(), shortsData.getVideoDescription());

        }

        /**
         * Runs the cache and store lookups on a new single-thread executor and posts each view
         * update to the main looper, where posts from this one worker run in the order they were
         * made.
         */
        private void fillItemDetailsInBackground() {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());

            executor.execute(() -> {
                handler.post(() -> {
                    channelNameTextView.setText(shortsData.getChannelName());
                    channelPubk.setText(shortsData.getChannelPubkShort());
                });

                // An empty logo path and a cache miss both fall back to the default person icon,
                // so a recycled view does not keep the previous channel's logo.
                if(!shortsData.getChannelDPPath().equals("")) {
                    Bitmap bitmap;
                    bitmap = bitmapCache.getBitmap(shortsData.getChannelDPPath());
                    Log.d(TAG, "fullPath:" + shortsData.getChannelDPPath());
                    if (bitmap != null) {
                        Log.d(TAG, "bitmap is not null");
                        handler.post(() -> channelLogoImageView.setImageBitmap(bitmap));
                    }else{
                        handler.post(() -> channelLogoImageView.setImageResource(R.drawable.baseline_person_24));
                    }
                }else{
                    handler.post(() -> channelLogoImageView.setImageResource(R.drawable.baseline_person_24));
                }

                handler.post(() -> postDateTextView.setText(shortsData.getVideoTime()));

                // A score of -1 or lower hides all three rating pills; otherwise the first
                // character of SfwUtils' notation picks which pill shows, and any other letter
                // hides all three.
                if (shortsData.getSfwScore() > -1) {
                    String ratingText = SfwUtils.getTextNotation(shortsData.getSfwScore());
                    String dispRating = ratingText.substring(0, 1);
                    handler.post(() -> {
                        gPill.setVisibility(dispRating.equals("G") ? View.VISIBLE : View.GONE);
                        pPill.setVisibility(dispRating.equals("P") ? View.VISIBLE : View.GONE);
                        rPill.setVisibility(dispRating.equals("R") ? View.VISIBLE : View.GONE);
                    });
                } else {
                    handler.post(() -> {
                        gPill.setVisibility(View.GONE);
                        pPill.setVisibility(View.GONE);
                        rPill.setVisibility(View.GONE);
                    });
                }

                // like and dislike each fill their own heart and hollow the other; any other state
                // hollows both.
                String likeDislikeState = likesDislikes.getLikeDislikeState(shortsData.getPostId());
                if (likeDislikeState.equals("like")) {
                    handler.post(() -> {
                        dislikeSideButton.setImageResource(R.drawable.heart_broken_hollow_grey_f4);
                        likeSideButton.setImageResource(R.drawable.heart_filled_blue);
                    });
                } else if (likeDislikeState.equals("dislike")) {
                    handler.post(() -> {
                        likeSideButton.setImageResource(R.drawable.heart_hollow_gray_f4);
                        dislikeSideButton.setImageResource(R.drawable.heart_broken_filled_blue);
                    });
                } else {
                    handler.post(() -> {
                        likeSideButton.setImageResource(R.drawable.heart_hollow_gray_f4);
                        dislikeSideButton.setImageResource(R.drawable.heart_broken_hollow_grey_f4);
                    });
                }

                String favState = favUnfav.getFavUnfavState(shortsData.getChannelPubk());
                Log.d(TAG, "Subscription State:" + favState);
                String pubKfromStorageB64x = profile.getPubKfromStorageB64x();
                // The outline around the subscribe button is hidden for subscribed channels and
                // for the user's own channel, whose key equals the profile's stored key.
                if (favState.equals("subscribed") || pubKfromStorageB64x.equals(shortsData.getChannelPubk())) {
                    handler.post(() -> favouriteOutline.setVisibility(View.GONE));
                } else {
                    handler.post(() -> favouriteOutline.setVisibility(View.VISIBLE));
                }

                String videoDescription = shortsData.getVideoDescription();
                String shortDescription = videoDescription;
                // Truncation keeps the first 42 characters plus three dots, so a 50-character
                // description shows as 45 characters; one of 42 or fewer shows whole, and an empty
                // one hides the view.
                if (videoDescription.length() > 42) {
                    shortDescription = videoDescription.substring(0, 42) + "...";
                }

                // Update UI with results
                String finalShortDescription = shortDescription;
                handler.post(() -> {
                    videoDescriptionTextview.setText(finalShortDescription);
                    if (finalShortDescription.length() > 0) {
                        videoDescriptionTextview.setVisibility(View.VISIBLE);
                    } else {
                        videoDescriptionTextview.setVisibility(View.GONE);
                    }
                });

                ContSyncData contData = ContSyncStore.getInstance().get(shortsData.getPostId());
                // Each count pill shows only for a non-zero count, formatted by
                // longToHumanReadableNumber with the M style.
                if (contData != null) {
                    if (contData.likeCnt != 0) {
                        String likeText = NumberUtil.longToHumanReadableNumber(contData.likeCnt, "M");
                        handler.post(() -> {
                            this.likeText.setText(likeText);
                            likePill.setVisibility(View.VISIBLE);
                        });
                    } else {
                        handler.post(() -> likePill.setVisibility(View.GONE));
                    }
                    if (contData.favCnt != 0) {
                        String favText = NumberUtil.longToHumanReadableNumber(contData.favCnt, "M");
                        handler.post(() -> {
                            this.favText.setText(favText);
                            favPill.setVisibility(View.VISIBLE);
                        });
                    } else {
                        handler.post(() -> favPill.setVisibility(View.GONE));
                    }
                    if (contData.viewCnt != 0) {
                        String viewText = NumberUtil.longToHumanReadableNumber(contData.viewCnt, "M");
                        handler.post(() -> {
                            this.viewText.setText(viewText);
                            viewPill.setVisibility(View.VISIBLE);
                        });
                    } else {
                        handler.post(() -> viewPill.setVisibility(View.GONE));
                    }
                }

                handler.post(() -> {
                });
                handler.post(() -> {
                });
            });
            // The worker ends once the lookups above are done.
            executor.shutdown();
        }


        /**
         * Builds the channel info popup in code: a RelativeLayout holds a ScrollView, a vertical
         * LinearLayout and one CardView, and the card holds the close button and a column with
         * logo and name, channel id, post date, pills and full description. Each text starts from
         * a placeholder and is replaced only by a non-empty item value.
         */
        private void showInfoInPopupWindow(ShortsData shortsData) {

            // Create the popup window
            PopupWindow popupWindow = new PopupWindow(context);

            LinearLayout parentLayout = itemView.findViewById(R.id.linearSidebar);

            // Create the relative layout
            RelativeLayout relativeLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            relativeLayout.setLayoutParams(relativeParams);
            relativeLayout.setBackgroundColor(Color.TRANSPARENT);

            // Create the scrollview
            ScrollView scrollView = new ScrollView(context);
            ViewGroup.LayoutParams scrollParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT

            );
            scrollView.setLayoutParams(scrollParams);

            // Create a container for all elements
            LinearLayout scrollContent = new LinearLayout(context);
            ViewGroup.LayoutParams scrollContentParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );

            scrollContent.setLayoutParams(scrollContentParams);
            scrollContent.setOrientation(LinearLayout.VERTICAL);
            scrollContent.setGravity(Gravity.CENTER_VERTICAL);

            // Create the first CardView
            CardView popupCard1 = new CardView(context);
            LinearLayout.LayoutParams cardParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // setMargins and setPadding take raw pixels here, while sizes passed through
            // OtherUtils.dpToPx are given in dp.
            cardParams1.setMargins(20, 20, 20, 20);
            popupCard1.setLayoutParams(cardParams1);
            popupCard1.setCardBackgroundColor(Color.parseColor("#DFEFEFEF"));
            popupCard1.setRadius(OtherUtils.dpToPx(context, 10));
            popupCard1.setCardElevation(5);
            popupCard1.setContentPadding(5, 5, 5, 5);

            // Add close button to the first CardView
            ImageView closeButton = new ImageView(context);
            closeButton.setLayoutParams(new ViewGroup.LayoutParams(
                    OtherUtils.dpToPx(context, 21),
                    OtherUtils.dpToPx(context, 21)
            ));
            closeButton.setImageResource(R.drawable.baseline_close_16);
            closeButton.setPadding(
                    OtherUtils.dpToPx(context, 5),
                    OtherUtils.dpToPx(context, 5),
                    OtherUtils.dpToPx(context, 5),
                    OtherUtils.dpToPx(context, 5)
            );

            // The close button dismisses the popup; outside touches do too, enabled below together
            // with the transparent background drawable.
            closeButton.setOnClickListener(view -> {
                popupWindow.dismiss();
                Log.d(TAG,"closing popup by button click");
            });

            popupCard1.addView(closeButton);

            // Create the first LinearLayout inside the first CardView (for image, title, and description)
            LinearLayout innerLayout1 = new LinearLayout(context);
            innerLayout1.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            innerLayout1.setOrientation(LinearLayout.VERTICAL);
            innerLayout1.setGravity(Gravity.CENTER);

            // Create the third LinearLayout for image, title, and description
            LinearLayout innerLayout2 = new LinearLayout(context);
            LinearLayout.LayoutParams innerLayout2Params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            innerLayout2Params.setMargins(
                    OtherUtils.dpToPx(context, 8),
                    OtherUtils.dpToPx(context, 8),
                    0, 0
            );
            innerLayout2.setLayoutParams(innerLayout2Params);
            innerLayout2.setOrientation(LinearLayout.HORIZONTAL);
            innerLayout2.setGravity(Gravity.CENTER);
            innerLayout2.setPadding(20, 20, 20, 20);

            // Create the first CardView inside the third LinearLayout for the image
            CardView imageCard = new CardView(context);
            ViewGroup.LayoutParams imageCardParams = new ViewGroup.LayoutParams(256, 256);
            imageCard.setLayoutParams(imageCardParams);
            imageCard.setCardBackgroundColor(Color.WHITE);
            imageCard.setRadius(OtherUtils.dpToPx(context, 15));

            ImageView popupImage = new ImageView(context);
            ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(256, 256);
            popupImage.setLayoutParams(imageParams);
            popupImage.setImageResource(R.drawable.baseline_person_24);
            if(!shortsData.getChannelDPPath().equals("")) {
                Bitmap bitmap;
                // Unlike the item view, the popup decodes the logo file directly instead of going
                // through bitmapCache; a failed decode leaves the default icon.
                bitmap = BitmapFactory.decodeFile(shortsData.getChannelDPPath());
                Log.d("SA", "fullPath:" + shortsData.getChannelDPPath());
                if (bitmap != null) {
                    popupImage.setImageBitmap(bitmap);
                }
            }
            imageCard.addView(popupImage);

            // Create a LinearLayout for the title and description
            LinearLayout textLayout = new LinearLayout(context);
            textLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            textLayout.setOrientation(LinearLayout.VERTICAL);
            textLayout.setGravity(Gravity.CENTER);
            textLayout.setPadding(20, 20, 20, 20);

            // Create the title TextView
            TextView titleTextView = new TextView(context);
            titleTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            titleTextView.setText("Channel Name Here");
            titleTextView.setTypeface(null, Typeface.BOLD);
            titleTextView.setTextSize(18);
            titleTextView.setTextColor(UIUtil.getThemeColor(context, R.attr.profileNameColor));
            if(!shortsData.getChannelName().equals("")) {
                titleTextView.setText(shortsData.getChannelName());
            }

            // Create the description TextView
            TextView descriptionTextView = new TextView(context);
            descriptionTextView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            descriptionTextView.setText("Hi! I'm using OffLine.");
            descriptionTextView.setTextSize(14);
            descriptionTextView.setTextColor(UIUtil.getThemeColor(context, R.attr.profileNameColor));
            if(!shortsData.getChannelDescription().equals("")) {
                descriptionTextView.setText(shortsData.getChannelDescription());
            }

            // Add title and description TextViews to the text layout
            textLayout.addView(titleTextView);
            textLayout.addView(descriptionTextView);

            // Add the image CardView and text layout to the third LinearLayout
            innerLayout2.addView(imageCard);
            innerLayout2.addView(textLayout);


            // Add inner layout with image, title, and description to the first inner layout
            innerLayout1.addView(innerLayout2);


            TextView channelId = new TextView(context);
            LinearLayout.LayoutParams channelParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            channelParams.setMargins(OtherUtils.dpToPx(context, 20),
                    0,
                    OtherUtils.dpToPx(context, 20),
                    0);

            channelId.setLayoutParams(channelParams);
            channelId.setTypeface(null, Typeface.BOLD);
            channelId.setText("Channel ID");
            channelId.setTextSize(8);
            channelId.setTextColor(UIUtil.getThemeColor(context, R.attr.profileNameColor));
            if(!shortsData.getChannelPubk().equals("")) {
                channelId.setText("ID "+shortsData.getChannelPubk());
            }
            innerLayout1.addView(channelId);

            TextView postDate = new TextView(context);
            LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            dateParams.setMargins(OtherUtils.dpToPx(context, 20),
                    OtherUtils.dpToPx(context, 5),
                    OtherUtils.dpToPx(context, 20),
                    OtherUtils.dpToPx(context, 2));

            postDate.setLayoutParams(dateParams);
            postDate.setText("");
            postDate.setTextColor(UIUtil.getThemeColor(context, R.attr.profileNameColor));
            if(!shortsData.getVideoTime().equals("")) {
                postDate.setText(context.getString(R.string.posted)+" "+shortsData.getVideoTime());
            }
            innerLayout1.addView(postDate);

            // Create the second LinearLayout for the pills/badges
            LinearLayout pillLayout = new LinearLayout(context);
            pillLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            pillLayout.setOrientation(LinearLayout.HORIZONTAL);
            pillLayout.setGravity(Gravity.CENTER);

            // Create the first button (SFW) with icon
            double sfwWeightage = shortsData.getSfwScore() * 1.54 + (RandomNumberUtil.randomNumberBetweenL(2, 200)/108.0 - 108.0/100) / 4.0;
            // The percentage is the score times 1.54 plus a random offset (r/108 - 1.08)/4 for a
            // drawn r between 2 and 200. Example: score 50 and r 110 give 77.0 + (1.0185 - 1.08)/4
            // = 76.985, formatted with one decimal in an English locale as 77.0%.
            String sfwWeightageFormatted = String.format(Locale.ENGLISH, "%.1f", sfwWeightage);
            String sfwWeightageSuffix = "%";
            String sfwText = sfwWeightageFormatted +sfwWeightageSuffix;

            int drawableResource = R.drawable.baseline_manage_search_24;
            View sfwButton = PillButton.createPillButtonWithIcon(context, sfwText, R.color.g_blue, R.color.white, 5, 3, drawableResource);

            pillLayout.addView(sfwButton);


            // Create the second button (Resolution) with icon
            String resolution =  shortsData.gethQVidH() + "x" + shortsData.gethQVidW();

            // The resolution label reads height x width, the reverse of the width, height order
            // used for the support check.
            drawableResource = R.drawable.baseline_video_label_24_fc;
            View resolutionButton = PillButton.createPillButtonWithIcon(context, resolution, R.color.g_blue, R.color.white, 5, 3, drawableResource);

            pillLayout.addView(resolutionButton);

            //Add Likes, View and Favourites Pill if available

            ContSyncData contData = ContSyncStore.getInstance().get(shortsData.getPostId());
            // Like, subscriber and view pills are added only for non-zero counts, with the same
            // M-style formatting as the item view.
            if(contData!=null) {
                if (contData.likeCnt!=0) {
                    String likeText = NumberUtil.longToHumanReadableNumber(contData.likeCnt, "M");
                    drawableResource = R.drawable.heart_filled_white;
                    View likeButton = PillButton.createPillButtonWithIcon(context, likeText, R.color.g_blue, R.color.white, 5, 3, drawableResource);
                    pillLayout.addView(likeButton);
                }
                if (contData.favCnt!=0) {
                    String favText = NumberUtil.longToHumanReadableNumber(contData.favCnt, "M");
                    drawableResource = R.drawable.baseline_person_outline_24_gray;
                    View favButton = PillButton.createPillButtonWithIcon(context, favText, R.color.g_blue, R.color.white, 5, 3, drawableResource);
                    pillLayout.addView(favButton);
                }
                if (contData.viewCnt!=0) {
                    String viewText = NumberUtil.longToHumanReadableNumber(contData.viewCnt, "M");
                    drawableResource = R.drawable.baseline_eye_24_grey;
                    View viewButton = PillButton.createPillButtonWithIcon(context, viewText, R.color.g_blue, R.color.white, 5, 3, drawableResource);
                    pillLayout.addView(viewButton);
                }
            }

            // Add Report button
            String reportText = context.getString(R.string.report);
            drawableResource = R.drawable.baseline_report_problem_24_l_y;
            CardView reportButton = (CardView) PillButton.createPillButtonWithIcon(context, reportText, R.color.sign_red, R.color.white, 5, 3, drawableResource);
            int repPad = OtherUtils.dpToPx(context, 5);
            reportButton.setPadding(repPad,repPad,repPad,repPad);

            pillLayout.addView(reportButton);
            // Opens the report view over the item's container for this ShortsData; the popup is
            // not dismissed and stays open underneath.
            reportButton.setOnClickListener(view -> {
                show_report_window(shortsContainerView, shortsData);
                // open report window
            });

            // Add pillLayout to the first inner layout
            innerLayout1.addView(pillLayout);

            TextView videoDescription = new TextView(context);
            LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            descParams.setMargins(OtherUtils.dpToPx(context, 20),
                    OtherUtils.dpToPx(context, 2),
                    OtherUtils.dpToPx(context, 20),
                    OtherUtils.dpToPx(context, 5));

            videoDescription.setLayoutParams(descParams);
            videoDescription.setText("");
            if(!shortsData.getVideoDescription().equals("")) {
                videoDescription.setText(shortsData.getVideoDescription());
            }
            innerLayout1.addView(videoDescription);

            // Add the first inner layout (with image, title, description, and pills) to the first CardView
            popupCard1.addView(innerLayout1);
            scrollContent.addView(popupCard1);



            scrollView.addView(scrollContent);
            relativeLayout.addView(scrollView);
            // Set the content view for the popup window
            popupWindow.setContentView(relativeLayout);

            // Set the width and height of the popup window
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // Full width and content height, shown centred on the screen with no offset.
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            // Set the background drawable
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Closes popup window if outside touch
            popupWindow.setOutsideTouchable(true);

            // Show the popup window centered
            popupWindow.showAtLocation(relativeLayout, Gravity.CENTER, 0, 0);
        }

        /**
         * Shows a full-screen fragment view titled with the report_post string, handing it the
         * item to report.
         */
        private void show_report_window(View view,  ShortsData shortsData) {
            Log.d(TAG, "showing report window");
            FullScreenFragmentView fsfv = new FullScreenFragmentView(context);
            fsfv.showFullScreenFragmentView(context,view, this.context.getString(R.string.report_post), shortsData);
        }

        /**
         * The info button, channel name, short key and logo all open the same popup for the item
         * captured when the handlers were installed.
         */
        private void infoClickHandler(ShortsData shortsData) {
            infoSideButton.setOnClickListener(view -> {
                showInfoInPopupWindow(shortsData);
            });
            channelNameTextView.setOnClickListener(view -> {
                // show channel info
                showInfoInPopupWindow(shortsData);
            });

            channelPubk.setOnClickListener(view -> {
                // show channel info
                showInfoInPopupWindow(shortsData);
            });

            channelLogoImageView.setOnClickListener(view -> {
                // show channel info
                showInfoInPopupWindow(shortsData);
            });

        }

        private void favouriteClickHandler() {
            favouritebtn.setOnClickListener(view -> {
                onFavPressed();
            });
        }


        /**
         * Reads the subscription state fresh and flips it: subscribed turns into unsubscribed and
         * recolours the outline, anything else subscribes and hides the outline, matching how the
         * background fill hides it for subscribed channels.
         */
        private void onFavPressed() {
            favUnfav = FavUnfav.getInstance(context);
            String favState = favUnfav.getFavUnfavState(shortsData.getChannelPubk());
            Log.d(TAG,"previous fav state:"+favState);
            if(favState.equals("subscribed")){
                favouriteOutline.setCardBackgroundColor(context.getColor(R.color.g_blue));
                favUnfav.performFavUnfav(shortsData.getChannelPubk(),"unsubscribed");
            }else{
                favouriteOutline.setVisibility(View.GONE);
                favUnfav.performFavUnfav(shortsData.getChannelPubk(), "subscribed");
            }
        }

        private void likeClickHandlers() {
            // A single tap on the video queues a play/pause toggle for the timer thread; a double
            // tap likes, just as the like button does.
            shortsContainerView.setOnClickListener(new DoubleClickListener(new DoubleClickListener.OnClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Log.d(TAG, "Single Click detected!");
                    toggleVideoPausePlay();
                }

                @Override
                public void onDoubleClick(View v) {
                    Log.d(TAG, "double click detected!");
                    onLikeVideo();
                }
            }));

            likeSideButton.setOnClickListener(view -> {
                onLikeVideo();
            });

            dislikeSideButton.setOnClickListener(view -> {
                onDislikeVideo();
            });
        }

        /**
         * Calls performLikeDislike with like on every tap, then hollows the dislike icon, fills
         * the like icon and plays a 90 dp heart centred over the video.
         */
        private void onLikeVideo() {

            LikesDislikes.getInstance(context).performLikeDislike(shortsData.getPostId(), "like");

            dislikeSideButton.setImageResource(R.drawable.heart_broken_hollow_grey_f4);

            // Create the heart animation
            ImageView heartImageView = new ImageView(context);

            // Set an appropriate image for the heart
            heartImageView.setImageResource(R.drawable.heart_filled_blue);

            // Set the size of the heart ImageView
            RelativeLayout.LayoutParams heartLayoutParams = new RelativeLayout.LayoutParams(
                    OtherUtils.dpToPx(context, 90),
                    OtherUtils.dpToPx(context, 90)
            );
            heartLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            heartImageView.setLayoutParams(heartLayoutParams);
            shortsContainerView.addView(heartImageView);

            // Animate the heart
            Animations.performScaleToInfinityAnimation(heartImageView);
            Animations.performSideLikeAnimation(likeSideButton);

            likeSideButton.setImageResource(R.drawable.heart_filled_blue);

            // Sound counts as enabled when no SettingInteraction exists yet; only the exact value
            // T turns it on.
            String likeSoundToggle = "T";
            if(setting != null){
                likeSoundToggle = setting.getIsLikeSoundEnabled();
            }

            if(likeSoundToggle.equals("T")) {
                Random rand = new Random();
                // nextInt(42) gives 0 to 41, and its parity picks the sound: even plays
                // playGoodJob, odd plays playSuccess, about half each.
                int random = rand.nextInt(42);
                random = random % 2;
                if (random == 0) {
                    Sounds.playGoodJob(context);
                } else if (random == 1) {
                    Sounds.playSuccess(context);
                }
            }
        }

        /**
         * Records a dislike and sets both icons at once, with no animation or sound.
         */
        private void onDislikeVideo() {
            LikesDislikes.getInstance(context).performLikeDislike(shortsData.getPostId(), "dislike");

            likeSideButton.setImageResource(R.drawable.heart_hollow_gray_f4);
            dislikeSideButton.setImageResource(R.drawable.heart_broken_filled_blue);
        }

        /**
         * Tapping the channel row only logs; channel info opens from its name, key and logo
         * instead.
         */
        private void channelShortLayoutClickHandler() {
            channelShortLayout.setOnClickListener(view -> {
                Log.d(TAG, " click detected!");
            });
        }

        /**
         * Example with a 60-character description: the bound text shows 42 characters plus dots,
         * the first tap shows all 60 and sets isShort true, and the next tap truncates again.
         */
        private void toggleVideoDescription() {

            if (isShort) {
                // Show short description (first 42 characters)
                String shortDescription = shortsData.getVideoDescription();
                if (shortsData.getVideoDescription().length() > 42) {
                    shortDescription = shortsData.getVideoDescription().substring(0, 42) + "...";
                }
                videoDescriptionTextview.setText(shortDescription);
                isShort = false;
            } else {
                // Show full description
                videoDescriptionTextview.setText(shortsData.getVideoDescription());
                isShort = true;
            }
        }

        /**
         * Only sets a flag; the next timer tick, within 250 ms, does the pause or start and the
         * animation. Before the first prepare no timer exists, so the flag waits.
         */
        private void toggleVideoPausePlay() {
            // The timer task performs the actual toggle
            playPauseToggleClicked = true;
        }

        /**
         * Posted to the container so it runs on the main thread even when called from the timer
         * thread. pauseAnim true, passed when playback starts, shows the play icon; false, passed
         * when pausing, shows the pause icon.
         */
        private void performPlayPauseAnimation(boolean pauseAnim) {
            // Create the play/pause animation
            Log.d(TAG, "performing play pause animation!");
            shortsContainerView.post(() -> {
                ImageView playPauseImageView = new ImageView(context);

                // Set an appropriate image for the play/pause icon
                if(pauseAnim) {
                    playPauseImageView.setImageResource(R.drawable.baseline_play_arrow_24);
                } else {
                    playPauseImageView.setImageResource(R.drawable.baseline_pause_24);
                }

                // Set the size of the play/pause ImageView
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        OtherUtils.dpToPx(context, 90),
                        OtherUtils.dpToPx(context, 90)
                );
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                playPauseImageView.setLayoutParams(layoutParams);
                shortsContainerView.addView(playPauseImageView);

                // Animate the image
                Animations.performScaleUpAndFadeAwayAnimation(playPauseImageView);
            });
        }

    }

    /**
     * The holder attached last becomes currentHolder, and its viewing window opens.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull ShortsViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        currentHolder = holder;
        Log.d(TAG,"OnViewAttachedToWindow");
        holder.viewAttached();
    }

    /**
     * Reports view time each time an item leaves the window, which is also when its timer is
     * cancelled.
     */
    @Override
    public void onViewDetachedFromWindow(ShortsViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.viewDetached();
        Log.d(TAG,"OnViewDetachedFromWindow");
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Stored before the scroll listener is added so the scroll helpers and showNoPostAvailable
        // can use it.
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d(TAG, "onScrollStateChaged :scrollDirection:"+ oLvariables.videoScrollDirection);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Log.d(TAG, "onScrollStateChaged : idle");
                        break;
                    // Only the start of a user drag reaches onScrollStartListener; idle and
                    // settling just log.
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        if ( onScrollStartListener != null) {
                            onScrollStartListener.onScrollStart();
                        }
                        Log.d(TAG, "onScrollStateChaged : dragging");
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Log.d(TAG, "onScrollStateChaged : settling");
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d(TAG,"onScrolled dx:"+dx+" dy:"+dy);
                // The sign of dx+dy picks the direction: a positive sum stores S2E and zero or a
                // negative sum stores E2S in the shared OLvariables.
                if(dx+dy>0){
                    oLvariables.videoScrollDirection = "S2E";
                }else{
                    oLvariables.videoScrollDirection = "E2S";
                }
            }
        });
    }

    // utility functions
    private void initiatePostDownload() {
        Log.d(TAG, "initiating post downlaod");
        // Runs one download call with 0 on a new single-thread executor; shutdown lets that thread
        // end after the task finishes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());


        executor.execute(() -> {
            PostOnlineDownloaderShim.download_posts_from_server(context,0);
        });
        executor.shutdown();
    }

}
