/*
 * Provides elliptic-curve key handling, signing, verification and block public-key encryption over
 * the curve y^2 = x^3 + 7 modulo curve.P. Public keys are 33 bytes: a parity byte (1 for odd y, 2
 * for even) followed by the big-endian x, and createWithX or the ECxToy parity choice rebuild the
 * point from them. Encryption multiplies the recipient's point by a random ephemeral scalar to get
 * a shared point, maps each plaintext chunk of up to 31 bytes onto a curve point and adds the
 * shared point. Decryption recomputes the shared point from the ephemeral public key and the
 * private key, then subtracts it. The in-memory and file variants share one layout: a 33-byte
 * ephemeral key followed by 33-byte blocks.
 */
package com.telnotia.android.crypto;

import com.google.common.primitives.Bytes;
import com.telnotia.android.Log.Log;
import com.telnotia.android.crypto.data.SIGNATURE;
import com.telnotia.android.test.TimerForTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

public class Crypto {
    private static final String TAG = "Crypto";
    private byte[] privateKey = new byte[33];

    ECK1 curve = new ECK1();

    /**
     * Generates a new random private key
     *
     * @return a byte array containing the new private key
     */
    public byte[] generateNewPrivateKey() {
        // The key is the x coordinate of the sum of two random multiples, taken from toByteArray,
        // so its length varies with the value.
        BigInteger a = CryptoUtils.byteArrayToBigInteger(RandomNumberGenerator.generateSecureRandomBytes(32));
        BigInteger b = CryptoUtils.byteArrayToBigInteger(RandomNumberGenerator.generateSecureRandomBytes(32));
        return curve.ECadd(curve.ECmult(a), curve.ECmult(b)).x.toByteArray();
    }

    public byte[] generateRandom32Bytes() {
        return RandomNumberGenerator.generateSecureRandomBytes(32);
    }

    public byte[] privateToPublic(byte[] privatekey) {
        byte[] pubkey = new byte[33];
        ECPoint pt = curve.ECmult(CryptoUtils.byteArrayToBigInteger(privatekey));
        // toByteArray is minimal big-endian two's complement, so x is right-aligned in the array.
        // A 31-byte x lands at index 2, leaving index 1 zero. An x with its top bit set comes out
        // as 33 bytes with a leading zero, which fills index 0 and is then overwritten by the
        // parity byte.
        int pos = 33 - pt.x.toByteArray().length;
        System.arraycopy(pt.x.toByteArray(), 0, pubkey, pos, pt.x.toByteArray().length);
        // Readers in this class check only whether this byte equals 1 (verifyMessage,
        // pubKToEcPoint) or only its low bit (decryption).
        if (pt.y.testBit(0))
            pubkey[0] = 0x1;
        else
            pubkey[0] = 0x2;
        return pubkey;
    }

    /**
     * The signer's public key is derived and packed into SIGNATURE alongside s and rx, so a
     * verifier needs nothing else.
     */
    public SIGNATURE signMessage(byte[] msg, byte[] privatekey) {
        ECSign sign = curve.signMessage(CryptoUtils.byteArrayToBigInteger(msg), CryptoUtils.byteArrayToBigInteger(privatekey));
        byte[] s = sign.sign.toByteArray();
        byte[] rx = sign.rx.toByteArray();
        byte[] publickey = privateToPublic(privatekey);
        SIGNATURE signature = new SIGNATURE(msg, s, rx, publickey);
        return signature;
    }

