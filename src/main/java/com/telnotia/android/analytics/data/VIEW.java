/*
 * Builds and checks a signed record of one post view. The four-argument constructor stamps the
 * time and takes the user's public key from Profile. It serializes post, timestamp, duration, pubk
 * and type into unsigned JSON and uses the SHA-256 checksum of that JSON as view_id. It then signs
 * the checksum and splices view_id and sign into the front of the JSON as view_desc. setFromJSON
 * loads a stored record into the fields and revalidates it. Both paths depend on buildUnsignedData
 * producing the same text for the same field values, because validate_view_data recomputes the
 * checksum from it.
 */
package com.telnotia.android.analytics.data;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.crypto.CryptoUtils;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.utils.ChecksumCalculator;
import com.telnotia.android.utils.TimeUtil;

import org.json.JSONObject;


public class VIEW {
    private static final String TAG="VIEW";

    Context context;
    public String post_id; // post id

    public String view_id; //checksum of the unsigned view data
    public String timestamp; //epoch timestamp milisecond accurate
    public String duration; //duration
    public String sign;
    public String type;

    public String view_desc;

    public String pubk;

    /**
     * Holds the result of the most recent validate_view_data call; it is false until a validation
     * succeeds.
     */
    private boolean is_sign_valid_crypto;

    public VIEW(Context mContext) {
        context = mContext;

        is_sign_valid_crypto = false;
    }

    public VIEW(Context mContext, String post_id, String duration, String type) {
        context = mContext;

        this.post_id = post_id;
        this.duration = duration;
        this.type =type;

        is_sign_valid_crypto = false;

        timestamp = TimeUtil.getTimeStampMillisString();

        Profile userProfile = new Profile(context);
        pubk = userProfile.getPubKfromStorageB64x();
        this.view_desc = buildUnsignedData();

        Log.d(TAG,"viewDesc:"+view_desc);
        String view_desc_checksum = ChecksumCalculator.calculateChecksumStringBase64x(this.view_desc, "SHA-256");
        this.view_id = view_desc_checksum;

        // The signature covers the decoded checksum bytes, not the JSON text, so any change to the
        // unsigned fields changes view_id and no longer matches sign.
        this.sign = userProfile.signMessage(CryptoUtils.base64xToByteArray(view_desc_checksum)).getJSONString();

        // substring(1) drops the opening brace so the unsigned fields follow the spliced ones,
        // e.g. {"post":"p1",...} becomes {"view_id":"X","sign":{...},"post":"p1",...}; sign goes
        // in as raw JSON, without quotes.
        this.view_desc = "{\"view_id\":\""+this.view_id
                + "\","
                +"\"sign\":"+sign+","+ this.view_desc.substring(1);

        // Checks the freshly signed data through the same path used for stored records; the result
        // is only logged.
        boolean is_valid_sign = validate_view_data();



        Log.d(TAG,"Full viewDesc:"+view_desc);
        Log.d(TAG,"is_valid_sign:"+is_valid_sign);
    }

    public long setFromJSON(String data) {

        long balance = 0;
        try {
            JSONObject json_data = new JSONObject(data);

            if (json_data.has("view_id")) {
                this.view_id = json_data.getString("view_id");
            }

            if (json_data.has("sign")) {
                this.sign= json_data.getString("sign");
            }

            if (json_data.has("post")) {
                this.post_id = json_data.getString("post");
            }

            if (json_data.has("timestamp")) {
                this.timestamp = json_data.getString("timestamp");
            }

            if (json_data.has("duration")) {
                this.duration = json_data.getString("duration");
            }

            if (json_data.has("pubk")) {
                this.pubk = json_data.getString("pubk");
            }

            if (json_data.has("type")) {
                this.type = json_data.getString("type");
            }


            // Here view_desc is rebuilt as the unsigned JSON only, unlike the constructor's
            // spliced form.
            this.view_desc = buildUnsignedData();


            validate_view_data();

        } catch (Exception e) {
            // A parse error stops reading at the failing field and skips both the rebuild and the
            // validation.
            Log.e(TAG, e.getMessage());
        }

        return balance;
    }

    private boolean validate_view_data() {
        boolean is_valid_sign = false;


        /*
         * calculate checksum of the view data and check if it matches the view_id
         * 
         * check if the sign data matches the signature
         */

        String view_desc_checksum = ChecksumCalculator.calculateChecksumStringBase64x(buildUnsignedData(), "SHA-256");

        if (view_desc_checksum != null) {
            // The signature is checked only when the recomputed checksum equals the stored
            // view_id; a null checksum also leaves the result false.
            if (view_desc_checksum.equals(this.view_id)) {
                Profile profile = new Profile(context);
                is_valid_sign = profile.validateMessage(this.sign,this.pubk);
            }
        }

        if (is_valid_sign != this.is_sign_valid_crypto) {
            this.is_sign_valid_crypto = is_valid_sign;
        }

        return is_valid_sign;
    }

    private String buildUnsignedData() {
        JSONObject json_data_to_sign = new JSONObject();
        // Each put has its own try, so one failing field does not stop the others from being
        // added.
        try {
            json_data_to_sign.put("post", this.post_id);
        } catch (Exception e) {
            Log.e(TAG, " error at build data " + e.getMessage());
        }

        try {
            // Concatenating with an empty string stores the timestamp as text, so a null timestamp
            // becomes the string null.
            json_data_to_sign.put("timestamp", "" + this.timestamp);
        } catch (Exception e) {
            Log.e(TAG, " error at build data " + e.getMessage());
        }

        try {
            json_data_to_sign.put("duration", this.duration);
        } catch (Exception e) {
            Log.e(TAG, " error at build data " + e.getMessage());
        }

        try {
            json_data_to_sign.put("pubk", pubk);
        } catch (Exception e) {
            Log.e(TAG, " error at build data " + e.getMessage());
        }

        try {
            json_data_to_sign.put("type", type);
        } catch (Exception e) {
            Log.e(TAG, " error at build data " + e.getMessage());
        }

        return json_data_to_sign.toString();
    }
}
