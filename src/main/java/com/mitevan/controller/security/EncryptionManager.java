/*
 * A lazily created singleton that forwards key generation, encryption, decryption, signing and
 * file encryption to the shared RSA and AES instances. It also keeps per-user RSA private keys in
 * one JSON text file on external storage, mapping user number to key. storeKey writes entries,
 * readKey parses the whole file, and getKey falls back to the file when no usable key is passed
 * in. Signing first turns the message into SHA-1 hex, so the signature covers that digest and not
 * the raw text.
 */
package com.mitevan.controller.security;

import android.content.Context;

import com.mitevan.controller.FilesController;
import com.mitevan.controller.WebRTCPackage.LooperExecutor;
import com.mitevan.view.BlaBlaApplication;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for all Encryptions in the App.
 * It is a singleton that delegates to RSA and AES.
 *
 */
public class EncryptionManager {
	
	Context context;
	LooperExecutor executor;
	

	/**
	 * Returns the singleton instance of this class.
	 * 
	 * @return the object of this class to access its methods
	 */
	public static EncryptionManager getInstance() {
		// The JVM initialises the Loader holder class on first access, so the instance is built
		// lazily and exactly once, even with concurrent callers.
		return Loader.INSTANCE;
	}

	// because this will only get called once we can do the initialization on
	// the constructor
	private EncryptionManager(Context context) {
		this.context = context;
		executor = new LooperExecutor();
		// The executor is started inside the constructor, so it is already running before
		// getInstance can hand out the instance.
		executor.requestStart();
	}

	private static class Loader {
		/**
		 * BlaBlaApplication.getInstance() must be available at the first getInstance call, because
		 * its result becomes the stored context.
		 */
		static EncryptionManager INSTANCE = new EncryptionManager(BlaBlaApplication.getInstance());
	}
	
	/**
	 * Generates RSA keys and stores the private key for the user
	 * 
	 * @return a pair of public and private keys
	 */
	public RSA.Keys generateRSAKeys(String userNumber) {
		RSA.Keys keys = RSA.getInstance().keygen();
		// Only the private key is persisted under userNumber; the public key is just returned.
		storeKey(keys.privateKey, userNumber);
		return keys;
	}
	