    /**
     * Solves y^2 = x^3 + 7 mod P using the (P+1)/4 power, which is a square root when P is 3 mod
     * 4. The other root is P - y, with opposite parity.
     */
    public ECPoint createWithX(boolean odd, byte[] xarray) {
        BigInteger x = CryptoUtils.byteArrayToBigInteger(xarray);
        BigInteger p3 = x.modPow(new BigInteger("3"), curve.P);
        BigInteger thride= new BigInteger("7");
        BigInteger xppp=p3.add(thride);
        xppp = xppp.mod(curve.P);
        BigInteger pp1_d4 = (curve.P.add(BigInteger.ONE)).divide(new BigInteger("4"));
        BigInteger y = xppp.modPow(pp1_d4.abs(), curve.P);
        // pick the root whose parity matches the requested one
        if (odd ^ y.testBit(0)) {
            // For 0 < y < P, (2P - y) mod P equals P - y, which is the root with the requested
            // parity.
            y = (curve.P.add(curve.P)).subtract(y).mod(curve.P);
        }
        return new ECPoint(x, y);
    }

    public boolean verifyMessage(byte[] sign, byte[] msg, byte[] rx, byte[] pubk) {
        ECSign ecSign = new ECSign();
        ecSign.sign = CryptoUtils.byteArrayToBigInteger(sign);
        ecSign.rx = CryptoUtils.byteArrayToBigInteger(rx);
        // The parity byte is dropped; any first byte other than 1 is read as even y.
        byte[] pointx = Arrays.copyOfRange(pubk, 1, pubk.length);
        boolean pointParity = pubk[0] == 1;
        BigInteger message = CryptoUtils.byteArrayToBigInteger(msg);
        ECPoint point = createWithX(pointParity, pointx);
        return curve.verifyMessage(ecSign, message, point);
    }

    public String pubkECPointToStr(ECPoint pubk) {
        byte[] pubkbytes = new byte[33];
        int pos = 33 - pubk.x.toByteArray().length;
        System.arraycopy(pubk.x.toByteArray(), 0, pubkbytes, pos, pubk.x.toByteArray().length);
        if (pubk.y.testBit(0)) pubkbytes[0] = 0x1;
        else pubkbytes[0] = 0x2;
        return CryptoUtils.byteArrayToBase64x(pubkbytes);
    }

    public ECPoint pubKToEcPoint(String pubk) {
        byte[] pubkbytes = CryptoUtils.base64xToByteArray(pubk);
        byte[] pointx = Arrays.copyOfRange(pubkbytes, 1, pubkbytes.length);
        boolean pointParity = pubkbytes[0] == 1;
        return createWithX(pointParity, pointx);
    }

    /**
     * A zero in either ECxToy result is taken to mean the value has no point. The method returns
     * msg unchanged when it already maps, otherwise the first one-byte prefix from 1 to 127 that
     * maps, or null if none does. Decryption removes the prefix by keeping only the recorded
     * length of trailing bytes.
     */
    public byte[] createValidMsg(byte[] msg) {
        BigInteger msgi = new BigInteger(1, msg);
        BigInteger[] translated = curve.ECxToy(msgi);
        if (translated[0].equals(BigInteger.ZERO) || translated[1].equals(BigInteger.ZERO)) {
            // prefix a byte and try values until the message maps onto the curve
            byte[] validmsg = new byte[msg.length + 1];
            validmsg[0] = 0x0;
            System.arraycopy(msg, 0, validmsg, 1, msg.length);
            for (int i = 1; i < 128; i++) {
                validmsg[0] = (byte) i;
                BigInteger validmsgint = new BigInteger(1, validmsg);
                BigInteger[] translated2 = curve.ECxToy(validmsgint);
                if (translated2[0].equals(BigInteger.ZERO) || translated2[1].equals(BigInteger.ZERO)) {
                    continue;
                } else {
                    return validmsg;
                }
            }
            return null;
        }
        return msg;
    }

