/*
 * Keeps a context and a DisplayUtils built from it at construction, so its view factory can size
 * margins in dp.
 */
package com.telnotia.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnotia.android.R;
import com.telnotia.android.utils.DisplayUtils;

public class ShortVideoLayouts {
    private static final String TAG = "ShortVideoLayout";
    Context context;
    DisplayUtils du;

    public ShortVideoLayouts(Context context) {
        this.context = context;
        du = new DisplayUtils(context);
    }

    /**
     * Returns a new, unattached TextView that shows the given timestamp in white 12sp text, with
     * LinearLayout params for a LinearLayout parent.
     */
    public View createTimeView(String timeStamp) {
       TextView topBarTimeText = new TextView(context);
        LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        );
        timeParams.setMargins(du.dpToPx(2), 0, du.dpToPx(4), 0);
        topBarTimeText.setLayoutParams(timeParams);
        topBarTimeText.setText(timeStamp);
        topBarTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        topBarTimeText.setTextColor(Color.WHITE);
        // A black shadow with radius 2 and no offset draws an even halo around the white text,
        // which keeps it readable on light backgrounds.
        topBarTimeText.setShadowLayer(2, 0, 0, context.getColor(R.color.black));

        return topBarTimeText;
    }
}
