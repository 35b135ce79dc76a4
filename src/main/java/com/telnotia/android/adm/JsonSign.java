/*
 * Checks the signatures and content ID embedded in a JSON object, and builds such signed objects.
 * verifySign verifies the sign, csign and ssign members, removes them along with id and temp, and
 * hashes the rest with SHA-256. It then requires every signature's msg, and any id, to equal that
 * hash. signJson sorts keys, hashes the same way, and adds sign and/or csign members.
 */
package com.telnotia.android.adm;

import android.content.Context;

import com.telnotia.android.Log.Log;
import com.telnotia.android.crypto.Crypto;
import com.telnotia.android.crypto.CryptoUtils;
import com.telnotia.android.crypto.data.SIGNATURE;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.utils.ChecksumCalculator;
import com.telnotia.android.utils.JsonSorter;

import org.json.JSONObject;

public class JsonSign {
    private final static String TAG = "JsonSign";
    public static boolean verifySignJson(JSONObject jsonobj,Crypto cptobj){
        // convert json to signatuer
        SIGNATURE sj = new SIGNATURE(jsonobj.toString());
        return cptobj.verifyMessage( sj.signature,sj.msg,sj.rx,sj.extra);
    }

    public static boolean verifyCSignJson(JSONObject jsonobj){
        SIGNATURE sj = new SIGNATURE(jsonobj.toString());
        return AdmCrypto.verify_client_sign(sj);
    }

    public static boolean verifySSignJson(JSONObject jsonobj){
        return AdmCrypto.verify_server_signature_json(jsonobj.toString());
    }

    /**
     * Returns -1 on any failure, else a bit set: 1 for a valid sign, 2 for csign, 4 for ssign.
     * Once the result is -1 it stays there, because each OR is guarded by result >= 0. For
     * example, a valid sign and ssign give 5, and a valid csign followed by a bad ssign gives -1.
     */
    public static long verifySign(JSONObject json_obj) {
        JSONObject jsonobj = null;
        long result = 0;
        String cidStr = "";
        String cidStr_ = "";
        String sidStr = "";
        String urlChecksum = "";
        try {
            // Rebuilt from text, so removing members below leaves the caller's object unchanged.
            jsonobj = new JSONObject(json_obj.toString());
            Crypto crypto = new Crypto();

            if (jsonobj.has("sign")) {
                try {
                    JSONObject jsonsg = jsonobj.getJSONObject("sign");
                    cidStr = jsonsg.getString("msg");
                    if (JsonSign.verifySignJson(jsonsg, crypto)) {
                        //correct sign
                        result = 1;
                    } else {
                        // incorrect sign
                        result = -1;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error while json sign verification");
                    // Unlike the csign and ssign blocks, an error reading sign resets the result
                    // to 0; errors in those blocks leave it unchanged.
                    result = 0;
                }
                jsonobj.remove("sign");
            }

            if (jsonobj.has("csign")) {
                try {
                    JSONObject jsonCSig = jsonobj.getJSONObject("csign");
                    cidStr_ = jsonCSig.getString("msg");
                    if (JsonSign.verifyCSignJson(jsonCSig)) {
                        //correct sign
                        if (result >= 0)
                            result |= 2;
                    } else {
                        // incorrect sign
                        result = -1;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error while json csign verification");
                }
                jsonobj.remove("csign");
            }
            if (jsonobj.has("ssign")) {
                try {
                    JSONObject jsonSSing = jsonobj.getJSONObject("ssign");
                    sidStr = jsonSSing.getString("msg");
                    if (JsonSign.verifySSignJson(jsonSSing)) {
                        //correct sign
                        if (result >= 0)
                            result |= 4;
                    } else {
                        // incorrect sign
                        result = -1;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "error while json ssign verification");
                }
                jsonobj.remove("ssign");
                Log.d(TAG,"ssign res "+result);
            }
            if (jsonobj.has("id")) {
                try {
                    urlChecksum = jsonobj.getString("id");
                } catch (Exception e) {
                    Log.e(TAG, "error while json ssign verification");
                    urlChecksum = "";
                }
                jsonobj.remove("id");
            }
            //Removing temp
            if(jsonobj.has("temp")){
                jsonobj.remove("temp");
            }
        } catch (Exception e) {
            Log.e(TAG, "error while cloning jsonobject");
            return result;
        }
        try {
            // Each \/ in the text becomes / before hashing, exactly as in signJson, so both sides
            // hash the same text form.
            String urlid = ChecksumCalculator.calculateChecksumStringBase64x(jsonobj.toString().replace("\\/","/"), "SHA-256");
            // Each check below can only set the result to -1, never raise it again. An object
            // carrying none of the three signatures fails here.
            if (cidStr.equals("") && cidStr_.equals("") && sidStr.equals("")) {
                //no any signature of verification
                Log.e(TAG, "No ID in any of the signs");
                result = -1;
            }
            if (!(urlChecksum.equals("") || urlChecksum.equals(urlid))) {
                Log.e(TAG, "id not same as calculated id");
                result = -1;
            }
            if (!(cidStr.equals("") || cidStr.equals(urlid))) {
                Log.e(TAG, "id not same as sign id");
                result = -1;
            }
            if (!(cidStr_.equals("") || cidStr_.equals(urlid))) {
                Log.e(TAG, "id not same as csign id");
                result = -1;
            }
            if (!(sidStr.equals("") || sidStr.equals(urlid))) {
                Log.e(TAG, "id not same as ssign id");
                result = -1;
            }
        } catch (Exception e) {
            Log.e(TAG, "error while id verification");
            return result;
        }
        return result;
    }

    /**
     * Bit 1 of signType signs the decoded hash bytes through Profile under sign, and bit 2 has
     * AdmCrypto sign the hash string under csign, so 3 adds both. Keys are sorted recursively
     * before hashing. On an error the object built so far is returned, which is {} if parsing
     * failed.
     */
    public static String signJson(Context context,long signType,String jsontobesigned ){
        JSONObject jobj = new JSONObject();
        Profile profile = new Profile(context);
        try{
            String _str = JsonSorter.sortJsonByKeysRecursively(jsontobesigned);
            jobj = new JSONObject(_str);
            String urlid = ChecksumCalculator.calculateChecksumStringBase64x(jobj.toString().replace("\\/","/"),"SHA-256");
            if( (signType&1) > 0 ){
                byte[] idbyte = CryptoUtils.base64xToByteArray(urlid);
                SIGNATURE sgobj = profile.signMessage(idbyte);
                String str_sign = sgobj.getJSONString();
                JSONObject sgobjJs = new JSONObject(str_sign);
                jobj.put("sign",sgobjJs);
            }
            if((signType&2) > 0){
                SIGNATURE sgobj = AdmCrypto.sign_message_cli(urlid);
                String str_sign = sgobj.getJSONString();
                JSONObject sgobjJs = new JSONObject(str_sign);
                jobj.put("csign",sgobjJs);
            }
        }catch (Exception e){
            Log.e(TAG,"error while parsing signing json in signJson");
        }
        return jobj.toString();
    }
}
