/*
 * Lets the user pick one video, copies it into a temporary folder under a random
 * "edited_video…mp4" name and checks its metadata. It then trims the copy in the background and
 * plays it in a looping player with a crop menu of fixed aspect ratios. Pressing save moves the
 * chosen original or cropped file into the posting folder and starts an asynchronous chain: frame
 * extraction, SFW scoring, watermarked compression, an optional lower-quality copy and post
 * creation. Each task reports back through one of the implemented callbacks. The last step renames
 * the videos to their checksums, writes a signed post JSON, moves its folder into the post
 * directory, stores a database row and broadcasts the id. The fields videoFileName,
 * selectedVideoW/H, editPipeLine and stickyNotification are shared between UI handlers and
 * callbacks, so each step reads whatever they hold when it runs.
 */
package com.telnotia.android.videoEditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.telnotia.android.Log.Log;
import com.telnotia.android.R;
import com.telnotia.android.adm.JsonSign;
import com.telnotia.android.cleanUp.CleanUp;
import com.telnotia.android.crypto.RandomNumberGenerator;
import com.telnotia.android.db.postDB.PostDBManager;
import com.telnotia.android.file.IFH;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.notification.NotificationHelper;
import com.telnotia.android.notification.StickyNotificationManager;
import com.telnotia.android.nsfw.SfwDecidability;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.settings.Settings;
import com.telnotia.android.utils.Animations;
import com.telnotia.android.utils.ArrayUtils;
import com.telnotia.android.utils.AssetUtils;
import com.telnotia.android.utils.ChecksumCalculator;
import com.telnotia.android.utils.DisplayUtils;
import com.telnotia.android.utils.JsonSorter;
import com.telnotia.android.utils.LocalBroadcast;
import com.telnotia.android.utils.OtherUtils;
import com.telnotia.android.utils.TimeUtil;
import com.telnotia.android.videoOperations.OnCompressCompleteAtEdit;
import com.telnotia.android.videoOperations.OnCropCompleteAtEdit;
import com.telnotia.android.videoOperations.OnFrameExtractionCompleteAtEdit;
import com.telnotia.android.videoOperations.OnLQGenCompleteAtEdit;
import com.telnotia.android.videoOperations.OnSFWCompleteAtEdit;
import com.telnotia.android.videoOperations.OnTrimmerCompleteAtEdit;
import com.telnotia.android.videoOperations.VideoCompressorTask;
import com.telnotia.android.videoOperations.VideoCropTask;
import com.telnotia.android.videoOperations.VideoFrameExtractionTask;
import com.telnotia.android.videoOperations.VideoLQGenTask;
import com.telnotia.android.videoOperations.VideoSFWTask;
import com.telnotia.android.videoOperations.VideoTrimmerTask;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnifiedEditorFragment extends Fragment implements OnTrimmerCompleteAtEdit, OnCropCompleteAtEdit,
        OnCompressCompleteAtEdit, OnFrameExtractionCompleteAtEdit, OnSFWCompleteAtEdit, OnLQGenCompleteAtEdit {
    String TAG = "UEF";
    private Context context;
    private static final int REQUEST_PICK_VIDEO = 1;
    private VideoView UEFvideoView;
    /**
     * Content URI returned by the picker; saveSelectedFile copies from it and returns 0 at once
     * while it is null.
     */
    private Uri videoUri;
    private CardView UEFVideoViewBtn;
    private CardView editorOutline;
    private LinearLayout UEFmsgScroll;
    ProgressBar UEFprogressBar;
    RelativeLayout UEFoverlay;
    private CardView bottomEditButtonMenu;
    private CardView bottomEditMenuOld;
    private RelativeLayout bottomEditMenu;
    private CardView bottomSubMenu;
    private CardView selectVideoButton;
    private SeekBar seekBar;
    private CardView savePostButton, cropMenuButton;
    InternalFileHandler internalFileHandler;
    /**
     * Holds the metadata strings of the latest pick, written by extractMetaData; cropVideo(0, 0)
     * reads the original width and height back from it, and createPostJSON reads its length.
     */
    VideoMetaData videoMetaData;
    /**
     * Name of the current main video inside DIR_POST_TEMP; trimmed and cropped files are located
     * by prefixing it, so it must change only through reset_video_file_name.
     */
    String videoFileName = "";
    /**
     * Width and height in pixels of the version the user currently sees, original or cropped,
     * after the rotation swap; compressVideo hands them to the compressor when it runs, so they
     * must describe the file being posted.
     */
    long selectedVideoW = 0;
    long selectedVideoH = 0;
    private TextView UEFmsg;
    private LinearLayout UEFimgL;
    long[] sfwScore = null;
    private Profile profile;
    /**
     * Progress notification of the posting chain; each extractFrames call replaces it, and every
     * later callback updates whichever instance the field holds at that moment.
     */
    StickyNotificationManager stickyNotification;
    private LinearLayout UEFBottomSubMenuLinLay;
    CleanUp cleanUp;
    /**
     * Tracks the original file name and the applied crop as "W_H" or empty; createNewPost asks it
     * for the name of the file to post.
     */
    EditPipeLine editPipeLine;
    /**
     * Only the most recently started trim task is kept, so it can be cancelled when another trim
     * starts or when the view is destroyed.
     */
    VideoTrimmerTask videoTrimmerTask;
    ActivityResultLauncher<Intent> activityResultLauncherPickVideo;
    private RelativeLayout draftMainContainer;
    private LinearLayout draftLinContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unified_editor, container, false);
        context = requireContext();
        profile = new Profile(context);
        internalFileHandler = new InternalFileHandler(context);
        // Records the time of this editor visit as a millisecond timestamp string.
        Settings.setSetting(context, EditorSetting.LAST_EDITOR_VISIT_TS,
                TimeUtil.getTimeStampMillisString());

        UEFvideoView = view.findViewById(R.id.UEFVideoView);
        UEFVideoViewBtn = view.findViewById(R.id.UEFVideoViewBtn);
        editorOutline = view.findViewById(R.id.UEFEditorOutline);
        bottomEditMenuOld = view.findViewById(R.id.UEFBottomEditMenuOld);
        bottomEditMenu = view.findViewById(R.id.UEFBottomEditMenu);
        bottomSubMenu = view.findViewById(R.id.UEFBottomSubMenu);
        bottomEditButtonMenu = view.findViewById(R.id.UEFBottomEditButtonMenu);

        seekBar = view.findViewById(R.id.UEFseekBar);
        selectVideoButton = view.findViewById(R.id.UEFselectVideoButton);
        cropMenuButton = view.findViewById(R.id.UEFCropMenuButton);
        savePostButton = view.findViewById(R.id.UEFsavePostButton);
        UEFmsg = view.findViewById(R.id.UEFmsg);
        UEFimgL = view.findViewById(R.id.UEFimgL);
        UEFBottomSubMenuLinLay = view.findViewById(R.id.UEFBottomSubMenuLinLay);

        UEFprogressBar = view.findViewById(R.id.UEVprogressBar);
        UEFoverlay = view.findViewById(R.id.overlayLayout);
        UEFmsgScroll = view.findViewById(R.id.UEFmsgScroll);
        videoMetaData = new VideoMetaData();
        editPipeLine = new EditPipeLine();
        cleanUp = new CleanUp(context);

        // Order matters: a file name must exist before anything checks for the video file, and the
        // launcher is registered here while the fragment is still in its created state, which
        // registerForActivityResult requires.
        initiateStateVariable();
        registerActivityResult();
        // Editing controls stay hidden until playVideo shows a file.
        showHideBottomMenu(false);
        handleCropMenuButtonPress();
        handleVideoViewPress();
        handlePostButtonPress(view);

        handleSelectVideoBtn();
        // Starts the periodic position poll; it keeps running while nothing plays and only moves
        // the bar during playback.
        startSeekBarUpdate();

        // Setting a listener makes the overlay clickable, so while it is visible it takes taps
        // instead of the controls beneath it; the handler only logs.
        UEFoverlay.setOnClickListener(v -> {
            Log.d(TAG, "overlay clicked");
        });

        // Both the empty video card and this button open the picker through the same method.
        selectVideoButton.setOnClickListener(v -> selectVideoClickFunctionality());
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the poll so the runnable no longer touches this view's widgets, and asks a running
        // trim to cancel; any exception from cancel is swallowed.
        super.onDestroyView();
        Log.d(TAG, "View destroyed");
        stopSeekBarUpdate();
        if (videoTrimmerTask != null) {
            try {
                videoTrimmerTask.cancel(true);
                Log.d(TAG, "stopping trimming");
            } catch (Exception e) {
            }
        }
    }

    // data seekbar update
    private final Handler seekBarHandler = new Handler();
    /**
     * Every 396 ms copies the player's position in milliseconds onto the seek bar, whose max the
     * prepared listener sets to the duration. It reschedules itself even after an exception, so
     * the loop ends only through stopSeekBarUpdate.
     */
    private final Runnable updateSeekBarRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (UEFvideoView != null && UEFvideoView.isPlaying()) {
                    int currentPosition = UEFvideoView.getCurrentPosition();
                    seekBar.setProgress(currentPosition);
                }
            } catch (Exception e) {
                Log.e(TAG, "Err: getCurrentPosition");
                e.printStackTrace();
            }
            seekBarHandler.postDelayed(this, 396);
        }
    };

    private void startSeekBarUpdate() {
        // Removing pending callbacks first keeps a single polling chain even if this is called
        // twice.
        stopSeekBarUpdate();
        seekBarHandler.post(updateSeekBarRunnable);
    }

    private void stopSeekBarUpdate() {
        seekBarHandler.removeCallbacks(updateSeekBarRunnable);
    }

    private void initiateStateVariable() {
        reset_video_file_name();
    }

    private void reset_video_file_name() {
        // Produces "edited_video" plus a 6-character random string plus ".mp4"; the "edited_"
        // prefix and ".mp4" suffix are what deleteAllFileOtherThanVideo uses to recognise main
        // files.
        videoFileName = "edited_video" + InternalFileHandler.generateRandomString(6) + ".mp4";
    }

    /**
     * The three bottom containers are always shown or hidden together.
     */
    private void showHideBottomMenu(boolean showFlag) {
        if (showFlag == true) {
            bottomEditButtonMenu.setVisibility(View.VISIBLE);
            bottomEditMenu.setVisibility(View.VISIBLE);
            bottomSubMenu.setVisibility(View.VISIBLE);
        } else {
            bottomEditButtonMenu.setVisibility(View.GONE);
            bottomEditMenu.setVisibility(View.GONE);
            bottomSubMenu.setVisibility(View.GONE);
        }
    }

    private void handleSelectVideoBtn() {
        UEFVideoViewBtn.setOnClickListener(v -> {
            selectVideoClickFunctionality();
        });
    }

    /**
     * Clears the crop buttons and status views and covers the screen with the loading overlay
     * before the picker opens; the picker callback removes the overlay on cancel or on a rejected
     * pick.
     */
    private void selectVideoClickFunctionality() {
        // Open the gallery to pick a video
        clearSubMenu();
        resetNsfwViews();
        showLoadingBar();

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        activityResultLauncherPickVideo.launch(intent);
    }

    private void showLoadingBar() {
        UEFoverlay.setVisibility(View.VISIBLE);
        UEFprogressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoadingBar() {
        UEFoverlay.setVisibility(View.GONE);
        UEFprogressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Appends one red line to the message column; earlier lines are not removed here, so messages
     * accumulate across picks.
     */
    private void addNewMsg(String msg) {
        TextView newMessage = new TextView(context);
        newMessage.setText(msg);
        newMessage.setTextColor(Color.parseColor("#FF3333"));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        newMessage.setLayoutParams(layoutParams);

        UEFmsgScroll.addView(newMessage);
    }

    /**
     * Posting starts only after the upload animation finishes; the callback passes the inflated
     * root view to createNewPost, which needs it to read the description field, and then resets
     * the player and hides the editing menus.
     */
    private void handlePostButtonPress(View view) {

        savePostButton.setOnClickListener(v -> {
            // run animation
            DisplayUtils du = new DisplayUtils(context);
            Animations.animateUpload(editorOutline, 0f, du.screenWidthPx / 2, du.screenHeightPx / 2, 120, () -> {
                clearSubMenu();

                createNewPost(view);
                clearEditorUI();
                showHideBottomMenu(false);
            });
        });
    }

    /**
     * Returns the editor to its empty state: playback stops, the player is hidden and the select
     * card is shown again; files in the temporary folder are left in place.
     */
    private void clearEditorUI() {
        if (UEFvideoView.isPlaying()) {
            UEFvideoView.stopPlayback();
        }
        UEFvideoView.setVideoPath("");
        UEFvideoView.setVisibility(View.GONE);
        UEFVideoViewBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing first rebuilds the crop row from scratch, so repeated presses never add the buttons
     * twice.
     */
    private void handleCropMenuButtonPress() {
        cropMenuButton.setOnClickListener(v -> {
            clearSubMenu();
            openCropSubMenu();
        });
    }

    /**
     * Empties the status text and the image row before a new pick.
     */
    private void resetNsfwViews() {
        UEFmsg.setText("");
        UEFimgL.removeAllViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    private void handleVideoViewPress() {
    }

    /**
     * Maps null to "" so the metadata strings can be compared with equals without further null
     * checks.
     */
    private String unnullifyString(String inpStr) {
        if (inpStr == null) {
            return "";
        } else {
            return inpStr;
        }
    }

    /**
     * Reads the saved file's metadata into videoMetaData and selectedVideoW/H and validates it.
     * Returns false if the file is missing or shorter than 2 s; in the latter case the file is
     * deleted. Every other check only shows a toast and the method returns true. Example: 45000
     * ms, 1920x1080 stored with rotation 90 → width 1080, height 1920, a "first 30 seconds"
     * notice, ratio 1.78 with no ratio warning, lower edge 1080 with no resolution warning, result
     * true.
     */
    private boolean extractMetaData() {
        if (isExistVideoFile()) {
            String filePath = internalFileHandler.getFullPath(internalFileHandler.DIR_POST_TEMP, videoFileName);

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            Log.d(TAG, "Videopath:" + filePath);
            retriever.setDataSource(filePath);

            // Retrieve various properties
            String _totalframe = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            String _framerate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            String _videoLength = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String _videoHasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            String _videoHasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
            String _videoHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String _videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String _videoAudioSamplerate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_SAMPLERATE);
            String _videoBitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);

            String totalframe = unnullifyString(_totalframe);
            String framerate = unnullifyString(_framerate);
            String videoLength = unnullifyString(_videoLength);
            String videoHasVideo = unnullifyString(_videoHasVideo);
            String videoHasAudio = unnullifyString(_videoHasAudio);
            String videoHeight = unnullifyString(_videoHeight);
            String videoWidth = unnullifyString(_videoWidth);
            String videoAudioSamplerate = unnullifyString(_videoAudioSamplerate);
            String videoBitrate = unnullifyString(_videoBitrate);

            // Rotation is read separately because it decides whether width and height swap so they
            // describe the picture as displayed; only 90 and 270 swap, 0 and 180 keep the stored
            // order, and a missing rotation counts as 0.
            String videoRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int videoRotationInt = 0;
            if (videoRotation != null) {
                videoRotationInt = Integer.parseInt(videoRotation);
            } else {
                videoRotationInt = 0;
            }

            // if videoRotation is 90 or 270, swap videoHeight and videoWidth
            if (videoRotationInt == 90 || videoRotationInt == 270) {
                String tempVideoHeight = videoHeight;
                videoHeight = videoWidth;
                videoWidth = tempVideoHeight;
            }

            // use the extracted data
            videoMetaData.setFramecntStr(totalframe);
            // The strings are stored after the swap but before empty values become "0", so
            // videoMetaData can hold empty strings for keys the file lacks.
            videoMetaData.setFramerateStr(framerate);
            videoMetaData.setVideoLengthStr(videoLength);
            videoMetaData.setVideoHasVideoStr(videoHasVideo);
            videoMetaData.setVideoHasAudioStr(videoHasAudio);
            videoMetaData.setVideoHeightStr(videoHeight);
            videoMetaData.setVideoWidthStr(videoWidth);
            videoMetaData.setVideoAudioSampleRateStr(videoAudioSamplerate);
            videoMetaData.setVideoBitrateStr(videoBitrate);

            // Missing numeric values become "0" so the parseInt calls below do not fail on empty
            // text.
            if (totalframe.equals("") || totalframe == null) {
                totalframe = "0";
            }
            if (videoLength.equals("") || videoLength == null) {
                videoLength = "0";
            }
            if (videoHeight.equals("") || videoHeight == null) {
                videoHeight = "0";
            }
            if (videoWidth.equals("") || videoWidth == null) {
                videoWidth = "0";
            }

            // The length is in milliseconds, as METADATA_KEY_DURATION reports it.
            int totalframeI = Integer.parseInt(totalframe);
            int videoLengthI = Integer.parseInt(videoLength);
            int videoHeightI = Integer.parseInt(videoHeight);
            int videoWidthI = Integer.parseInt(videoWidth);

            // These become the dimensions sent to the compressor unless a crop later replaces
            // them.
            selectedVideoW = videoWidthI;
            selectedVideoH = videoHeightI;

            Log.d(TAG, "Video Check:Total frames: " + totalframeI + " length:" + videoLengthI + " mSeconds" + " framerate:"
                    + framerate);
            Log.d(TAG, "Video Check: hasVideo: " + videoHasVideo + " hasAudio:" + videoHasAudio);
            Log.d(TAG, "Video Check:VideoH: " + videoHeight + " VideoW:" + videoWidth);
            Log.d(TAG, "Video Check:AudioSamplerate: " + videoAudioSamplerate + " VideoBitrate:" + videoBitrate);

            // if video is shorter than 2 sec. then cancel
            if (videoLengthI < 2000) {
                // Under 2000 ms the pick is rejected: the notice is shown twice (toast and message
                // line), and deleteSelectedFile removes the file with its derived files and draws
                // a new name.
                Toast.makeText(context, context.getString(R.string.select_longer_video),
                        Toast.LENGTH_SHORT).show();
                addNewMsg(context.getString(R.string.select_longer_video));
                deleteSelectedFile();
                return false;
            }

            // if videoLength is more than 30 seconds, only the first 30 seconds are kept
            if (videoLengthI > 1000 * 30) {
                // Nothing is cut here; the trim task started after the save receives the length.
                // In this branch the video-track and audio-track checks are skipped.
                Toast.makeText(context, context.getString(R.string.trimmed_first_30_seconds), Toast.LENGTH_SHORT).show();
                addNewMsg(context.getString(R.string.trimmed_first_30_seconds));
            } else {
                // check video has video
                if (!videoHasVideo.equals("yes")) {
                    // A file without a video track only warns and the method still returns true;
                    // the audio check runs only when a video track is reported.
                    Toast.makeText(context, context.getString(R.string.video_not_supported), Toast.LENGTH_SHORT).show();
                } else {
                    // check if the video has audio
                    if (!videoHasAudio.equals("yes")) {
                        Toast.makeText(context, context.getString(R.string.video_with_audio_better),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // warn if video height and width ratio is beyond 1:3 or 3:1
            float videoHeightWidthRatio = (float) videoHeightI / (float) videoWidthI;
            // Height divided by width: 1920/1080 ≈ 1.78 passes, 2400/720 ≈ 3.33 warns "too tall",
            // 720/2400 = 0.3 warns "too wide". With width 0 the float division gives Infinity,
            // which warns "too tall", or NaN for 0/0, which triggers neither warning.
            if (videoHeightWidthRatio > 3) {
                Toast.makeText(context, context.getString(R.string.video_too_tall), Toast.LENGTH_SHORT).show();
            } else if (videoHeightWidthRatio < 0.34f) {
                Toast.makeText(context, context.getString(R.string.video_too_wide), Toast.LENGTH_SHORT).show();
            }

            // warn if lower edge is below 720px
            int lowerEdge = Math.min(videoHeightI, videoWidthI);
            // The shorter side decides: 1280x720 passes because 720 is not below 720, while
            // 854x480 warns.
            if (lowerEdge < 720) {
                Toast.makeText(context, context.getString(R.string.video_resolution_too_low), Toast.LENGTH_SHORT)
                        .show();
            }
            // release declares IOException here, so a failure is rethrown unchecked to the picker
            // callback.
            try {
                retriever.release();
            } catch (IOException e) {
                // Handle the IOException
                throw new RuntimeException(e);
            }
        } else {
            return false;
        }

        return true;

    }

    /**
     * Replaces the current main file with a copy of videoUri under a fresh random name and
     * validates it. Returns 1 when the copy succeeds and extractMetaData accepts it, 0 when there
     * is no URI, the copy fails or validation fails; on a validation failure the copy is deleted
     * again.
     */
    private int saveSelectedFile() {
        if (videoUri != null) {
            // Removes the previous main file, its cropped variants and all other non-main temp
            // files before the new copy is written.
            deleteSelectedFile();

            // when new file, generate new file name
            reset_video_file_name();
            // Save the selected video file
            boolean isSaveSuccess = FileUtils.saveFileFromUriToInternalStorage(context, videoUri,
                    internalFileHandler.DIR_POST_TEMP, videoFileName);
            if (isSaveSuccess == true) {
                // A new original with no crop: createNewPost later asks editPipeLine for the file
                // to post, so a crop applied to the previous video must not carry over.
                editPipeLine.originalVideoFileName = videoFileName;
                editPipeLine.appliedCropOperation = "";
                Log.d(TAG, "The video file saved " + videoFileName);

                // extract meta data
                boolean validVideoFlag = true;
                validVideoFlag = extractMetaData();

                if (validVideoFlag == false) {
                    Log.d(TAG, "The video is Invalid! Some Error occured " + videoFileName);
                    deleteSelectedFile();
                    return 0;
                }

            } else {
                Log.e(TAG, "error while saving the video");
                return 0;
            }

        } else {
            return 0;
        }
        return 1;
    }

    /**
     * Starts a background trim of the current video into "trimmed_" + name in the same folder.
     * onTrimmerCompleteAtEdit then swaps it in under the original name. Returns 1 once the task is
     * started, 0 if starting it throws.
     */
    private int trim30AndReplaceFile(int videoLength) {
        String fileName = videoFileName;
        if (fileName != null) {
            try {
                // A previous trim is cancelled first so only one task writes a "trimmed_" file at
                // a time; an exception from cancel is ignored.
                if (videoTrimmerTask != null) {
                    try {
                        videoTrimmerTask.cancel(true);
                    } catch (Exception ex) {
                    }

                }
                // The progress bar and overlay are handed to the task together with this fragment
                // as the completion listener.
                videoTrimmerTask = new VideoTrimmerTask(UEFprogressBar, UEFoverlay, this);
                // Arguments in order: source path in DIR_POST_TEMP, target path "trimmed_" plus
                // the name in the same folder, the bare name, and the length in milliseconds as
                // text.
                videoTrimmerTask.execute(
                        internalFileHandler.getFullPath(internalFileHandler.DIR_POST_TEMP, fileName),
                        internalFileHandler.internalStorageDir.getAbsolutePath() + "/"
                                + internalFileHandler.DIR_POST_TEMP + "/" + "trimmed_" + fileName,
                        fileName,
                        String.valueOf(videoLength));

            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            return 0;
        }

        return 1;
    }

    /**
     * On a result starting with "success" and an existing "trimmed_" file, the original is
     * replaced by the trimmed file under the same name, so videoFileName stays valid and crop and
     * post use the trimmed content; the player then reloads it. Success without a trimmed file
     * changes nothing. Any other result deletes the original, leaving no main file to crop or
     * post.
     */
    @Override
    public void onTrimmerCompleteAtEdit(String res, String edited_video_file_name,
            String inputPath) {
        if (res.startsWith("success")) {
            boolean isFileExist = internalFileHandler.isExists(internalFileHandler.DIR_POST_TEMP,
                    "trimmed_" + edited_video_file_name);
            if (isFileExist == true) {
                // The original is deleted first so the move can take over its name.
                internalFileHandler.deleteFile(internalFileHandler.DIR_POST_TEMP, edited_video_file_name);

                // move "trimmed_"+edited_video_file_name to
                // edited_video_file_name
                IFH.moveFileFullPath(
                        internalFileHandler.getFullPath(internalFileHandler.DIR_POST_TEMP,
                                "trimmed_" + edited_video_file_name),
                        internalFileHandler.internalStorageDir.getAbsolutePath() + "/"
                                + internalFileHandler.DIR_POST_TEMP + "/" +
                                edited_video_file_name);
                playVideo(edited_video_file_name);

            }
        } else {
            internalFileHandler.deleteFile(internalFileHandler.DIR_POST_TEMP, edited_video_file_name);
        }
    }

    /**
     * True when the current main file exists in DIR_POST_TEMP; extractMetaData and createNewPost
     * use it as their first gate.
     */
    private boolean isExistVideoFile() {
        return internalFileHandler.isExists(internalFileHandler.DIR_POST_TEMP, videoFileName);
    }

    /**
     * Deletes the main file, its possible cropped variants and every other non-main temp file,
     * then draws a new name. Returns 1 only if the main file existed; the variants and other files
     * are removed even when it did not.
     */
    private int deleteSelectedFile() {
        boolean isDeleted = false;
        if (isExistVideoFile() == true) {
            Log.d(TAG, "deleting file" + videoFileName);
            internalFileHandler.deleteFile(internalFileHandler.DIR_POST_TEMP, videoFileName);
            isDeleted = true;
        }

        // The ratio pairs match the crop buttons, with 0_0 first; each variant is named
        // "cropped_W_H_" plus the main name, e.g. "cropped_9_16_" + videoFileName.
        String[] arRatioW = { "0", "9", "3", "1", "4", "16" };
        String[] arRatioH = { "0", "16", "4", "1", "3", "9" };
        for (int i = 0; i < arRatioW.length; i++) {
            String next_cropped_file_name = "cropped_" + arRatioW[i]
                    + "_" + arRatioH[i] + "_" + videoFileName;
            Log.d(TAG, "let cropped file: " + next_cropped_file_name);

            if (internalFileHandler.isExists(internalFileHandler.DIR_POST_TEMP,
                    next_cropped_file_name)) {
                Log.d(TAG, "deleting cropped file " + next_cropped_file_name);
                internalFileHandler.deleteFile(internalFileHandler.DIR_POST_TEMP,
                        next_cropped_file_name);
            }
        }

        deleteAllFileOtherThanVideo();

        // The new name is drawn only after the cleanup, because the loop above needs the old name
        // to find the variants.
        reset_video_file_name();

        if (isDeleted == true) {
            return 1;
        } else {
            return 0;
        }

    }

    /**
     * Keeps only files whose names start with "edited_" and end with ".mp4" in DIR_POST_TEMP and
     * deletes everything else, including "cropped_" and "trimmed_" files. Always returns 0.
     */
    private int deleteAllFileOtherThanVideo() {
        java.util.List<String> arTempFiles = internalFileHandler.getAllFiles(internalFileHandler.DIR_POST_TEMP, false);
        for (String eachFileName : arTempFiles) {
            if (eachFileName.startsWith("edited_") && eachFileName.endsWith(".mp4")) {
                Log.d(TAG, "Main video File " + eachFileName);
            } else {
                Log.d(TAG, "NOT main video File " + eachFileName + "deleting");
                internalFileHandler.deleteFile(internalFileHandler.DIR_POST_TEMP, eachFileName);
            }
        }

        return 0;
    }

    /**
     * Empties DIR_POST_TEMP completely; the picker callback calls it before saving a new pick.
     * Always returns 0.
     */
    private int deleteAllEditingFiles() {
        java.util.List<String> arTempFiles = internalFileHandler.getAllFiles(internalFileHandler.DIR_POST_TEMP, false);
        for (String eachFileName : arTempFiles) {
            internalFileHandler.deleteFile(internalFileHandler.DIR_POST_TEMP, eachFileName);
        }

        return 0;
    }

    private void nsfwCheckOnButtonPress() {
        String editedFileName = editPipeLine.getFileNameAfterCrop();
        internalFileHandler.createSubdirectoryInInternalStorage(
                internalFileHandler.DIR_POST_TEMP, editedFileName + "_frames");
        extractFrames(editedFileName);
    }

    /**
     * First step of the posting chain: creates a sticky notification whose id gets a random
     * numeric suffix, then extracts frames from DIR_POSTING/<name> into "<name>_frames/" there,
     * the folder createNewPost has just made. The task reports through
     * onFrameExtractionCompleteAtEdit; if starting it throws, the notification is completed at
     * once.
     */
    private void extractFrames(String fileName) {
        // Start the FrameExtractionTask
        // add notification
        stickyNotification = new StickyNotificationManager(context,
                "newPost" + RandomNumberGenerator.generateSecureRandomInt(),
                context.getString(R.string.posting_video),
                context.getString(R.string.dont_close_app),
                R.drawable.baseline_upload_24_blue,
                fileName);

        try {
            VideoFrameExtractionTask videoFrameTask = new VideoFrameExtractionTask(this, context);
            videoFrameTask.execute(
                    internalFileHandler.getFullPath(internalFileHandler.DIR_POSTING, fileName),
                    internalFileHandler.internalStorageDir.getAbsolutePath() + "/"
                            + internalFileHandler.DIR_POSTING + "/" + fileName + "_frames/",
                    fileName);
        } catch (Exception e) {
            e.printStackTrace();
            stickyNotification.completeProgress(fileName);
        }
    }

    /**
     * Scores the extracted frames of the file in DIR_POSTING; the scores arrive in
     * onSFWCompleteAtEdit. If starting the task throws, only the stack trace is printed.
     */
    private void startSFWCheck(String editedFileName) {
        Log.d(TAG, "starting SFW Check for " + editedFileName);
        // start SFW Check
        try {
            VideoSFWTask sfwTask = new VideoSFWTask(this, context);

            sfwTask.execute(internalFileHandler.getFullPath(internalFileHandler.DIR_POSTING, editedFileName),
                    internalFileHandler.internalStorageDir.getAbsolutePath() + "/"
                            + internalFileHandler.DIR_POSTING + "/" + editedFileName + "_frames/",
                    editedFileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success moves the chain on to SFW scoring and shows 15 % progress; otherwise removes the
     * frames and edit files for this name and ends the notification.
     */
    @Override
    public void onFrameExtractionCompleteAtEdit(String result, String filename) {
        Log.d(TAG, "FrameExtractionCompleted res:" + result);
        if (result.startsWith("success")) {
            startSFWCheck(filename);
            stickyNotification.updateProgress(15, filename);
        } else {
            // delete frames
            cleanUp.cleanUpGeneratedFrames(filename);
            cleanUp.cleanUpAllVideoEditFiles(filename);
            stickyNotification.completeProgress(filename);
        }
    }

    /**
     * Persists the per-frame scores and their total as "<name>_sfwArr.txt" and
     * "<name>_sfwScore.txt" in DIR_POSTING, which postAfterCompression reads back for the post
     * JSON. A safe decision moves on to compression at 25 %; otherwise the user is notified and
     * the edit files are removed.
     */
    @Override
    public void onSFWCompleteAtEdit(float[] sfwScore, String fileName) {
        Log.d(TAG, "SFWTaskCompleted filename:" + fileName + " sfwSCore:"
                + ArrayUtils.floatArray2String(sfwScore));

        String DIR = internalFileHandler.DIR_POSTING;

        // Write sfw scores to file
        internalFileHandler.writeToFile(DIR, fileName + "_sfwArr.txt",
                ArrayUtils.floatArray2String(sfwScore));

        SfwDecidability sfwDecidabilityHelper = new SfwDecidability();
        float totalScore = sfwDecidabilityHelper.totalScore(sfwScore);
        boolean decision = sfwDecidabilityHelper.isVideoSafe(totalScore);

        internalFileHandler.writeToFile(DIR, fileName + "_sfwScore.txt",
                String.valueOf(totalScore));
        Log.d(TAG, "Writting SFW to file: " + fileName + "_sfwScore.txt" + " and "
                + fileName + "_sfwArr.txt");

        if (decision == true) {
            stickyNotification.updateProgress(25, fileName);
            compressVideo(fileName);
        } else {
            Log.d(TAG, "SFW check failed");
            stickyNotification.completeProgress(fileName);
            NotificationHelper nh = new NotificationHelper(context);
            nh.createNotification("Sorry! Failed to post this video. ",
                    " Please try posting a different video", "", false);

            cleanUp.cleanUpAllVideoEditFiles(fileName);
        }
        // The frames are removed whatever the decision, since nothing after scoring reads them.
        cleanUp.cleanUpGeneratedFrames(fileName);
    }

    /**
     * Compresses DIR_POSTING/<name> into "compressed_<name>" with a watermark, passing
     * selectedVideoW/H as text; those fields are read at this moment, so they reflect whatever
     * video the editor holds when this callback runs. Exceptions only print a stack trace.
     */
    private void compressVideo(String editedFileName) {
        Log.d(TAG, "Compressing Video:" + editedFileName);
        try {
            // The watermark image is copied from the app assets into internal storage, and the
            // returned path is handed to the compressor.
            String wmFileName = "offline_nobg_golden_ratio_512x512_eEE.png";
            String watermarkFilePath = AssetUtils.copyAssetFileToInternalStorage(context, wmFileName);

            VideoCompressorTask compressTask = new VideoCompressorTask(this);
            compressTask.execute(
                    internalFileHandler.getFullPath(internalFileHandler.DIR_POSTING, editedFileName),
                    internalFileHandler.internalStorageDir.getAbsolutePath() + "/"
                            + internalFileHandler.DIR_POSTING + "/" + "compressed_" + editedFileName,
                    editedFileName, String.valueOf(selectedVideoW), String.valueOf(selectedVideoH),
                    watermarkFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At 80 % hands the dimensions reported by the compressor to generateLQVideo; on failure ends
     * the notification and removes the edit files.
     */
    @Override
    public void onCompressCompleteAtEdit(long compressedW, long compressedH, String result, String editedFileName) {
        Log.d(TAG, "compression complete. res:" + result);
        if (result.startsWith("success")) {
            stickyNotification.updateProgress(80, editedFileName);

            generateLQVideo(editedFileName, compressedW, compressedH);
        } else {

            stickyNotification.completeProgress(editedFileName);

            cleanUp.cleanUpAllVideoEditFiles(editedFileName);
        }

    }

    /**
     * Creates a lower-quality copy "lQ_" + name only when get_optimal_res gives a size different
     * from the compressed one. Otherwise posting goes straight on, with no LQ entry.
     */
    private void generateLQVideo(String editedFileName, long compressedW, long compressedH) {

        // check if compress is necessary
        long[] lq_res = VideoDimensionUtil.get_optimal_res(compressedW, compressedH,
                VideoDimensionUtil.LQ_MAX);
        // When get_optimal_res with LQ_MAX returns the compressed size unchanged, no copy is made
        // and the compressed dimensions are passed as both full and LQ size; postAfterCompression
        // then finds no "lQ_" file and lists none in the post.
        if (lq_res[0] == compressedW && lq_res[1] == compressedH) {
            // no need to compress
            stickyNotification.updateProgress(95, editedFileName);
            postAfterCompression(editedFileName, compressedW, compressedH, compressedW, compressedH);
        } else {
            try {
                VideoLQGenTask compressTask = new VideoLQGenTask(this);

                compressTask.execute(
                        internalFileHandler.getFullPath(internalFileHandler.DIR_POSTING,
                                "compressed_" + editedFileName),
                        internalFileHandler.internalStorageDir.getAbsolutePath() + "/"
                                + internalFileHandler.DIR_POSTING + "/" + "lQ_" + editedFileName,
                        editedFileName, String.valueOf(compressedW), String.valueOf(compressedH));
            } catch (Exception e) {
                e.printStackTrace();
                stickyNotification.completeProgress(editedFileName);
                cleanUp.cleanUpAllVideoEditFiles(editedFileName);
            }
        }

    }

    /**
     * On success posts at 95 % with the full and lower-quality dimensions the task reports; the
     * compressed and LQ file names it reports are not used, because postAfterCompression rebuilds
     * them from the edited name.
     */
    @Override
    public void onLQGenCompleteAtEdit(String result, String editedFileName, String compressedFileName,
            String lqFileName, long videoWidth, long videoHeight, long lq_videoWidth, long lq_videoHeight) {
        Log.d(TAG, "LQ Gen complete. res:" + result);
        if (result.startsWith("success")) {
            stickyNotification.updateProgress(95, editedFileName);
            postAfterCompression(editedFileName, videoWidth, videoHeight, lq_videoWidth, lq_videoHeight);
        } else {
            stickyNotification.completeProgress(editedFileName);

            cleanUp.cleanUpAllVideoEditFiles(editedFileName);
        }
    }

    /**
     * Runs when the upload animation ends. Requires the main file and the crop-aware name from
     * editPipeLine; that file moves from DIR_POST_TEMP to DIR_POSTING with "<name>_desc.txt" and
     * "<name>_ts.txt" beside it, a "<name>_frames" folder is created and extractFrames starts the
     * chain. A missing crop-aware file turns the button red; a missing main file does nothing.
     */
    private void createNewPost(View view) {
        boolean isFileExist = isExistVideoFile();
        if (isFileExist == true) {
            savePostButton.setActivated(false);
            savePostButton.setBackgroundColor(Color.BLACK);
            String editedFileName = editPipeLine.getFileNameAfterCrop();
            Log.d(TAG, "editedFileName:" + editedFileName);

            isFileExist = internalFileHandler.isExists(internalFileHandler.DIR_POST_TEMP,
                    editedFileName);
            if (isFileExist) {
                TextInputEditText ed = view.findViewById(R.id.UEFVideoDescriptionInput);
                // Appending "" converts the field's editable text into a String.
                String description = ed.getText() + "";

                // move the file to postings folder
                internalFileHandler.moveFile(
                        internalFileHandler.getPath(
                                new File(internalFileHandler.internalStorageDir, internalFileHandler.DIR_POST_TEMP)),
                        internalFileHandler.getPath(
                                new File(internalFileHandler.internalStorageDir, internalFileHandler.DIR_POSTING)),
                        editedFileName);
                // The side files are keyed by the posted file name, so postAfterCompression can
                // read the description back at the end of the chain.
                internalFileHandler.writeToFile(internalFileHandler.DIR_POSTING, editedFileName + "_desc.txt",
                        description);
                internalFileHandler.writeToFile(internalFileHandler.DIR_POSTING, editedFileName + "_ts.txt",
                        TimeUtil.getTimeStampMillisString());
                internalFileHandler.createSubdirectoryInInternalStorage(internalFileHandler.DIR_POSTING,
                        editedFileName + "_frames");
                extractFrames(editedFileName);
                // The description field is cleared only after the chain has started.
                ed.setText("");
            } else {
                Log.e(TAG, "error while saving the video");
                savePostButton.setBackgroundColor(Color.RED);
            }
            savePostButton.setActivated(true);
        }

    }

    /**
     * Replaces an empty string with "0"; any other text, whitespace included, is returned
     * unchanged.
     */
    private String fill_0_if_empty(String val_str) {
        if (val_str.equals("")) {
            return "0";
        } else {
            return val_str;
        }

    }

    /**
     * Builds the post JSON, signs it with JsonSign and stores it in DIR_POSTING under the
     * signature's "msg" value, which is also returned as the post id. The files array always holds
     * the main video, then the LQ video when LQ_fileName is non-empty, then the channel logo when
     * the profile has one. Any exception returns "", which postAfterCompression treats as failure.
     */
    private String createPostJSON(String editedFileName, String LQ_fileName, String description, String sfwScoreArr,
            String sfwScore,
            long compressedW, long compressedH,
            long lqW, long lqH, long videoFileSize, long lQ_videoSize) {

        // current timestamp
        long creation_date_64 = System.currentTimeMillis();

        String version = "1.0";

        try {
            String channel_id = profile.getPubKfromStorageB64x();
            String channel_name = profile.getChannelName();
            String channel_description = profile.getChannelDescription();
            String channel_logo = profile.getChannelLogoFileName();

            JSONObject jsonLogoFileDetailsObj = new JSONObject();
            // The logo entry is filled only when the profile names a logo file; its size is read
            // from DIR_PROFILE.
            if (!channel_logo.equals("")) {
                jsonLogoFileDetailsObj.put("id", channel_logo);
                jsonLogoFileDetailsObj.put("type", "channel_logo");
                jsonLogoFileDetailsObj.put("description", "file desc");
                jsonLogoFileDetailsObj.put("size", internalFileHandler.getFileSize(
                        internalFileHandler.DIR_PROFILE, channel_logo));
            }
            // get file details
            // total length
            String videoLengthStr = String.valueOf(Math.min(videoMetaData.videoLength, 30 * 1000));
            // The duration above is capped at 30000 ms: a 45000 ms source gives 30000, a 12000 ms
            // one gives 12000; both video entries use this value.
            String videoWidthStr = fill_0_if_empty(Long.toString(compressedW));
            String videoHeightStr = fill_0_if_empty(Long.toString(compressedH));
            String lQVideoWidthStr = fill_0_if_empty(Long.toString(lqW));
            String lQVideoHeightStr = fill_0_if_empty(Long.toString(lqH));
            String videoSizeStr = fill_0_if_empty(Long.toString(videoFileSize));
            String lQvideoSizeStr = fill_0_if_empty(Long.toString(lQ_videoSize));

            // create JSON for LQ Video file
            JSONObject jsonLQFileObj = new JSONObject();
            if (!LQ_fileName.equals("")) {
                jsonLQFileObj.put("id", LQ_fileName);
                jsonLQFileObj.put("type", "videoLQ");
                jsonLQFileObj.put("description", "fd");
                // The size and dimension strings are converted back to Long so the JSON holds
                // numbers.
                jsonLQFileObj.put("size", Long.valueOf(lQvideoSizeStr));
                jsonLQFileObj.put("duration", Long.valueOf(videoLengthStr));
                jsonLQFileObj.put("width", Long.valueOf(lQVideoWidthStr));
                jsonLQFileObj.put("height", Long.valueOf(lQVideoHeightStr));
            }

            // create JSON object
            JSONObject post = new JSONObject();
            post.put("version", version);
            post.put("channel_id", channel_id);
            post.put("channel_name", channel_name);
            post.put("channel_description", channel_description);
            post.put("channel_logo", channel_logo);
            post.put("post_title", "new post");
            post.put("post_description", description);
            post.put("post_date", creation_date_64);
            post.put("post_type", "short_vid");

            JSONObject sfw_json = new JSONObject();
            // sfwScoreArr must parse as a JSON array and sfwScore as a double; otherwise the catch
            // below returns "".
            JSONArray sfwArr = new JSONArray(sfwScoreArr);
            sfw_json.put("sfwArr", sfwArr);
            sfw_json.put("sfwScore", Double.parseDouble(sfwScore));
            post.put("sfw", sfw_json);

            JSONArray filesArray = new JSONArray();
            JSONObject jsonFileObj = new JSONObject();
            jsonFileObj.put("id", editedFileName);
            jsonFileObj.put("type", "video");
            jsonFileObj.put("description", "fd");
            jsonFileObj.put("size", Long.valueOf(videoSizeStr));
            jsonFileObj.put("duration", Long.valueOf(videoLengthStr));
            jsonFileObj.put("width", Long.valueOf(videoWidthStr));
            jsonFileObj.put("height", Long.valueOf(videoHeightStr));
            filesArray.put(jsonFileObj);

            if (!LQ_fileName.equals("")) {
                filesArray.put(jsonLQFileObj);
            }
            if (!channel_logo.equals("")) {
                filesArray.put(jsonLogoFileDetailsObj);
            }

            post.put("files", filesArray);

            // signJson returns the signed JSON as text, which is parsed again to read its "sign"
            // object.
            String strSignedPostJson = JsonSign.signJson(context, 3, post.toString());

            JSONObject signedPostJson = new JSONObject(strSignedPostJson);
            JSONObject signObjFromSignedJson = signedPostJson.getJSONObject("sign");
            // sign.msg names both the new folder in DIR_POSTING and the JSON file inside it; that
            // file receives the signed JSON with keys sorted recursively, and the channel logo is
            // copied next to it.
            String postFileId = signObjFromSignedJson.getString("msg");

            // create folder
            internalFileHandler.createSubdirectoryInInternalStorage(internalFileHandler.DIR_POSTING, postFileId);

            // write to file
            internalFileHandler.writeToFile(internalFileHandler.DIR_POSTING + "/" + postFileId, postFileId,
                    JsonSorter.sortJsonByKeysRecursively(signedPostJson.toString()));

            // copy channel logo into the post folder
            internalFileHandler.copyFile(
                    internalFileHandler.getPath(
                            new File(internalFileHandler.internalStorageDir, internalFileHandler.DIR_PROFILE))
                            + "/"
                            + channel_logo,
                    internalFileHandler.getPath(
                            new File(internalFileHandler.internalStorageDir, internalFileHandler.DIR_POSTING))
                            + "/"
                            + postFileId + "/" + channel_logo);

            // return post id
            return postFileId;

        } catch (Exception e) {
            // Any failure above, from profile reads through signing and file writes, ends here
            // with an empty id.
            Log.e(TAG, "error while creating post metadata");
            return "";
        }
    }

    /**
     * Last step of the chain. Both videos are renamed to their SHA-256 checksum strings plus
     * ".mp4", their sizes are taken and createPostJSON writes the signed post. The files then move
     * into DIR_POSTING/<id>, that folder moves to DIR_POST/<id>, a database row is inserted and
     * "new_self_post" is broadcast with the id.
     */
    private void postAfterCompression(String editedFileName, long compressedW, long compressedH,
            long lq_compressedW, long lq_compressedH) {

        String compressedFileName = "compressed_" + editedFileName;
        String postDir = internalFileHandler.DIR_POSTING;

        // These side files were written earlier in the chain by createNewPost and
        // onSFWCompleteAtEdit.
        String description = internalFileHandler.readFromTextFile(postDir, editedFileName + "_desc.txt");
        String sfwArrayStr = internalFileHandler.readFromTextFile(postDir, editedFileName + "_sfwArr.txt");
        String sfwScoreStr = internalFileHandler.readFromTextFile(postDir, editedFileName + "_sfwScore.txt");

        String compressedFileChecksum = "";
        File compressedFile = new File(
                new File(internalFileHandler.internalStorageDir, internalFileHandler.DIR_POSTING),
                compressedFileName);

        // calculate checksum of the compressed file
        compressedFileChecksum = editedFileName + "-" + "SHA256" + "-" + "hash";

        // If hashing fails the placeholder set above is kept, so the file becomes
        // "<name>-SHA256-hash.mp4".
        try {
            compressedFileChecksum = ChecksumCalculator.calculateChecksumFileBase64x(compressedFile, "SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Handle NoSuchAlgorithmException separately
            Log.e(TAG, "error while saving the video: no such algorithm");
        } catch (IOException e) {
            // Handle IOException separately
            Log.e(TAG, "error while saving the video:IO exception");
        }

        String checksumFileName = compressedFileChecksum + ".mp4";
        File checksumFile = new File(
                new File(internalFileHandler.internalStorageDir, internalFileHandler.DIR_POSTING),
                checksumFileName);

        // rename compressed file to its checksum
        compressedFile.renameTo(checksumFile);

        // lQ File
        String lQ_fileName = "lQ_" + editedFileName;
        // The LQ file gets the same treatment, with "lQ_<name>-SHA256-hash" as its placeholder.
        String lQ_fileChecksum = "";
        File lQ_file = new File(
                new File(internalFileHandler.internalStorageDir, internalFileHandler.DIR_POSTING),
                lQ_fileName);

        lQ_fileChecksum = "lQ_" + editedFileName + "-" + "SHA256" + "-" + "hash";
        try {
            lQ_fileChecksum = ChecksumCalculator.calculateChecksumFileBase64x(lQ_file,
                    "SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Handle NoSuchAlgorithmException separately
            Log.e(TAG, "error while saving the video: no such algorithm");
        } catch (IOException e) {
            // Handle IOException separately
            Log.e(TAG, "error while saving the video:IO exception");
        }

        String lQ_checksumFileName = lQ_fileChecksum + ".mp4";
        // hasLQ is taken before the rename below moves "lQ_<name>" away; when no LQ copy was made,
        // the post lists no LQ file.
        boolean hasLQ = lQ_file.exists();
        File lQ_checksumFile = new File(
                new File(internalFileHandler.internalStorageDir, internalFileHandler.DIR_POSTING),
                lQ_checksumFileName);

        lQ_file.renameTo(lQ_checksumFile);

        // Sizes are read under the checksum names, after both renames.
        long videoSize = internalFileHandler.getFileSize(internalFileHandler.DIR_POSTING,
                checksumFileName);
        long lQ_videoSize = internalFileHandler.getFileSize(internalFileHandler.DIR_POSTING,
                lQ_checksumFileName);

        // create post id from json
        String postFileId = createPostJSON(checksumFileName, hasLQ ? lQ_checksumFileName : "", description, sfwArrayStr,
                sfwScoreStr, compressedW, compressedH,
                lq_compressedW, lq_compressedH, videoSize, lQ_videoSize);
        // An empty id means the post JSON failed: nothing is moved or stored, as on the other
        // failures of this chain.
        if (postFileId.equals("")) {
            stickyNotification.completeProgress(editedFileName);
            cleanUp.cleanUpAllVideoEditFiles(editedFileName);
            return;
        }

        // move the files into the post folder
        internalFileHandler.moveFile(
                internalFileHandler.getPath(
                        new File(internalFileHandler.internalStorageDir, internalFileHandler.DIR_POSTING)),
                internalFileHandler.getPath(
                        new File(internalFileHandler.internalStorageDir, internalFileHandler.DIR_POSTING)) + "/"
                        + postFileId,
                checksumFileName);
        // Both file moves happen before the folder move, so the videos travel with the JSON and
        // the logo into DIR_POST/<id>; the LQ move is attempted whether or not an LQ file exists.
        internalFileHandler.moveFile(
                internalFileHandler.getPath(
                        new File(internalFileHandler.internalStorageDir, internalFileHandler.DIR_POSTING)),
                internalFileHandler.getPath(
                        new File(internalFileHandler.internalStorageDir, internalFileHandler.DIR_POSTING)) + "/"
                        + postFileId,
                lQ_checksumFileName);

        // move post from posting to post

        internalFileHandler
                .moveFolder(
                        internalFileHandler.getPath(new File(internalFileHandler.internalStorageDir,
                                internalFileHandler.DIR_POSTING))
                                + "/" + postFileId,
                        internalFileHandler
                                .getPath(new File(internalFileHandler.internalStorageDir, internalFileHandler.DIR_POST))
                                + "/" + postFileId);

        // other details
        PostDBManager postDBManager = new PostDBManager(context);
        // The row keeps at most the first 42 characters of the description: a 100-character text
        // keeps characters 0 to 41, a 10-character one stays whole.
        postDBManager.open();
        postDBManager.insert1PostOnReceive(
                postFileId,
                description.substring(0, Math.min(description.length(), 42)),
                profile.getPubKfromStorageB64x(),
                "", TimeUtil.getTimeStampMillisString(),
                "Shorts", "", "posted", sfwScoreStr);

        postDBManager.close();

        // broadcast for myPosts feed
        LocalBroadcast.sendLocalBroadcast(context, "new_self_post", "new_self_post_key", postFileId);

        // The success notification shows the full description.
        NotificationHelper nh = new NotificationHelper(context);
        nh.createNotification(context.getString(R.string.post_success_msg),
                description, "", false);

        // Removes the remaining edit files for this name and the LQ file under its checksum name.
        cleanUp.cleanUpAllVideoEditFiles(editedFileName);
        cleanUp.cleanUpLQVideoFile(lQ_checksumFileName);

        if (savePostButton != null) {
            savePostButton.setBackgroundColor(Color.GREEN);
        }
        stickyNotification.completeProgress(editedFileName);
    }

    /**
     * Shows a file from DIR_POST_TEMP in the player and reveals the editing menus; a missing file
     * leaves the UI unchanged. Playback starts in the prepared listener installed by the picker
     * callback.
     */
    private void playVideo(String videoFileName) {
        String fullVideoPath = "";
        if (internalFileHandler.isExists(internalFileHandler.DIR_POST_TEMP,
                videoFileName)) {
            fullVideoPath = internalFileHandler.getFullPath(internalFileHandler.DIR_POST_TEMP,
                    videoFileName);
        } else {
            return;
        }
        UEFVideoViewBtn.setVisibility(View.GONE);
        UEFvideoView.setVisibility(View.VISIBLE);
        UEFvideoView.setVideoPath(fullVideoPath);
        showHideBottomMenu(true);
    }

    /**
     * Removes every dynamic button from the sub-menu row.
     */
    private void clearSubMenu() {
        UEFBottomSubMenuLinLay.removeAllViews();

    }

    /**
     * Adds six buttons in the order original, 9:16, 3:4, 1:1, 4:3, 16:9; each calls cropVideo with
     * its ratio, and 0:0 stands for the uncropped original.
     */
    private void openCropSubMenu() {
        CardView cs_orig_btn = createCropButton(0, 0);
        CardView cs_9_16_btn = createCropButton(9, 16);
        CardView cs_3_4_btn = createCropButton(3, 4);
        CardView cs_1_1_btn = createCropButton(1, 1);
        CardView cs_4_3_btn = createCropButton(4, 3);
        CardView cs_16_9_btn = createCropButton(16, 9);

        // add crop button listener
        cs_orig_btn.setOnClickListener(v -> cropVideo(0, 0));
        cs_9_16_btn.setOnClickListener(v -> cropVideo(9, 16));
        cs_3_4_btn.setOnClickListener(v -> cropVideo(3, 4));
        cs_1_1_btn.setOnClickListener(v -> cropVideo(1, 1));
        cs_4_3_btn.setOnClickListener(v -> cropVideo(4, 3));
        cs_16_9_btn.setOnClickListener(v -> cropVideo(16, 9));

        UEFBottomSubMenuLinLay.addView(cs_orig_btn);
        UEFBottomSubMenuLinLay.addView(cs_9_16_btn);
        UEFBottomSubMenuLinLay.addView(cs_3_4_btn);
        UEFBottomSubMenuLinLay.addView(cs_1_1_btn);
        UEFBottomSubMenuLinLay.addView(cs_4_3_btn);
        UEFBottomSubMenuLinLay.addView(cs_16_9_btn);
    }

    /**
     * Only an exact "success" applies the crop: the pipeline records "W_H", the cropped size
     * becomes the one sent to the compressor, and the cropped file is played. Any other result
     * keeps the previous crop.
     */
    @Override
    public void onCropCompleteAtEdit(int widthRatio, int heightRatio, long croppedW, long croppedH, String res) {
        if (res.equals("success")) {
            editPipeLine.appliedCropOperation = widthRatio + "_" + heightRatio;
            selectedVideoW = croppedW;
            selectedVideoH = croppedH;
            playVideo("cropped_" + widthRatio + "_" + heightRatio + "_"
                    + videoFileName);
        }
    }

    /**
     * Selects a crop while reusing earlier work: 0:0 restores the original size from videoMetaData
     * and plays the main file; an existing "cropped_W_H_" file plays at once; otherwise a crop
     * task starts and onCropCompleteAtEdit finishes the selection. Example: 9:16 looks for
     * "cropped_9_16_" + videoFileName in DIR_POST_TEMP.
     */
    private void cropVideo(int widthRatio, int heightRatio) {
        if (widthRatio == 0 && heightRatio == 0) {
            Log.d(TAG, "already cropped to " + widthRatio + ":" + heightRatio);
            editPipeLine.appliedCropOperation = "";
            selectedVideoW = Long.parseLong(videoMetaData.getVideoWidthStr());
            selectedVideoH = Long.parseLong(videoMetaData.getVideoHeightStr());

            playVideo(videoFileName);
            return;
        }

        String croppedFileName = "cropped_" + widthRatio + "_" + heightRatio + "_" + videoFileName;
        // check if croppedFileName already exists in file system
        if (internalFileHandler.isExists(internalFileHandler.DIR_POST_TEMP, croppedFileName)) {
            Log.d(TAG, "already cropped to " + widthRatio + ":" + heightRatio);
            editPipeLine.appliedCropOperation = widthRatio + "_" + heightRatio;
            // The size is read from the existing cropped file's own metadata rather than
            // recomputed.
            MediaMetadataRetriever cropped = new MediaMetadataRetriever();
            cropped.setDataSource(internalFileHandler.getFullPath(internalFileHandler.DIR_POST_TEMP, croppedFileName));
            selectedVideoW = Long.parseLong(cropped.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            selectedVideoH = Long.parseLong(cropped.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            playVideo(croppedFileName);
            return;
        }
        VideoCropTask cropTask = null;
        try {
            cropTask = new VideoCropTask(UEFprogressBar, UEFoverlay, this);
            // The task receives the source path, target path, the original width and height
            // strings from videoMetaData (already rotation-swapped) and the ratio as two strings;
            // exceptions while starting it are ignored.
            cropTask.execute(
                    internalFileHandler.getFullPath(internalFileHandler.DIR_POST_TEMP, videoFileName),
                    internalFileHandler.internalStorageDir.getAbsolutePath() + "/"
                            + internalFileHandler.DIR_POST_TEMP + "/" + croppedFileName,
                    videoMetaData.getVideoWidthStr(), videoMetaData.getVideoHeightStr(), (widthRatio + ""),
                    (heightRatio + ""));
        } catch (Exception e) {
        }
    }

    /**
     * Builds a blue rounded card holding an optional ratio icon and a bold white label. The
     * original button (0:0) gets no icon and the localized "original" text with 3 dp on both
     * sides; ratio buttons get the icon, which supplies the left gap, and a "W:H" label with only
     * a right margin.
     */
    private CardView createCropButton(int cs_width_ratio, int cs_height_ratio) {
        CardView cs_btn = new CardView(context);

        FrameLayout.LayoutParams cs_btn_layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cs_btn_layoutParams.gravity = Gravity.CENTER;
        cs_btn_layoutParams.setMargins(OtherUtils.dpToPx(context, 5), OtherUtils.dpToPx(context, 5),
                OtherUtils.dpToPx(context, 5), OtherUtils.dpToPx(context, 5));
        cs_btn.setLayoutParams(cs_btn_layoutParams);
        cs_btn.setClickable(true);
        cs_btn.setCardBackgroundColor(getResources().getColor(R.color.g_blue));
        cs_btn.setRadius(OtherUtils.dpToPx(context, 3));

        LinearLayout cs_btn_container = new LinearLayout(context);
        cs_btn_container.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cs_btn_container.setGravity(Gravity.CENTER);
        cs_btn_container.setOrientation(LinearLayout.HORIZONTAL);

        ImageView cs_imageView = new ImageView(context);
        LinearLayout.LayoutParams cs_img_btnParams = new LinearLayout.LayoutParams(OtherUtils.dpToPx(context, 15),
                OtherUtils.dpToPx(context, 15));
        cs_img_btnParams.setMargins(OtherUtils.dpToPx(context, 3), 0, 0, 0);
        cs_imageView.setLayoutParams(cs_img_btnParams);
        // The ratio is matched as "W:H" text; any ratio without a case leaves the image empty.
        String sizeType = cs_width_ratio + ":" + cs_height_ratio;
        switch (sizeType) {
            case "9:16":
                cs_imageView.setImageResource(R.drawable.asp_9_16);
                break;

            case "3:4":
                cs_imageView.setImageResource(R.drawable.asp_3_4);
                break;

            case "1:1":

                cs_imageView.setImageResource(R.drawable.asp_1_1);
                break;

            case "4:3":

                cs_imageView.setImageResource(R.drawable.asp_4_3);
                break;

            case "16:9":
                cs_imageView.setImageResource(R.drawable.asp_16_9);
                break;

            default:
                break;
        }

        // Only ratio buttons receive the icon, so the original button shows text alone.
        if (!(cs_height_ratio == 0 && cs_width_ratio == 0)) {
            cs_btn_container.addView(cs_imageView);
        }

        TextView cs_text = new TextView(context);
        LinearLayout.LayoutParams cs_text_btnParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (cs_height_ratio == 0 && cs_width_ratio == 0) {

            cs_text.setText(context.getString(R.string.original));
            cs_text_btnParams.setMargins(OtherUtils.dpToPx(context, 3), 0, OtherUtils.dpToPx(context, 3), 0);
        } else {
            cs_text.setText(cs_width_ratio + ":" + cs_height_ratio);
            cs_text_btnParams.setMargins(0, 0, OtherUtils.dpToPx(context, 3), 0);
        }

        cs_text.setLayoutParams(cs_text_btnParams);
        cs_text.setPadding(OtherUtils.dpToPx(context, 5), OtherUtils.dpToPx(context, 5), OtherUtils.dpToPx(context, 5),
                OtherUtils.dpToPx(context, 5));
        cs_text.setTextColor(Color.WHITE);
        cs_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cs_text.setTypeface(null, Typeface.BOLD);

        cs_btn_container.addView(cs_text);
        cs_btn.addView(cs_btn_container);

        // Return the CardView
        return cs_btn;
    }

    /**
     * Handles the picker result. A cancelled pick only hides the overlay. For a returned URI the
     * temp folder is emptied and the file is saved and validated, then either played and trimmed
     * or the editor is reset. The player listeners are installed for each returned pick, whether
     * or not the save succeeded.
     */
    private void registerActivityResult() {
        activityResultLauncherPickVideo = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        editorOutline.setCardBackgroundColor(Color.GRAY);
                        Intent data = result.getData();
                        if (data != null) {
                            videoUri = data.getData();

                            // save file to temporary folder
                            deleteAllEditingFiles();
                            // deleteAllEditingFiles just above removes every temp file of the
                            // previous pick, so the new copy starts from an empty folder.
                            int isSaveSuccess = saveSelectedFile();

                            Log.d(TAG, "isSaveSuccess:" + isSaveSuccess);

                            // check video length
                            int videoLength = videoMetaData.videoLength;
                            // The length in ms taken from videoMetaData just above is used only on
                            // the success path; this first block only logs.
                            if (isSaveSuccess == 1) {
                                Log.d(TAG, "videoLength (ms):" + videoLength);
                                int isCopyTrimSuccess = 0;
                                Log.d(TAG, "isCopyTrimSuccess:" + isCopyTrimSuccess);
                            }

                            if (isSaveSuccess == 1) {
                                playVideo(videoFileName);
                                // The trim starts for each accepted pick, whatever its length; the
                                // video already plays from the untrimmed file and is reloaded once
                                // the trimmed file replaces it.
                                trim30AndReplaceFile(videoLength);
                            } else {
                                // A rejected pick restores the empty editor and hides the overlay
                                // here; on success the overlay is not hidden here, since the
                                // progress bar and overlay were handed to the trim task.
                                clearEditorUI();
                                showHideBottomMenu(false);
                                hideLoadingBar();
                            }

                            // set the seekbar range once the video duration is known
                            UEFvideoView.setOnPreparedListener(mp -> {
                                Log.d(TAG, "duration: " + String.valueOf(UEFvideoView.getDuration()));
                                int videoDuration = UEFvideoView.getDuration();
                                // The bar's max equals the duration in ms, matching the positions
                                // the poll runnable writes and the values passed to seekTo.
                                seekBar.setMax(videoDuration);
                                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    @Override
                                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                        if (fromUser) { // Only seek when the user is dragging the SeekBar
                                            // Because only user drags seek, the runnable's
                                            // programmatic setProgress calls never move playback.
                                            UEFvideoView.seekTo(progress);

                                            // Resume playback if paused
                                            if (!UEFvideoView.isPlaying()) {
                                                UEFvideoView.start();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                        // Called when the user starts dragging the SeekBar
                                        seekBar.setAlpha(1f);
                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {
                                        // Called when the user stops dragging the SeekBar
                                        seekBar.setAlpha(0.7f);

                                    }
                                });

                                // Playback begins as soon as the player is prepared, including
                                // each time playVideo loads a new path.
                                mp.start();
                            });

                            // when video ends replay it
                            UEFvideoView.setOnCompletionListener(mp -> {
                                mp.seekTo(0);
                                mp.start();
                            });

                            // on error ignore error

                            UEFvideoView.setOnErrorListener((mp, what, extra) -> {
                                // Ignore the error by returning true
                                return true;
                            });
                        }
                    } else {
                        // A cancelled or failed pick only removes the overlay; the current video
                        // and its files are kept.
                        hideLoadingBar();
                    }
                });
    }
}
