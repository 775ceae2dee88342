package com.lanverix.util.fileio;

import java.io.File;

public class FileUtil {

	public static boolean isFileExist(String path) {
		// False for a folder as well as for a missing path.
		return new File(path).isFile();
	}

	public static void ensureFolderExist(String path) {
		// Makes parent folders too; a folder already there is left as it is.
		new File(path).mkdirs();
	}

	/**
	 * Removing a file that is not there does nothing.
	 */
	public static void removeFile(File file) {
		file.delete();
	}

	/**
	 * Removes the folder with all it holds, or a plain file; a folder that is not there does nothing.
	 */
	public static void removeDirectory(File directory) {
		// Null for a plain file or a missing path, which ends the recursion.
		File[] children = directory.listFiles();
		if (children != null) {
			for (File child : children)
				removeDirectory(child);
		}
		directory.delete();
	}
}