    public byte[] encrypt3_1(byte[] msg, byte[] pubk) {
        // Splits msg into 31-byte chunks. For example, 70 bytes gives ceil(70/31) = 3 blocks of
        // 31, 31 and 8 bytes.
        int blocks = (int) (Math.ceil((double) msg.length / 31.0));

        byte[] pubkx = Arrays.copyOfRange(pubk, 1, 33);
        byte[] pubkodd = Arrays.copyOfRange(pubk, 0, 1);

        BigInteger pubkxbi = new BigInteger(1, pubkx);
        BigInteger pubkoddbi = new BigInteger(1, pubkodd);
        BigInteger[] res = curve.ECxToy(pubkxbi);
        BigInteger x1NotValidY = res[0];
        BigInteger x1ValidY;
        // Keeps whichever of the two candidate y values has the parity recorded in the key's first
        // byte.
        if (pubkoddbi.testBit(0) == x1NotValidY.testBit(0)) x1ValidY = x1NotValidY;
        else x1ValidY = res[1];
        ECPoint pubkpt = new ECPoint(pubkxbi, x1ValidY);

        TimerForTest timerForTest = new TimerForTest();
        timerForTest.startTimer();
        byte[] privk = generateRandom32Bytes();
        timerForTest.endTimer();
        // The timer covers only the ephemeral key generation; its value divided by 1,000,000 is
        // logged as milliseconds.
        double time_in_mills = timerForTest.get_avg_time() / 1000000.0;
        Log.d(TAG, "Timer: avg:" + time_in_mills + "ms");

        BigInteger pk = new BigInteger(1, privk);
        byte[] RpubkECCformatted = privateToPublic(privk);
        // The header's first byte becomes 0 for even y and stays 1 for odd. decrypt3_1 reads only
        // the low bit.
        if (RpubkECCformatted[0] == 0x2) RpubkECCformatted[0] = 0x0;
        ECPoint R_shared = curve.ECmultp(pubkpt, pk);
        byte[] encrypted = Bytes.concat(new byte[0], RpubkECCformatted);
        for (int i = 0; i < blocks; i++) {
            int head = i * 31;
            int tail = Integer.min((i + 1) * 31, msg.length);
            byte[] bitBlock = Arrays.copyOfRange(msg, head, tail);
            // Five bits hold lengths up to 31. After the shift the head byte packs length and y
            // parity; for example, 8 bytes with odd y gives (8 << 1) | 1 = 17.
            byte meta = (byte) (bitBlock.length & 0b00011111);
            byte[] valid_msg = createValidMsg(bitBlock);
            if (valid_msg == null) return null;
            BigInteger x2 = new BigInteger(1, valid_msg);
            BigInteger[] res2 = curve.ECxToy(x2);
            // Either root would work here, because the decryptor recovers exactly this point and
            // reads only its x.
            ECPoint pt1 = new ECPoint(x2, res2[0]);
            ECPoint secret = curve.ECadd(pt1, R_shared);
            byte odd;
            if (secret.y.testBit(0)) odd = 0x1;
            else odd = 0x0;
            byte head_byte = (byte) (meta << 1 | odd);
            byte[] block = new byte[33];
            byte[] secretXBytes = secret.x.toByteArray();
            if (secretXBytes.length > 33) {
                Log.d(TAG, "\t\tError while encrypting!");
            } else {
                // The x is right-aligned in the block. A leading sign byte, when present, occupies
                // index 0, which the head byte then replaces.
                System.arraycopy(secretXBytes, 0, block, 33 - secretXBytes.length, secretXBytes.length);
            }
            block[0] = head_byte;
            encrypted = Bytes.concat(encrypted, block);

        }
        return encrypted;
    }

    /**
     * Left-pads with zeros, which keeps the big-endian value unchanged.
     */
    public static byte[] padBytes(byte[] data, int requiredPadding) {
        byte[] padded = new byte[data.length + requiredPadding];
        System.arraycopy(data, 0, padded, requiredPadding, data.length);
        return padded;
    }

