/*
 * Holds one report about a post and converts it to and from its JSON details text.
 * create_report_details builds that text from the given categories and the local profile's public
 * key. It derives an id from a SHA-256 checksum of that text and signs the id with the profile. It
 * then parses the result back through create_from_details, so the public fields match the stored
 * details.
 */
package com.telnotia.android.db.reportDB;

import android.content.Context;

import com.telnotia.android.crypto.CryptoUtils;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.utils.ChecksumCalculator;

import org.json.JSONObject;

public class REPORT {
    public String reportId;
    public String postId;
    public String timestamp;
    public String details;
    public String is_synced;

    //report details
    public String report_category;
    public String report_sub_category;
    public String report_sub_sub_category;
    public String reporterPubK;
    //report details end
    public String signature;
    public REPORT(String reportId, String post_id, String ts, String details, String is_synced)
    {
        this.reportId=reportId;
        this.postId=post_id;
        this.timestamp=ts;
        this.details=details;
        this.is_synced=is_synced;

    }

    public REPORT()

    {

    }

    /**
     * Sets details first, then overwrites only the fields whose keys appear in the JSON. Absent
     * keys leave earlier values, and is_synced is never read from it. A parse error is printed,
     * and details still keeps the text that failed to parse.
     */
    public void create_from_details(String cur_det)
    {
        this.details = cur_det;

        JSONObject main_obj= null;

        try {
            main_obj = new JSONObject(this.details);

            if(main_obj.has("id")) {
                this.reportId = main_obj.getString("id");
            }
            if(main_obj.has("post_id")) {
                this.postId = main_obj.getString("post_id");
            }
            if(main_obj.has("timestamp"))

            {
                this.timestamp = main_obj.getString("timestamp");
            }
            if(main_obj.has("report_cat"))
            {
                this.report_category=main_obj.getString("report_cat");
            }

            if(main_obj.has("report_sub_cat"))
            {
                this.report_sub_category=main_obj.getString("report_sub_cat");
            }

            if(main_obj.has("report_sub_sub_cat"))
            {
                this.report_sub_sub_category=main_obj.getString("report_sub_sub_cat");
            }
            if(main_obj.has("user_id"))
            {
                this.reporterPubK=main_obj.getString("user_id");
            }

            if(main_obj.has("sign"))
            {
                this.signature=main_obj.getString("sign");
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }


    public String create_report_details(final Context context, String post_id, String time_stamp, String report_cat, String report_sub_cat, String report_sub_sub_cat)

    {


        Profile profile;
        profile = new Profile(context);

        // This string, before id and sign are added, is the exact text the checksum is computed
        // over.
        String report_det="{\"timestamp\":\""+time_stamp+"\",\"post_id\":\""+post_id+"\",\"report_cat\":\""+report_cat+"\",\"report_sub_cat\":\""+report_sub_cat+"\",\"report_sub_sub_cat\":\""+report_sub_sub_cat+"\",\"user_id\":\""+profile.getPubKfromStorageB64x()+"\"}";

        String jsonID = ChecksumCalculator.calculateChecksumStringBase64x(report_det,
                "SHA-256");

        // The signature covers the id decoded back to bytes, and its JSON is spliced in unquoted.
        // substring(1) drops the leading brace so id and sign open the same object:
        // {"timestamp":...} becomes {"id":...,"sign":...,"timestamp":...}.
        report_det="{\"id\":\""+jsonID+"\",\"sign\":"+profile.signMessage(CryptoUtils.base64xToByteArray(jsonID)).getJSONString()+","+report_det.substring(1);

        this.details = report_det;

        this.create_from_details(report_det);

        return report_det;
    }
}
