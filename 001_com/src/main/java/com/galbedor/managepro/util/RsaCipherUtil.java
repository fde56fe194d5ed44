/*
 * Parses Base64 RSA keys and encrypts or decrypts byte arrays block by block with
 * RSA/ECB/PKCS1Padding. Keys come from parsePublicKey (X.509) and parsePrivateKey (PKCS#8).
 * encryptWithPublicKey splits input into 117-byte chunks and decryptWithPrivateKey into 128-byte
 * chunks, sizes that fit a 1024-bit key, so output from one is read back by the other only with
 * the matching key pair. Both cipher methods return null on failure instead of throwing.
 */
package com.galbedor.managepro.util;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

/**
 * 加解密Utils类
 */
public final class RsaCipherUtil {

    /**
     * Key factory name shared by both parsers.
     */
    private static String algorithm = "RSA";

    /**
     * @return RSAPublicKey
     * @Description: 公钥对象解析
     */
    public static PublicKey parsePublicKey(String pubKey) throws Exception {
        PublicKey publicKey = null;
        try {
            // Expects Base64 of an X.509 encoded public key; the listed exceptions become a plain
            // Exception with a short message, and other runtime exceptions pass through unchanged.
            byte[] publicBytes = Base64Util.decode(pubKey);
            publicKey = (RSAPublicKey) KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(publicBytes));
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("公钥非法");
        } catch (NullPointerException e) {
            throw new Exception("公钥数据为空");
        }
        return publicKey;
    }

    /**
     * @param inByf    解密输入的Bytes
     * @param privKey   私钥
     * @return byte[]    处理后的的数据
     * @Description: 私钥解密
     */
    public static byte[] decryptWithPrivateKey(byte[] inByf, PrivateKey privKey) {
        try {
            Cipher aa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            aa.init(Cipher.DECRYPT_MODE, privKey);
            //分段解密，处理大的数据
            List<Byte> bb = new ArrayList<Byte>();
            // Ciphertext is taken 128 bytes at a time, one RSA block each for a 1024-bit key; e.g.
            // 384 input bytes give three doFinal calls whose plaintexts are joined in order, and
            // empty input skips the loop and returns an empty array.
            for (int i = 0; i < inByf.length; i += 128) {
                List<Byte> bytesList = new ArrayList<Byte>();
                for (int j = i; j < i + 128 && j < inByf.length; j++) {
                    bytesList.add(inByf[j]);
                }
                byte[] buf = new byte[bytesList.size()];
                for (int k = 0; k < bytesList.size(); k++) {
                    buf[k] = bytesList.get(k);
                }
                // doFinal resets the cipher to its initialized state, so the same instance
                // decrypts each block in turn.
                byte[] by = aa.doFinal(buf);
                for (int l = 0; l < by.length; l++) {
                    bb.add(by[l]);
                }
            }
            byte[] result = new byte[bb.size()];
            for (int m = 0; m < bb.size(); m++) {
                result[m] = bb.get(m);
            }
            // The bytes are gathered in a boxed list and then copied into this array of the exact
            // total size.
            return result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception, such as a wrong key or bad padding, is printed and turned into null, so
        // callers must check for null.
        return null;
    }

    /**
     * 公钥加密
     * @param inByf    加密输入的Bytes
     * @param publicKey   公钥
     * @return byte[]    处理后的的数据
     */
    public static byte[] encryptWithPublicKey(byte[] inByf, PublicKey publicKey) {
        try {
            Cipher aa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            List<Byte> bb = new ArrayList<Byte>();
            aa.init(Cipher.ENCRYPT_MODE, publicKey);
            //分段加密，处理大的数据
            for (int i = 0; i < inByf.length; i += 117) {
                // 117 is 128 minus the 11 bytes that PKCS#1 v1.5 padding needs; e.g. 300 plaintext
                // bytes become chunks of 117, 117 and 66, each encrypting to 128 bytes, for 384
                // output bytes that decryptWithPrivateKey splits back at 128.
                List<Byte> bytesList = new ArrayList<Byte>();
                for (int j = i; j < i + 117 && j < inByf.length; j++) {
                    bytesList.add(inByf[j]);
                }
                byte[] buf = new byte[bytesList.size()];
                for (int k = 0; k < bytesList.size(); k++) {
                    buf[k] = bytesList.get(k);
                }
                byte[] by = aa.doFinal(buf);
                for (int l = 0; l < by.length; l++) {
                    bb.add(by[l]);
                }
            }
            byte[] result = new byte[bb.size()];
            for (int m = 0; m < bb.size(); m++) {
                result[m] = bb.get(m);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure the stack trace is printed and null is returned.
        return null;
    }

    /**
     * @return RSAPrivateKey
     * @Description: 私钥对象解析
     */
    public static PrivateKey parsePrivateKey(String priKey) throws Exception {
        PrivateKey privateKey;
        PKCS8EncodedKeySpec pkcs8KeySpec;
        KeyFactory keyFactory;
        try {
            // Expects Base64 of a PKCS#8 encoded private key, and errors map to messages just as
            // in parsePublicKey.
            byte[] keyBytes = Base64Util.decode(priKey);
            pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
            keyFactory = KeyFactory.getInstance(algorithm);
            privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new Exception("无此算法");
        } catch (InvalidKeySpecException e) {
            throw new Exception("私钥非法");
        } catch (NullPointerException e) {
            throw new Exception("私钥数据为空");
        }
        return (RSAPrivateKey) privateKey;
    }
}
