/*
 * Implements elliptic-curve arithmetic on y² = x³ + 7 over the prime field P, and signatures built
 * on it. ECadd and ECdouble give affine sums and doublings, ECmultp combines them by
 * double-and-add, and ECmult fixes the base point G. signMessage multiplies G by a random nonce
 * and derives the signature value from the message and private key. verifyMessage rebuilds that
 * point from the public key and compares x coordinates. The point (0,0) is returned for
 * multiplication by zero and for subtracting a point from itself.
 */
package com.telnotia.android.crypto;

import com.telnotia.android.Log.Log;

import java.math.BigInteger;
import java.security.SecureRandom;

public class ECK1 {
    private static final String TAG = "ECK1";
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    // Curve parameters: field prime, group order and base point
    BigInteger P = new BigInteger("115792089237316195423570985008687907853269984665640564039457584007908834671663");
    BigInteger Order = new BigInteger("115792089237316195423570985008687907852837564279074904382605163141518161494337");
    ECPoint G = new ECPoint(new BigInteger("55066263022277343669578718895168534326250603453777594175500187360389116729240"), new BigInteger("32670510020758816978083085130507043184471273380659243275938904335757337482424"));


    /**
     * Uses the chord slope (y2−y1)/(x2−x1) mod P; equal points go to ECdouble because that
     * denominator would be zero.
     */
    public ECPoint ECadd(ECPoint x, ECPoint y) {
        // Check if points are the same
        if (x.x.compareTo(y.x) == 0 && x.y.compareTo(y.y) == 0)
            return ECdouble(x);

        BigInteger alpha = ((y.y.subtract(x.y)).multiply((y.x.subtract(x.x)).modInverse(P))).mod(P);
        BigInteger xr = ((alpha.multiply(alpha)).subtract(x.x).subtract(y.x)).mod(P);
        BigInteger yr = (alpha.multiply(x.x.subtract(xr)).subtract(x.y)).mod(P);
        return new ECPoint(xr, yr);
    }


    public ECPoint ECdouble(ECPoint x) {

        // Tangent slope 3x²/(2y) mod P, since the curve has no linear x term.
        BigInteger alpha = (((new BigInteger("3")).multiply(x.x).multiply(x.x))
                .multiply(((new BigInteger("2")).multiply(x.y)).modInverse(P))).mod(P);
        BigInteger xr = ((alpha.multiply(alpha)).subtract(x.x.multiply(new BigInteger("2")))).mod(P);
        BigInteger yr = (alpha.multiply(x.x.subtract(xr)).subtract(x.y)).mod(P);
        return new ECPoint(xr, yr);
    }

    public ECPoint ECmult(BigInteger n) {
        return ECmultp(G, n);
    }

    // Double-and-add scalar multiplication of a point
    public ECPoint ECmultp(ECPoint P, BigInteger n) {
        // Reducing by Order first makes multiples of Order return the (0,0) marker and bounds the
        // loop by Order's bit length.
        n = n.mod(Order);
        if (n.compareTo(BigInteger.ZERO) == 0)
            return new ECPoint(BigInteger.ZERO, BigInteger.ZERO);
        if (n.compareTo(BigInteger.ONE) == 0)
            return P;

        // P already holds 1·P, so the loop adds the remaining n−1 multiples: for n = 5, n2 = 100
        // in binary, Aux steps through P, 2P and 4P, and only the top bit adds 4P, giving 5P.
        BigInteger n2 = n.subtract(BigInteger.ONE);
        ECPoint Aux = new ECPoint(P);

        BigInteger one = BigInteger.ONE;
        BigInteger zero = BigInteger.ZERO;

        while (n2.compareTo(zero) > 0) {
            if ((n2.and(one)).compareTo(one) == 0)
                P = ECadd(P, Aux);
            n2 = n2.shiftRight(1);
            Aux = ECdouble(Aux);
        }
        return new ECPoint(P);
    }

    /**
     * Multiplies by n's inverse modulo Order; an n that reduces to zero makes modInverse throw
     * ArithmeticException.
     */
    public ECPoint ECDivideScaler(ECPoint P, BigInteger n) {
        n = n.mod(Order);
        return ECmultp(P, n.modInverse(Order));
    }

