/*
 * Builds a square video thumbnail with ffmpeg on one shared background thread, so requests run one
 * at a time in the order they were submitted. The decoded image is then posted to the ImageView on
 * the main thread. The frame is first written to a .tmp.jpg beside the target and is renamed only
 * when ffmpeg reports success.
 */
package com.telnotia.android.utils;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.telnotia.android.Log.Log;
import com.telnotia.android.file.InternalFileHandler;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes DIR_THUMBNAIL/&lt;fileId&gt;_thumb.jpg (a 256x256 centre crop of a representative frame, as
 * Thumbnail names it) with ffmpeg off the UI thread, then shows it in the ImageView.
 */
public class ThumbnailFFmpeg {
    private static final String TAG = "ThumbnailFFmpeg";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public void setThumbnail(InternalFileHandler ifh, ImageView imageView, String contentDir, String fileId) {
        String videoPath = ifh.getFullPath(contentDir, fileId);
        File thumb = new File(ifh.getFullPath(ifh.DIR_THUMBNAIL, fileId + "_thumb.jpg"));
        EXECUTOR.execute(() -> {
            File tmp = new File(thumb.getPath() + ".tmp.jpg");
            thumb.getParentFile().mkdirs();
            // -y overwrites a leftover temp file. force_original_aspect_ratio=increase scales the
            // shorter side up to 256 so the crop is filled: a 1920x1080 frame becomes 256 high
            // before its middle 256x256 is kept.
            FFmpegSession session = FFmpegKit.executeWithArguments(new String[]{"-y", "-i", videoPath,
                    "-vf", "thumbnail,scale=256:256:force_original_aspect_ratio=increase,crop=256:256", "-frames:v", "1",
                    tmp.getPath()});
            boolean ok = session.getReturnCode() != null && session.getReturnCode().isValueSuccess()
                    && tmp.renameTo(thumb);
            tmp.delete();
            Log.d(TAG, "thumbnail of " + videoPath + ": " + ok);
            if (ok) new Handler(Looper.getMainLooper()).post(() -> imageView.setImageBitmap(BitmapFactory.decodeFile(thumb.getPath())));
        });
    }
}
