/*
 * Checks elliptic-curve arithmetic in ECK1 against algebraic identities using random private keys
 * from Crypto. Each loop-based run_* method runs nParam1 times, compares the coordinates of a
 * point computed two ways, increments n on a match and logs passed/total under the given TEST_NO
 * tag. The identities are point recovery from a compressed public key, m*(n*G) against (n*m)*G,
 * b*(a*G) against a*(b*G), masking a point V with a shared point and removing it again, and
 * subtraction undoing scalar addition. run_test stores the LinearLayout in view, which the methods
 * that log to the view then use, so it must be called before them.
 */
package com.telnotia.android.test;

import android.widget.LinearLayout;

import com.telnotia.android.Log.Log;
import com.telnotia.android.crypto.Crypto;
import com.telnotia.android.crypto.CryptoUtils;
import com.telnotia.android.crypto.ECK1;
import com.telnotia.android.crypto.ECK1Constant;
import com.telnotia.android.crypto.ECPoint;

import java.math.BigInteger;
import java.util.Arrays;

public class CryptoTest {

	String TAG = "CryptoTest";
	/**
	 * Iteration count for every loop in this class.
	 */
	int nParam1 = 10;

	LinearLayout view = null;

	public void run_test(LinearLayout v) {

		view = v;
		Log.d(v, TAG, "TEST SUITE " + TAG);
	}
	
	// testing with random keys: point recovered from compressed pubk equals prvk*G
	public void run_reverse_point_test(String TEST_NO) {

		Crypto c = new Crypto();
		ECK1 ecKo = new ECK1();

		int i = 0, n = 0, total = 0;

		for (; i < nParam1; i++) {

			byte[] prvk = c.generateNewPrivateKey();
			byte[] pubk = c.privateToPublic(prvk);

			Log.d(TAG, TEST_NO, "pubk:" + pubk.length + ":"
					+ CryptoUtils.byteArrayToBase64x(pubk));

			ECPoint pnt = new ECPoint();

			// The first byte of the compressed key is its prefix; only its lowest bit is used
			// below to pick between the two y roots.
			byte[] prefix_b = Arrays.copyOfRange(pubk, 0, 1);
			BigInteger bIntegerPrefix = new BigInteger(1, prefix_b);

			BigInteger[] yArr;
			BigInteger yTemp;
			// Bytes 1 to 32 are read as the unsigned x coordinate; ECxToy returns two candidate y
			// values for it.
			yArr = ecKo.ECxToy(new BigInteger(1,
					Arrays.copyOfRange(pubk, 1, 33)));
			yTemp = yArr[0];

			// The root whose parity matches the prefix bit is kept, e.g. an odd prefix with an
			// even yArr[0] selects yArr[1].
			if (bIntegerPrefix.testBit(0) != yTemp.testBit(0)) {
				yTemp = yArr[1];
			}
			pnt.x = new BigInteger(1, Arrays.copyOfRange(pubk, 1, 33));
			pnt.y = yTemp;

			// The expected point is prvk*G computed directly, so a match shows the compressed key
			// encodes that same point.
			ECPoint pntk = ecKo.ECmult(new BigInteger(1, prvk));

			total++;
			if (pnt.x.equals(pntk.x) && pnt.y.equals(pntk.y))
				n++;

		}

		Log.d(TAG, TEST_NO, "\tpassed:" + n + "/" + total);

	}

