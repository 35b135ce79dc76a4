/*
 * Re-encodes a video with FFmpeg on a background thread. It overlays a watermark image at a
 * randomly chosen position, caps the output at 30 seconds, and scales it when get_optimal_res
 * returns a size different from the input. doInBackground fills the fields from six string
 * arguments and returns 1 on success, -1 when FFmpeg fails, or 0 if an exception is thrown.
 * onPostExecute then runs on the UI thread, reads those fields, and notifies the listener only for
 * result 1.
 */
package com.telnotia.android.videoOperations;

import android.os.AsyncTask;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.telnotia.android.Log.Log;
import com.telnotia.android.utils.RandomNumberUtil;
import com.telnotia.android.videoEditor.VideoDimensionUtil;

import java.util.Locale;

public class VideoCompressorTask extends AsyncTask<String, Void, Integer> {
    private static String TAG = VideoCompressorTask.class.getSimpleName();
    String inputFilePath;
    String outputFilePath;
    String videoFileName;
    long videoW,videoH;
    long toVideoW,toVideoH;
    String watermarkFilePath;


    private OnCompressCompleteAtEdit listener;

    public VideoCompressorTask(OnCompressCompleteAtEdit listener) {
        this.listener = listener;

    }

    @Override
    protected Integer doInBackground(String... urls) {
        int completeCode = 0;
        try {
            // Argument order: input path, output path, file name, width, height, watermark path.
            // Too few arguments or a size that is not numeric throws, and the result stays 0.
            inputFilePath = urls[0];
            outputFilePath = urls[1];
            videoFileName = urls[2];
            videoW = Long.parseLong(urls[3]);
            videoH = Long.parseLong(urls[4]);
            watermarkFilePath = urls[5];
            // The returned array holds width at index 0 and height at index 1. When it equals the
            // input size, the plain command without scaling is used.
            long[] compressed_vid_res = VideoDimensionUtil.get_optimal_res(videoW, videoH, VideoDimensionUtil.HQ_MAX);
            toVideoW = compressed_vid_res[0];
            toVideoH = compressed_vid_res[1];
            Log.d(TAG, "orig vid res: " + videoW + "x" + videoH + " " + toVideoW + "x" + toVideoH);
            Log.d(TAG, "watermark file: " + watermarkFilePath);
            // watermarkV equal to 1 moves the logo from the right or bottom edge to the left or
            // top edge. watermarkH sets its position along the other axis as a percentage of the
            // video size.
            final int watermarkV = RandomNumberUtil.randomNumberBetween(0, 2);
            final int watermarkH = RandomNumberUtil.randomNumberBetween(33, 66);

            String watermarkCordX = "W-w-10";
            String watermarkCordY = "H-h-10";
            String filterTxt = "";
            // A square video takes this branch. The logo becomes a square whose side is 7% of the
            // reference video height, and it sits 10 px from the right edge or at x=10. Example:
            // for H=1920 and watermarkH=50, its top edge is at 960.
            if (videoW <= videoH) {
                //vertical vid
                if (watermarkV == 1) {
                    watermarkCordX = "10";
                }
                String watermarkCordY2 = "(H*" + watermarkH + ")/100";

                filterTxt = "[1:v][0:v]scale2ref=ih*0.07:ih*0.07[logo][base];[base][logo]overlay=" + watermarkCordX + ":" + watermarkCordY2;
            } else {
                if (watermarkV == 1) {
                    watermarkCordY = "10";
                }
                String watermarkCordX2 = "(W*" + watermarkH + ")/100";

                filterTxt = "[1:v][0:v]scale2ref=iw*0.07:iw*0.07[logo][base];[base][logo]overlay=" + watermarkCordX2 + ":" + watermarkCordY;
            }

            // -t 00:00:30 caps the output at 30 seconds and -r 30 sets 30 fps; -crf 28 with
            // -preset slower spends encode time to get smaller files. The paths go in as single
            // arguments, so a space in them stays part of the path.
            String[] command1 = {"-i", inputFilePath, "-i", watermarkFilePath, "-filter_complex", filterTxt, "-t", "00:00:30", "-r", "30", "-c:v", "libx264", "-avoid_negative_ts", "make_zero", "-c:a", "aac", "-b:a", "128k", "-crf", "28", "-preset", "slower", outputFilePath};
            // The scale filter is chained after the overlay, so the watermark is resized together
            // with the video to toVideoW by toVideoH.
            String[] commandWithResize = {"-i", inputFilePath, "-i", watermarkFilePath, "-filter_complex", filterTxt + ",scale=" + toVideoW + ":" + toVideoH, "-t", "00:00:30", "-r", "30", "-c:v", "libx264", "-avoid_negative_ts", "make_zero", "-c:a", "aac", "-b:a", "128k", "-crf", "28", "-preset", "slower", outputFilePath};

            FFmpegSession session=null;
            // Both dimensions must match exactly for the scaling to be skipped.
            if(toVideoW==videoW && toVideoH==videoH){
                Log.d(TAG, "executing normal compress ");
                session = FFmpegKit.executeWithArguments(command1);
            }else{
                Log.d(TAG, "executing compress with resize");
                session = FFmpegKit.executeWithArguments(commandWithResize);
            }

            // executeWithArguments blocks until FFmpeg finishes, so the session already holds the
            // final return code here.
            ReturnCode returnCode = session.getReturnCode();

            // Handle success or failure based on the return code
            if (returnCode.isValueSuccess()) {
                completeCode = 1;
                Log.d("FFmpeg", "Video processed successfully with resize.");
            } else {
                completeCode = -1;
                Log.e("FFmpeg", "Error: " + returnCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return completeCode;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Only result 1 reaches the listener; a result of 0 or -1 is only logged.
        if (result==1) {
            Log.d(TAG, "Compression completed successfully.");
            if (listener != null) {
                // toVideoW and toVideoH are the target size, which equals the input size when no
                // scaling was applied.
                listener.onCompressCompleteAtEdit(toVideoW, toVideoH, "success",videoFileName);
            }
        } else {
            Log.d(TAG, String.format(Locale.ENGLISH, "Compression failed with rc=%d.", result));
        }
    }
}