    public ECSign signMessage(BigInteger msg, BigInteger pk) {

        BigInteger MinK = BigInteger.ONE;
        MinK = MinK.shiftLeft(142);
        BigInteger MaxK = Order.subtract(BigInteger.ONE);
        BigInteger k;
        // Draw k uniformly from [MinK, MaxK] by rejection sampling
        do {
            // Candidates have Order's bit length, so values above MaxK or below MinK are rejected
            // and redrawn.
            k = new BigInteger(Order.bitLength(), NONCE_RANDOM);
        } while (k.compareTo(MinK) < 0 || k.compareTo(MaxK) > 0);

        ECPoint RPoint = ECmult(k);


        ECSign RetVal = new ECSign();
        RetVal.rx = RPoint.x;
        // s = (rx·pk + msg)·k⁻¹ mod Order.
        RetVal.sign = (RetVal.rx.multiply(pk)).mod(Order).add(msg).multiply(k.modInverse(Order)).mod(Order);

        return RetVal;
    }

    public boolean verifyMessage(ECSign sign, BigInteger msg, ECPoint PKP) {
        if (sign == null || sign.rx == null || sign.sign == null || msg == null
                || PKP == null || PKP.x == null || PKP.y == null)
            return false;
        // Keeping sign in (0, Order) keeps it nonzero before the modInverse calls below.
        if (sign.rx.signum() <= 0 || sign.rx.compareTo(P) >= 0
                || sign.sign.signum() <= 0 || sign.sign.compareTo(Order) >= 0)
            return false;
        if (PKP.x.signum() < 0 || PKP.x.compareTo(P) >= 0
                || PKP.y.signum() < 0 || PKP.y.compareTo(P) >= 0
                || !isValidPoint(PKP))
            return false;
        // With s = (rx·pk + msg)/k and PKP = pk·G, u1·G + u2·PKP equals k·G, so its x matches rx.
        BigInteger u1 = msg.multiply(sign.sign.modInverse(Order));
        u1 = u1.mod(Order);
        BigInteger u2 = sign.rx.multiply(sign.sign.modInverse(Order));
        u2 = u2.mod(Order);
        ECPoint xP;
        xP = ECadd(ECmult(u1), ECmultp(PKP, u2));
        return (xP.x.compareTo(sign.rx) == 0);
    }


    /**
     * P2 equal to P1 gives the point at infinity; P2 equal to -P1 gives 2·P1, which ECadd doubles.
     */
    public ECPoint ECsubtract(ECPoint P1, ECPoint P2) {
        // Copy point P2 so it can be negated
        ECPoint negP2 = new ECPoint(P2);

        // Check for equal points
        if (P1.x.equals(negP2.x) && P1.y.equals(negP2.y)) {
            // negP2 is still an unnegated copy here, so this branch means P1 equals P2.
            Log.d(TAG, "Invalid point subtraction");
            return new ECPoint(BigInteger.ZERO, BigInteger.ZERO);
        }

        // Subtract P2 by adding its negation to P1
        negP2.y = (P).add(P).subtract(negP2.y).mod(P);
        return ECadd(P1, negP2);
    }


    public boolean isValidPoint(ECPoint P) {
        return P.x.modPow(BigInteger.valueOf(3), this.P).add(new BigInteger("7")).mod(this.P)
                .equals(
                        P.y.modPow(BigInteger.valueOf(2), this.P).mod(this.P)
                );
    }


    public BigInteger[] ECxToy(BigInteger x) {
        //y2=x3+7
        BigInteger rhs = x.modPow(BigInteger.valueOf(3), P);
        rhs = rhs.add(BigInteger.valueOf(7)).mod(P);
        // square root via exponent (P+1)/4; returns r and P-r
        BigInteger[] Rand = (P.add(BigInteger.ONE))
                .divideAndRemainder(BigInteger.valueOf(4));
        BigInteger[] r = new BigInteger[2];
        // Raising to (P+1)/4 gives a square root only when rhs is a square; otherwise the checks
        // below fail.
        r[0] = rhs.modPow(Rand[0], P);
        r[1] = P.add(P).subtract(r[0]).mod(P);
        if (isValidPoint(new ECPoint(x, r[0])) && isValidPoint(new ECPoint(x, r[1])))
            return r;

        // No root exists for this x, so the caller gets the pair (0, 0).
        r[0] = BigInteger.ZERO;
        r[1] = BigInteger.ZERO;
        return r;
    }
}
