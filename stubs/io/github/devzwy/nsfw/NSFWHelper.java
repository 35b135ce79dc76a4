package io.github.devzwy.nsfw;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for open_nsfw_android's NSFWHelper (io.github.devzwy.nsfw, not served; its model
 * weights cannot be had). Plain: no model runs, and every frame scores as safe (sfw 1, nsfw 0).
 */
public class NSFWHelper {
    public static final NSFWHelper INSTANCE = new NSFWHelper();

    private NSFWHelper() {
    }

    public void initHelper(Context context, String modelPath, boolean isOpenGPU, int numThreads) {
    }

    public NSFWScoreBean getNSFWScore(Bitmap bitmap) {
        return new NSFWScoreBean(0f, 1f);
    }
}
