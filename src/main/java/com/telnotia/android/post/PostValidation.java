package com.telnotia.android.post;

import com.telnotia.android.Log.Log;
import com.telnotia.android.crypto.Crypto;
import com.telnotia.android.crypto.CryptoUtils;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.utils.ChecksumCalculator;
import com.telnotia.android.utils.MetaParser;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostValidation {
    String TAG = "PostValidation";

    public PostValidation() {
    }

    /**
     * Checks a downloaded post in DIR_DOWNLOAD_TEMP/postID. The metadata must exist, be non-empty
     * JSON, hash to postID and carry a signature of postID that verifies against its channel ID,
     * and each listed file must match its id hash. The first failed check returns false.
     */
    public boolean isValidPost(String postID, InternalFileHandler internalFileHandler) {
        //first check if post exist or not?
        if (!internalFileHandler.isExists(internalFileHandler.DIR_DOWNLOAD_TEMP + "/" + postID, postID)) {
            Log.d(TAG, "metadata not found");
            return false;
        }
        //check if post metadata is empty or not
        String postMeta = internalFileHandler.readFromTextFile(internalFileHandler.DIR_DOWNLOAD_TEMP + "/" + postID + "/", postID);
        if (postMeta.equals("")) {
            Log.d(TAG, "metadata empty");
            return false;
        }
        //check if the post meta json is valid or not
        try {
            // Parsed only to reject malformed JSON; the object is discarded.
            new JSONObject(postMeta);
        } catch (Exception e) {
            Log.e(TAG, "error while meta to json and hash");
            return false;
        }
        // The hash covers the text from the first "version" onward, so anything before that key is
        // excluded. For example, {"id":"x","version":1,...} hashes as {"version":1,...}. Metadata
        // without "version" is refused.
        if (!postMeta.contains("version")) {
            Log.d(TAG, "metadata without version");
            return false;
        }
        String toBeCal_h = "{\"version" + postMeta.split("version", 2)[1];
        Log.d(TAG, toBeCal_h);
        //calculate the hash of the post meta
        String calculated_h = ChecksumCalculator.calculateChecksumStringBase64x(toBeCal_h, "SHA-256");

        Log.d(TAG, "post hash:" + postID);
        Log.d(TAG, "post calH:" + calculated_h);
        // The post ID is the Base64x SHA-256 of that text, so any change to the metadata makes it
        // differ.
        if (!calculated_h.equals(postID)) {
            Log.d(TAG, "metadata HASH mismatch!");
            return false;
        }
        //validate the signature and check the post meta
        try {
            MetaParser metaParser = new MetaParser(postMeta);
            String signatureSTR = metaParser.getSignature();
            Log.d(TAG, signatureSTR);
            JSONObject signatureJSON = new JSONObject(signatureSTR);
            //check if signature and json all exist
            String msg = signatureJSON.getString("msg");
            String signature = signatureJSON.getString("signature");
            String rx = signatureJSON.getString("rx");
            // The value is unused, but getString throws when "extra" is absent, so the key is
            // required.
            signatureJSON.getString("extra");
            // The signed message must be this post's hash, so a signature over another post fails.
            if (!msg.equals(postID)) {
                Log.d(TAG, "Signature is not over this post");
                return false;
            }
            Crypto crypto = new Crypto();
            if (!crypto.verifyMessage(CryptoUtils.base64xToByteArray(signature),
                    CryptoUtils.base64xToByteArray(msg),
                    CryptoUtils.base64xToByteArray(rx),
                    CryptoUtils.base64xToByteArray(metaParser.getChannelID()))) {
                Log.d(TAG, "Signature is invalid! or the post is tempered");
                return false;
            }
            //now validate the hash of each file
            JSONArray filesArray = metaParser.getFilesArray();
            metaParser.jsonArrayToObject(filesArray, 0);
            for (int i = 0; i < filesArray.length(); i++) {
                JSONObject file = filesArray.getJSONObject(i);
                Log.d(TAG, "file: id" + file.getString("id"));
                String file_id = file.getString("id");
                String file_hash;
                // A file id is its hash plus a 4-character suffix: "abc123.mp4" gives the expected
                // hash "abc123". Ids of 4 characters or fewer are skipped unchecked.
                if (file_id.length() > 4)
                    file_hash = file_id.substring(0, file_id.length() - 4);
                else continue;
                Log.d(TAG, "validation: file " + file_hash);

                //try to calculate the hash of the real file of the post
                File f1 = new File(internalFileHandler.internalStorageDir + "/" + internalFileHandler.DIR_DOWNLOAD_TEMP + "/" + metaParser.getID(), file.getString("id"));
                try {
                    String calculated_file_h = ChecksumCalculator.calculateChecksumFileBase64x(f1, "SHA-256");
                    if (!calculated_file_h.equals(file_hash)) {
                        Log.d(TAG, "file hash mismatch!");
                        return false;
                    }
                } catch (NoSuchAlgorithmException e) {
                    Log.e(TAG, "error while validating the video: no such algorithm");
                    return false;
                } catch (IOException e) {
                    Log.e(TAG, "error while saving the video:IO exception");
                    return false;
                }
            }
            return true;
        } catch (RuntimeException exception) {
            Log.d(TAG, "metadata parsing failed!");
            return false;
        } catch (JSONException exception) {
            Log.d(TAG, "metadata parsing failed!");
            return false;
        }
    }
}