	// testing with random keys n*(m*G)==(m*n*G)
	public void run_scaler_mult_point_test(String TEST_NO) {

		Crypto c = new Crypto();
		ECK1 ecKo = new ECK1();

		int i = 0, n = 0, total = 0;

		for (; i < nParam1; i++) {

			byte[] nb = c.generateNewPrivateKey();
			byte[] mb = c.generateNewPrivateKey();
			BigInteger nBi = new BigInteger(1, nb);
			BigInteger mBi = new BigInteger(1, mb);
			// The product n*m is not reduced, so ECmult receives a scalar of up to 512 bits.
			BigInteger mn_product = nBi.multiply(mBi);

			ECPoint nG = ecKo.ECmult(nBi);
			// mnG is m*(n*G) through ECmultp on an arbitrary point, while nm_G below comes from
			// ECmult on the product scalar.
			ECPoint mnG = ecKo.ECmultp(nG, mBi);

			ECPoint nm_G = ecKo.ECmult(mn_product);
			total++;
			if (nm_G.x.equals(mnG.x) && nm_G.y.equals(mnG.y)) {
				n++;
				Log.d(TAG, TEST_NO, "PASSED n:" + nBi + " m:" + mBi);
			} else
				Log.d(TAG, TEST_NO, "FAILED ###### n:" + nBi + " m:" + mBi);
		}

		Log.d(TAG, TEST_NO, "\tpassed:" + n + "/" + total);

	}

	// testing with random keys (V+b*(a*G))-a*(b*G)=V
	public void run_enc_point_2_test(String TEST_NO) {

		Crypto c = new Crypto();
		ECK1 ecKo = new ECK1();
		int i = 0, n = 0, total = 0;

		for (; i < nParam1; i++) {

			byte[] a_prv = c.generateNewPrivateKey();
			byte[] b_prv = c.generateNewPrivateKey();

			BigInteger a_aBI = new BigInteger(1, a_prv);
			BigInteger b_aBI = new BigInteger(1, b_prv);

			ECPoint a_pub = ecKo.ECmult(a_aBI);
			ECPoint b_pub = ecKo.ECmult(b_aBI);

			ECPoint a_pub_b_prv = ecKo.ECmultp(a_pub, b_aBI);
			ECPoint b_pub_a_prv = ecKo.ECmultp(b_pub, a_aBI);

			// The value from createValidMsg is used as V's x coordinate, and its y is taken from
			// the first root ECxToy returns.
			byte[] msg = c.createValidMsg(c.generateNewPrivateKey());
			BigInteger Vx = new BigInteger(1, msg);
			BigInteger[] yArr = ecKo.ECxToy(Vx);
			BigInteger Vy = yArr[0];

			ECPoint secpnt = new ECPoint(Vx, Vy);
			// securePnt is V masked by adding b*(a*G).
			ECPoint securePnt = ecKo.ECadd(a_pub_b_prv, secpnt);

			ECPoint recoverPT = ecKo.ECadd(b_pub_a_prv, secpnt);
			// Recovery subtracts a*(b*G) from the masked point, which yields V only when both
			// shared points agree.
			recoverPT = ecKo.ECsubtract(securePnt, b_pub_a_prv);
			total++;
			if (Vx.equals(recoverPT.x) && Vy.equals(recoverPT.y)) {
				n++;
				Log.d(view, TAG, TEST_NO, "PASSED " + i + "/" + nParam1);
			} else {
				Log.d(view, TAG, TEST_NO, "FAILED ######");
				Log.d(view, TAG, TEST_NO, "msg:" + Vx);
				Log.d(view, TAG, TEST_NO, "r_x:" + recoverPT.x);
				Log.d(view, TAG, TEST_NO, "msY:" + Vy);
				Log.d(view, TAG, TEST_NO, "r_Y:" + recoverPT.y);
			}
		}

		Log.d(TAG, TEST_NO, "\tpassed:" + n + "/" + total);

	}

	// testing with random keys b*(a*G)==a*(b*G)
	public void run_enc_point_test(String TEST_NO) {

		Crypto c = new Crypto();
		ECK1 ecKo = new ECK1();

		int i = 0, n = 0, total = 0;

		for (; i < nParam1; i++) {

			byte[] a_prv = c.generateNewPrivateKey();
			byte[] b_prv = c.generateNewPrivateKey();

			BigInteger a_aBI = new BigInteger(1, a_prv);
			BigInteger b_aBI = new BigInteger(1, b_prv);

			ECPoint a_pub = ecKo.ECmult(a_aBI);
			ECPoint b_pub = ecKo.ECmult(b_aBI);

			ECPoint a_pub_b_prv = ecKo.ECmultp(a_pub, b_aBI);
			ECPoint b_pub_a_prv = ecKo.ECmultp(b_pub, a_aBI);

			total++;
			// Both coordinates must match; comparing x alone would also accept the negated point.
			if ((a_pub_b_prv.x.equals(b_pub_a_prv.x))
					&& (a_pub_b_prv.y.equals(b_pub_a_prv.y))) {
				n++;
				Log.d(TAG, TEST_NO, "PASSED " + i + "/" + nParam1);

			} else {
				Log.d(TAG, TEST_NO, "FAILED ###### k:" + b_aBI + " Pv:" + a_aBI);
			}
		}

		Log.d(TAG, TEST_NO, "\tpassed:" + n + "/" + total);

	}

