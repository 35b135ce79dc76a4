/*
 * Derives composite keys from a byte array called extra and uses them to sign and verify messages.
 * Each byte of extra picks one entry of a fixed key table in AdmCryptoKnown, and the picked
 * entries are summed: as numbers for private keys, or as curve points for public keys. Server
 * messages are checked against the public key derived from their own extra. Client messages are
 * signed with the private key derived from a given or random 32-byte extra, and verify_client_sign
 * rebuilds the client public key from the signature's extra.
 */
package com.telnotia.android.adm;

import com.telnotia.android.Log.Log;
import com.telnotia.android.crypto.Crypto;
import com.telnotia.android.crypto.CryptoUtils;
import com.telnotia.android.crypto.ECK1;
import com.telnotia.android.crypto.ECPoint;
import com.telnotia.android.crypto.data.SIGNATURE;

import java.math.BigInteger;

import org.json.JSONObject;


public class AdmCrypto {
    public static final String TAG = "AdmCrypto";

    public static String generate_x_pubk_server(byte[] extra) {
        return generate_x_pubk(extra, AdmCryptoKnown.server_pubks);
    }


    /**
     * Verifies the signature only when the public key rebuilt from extra matches server_pubk_x as
     * a string; on a mismatch it returns false without checking the signature.
     */
    public static boolean verify_server_signature(byte[] extra, String server_pubk_x, byte[] signature, byte[] msg, byte[] rx) {

        String my_pubk_x = generate_x_pubk_server(extra);

        if (my_pubk_x.equals(server_pubk_x)) {

            Crypto crypto = new Crypto();
            byte[] new_pubk_byte = CryptoUtils.base64xToByteArray(server_pubk_x);
            return crypto.verifyMessage(signature, msg, rx, new_pubk_byte);

        } else return false;
    }

    /**
     * A missing JSON field stays empty and leads to false; parse or decode failures are caught and
     * also give false.
     */
    public static boolean verify_server_signature_json(String json_data) {
        try {
            JSONObject jsonObject = new JSONObject(json_data);

            String extra, signature, msg, rx;
            extra = signature = msg = rx = "";

            if (jsonObject.has("extra")) extra = jsonObject.getString("extra");
            if (jsonObject.has("signature")) signature = jsonObject.getString("signature");
            if (jsonObject.has("msg")) msg = jsonObject.getString("msg");
            if (jsonObject.has("rx")) rx = jsonObject.getString("rx");


            byte[] extra_byte = CryptoUtils.base64xToByteArray(extra);


            String server_pubk = AdmCrypto.generate_x_pubk_server(extra_byte);


            // server_pubk is computed from the same extra that is passed on, so the key comparison
            // inside verify_server_signature holds here, and the signature check decides the
            // result.
            if (!extra.equals("") && !signature.equals("") && !msg.equals("") && !rx.equals("") && !server_pubk.equals("")) {


                byte[] signature_byte = CryptoUtils.base64xToByteArray(signature);
                byte[] msg_byte = CryptoUtils.base64xToByteArray(msg);
                byte[] rx_byte = CryptoUtils.base64xToByteArray(rx);

                return verify_server_signature(extra_byte, server_pubk, signature_byte, msg_byte, rx_byte);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sums the table numbers picked by each byte; for example, extra {0x02, 0xFF} adds
     * cli_prvks[2] and cli_prvks[255]. If each cli_pubks entry is the public key of the cli_prvks
     * entry at the same index, this sum's public key equals generate_x_pubk_cli for the same
     * extra, since adding points adds their underlying numbers.
     */
    public static String generate_x_cli_prvk(byte[] extra) {
        BigInteger big_prvk = new BigInteger("0");


        for (int i = 0; i < extra.length; i++) {
            // Masking turns a signed byte into 0–255 (for example, -1 becomes 255), so the table
            // needs an entry for every byte value that can occur.
            int index = extra[i] & 0xff;
            String prvk_str = AdmCryptoKnown.cli_prvks[index];
            big_prvk = big_prvk.add(CryptoUtils.byteArrayToBigInteger(CryptoUtils.base64xToByteArray(prvk_str)));
        }
        return CryptoUtils.bigIntegerToBase64x(big_prvk);
    }

    public static SIGNATURE sign_message_cli(byte[] extra, String msg) {

        String my_prvk_x = generate_x_cli_prvk(extra);
        Crypto crypto = new Crypto();
        SIGNATURE signature = crypto.signMessage(CryptoUtils.base64xToByteArray(msg), CryptoUtils.base64xToByteArray(my_prvk_x));
        // extra is stored on the signature so that a verifier can rebuild the matching public key
        // from it.
        signature.extra = extra;

        return signature;
    }



    /**
     * Same as the overload above, but draws a fresh random 32-byte extra, so each call signs under
     * a different derived key.
     */
    public static SIGNATURE sign_message_cli(String msg) {
        Crypto crypto = new Crypto();
        byte[] extra = crypto.generateRandom32Bytes();
        String my_prvk_x = generate_x_cli_prvk(extra);
        SIGNATURE signature = crypto.signMessage(CryptoUtils.base64xToByteArray(msg), CryptoUtils.base64xToByteArray(my_prvk_x));
        signature.extra = extra;

        return signature;
    }


    public static void print_cli_pubks() {
        Crypto crypto = new Crypto();
        String[] arr = AdmCryptoKnown.cli_prvks;
        for (String str : arr) {
            byte[] pubk = crypto.privateToPublic(CryptoUtils.base64xToByteArray(str));
            Log.d(TAG, CryptoUtils.byteArrayToBase64x(pubk));
        }
    }

    public static String generate_x_pubk_cli(byte[] extra) {
        return generate_x_pubk(extra, AdmCryptoKnown.cli_pubks);
    }


    /**
     * The public key is chosen by the signature's own extra, so a true result shows only that the
     * message was signed by the key derived from that extra.
     */
    public static boolean verify_client_sign(SIGNATURE signature) {
        byte[] extra = signature.extra;
        byte[] sign = signature.signature;
        byte[] rx = signature.rx;
        byte[] msg = signature.msg;

        String cli_pubk_x = generate_x_pubk_cli(extra);

        Crypto crypto = new Crypto();
        return crypto.verifyMessage(sign, msg, rx, CryptoUtils.base64xToByteArray(cli_pubk_x));

    }


    // sums the known public keys selected by each byte of extra
    public static String generate_x_pubk(byte[] extra, String[] pre_pubk_arr) {

        ECK1 e = new ECK1();
        Crypto crypto = new Crypto();

        // ec_x starts null and takes the first point as it is, with later points added by ECadd;
        // with an empty extra the loop never runs and null is what reaches pubkECPointToStr.
        ECPoint ec_x = null;

        for (int i = 0; i < extra.length; i++) {
            int index = extra[i] & 0xff;
            String pubk_str = pre_pubk_arr[index];

            if (ec_x == null) {
                ec_x = crypto.pubKToEcPoint(pubk_str);
            } else {
                ec_x = e.ECadd(ec_x, crypto.pubKToEcPoint(pubk_str));
            }
        }

        return crypto.pubkECPointToStr(ec_x);
    }

}
