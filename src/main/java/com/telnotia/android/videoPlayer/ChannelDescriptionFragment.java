/*
 * Shows a bottom sheet with a channel's logo, name, description, public key and verification text,
 * plus a post's title, description and time. The eight-argument constructor sets the fields and
 * mirrors them into the arguments bundle. onCreate reads them back, using the current field values
 * as defaults, and onCreateView inflates the layout and copies each value into its view. The
 * fragment lifecycle calls onCreate before onCreateView, so the values are in place when the views
 * are filled.
 */
package com.telnotia.android.videoPlayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.telnotia.android.Log.Log;
import com.telnotia.android.R;
import com.telnotia.android.utils.TimeUtil;

public class ChannelDescriptionFragment extends BottomSheetDialogFragment {
    private ImageView channelLogo;
    /**
     * An empty path means there is no logo file: onCreateView then skips decoding, and the
     * layout's own image stays in the ImageView.
     */
    private String channelLogoFullPath="";
    private TextView channelNameView;
    private TextView channelDescView;
    private TextView channelPubKView;
    private TextView channelVerificationView;
    private TextView postTitleView;
    private TextView postDescView;
    private TextView postTimeView;

    private String channelName="";
    private String channelDesc="";
    private String channelPubK="";
    private String channelVerification="";
    private String postTitle="";
    private String postDesc="";
    /**
     * Passed to TimeUtil.timestampToLocalTime in onCreateView; it stays 0 when the fragment is
     * built without a timestamp argument.
     */
    private Long postTimeStamp=0L;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Keys for the two generic strings that newInstance stores; they are separate from the
     * per-field keys the eight-argument constructor writes.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public ChannelDescriptionFragment() {
        // Required empty public constructor
    }

    /**
     * These values are also kept in the arguments bundle, so the instance the system recreates
     * through the empty constructor reads them back in onCreate.
     */
    public ChannelDescriptionFragment(String channelLogoFullPath, String channelName, String channelDesc,
                                      String channelPubK, String channelVerification, String postTitle,
                                      String postDesc, Long postTimeStamp) {
        this.channelLogoFullPath = channelLogoFullPath;
        this.channelName = channelName;
        this.channelDesc = channelDesc;
        this.channelPubK = channelPubK;
        this.channelVerification = channelVerification;
        this.postTitle = postTitle;
        this.postDesc = postDesc;
        this.postTimeStamp = postTimeStamp;
        Bundle args = new Bundle();
        args.putString("channelLogoFullPath", channelLogoFullPath);
        args.putString("channelName", channelName);
        args.putString("channelDesc", channelDesc);
        args.putString("channelPubK", channelPubK);
        args.putString("channelVerification", channelVerification);
        args.putString("postTitle", postTitle);
        args.putString("postDesc", postDesc);
        // postTimeStamp must not be null, because putLong unboxes it and would throw a
        // NullPointerException.
        args.putLong("postTimeStamp", postTimeStamp);
        setArguments(args);
    }

    /**
     * Sets only the param1 and param2 arguments, so onCreate finds none of the display keys and
     * every display field keeps its default: empty strings and a timestamp of 0.
     */
    public static ChannelDescriptionFragment newInstance(String param1, String param2) {
        ChannelDescriptionFragment fragment = new ChannelDescriptionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, the fields keep whatever the constructor or the initializers set.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            // Each read passes the current field value as the default, so a key absent from the
            // bundle leaves that field unchanged.
            channelLogoFullPath = getArguments().getString("channelLogoFullPath", channelLogoFullPath);
            channelName = getArguments().getString("channelName", channelName);
            channelDesc = getArguments().getString("channelDesc", channelDesc);
            channelPubK = getArguments().getString("channelPubK", channelPubK);
            channelVerification = getArguments().getString("channelVerification", channelVerification);
            postTitle = getArguments().getString("postTitle", postTitle);
            postDesc = getArguments().getString("postDesc", postDesc);
            postTimeStamp = getArguments().getLong("postTimeStamp", postTimeStamp);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View ChannelDescFrag = inflater.inflate(R.layout.fragment_channel_description, container, false);
        channelLogo = ChannelDescFrag.findViewById(R.id.ChannelDescLogoImageID);
        channelNameView = ChannelDescFrag.findViewById(R.id.ChannelDescChannelNameID);
        channelDescView = ChannelDescFrag.findViewById(R.id.ChannelDescChannelDescID);
        channelPubKView = ChannelDescFrag.findViewById(R.id.ChannelDescPubkID);
        channelVerificationView = ChannelDescFrag.findViewById(R.id.ChannelDescChannelVerificationID);
        postTitleView = ChannelDescFrag.findViewById(R.id.ChannelDescPostTitleID);
        postDescView = ChannelDescFrag.findViewById(R.id.ChannelDescPostDescID);
        postTimeView = ChannelDescFrag.findViewById(R.id.ChannelDescPostTimeID);

        // The image is set only when the path is non-empty and BitmapFactory.decodeFile returns a
        // bitmap. decodeFile returns null for a missing or undecodable file, and in that case the
        // view keeps its layout image.
        if (!channelLogoFullPath.equals("")){
            Bitmap bitmap = BitmapFactory.decodeFile(channelLogoFullPath);
            Log.d("ChannelDescFragment","fullPath:"+channelLogoFullPath);
            if (bitmap!=null){
                Log.d("ChannelDescFragment","bitmap is not null");
                channelLogo.setImageBitmap(bitmap);
            }
        }

        channelNameView.setText(channelName);
        channelDescView.setText(channelDesc);
        channelPubKView.setText(channelPubK);
        channelVerificationView.setText(channelVerification);
        postTitleView.setText(postTitle);
        postDescView.setText(postDesc);

        // In date-format pattern terms this gives a 12-hour clock hour, the minutes and an AM/PM
        // marker with no space before it, then the day of month, the abbreviated month name and a
        // four-digit year.
        String formattedTime= TimeUtil.timestampToLocalTime(postTimeStamp,"hh:mma dd MMM yyyy");
        postTimeView.setText(formattedTime);

        return ChannelDescFrag;
    }
}
