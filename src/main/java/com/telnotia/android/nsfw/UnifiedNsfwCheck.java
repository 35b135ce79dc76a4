/*
 * Background task that scans a whole video for explicit frames and reports "Safe! ", "Not safe!"
 * or "Error" to the UI. doInBackground works out a frame rate and builds a fixed list of offsets
 * to check inside every second. It then fetches each second's frames in one batch and scores the
 * listed frames, queuing neighbours around any hit. onPreExecute shows the progress bar and
 * overlay, and onPostExecute hides them and writes the result. The isSafe and msg fields are
 * written on the worker thread and read on the UI thread.
 */
package com.telnotia.android.nsfw;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.AssetUtils;

import io.github.devzwy.nsfw.NSFWHelper;
import io.github.devzwy.nsfw.NSFWScoreBean;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * Samples a few fixed frames in each second of video and, around any frame scoring above 0.1, also
 * checks nearby frames. Per-frame scores collect in flg; any frame above 0.1 makes the video
 * "Not safe!".
 */
public class UnifiedNsfwCheck extends AsyncTask<String, Bitmap, String> {
    String TAG = "UNSFW";
    TextView textView;
    LinearLayout imgL;
    Context context;
    String msg = "";
    Bitmap bitmap;
    double nsfwSc = -1;
    boolean isSafe = true;
    ProgressBar progressBar;
    RelativeLayout overlay;

    public UnifiedNsfwCheck(Context context) {
        this.context = context;
    }
    public UnifiedNsfwCheck(TextView textView, LinearLayout imgL, ProgressBar progressBar, RelativeLayout overlay, Context context) {
        this.textView = textView;
        this.imgL = imgL;
        this.context = context;
        this.progressBar = progressBar;
        this.overlay = overlay;
    }

