/*
 * Shows the initial_screen layout in a transparent popup that fills the screen and is centered on
 * the anchor's window, with its image running the scale-up-and-fade animation from Animations.
 */
package com.telnotia.android.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.R;
import com.telnotia.android.utils.Animations;

public class FullScreenDialog {

    private static String TAG = FullScreenDialog.class.getSimpleName();

    public void createInitialFullScreenDialog(Context context, View anchor){
        Log.d(TAG,"FullScreenDialog triggered:");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Inflate a custom view using layout inflater
        View view = inflater.inflate(R.layout.initial_screen,null);
        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(view);
        popupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        //Animate the image
        ImageView imageView = view.findViewById(R.id.init_scr_img);
        // The animation starts before showAtLocation. No close button is wired, and nothing in
        // this class dismisses the popup.
        Animations.performScaleUpAndFadeAwayAnimation(imageView);

        // The anchor only supplies the window; centering with zero offsets means its place on
        // screen has no effect.
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