    public byte[] decrypt_block_3_1(ECPoint R_shared, byte[] block) {
        byte[] headByte = Arrays.copyOfRange(block, 0, 1);
        byte[] payloadX = Arrays.copyOfRange(block, 1, block.length);
        // head byte: bits 1-5 hold the plaintext length, bit 0 the parity of y
        int head_byte_int = headByte[0];
        head_byte_int = head_byte_int & 0b00111110;
        int data_length = head_byte_int >> 1;
        // The y parity selects the correct root, so payload_pt is exactly the point the encryptor
        // produced. Subtracting the shared point then gives back the plaintext point.
        boolean cipher_y_odd = (headByte[0] & 0b00000001) == 0x1;
        BigInteger payloadXBigInt = new BigInteger(1, payloadX);
        BigInteger[] pays = curve.ECxToy(payloadXBigInt);
        BigInteger poss1 = pays[0];
        BigInteger cphrY;
        if (cipher_y_odd == poss1.testBit(0)) cphrY = poss1;
        else cphrY = pays[1];

        ECPoint payload_pt = new ECPoint(payloadXBigInt, cphrY);
        ECPoint plaintextPoint = curve.ECsubtract(payload_pt, R_shared);
        byte[] plaintext = plaintextPoint.x.toByteArray();
        // toByteArray drops leading zero bytes of the plaintext, and this padding restores them.
        // For example, a block [0, 0, 5] comes back as [5] and is padded to [0, 0, 5].
        if (plaintext.length < data_length) {
            plaintext = padBytes(plaintext, data_length - plaintext.length);
        }
        // Keeps the last data_length bytes, which drops any createValidMsg prefix or sign byte.
        // For example, 9 recovered bytes with a length of 8 strips 1.
        int strip = Integer.max(0, plaintext.length - data_length);
        return Arrays.copyOfRange(plaintext, strip, plaintext.length);
    }

    public byte[] decrypt3_1(byte[] cipher, byte[] privateKey) {
        // The first 33 bytes are the ephemeral public key: a parity byte, then x.
        byte[] R_pub = Arrays.copyOfRange(cipher, 1, 33);
        byte[] R_pub_odd = Arrays.copyOfRange(cipher, 0, 1);
        BigInteger R_pubbi = new BigInteger(1, R_pub);
        BigInteger Rodd = new BigInteger(1, R_pub_odd);
        BigInteger[] res = curve.ECxToy(R_pubbi);
        BigInteger x1yresnotvalid = res[0];
        BigInteger x1yresvalid;
        if (Rodd.testBit(0) == x1yresnotvalid.testBit(0)) x1yresvalid = x1yresnotvalid;
        else x1yresvalid = res[1];
        ECPoint R_pub_pt = new ECPoint(R_pubbi, x1yresvalid);
        ECPoint R_shared = curve.ECmultp(R_pub_pt, new BigInteger(1, privateKey));
        byte[] plaintext = new byte[0];
        // The count includes the header, which is why the loop starts at 1. For example, 99 bytes
        // gives 3, decoding blocks i = 1 and 2. A trailing partial block is still passed to
        // decrypt_block_3_1.
        int blocks = (int) (Math.ceil((double) cipher.length / 33.0));
        for (int i = 1; i < blocks; i++) {
            int head = i * 33;
            int tail = Integer.min((i + 1) * 33, cipher.length);
            byte[] bitBlock = Arrays.copyOfRange(cipher, head, tail);
            byte[] decryptedBlock = decrypt_block_3_1(R_shared, bitBlock);
            plaintext = Bytes.concat(plaintext, decryptedBlock);
        }
        return plaintext;
    }