    @Override
    protected String doInBackground(String... strings) {
        String videoPath = strings[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            Log.d(TAG, "Videopath " + videoPath);
            retriever.setDataSource(videoPath);

            String totalFramesStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            String videoLengthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // When the capture frame rate is missing, extractMetadata returns null, which becomes
            // 0 below and triggers the derived rate.
            String videoFrameRateStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);

            // Missing frame-count or duration metadata makes parseLong throw, which ends in
            // "Error".
            long totalFrames = Long.parseLong(totalFramesStr);
            long videoLengthInMs = Long.parseLong(videoLengthStr);
            // The parsed rate is truncated, so 29.97 becomes 29.
            long videoFrameRate = videoFrameRateStr == null ? 0 : (long) Float.parseFloat(videoFrameRateStr);

            // no capture framerate: derive it from frame count and duration
            if (videoFrameRate == 0) {
                // For example, 300 frames over 10000 ms gives 30 fps. Integer division drops
                // fractions (below 1 fps counts as 1), and a 0 ms duration throws, which ends in
                // "Error".
                videoFrameRate = Math.max(1, 1000 * totalFrames / videoLengthInMs);
            }

            Log.d(TAG, "frames Total frames: " + totalFrames + " videoLength:" + videoLengthInMs + "ms framerate:" + videoFrameRate + "fps");
            // flg holds one slot per frame, and -1 marks a frame that has not been scored yet.
            ArrayList<Float> flg = new ArrayList<Float>((int) totalFrames);
            for (int i = 0; i < totalFrames; ++i) {
                flg.add(i, -1f);
            }

            String tempFileNamePath = AssetUtils.copyAssetFileToInternalStorage(context, "sfw.tfl");
            // initHelper takes a file path, so the model asset is first copied to internal
            // storage.
            NSFWHelper.INSTANCE.initHelper(context, tempFileNamePath, true, 4);

            //frame indices:
            int startingIndex = (int) Math.max(1, videoFrameRate / 8);
            // At 30 fps the start is 3 and the step is 7, so the offsets are 2, 9, 16 and 23. At
            // 24 fps they are 2, 8, 14 and 20. Below 8 fps the start is 1, and below 4 fps the
            // step is 1, so every frame is checked.
            int steps = (int) Math.max(1, videoFrameRate / 4);
            Log.d(TAG,"starting index:"+startingIndex+" steps:"+steps);

            Queue<Integer> frameToCheckMustQ = new ArrayDeque<>();

            //fill frameToCheckMustQ with Mustcheck index
            for (int i = startingIndex - 1; i < videoFrameRate; i += steps) {
                frameToCheckMustQ.add(i);
            }

            //iterate over seconds
            for (int sec = 0; sec < totalFrames; sec += videoFrameRate) {
                Log.d(TAG, "getting frame");
                // The last block can be shorter: 100 frames at 30 fps give blocks of 30, 30, 30
                // and 10.
                int availableFrames = (int) Math.min(videoFrameRate, totalFrames - sec);
                // getFramesAtIndex needs API 28+ and decodes the whole block into bitmaps at once.
                List<Bitmap> frameList = retriever.getFramesAtIndex(sec, availableFrames);

                Log.d(TAG, "checking NSFW score");
                //copy
                Queue<Integer> frameToCheckCopyQ = new ArrayDeque<>(frameToCheckMustQ);

                while (!frameToCheckCopyQ.isEmpty()) {
                    //get current frame index
                    Integer frameIndex = frameToCheckCopyQ.peek();
                    frameToCheckCopyQ.remove();
                    int actualIndex = sec + frameIndex;

                    //check if alrdy checked then skip
                    float checkedFrame = actualIndex < flg.size() ? flg.get(actualIndex) : -1;
                    // A frame can be queued twice, by two hits or as both a must-check offset and
                    // a neighbour, but it is scored only once.
                    if (checkedFrame != -1) continue;

                    Log.d(TAG, "current frame index:" + frameIndex);
                    //checking nsfw score
                    if (frameIndex < frameList.size()) { // cases for video < framerate
                        NSFWScoreBean score = NSFWHelper.INSTANCE.getNSFWScore(frameList.get(frameIndex));
                        Log.d(TAG, "nsfw comp: original:" + score.getNsfwScore());

                        Log.d(TAG, "current actual frame index:" + actualIndex);
                        float cur = score.getNsfwScore();
                        flg.set(actualIndex, cur);
                        // A hit queues unscored frames at even distances below steps on both
                        // sides. With steps 7 and a hit at offset 9, that is 11, 13 and 15, plus
                        // 7, 5 and 3. A neighbour that also scores above 0.1 queues its own
                        // neighbours, so the search spreads along a run of hits. Offset 0 is never
                        // queued as a neighbour because of the strict greater-than-0 test.
                        if (cur > 0.1) {
                            isSafe = false;
                            for (int i = 2; i < steps; i += 2) {
                                if (frameIndex + i < frameList.size() && flg.get(actualIndex + i) == -1) {
                                    frameToCheckCopyQ.add(frameIndex + i);
                                }
                                if (frameIndex - i > 0 && flg.get(actualIndex - i) == -1) {
                                    frameToCheckCopyQ.add(frameIndex - i);
                                }
                            }
                        }
                    }
                }//end while
                //periodic update
                Log.d(TAG, "done checking NSFW score this second:" + (sec / videoFrameRate + 1));

            }//end for sec
            Log.d(TAG, flg.toString());

            // The scan does not stop at the first hit, so flg collects every sampled score before
            // the result is chosen.
            if (isSafe) {
                msg = "Safe! ";
            } else {
                msg = "Not safe!";
            }


        } catch (Exception e) {
            Log.d(TAG, "Failed to retrieve frame: " + e.getMessage());
            e.printStackTrace();
            msg = "Error";
        } finally {
            // Releasing in finally frees the retriever after both success and error.
            try {
                retriever.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return msg;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The context-only constructor leaves progressBar and overlay null.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if (overlay != null) {
            overlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onProgressUpdate(Bitmap... values) {
        super.onProgressUpdate(values);
        // The context-only constructor leaves imgL null, so in that case no thumbnail is added.
        if(imgL!=null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout mainL = new LinearLayout(context);
            mainL.setLayoutParams(params);
            mainL.setOrientation(LinearLayout.VERTICAL);

            //frame img:
            ImageView imageView = new ImageView(context);
            imageView.setImageBitmap(values[0]);
            // Each thumbnail is fixed at 400 by 400 pixels.
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(400, 400);
            imageView.setLayoutParams(params1);

            //desc
            TextView txtv = new TextView(context);
            // doInBackground sets msg only after the scan or on error, so until then this caption
            // is empty.
            txtv.setText(msg);

            mainL.addView(imageView);
            mainL.addView(txtv);


            //shows
            imgL.addView(mainL);
        }
    }

    @Override
    protected void onPostExecute(String s) {
        if(this.textView != null){
            textView.setText(s);
        }
        if (progressBar != null) {
            // INVISIBLE keeps the progress bar's layout space, while GONE removes the overlay from
            // the layout entirely.
            progressBar.setVisibility(View.INVISIBLE);
        }
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }
}
