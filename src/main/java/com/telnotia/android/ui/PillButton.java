/*
 * Builds small rounded label views in code: a CardView with a 6dp corner radius wraps either a
 * bold 9sp TextView or a horizontal row of a 9dp icon followed by such a TextView. Both static
 * methods build a new DisplayUtils from the context on each call for dp-to-pixel conversion. They
 * return the card without attaching it to a parent. The caller's horizontalDp and verticalDp
 * become margins around the content inside the card, so they set the pill's inner spacing.
 */
package com.telnotia.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.telnotia.android.utils.DisplayUtils;

public class PillButton {
    /**
     * backgroundColor and textColor are color resource ids resolved through context.getColor.
     * horizontalDp and verticalDp go through dpToPx: at density 2.0 a value of
     * 4 gives an 8px margin.
     */
    public static View createPillButton(Context context, String text, int backgroundColor, int textColor, int horizontalDp, int verticalDp) {
        DisplayUtils displayUtils = new DisplayUtils(context);

        CardView cardView = new CardView(context);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // These outer margins are fixed and separate from the caller's values; at density 2.0 they
        // come to 2px on the sides and 6px above and below.
        cardParams.setMargins(displayUtils.dpToPx(1), displayUtils.dpToPx(3), displayUtils.dpToPx(1), displayUtils.dpToPx(3));
        cardView.setLayoutParams(cardParams);
        cardView.setCardBackgroundColor(context.getColor(backgroundColor));
        // setRadius takes pixels, so the 6dp radius is converted first; at density 2.75 it becomes
        // 17px (16.5 rounded).
        cardView.setRadius(displayUtils.dpToPx(6));

        TextView button = new TextView(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(buttonParams);

        button.setText(text);
        // Text size is in sp, so it follows the user's font scale, while all spacing here is in dp
        // and does not.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        button.setTypeface(null, Typeface.BOLD);
        button.setTextColor(context.getColor(textColor));
        // Only horizontal padding is set; the vertical room around the text comes solely from the
        // verticalDp margins set below.
        button.setPadding(displayUtils.dpToPx(3), 0, displayUtils.dpToPx(3), 0);

        // The cast holds because the params read back are the LinearLayout.LayoutParams set a few
        // lines above.
        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        btnParams.setMargins(displayUtils.dpToPx(horizontalDp), displayUtils.dpToPx(verticalDp), displayUtils.dpToPx(horizontalDp), displayUtils.dpToPx(verticalDp));
        button.setLayoutParams(btnParams);

        cardView.addView(button);

        return cardView;
    }

    /**
     * Same card as createPillButton, but the content is a horizontal row with the drawable
     * resource icon on the left and the text on the right.
     */
    public static View createPillButtonWithIcon(Context context, String text, int backgroundColor, int textColor, int horizontalDp, int verticalDp, int icon) {
        DisplayUtils displayUtils = new DisplayUtils(context);

        CardView cardView = new CardView(context);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        cardParams.setMargins(displayUtils.dpToPx(1), displayUtils.dpToPx(3), displayUtils.dpToPx(1), displayUtils.dpToPx(3));
        cardView.setLayoutParams(cardParams);
        cardView.setCardBackgroundColor(context.getColor(backgroundColor));
        cardView.setRadius(displayUtils.dpToPx(6));

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The row gets its own 2dp side margins inside the card, on top of the icon's and the
        // text's margins.
        linearLayoutParams.setMargins(displayUtils.dpToPx(2), 0, displayUtils.dpToPx(2), 0);
        linearLayout.setLayoutParams(linearLayoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Centers the 9dp icon vertically against the line of text.
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView imageView = new ImageView(context);
        // The icon is a fixed 9dp square, so it does not grow with the font scale that enlarges
        // the 9sp text.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                displayUtils.dpToPx(9),
                displayUtils.dpToPx(9)
        );
        // The icon carries the caller's left and vertical spacing and only a 1dp gap toward the
        // text; with horizontalDp 3 at density 2.0 the left edge gets 4px of row margin plus 6px
        // of icon margin.
        imageParams.setMargins(
                displayUtils.dpToPx(horizontalDp),
                displayUtils.dpToPx(verticalDp),
                displayUtils.dpToPx(1),
                displayUtils.dpToPx(verticalDp)
        );
        imageView.setLayoutParams(imageParams);

        imageView.setImageResource(icon);

        TextView button = new TextView(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        button.setLayoutParams(buttonParams);

        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        button.setTypeface(null, Typeface.BOLD);
        button.setTextColor(context.getColor(textColor));
        // Left padding is 1dp, not 3dp as in the plain pill, because the icon already separates
        // the text from the card edge; with the icon's 1dp right margin the gap between them is
        // 2dp.
        button.setPadding(displayUtils.dpToPx(1), 0, displayUtils.dpToPx(3), 0);

        LinearLayout.LayoutParams btnParams = (LinearLayout.LayoutParams) button.getLayoutParams();
        // The left margin is zero because the icon holds the leading spacing; the right margin
        // takes horizontalDp, so that value appears once at each end of the row.
        btnParams.setMargins(
                displayUtils.dpToPx(0),
                displayUtils.dpToPx(verticalDp),
                displayUtils.dpToPx(horizontalDp),
                displayUtils.dpToPx(verticalDp));

        button.setLayoutParams(btnParams);

        // Adding order sets the horizontal order, so the icon must go in before the text.
        linearLayout.addView(imageView);
        linearLayout.addView(button);

        cardView.addView(linearLayout);

        return cardView;
    }

}
