/*
 * Round-trips random text files through Crypto's file encryption and decryption using the
 * profile's stored key pair. run_test records the LinearLayout and Context and then runs
 * run_FileEncDec_test, which needs context because the file handler and Profile are built from it.
 * Each iteration writes a random digit string to the chat temp directory, encrypts it to .enc with
 * the profile public key, decrypts that to .dec with the profile private key, and compares SHA-256
 * checksums of the original and decrypted files. All three files are then moved to a TESTS folder
 * under the external pictures directory.
 */
package com.telnotia.android.test;

import android.content.Context;
import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.crypto.Crypto;
import com.telnotia.android.crypto.ECK1;
import com.telnotia.android.crypto.RandomNumberGenerator;
import com.telnotia.android.file.ExternalFileHandler;
import com.telnotia.android.file.InternalFileHandler;
import com.telnotia.android.profile.Profile;
import com.telnotia.android.utils.ChecksumCalculator;

import java.io.File;

public class EncFileTest {

	String TAG = "EncFileTest";
	int nParam1 = 100;

	LinearLayout view = null;
	
	Context context;

	public void run_test(LinearLayout v, Context contxt) {

		view = v;
		context = contxt;

		Log.d(v, TAG, "TEST SUITE " + TAG);

		run_FileEncDec_test("EncDecF");
		

	}

	public void run_FileEncDec_test(String TEST_NO) {

		Crypto c = new Crypto();
		ECK1 ecKO = new ECK1();
		InternalFileHandler ifileHandler = new InternalFileHandler(context);
		Profile profile = new Profile(context);

		int i = 0, n = 0, total = 0;

		for (; i < nParam1; i++) {

			total++;

			// The % 1000 gives a value in -999..999 and the sign flip below maps it to 0..999, the
			// number of random integers concatenated into the data.
			int rndInt = (int) RandomNumberGenerator
					.generateSecureRandomInt() % 1000;

			if (rndInt < 0) {
				rndInt *= -1;
			}

			// With rndInt 0 the data stays empty and the file name is just ".txt".
			String rndData = "";

			for (int k = 0; k < rndInt; k++) {

				String ik = String.valueOf(RandomNumberGenerator
						.generateSecureRandomInt());

				// The minus sign is stripped so the data and the file name contain only digits.
				if (ik.startsWith("-")) {
					ik = ik.substring(1);
				}

				rndData += ik;
				
			}
			
			// The name takes the first 10 digits of the data, or all of them if shorter, e.g. data
			// "4829103756120" gives "4829103756.txt".
			String rndFileName = rndData.substring(0, Math.min(rndData.length(), 10)) + ".txt";
			
			ifileHandler.writeToFile(ifileHandler.DIR_CHAT_TEMP, rndFileName, rndData);
			
			// Each path is built as internal storage dir / DIR_CHAT_TEMP / name; the .enc file
			// must be complete before decryptFile3_1 reads it.
			c.encryptFile3_1(
					ifileHandler.getPath(ifileHandler.internalStorageDir) + "/" +
					ifileHandler.DIR_CHAT_TEMP + "/" +
							rndFileName,
					ifileHandler.getPath(ifileHandler.internalStorageDir) + "/" +
					ifileHandler.DIR_CHAT_TEMP + "/" +
							rndFileName +".enc",
					profile.getPublicFromStorage()
					);
			
			c.decryptFile3_1(
					ifileHandler.getPath(ifileHandler.internalStorageDir) + "/" +
					ifileHandler.DIR_CHAT_TEMP + "/" +
							rndFileName +".enc",
					ifileHandler.getPath(ifileHandler.internalStorageDir) + "/" +
					ifileHandler.DIR_CHAT_TEMP + "/" +
							rndFileName +".dec",
					profile.getPrivateFromStorage()
					);
			
			File originFile = new File(
				ifileHandler.getPath(ifileHandler.internalStorageDir) + "/" +
				ifileHandler.DIR_CHAT_TEMP + "/" +
						rndFileName);
			
			File decFile = new File(
					ifileHandler.getPath(ifileHandler.internalStorageDir) + "/" +
					ifileHandler.DIR_CHAT_TEMP + "/" +
							rndFileName +".dec");

			// If a checksum throws, the trace is printed and the iteration counts toward total but
			// not n.
			try {
				String ori_b64s = ChecksumCalculator
						.calculateChecksumFileBase64x(originFile, "SHA-256");
				String des_b64s = ChecksumCalculator
						.calculateChecksumFileBase64x(decFile, "SHA-256");
				
				Log.d(TAG , "File enc/dec :"+ori_b64s.equals(des_b64s));
				
				if(ori_b64s.equals(des_b64s)) {
					n++;	
					Log.d(view, TAG, TEST_NO, "PASSED " + i + "/" + nParam1);
				}else {
					Log.d(view, TAG, TEST_NO, "FAILED i:" + i);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The moves clear the temp directory only after the comparison has run, so they do not
			// affect the result.
			ifileHandler.moveFile(
					ifileHandler.getPath(ifileHandler.internalStorageDir) + "/" +
					ifileHandler.DIR_CHAT_TEMP,
					ExternalFileHandler.getPictureDirectory().getAbsolutePath() + "/TESTS",
					rndFileName +".dec"
					);
			
			ifileHandler.moveFile(
					ifileHandler.getPath(ifileHandler.internalStorageDir) + "/" +
					ifileHandler.DIR_CHAT_TEMP,
					ExternalFileHandler.getPictureDirectory().getAbsolutePath() + "/TESTS",
					rndFileName
					);
			
			ifileHandler.moveFile(
					ifileHandler.getPath(ifileHandler.internalStorageDir) + "/" +
					ifileHandler.DIR_CHAT_TEMP,
					ExternalFileHandler.getPictureDirectory().getAbsolutePath() + "/TESTS",
					rndFileName +".enc"
					);

		}

		Log.d(view, TAG, TEST_NO, "\tpassed:" + n + "/" + total);
	}

	public void run_SAMPLE_test(String TEST_NO) {

		Crypto c = new Crypto();
		ECK1 ecKO = new ECK1();

		int i = 0, n = 0, total = 0;

		for (; i < nParam1; i++) {

			total++;
			n++;
			Log.d(TAG, TEST_NO, "PASSED " + i + "/" + nParam1);

		}

		Log.d(TAG, TEST_NO, "\tpassed:" + n + "/" + total);

	}
}
