/*
 * Builds a cached 256 by 256 JPEG thumbnail named after a media file with a "_thumb.jpg" suffix in
 * the DIR_THUMBNAIL folder. Both public methods check for that file first and call
 * generateVideoThumbnail only for type 1. That method takes the video's middle frame and hands it
 * to cropAndSaveBitmap, which crops a centred square, scales it and passes it to saveBitmapToFile.
 * Extraction failures are logged and leave no thumbnail instead of throwing.
 */
package com.telnotia.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.telnotia.android.Log.Log;
import com.telnotia.android.file.InternalFileHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Thumbnail {
    private static String TAG = "THUMBNAIL";

    // type: 1 = video, 2 = image
    public static String getThumbnailPath(Context context, String contentPath, String filename, int type) {
        InternalFileHandler ifh = new InternalFileHandler(context);
        // An existing thumbnail is reused as is, with no check against the video.
        if (!ifh.isExists(ifh.DIR_THUMBNAIL, filename+"_thumb.jpg")) {
            if (type == 1) {
                generateVideoThumbnail(context, contentPath, filename, ifh);
            } else if (type == 2) {
                Log.d(TAG, "Image thumbnail generator not supported");
            }
        }
        // The name is returned whether or not generation worked; type 2 or any other type only
        // yields a name, so the file may not exist.
        return filename+"_thumb.jpg";
    }


    public static Bitmap getThumbnailBitmap(Context context, String contentPath, String filename, int type) {
        InternalFileHandler ifh = new InternalFileHandler(context);
        if (!ifh.isExists(ifh.DIR_THUMBNAIL, filename+"_thumb.jpg")) {
            if (type == 1) {
                generateVideoThumbnail(context, contentPath, filename, ifh);
            } else if (type == 2) {
                Log.d(TAG, "Image thumbnail generator not supported");
            }
        }
        // decodeFile gives null when the thumbnail is absent or undecodable, which is the outcome
        // for image types and failed extraction.
        return BitmapFactory.decodeFile(ifh.getFullPath(ifh.DIR_THUMBNAIL, filename+"_thumb.jpg"));
    }

    private static void generateVideoThumbnail(Context context, String contentPath, String filename, InternalFileHandler ifh) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String videoPath = ifh.getFullPath(contentPath, filename);
            Log.d(TAG, "Videopath " +videoPath);
            retriever.setDataSource(videoPath);
            String frameCountText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
            String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); // in ms
            // A missing frame count or duration makes parseLong throw, and the catch below turns
            // that into a log line.
            long total = Long.parseLong(frameCountText);
            long durationMs = Long.parseLong(durationText);
            Log.d(TAG, "frames Total frames: "+total + " videoLength:"+durationMs+ "ms");
            // Integer division picks the middle index: 301 frames and 300 frames both give frame
            // 150.
            Bitmap bitmap = retriever.getFrameAtIndex((int)(total/2)); // middle frame
            if (bitmap != null) {
                cropAndSaveBitmap(bitmap, filename, ifh);
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to retrieve frame: " + e.getMessage());
        } finally {
            // Release runs on success and failure alike, and an IOException from it escapes
            // unchecked, unlike extraction errors.
            try {retriever.release();} catch (IOException e) {throw new RuntimeException(e);}
        }
    }

    private static void cropAndSaveBitmap(Bitmap srcBmp,  String filename, InternalFileHandler ifh) {
        int srcHeight = srcBmp.getHeight();
        int srcWidth = srcBmp.getWidth();
        int side;
        int posX= 0, posY = 0;
        if (srcHeight == srcWidth) {
            side = srcHeight;
        } else {
            if (srcHeight > srcWidth) {
                side = srcWidth;
                posY = srcHeight/2 - side/2;
                if (posY < 0) {
                    posY = 0;
                }
            } else {
                side = srcHeight;
                // For a 1920x1080 frame, side is 1080 and posX = 960 - 540 = 420, so columns 420
                // to 1499 are kept.
                posX = srcWidth/2 - side/2;
                if (posX < 0) {
                    posX = 0;
                }
            }
        }
        Bitmap dstBmp = Bitmap.createScaledBitmap(Bitmap.createBitmap(srcBmp, posX, posY, side, side), 256, 256, false);
        saveBitmapToFile(dstBmp, ifh.internalStorageDir+"/"+ifh.DIR_THUMBNAIL+"/"+filename+"_thumb.jpg");
    }

    private static void saveBitmapToFile(Bitmap dstBmp, String filePath) {
        File dst = new File(filePath);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            dstBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
