/*
 * Scores each extracted frame of a video with an on-device SFW model and hands the per-frame
 * scores to a listener. doInBackground lists the files in the video's _frames folder under the
 * posting directory and copies the model asset to internal storage. It initialises the shared
 * NSFWHelper with that model, then decodes and scores each frame into sfwScore. onPostExecute
 * forwards that array with the video name when the result is 1. Only params[2], the video file
 * name, is read.
 */
package com.telnotia.android.videoOperations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.telnotia.android.Log.Log;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.utils.ArrayUtils;
import com.telnotia.android.utils.AssetUtils;

import io.github.devzwy.nsfw.NSFWHelper;
import io.github.devzwy.nsfw.NSFWScoreBean;

import java.util.List;
import java.util.Locale;

public class VideoSFWTask extends AsyncTask<String, Void, Integer>{

    String TAG = "VideoSFWTask";
    private OnSFWCompleteAtEdit listener;

    String videoFileName, inputVideoPath, outputFolderPath;
    Context context;
    InternalFileHandler internalFileHandler;

    float [] sfwScore;
    boolean isSafe;

    public VideoSFWTask(OnSFWCompleteAtEdit listener, Context context){
        this.listener = listener;
        this.context = context;
        internalFileHandler = new InternalFileHandler(context);
    }


    @Override
    protected Integer doInBackground(String... params) {
            videoFileName = params[2];
            List<String> files = internalFileHandler.getAllFiles(internalFileHandler.DIR_POSTING+"/"+videoFileName+"_frames", false);

            // No frames gives 0, so onPostExecute logs a failure and the listener is never called.
            if(files.size() == 0) return 0;

            String path = AssetUtils.copyAssetFileToInternalStorage(context, "sfw.tfl");
            NSFWHelper.INSTANCE.initHelper(context, path, true, 4);

            isSafe = true;
            // One slot per file; this relies on the frames being numbered 1 to files.size()
            // without gaps, otherwise the index below goes out of range.
            sfwScore = new float[files.size()];
            for (String file : files) {
                // frame_00012.jpg: 12th frame, number is the 5 digits before the extension
                int start_len = file.length()-9;
                int end_len = file.length()-4;
                // For frame_00012.jpg, of length 15, substring(6, 11) is "00012", which parses to
                // 12 and is stored at index 11.
                int frame_no = Integer.parseInt(file.substring(start_len, end_len));

                Bitmap bitmapImage = BitmapFactory.decodeFile(internalFileHandler.internalStorageDir.getAbsolutePath() + "/" + internalFileHandler.DIR_POSTING + "/" + videoFileName +"_frames/"+file);

                // Save the current default locale
                Locale currentLocale = Locale.getDefault();
                // Set the default locale to English
                Locale.setDefault(Locale.ENGLISH);

                NSFWScoreBean result = NSFWHelper.INSTANCE.getNSFWScore(bitmapImage);
                // Revert to the original locale
                Locale.setDefault(currentLocale);

                sfwScore[(frame_no-1)] = result.getSfwScore();

            }
            Log.d(TAG, "sfwScore:"+ ArrayUtils.floatArray2String(sfwScore));
            return 1;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if(integer == 1){
            Log.d(TAG, "SFW completed successfully.");
            if(listener !=null){
                listener.onSFWCompleteAtEdit(sfwScore, videoFileName);
            }

        }
        else{
            Log.d(TAG, String.format(Locale.ENGLISH, "SFW failed with rc=%d.", integer));
        }
    }

}
