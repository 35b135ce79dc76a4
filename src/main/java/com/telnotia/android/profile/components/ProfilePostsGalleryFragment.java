/*
 * Shows the user's own undeleted posts as a grid of square thumbnails, and opens a full-screen
 * popup with the looping video, an analytics bar and a two-step delete when a thumbnail is tapped.
 * After layout, the view's width goes to init_after_inflate, which works out the column count and
 * tile size, clears the grid and bumps gridBuild. createRowBG then reads post metadata on a
 * background thread and posts each finished row to the main thread, where rows from an older build
 * are dropped. The grid is rebuilt on a configuration change, after a delete and when the
 * "new_self_post" local broadcast arrives. The receiver is created after the first build and
 * unregistered in onDestroyView.
 */
package com.telnotia.android.profile.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.telnotia.android.Log.Log;
import com.telnotia.android.R;
import com.telnotia.android.adm.data.ContSyncData;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.postHistoryDB.PostHistoryDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.post.ContSyncStore;
import com.telnotia.android.post.FillContSyncStoreTask;
import com.telnotia.android.post.Post;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.ui.AnalyticsUI;
import com.telnotia.android.utils.LocalBroadcast;
import com.telnotia.android.utils.MetaParser;
import com.telnotia.android.utils.OtherUtils;
import com.telnotia.android.utils.Sounds;
import com.telnotia.android.utils.StringAssetUtil;
import com.telnotia.android.utils.ThumbnailFFmpeg;
import com.telnotia.android.videoPlayer.ShortsData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProfilePostsGalleryFragment extends Fragment {
    String TAG = "UPrF G";
    public float dX = 0f, dY = 0f;
    Context context; InternalFileHandler ifh;
    Profile profile;
    LinearLayout mainLinearLayout; ScrollView scrollView;
    /**
     * Natural size of the video in the open popup, set by its size-changed listener and read by
     * the holder's layout listener; zero means the size is not known yet.
     */
    int videoW = 0, videoH = 0;
    int totalWidth = 0, imageWidth = 0, imageBorder = 0;
    View rootView;
    LocalBroadcast localBroadcastNewSelfPostReceived;
    BroadcastReceiver broadcastReceiverNewSelfPostReceived = null; boolean isbroadcastReceiverNSPRregistered = false;
    int gridBuild = 0; // counts rebuilds; rows of an older build are dropped
    public ProfilePostsGalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChange " );
        // Uses the full screen width from the new configuration, converted from dp to pixels,
        // rather than measuring the view again, then rebuilds the grid; any failure is only
        // logged.
        totalWidth = OtherUtils.dpToPx(context, newConfig.screenWidthDp);
        try{init_after_inflate();} catch (Exception e) { Log.d(TAG,  ""); }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile_posts_gallery, container, false);
        context = view.getContext(); this.rootView = view;
        profile = new Profile(context);  ifh = new InternalFileHandler(context);
        mainLinearLayout = view.findViewById(R.id.UPrVFGalleryScrollLinear);
        scrollView = view.findViewById(R.id.UPrVFGalleryScroll);

        {
            // Posting to the view defers this until after layout, so getWidth returns the measured
            // width instead of 0; the broadcast receiver is set up only after the first build.
            view.post(() -> {
                try {
                    Log.e(TAG, "V POST run");
                    totalWidth = view.getWidth();
                    init_after_inflate();
                    setUpBroadcastReceiver();
                } catch (Exception e) { Log.d(TAG, "error while v.post"); }
            });
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterLocalBroadcast();
        profile = null; ifh = null; rootView = null;
    }

    /**
     * Rebuilds the whole grid from the current width; it may be called repeatedly and relies on
     * gridBuild to drop the late rows of earlier calls.
     */
    private void init_after_inflate(){

        // The task is started on every rebuild, and a failure to start it is logged without
        // stopping the grid build.
        FillContSyncStoreTask fillContSyncStoreTask = new FillContSyncStoreTask(context);
        try {
            fillContSyncStoreTask.execute();
        } catch (Exception e) {Log.d(TAG, "err fillContSyncStoreTask");}

        Log.d(TAG, "width:"+ totalWidth );
        // Columns are about 270 px wide after 20 px of side space, never fewer than one: a width
        // of 1080 gives (1060)/270 = 3 columns and a tile width of 1060/3 = 353; a width under 290
        // gives one column.
        int n = (totalWidth - 20)/270; if(n==0)n = n+1;
        imageWidth = (totalWidth-20)/n;
        Log.d(TAG, "Imgwidth:"+ imageWidth + " n:"+n );

        // Incremented before clearing, so rows still queued on the main thread from a previous
        // build fail the build check in createRowBG and are not added to the new grid.
        gridBuild++;
        mainLinearLayout.removeAllViews();
        try { createRowBG(n);  } catch (Exception e) { Log.d(TAG, " error creating row "+ e.getMessage() ); }

    }

    /**
     * Post metadata is read on a new background looper, which quits once the rows are posted. Each
     * finished row is handed to the main looper because views may only be touched on the UI
     * thread. Rows are posted in list order, so they appear in that order.
     */
    private void createRowBG(int n){ //Background Thread
        // The build number is captured on the calling thread, so each posted row compares against
        // the build that started it.
        int build = gridBuild;
        HandlerThread handlerThread = new HandlerThread("create_rows ");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper()); // Bind a new looper
        handler.post(() -> {
            Post pc = new Post(context);
            InternalFileHandler internalFileHandler = new InternalFileHandler(this.context);
            List<String> listOfSelfPostIds = pc.getMyUndeletedPost();
            ArrayList<String[]> listOfSelfThumbnail = new ArrayList<>();
            Log.d(TAG, "No Of Post:"+listOfSelfPostIds.size());
            // Each entry pairs the post's directory path (DIR_POST + "/" + id) with the file id of
            // the first item in its files array; createRow uses the file id to name the thumbnail,
            // and createVideoDialog recovers the post id from the path.
            for(String postId: listOfSelfPostIds){
                String[] pathThumbnail = new String[2];
                MetaParser metaParser = new MetaParser(pc.getMetaJSON(postId));
                String photoFileId = metaParser.getFileID(metaParser.jsonArrayToObject(metaParser.getFilesArray(), 0));
                pathThumbnail[0] = internalFileHandler.DIR_POST+"/"+postId; pathThumbnail[1] = photoFileId;
                listOfSelfThumbnail.add(pathThumbnail);
            }

            Log.d(TAG, "No Of thumbs:"+listOfSelfThumbnail.size());

            // Splits the list into rows of n; for 7 posts and n = 3 this posts rows of 3, 3 and 1.
            int i = 0;
            while(i < listOfSelfThumbnail.size()) {
                ArrayList<String[]> row = new ArrayList<>(); int j = 0;
                while(j<n && i < listOfSelfThumbnail.size()){ row.add(listOfSelfThumbnail.get(i++)); j++; }
                // Every row goes to the same main-looper queue, which runs posts in order, so rows
                // are added in list order.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(() -> {
                    // A row that throws while being built is skipped silently.
                    try{ if (build == gridBuild) mainLinearLayout.addView(createRow(row)); } catch (Exception e){  }
                });
            }

        });
        // quitSafely still runs the task already queued and then ends the looper, so the thread
        // handles exactly this one job.
        handlerThread.quitSafely();
    }

    /**
     * Builds one horizontal, centered row; entries that are null or not a two-element pair are
     * skipped, so a row can hold fewer tiles than n.
     */
    private LinearLayout createRow(ArrayList<String[]> arr){
        LinearLayout lin = new LinearLayout(context); lin.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lin.setLayoutParams(linlp); lin.setGravity(Gravity.CENTER);
        for(String[] sar : arr){
            if(sar != null && sar.length == 2){

                RelativeLayout rl = new RelativeLayout(context);
                RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(imageWidth, imageWidth);

                final ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.image_placeholder);
                // A cached thumbnail named <fileId>_thumb.jpg in the thumbnail directory is shown
                // directly; otherwise ThumbnailFFmpeg is handed the post directory and file id to
                // fill the view, which shows the placeholder until then.
                boolean itExists = ifh.isExists(ifh.DIR_THUMBNAIL, sar[1] + "_thumb.jpg");
                if(itExists){
                    String path  = ifh.internalStorageDir.getAbsolutePath()+"/"+ifh.DIR_THUMBNAIL+"/"+sar[1] + "_thumb.jpg";
                    Uri uri = Uri.fromFile(new File(path));
                    imageView.setImageURI(uri);
                }
                else {
                    ThumbnailFFmpeg thumbnailFFmpeg = new ThumbnailFFmpeg();
                    thumbnailFFmpeg.setThumbnail(ifh, imageView, sar[0], sar[1]);
                }

                // The image is 10 px smaller than the tile and has 5 px margins on each side, so
                // image plus margins equals the tile width; a 353 px tile gives a 343 px image.
                LinearLayout.LayoutParams imlp = new LinearLayout.LayoutParams(imageWidth - 10, imageWidth - 10);
                imlp.setMargins(5,5,5, 5);
                imageView.setLayoutParams(imlp); imageView.setPadding(5,5,5,5);

                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);
                shape.setCornerRadius(5);
                shape.setColor(context.getColor(R.color.white));
                imageView.setBackground(shape);

                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Tapping a tile opens the popup for that post's directory; errors are only
                // logged.
                imageView.setOnClickListener(v -> {
                    try{ createVideoDialog(sar[0]); } catch (Exception e){ Log.d(TAG,  ""); }
                });
                rl.addView(imageView);
                lin.addView(rl);
            }
        }
        return lin;
    }
    /**
     * Marks the post deleted in the post database, logging but not acting on the result, then
     * records a "deleted" entry in the post history, where a failure is only logged.
     */
    private void deleteThePost(String postId){
        PostDBShim postDBShim = new PostDBShim(context);
        boolean markedDeleted = postDBShim.markAPostAsDeleted(postId);
        Log.d(TAG, "markAsDeleted:"+markedDeleted);
        PostHistoryDBShim postHistoryDBShim = new PostHistoryDBShim(context);
        try{postHistoryDBShim.addNewPost(postId, "deleted");} catch (Exception e){ Log.d(TAG,  ""); }
    }
    private void createVideoDialog(String postDirPath){

        // Strips the directory prefix and the slash added in createRowBG: a path of DIR_POST +
        // "/abc" gives the id "abc".
        String postId = postDirPath.substring(ifh.DIR_POST.length()+1);
        Log.d(TAG, "VideoDialog triggered:"+postDirPath+" ID:"+postId);
        String videoPath = "";
        ShortsData shortsData = null;
        if(!postId.equals("")){
            shortsData = new Post(context).getShortsData(postId);
            videoPath = shortsData.getVideoPath();
        }
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.profile_single_post_layout, null);
        final PopupWindow popupWindow = new PopupWindow(context);
        CardView closeBtn = popupView.findViewById(R.id.PSPcloseBtn);
        closeBtn.setOnClickListener(v->popupWindow.dismiss());
        CardView btnDelete = popupView.findViewById(R.id.PSPbtnDelete);
        CardView btnDeleteConfirm = popupView.findViewById(R.id.PSPbtnDeleteConfirm);
        TextView btnDeleteMsg = popupView.findViewById(R.id.PSPbtnMsg);
        // Deleting takes two taps: the first swaps the delete button for the confirm button and
        // shows the warning text; confirming restores the buttons, deletes the post, rebuilds the
        // grid and closes the popup.
        btnDelete.setOnClickListener(v->{
            btnDelete.setVisibility(View.GONE);
            btnDeleteConfirm.setVisibility(View.VISIBLE);
            btnDeleteMsg.setText
                    (StringAssetUtil.getStringFromAsset(context, R.string.post_delete_msg));
        });
        btnDeleteConfirm.setOnClickListener(delConV->{
            btnDelete.setVisibility(View.VISIBLE);
            btnDeleteConfirm.setVisibility(View.GONE);
            deleteThePost(postId);
            init_after_inflate();
            popupWindow.dismiss();
        });

        // Analytics counts come from ContSyncStore keyed by post id; if no entry exists, a new
        // ContSyncData is used so the bar is still built.
        ContSyncData contSyncData = ContSyncStore.getInstance().get(shortsData.getPostId());
        if (contSyncData == null)
            contSyncData = new ContSyncData();

        // Build top analytics UI
        android.widget.LinearLayout analyticsUI = AnalyticsUI.createAnalyticsBar(
                context,
                contSyncData.favCnt,
                contSyncData.likeCnt,
                contSyncData.dislikeCnt,
                contSyncData.viewCnt,
                contSyncData.watchTimeMs

        );
        HorizontalScrollView topLayout = popupView.findViewById(R.id.PSPTopAnalytics);
        topLayout.addView(analyticsUI);


        // A full-screen popup with a transparent background that can be dismissed by touching
        // outside it.
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        if(shortsData != null){
            TextView PSPTitle = popupView.findViewById(R.id.PSPTitle);
            PSPTitle.setText("id "+shortsData.getPostId());
            PSPTitle.setTextColor(context.getColor(R.color.g_grey9));
            PSPTitle.setTextSize(8);

            TextView videoTimeTV = popupView.findViewById(R.id.PSPTime);
            videoTimeTV.setText( context.getString(R.string.posted) + " "+shortsData.getVideoTime());
        }
        RelativeLayout videoHolder = popupView.findViewById(R.id.PSPVideoHolder);

        VideoView videoView = new VideoView(context);
        videoView.setVideoPath(videoPath);
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        vlp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        videoHolder.addView(videoView, vlp);

        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0,0);
        videoView.setOnPreparedListener(mp -> videoView.start());

        // Once prepared, the player reports its size whenever it changes; the size is stored in
        // videoW and videoH and the view is refitted, then playback starts.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        videoW = mp.getVideoWidth();
                        videoH = mp.getVideoHeight();
                        adjustVideoViewSize(videoHolder, videoView, videoW, videoH);
                    }
                });
                videoView.start();
            }
        });

        // Restarting on completion makes the video loop until the popup is dismissed.
        videoView.setOnCompletionListener(mp -> videoView.start());

        // Refits the video on every layout pass of the holder once its size is known, so the fit
        // follows later changes in the holder's size.
        videoHolder.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (videoH != 0 && videoW != 0) {
                adjustVideoViewSize(videoHolder, videoView, videoW, videoH);
            }
        });

    }

    /**
     * Fits the video inside the holder while keeping its aspect ratio. A 1920x1080 video in a
     * 1080x1920 holder is the wider one and becomes 1080x607. A 720x1280 video in a 1080x1600
     * holder (0.5625 against 0.675) takes the full height and becomes 900x1600.
     */
    private void adjustVideoViewSize(RelativeLayout layout, VideoView videoView, int videoW, int videoH) {
        int w = layout.getWidth();
        int h = layout.getHeight();

        float videoAspectRatio = (float) videoW / videoH;
        float containerAspectRatio = (float) w / h;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();

        if (videoAspectRatio > containerAspectRatio) {
            // Video is wider than container
            layoutParams.width = w;
            layoutParams.height = (int) (w / videoAspectRatio);
        } else {
            // Video is taller than container
            layoutParams.width = (int) (h * videoAspectRatio);
            layoutParams.height = h;
        }

        videoView.setLayoutParams(layoutParams);
        videoView.requestLayout();
    }

    /**
     * The callback plays the message sound and rebuilds the grid; createLocalBroadcastReceiver is
     * given the "new_self_post" action and key, and its receiver is kept for unregistering later.
     */
    private void setUpBroadcastReceiver() {
        localBroadcastNewSelfPostReceived = new LocalBroadcast(context) {
            @Override
            public void onReceiveInterface(String broadcastResultKEY, String broadcastResultVALUE) {
                Log.d(ProfilePostsGalleryFragment.this.TAG, ": NEW SELF POST RECEIVED! key=" + broadcastResultKEY + " value=" + broadcastResultVALUE);
                Sounds.playMessageReceivedSound(ProfilePostsGalleryFragment.this.context);
                try { init_after_inflate();} catch (Exception e) { e.printStackTrace(); }
            }
        };
        broadcastReceiverNewSelfPostReceived = localBroadcastNewSelfPostReceived.createLocalBroadcastReceiver(
                "new_self_post", "new_self_post_key");
    }
    /**
     * Unregisters the receiver through both the context and the activity, each in its own try
     * block so that a failure in one does not skip the other; failures are only logged.
     */
    private void unregisterLocalBroadcast() {
        try{ context.unregisterReceiver(broadcastReceiverNewSelfPostReceived);}
        catch (Exception e){ e.printStackTrace(); Log.e(TAG, "error while unregistering localbroadcast context"); }
        try{ requireActivity().unregisterReceiver(broadcastReceiverNewSelfPostReceived);}
        catch (Exception e){ e.printStackTrace(); Log.e(TAG, "error while unregistering localbroadcast rekuire activity"); }
    }
}
