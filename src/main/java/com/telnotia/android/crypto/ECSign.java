/*
 * Holds a signature's rx and sign values; both stay null after the no-arg constructor.
 */
package com.telnotia.android.crypto;

import java.math.BigInteger;

public class ECSign
{
    public BigInteger rx, sign;
    public ECSign () {}
    public ECSign(ECSign P)
    {
        this.rx=P.rx;
        this.sign =P.sign;
    }
    public ECSign(BigInteger rx, BigInteger sign)
    {
        this.rx=rx;
        this.sign =sign;
    }
}
