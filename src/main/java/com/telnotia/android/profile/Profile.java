/*
 * Manages the local user's identity: keys, channel name, description and logo file name, each kept
 * as a text file. On construction it creates and stores a key pair, a random channel name and a
 * default description if no private key file exists yet. The private key is stored in base64x form
 * only under "profile_prv", while the public key goes to both "profile_prv" and DIR_PROFILE.
 * Getters and validating setters read and write the channel fields in DIR_PROFILE. Data is signed
 * with the stored private key, and signed JSON is checked against a channel ID.
 */
package com.telnotia.android.profile;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.R;
import com.telnotia.android.crypto.Crypto;
import com.telnotia.android.crypto.CryptoUtils;
import com.telnotia.android.crypto.data.SIGNATURE;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.notification.NotificationHelper;
import com.telnotia.android.utils.WordOps;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Profile{

    private static final String TAG = "Profile";
    Context context;
    InternalFileHandler internalFileHandler;
    private static final int PICK_IMAGE_REQUEST = 165;
    private static String publicKeyBase64 = "";
    private static byte[] privateKeyBase64 = null;
    Crypto crypto;
    public Profile (Context context) {
        this.context = context;
        internalFileHandler = new InternalFileHandler(context);
        this.crypto = new Crypto();
        // Runs on every construction, but after the first run it does nothing because the stored
        // private key already exists.
        autoSignUp();
    }

    public boolean autoSignUp() {
        // The private key file marks a finished sign-up. When it exists, nothing is regenerated
        // and false is returned, so existing keys are never overwritten.
        if (!internalFileHandler.isExists("profile_prv", "prkH")) {
            byte[] prk = crypto.generateNewPrivateKey();
            byte[] pbk = crypto.privateToPublic(prk);

            String prkH =  CryptoUtils.byteArrayToBase64x(prk);
            String pubH = CryptoUtils.byteArrayToBase64x(pbk);
            Log.d(TAG, "pubk:"+pubH);
            //write the keys to their location
            internalFileHandler.writeToFile("profile_prv", "prkH",prkH);
            internalFileHandler.writeToFile("profile_prv", "pbkH",pubH);
            internalFileHandler.writeToFile(internalFileHandler.DIR_PROFILE, "pbkH",pubH);
            // These go through the same validating setters as user input. The default description
            // is 29 characters, inside the accepted range of 16 to 128.
            setChannelName(WordOps.randomChannelName());
            setChannelDescription("Hey there! I'm using OffLine.");
            new NotificationHelper(context).createNotification(
                    context.getString(R.string.welcome_offline), context.getString(R.string.offline_tag), "Anytime Anywhere", false);
            return  true;
        }
        return false;
    }
    /**
     * Reads the public key from DIR_PROFILE on every call, bypassing the static cache, and returns
     * null when the file is missing.
     */
    public byte[] getPublicFromStorage() {
        byte[] pbk = null;
        if(internalFileHandler.isExists(internalFileHandler.DIR_PROFILE, "pbkH")) {
            pbk = CryptoUtils.base64xToByteArray(internalFileHandler.readFromTextFile(internalFileHandler.DIR_PROFILE,"pbkH"));
        }
        return  pbk;
    }
    public String getPubKfromStorageB64x() {
        // The cache is a static field, so the first non-empty read is kept and shared by every
        // instance. While the file is missing, the method returns "" and tries again on the next
        // call.
        if (publicKeyBase64.equals("")) {
            if (internalFileHandler.isExists(internalFileHandler.DIR_PROFILE, "pbkH")) {
                publicKeyBase64 = internalFileHandler.readFromTextFile(internalFileHandler.DIR_PROFILE, "pbkH");
            }
        }
        return publicKeyBase64;
    }
    public byte[] getPrivateFromStorage() {
        // The decoded bytes are cached statically and kept for every instance once loaded. While
        // the file is missing, the field stays null and the next call reads again.
        if (privateKeyBase64 == null) {
            if (internalFileHandler.isExists("profile_prv", "prkH")) {
                privateKeyBase64 = CryptoUtils.base64xToByteArray(internalFileHandler.readFromTextFile("profile_prv", "prkH"));
            }
        }
        return privateKeyBase64;
    }
    public String setChannelName(String name) {
        String message = "";
        // A name must start with a letter, then two letters or digits, then at least one more
        // letter, digit, underscore, dot or hyphen, so the shortest name has 4 characters. "ab1_"
        // passes, while "ab1" and "1abc" fail.
        Pattern pattern = Pattern.compile("^[A-Za-z][A-Za-z0-9][A-Za-z0-9][A-Za-z0-9_.-]+$");

        Matcher matcher = pattern.matcher(name);
        if (matcher.matches()) {
            internalFileHandler.writeToFile(internalFileHandler.DIR_PROFILE, "channelName", name);
            message = context.getString(R.string.successfully_saved);
            Log.d(TAG, message + " " + name);
        } else {
            message = context.getString(R.string.channel_name_not_allowed);
            Log.d(TAG, message);
        }
        return message;
    }

    public String getChannelName() {
        String name = "";
        if (internalFileHandler.isExists(internalFileHandler.DIR_PROFILE, "channelName")) {
            name = internalFileHandler.readFromTextFile(internalFileHandler.DIR_PROFILE, "channelName");
        }
        return name;
    }

    public String setChannelDescription(String description) {
        String message;
        // Lengths from 16 to 128 inclusive are saved. For example, a 15-character text gets the
        // too-short message and nothing is written.
        if (description.length() > 128) {
            message = context.getString(R.string.channel_desc_too_long);
        } else if (description.length() < 16) {
            message = context.getString(R.string.channel_desc_too_short);
        } else {
            internalFileHandler.writeToFile(internalFileHandler.DIR_PROFILE, "channelDescription", description);
            message = context.getString(R.string.successfully_saved);
        }
        Log.d(TAG, message);
        return message;
    }

    public String getChannelDescription() {
        String description = "";
        if (internalFileHandler.isExists(internalFileHandler.DIR_PROFILE, "channelDescription")) {
            description = internalFileHandler.readFromTextFile(internalFileHandler.DIR_PROFILE, "channelDescription");
        }
        return description;
    }
    public String setChannelLogoFileName(String logo){
        String message = "";
        // The logo must already exist as a file in DIR_PROFILE, and only its file name is stored,
        // not the image.
        if (!internalFileHandler.isExists(internalFileHandler.DIR_PROFILE, logo)) {
            message = "logo not found!";
        } else {
            internalFileHandler.writeToFile(internalFileHandler.DIR_PROFILE, "channelLogoFileName", logo);
            message = context.getString(R.string.successfully_saved);
        }
        Log.d(TAG, message);
        return message;
    }
    public String getChannelLogoFileName() {
        String logoFileName = "";
        if (internalFileHandler.isExists(internalFileHandler.DIR_PROFILE, "channelLogoFileName")) {
            logoFileName = internalFileHandler.readFromTextFile(internalFileHandler.DIR_PROFILE, "channelLogoFileName");
        }

        return logoFileName;
    }
    public SIGNATURE signMessage(byte[] data) {
        // The key comes from getPrivateFromStorage, so it is read from disk once and then served
        // from the static cache.
        byte[] prk = getPrivateFromStorage();
        return crypto.signMessage(data, prk);
    }
    private byte[] base64ToBytes(String str) {
        return CryptoUtils.base64xToByteArray(str);
    }
    /**
     * Expects JSON with "msg", "signature" and "rx" as base64x strings. A missing field counts as
     * "", and any empty field or an empty channelID returns false before verification. Parse and
     * decode errors are logged and leave the result false.
     */
    public boolean validateMessage(String metaJSON, String channelID) {
        boolean isValid = false;
        try {
            String msgStr = "",signatureStr = "",rxStr = "";
            JSONObject json = new JSONObject(metaJSON);
            if (json.has("msg")) { msgStr = json.getString("msg"); }
            if (json.has("signature")) { signatureStr = json.getString("signature"); }
            if (json.has("rx")) { rxStr = json.getString("rx"); }
            if (channelID.equals("") ||msgStr.equals("") || signatureStr.equals("") || rxStr.equals("")) {
                return  false;
            }
            isValid = crypto.verifyMessage(base64ToBytes(signatureStr),base64ToBytes(msgStr),base64ToBytes(rxStr),base64ToBytes(channelID));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return isValid;
    }

}
