/*
 * Builds a pageable feed of short videos from every undeleted post, ordered by receive time, and
 * shows it in a ViewPager2 through a ShortsAdapter whose swipe direction comes from the settings.
 * New posts reported by local broadcasts must pass an SFW score filter before they are inserted
 * beside the current page. They go in at once when the feed is empty, and otherwise only when the
 * adapter reports a scroll start through OnScrollStartListener. Key-event broadcasts page back or
 * forward. The fragment's resume, stop and view-destroy callbacks are forwarded to the adapter,
 * and the broadcast receivers are unregistered when the view is destroyed.
 */
package com.telnotia.android.videoPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.telnotia.android.Log.Log;
import com.telnotia.android.R;
import com.telnotia.android.db.postDB.PostDBShim;
import com.telnotia.android.db.settingDB.SettingDBShim;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.interactions.SettingInteraction;
import com.telnotia.android.nsfw.SfwUtils;
import com.telnotia.android.post.FillContSyncStoreTask;
import com.telnotia.android.post.Post;
import com.telnotia.android.post.PostOnlineDownloaderShim;
import com.telnotia.android.utils.LocalBroadcast;
import com.telnotia.android.utils.MetaParser;
import com.telnotia.android.utils.OLvariables;
import com.telnotia.android.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnifiedShortsFragment extends Fragment implements OnScrollStartListener{
    private Post post;
    private MetaParser metaParser;
    private InternalFileHandler ifh;
    private List<ShortsData> shortsDataList;
    private ViewPager2 viewPager2;
    private ShortsAdapter shortsAdapter;
    private RelativeLayout noVidRelLayout;
    Context context;

    // Setting
    private SettingInteraction setting;

    // broadcast
    BroadcastReceiver broadcastReceiverNewPostReceived;
    BroadcastReceiver broadcastReceiverNewSelfPostReceived;
    BroadcastReceiver broadcastReceiverKeyEvent;
    LocalBroadcast localBroadcastNewPostReceived;
    LocalBroadcast localBroadcastNewSelfPostReceived;
    LocalBroadcast localBroadcastKeyEvent;
    /**
     * Post IDs that passed the SFW filter while the feed was non-empty; onScrollStart inserts them
     * one at a time, oldest first.
     */
    private ArrayList<String> post_ids_to_notify;

    String TAG="USF";

    public UnifiedShortsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        context=requireContext();
        ifh = new InternalFileHandler(context);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shorts, container, false);
        setting = new SettingInteraction(context);
        post = new Post(context);
        PostDBShim postDBShim = new PostDBShim(context);
        ArrayList<String> post_ids = postDBShim.getAllUndeletedPostsSortByReceiveTime();
        viewPager2 = view.findViewById(R.id.shortsViewPager);
        noVidRelLayout= view.findViewById(R.id.no_video_available_rel);

        String currentScrollDirection = setting.getVideoSwipeDirection();
        String orientation = "H";
        // Only the exact value "H" gives horizontal paging; any other setting value, including an
        // unknown one, gives vertical.
        if (currentScrollDirection.equals(orientation)){
            viewPager2.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        }else{
            viewPager2.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        }
        // Both lists must exist before setUpBroadcastReceiver runs, because onNewPostArrival reads
        // them from its receivers.
        shortsDataList =new ArrayList<>();
        post_ids_to_notify=new ArrayList<>();

        ShortsData postShortData;

        setUpBroadcastReceiver();

        // Empty IDs are skipped. getShortsData returns null only for an empty ID, so every other
        // post adds one entry, in the order the database query gave.
        for (String post_id : post_ids) {
            Log.d(TAG, "post_id:" + post_id);
            if (!post_id.equals("")) {
                postShortData = getShortsData(post_id);
            }else{
                postShortData=null;
            }
            if (postShortData!=null){
                shortsDataList.add(postShortData);
            }
        }
        // The placeholder is shown only here, and onNewPostArrival hides it again when the first
        // post arrives.
        if (shortsDataList.isEmpty()){
            noVidRelLayout.setVisibility(View.VISIBLE);
        }
        shortsAdapter = new ShortsAdapter(context, shortsDataList, this);
        viewPager2.setAdapter(shortsAdapter);
        // Keeps the adapter's current_position in step with the shown page, since
        // notifyShortsRecycler picks the insertion index from it.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                shortsAdapter.current_position = position;
            }
        });

        // The feed list was filled from the database query above; posts stored later join it only
        // through the new-post broadcasts handled in setUpBroadcastReceiver.
        new FillContSyncStoreTask(context).execute();
        triggerInitialPostDownload();

        return view;
    }

    private void triggerInitialPostDownload(){
        try{
            // A single-thread executor runs the sync off the calling thread, and the method
            // returns at once without waiting for it.
            ExecutorService execService = Executors.newSingleThreadExecutor();

            execService.execute(() -> PostOnlineDownloaderShim.sync_posts(context));
            // The worker ends once the sync is done.
            execService.shutdown();
        }catch (Exception e){
            Log.d(TAG,"");
        }
    }
    /**
     * Follows the same steps as ShortsData.fillShortsData and also sets the channel description.
     * It uses the fragment's post and ifh, which onCreateView must create first, and it replaces
     * the shared metaParser field on every call. Returns null only for an empty ID.
     */
    public ShortsData getShortsData(String post_id){
        ShortsData postShortData=null;
        String metaJsonString;

        String postDir;
        JSONArray filesArray;
        JSONObject fileObject;
        String fileID, fileFullPath, fileType;

        if (!post_id.equals("")) {
            postShortData = new ShortsData(post_id);
            metaJsonString = post.getMetaJSON(post_id);
            postShortData.setPostDirectory(post.getPostDir(post_id));
            metaParser = new MetaParser(metaJsonString);
            postDir=post.getPostDir(post_id);
            filesArray = metaParser.getFilesArray();
            for (int i = 0; i < filesArray.length(); i++) {
                fileObject = metaParser.jsonArrayToObject(filesArray, i);
                fileID = metaParser.getFileID(fileObject);
                fileFullPath = ifh.getFullPath(postDir+"/"+post_id, fileID);
                fileType = metaParser.getFileType(fileObject);
                switch (fileType) {
                    case "channel_logo":
                        postShortData.setChannelDPPath(metaParser.getFileID(fileObject));
                        break;
                    case "video":
                        postShortData.setVideoPath(fileFullPath);
                        postShortData.sethQVidW(metaParser.getFileVideoWidth(fileObject));
                        postShortData.sethQVidH(metaParser.getFileVideoHeight(fileObject));
                        break;
                    case "videoLQ":
                        postShortData.setlQVideoPath(fileFullPath);
                        postShortData.setlQVidW(metaParser.getFileVideoWidth(fileObject));
                        postShortData.setlQVidH(metaParser.getFileVideoHeight(fileObject));
                        break;
                }
            }
            // The logo entry gave only a file ID. It is turned into a full path under the post's
            // folder once all entries are read, and stays empty when the post has no logo.
            if (!postShortData.getChannelDPPath().equals("")){
                String fullPath=ifh.getFullPath(postDir+"/"+post_id, postShortData.getChannelDPPath());
                Log.d(TAG,"fullPath:"+fullPath);
                postShortData.setChannelDPPath(fullPath);
            }
            postShortData.setChannelName(metaParser.getChannelName());
            postShortData.setChannelDescription(metaParser.getChannelDescription());
            postShortData.setChannelPubk(metaParser.getChannelID());
            postShortData.setVideoDescription(metaParser.getPostDescription());
            postShortData.setVideoTime(TimeUtil.humanReadableTime(context, metaParser.getPostDate()));
            postShortData.setSfwScore(metaParser.getSFWScore());

        }

        return postShortData;
    }

    /**
     * Builds the post's entry and inserts it next to the current page, following the global scroll
     * direction: for "S2E" it goes after the page, otherwise before it. With a current position of
     * 3, the index is 4 or 2. In the second case, positions 0 and 1 both give index 0, because the
     * position is first raised to 1. The whole adapter is then refreshed.
     */
    public void notifyShortsRecycler(String post_id, boolean isNotifyAdapter){
        ShortsData postShorts = null;
        if (!post_id.equals("")) {
            postShorts = getShortsData(post_id);
        }
        Log.d(TAG, "postShortData:"+(postShorts!=null ? postShorts.getSfwScore() : null));
        if (postShorts!=null){
            int curr_pos = shortsAdapter.current_position;

            String scrollDir = OLvariables.getInstance().videoScrollDirection;
            Log.d(TAG, "curr_pos:"+curr_pos+" scrollDir:"+scrollDir);

            if (scrollDir.equals("S2E")){
                shortsDataList.add(curr_pos+1,postShorts);
            }else{
                if (curr_pos<1){
                    curr_pos=1;
                }
                shortsDataList.add(curr_pos-1,postShorts);
            }

            shortsAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
        // onResume, onStop and onDestroyView all use shortsAdapter, which is only assigned in
        // onCreateView.
        shortsAdapter.onParentViewResume();
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG,"onStop");
        shortsAdapter.onParentViewStop();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG,"onDestroyView");
        shortsAdapter.onParentViewDestroy();
        // The receivers are removed together with the view, since their handlers touch the feed
        // list, the pager and the placeholder.
        unregisterLocalBroadcasts();
    }

    // broadcast

    private void onNewPostArrival(String post_id){
        SettingDBShim settingDBShim = new SettingDBShim(context);
        // Minimum score derived from the age_restriction setting; a post is kept only when its
        // score is strictly greater than this.
        int minAllowedSfwScore = SfwUtils.ageResShort2MinScore(settingDBShim.getSetting("age_restriction"));
        ShortsData shorts = ShortsData.fillShortsData(post_id,context);
        if (shorts.getSfwScore()> minAllowedSfwScore){
            // With an empty feed, the post is inserted at once and the placeholder is hidden;
            // otherwise it is queued in post_ids_to_notify and added on the next scroll start.
            if (shortsDataList.size()==0){

                notifyShortsRecycler(post_id, true);
                noVidRelLayout.setVisibility(View.GONE);
            }else{
                post_ids_to_notify.add(post_id);
            }
        }
    }

    private void setUpBroadcastReceiver(){


        localBroadcastNewPostReceived = new LocalBroadcast(context) {
            @Override
            public void onReceiveInterface(String message_key, String message_value) {
                Log.d(TAG, ": NEW POST RECEIVED! key=" + message_key + " value=" + message_value);

                onNewPostArrival(message_value);


            }
        };
        broadcastReceiverNewPostReceived = localBroadcastNewPostReceived.createLocalBroadcastReceiver("new_post","new_post_key");

        // The user's own posts go through the same filter and insertion as posts from others.
        localBroadcastNewSelfPostReceived = new LocalBroadcast(context) {
            @Override
            public void onReceiveInterface(String message_key, String message_value) {
                Log.d(TAG, ": NEW SELF POST RECEIVED! key=" + message_key + " value=" + message_value);
                onNewPostArrival(message_value);
            }
        };
        broadcastReceiverNewSelfPostReceived = localBroadcastNewSelfPostReceived.createLocalBroadcastReceiver("new_self_post","new_self_post_key");

        localBroadcastKeyEvent = new LocalBroadcast(context) {
            @Override
            public void onReceiveInterface(String message_key, String message_value) {
                Log.d(TAG, ": KeyEvent RECEIVED! key=" + message_key + " value=" + message_value);
                // Up and left page back, and down and right page forward, whatever the pager's
                // orientation; other key values are ignored.
                switch (message_value){
                    case "DPAD_UP":
                    case "DPAD_LEFT":
                        shortsAdapter.scrollToPrev();
                        break;
                    case "DPAD_DOWN":
                    case "DPAD_RIGHT":
                        shortsAdapter.scrollToNext();
                        break;

                    default:
                        break;
                }
            }
        };
        broadcastReceiverKeyEvent = localBroadcastKeyEvent.createLocalBroadcastReceiver("keyEvent","keyId");
    }

    /**
     * Each receiver has its own try block, so an exception from one, such as for a receiver that
     * was never registered, does not stop the others from being unregistered. The exceptions are
     * dropped.
     */
    private void unregisterLocalBroadcasts(){
        try{
            requireActivity().unregisterReceiver(broadcastReceiverKeyEvent);
        }catch (Exception e){

        }

        try{
            requireActivity().unregisterReceiver(broadcastReceiverNewSelfPostReceived);
        }catch (Exception e){

        }

        try{
            requireActivity().unregisterReceiver(broadcastReceiverNewPostReceived);
        }catch (Exception e){

        }
    }

    @Override
    public boolean onScrollStart() {
        // Moves at most one queued post into the feed per scroll start, taking the oldest, and
        // always returns false.
        if (post_ids_to_notify.size()>0){
            notifyShortsRecycler(post_ids_to_notify.get(0),false);
            Log.d(TAG,"inserting post :"+post_ids_to_notify.get(0));
            post_ids_to_notify.remove(0);
        }
        return false;
    }
}
