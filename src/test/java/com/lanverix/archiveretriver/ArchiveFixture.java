/*
 * Builds encrypted day archives for the tests. A zip with one entry is made in memory, encrypted
 * whole with an AES key that is the SHA-256 of the key string, the same derivation CipherManager
 * decrypts with, and written where the retriever looks for that type and date.
 */
package com.lanverix.archiveretriver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Makes a day's archive as the README does with zip and openssl: <root>/<type>/yyyy/MM/dd.ezip
 * holding dd/<fileName>.
 */
public class ArchiveFixture {

	public static void makeArchive(File root, String type, String date, String key, String fileName, String content) throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
			// The date is yyyyMMdd, so for 20240315 the entry becomes 15/<fileName>: the day
			// folder, then the file.
			zip.putNextEntry(new ZipEntry(date.substring(6, 8) + "/" + fileName));
			zip.write(content.getBytes(StandardCharsets.UTF_8));
		}
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(digest, "AES"));
		File archive = new File(root, type + "/" + date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(6, 8) + ".ezip");
		archive.getParentFile().mkdirs();
		// The zip stream is closed first, in the block above, so the bytes encrypted here hold a
		// complete zip.
		Files.write(archive.toPath(), cipher.doFinal(zipped.toByteArray()));
	}

	public static ArrayList<String> dates(String... dates) {
		return new ArrayList<String>(Arrays.asList(dates));
	}
}
