/*
 * Sends debug and error messages to logcat; the View overloads also append the message as a new
 * TextView to that view, but only when it is a ViewGroup. The sub overloads log "sub: msg" but
 * show "sub msg".
 */
package com.telnotia.android.Log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's logging: logcat, and for the in-app test page also a line appended to its output view.
 */
public class Log {
    private static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null", so logcat always receives a
        // string.
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String sub, String msg) {
        d(tag, sub + ": " + msg);
    }

    public static void d(View view, String tag, String msg) {
        d(tag, msg);
        appendLine(view, msg);
    }

    public static void d(View view, String tag, String sub, String msg) {
        d(tag, sub, msg);
        appendLine(view, sub + " " + msg);
    }

    private static void appendLine(View view, String line) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        Runnable add = () -> {
            TextView textView = new TextView(view.getContext());
            textView.setText(line);
            ((ViewGroup) view).addView(textView);
        };
        // Views may only be changed on the main thread; from any other thread the add is posted
        // there, so the line appears later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            add.run();
        } else {
            new Handler(Looper.getMainLooper()).post(add);
        }
    }
}
