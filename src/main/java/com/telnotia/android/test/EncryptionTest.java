/*
 * Tests Crypto's byte-level encrypt3_1/decrypt3_1 and EncryptX's base64 string encryption with
 * fresh key pairs. Both run_test overloads run the same two tests; the one taking a LinearLayout
 * stores it in view first so that view-taking Log calls receive it. Each test loops nParam1 times,
 * generating a key pair and a random string, encrypting with the public key, decrypting with the
 * private key and counting exact round-trip matches. run_enc_dec_test also accumulates separate
 * timers for string generation, encryption and decryption and logs totals and averages.
 */
package com.telnotia.android.test;

import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.crypto.Crypto;
import com.telnotia.android.crypto.ECK1;
import com.telnotia.android.crypto.EncryptX;

import java.util.Arrays;

public class EncryptionTest {

	String TAG = "EncryptionTest";
	int nParam1 = 10;

	LinearLayout view = null;

	public void run_test() {

		Log.d(TAG, "TEST SUITE " + TAG);

		run_enc_dec_test("\tENC_DEC");
		run_encryptXBase64_test("\tENCX_TEST");
	}

	public void run_test(LinearLayout v) {

		view = v;
		Log.d(v, TAG, "TEST SUITE " + TAG);

		run_enc_dec_test("\tENC_DEC");
		run_encryptXBase64_test("\tENCX_TEST");
	}

	private void run_enc_dec_test(String TEST_NO) {
		TimerForTest encTimer = new TimerForTest();
		TimerForTest decTimer = new TimerForTest();
		TimerForTest genTimer = new TimerForTest();

		Crypto c = new Crypto();

		int i = 0, n = 0, total = 0;
		String strData;
		
		for (; i < nParam1; i++) {

			byte[] prv = c.generateNewPrivateKey();
			byte[] pub = c.privateToPublic(prv);

			// Key generation above is left outside every timer; genTimer covers only the random
			// string.
			genTimer.startTimer();
			strData = RandomWordGenTEST.generateRandomString(30, 8, 8);
			genTimer.endTimer();
			Log.d(TAG, TEST_NO, "Str:" + strData);

			byte[] plainM = strData.getBytes();

			encTimer.startTimer();
			// The timers bracket just the encrypt and decrypt calls, so the figures below exclude
			// key generation and logging.
			byte[] cipherM = c.encrypt3_1(plainM, pub);
			encTimer.endTimer();

			decTimer.startTimer();
			byte[] decM = c.decrypt3_1(cipherM, prv);
			decTimer.endTimer();

			Log.d(TAG, TEST_NO, "dec:" + (new String(decM)));

			total++;
			// Arrays.equals compares lengths and content, so a decryption of a different length
			// fails.
			if (Arrays.equals(plainM, decM))
				n++;
		}

		Log.d(view, TAG, TEST_NO, "\tpassed:" + n + "/" + total);
		Log.d(view,TAG, TEST_NO, "\t Approximate Time Analysis ");
		Log.d(view,TAG, TEST_NO, "\t total: "+(encTimer.getTotalTime()+decTimer.getTotalTime())+"ns");
		Log.d(view,TAG, TEST_NO, "\t total: enc:"+(encTimer.getTotalTime())+"ns");
		Log.d(view,TAG, TEST_NO, "\t total: dec:"+(decTimer.getTotalTime())+"ns");

		// Averages are logged in ns and, divided by 1E6, in ms; e.g. 2,500,000 ns shows as 2.5 ms.
		Log.d(view,TAG, TEST_NO, "\t avg: enc:"+(encTimer.get_avg_time())+"ns "+(encTimer.get_avg_time()/1E6)+"ms");
		Log.d(view,TAG, TEST_NO, "\t avg: dec:"+(decTimer.get_avg_time())+"ns "+(decTimer.get_avg_time()/1E6)+"ms");
		Log.d(view,TAG, TEST_NO, "\t avg: gen:"+(genTimer.get_avg_time())+"ns "+(genTimer.get_avg_time()/1E6)+"ms");
	}

	public void run_encryptXBase64_test(String TEST_NO) {

		Crypto c = new Crypto();
		ECK1 ecKo = new ECK1();

		int i = 0, n = 0, total = 0;

		for (; i < nParam1; i++) {

			byte[] prv = c.generateNewPrivateKey();
			byte[] pub = c.privateToPublic(prv);

			String strData = RandomWordGenTEST.generateRandomString(
 
					30,  8, 8);
			
			// The base64 text returned here must be passed unchanged, with the matching private
			// key, to decrypt4mbase64.
			String encB64 = EncryptX.encrypt2base64(strData, pub);

			String dec4mB64 = EncryptX.decrypt4mbase64(encB64, prv);

			total++;
			if (strData.equals(dec4mB64)) {
				n++;
				Log.d(view, TAG, TEST_NO, "PASSED " + i + "/" + nParam1);
			} else {
				Log.d(view, TAG, TEST_NO, "FAILED i:" + i);
				Log.d(view, TAG, TEST_NO, "strData:" + strData);
				Log.d(view, TAG, TEST_NO, "encB64:" + encB64);
				Log.d(view, TAG, TEST_NO, "dec4mB64:" + dec4mB64);
			}

		}

		Log.d(view,TAG, TEST_NO, "\tpassed:" + n + "/" + total);

	}

}
