/*
 * Exercises client-side signing in AdmCrypto and reports pass counts through the project Log, with
 * summary lines also sent to a LinearLayout. Each loop-based signing test builds a random string,
 * reduces it to a base64x SHA-256 checksum, signs that checksum with a fresh random 32-byte value
 * and checks the resulting SIGNATURE with verify_client_sign, counting successes. Another test
 * derives a client private key from random bytes, converts it to a public key through Crypto and
 * compares its base64x form with AdmCrypto's own public-key derivation from the same bytes. Each
 * test creates its own Crypto; only the static TAG is shared.
 */
package com.telnotia.android.test;

import android.content.Context;
import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.adm.AdmCrypto;
import com.telnotia.android.crypto.Crypto;
import com.telnotia.android.crypto.CryptoUtils;
import com.telnotia.android.crypto.data.SIGNATURE;
import com.telnotia.android.utils.ChecksumCalculator;
import com.telnotia.android.utils.RandomNumberUtil;

public class AdmCryptoTest{

    private static String TAG = "AdmCryptoTest";

    public static void runTests(Context ctx, LinearLayout lv){
    	sampleTest5(ctx, lv);
    }

    // client sign & verify on random message checksums
    private static boolean sampleTest5(Context ctx, LinearLayout lv){
        // Message lengths are drawn between nParam1 and nParam2 (50 to 200 characters), over
        // n2Params = 500 iterations.
        int nParam1=50;
        int nParam2=200;
        int n2Params = 500;
        int i=0;
        int is_passed = 0;
        boolean is_res;

        SIGNATURE sign;

        Crypto cryptoObj = new Crypto();


        for (;i<n2Params;i++){

            String origin = RandomStringGenerator.generateRandomString(RandomNumberUtil.randomNumberBetween(nParam1,nParam2));
            String checksum = ChecksumCalculator.calculateChecksumStringBase64x(origin,"SHA-256");
            // A new random 32-byte value is generated for every signature, so no two iterations
            // sign with the same one.
            sign = AdmCrypto.sign_message_cli(cryptoObj.generateRandom32Bytes(), checksum);
            is_res = AdmCrypto.verify_client_sign(sign);

            if(is_res){
                is_passed=is_passed+1;
            }

            // Progress is logged at i = 0, 50, ..., 450; with integer division, i = 0 reports
            // 1*100/500 = 0% and i = 450 reports 451*100/500 = 90%.
            if(i%50==0){
                Log.d(TAG,"cliSign&Verify progress:"+(i+1)*100/n2Params+"% passed:"+is_passed+"/"+(i+1)); 
            }
        }
        // After the loop i equals n2Params, so the summary reads passed/500; the method returns
        // true whatever the pass count.
        Log.d(lv,TAG,"cliSign&Verify TEST passed:"+is_passed+"/"+i);
        return true;
    }
    

    // client private key -> public key matches generated client public key
    private static boolean sampleTest3(Context ctx, LinearLayout lv){
        int n2Params = 5000;
        int i=0;
        int is_passed = 0;
        Crypto cryptoObj = new Crypto();

        for (;i<n2Params;i++){

            byte[] extra = cryptoObj.generateRandom32Bytes();

            // The private key comes back as base64x, is decoded to bytes and converted to a public
            // key, which is then re-encoded so it can be compared as a string with
            // generate_x_pubk_cli for the same extra bytes.
            byte[] P_prvk = cryptoObj.privateToPublic(CryptoUtils.base64xToByteArray(AdmCrypto.generate_x_cli_prvk(extra)));

            String x_P_prvk = CryptoUtils.byteArrayToBase64x(P_prvk);

            if(x_P_prvk.equals(AdmCrypto.generate_x_pubk_cli(extra))){
                is_passed = is_passed+1;
            }
        }
        Log.d(lv,TAG," TEST passed:"+is_passed+"/"+i);
        return true;
    }
    
    private static boolean sampleTest2(Context ctx, LinearLayout lv){
        int nParam1=900;
        int i=0;
        int is_passed = 0;
        boolean is_res;

        SIGNATURE sign;

        Crypto cryptoObj = new Crypto();


        for (;i<nParam1;i++){

            String origin = RandomStringGenerator.generateRandomString(RandomNumberUtil.randomNumberBetween(50,200));
            String checksum = ChecksumCalculator.calculateChecksumStringBase64x(origin,"SHA-256");
            sign = AdmCrypto.sign_message_cli(cryptoObj.generateRandom32Bytes(), checksum);
            is_res = AdmCrypto.verify_client_sign(sign);
            
            // This variant logs the checksum, message, signature JSON and result on every one of
            // its 900 iterations.
            is_passed = (is_res)?is_passed+1:is_passed;
            
                Log.d(TAG,"msg:"+checksum+" "+origin);
                Log.d(TAG,"sign:"+sign.getJSONString());
                Log.d(TAG,"is_passed:"+is_res);
            
        }
        Log.d(lv,TAG,  " TEST passed:"+is_passed+"/"+i);
        return true;
    }

    
    private static boolean sampleTest1(Context ctx, LinearLayout lv){
        
        AdmCrypto.print_cli_pubks();
        
        // The summary line is built from the fixed values 0 and 500; no check is counted here.
        Log.d(lv,TAG," TEST passed:"+0+"/"+500);
        return true;
        
    }
}
