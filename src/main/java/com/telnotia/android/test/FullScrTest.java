/*
 * Shows a fixed sample paragraph in a FullScreenView: the text is placed in a justified TextView
 * built by the view helper, then displayed with a title over the given layout. runTests calls
 * sampleTest1 with mode "M", and the method returns true without checking what is displayed.
 */
package com.telnotia.android.test;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnotia.android.ui.FullScreenView;

public class FullScrTest {

    private static String TAG = "FullScrTest";

    public static void runTests(Context ctx, LinearLayout lv) {
        sampleTest1(ctx, lv, "M");
    }

    private static boolean sampleTest1(Context ctx, LinearLayout lv, String MODE) {

        FullScreenView fullScreenView = new FullScreenView();

        // The passage is repeated twice, giving enough text to wrap and justify across many lines.
        String data= "In Android Java, compressing text usually refers to reducing the size of a string or text data for storage or transmission. This can be done using algorithms like GZIP or Deflater. Here's how you can compress and decompress text in Android using Java: In Android Java, compressing text usually refers to reducing the size of a string or text data for storage or transmission. This can be done using algorithms like GZIP or Deflater. Here's how you can compress and decompress text in Android using Java:";
        String title = "test title";

        // Create TextView
        TextView textView = fullScreenView.createTextViewJustified(ctx, data);

        // Show FullScreenView
        fullScreenView.showFullScreenView(ctx, textView, lv, title);

        // true is returned unconditionally once showFullScreenView has been called.
        return true;
    }
}
