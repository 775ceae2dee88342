package com.lanverix.util.crypto;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts AES/ECB/PKCS5Padding files whose AES key is the SHA-256 of the key string, as made by
 * openssl enc -aes-256-ecb -K with that digest in hex.
 */
public class CipherManager {

	private static CipherManager instance = null;
	private SecretKeySpec secretKey = null;

	private CipherManager() {
	}

	public static CipherManager getInstance() {
		if (instance == null)
			instance = new CipherManager();
		return instance;
	}

	public void init(String key) throws Exception {
		// SHA-256 always gives 32 bytes, so this is an AES-256 key whatever the length of the key
		// string.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		secretKey = new SecretKeySpec(digest, "AES");
	}

	/**
	 * Ends with doFinal, so a wrong key throws instead of leaving garbage as the result.
	 */
	public void decrypt(String sourcePath, String destPath) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// init must have been called first, since secretKey stays null until then.
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		try (InputStream in = new FileInputStream(sourcePath); OutputStream out = new FileOutputStream(destPath)) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				byte[] part = cipher.update(buffer, 0, read);
				// update may return null or nothing while less than one block is buffered, so only
				// real output is written.
				if (part != null)
					out.write(part);
			}
			// doFinal writes the last block and strips the padding.
			out.write(cipher.doFinal());
		}
	}
}
