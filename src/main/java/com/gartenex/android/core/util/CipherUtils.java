/*
 * Encrypts and decrypts strings and file streams with AES. Every operation gets its cipher from
 * getCipher, which derives the AES key from the given key string. Decrypting therefore needs the
 * same key string that was used to encrypt. String results are hex text made by NumberUtils, and
 * the stream methods close the streams they are given.
 */
package com.gartenex.android.core.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CipherUtils {

	/**
	 * Encodes the input as UTF-8 bytes, encrypts them in a single doFinal call, and returns the
	 * result as hex text.
	 */
	public static String encrypt(String input, String key) throws Exception {
		byte[] crypted = null;
		Cipher cipher = getCipher(key, Cipher.ENCRYPT_MODE);
		crypted = cipher.doFinal(input.getBytes("UTF-8"));
	
		return NumberUtils.toHex(crypted);
	}

	public static String decrypt(String input, String key) throws Exception {
		byte[] out = null;
		Cipher cipher = getCipher(key, Cipher.DECRYPT_MODE);
		// The input must be hex text of the kind the string encrypt returns, since NumberUtils
		// turns it back into bytes first.
		out = cipher.doFinal(NumberUtils.toByte(input));
			
		return new String(out, "UTF-8");
	}

	/**
	 * Copies the input to the output in 1024-byte chunks through the cipher. Closing the cipher
	 * stream writes the final block and also closes fos, so neither stream can be used after this
	 * returns.
	 */
	public static void encrypt(FileInputStream fis, FileOutputStream fos, String key) throws Exception {
		Cipher cipher = getCipher(key, Cipher.ENCRYPT_MODE);
		
		CipherOutputStream cipherOutputStream = null;
		try {
			cipherOutputStream = new CipherOutputStream(fos, cipher);
			
			int len;
	        byte[] buffer = new byte[1024];		
			while ((len = fis.read(buffer)) != -1) {
				cipherOutputStream.write(buffer, 0, len);
			}
			
			cipherOutputStream.flush();
		} finally {
			if (cipherOutputStream != null) {
				cipherOutputStream.close();
			}
			
			if (fis != null) {
				fis.close();
			}
		}
	}

	/**
	 * Reads decrypted bytes from fis through the cipher and writes them to fos. Both streams are
	 * closed when the method ends.
	 */
	public static void decrypt(FileInputStream fis, FileOutputStream fos, String key) throws Exception {
		Cipher cipher = getCipher(key, Cipher.DECRYPT_MODE);
		
		CipherInputStream cipherInputStream = null;
		try {
			cipherInputStream = new CipherInputStream(fis, cipher);
			
			int len;
	        byte[] buffer = new byte[1024];			
			while ((len = cipherInputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			
			fos.flush();
		} finally {
			if (fos != null) {
				fos.close();
			}
			
			if (cipherInputStream != null) {
				cipherInputStream.close();
			}
		}
	}
	
	/**
	 * Seeds a SHA1PRNG generator with the key's UTF-8 bytes and uses it to make a 128-bit AES key.
	 */
	private static Cipher getCipher(String key, int mode) throws Exception {
        byte[] raw = null;
        
		SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
		secureRandom.setSeed(key.getBytes("UTF-8"));
		KeyGenerator keyGenerator = null;
        keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(128, secureRandom);
        
        SecretKey secretKey = keyGenerator.generateKey();
        
        raw = secretKey.getEncoded();
		SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
		Cipher cipher = null;
		cipher = Cipher.getInstance("AES");
		cipher.init(mode, secretKeySpec);
		
		return cipher;
	}
}
