/*
 * Background task that scans a video file for explicit frames. doInBackground loads the NSFW model
 * from the bundled asset, scores every 50th frame and stops at the first frame whose NSFW score
 * exceeds 0.1. It returns "Safe! ", "Not safe!" or "Error", and onPostExecute shows that text and,
 * for an unsafe result, the flagged frame. The isSafe and bitmap fields carry the result from the
 * worker thread to the UI thread, so each instance is meant for one execution, as AsyncTask
 * requires.
 */
package com.telnotia.android.nsfw;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.AssetUtils;

import io.github.devzwy.nsfw.NSFWHelper;
import io.github.devzwy.nsfw.NSFWScoreBean;

import java.io.IOException;

public class NsfwCheck extends AsyncTask<String, Void, String> {
    TextView textView;
    ImageView imageView;
    Context context;
    Bitmap bitmap;
    /**
     * Only the scoring loop sets this to false, so a scan that ends in "Error" before any hit
     * leaves it true and onPostExecute shows no image.
     */
    boolean isSafe = true;

    public NsfwCheck(Context context) {
        this.context = context;
    }
    public NsfwCheck(TextView textView, ImageView imageView, Context context) {
        this.textView = textView;
        this.imageView = imageView;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... strings) {
        String videoPath = strings[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String msg = "";
        try {
            Log.d("Videopath", videoPath);
            retriever.setDataSource(videoPath);

            String totalFramesStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            // If the frame-count metadata is missing, extractMetadata returns null and parseInt
            // throws, which ends in "Error".
            int totalFrames = Integer.parseInt(totalFramesStr);
            Log.d("frames","Total frames: " + totalFrames);

            // initHelper takes a file path, so the model asset is first copied to internal
            // storage.
            String tempFileNamePath = AssetUtils.copyAssetFileToInternalStorage(context, "sfw.tfl");
            NSFWHelper.INSTANCE.initHelper(context, tempFileNamePath, true, 4);
            // Sampling every 50th frame means a 120-frame video is checked only at indices 0, 50
            // and 100.
            for (int i = 0; i < totalFrames; i+=50) {
                Bitmap frame = retriever.getFrameAtIndex(i);

                NSFWScoreBean score = NSFWHelper.INSTANCE.getNSFWScore(frame);

                Log.d("NSFW",i + " nsfwScore:" + score.getNsfwScore() + " sfwScore:"+score.getSfwScore());
                // A single sampled frame above 0.1 decides the result, and the loop breaks so that
                // frame is kept for display.
                if(score.getNsfwScore()>0.1) {
                    msg = "Not safe!";
                    isSafe = false;
                    bitmap = frame;
                    break;
                }
            }
            if(isSafe)
                msg = "Safe! ";


        } catch (Exception e) {
            Log.d("nsfwAc","Failed to retrieve frame: " + e.getMessage());
            // shown by onPostExecute on the UI thread
            msg = "Error";
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

        }
        return msg;
    }

    @Override
    protected void onPostExecute(String s) {
        if(this.textView != null){
            textView.setText(s);
        }
        // bitmap is only set when a frame was flagged, so the image is shown only for an unsafe
        // result.
        if(!isSafe && this.imageView != null){
            imageView.setImageBitmap(bitmap);
        }
    }
}