	/**
	 * Generates AES Keys
	 * 
	 * @return MessageKey
	 */
	public String generateAESKeys() {
		return AES.getInstance().keygen();
	}

	
	public String getKey(String privateKey, String userNumber)
	{
		File exFiles = new File(FilesController.sdCardDirectory + FilesController.BLABLA_PATH + FilesController.BLABLA_ROOT_PATH, "blabla.txt");
		// null, empty and "-1" all mean no key was supplied, so the stored key for userNumber is
		// used instead.
		if(privateKey == null || privateKey.isEmpty() || privateKey.equals("-1"))
		{
			if(exFiles.exists()){
				try {
					JSONObject data = readKey();
					if(data.has(userNumber)){
						privateKey = readKey().getString(userNumber);
					}
					// If userNumber has no entry, the supplied value (null, empty or "-1") comes
					// back unchanged.
					return privateKey;
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
		}
		else
		{
			// A supplied key is written only when the file does not exist yet; an existing file is
			// left as it is, even if it lacks this user.
			if(!exFiles.exists()){
				storeKey(privateKey, userNumber);
			}
			return privateKey;
		}
		// Reached only when no key was supplied and no key file exists.
		return privateKey;
		
	}
	
	public void storeKey(String privateKey, String userNumber) {
		try {
			FilesController.getInstance().createExternalDirectories();
			File exFiles = new File(FilesController.sdCardDirectory + FilesController.BLABLA_PATH + FilesController.BLABLA_ROOT_PATH, "blabla.txt");
			JSONObject data;
			if(!exFiles.exists()){
				exFiles.createNewFile();
				data = new JSONObject();
			}
			else
			{
				// Existing entries must be loaded before the FileOutputStream below opens the
				// file, because opening truncates it; reversing the order would drop every other
				// user's key.
				data = readKey();
			}
			FileOutputStream fos = new FileOutputStream(exFiles);
			// put replaces an earlier key for the same userNumber, so each user has one entry.
			data.put(userNumber, privateKey);
			fos.write(data.toString().getBytes());
			fos.close();
		} catch (IOException e) {
			// Errors are printed and swallowed; the caller gets no sign that the key was not
			// stored.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
	}
	
	public JSONObject readKey() {
		// Callers get this empty object when the file is missing, unreadable or not valid JSON.
		JSONObject data = new JSONObject();
		try {
			File exFiles = new File(FilesController.sdCardDirectory + FilesController.BLABLA_PATH + FilesController.BLABLA_ROOT_PATH, "blabla.txt");
			FileInputStream fis = new FileInputStream(exFiles);
		    DataInputStream in = new DataInputStream(fis);
		    BufferedReader br = new BufferedReader(new InputStreamReader(in));
		    String temp = "";
		    String line;
		    while((line = br.readLine()) != null){
		    	// Lines are joined without separators, which parsing tolerates because line breaks
		    	// between JSON tokens are only whitespace.
		    	temp += line;
		    }
		    in.close();
		    data = new JSONObject(temp);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return data;
	}
	

	/**
	 * Encrypts message with a public key
	 * 
	 * @param publicKey
	 * @param message
	 * 
	 * @return encryptedMessage the message encrypted with RSA with the
	 *         public key
	 */

	public String encryptWithPublicKey(String publicKey, String message) {
		return RSA.getInstance().encrypt(message, publicKey);
	}

	/**
	 * Decrypts encrypted message with a private key
	 * 
	 * @param privateKey
	 * @param encryptedMessage
	 * @return message the message decrypted with RSA with the private key
	 */
	public String decryptWithPrivateKey(String privateKey,
			String encryptedMessage) {
		return RSA.getInstance().decrypt(encryptedMessage, privateKey);
	}

	/**
	 * Encrypt message key with a public key
	 * 
	 * @param publicKey
	 * @param messageKey
	 * 
	 * @return encryptedMessageKey the message key encrypted with RSA with the
	 *         public key
	 */

	public String encryptMessageKey(String publicKey, String messageKey) {
		return RSA.getInstance().encrypt(messageKey, publicKey);
	}

	/**
	 * Decrypt session key with a private key
	 * 
	 * @param sessionKey
	 * @param privateKey
	 * @return the session key decrypted with RSA with the private key
	 */
	public String decryptSessionKey(String sessionKey, String privateKey) {
		return RSA.getInstance().decrypt(sessionKey, privateKey);
	}

	/**
	 * Encrypt a message with AES using the message key
	 * 
	 * @param plainMessage
	 * @param messageKey
	 * @return encryptedMessage the message encrypted with AES
	 */

	public String encryptMessage(String plainMessage, String messageKey) {
		return AES.getInstance().encrypt(plainMessage, messageKey);
	}

	/**
	 * Decrypt a message with AES using the message key
	 * 
	 * @param encryptedMessage
	 * @param messageKey
	 * @return the decrypted message
	 */
	public String decryptMessage(String encryptedMessage, String messageKey) {
		return AES.getInstance().decrypt(encryptedMessage, messageKey);
	}

	/**
	 * Generates a SHA-1 hash of a message
	 * 
	 * @param message
	 * @return hashedMessage SHA1 hash of the message
	 */
	public String hashMessage(String message) {
		String hash = "";
		MessageDigest mDigest;
		try {
			mDigest = MessageDigest.getInstance("SHA1");
			byte[] result = mDigest.digest(message.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < result.length; i++) {
				// Masking gives 0-255, and adding 0x100 forces three hex digits, so dropping the
				// leading 1 leaves two zero-padded digits: byte 0x0a gives 266, "10a", then "0a",
				// and byte -1 gives 511, "1ff", then "ff".
				sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16)
						.substring(1));
			}
			hash = new String(sb);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// A 40-character hex string on success, empty if SHA1 is unavailable.
		return hash;
	}
	

	/**
	 * Generates a digital signature for the message
	 * 
	 * @param message
	 * @param privateKey
	 * @return signedHashedMessage the signature of the hashed message using the
	 *         private key
	 */
	public String signHashedMessage(String message, String privateKey) {
		// Signs the hex SHA-1 string of message, not message itself.
		return RSA.getInstance().sign(hashMessage(message), privateKey);
	}

	/**
	 * Verifies the digital signature for the message
	 * 
	 * @param signedHashedMessage
	 * @param publicKey
	 * @return the verification result from RSA
	 */
	public String verifySignedHashedMessage(String signedHashedMessage,
			String publicKey) {
		return RSA.getInstance().verifySign(signedHashedMessage, publicKey);

	}

	/**
	 * Encrypts a file with AES
	 * 
	 * @param path
	 * @param messageKey
	 * @return the result of the AES file encryption
	 */
	public String encryptFile(String path, String messageKey) {
		return AES.getInstance().encryptFile(path, messageKey);

	}

	/**
	 * Decrypts a file with AES into the given final file path
	 * 
	 * @param path
	 * @param name
	 * @param messageKey
	 * @return the result of the AES file decryption
	 */
	public String decryptFile(String path, String name, String messageKey) {
		return AES.getInstance().decryptFile(path, name, messageKey);

	}

}
