/*
 * Builds one list-item view for a stored notification by inflating single_notification_layout and
 * filling its title, time and description text views.
 */
package com.telnotia.android.notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telnotia.android.R;
import com.telnotia.android.utils.TimeUtil;

public class NotificationView {
    Context context;
    public NotificationView(Context _context){
        context = _context;
    }
    public View createSingleNotificationView(String notificationId, String title, String desc, String msTime, String action){
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the layout parameters of the XML root are not applied until the
        // caller adds the view to a container.
        View v= layoutInflater.inflate(R.layout.single_notification_layout, null);

        TextView titleView = v.findViewById(R.id.SNVtitleView);
        TextView timeView = v.findViewById(R.id.SNVtimeView);
        TextView descView = v.findViewById(R.id.SNVdescView);


        titleView.setText(title);
        // msTime must be a decimal number string in milliseconds; Long.valueOf throws
        // NumberFormatException on null or non-numeric text.
        timeView.setText(TimeUtil.humanReadableNormalizedTime(context, Long.valueOf(msTime)));
        descView.setText(desc);
        return v;
    }

}
