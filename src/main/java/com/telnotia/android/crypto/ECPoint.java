/*
 * Mutable coordinate pair; the copy constructor shares the same immutable BigInteger objects.
 */
package com.telnotia.android.crypto;

import java.math.BigInteger;

public class ECPoint {
    public BigInteger x,y;
    public ECPoint(BigInteger x, BigInteger y)
    {
        this.x=x;
        this.y=y;
    }
    public ECPoint() { }
    public ECPoint(ECPoint p)
    {
        this.x = p.x;
        this.y =p.y;
    }
}