	public void run_subtraction_test(String TEST_NO) {

		Crypto c = new Crypto();
		ECK1 ecKo = new ECK1();
		

		int i = 0, n = 0, total = 0;

		for (; i < nParam1; i++) {

			byte[] nb = c.generateNewPrivateKey();
			byte[] mb = c.generateNewPrivateKey();

			BigInteger nBi = new BigInteger(1, nb);
			BigInteger mBi = new BigInteger(1, mb);

			// The sum n+m is passed to ECmult without reduction.
			BigInteger m_n_sum = nBi.add(mBi);

			ECPoint nG = ecKo.ECmult(nBi);
			ECPoint mG = ecKo.ECmult(mBi);
			ECPoint nm_sumG = ecKo.ECmult(m_n_sum);

			ECPoint mnG_mG = ecKo.ECsubtract(nm_sumG, mG); // n*G
			ECPoint mnG_nG = ecKo.ECsubtract(nm_sumG, nG); // m*G

			// Both differences must reproduce the original points: (n+m)G - mG = nG and (n+m)G -
			// nG = mG.
			total++;
			if ((mnG_mG.x.equals(nG.x)) && (mnG_mG.y.equals(nG.y))
					&& mnG_nG.x.equals(mG.x) && mnG_nG.y.equals(mG.y)) {
				n++;

				Log.d(TAG, TEST_NO, "PASSED " + i + "/" + nParam1);
			} else {

				Log.d(TAG, TEST_NO, "FAILED i:" + i);

				Log.d(TAG, TEST_NO, "mnG_mG.x:" + mnG_mG.x);
				Log.d(TAG, TEST_NO, "....nG.x:" + nG.x);
				Log.d(TAG, TEST_NO, "mnG_mG.y:" + mnG_mG.y);
				Log.d(TAG, TEST_NO, "....nG.y:" + nG.y);

				Log.d(TAG, TEST_NO, "mnG_nG.x:" + mnG_nG.x);
				Log.d(TAG, TEST_NO, "....mG.x:" + mG.x);
				Log.d(TAG, TEST_NO, "mnG_nG.y:" + mnG_nG.y);
				Log.d(TAG, TEST_NO, "....mG.y:" + mG.y);
			}
		}

		Log.d(TAG, TEST_NO, "\tpassed:" + n + "/" + total);

	}

	public void run_ECK1ConstTime_test(String TEST_NO) {
		
		TimerForTest timer = new TimerForTest();
		timer.startTimer();
		// Only initialize8Bytes is timed; dividing the total by 1E6 logs it in milliseconds.
		ECK1Constant.initialize8Bytes();
		timer.endTimer();
		Log.d(view, TAG, TEST_NO, "\tTime req to initialize :" +  timer.getTotalTime()/1E6+ "ms");
	}

	public void run_SAMPLE_test(String TEST_NO) {

		Crypto c = new Crypto();
		ECK1 ecKo = new ECK1();

		int i = 0, n = 0, total = 0;

		// Every iteration is counted as passed without a check, so this always reports
		// nParam1/nParam1.
		for (; i < nParam1; i++) {

			total++;
			n++;
			Log.d(TAG, TEST_NO, "PASSED " + i + "/" + nParam1);

		}

		Log.d(TAG, TEST_NO, "\tpassed:" + n + "/" + total);

	}
}
