/*
 * Carries a signed message, its signature value, the rx coordinate and optional extra bytes, and
 * converts them to and from a JSON object whose values are base64x strings produced and read by
 * CryptoUtils.
 */
package com.telnotia.android.crypto.data;

import com.telnotia.android.Log.Log;
import com.telnotia.android.crypto.CryptoUtils;

import org.json.JSONObject;

public class SIGNATURE {
    public byte[] msg;
    public byte[] signature;
    public byte[] rx;
    public byte[] extra;
    private static final String TAG="SIGNATURE";
    public SIGNATURE(byte[] msg, byte[] signature, byte[] rx, byte[] extra) {
        this.msg = msg;
        this.signature = signature;
        this.rx = rx;
        this.extra = extra;
    }

    /**
     * Every key is optional and absent keys leave their field null; any parse or decode error is
     * logged and swallowed, keeping the fields set before the failure.
     */
    public SIGNATURE(String data) {
        try {
            JSONObject Alldata = new JSONObject(data);
            if (Alldata.has("msg"))
                msg = CryptoUtils.base64xToByteArray(Alldata.getString("msg"));
            if (Alldata.has("signature"))
                signature = CryptoUtils.base64xToByteArray(Alldata.getString("signature"));
            if (Alldata.has("rx"))
                rx = CryptoUtils.base64xToByteArray(Alldata.getString("rx"));
            // An empty extra string means no extra bytes, matching what getJSONString writes for a
            // null extra.
            if(Alldata.has("extra"))
                if(!Alldata.getString("extra").equals(""))
                extra = CryptoUtils.base64xToByteArray(Alldata.getString("extra"));
        } catch (Exception e) {
            Log.e(TAG,"error while parsing json sign");
        }
    }

    public void setExtra(byte[] extra) {
        this.extra = extra;

    }



    /**
     * Builds the JSON by concatenation with keys in the fixed order msg, signature, rx, extra; a
     * null extra becomes an empty string, which the String constructor reads back as null.
     */
    public String getJSONString() {
        String json = "{";

        String extra ;
        if(this.extra==null)
            extra = "";
        else
            extra=CryptoUtils.byteArrayToBase64x(this.extra);
        json += "\"msg\":\"" + CryptoUtils.byteArrayToBase64x(msg) + "\",";
        json += "\"signature\":\"" + CryptoUtils.byteArrayToBase64x(signature) + "\",";

        json += "\"rx\":\"" + CryptoUtils.byteArrayToBase64x(rx) + "\",";
        json += "\"extra\":\"" + extra + "\"";
        json += "}";
        return json;
    }

}
