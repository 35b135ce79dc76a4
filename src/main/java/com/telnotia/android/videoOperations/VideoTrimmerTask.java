/*
 * Trims a video to at most its first 30 s with FFmpeg off the UI thread, shows a progress bar and
 * overlay meanwhile, and reports success or failure to a listener. onPreExecute shows both views.
 * doInBackground reads the input path, output path, file name and a length in milliseconds from
 * its four parameters and calls trimVideo. onPostExecute hides the views and calls notifyResult.
 */
package com.telnotia.android.videoOperations;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Session;
import com.telnotia.android.Log.Log;

import java.util.Locale;

public class VideoTrimmerTask extends AsyncTask<String, Void, Integer>{

    ProgressBar progressBar;
    RelativeLayout overlay; // progress bar overlay

    private static String TAG = "VideoTrimmerTask";
    Session session = null;

    private OnTrimmerCompleteAtEdit listener;

    String inputFilePath, outputFilePath, inputFileName;
    String videoLenInMsStr;
    int videoLenInMs = 0;


    public VideoTrimmerTask(ProgressBar progressBar, RelativeLayout overlay, OnTrimmerCompleteAtEdit listener){
        this.progressBar = progressBar;
        this.overlay = overlay;
        this.listener = listener;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressBar.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);

    }

    /**
     * AsyncTask runs these instead of onPostExecute after a cancel, so the listener is not called
     * and the progress views are not hidden here.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        Log.d(TAG, "onCancelled");
    }

    @Override
    protected void onCancelled(Integer integer) {
        super.onCancelled(integer);
        Log.d(TAG, "onCancelled int");
    }

    @Override
    protected Integer doInBackground(String... params) {
        try{
            inputFilePath = params[0];
            outputFilePath = params[1];
            inputFileName = params[2];
            videoLenInMsStr = params[3];
            // A non-numeric length throws here and yields -123, as does a missing parameter.
            videoLenInMs = Integer.parseInt(videoLenInMsStr);


            return trimVideo(inputFilePath, outputFilePath);
        }
        catch(Exception e){
            e.printStackTrace();
            return -123;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        // 1 is success. 0, the FFmpeg error code, is logged as cancelled but reported as failed,
        // like -1 and -123.
        if (integer == 1) {
            Log.d(TAG, "Command execution completed successfully.");
            notifyResult("success");
        } else if (integer == 0) {
            Log.d(TAG, "Command execution cancelled.");
            notifyResult("failed");
        } else {
            Log.d(TAG, String.format(Locale.ENGLISH, "Command execution failed with returnCode=%d.", integer));
            notifyResult("failed");
        }

        // Runs after the listener call, whatever the result.
        progressBar.setVisibility(View.INVISIBLE);
        overlay.setVisibility(View.GONE);
    }

    private void notifyResult(String status){
        if(listener != null){
            // The listener gets the input name and input path, not the output path.
            listener.onTrimmerCompleteAtEdit(status, inputFileName, inputFilePath);
        }
    }

    /**
     * Runs synchronously on the calling thread and keeps the session in the field. Returns 1 on
     * success, 0 on an FFmpeg error and -1 for any other return code.
     */
    public int trimVideo(String inputPath, String outputPath) {
        // -t 00:00:30 caps the output at 30 s. make_zero shifts timestamps to start at zero, and
        // ultrafast trades file size for speed.
        // The paths go in as single arguments, so a space in them stays part of the path.
        session = FFmpegKit.executeWithArguments(new String[]{"-i", inputPath, "-t", "00:00:30", "-c:v", "libx264", "-avoid_negative_ts", "make_zero", "-c:a", "aac", "-preset", "ultrafast", outputPath});
        ReturnCode returnCode = session.getReturnCode();
        if (returnCode.isValueSuccess()) {
            Log.d(TAG, "Video trimmed successfully!");
            return 1;
        } else if (returnCode.isValueError()) {
            Log.e(TAG, "Error trimming video: " + session.getAllLogsAsString());
            return 0;
        }
        return -1;
    }
}
