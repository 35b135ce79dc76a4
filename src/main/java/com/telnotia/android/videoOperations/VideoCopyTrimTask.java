/*
 * Re-encodes a video to H.264 on a background thread with FFmpeg, keeping at most its first 30
 * seconds. doInBackground takes an input path, an output path and a length in milliseconds, and
 * returns the code from copyTrimVideo, or -1 if an exception is thrown. onPostExecute only logs
 * the code; nothing else gets the result.
 */
package com.telnotia.android.videoOperations;

import android.os.AsyncTask;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Session;
import com.telnotia.android.Log.Log;

import java.util.Locale;

public class VideoCopyTrimTask extends AsyncTask<String, Void, Integer>{
    private static String TAG = VideoCopyTrimTask.class.getSimpleName();
    String inputFilePath;
    String outputFilePath;
    String videoLenInMsStr;
    int videoLenInMs=0;

    @Override
    protected Integer doInBackground(String... urls) {
        int completeCode=0;
        try {
            inputFilePath = urls[0];
            outputFilePath = urls[1];
            videoLenInMsStr=urls[2];
            // A length string that is not an integer throws here, so the task returns -1 before
            // FFmpeg runs. A valid value is only stored in the field.
            videoLenInMs=Integer.parseInt(videoLenInMsStr);
            completeCode=copyTrimVideo(inputFilePath,outputFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            completeCode=-1;
        }
        return completeCode;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result==1) {
            Log.d(TAG, "Command execution completed successfully.");
        } else if (result==0) {
            Log.d(TAG, "Command execution cancelled.");
        } else {
            Log.d(TAG, String.format(Locale.ENGLISH, "Command execution failed with returnCode=%d.", result));
        }
    }
    public  int copyTrimVideo(String inputPath, String outputPath) {
        // -preset ultrafast favors encode speed over file size; -t 00:00:30 keeps at most 30
        // seconds.
        // Prepare the FFmpeg command, each path a single argument
        String[] command = {"-i", inputPath, "-c:v", "libx264", "-t", "00:00:30", "-preset", "ultrafast", outputPath};

        // Execute the command
        Session session = FFmpegKit.executeWithArguments(command);

        // Get the return code
        ReturnCode returnCode = session.getReturnCode();
        // A return code that is neither success nor error leaves -1, which onPostExecute logs as a
        // failure. An FFmpeg error gives 0, which falls into its result==0 branch.
        int result=-1;

        // Log the result
        if (returnCode.isValueSuccess()) {
            result=1;
            Log.d(TAG, "Video copy trimmed successfully!");
        } else if (returnCode.isValueError()) {
            result=0;
            Log.e(TAG, "Error copy trimming video: " + session.getAllLogsAsString());
        }

        return result;
    }
}
