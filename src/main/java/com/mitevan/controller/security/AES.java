/*
 * Uses one format throughout: the IV followed by the ciphertext, Base64-encoded for strings and
 * raw bytes for files. Every key is passed as the Base64 text that keygen() returns. All methods
 * share cipher() for setup and one SecureRandom for IVs. Errors are caught and logged, and each
 * method reports failure through its return value rather than by throwing.
 */
package com.mitevan.controller.security;

import android.util.Base64;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with the message keys that the session keys carry: a key is 256 random bits in Base64, and a
 * message or file is encrypted in CBC mode behind a random IV that is kept in front of it. A
 * failed decryption gives "AES_ERROR".
 */
public class AES {
    public static AES getInstance() {
        return Loader.INSTANCE;
    }

    /**
     * The holder class makes the JVM create INSTANCE on the first getInstance() call, and class
     * initialization makes that creation thread-safe.
     */
    private static class Loader {
        static AES INSTANCE = new AES();
    }

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private final SecureRandom random = new SecureRandom();

    public String keygen() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            // The 32 key bytes become 44 Base64 characters; null is returned if no AES-256
            // generator is available.
            return Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("error", "AES keygen", e);
            return null;
        }
    }

    public String encrypt(String msg, String key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV for each message makes equal plaintexts encrypt differently under the
            // same key.
            random.nextBytes(iv);
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(msg.getBytes("UTF-8"));
            // A 5-byte message pads to 16 bytes, so 16 IV bytes + 16 = 32 bytes, which is 44
            // characters after Base64.
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("e2e", "AES_ERROR", e);
            return "AES_ERROR";
        }
    }

    public String decrypt(String msg, String key) {
        try {
            byte[] in = Base64.decode(msg, Base64.DEFAULT);
            byte[] iv = new byte[IV_LENGTH];
            // Input shorter than 16 bytes makes arraycopy throw, and that ends in AES_ERROR, just
            // like a wrong key or bad padding.
            System.arraycopy(in, 0, iv, 0, IV_LENGTH);
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
        } catch (Exception e) {
            Log.e("e2e", "AES_ERROR", e);
            return "AES_ERROR";
        }
    }

    /**
     * Writes the encrypted file next to the original and returns its path; if encryption fails,
     * the original's path is returned, so the caller sends the file as it is.
     */
    public String encryptFile(String path, String key) {
        String encryptedPath = path + ".enc";
        try (InputStream in = new FileInputStream(path); OutputStream fileOut = new FileOutputStream(encryptedPath)) {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            // The IV goes out in clear before any ciphertext, in the place where decryptFile()
            // reads it back.
            fileOut.write(iv);
            // Closing the CipherOutputStream writes the final padded block; the file is complete
            // only once this inner block ends.
            try (OutputStream out = new CipherOutputStream(fileOut, cipher(Cipher.ENCRYPT_MODE, key, iv))) {
                copy(in, out);
            }
            return encryptedPath;
        } catch (Exception e) {
            Log.e("e2e", "AES_ERROR", e);
            // Removes the partial output so the caller never picks up a half-written .enc file.
            new java.io.File(encryptedPath).delete();
            return path;
        }
    }

    /** Decrypts the file at path into the file name and returns name, or "AES_ERROR". */
    public String decryptFile(String path, String name, String key) {
        try (InputStream fileIn = new FileInputStream(path); OutputStream out = new FileOutputStream(name)) {
            byte[] iv = new byte[IV_LENGTH];
            // A short read means the file is too small to hold an IV.
            if (fileIn.read(iv) != IV_LENGTH)
                throw new IllegalArgumentException("no IV in " + path);
            try (InputStream in = new CipherInputStream(fileIn, cipher(Cipher.DECRYPT_MODE, key, iv))) {
                copy(in, out);
            }
            return name;
        } catch (Exception e) {
            Log.e("e2e", "AES_ERROR", e);
            return "AES_ERROR";
        }
    }

    private Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The decoded key length sets the AES variant; a length that AES doesn't accept makes init
        // throw.
        cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    private static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[8192];
        int read;
        // The loop stops only at the end of the stream (-1); a read of 0 just loops again.
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }
}
