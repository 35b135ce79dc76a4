package com.telnotia.android.videoOperations;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.telnotia.android.Log.Log;

import java.util.Locale;

/**
 * Center-crops a video to an aspect ratio with FFmpeg. urls: input, output, width, height,
 * aspectW, aspectH.
 */
public class VideoCropTask extends AsyncTask<String, Void, Integer> {
    String inputFilePath;
    String outputFilePath;
    int videoW, videoH;
    int aspectW, aspectH;
    int cropWidth, cropHeight;
    ProgressBar progressBar;
    RelativeLayout overlay;
    private OnCropCompleteAtEdit listener;

    public VideoCropTask() {

    }

    public VideoCropTask(ProgressBar progressBar, RelativeLayout overlay, OnCropCompleteAtEdit listener) {
        this.progressBar = progressBar;
        this.overlay = overlay;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The progress bar and overlay are shown here and hidden again in onPostExecute.
        progressBar.setVisibility(View.VISIBLE);
        overlay.setVisibility(View.VISIBLE);
    }

    @Override
    protected Integer doInBackground(String... urls) {
        int rc = 0;
        try {
            inputFilePath = urls[0];
            outputFilePath = urls[1];
            videoW = Integer.parseInt(urls[2]);
            videoH = Integer.parseInt(urls[3]);
            aspectW = Integer.parseInt(urls[4]);
            aspectH = Integer.parseInt(urls[5]);

            // Call the cropVideo method
            rc = cropVideo(inputFilePath, outputFilePath, videoW, videoH, aspectW, aspectH);
        } catch (Exception e) {
            e.printStackTrace();
            rc=-123;//signifies abort due to EX
        }
        return rc;
    }

    private void notifyResult(String status) {
        if (listener != null) {
            // The listener receives the aspect values, followed by the even crop size.
            listener.onCropCompleteAtEdit(aspectW, aspectH, cropWidth, cropHeight, status);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result==1) {
            Log.d("FFmpeg", "Command execution completed successfully.");
            notifyResult("success");

        } else {
            Log.d("FFmpeg", String.format(Locale.ENGLISH, "Command execution failed with returnCode=%d.", result));
            notifyResult("failed");
        }
        progressBar.setVisibility(View.INVISIBLE);
        overlay.setVisibility(View.GONE);
    }

    public int cropVideo(String inputFilePath, String outputFilePath, int videoW, int videoH, int aspectW, int aspectH) {
        // Calculate the aspect ratio
        double aspectRatio = (double) aspectW / aspectH;

        // Compare the video's ratio with the target ratio to pick the limiting side
        if ((double) videoW / videoH > aspectRatio) {
            // Video is wider than the target: keep full height, narrow the width
            cropHeight = videoH;
            // e.g. 1920x1080 at 1:1 gives a 1080x1080 crop with x offset 420.
            cropWidth = (int) (videoH * aspectRatio);
        } else {
            // Video is taller than the target: keep full width, reduce the height
            cropWidth = videoW;
            // e.g. 1080x1920 at 4:5 gives 1080x1350, with y offset (1920 - 1350) / 2 = 285.
            cropHeight = (int) (videoW / aspectRatio);
        }

        //prevent odd num for scaling:
        if ((cropHeight & 1)==1) {
            cropHeight--;
        }
        if ((cropWidth & 1)==1) {
            cropWidth--;
        }

        // Calculate offset to center crop
        int xOffset = (videoW - cropWidth) / 2;
        int yOffset = (videoH - cropHeight) / 2;

        // Generate the FFmpeg crop string
        String crop = cropWidth + ":" + cropHeight + ":" + xOffset + ":" + yOffset;
        String[] command = {"-i", this.inputFilePath, "-c:v", "libx264", "-avoid_negative_ts", "make_zero", "-c:a", "aac", "-preset", "ultrafast", "-vf", "crop=" + crop, this.outputFilePath};

        // Run the FFmpeg command
        FFmpegSession session = FFmpegKit.executeWithArguments(command);
        // Returns 1 on success and 0 on FFmpeg failure; doInBackground uses -123 for exceptions.
        int success=1;
        // Check for success
        if (session.getReturnCode().isValueSuccess()) {
            Log.d("FFmpeg", "Video cropped successfully.");
        } else {
            Log.e("FFmpeg", "Error: " + session.getReturnCode());
            success=0;
        }
        return success;
    }
}
