/*
 * Handles RSA keys passed as Base64 strings of PKCS#8 (private) or X.509 (public) encodings. The
 * keys are rebuilt with KeyFactory and then used for SHA256withRSA signatures or
 * RSA/ECB/PKCS1Padding encryption. genKeyPair returns a two-entry map, and
 * getPublicKey/getPrivateKey turn its entries into the Base64 strings the other methods take. The
 * encrypt and decrypt methods cut the input into fixed-size chunks, run doFinal on each and
 * concatenate the results, so data longer than one RSA block can be processed. Encryption with one
 * key is undone by decryption with the other, e.g. encryptByPublicKey pairs with
 * decryptByPrivateKey.
 */
package com.tencent.xiaowei.qqmusicapi;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAUtils {
    public static final String KEY_ALGORITHM = "RSA";
    private static final String PUBLIC_KEY = "RSAPublicKey";
    private static final String PRIVATE_KEY = "RSAPrivateKey";
    /**
     * A 1024-bit key produces 128-byte ciphertext blocks, which is the chunk size the decrypt
     * loops use.
     */
    private static final int MAX_DECRYPT_BLOCK = 128;
    /**
     * 128 bytes minus the 11 bytes of PKCS#1 v1.5 padding leaves 117 bytes of plaintext per block,
     * which is the chunk size the encrypt loops use.
     */
    private static final int MAX_ENCRYPT_BLOCK = 117;
    private static final String CIHPER_KEY = "RSA/ECB/PKCS1Padding";
    public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    public static Map<String, Object> genKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGen = KeyPairGenerator
                .getInstance(KEY_ALGORITHM);
        // The 128- and 117-byte chunk sizes below hold only for a 1024-bit modulus, so changing
        // this size means changing those numbers too.
        keyPairGen.initialize(1024);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair
                .getPrivate();
        Map<String, Object> keyMap = new HashMap(2);
        keyMap.put(PUBLIC_KEY, publicKey);
        keyMap.put(PRIVATE_KEY, privateKey);
        return keyMap;
    }

    public static String sign(byte[] content, String privateKeyStr) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        // Expects Base64 of a PKCS#8 DER key, such as getPrivateKey produces; a string that is not
        // valid Base64 makes decode throw IllegalArgumentException.
        byte[] keyBytes = Base64.decode(privateKeyStr, Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initSign(privateKey);
        signature.update(content);
        byte[] signed = signature.sign();
        // DEFAULT flags add line breaks to the output; verify decodes the signature with the same
        // flags.
        return Base64.encodeToString(signed, Base64.DEFAULT);
    }

    public static boolean verify(byte[] content, String publicKeyStr, String sign) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
        byte[] keyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
        signature.initVerify(publicKey);
        signature.update(content);
        // A signature that does not match returns false, while a malformed key throws
        // InvalidKeySpecException.
        return signature.verify(Base64.decode(sign, Base64.DEFAULT));
    }

    public static byte[] decryptByPrivateKey(byte[] encryptedContent, String privateKeyStr) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyBytes = Base64.decode(privateKeyStr, Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        Key privateKey = keyFactory.generatePrivate(keySpec);
        Cipher cipher = Cipher.getInstance(CIHPER_KEY);
        // 2 is the value of Cipher.DECRYPT_MODE.
        cipher.init(2, privateKey);
        int inputLen = encryptedContent.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        int i = 0;

        byte[] decodedContent;
        // Valid input is a whole number of 128-byte blocks, e.g. 256 bytes are decrypted at
        // offsets 0 and 128, and the loop ends when offSet reaches 256; each doFinal resets the
        // cipher for the next block.
        while(inputLen - offSet > 0) {
            if (inputLen - offSet > 128) {
                decodedContent = cipher.doFinal(encryptedContent, offSet, 128);
            } else {
                decodedContent = cipher.doFinal(encryptedContent, offSet, inputLen - offSet);
            }

            // Each block decrypts to at most 117 bytes, so the output is shorter than the input.
            out.write(decodedContent, 0, decodedContent.length);
            ++i;
            offSet = i * 128;
        }

        decodedContent = out.toByteArray();
        out.close();
        return decodedContent;
    }

    /**
     * Decodes the Base64 ciphertext, decrypts it, and turns the bytes into a String using the
     * platform default charset.
     */
    public static String testDecryptByJavaPrivKey(String base64PrivateKey,String encryptedData) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Uses CIHPER_KEY, the same mode and padding as the other methods. The whole input goes
        // to one doFinal, so it must fit in one block.
        Cipher cipher = Cipher.getInstance(CIHPER_KEY);
        byte[] encryptData = Base64.decode(encryptedData,Base64.DEFAULT);
        cipher.init(Cipher.DECRYPT_MODE, testGetPrivateKey(base64PrivateKey));
        byte[] baDeData = cipher.doFinal(encryptData);// java 解密
        return new String(baDeData);
    }
    /**
     * Rebuilds a private key from Base64 PKCS#8 bytes, the same parsing the other private-key
     * methods do inline.
     */
    public static PrivateKey testGetPrivateKey(String base64PrivateKey)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        byte[] bytes = Base64.decode(base64PrivateKey,Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(bytes);
        KeyFactory factory = KeyFactory.getInstance(KEY_ALGORITHM);
        PrivateKey privateKey = factory.generatePrivate(keySpec);
        return privateKey;
    }
    public static byte[] decryptByPublicKey(byte[] encryptedContent, String publicKeyStr) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        Key publicKey = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance(CIHPER_KEY);
        // Decrypts with the public key, which undoes encryptByPrivateKey; chunking uses the same
        // 128-byte loop as decryptByPrivateKey.
        cipher.init(2, publicKey);
        int inputLen = encryptedContent.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        int i = 0;

        byte[] decodedContent;
        while(inputLen - offSet > 0) {
            if (inputLen - offSet > 128) {
                decodedContent = cipher.doFinal(encryptedContent, offSet, 128);
            } else {
                decodedContent = cipher.doFinal(encryptedContent, offSet, inputLen - offSet);
            }

            out.write(decodedContent, 0, decodedContent.length);
            ++i;
            offSet = i * 128;
        }

        decodedContent = out.toByteArray();
        out.close();
        return decodedContent;
    }

    public static byte[] encryptByPublicKey(byte[] content, String publicKeyStr) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyBytes = Base64.decode(publicKeyStr, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        Key publicKey = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance(CIHPER_KEY);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        int inputLen = content.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        int i = 0;

        byte[] encodedContent;
        // E.g. 300 plaintext bytes are split at offsets 0, 117 and 234 into chunks of 117, 117 and
        // 66 bytes. Each chunk gives a 128-byte block, so 384 bytes come out. Empty input skips
        // the loop and returns an empty array.
        while(inputLen - offSet > 0) {
            if (inputLen - offSet > 117) {
                encodedContent = cipher.doFinal(content, offSet, 117);
            } else {
                encodedContent = cipher.doFinal(content, offSet, inputLen - offSet);
            }

            out.write(encodedContent, 0, encodedContent.length);
            ++i;
            // offSet is recomputed as i * 117 rather than advanced by the chunk length; this gives
            // the same value because every chunk but the last is exactly 117 bytes.
            offSet = i * 117;
        }

        encodedContent = out.toByteArray();
        out.close();
        return encodedContent;
    }

    public static byte[] encryptByPrivateKey(byte[] content, String privateKeyStr) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyBytes = Base64.decode(privateKeyStr, Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);

        KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
        Key privateKey = keyFactory.generatePrivate(keySpec);
        Cipher cipher = Cipher.getInstance(CIHPER_KEY);
        // Same 117-byte chunking as encryptByPublicKey; the output is read back with
        // decryptByPublicKey.
        cipher.init(Cipher.ENCRYPT_MODE, privateKey);
        int inputLen = content.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        int i = 0;

        byte[] encodedContent;
        while(inputLen - offSet > 0) {
            if (inputLen - offSet > 117) {
                encodedContent = cipher.doFinal(content, offSet, 117);
            } else {
                encodedContent = cipher.doFinal(content, offSet, inputLen - offSet);
            }

            out.write(encodedContent, 0, encodedContent.length);
            ++i;
            offSet = i * 117;
        }

        encodedContent = out.toByteArray();
        out.close();
        return encodedContent;
    }

    public static String getPrivateKey(Map<String, Object> keyMap) {
        // Expects a map built by genKeyPair; getEncoded gives the PKCS#8 form that sign and the
        // private-key methods accept, and a map without this entry makes the call throw
        // NullPointerException.
        Key key = (Key)keyMap.get(PRIVATE_KEY);
        return Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
    }

    public static String getPublicKey(Map<String, Object> keyMap) {
        // Encodes the X.509 form that verify and the public-key methods accept.
        Key key = (Key)keyMap.get(PUBLIC_KEY);
        return Base64.encodeToString(key.getEncoded(), Base64.DEFAULT);
    }
}
