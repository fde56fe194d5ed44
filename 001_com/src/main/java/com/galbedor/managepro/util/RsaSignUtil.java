/*
 * Creates and checks SHA1withRSA signatures over strings, with keys and signatures carried as
 * Base64 text: a PKCS#8 private key signs and an X.509 public key verifies.
 */
package com.galbedor.managepro.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * 非对称加密签名算法
 */

public class RsaSignUtil {
    // 签名
    public static String signWithPrivateKey(String data, String privateKey) {
        try {
            byte[] keyBytes = Base64Util.decode(privateKey);
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey key = keyFactory.generatePrivate(pkcs8KeySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);

            // getBytes() uses the platform default charset, so the signer and the verifier must
            // encode the text the same way for signatures to match.
            signature.update( data.getBytes() );

            // Returns the signature as Base64, or null below if key parsing or signing throws.
            return Base64Util.encode(signature.sign());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 验签
    public static boolean verifySignature(String data, String sign, String publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            byte[] keyBytes = Base64Util.decode(publicKey);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            PublicKey key = keyFactory.generatePublic(keySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initVerify(key);
            signature.update( data.getBytes() );
            return signature.verify( Base64Util.decode(sign) );
        } catch (Exception e) {
            e.printStackTrace();
        }
        // false covers both a signature that does not match and any error, such as an invalid key.
        return false;
    }
}
