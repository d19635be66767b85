/*
 * Wraps java.security RSA operations that pass keys and data as Base64 strings. keygen makes a
 * 2048-bit pair: an X.509 public key and a PKCS#8 private key. encrypt and decrypt use OAEP with
 * SHA-1 under the public and private key. sign and verifySign use the plain "RSA" cipher,
 * encrypting with the private key and recovering with the public key. Failures are logged and
 * returned as values, not thrown: an empty string, or "RSA_ERROR" from decrypt. The single
 * instance starts a LooperExecutor when it is first created.
 */
package com.mitevan.controller.security;

import android.util.Base64;
import android.util.Log;

import com.mitevan.controller.WebRTCPackage.LooperExecutor;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSA {
    public static RSA getInstance() {
        return Loader.INSTANCE;
    }

    private static class Loader {
        static RSA INSTANCE = new RSA();
    }

    LooperExecutor executor;

    private RSA() {
        executor = new LooperExecutor();
        executor.requestStart();
    }

    /**
     * Both fields stay null if keygen fails.
     */
    public static class Keys {
        public String privateKey;
        public String publicKey;
    }

    public Keys keygen() {
        Keys keys = new Keys();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            PublicKey publicKey = pair.getPublic();
            PrivateKey privateKey = pair.getPrivate();
            // getEncoded gives X.509 bytes for the public key and PKCS#8 for the private key,
            // matching the specs used when decoding them. Line breaks that Base64.DEFAULT inserts
            // are stripped, so each key is a single line.
            String pub = Base64.encodeToString(publicKey.getEncoded(), Base64.DEFAULT).replace("\n", "").replace(" ", "");
            String pri = Base64.encodeToString(privateKey.getEncoded(), Base64.DEFAULT).replace("\n", "").replace(" ", "");
            keys.publicKey = pub;
            keys.privateKey = pri;
        } catch (Exception e) {
            Log.e("error", e.getMessage());
            e.printStackTrace();
        }
        return keys;
    }

    public String encrypt(String msg, String key) {
        // Returned unchanged when any step fails, so an empty result means failure.
        String encodedString = "";
        try {
            byte[] publicBytes = Base64.decode(key, Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(keySpec);
            // With a 2048-bit key and OAEP SHA-1, the input can be at most 256 - 2*20 - 2 = 214
            // bytes. Longer messages make doFinal throw, and the result is "".
            byte[] data = msg.getBytes();
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] encryptedBytes = cipher.doFinal(data);
            // The ciphertext is encoded with DEFAULT flags, so unlike the keygen output it may
            // contain line breaks.
            encodedString = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            Log.e("error", e.getMessage());
            e.printStackTrace();
        }
        return encodedString;
    }


    /**
     * key must be the Base64 PKCS#8 private key matching the public key used in encrypt; the
     * padding transformation must match too.
     */
    public String decrypt(String msg, String key) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
                    android.util.Base64.decode(key, android.util.Base64.DEFAULT));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey privKey = keyFactory.generatePrivate(keySpec);
            byte[] encryptedBytes = android.util.Base64.decode(msg, android.util.Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privKey);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            String decrypted = new String(decryptedBytes);
            return decrypted;
        } catch (Exception e) {
            Log.e("error", e.getMessage());
            Log.e("e2e", "RSA_ERROR");
            e.printStackTrace();
            // Callers detect failure by comparing the result with this literal.
            return "RSA_ERROR";
        }
    }

    public String sign(String msg, String key) {
        String encodedString = "";
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
                    android.util.Base64.decode(key, android.util.Base64.DEFAULT));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey privKey = keyFactory.generatePrivate(keySpec);
            byte[] data = msg.getBytes();
            // Encrypts with the private key under the plain "RSA" transformation. This is not a
            // digest signature, and verifySign must use the same transformation to recover msg.
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, privKey);
            byte[] encryptedBytes = cipher.doFinal(data);
            encodedString = android.util.Base64.encodeToString(encryptedBytes, android.util.Base64.DEFAULT);
        } catch (Exception e) {
            Log.e("error", e.getMessage());
            e.printStackTrace();
        }

        return encodedString;
    }

    /**
     * Returns the recovered message, not a boolean; callers compare it with the expected text. It
     * returns "" on any failure.
     */
    public String verifySign(String msg, String key) {
        String decrypted = "";
        try {
            byte[] publicBytes = android.util.Base64.decode(key, android.util.Base64.DEFAULT);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey pubKey = keyFactory.generatePublic(keySpec);
            byte[] encryptedBytes = android.util.Base64.decode(msg, android.util.Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, pubKey);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            decrypted = new String(decryptedBytes);
        } catch (Exception e) {
            Log.e("error", e.getMessage());
            e.printStackTrace();
        }

        return decrypted;
    }
}
