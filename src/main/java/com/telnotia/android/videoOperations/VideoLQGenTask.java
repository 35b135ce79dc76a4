package com.telnotia.android.videoOperations;

import android.os.AsyncTask;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.telnotia.android.Log.Log;
import com.telnotia.android.videoEditor.VideoDimensionUtil;

import java.util.Locale;

/**
 * Makes a low-quality copy. Params are input path, output path, file name, width and height, the
 * last two as decimal strings.
 */
public class VideoLQGenTask extends AsyncTask<String, Void, Integer> {

    private static String TAG = "VideoLQGenTask";
    private OnLQGenCompleteAtEdit listener;

    String inputFilePath, outputFilePath, videoFileName;
    long videoW, videoH, toVideoW, toVideoH;

    public VideoLQGenTask(OnLQGenCompleteAtEdit listener){
        this.listener = listener;
    }


    @Override
    protected Integer doInBackground(String... params) {
        try{
            inputFilePath = params[0];
            outputFilePath = params[1];
            videoFileName = params[2];

            // parseLong throws on non-numeric dimensions. The catch then yields 0, reported as
            // failed.
            videoW = Long.parseLong(params[3]);
            videoH = Long.parseLong(params[4]);
            long [] res = VideoDimensionUtil.get_optimal_res(videoW, videoH, VideoDimensionUtil.LQ_MAX);
            toVideoW = res[0];
            toVideoH = res[1];

            Log.d(TAG, "orig vid res: "+videoW+"x"+videoH+" "+toVideoW+"x"+toVideoH);
            // When the target size equals the source size, FFmpeg is skipped entirely and 1 is
            // returned, so the compressed file serves as the low-quality one.
            if(videoW == toVideoW && videoH == toVideoH) return 1;
            // Keeps only the first 30 s, re-encodes with x264 at CRF 36 and scales to the computed
            // size, e.g. scale=640:360. The paths go in as single arguments, spaces and all.
            String[] compressCommand = {"-i", inputFilePath, "-t", "00:00:30", "-c:v", "libx264", "-avoid_negative_ts", "make_zero", "-c:a", "aac", "-preset", "slower", "-crf", "36", "-vf", "scale=" + toVideoW + ":" + toVideoH, outputFilePath};
            Log.d(TAG, "executing LQ  resize");
            FFmpegSession session = FFmpegKit.executeWithArguments(compressCommand);
            if (session.getReturnCode().isValueSuccess()) {
                // SUCCESS
                Log.d("FFmpeg", "Video processed successfully with resize.");
                return 1;
            } else {
                // FAILED
                Log.e("FFmpeg", "Error: " + session.getReturnCode());
                return -1;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // Only 1 reports success. The listener gets both sizes, and "lQ_" names the resized file.
        if (integer == 1) {
            Log.d(TAG, "LQGen completed successfully.");

            if(listener !=null){
                if(videoW == toVideoW && videoH == toVideoH){ // no resize was needed
                    listener.onLQGenCompleteAtEdit("success", videoFileName, "compressed_"+videoFileName, "compressed_"+videoFileName, videoW, videoH, toVideoW, toVideoH);
                }
                else{
                    listener.onLQGenCompleteAtEdit("success", videoFileName, "compressed_"+videoFileName, "lQ_"+videoFileName, videoW, videoH, toVideoW, toVideoH);
                }
            }

        } else{
            // Both 0 and -1 land here and report "failed" with a 0x0 target size.
            Log.d(TAG, String.format(Locale.ENGLISH, "LQGen failed with rc=%d.", integer));
            listener.onLQGenCompleteAtEdit("failed", videoFileName, "", "", videoW, videoH, 0, 0);
        }
    }
}
