package com.galbedor.powerhelp.crypto;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {

    /***
     * sign msg with SHA1withRSA and return the base64 encoded signature
     *
     * @param msg   message string
     * @param privateKeyStr private key string in base64 format
     * @return base64 signature, or null on failure
     */
    public static String sign(String msg, String privateKeyStr) {
        PrivateKey privateKey = null;
        String signedBase64;
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64Codec.decode(privateKeyStr));
            KeyFactory keyf = KeyFactory.getInstance("RSA");
            privateKey = keyf.generatePrivate(keySpec);

            Signature s = Signature.getInstance("SHA1WithRSA");
            s.initSign(privateKey);

            s.update(msg.getBytes("UTF-8"));

            signedBase64 = Base64Codec.encode(s.sign());
        } catch (Exception ex) {
            ex.printStackTrace();
            signedBase64 = null;
        }
        return signedBase64;
    }
}
