/*
 * Wraps a caller-supplied view in a full-screen popup from full_screen_base, with a title and a
 * close button, centered on the anchor's window. createTextViewJustified builds a justified text
 * view that a caller can pass in as that content.
 */
package com.telnotia.android.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Layout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnotia.android.Log.Log;
import com.telnotia.android.R;

public class FullScreenView {

    private static String TAG = FullScreenView.class.getSimpleName();

    public void showFullScreenView(Context context, View content, View anchor, String title){
        Log.d(TAG,"FullScreenView triggered:");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Inflate a custom view using layout inflater
        View view = inflater.inflate(R.layout.full_screen_base,null);
        RelativeLayout relativeLayout = view.findViewById(R.id.full_scr_rel);
        // Null content shows only the title bar. Non-null content must not already have a parent,
        // since addView throws IllegalStateException for a view that does.
        if (content != null){
            relativeLayout.addView(content);
        }
        TextView tvTitle = view.findViewById(R.id.full_scr_title);
        tvTitle.setText(title);
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(view);
        popupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        // Set a click listener for the popup window close button
        ImageView closeButton = view.findViewById(R.id.full_scr_close_btn);
        // Clicking close is the only dismissal wired in this class.
        closeButton.setOnClickListener(v -> {
                // Dismiss the popup window
                popupWindow.dismiss();
        });

        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Same construction as the helper in FullScreenFragmentView: 16sp text, 16-pixel padding, line
     * spacing of 1.5 extra pixels with a 1.2 multiplier, and inter-word justification only on API
     * 26 or later.
     */
    public TextView createTextViewJustified(Context context, String text){
        TextView textView = new TextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setText(text);
        textView.setTextSize(16);
        textView.setPadding(16,16,16,16);
        textView.setLineSpacing(1.5f, 1.2f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            textView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        return textView;
    }
}
