package com.lanverix.util.fileio;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A properties file in the working directory. A missing file reads as empty; every update writes
 * the file at once.
 */
public class PropertiesHandler {

	private final String fileName;
	private final Properties properties = new Properties();

	public PropertiesHandler(String fileName) throws IOException {
		this.fileName = fileName;
		// Without the file the set stays empty, so getValue returns null for every key.
		if (FileUtil.isFileExist(fileName)) {
			try (InputStream in = new FileInputStream(fileName)) {
				properties.load(in);
			}
		}
	}

	/**
	 * Null when the key is absent.
	 */
	public String getValue(String key) {
		return properties.getProperty(key);
	}

	public void update(String key, String value) {
		properties.setProperty(key, value);
		// The whole set is rewritten, not just this key; a failed write surfaces as a
		// RuntimeException.
		try (OutputStream out = new FileOutputStream(fileName)) {
			properties.store(out, null);
		} catch (IOException e) {
			throw new RuntimeException("Failed to write " + fileName, e);
		}
	}
}