    /**
     * Streams the same scheme from a file, treating each read of up to 31 bytes as one block. A
     * short read mid-file makes a shorter block, which its length bits record. Any exception
     * returns false and can leave a partly written output file.
     */
    public boolean encryptFile3_1(String in, String out, byte[] pubk) {
        byte[] pubkx = Arrays.copyOfRange(pubk, 1, 33);
        byte[] pubkodd = Arrays.copyOfRange(pubk, 0, 1);

        BigInteger pubkxbi = new BigInteger(1, pubkx);
        BigInteger pubkoddbi = new BigInteger(1, pubkodd);
        BigInteger[] res = curve.ECxToy(pubkxbi);
        BigInteger x1NotValidY = res[0];
        BigInteger x1ValidY;
        if (pubkoddbi.testBit(0) == x1NotValidY.testBit(0)) x1ValidY = x1NotValidY;
        else x1ValidY = res[1];
        ECPoint pubkpt = new ECPoint(pubkxbi, x1ValidY);
        byte[] privk = generateRandom32Bytes();
        BigInteger pk = new BigInteger(1, privk);
        byte[] RpubkECCformatted = privateToPublic(privk);
        if (RpubkECCformatted[0] == 0x2) RpubkECCformatted[0] = 0x0;
        ECPoint R_shared = curve.ECmultp(pubkpt, pk);
        byte[] encrypted = Bytes.concat(new byte[0], RpubkECCformatted);
        byte[] dataBlock = new byte[31];
        int bytesRead;
        try (FileInputStream fis = new FileInputStream(new File(in)); FileOutputStream fos = new FileOutputStream(new File(out))) {
            fos.write(encrypted);
            while ((bytesRead = fis.read(dataBlock)) != -1) {
                byte[] bitBlock = new byte[bytesRead];
                System.arraycopy(dataBlock, 0, bitBlock, 0, bytesRead);
                byte[] valid_msg = createValidMsg(bitBlock);
                // createValidMsg's result is used directly here, so a chunk that maps to no point
                // ends up in the generic exception handler and returns false.
                BigInteger x2 = new BigInteger(1, valid_msg);
                BigInteger[] res2 = curve.ECxToy(x2);
                ECPoint pt1 = new ECPoint(x2, res2[0]);
                ECPoint secret = curve.ECadd(pt1, R_shared);
                byte odd;
                if (secret.y.testBit(0)) odd = 0x1;
                else odd = 0x0;
                byte meta = (byte) (bytesRead & 0b00011111);
                byte head_byte = (byte) (meta << 1 | odd);
                byte[] block = new byte[33];
                byte[] secretXBytes = secret.x.toByteArray();
                if (secretXBytes.length > 33) {
                    Log.d(TAG, "\t\tError while encrypting!");
                } else {
                    System.arraycopy(secretXBytes, 0, block, 33 - secretXBytes.length, secretXBytes.length);
                }
                block[0] = head_byte;
                fos.write(block);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads the 33-byte header in a single read call. If that read returns anything other than 33,
     * the method returns true without creating the output file.
     */
    public boolean decryptFile3_1(String in, String out, byte[] privateKey) {
        byte[] block = new byte[33];
        try (FileInputStream fis = new FileInputStream(in);) {
            int bytesRead = fis.read(block);
            if (bytesRead != 33) {
                return true;
            } else {
                byte[] R_pub = Arrays.copyOfRange(block, 1, 33);
                byte[] R_pub_odd = Arrays.copyOfRange(block, 0, 1);
                BigInteger R_pubbi = new BigInteger(1, R_pub);
                BigInteger Rodd = new BigInteger(1, R_pub_odd);
                BigInteger[] res = curve.ECxToy(R_pubbi);
                BigInteger x1yresnotvalid = res[0];
                BigInteger x1yresvalid;
                if (Rodd.testBit(0) == x1yresnotvalid.testBit(0)) x1yresvalid = x1yresnotvalid;
                else x1yresvalid = res[1];
                ECPoint R_pub_pt = new ECPoint(R_pubbi, x1yresvalid);
                ECPoint R_shared = curve.ECmultp(R_pub_pt, new BigInteger(1, privateKey));
                byte[] cipherBlock = new byte[33];
                try (FileOutputStream fos = new FileOutputStream(out)) {
                    // Each read is decoded as one block, so this relies on reads returning whole
                    // 33-byte blocks as written by encryptFile3_1.
                    while ((bytesRead = fis.read(cipherBlock)) != -1) {
                        byte[] bitBlock = new byte[bytesRead];
                        System.arraycopy(cipherBlock, 0, bitBlock, 0, bytesRead);
                        byte[] decryptedBlock = decrypt_block_3_1(R_shared, bitBlock);
                        fos.write(decryptedBlock);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
