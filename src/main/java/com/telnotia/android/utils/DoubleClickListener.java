package com.telnotia.android.utils;

import android.view.View;

/**
 * A wrapper for a View's OnClickListener that delineates between single taps and double taps.
 * <p>
 * When a double tap is detected the passed-in listener's onDoubleClick will be fired.
 * When a single tap is detected the passed-in listener's onSingleClick will be fired AFTER the double-click threshold has been surpassed.
 */
public class DoubleClickListener implements View.OnClickListener {
    private final OnClickListener onDoubleClickListener;
    private final OnClickListener onSingleClickListener;
    private long lastClickTime = 0;
    private final static long DOUBLE_CLICK_TIME_DELTA = 300;//milliseconds
    private String TAG = "DoubleClickListener";
    public DoubleClickListener(OnClickListener onDoubleClickListener) {
        this.onDoubleClickListener = onDoubleClickListener;
        // One listener receives both callbacks.
        this.onSingleClickListener = onDoubleClickListener;
    }
    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        // A tap within 300ms of the previous one counts as a double tap. In a rapid run, each tap
        // is compared with the one just before it.
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            onDoubleClickListener.onDoubleClick(v);
        } else {
            // The single tap fires 310ms later only if no further tap came in between. Any later
            // tap moves lastClickTime, which suppresses this pending callback.
            v.postDelayed(() -> {
                if (System.currentTimeMillis() - lastClickTime >= DOUBLE_CLICK_TIME_DELTA) {
                    onSingleClickListener.onSingleClick(v);
                }
            }, DOUBLE_CLICK_TIME_DELTA + 10);
        }
        // Updated on every tap, after the check, so the next tap and any pending delayed check
        // compare against this one.
        lastClickTime = clickTime;
    }
    public interface OnClickListener {
        void onSingleClick(View v);
        void onDoubleClick(View v);
    }
}
