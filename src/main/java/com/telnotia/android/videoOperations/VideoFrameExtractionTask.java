/*
 * Runs FFmpeg on a background thread to split a video into numbered JPEG frames, then reports
 * success to a listener on the UI thread. doInBackground takes the input path, output folder and
 * video file name as its three parameters and maps the FFmpeg return code to 1, 0 or -1.
 * onPostExecute branches on that value, and the file name kept in a field lets the callback name
 * the video.
 */
package com.telnotia.android.videoOperations;

import android.content.Context;
import android.os.AsyncTask;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.Session;
import com.telnotia.android.Log.Log;
import com.telnotia.android.file.InternalFileHandler;

import java.util.Locale;

public class VideoFrameExtractionTask extends AsyncTask<String, Void, Integer>{

    String TAG = "FrameExtractionTask";
    private OnFrameExtractionCompleteAtEdit listener;


    // Input video file path
    String inputVideoPath;
    // Output directory for frames
    String outputFolderPath;

    String videoFileName;

    Context context;
    InternalFileHandler internalFileHandler;

    public VideoFrameExtractionTask(OnFrameExtractionCompleteAtEdit listener, Context context){
        this.listener = listener;
        this.context = context;
        internalFileHandler = new InternalFileHandler(context);
    }

    @Override
    protected Integer doInBackground(String... params) {
        try{
            // Expects at least three parameters; fewer throw inside the try and end as -1.
            inputVideoPath = params[0];
            // The folder path is prefixed directly to the file pattern, so it must end with a
            // separator. fps=8 over 30 s gives about 240 files, frame_00001.jpg upward.
            outputFolderPath = params[1];
            videoFileName = params[2];

            // Execute FFMPEG command
            Session session = FFmpegKit.executeWithArguments(new String[]{"-i", inputVideoPath, "-vf", "fps=8", "-preset", "ultrafast", outputFolderPath + "frame_%05d.jpg"});

            ReturnCode returnCode = session.getReturnCode();
            // isValueSuccess gives 1 and isValueError gives 0; any other return code, and any
            // exception, falls through to the final return of -1.
            if (returnCode.isValueSuccess()) {
                Log.d(TAG, "frame extracted successfully!");
                return 1;
            } else if (returnCode.isValueError()) {
                Log.e(TAG, "Error frame extracted: " + session.getAllLogsAsString());
                return 0;
            }


        }
        catch(Exception e){
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        if (integer == 1) {
            Log.d(TAG, "frame extraction completed successfully.");
            // Only the success case reaches the listener; results 0 and -1 are just logged.
            if(listener != null)
                listener.onFrameExtractionCompleteAtEdit("success", videoFileName);

        } else if (integer == -1) {
            Log.d(TAG, "frame extraction operation cancelled.");
        } else {
            Log.d(TAG, String.format(Locale.ENGLISH, "frame extraction failed with rc=%d.", integer));
        }

    }

}
