/*
 * Writes each entry of a zip file under a destination folder, creating the folders an entry's path
 * needs and overwriting files that are already there.
 */
package com.lanverix.util.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FolderZipper {

	/**
	 * Extracts every entry under destFolder, keeping the folders the entries name.
	 */
	public void unzip(String zipPath, String destFolder) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(destFolder, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// An entry for a file can come without a folder entry before it, so its parent
					// folders are created here before copying.
					target.getParentFile().mkdirs();
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
